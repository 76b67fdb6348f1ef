/*
 * Replaces the platform alert dialog's content with the dialog_default layout, inflated in
 * onCreate, which holds a title, a main area and up to two buttons. setPositiveButton and
 * setNegativeButton only store text and listeners, and onCreate reads them, so they must be set
 * before the dialog is first shown. setMessage, setTitle, setView, getView and setButtonsVisible
 * all work on that layout, which exists only after onCreate has run.
 */
package za.co.cyrivel.bookingapp.classes;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;

public class AlertDialog extends android.app.AlertDialog {

	private View _v;

	private Context _context;
	
	public String _postiveButtonText;
	public String _negativeButtonText;
	public String _titleText;
	private DialogInterface.OnDismissListener _dismissListener;
	private DialogInterface.OnCancelListener _cancelListener;
	public ArrayList _selectedItems = new ArrayList();

	private boolean isCanceled = false;
	
	public AlertDialog(Context context) {
		this(context, R.style.Theme_Sherlock_Dialog_NoActionBar);
		
		_context = context;
	}

	public AlertDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		// The cancel listener given here goes to the platform dialog only; _cancelListener stays
		// null, so no negative button appears unless setNegativeButton is called.
		super(context, cancelable, cancelListener);
		
		_context = context;
	}

	public AlertDialog(Context context, int theme) {
		super(context, theme);
		
		_context = context;
	}

	public void setPositiveButton(String text, OnDismissListener positiveClickListener){
		_postiveButtonText = text;
		_dismissListener = positiveClickListener;
	}
	
	public void setNegativeButton(String text, OnCancelListener negativeClickListener){
		_negativeButtonText = text;
		_cancelListener = negativeClickListener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = getLayoutInflater();
		_v = inflater.inflate(R.layout.dialog_default, null);
		setContentView(_v);
		
		LinearLayout buttonContainer = (LinearLayout)_v.findViewById(R.id.dateSliderButLayout);
		Button btnPositive = (Button)buttonContainer.findViewById(R.id.dateSliderOkButton);
		Button btnNegative = (Button)buttonContainer.findViewById(R.id.dateSliderCancelButton);
		
		// make visible, if necessary
		if(_dismissListener == null && _cancelListener == null){
			buttonContainer.setVisibility(View.GONE);
		}
		else{
			// positive
			if(_dismissListener != null) {
				// The listener is registered on the dialog itself, so it fires on every dismissal,
				// including a back-key cancel, not just on this button.
				setOnDismissListener(_dismissListener);
				
				btnPositive.setVisibility(View.VISIBLE);
				btnPositive.setText(_postiveButtonText);
				btnPositive.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
			}
			else
				btnPositive.setVisibility(View.GONE);
			
			// negative (clears the dismiss listener so only the cancel listener fires)
			if(_cancelListener != null) {
				setOnCancelListener(_cancelListener);
				
				btnNegative.setVisibility(View.VISIBLE);
				btnNegative.setText(_negativeButtonText);
				btnNegative.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						setOnDismissListener(null);
						cancel();
					}
				});
			}
			else
				btnNegative.setVisibility(View.GONE);
		}
	}

	@Override
	public void setMessage(CharSequence message) {

		// _v is null until onCreate, so calling this before the dialog is created throws a
		// NullPointerException.
		TextView tvMessage = (TextView)_v.findViewById(R.id.textview_dialog_message);
		tvMessage.setText(message);
	}

	@Override
	public void setTitle(CharSequence title) {
		
		TextView tvTitle = (TextView)_v.findViewById(R.id.textview_dialog_title);
		View divider = _v.findViewById(R.id.view_dialog_title_divider);
		// A null title hides both the title text and its divider rather than showing an empty
		// header.
		if(title != null){
			tvTitle.setText(title);
			tvTitle.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
		}
		else{
			tvTitle.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void setView(View view) {
	
		LinearLayout messageContainer = (LinearLayout)_v.findViewById(R.id.container_dialog_main);
		// Any earlier content of the main container, such as a message, is dropped, so only one
		// view is shown at a time.
		messageContainer.removeAllViews();
		messageContainer.addView(view);
	}

	public View getView(){
		return _v;
	}
	
	/**
	 * Takes a View visibility constant such as View.VISIBLE or View.GONE and applies it to both
	 * buttons, not to their container.
	 */
	public void setButtonsVisible(int visible){
		LinearLayout buttonContainer = (LinearLayout)_v.findViewById(R.id.dateSliderButLayout);
		Button btnPositive = (Button)buttonContainer.findViewById(R.id.dateSliderOkButton);
		Button btnNegative = (Button)buttonContainer.findViewById(R.id.dateSliderCancelButton);
		
		btnPositive.setVisibility(visible);
		btnNegative.setVisibility(visible);
	}
	
	public void setAdapter(BaseAdapter adapter, AdapterView.OnItemClickListener onItemClick) {
		
		// The padding is cleared so the list fills the main container edge to edge; setView then
		// swaps the container's content for the list.
		_v.findViewById(R.id.container_dialog_main).setPadding(0, 0, 0, 0);
		ListView lv = new ListView(_context);
		lv.setDivider(_context.getResources().getDrawable(R.drawable.divider_line_blue));
		lv.setDividerHeight((int) Functions.convertDpToPixel(2f, _context));
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(onItemClick);
		setView(lv);
	}
}
