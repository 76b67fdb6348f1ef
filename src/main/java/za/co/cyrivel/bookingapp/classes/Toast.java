/*
 * Builds custom top-of-screen toasts from an inflated layout, styled by type as info, warning or
 * success, with an optional bulleted list of messages under the title. Every makeText overload
 * funnels into the six-argument one. That one constructs the toast, which inflates the view and
 * places it, and then sets text, duration, type and summary in turn. The inflated view and the
 * context are kept in fields that every setter reads. setText is overridden to write into the
 * layout's title label, because setView has replaced the platform's default view.
 */
package za.co.cyrivel.bookingapp.classes;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import za.co.cyrivel.bookingapp.R;

public class Toast extends android.widget.Toast 
{
	
	public static String TYPE_INFO = "info";
	public static String TYPE_WARNING = "warning";
	public static String TYPE_SUCCESS = "success";
	
	public static int POSITION_TOP_ACTIONBAR = 0; 
	public static int POSITION_TOP_NOACTIONBAR = 1;
	private int _position = 0;
	
	private Context _context;
	private View _v;

	public Toast(Context context, int toastPosition) 
	{
		super(context);
		_context = context;
		_v = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
		
		int actionBarHeight = 0;
		
		// Only the action-bar position pushes the toast down; any other value, including
		// POSITION_TOP_NOACTIONBAR, leaves the offset at zero so the toast sits at the very top.
		if ( toastPosition == POSITION_TOP_ACTIONBAR )
		{
			// Fallback pixel offset, used when the theme's action bar size attribute does not
			// resolve to a resource id; when it does, that resource's pixel size replaces it.
			actionBarHeight = 45;
			// Calculate ActionBar height
		    TypedValue tv = new TypedValue();
		    context.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true);

		    if (tv.resourceId > 0) {
		        actionBarHeight = context.getResources().getDimensionPixelSize(tv.resourceId);
		    }
		}
		

		// FILL_HORIZONTAL stretches the toast across the screen width, and the y offset computed
		// above moves it below the action bar.
		setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP | Gravity.LEFT| Gravity.RIGHT, 0, actionBarHeight);
		setView(_v);
	}
	
	public static Toast makeText(Context context,String text, int duration, String toastType)
	{
		// Defaults to sitting below the action bar with no summary; the null list makes
		// setErrorSummary centre the title vertically.
		return makeText(context, text, duration, toastType, null, POSITION_TOP_ACTIONBAR);
	}
	
	public static Toast makeText(Context context,String text, int duration, String toastType, int toastPosition)
	{
		return makeText(context, text, duration, toastType, null, toastPosition);
	}
	
	public static Toast makeText(Context context,String text, int duration, String toastType, ArrayList<String> errorList)
	{
		return makeText(context, text, duration, toastType, errorList, POSITION_TOP_ACTIONBAR);
	}
	
	public static Toast makeText(Context context,String text, int duration, String toastType, ArrayList<String> errorList,  int toastPosition)
	{
		Toast toast = new Toast(context, toastPosition);
		toast.setText(text);
		toast.setDuration(duration);
		toast.setType(toastType);
		toast.setErrorSummary(errorList);
		
		return toast;
	}
	
	public void setType(String toastType)
	{
		if ( _v != null ) 
		{
			RelativeLayout container = (RelativeLayout)_v.findViewById(R.id.container_toast); 
			View stroke = _v.findViewById(R.id.view_toast_stroke);
			ImageView imgIcon = (ImageView)_v.findViewById(R.id.img_toast_icon); 
			
			
			// A type string matching none of the three constants leaves the layout's own colours
			// and icon unchanged.
			if ( toastType.equals(TYPE_WARNING) )
			{
				container.setBackgroundColor(_context.getResources().getColor(R.color.alert_warning_bg));
				stroke.setBackgroundColor(_context.getResources().getColor(R.color.alert_warning_stroke));
				imgIcon.setImageResource(R.drawable.ico_alert_warning);
			}
			else if ( toastType.equals(TYPE_INFO) )
			{
				container.setBackgroundColor(_context.getResources().getColor(R.color.alert_info_bg));
				stroke.setBackgroundColor(_context.getResources().getColor(R.color.alert_info_stroke));
				imgIcon.setImageResource(R.drawable.ico_alert_info);
			}
			else if ( toastType.equals(TYPE_SUCCESS) )
			{
				container.setBackgroundColor(_context.getResources().getColor(R.color.alert_success_bg));
				stroke.setBackgroundColor(_context.getResources().getColor(R.color.alert_success_stroke));
				imgIcon.setImageResource(R.drawable.ico_alert_success);
			}
		}
	}
	
	public void setErrorSummary(ArrayList<String> errorSummary)
	{
		TextView lblMessage = (TextView)_v.findViewById(R.id.lbl_toast_title);
		LinearLayout summaryContainer = (LinearLayout)_v.findViewById(R.id.container_toast_error_summary);
		RelativeLayout.LayoutParams msgParams = (RelativeLayout.LayoutParams)lblMessage.getLayoutParams(); 
		
		// With at least one entry the title is pinned to the top so the rows can sit below it;
		// addRule with 0 clears a rule and with 1 sets it.
		if ( errorSummary != null && errorSummary.size() > 0 )
		{
			msgParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
			msgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
			
			for( String s : errorSummary ) 
			{
				TextView tv = new TextView(_context);
				// For a list holding "Name required" and "Date invalid" this adds two rows, "-
				// Name required" and "- Date invalid".
				tv.setText("- " + s);
				summaryContainer.addView(tv);
			}
		}
		else
		{
			// Null or empty input centres the title and removes every row from the summary
			// container.
			msgParams.addRule(RelativeLayout.CENTER_VERTICAL, 1);
			msgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
			summaryContainer.removeAllViews();
		}
	}
	
	public void setErrorSummaryWithHeading( String heading, ArrayList<String> errorSummary )
	{
		TextView lblMessage = (TextView)_v.findViewById(R.id.lbl_toast_title);
		LinearLayout summaryContainer = (LinearLayout)_v.findViewById(R.id.container_toast_error_summary);
		RelativeLayout.LayoutParams msgParams = (RelativeLayout.LayoutParams)lblMessage.getLayoutParams(); 
		
		if ( errorSummary != null && errorSummary.size() > 0 )
		{
			msgParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
			msgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
			
			// The bold heading row is added before the item rows, giving one heading block per
			// call.
			TextView headingTV = new TextView(_context);
			headingTV.setText(heading);
			headingTV.setTypeface(null, Typeface.BOLD);
			summaryContainer.addView(headingTV);
			
			for( String s : errorSummary ) 
			{
				TextView tv = new TextView(_context);
				tv.setText("- " + s);
				summaryContainer.addView(tv);
			}
		}
		else
		{
			msgParams.addRule(RelativeLayout.CENTER_VERTICAL, 1);
			msgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
			summaryContainer.removeAllViews();
		}
	}
	
	public void setSummaryHasMap( HashMap<String, ArrayList<String>> errorHashMap)
	{
		// errorHashMap must not be null. HashMap iteration order is unspecified, so the heading
		// blocks can appear in any order. Each value is cast to ArrayList<String> without a check.
		Iterator iter = errorHashMap.entrySet().iterator(); 
		while ( iter.hasNext() ) 
		{
			Map.Entry pair = (Map.Entry)iter.next();
			
			setErrorSummaryWithHeading( pair.getKey().toString(), (ArrayList<String>)pair.getValue());
		} 
	}
	
	@Override
	public void setText(CharSequence s) 
	{
		// Falls back to the platform toast's own text only when no custom view was inflated.
		if ( _v != null )
		{
			TextView lblMessage = (TextView)_v.findViewById(R.id.lbl_toast_title);
			lblMessage.setText(s);
		}
		else
		{
			super.setText(s);
		}
	}
	
	@Override
	public void setText(int resId)
	{
		if ( _v != null )
		{
			TextView lblMessage = (TextView)_v.findViewById(R.id.lbl_toast_title);
			// The resource id is resolved through the stored context before the text goes into the
			// title label.
			lblMessage.setText(_context.getResources().getText(resId));
		}
		else
		{
			super.setText(resId);
		}
	}
}
