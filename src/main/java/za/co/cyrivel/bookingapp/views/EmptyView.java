/*
 * A placeholder view that inflates the empty-state layout and, when a labelText attribute is
 * given, replaces the layout's text with it.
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

public class EmptyView extends RelativeLayout {
	
	private View _v;
	private Context _context;
	private String _text;
	
	
	public EmptyView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		_context = context;
		init(attrs);
	}
	
	public EmptyView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		_context = context;
		init(attrs);
	}
	
	public EmptyView(Context context)
	{
		super(context);
		_context = context;
		init(null);
	}

	public void init(AttributeSet attrs) {
		
		// The context-only constructor passes null, so no attribute is read there.
		if (attrs != null) {
			TypedArray a = _context.obtainStyledAttributes(attrs, R.styleable.EmptyView);
			_text = a.getString(R.styleable.EmptyView_labelText);			
			a.recycle();
		}
		
		LayoutInflater inflater = LayoutInflater.from(_context);		
		_v = inflater.inflate(R.layout.view_empty, this);
		
		// When the attribute is absent or null, the text defined in the layout stays as it is.
		if (_text != null) {
			TextView tvText = (TextView)_v.findViewById(R.id.textview_empty_text);
			tvText.setText(_text);
		}
	}
}
