/*
 * A dialog with no title that shows a spinning image from the dialog_progress layout and cannot be
 * closed by touching outside it.
 */
package za.co.cyrivel.bookingapp.classes;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import za.co.cyrivel.bookingapp.R;

public class ProgressDialog extends Dialog {

	private View _v;
	private String _text;
	
	public ProgressDialog(Context context) {
		this(context, R.style.Theme_Sherlock_Dialog_NoActionBar);
		// Android requires requestWindowFeature to come before setContentView and throws
		// otherwise, hence this order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		_v = inflater.inflate(R.layout.dialog_progress, null);
	
		Animation spinAnimation = AnimationUtils.loadAnimation(context, R.anim.progressbar_indeterminate);
		_v.findViewById(R.id.img_dialog_progress).startAnimation(spinAnimation);
		
		setContentView(_v);
	
		setCanceledOnTouchOutside(false);
	}

	public ProgressDialog(Context context, String loadingText) {
		this(context);
	
		_text = loadingText;
	}

	/**
	 * Only sets the theme; the context constructors pass through here first and then apply the
	 * layout, the animation and the outside-touch rule.
	 */
	public ProgressDialog(Context context, int theme) {
		super(context, theme);
	}
}
