/*
 * Shows three sort choices (price, departure, airline) as custom radio buttons and reports the
 * chosen one to a caller. Before the view is created, the caller sets the preselected choice with
 * setSelectedByText and registers an ISortListener with setOnSortItemSelected. Tapping a button
 * highlights it, passes its tag to the listener and pops the back stack. On resume the tab bar's
 * side icons are cleared and replaced by a Cancel button that also pops the back stack.
 */
package za.co.cyrivel.bookingapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.interfaces.ICustomRadioButton;
import za.co.cyrivel.bookingapp.interfaces.ISortListener;
import za.co.cyrivel.bookingapp.views.ButtonTabbarAction;
import za.co.cyrivel.bookingapp.views.CustomRadioButton;

public class FlightSortFragment extends BaseFragment {

	/**
	 * An empty value matches none of the three tags, so no button starts selected. It must not be
	 * null, because setSelectionsByText calls equals on it.
	 */
	private String defaultSelectedText = "";
	private ISortListener _sortHandler;
	private CustomRadioButton btnAirline, btnPrice, btnDeparture;
	
	/**
	 * All three buttons share this one handler. The listener must already be set, since it is
	 * called before the fragment closes.
	 */
	ICustomRadioButton handler = new ICustomRadioButton() {
		
		@Override
		public void onItemSelected(String tag) {			
			
			setSelectionsByText(tag);

			_sortHandler.onSortOrderSelection(tag);
			
			_fragController.popBackStack();
			
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		_v = inflater.inflate(R.layout.fragment_flight_sort, container, false);
		
		btnPrice = (CustomRadioButton) _v.findViewById(R.id.customrdo_flight_sort_price);
		btnDeparture = (CustomRadioButton) _v.findViewById(R.id.customrdo_flight_sort_departure);
		btnAirline = (CustomRadioButton) _v.findViewById(R.id.customrdo_flight_sort_airline);
		
		btnPrice.setOnItemSelected(handler);
		btnDeparture.setOnItemSelected(handler);
		btnAirline.setOnItemSelected(handler);
		
		// This runs only after all three buttons are found, because setSelectionsByText
		// dereferences each of them.
		setSelectionsByText(defaultSelectedText);

		return _v;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		setTitle();
		
		_fragController.getTabBar().removeLeftIcon();
		_fragController.getTabBar().removeRightIcon();
		
        ButtonTabbarAction btn = new ButtonTabbarAction(getActivity());
        btn.setText(getResources().getString(R.string.actionbutton_cancel));
        btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_fragController.popBackStack();
			}
		});
		
		// The Cancel button closes the screen without calling the sort listener.
		_fragController.getTabBar().setMainButton(btn);
		
	}
	
	/**
	 * Sets the sort option that is shown as selected when the view is created
	 * @param selected
	 */
	public void setSelectedByText(String selected) {		
		defaultSelectedText = selected;
	}
	
	/**
	 * Sets the sort buttons according to which one is currently selected
	 * @param text
	 */
	private void setSelectionsByText(String text) {
		// At most one button ends up selected; for example, "departure" selects only btnDeparture,
		// and any other text clears all three.
		btnPrice.setSelected(text.equals("price"));
		btnDeparture.setSelected(text.equals("departure"));
		btnAirline.setSelected(text.equals("airline"));
	}
	
	/**
	 * Callback to call when a sort order choice is made
	 * @param handler
	 */
	public void setOnSortItemSelected(ISortListener handler) {
		_sortHandler = handler;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}	
	
}
