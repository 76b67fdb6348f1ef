/*
 * Shows the view_info layout as a compound view, optionally setting its text from the labelText
 * XML attribute.
 */
package za.co.cyrivel.bookingapp.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import za.co.cyrivel.bookingapp.R;

public class InfoView extends RelativeLayout
{

	private Context _context;
	private View _v;
	private String _text;

	public InfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_context = context;
		init(attrs);
	}

	public InfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
		init(attrs);
	}

	/**
	 * When the view is built from code there are no attributes, so the layout's own text is kept.
	 */
	public InfoView(Context context)
	{
		
		super(context);
		_context = context;
		init(null);
	
	}

	public void init(AttributeSet attrs)
	{
		if(attrs != null){
			//Get TypedArray
			
			TypedArray a = _context.obtainStyledAttributes(attrs, R.styleable.InfoView);
			
			//Retrieve _text attribute
			_text = a.getString(R.styleable.InfoView_labelText);
			// Returns the TypedArray to its shared pool; it must not be read after this, which is
			// why _text is copied out first.
			a.recycle(); //Required
		}
		
		LayoutInflater inflater = LayoutInflater.from(_context);
		_v = inflater.inflate(R.layout.view_info, this);

		// The text is only overridden when the attribute was given, leaving the layout's default
		// text otherwise.
		if(_text != null){
			TextView tvText = (TextView) _v.findViewById(R.id.textview_info_text);
			tvText.setText(_text);
		}
	}
	
}
