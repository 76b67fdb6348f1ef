/*
 * A compound radio control that inflates a layout holding a label and a radio button. Tapping the
 * label checks the button and passes the view's tag, as a string, to the registered handler.
 * Touching the label also mirrors its pressed state onto the button. The attribute constructors
 * read the label from styled attributes before inflating. The context-only constructor never calls
 * init, so the setSelected, setText and isChecked calls need one of the other constructors.
 */
package za.co.cyrivel.bookingapp.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.interfaces.ICustomRadioButton;

public class CustomRadioButton extends RelativeLayout
{
	private String _text;
	private View _v;
	private RadioButton btn;
	private TextView tv; 
	private Context _context;
	private ICustomRadioButton _handler;
	
	public CustomRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		_context = context;
		init(attrs);
	}
	
	public CustomRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		_context = context;
		init(attrs);
	}
	
	public CustomRadioButton(Context context) {
		super(context);
		_context = context;		
	}
	
	public CustomRadioButton(Context context, String text) {
		super(context);
		_context = context;		
		_text = text;
		init(null);
	}
    
	/**
	 * Overridden to check or uncheck the inner radio button instead of changing this layout's
	 * selected state.
	 */
	@Override
	public void setSelected(boolean selected) { 
		btn.setChecked(selected);
	}
	
    public void setOnItemSelected(ICustomRadioButton handler) { _handler = handler; }

    public void init(AttributeSet attrs) {
    	
    	if (attrs != null) {    	
	    	TypedArray a = _context.obtainStyledAttributes(attrs, R.styleable.CustomRadionButton);
	    	
	    	_text = a.getString(R.styleable.CustomRadionButton_labelText);
	    	
			a.recycle();
    	}
		
    	LayoutInflater inflater = LayoutInflater.from(_context);
		// Inflating with this as the root attaches the children to this layout and returns this,
		// so _v.getTag() below reads this view's own tag.
		_v = inflater.inflate(R.layout.view_custom_radiobutton, this);

		tv = (TextView)_v.findViewById(R.id.lbl_custom_radiobutton_text);
		btn = (RadioButton)_v.findViewById(R.id.rdo_custom_radiobutton_button);
		
		tv.setClickable(true);
		tv.setText(_text);
		tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				btn.setChecked(true);				
				
				// A handler must be registered through setOnItemSelected, and a tag set on the
				// view, before the first tap, because both are dereferenced here.
				_handler.onItemSelected(_v.getTag().toString());
			}
		});
		
		tv.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// ACTION_DOWN presses the button and any other action (move, up, cancel) releases
				// it. Returning false leaves the event unconsumed, so the click listener still
				// fires.
				if (event.getAction() == event.ACTION_DOWN) btn.setPressed(true);
				else btn.setPressed(false);
				
				return false;
			}
		});
    }
    
    public void setText(String text) {
    	_text = text;
    	
		// The label is looked up again from _v, which only exists once init has run.
		tv = (TextView)_v.findViewById(R.id.lbl_custom_radiobutton_text);
    	tv.setText(_text);
    }
    
    public boolean isChecked() {
    	return btn.isChecked();
    }
}
