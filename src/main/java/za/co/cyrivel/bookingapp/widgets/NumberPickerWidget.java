/*
 * A compound control that shows an integer between two buttons, which step it by one within a
 * minimum and a maximum. The constructors read the bounds and the starting value from XML
 * attributes when these are given, then inflate the layout into this view and attach the click
 * handlers. The handlers change the selection, update the label and notify an optional listener.
 * Values set in code through the setters are not checked against the bounds and do not notify the
 * listener.
 */
package za.co.cyrivel.bookingapp.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import za.co.cyrivel.bookingapp.R;

public class NumberPickerWidget extends LinearLayout {

    public interface OnNumberChangedListener {
        public void onNumberChanged(int oldValue, int newValue);

        public void onNumberMaxLimitReached();
    }

    private TextView lblNumber;
    private int _minValue = 0;
    private int _maxValue = 5;
    private int _defaultValue = 1;
    private int _selectedValue = 1;
    /**
     * This listener is optional, and both click handlers test it for null before each callback.
     */
    private OnNumberChangedListener _chandgedListener = null;
    private Context _context;

    public NumberPickerWidget(Context context) {
        super(context);
        _context = context;
        init(null);
    }

    public NumberPickerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
        init(attrs);
    }

    // ******************************************************
    // PUBLIC METHODS
    // ******************************************************
    public int getSelectedNumber() {
        return _selectedValue;
    }

    public void setOnNumberChangedListener(OnNumberChangedListener onNumberChangedListener) {
        _chandgedListener = onNumberChangedListener;
    }

    public void setMaxValue(int value) {
        _maxValue = value;
    }

    public void setMinValue(int value) {
        _minValue = value;
    }

    /**
     * lblNumber is assigned during construction, so this method and setValue work on any
     * constructed instance.
     */
    public void setDefaultValue(int value) {
        _defaultValue = value;
        // As at start, the default becomes the selection the label shows.
        _selectedValue = _defaultValue;
        lblNumber.setText(String.valueOf(_selectedValue));
    }

    /**
     * The value is not clamped to the minimum or maximum. A value above the maximum stops the up
     * button from reporting the limit, because that check needs an exact match.
     */
    public void setValue(int value) {
        _selectedValue = value;
        lblNumber.setText(String.valueOf(_selectedValue));
    }

    // ******************************************************
    // PRIVATE HELPER METHODS
    // ******************************************************
    private void init(AttributeSet attrs) {

        // populate the variables from user supplied values
        // requires the custom attrs.xml file
        if (attrs != null) {
            TypedArray a = _context.obtainStyledAttributes(attrs, R.styleable.NumberPickerWidget);
            _minValue = a.getInt(R.styleable.NumberPickerWidget_minValue, 0);
            _defaultValue = a.getInt(R.styleable.NumberPickerWidget_defaultValue, 1);
            _maxValue = a.getInt(R.styleable.NumberPickerWidget_maxValue, 5);
            a.recycle();
        }
        // Without attributes, the field initialisers apply: a range of 0 to 5, starting at 1.
        _selectedValue = _defaultValue;

        // inflate the XML file to be used as a layout for this view
        LayoutInflater inflater = LayoutInflater.from(_context);
        // Passing this as the root attaches the inflated layout as children of the widget, so the
        // lookups below search inside it.
        View v = inflater.inflate(R.layout.widget_number_picker, this);

        // find all the view references
        ImageButton btnUp = (ImageButton) v.findViewById(R.id.btnWidgetNumberPickerUp);
        ImageButton btnDown = (ImageButton) v.findViewById(R.id.btnWidgetNumberPickerDown);
        lblNumber = (TextView) v.findViewById(R.id.lblWidgetNumberPickerNumber);

        lblNumber.setText(String.valueOf(_selectedValue));

        btnDown.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_selectedValue > _minValue) {
                    lblNumber.setText(String.valueOf(--_selectedValue));
                    if (_chandgedListener != null) {
                        // The value has already been decremented, so adding one recovers the old
                        // value; going from 3 to 2 reports (3, 2).
                        _chandgedListener.onNumberChanged(_selectedValue + 1, _selectedValue);
                    }
                }

            }
        });

        btnUp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_selectedValue < _maxValue) {
                    lblNumber.setText(String.valueOf(++_selectedValue));
                    if (_chandgedListener != null) {
                        _chandgedListener.onNumberChanged(_selectedValue - 1, _selectedValue);
                    }
                } else {
                    // This is reached only when the selection is not below the maximum. With a
                    // maximum of 3, pressing up at 3 reports the limit and leaves the value at 3,
                    // while a value above 3 reports nothing.
                    if (_selectedValue == _maxValue) {
                        if (_chandgedListener != null) {
                            _chandgedListener.onNumberMaxLimitReached();
                        }
                    }
                }
            }
        });
    }

}
