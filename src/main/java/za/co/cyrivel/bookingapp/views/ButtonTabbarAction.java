/*
 * Tab-bar action button whose constructors all call the same init. It applies the red tab-bar
 * background, then side padding taken from an integer resource, with bold white 14sp text and line
 * spacing tightened by 8 pixels.
 */
package za.co.cyrivel.bookingapp.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import za.co.cyrivel.bookingapp.R;

public class ButtonTabbarAction extends Button
{
	private Context _context;

	public ButtonTabbarAction(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		_context = context;
		init();
	}

	public ButtonTabbarAction(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		_context = context;
		init();
	}

	public ButtonTabbarAction(Context context)
	{
		super(context);
		_context = context;
		init();
	}

	private void init()
	{
		setBackgroundResource(R.drawable.btn_tab_bar_red);
		// Padding is set after the background, because setting a background resource can replace
		// the padding with the drawable's own. The padding values are used as pixels, with zero at
		// the top and bottom.
		setPadding(_context.getResources().getInteger(R.integer.actionbutton_padding_sides), 0, _context.getResources()
				.getInteger(R.integer.actionbutton_padding_sides), 0);
		setTextColor(Color.WHITE);
		setTypeface(null, Typeface.BOLD);
		setTextSize(14);
		setLineSpacing(-8, 1);
	}
}
