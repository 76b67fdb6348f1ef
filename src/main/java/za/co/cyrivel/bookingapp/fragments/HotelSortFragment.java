/*
 * Offers six sort orders as custom radio buttons, with at most one marked. Picking one marks it,
 * reports its tag to the ISortListener given to setOnSortItemSelected, and pops the fragment. The
 * option marked on open comes from setSelectedByText, which only stores the value; onCreateView
 * applies it, so the call must come before the view is built. While the fragment shows, the tab
 * bar carries only a Cancel button, which pops without reporting.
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

public class HotelSortFragment extends BaseFragment {

	 private CustomRadioButton btnName,
						       btnDistance,
						       btnPriceLowToHigh,
						       btnPriceHighToLow,
						       btnStarRating,
						       btnHotelSpecials;
	 private ISortListener _sortHandler;
	 /**
	  * Starts empty, so no button matches and none is marked unless setSelectedByText is called.
	  */
	 private String defaultSelectedText = "";
	
	 /**
	  * One handler is shared by all six buttons. setOnSortItemSelected must be called before any
	  * option is picked, because _sortHandler is used without a check.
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
			Bundle state) {
		
		_v = inflater.inflate(R.layout.fragment_hotels_sort, container, false);
		
		btnName = (CustomRadioButton) _v.findViewById(R.id.customrdo_hotels_sort_name);
		btnDistance = (CustomRadioButton) _v.findViewById(R.id.customrdo_hotels_sort_distance);
		btnPriceLowToHigh = (CustomRadioButton) _v.findViewById(R.id.customrdo_hotels_sort_price_asc);
		btnPriceHighToLow = (CustomRadioButton) _v.findViewById(R.id.customrdo_hotels_sort_price_desc);
		btnStarRating = (CustomRadioButton) _v.findViewById(R.id.customrdo_hotels_sort_rating);
		btnHotelSpecials = (CustomRadioButton) _v.findViewById(R.id.customrdo_hotels_sort_specials);
		
		btnName.setOnItemSelected(handler);
		btnDistance.setOnItemSelected(handler);
		btnPriceLowToHigh.setOnItemSelected(handler);
		btnPriceHighToLow.setOnItemSelected(handler);
		btnStarRating.setOnItemSelected(handler);
		btnHotelSpecials.setOnItemSelected(handler);
		setSelectionsByText(defaultSelectedText);
		
		return _v;
	}

	@Override
	public void onResume() {
		super.onResume();
		setTitle();
		
		// Clears the side icons. The main button is replaced below by Cancel.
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
		_fragController.getTabBar().setMainButton(btn);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Only records the value; it takes effect the next time onCreateView runs.
	 */
	public void setSelectedByText(String selected){
		defaultSelectedText = selected;
	}
	
	/**
	 * Marks the button whose string equals text and clears the rest. Any other string, including
	 * "", clears all six. text must not be null, because equals is called on it.
	 */
	private void setSelectionsByText(String text){
		btnName.setSelected(text.equals("name"));
		btnDistance.setSelected(text.equals("distance"));
		btnPriceLowToHigh.setSelected(text.equals("price_asc"));
		btnPriceHighToLow.setSelected(text.equals("price_desc"));
		btnStarRating.setSelected(text.equals("rating"));
		btnHotelSpecials.setSelected(text.equals("special"));
	}
	
	public void setOnSortItemSelected(ISortListener handler) {
		_sortHandler = handler;
	}
}
