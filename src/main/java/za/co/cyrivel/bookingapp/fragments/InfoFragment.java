/*
 * Builds the information screen: a version line, a terms label that opens a web page inside the
 * app, an optional rate label that opens the app's store listing, and a dial button placed on the
 * tab bar. onAttach, which runs before onCreateView, switches the action bar to a custom home
 * layout with no title. onCreateView wires the labels. onActivityCreated then clears the tab bar
 * and adds the dial button, using the controller held in _fragController.
 */
package za.co.cyrivel.bookingapp.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.classes.Toast;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.views.ButtonTabbarAction;

public class InfoFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		_v =  inflater.inflate(R.layout.fragment_info, container, false);
		
		TextView version = (TextView) _v.findViewById(R.id.textview_info_version);
		version.setText(Functions.getVersionCodeMessage(getSherlockActivity()));
		
		TextView lblTerms = (TextView) _v.findViewById(R.id.lbl_info_terms);
		lblTerms.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String url = getResources().getString(R.string.url_info_terms);
				// Only a value starting exactly with "http:" is used as it stands; any other value
				// goes through Functions.getServiceUrlWithExtraParams to build the full address.
				if(!url.startsWith("http:")){
					url = Functions.getServiceUrlWithExtraParams(getActivity(), 3, url);	
				}
				Functions.writeLog("URL", url);
				
				WebViewFragment wvf = new WebViewFragment(url);
				// The controller is set before the fragment is handed to updateContentFragment, so
				// the new fragment already has it when shown.
				wvf.setController(_fragController);
				_fragController.updateContentFragment(wvf, true);
			}
		});
		
		

		TextView lblRate = (TextView) _v.findViewById(R.id.lbl_info_rate);
		// findViewById returns null when the inflated layout has no such id, so the rate listener
		// is attached only when the label exists.
		if(lblRate !=null) {
			lblRate.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The market: scheme needs a store app to handle it; with none installed,
					// startActivity throws ActivityNotFoundException and a warning toast is shown
					// instead.
					Uri uri = Uri.parse("market://details?id=" +  getActivity().getPackageName());
				    Intent goToStore = new Intent(Intent.ACTION_VIEW, uri);
				    
				    try {
					    getActivity().startActivity(goToStore);
				    } catch (ActivityNotFoundException e) {
						Toast
	            		.makeText(getActivity(), getResources().getString(R.string.info_error_store),
	            				Toast.LENGTH_SHORT, Toast.TYPE_WARNING, null).show();
					}
				}
			});
		}
		
		return _v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both icons and any main button are cleared first, so only the dial button is left on the
		// tab bar.
		_fragController.getTabBar().removeLeftIcon();
		_fragController.getTabBar().removeRightIcon();
		_fragController.getTabBar().removeMainButton();
		
		ButtonTabbarAction btn = new ButtonTabbarAction(getActivity());
		btn.setLineSpacing(2, 1);
		btn.setBackgroundColor(getResources().getColor(R.color.actionbar_featured_container));
		btn.setText(getResources().getString(R.string.info_contact_number));
		btn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ico_tab_bar_phone), null, null, null);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				// ACTION_DIAL opens the dialer with the number filled in; it does not place the
				// call.
				callIntent.setData(Uri.parse("tel:"+getResources().getString(R.string.dial_contact_number)));
				startActivity(callIntent);
			}
		});
		_fragController.getTabBar().setMainButton(btn);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		_fragController.getSherlockActionBar().setDisplayShowCustomEnabled(true);
		_fragController.getSherlockActionBar().setDisplayShowTitleEnabled(false);
		_fragController.getSherlockActionBar().setCustomView(R.layout.actionbar_home);
	}
	
}
