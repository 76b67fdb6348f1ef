/*
 * A labelled checkbox whose label text comes either from the labelText XML attribute or from
 * setText. Tapping the label flips the checkbox, and pressing the label shows the checkbox as
 * pressed, so the label and box act as one control. The checked-change listener is kept in a field
 * and attached to the checkbox both in init and when it is set later.
 */
package za.co.cyrivel.bookingapp.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import za.co.cyrivel.bookingapp.R;

public class CustomCheckbox extends RelativeLayout
{	
	private Context _context;
	private TextView tv;
	private CheckBox btn;
	private View _v;
	private String _text;
	private CompoundButton.OnCheckedChangeListener _checkChangeListener = null;
	
	public CustomCheckbox(Context context)
	{
		super(context);
		_context = context;
		init(null);
	}
	
	public CustomCheckbox(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		_context = context;
		init(attrs);
	}
	
	public CustomCheckbox(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		_context = context;
		init(attrs);
	}
	
	public void setChecked(boolean selected)
	{
		btn.setChecked(selected);
	}
	
	public void setText(String text)
	{
		tv = (TextView)_v.findViewById(R.id.lbl_custom_checkbox_text);
		tv.setText(text);
	}
	
	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener changeListener)
	{
		// The checkbox is looked up again before the listener is attached. The listener then fires
		// on every later change of checked state, including changes made by setChecked or by a tap
		// on the label.
		btn = (CheckBox)_v.findViewById(R.id.chk_custom_checkbox_chkbtn);
		_checkChangeListener = changeListener;
		btn.setOnCheckedChangeListener(_checkChangeListener);
	}
		
	public void init(AttributeSet attrs)
	{		
		if ( attrs != null )
		{
			// The TypedArray is recycled right after reading, as the framework requires for
			// obtained styled attributes.
			TypedArray a = _context.obtainStyledAttributes(attrs, R.styleable.CustomCheckbox);
			// Without attrs, _text stays null.
			_text = a.getString(R.styleable.CustomCheckbox_labelText);
			a.recycle();
		}
		
		LayoutInflater inflater = LayoutInflater.from(_context);
		_v = inflater.inflate(R.layout.view_custom_checkbox, this);
		
		tv = (TextView)_v.findViewById(R.id.lbl_custom_checkbox_text);
		btn = (CheckBox)_v.findViewById(R.id.chk_custom_checkbox_chkbtn);

		// At construction the listener field is still null, so no listener is attached until
		// setOnCheckedChangeListener is called.
		btn.setOnCheckedChangeListener(_checkChangeListener);
		
		tv.setClickable(true);
		tv.setText(_text);

		//Set clicked action of label same as checkbox
		tv.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Toggling through setChecked runs the checked-change listener just as a direct
				// tap on the box would.
				btn.setChecked( !btn.isChecked() );
			}
		});
		tv.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Pressed is set only on ACTION_DOWN and cleared on every other action, including
				// moves; returning false lets the click listener still handle the tap.
				if ( event.getAction() == MotionEvent.ACTION_DOWN )
					btn.setPressed(true);
				else
					btn.setPressed(false);
				return false;
			}
		});
	}
	
	public boolean isChecked()
	{
		return btn.isChecked();
	}
}
