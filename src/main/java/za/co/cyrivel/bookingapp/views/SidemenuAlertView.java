/*
 * A side-menu alert row whose content all comes from one layout inflated into itself.
 */
package za.co.cyrivel.bookingapp.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import za.co.cyrivel.bookingapp.R;

/**
 * One alert row in the side menu.
 */
public class SidemenuAlertView extends RelativeLayout
{
	public SidemenuAlertView(Context context)
	{
		super(context);
		// Passing true attaches the inflated views as this row's own children.
		LayoutInflater.from(context).inflate(R.layout.view_sidemenu_alert, this, true);
	}
}
