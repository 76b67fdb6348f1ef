/*
 * Lets the user pick accommodation type filters and a star grading, then hands both back through
 * an IFilterListener. Setters preload the current selections before the view exists; onCreateView
 * reflects them onto the star buttons and type checkboxes. The tab bar's main button rebuilds the
 * type list from the checkboxes, passes it with the grading to the listener and pops back, so
 * setOnFilterChangedListener must be called before that button is pressed. Each checkbox tag holds
 * a comma-separated list of integer type ids.
 */
package za.co.cyrivel.bookingapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.interfaces.IFilterListener;
import za.co.cyrivel.bookingapp.servicelib.accommodation.travelground.AccommodationSearchRequest;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.views.ButtonTabbarAction;
import za.co.cyrivel.bookingapp.views.CustomCheckbox;

public class HotelFilterFragment extends BaseFragment {

	private LinearLayout _typeFilterContainer;
	private LinearLayout _starRatingContainer;
	/**
	 * Type ids: replaced by setTypeFilterSelections, then cleared and refilled by
	 * populateTypeList.
	 */
	private ArrayList<Integer> _typeFilterList = new ArrayList<Integer>();
	/**
	 * Tag text of the chosen star button; null leaves every star button unselected.
	 */
	private String _gradingFilter;
	private IFilterListener _filterHandler;

	View.OnClickListener starRatingClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The tapped button's tag becomes the grading, then all buttons are re-marked so only
			// the matching one is selected.
			_gradingFilter = v.getTag().toString();
			
			setDefaultStarRating();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle state) {
		_v = inflater.inflate(R.layout.fragment_hotels_filter, container, false);
		_typeFilterContainer = (LinearLayout) _v
				.findViewById(R.id.lin_hotel_filter_typefilter_container);
		_starRatingContainer = (LinearLayout) _v
				.findViewById(R.id.container_hotel_filter_star_rating);

		setDefaultStarRating();
		setDefaultTypeFilter();

		return _v;
	}

	private void setDefaultStarRating() {
		// Every child is cast to Button and must carry a tag; the click listener is attached here
		// too.
		for (int i = 0; i < _starRatingContainer.getChildCount(); i++) {
			Button b = ((Button) _starRatingContainer.getChildAt(i));
			b.setOnClickListener(starRatingClick);
			if (b.getTag().toString().equals(_gradingFilter))
				b.setSelected(true);
			else
				b.setSelected(false);
		}
	}

	private void setDefaultTypeFilter() {
		// Boxes are ticked only when fewer ids than the default count are set. E.g. tag "3,7" is
		// ticked if 3 or 7 is in the list; boxes are never unticked here.
		if (_typeFilterList.size() < AccommodationSearchRequest
				.getDefaultTypeFilterSize()) {

			for (int i = 0; i < _typeFilterContainer.getChildCount(); i++) {
				View v = _typeFilterContainer.getChildAt(i);
				if (v instanceof CustomCheckbox) {
					CustomCheckbox chk = (CustomCheckbox) v;

					String[] ids = ((String) chk.getTag()).split(",");
					for (String s : ids) {
						Functions.writeLog("TYPE_S", s);
						if (_typeFilterList.contains(Integer.parseInt(s)))
							chk.setChecked(true);
					}
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		setTitle();
		_fragController.getTabBar().removeLeftIcon();
		_fragController.getTabBar().removeRightIcon();
		ButtonTabbarAction btn = new ButtonTabbarAction(getActivity());
		btn.setText(getResources().getString(R.string.actionbutton_cancel));
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the checkboxes at press time, so the listener gets what is ticked, not
				// what was preloaded.
				populateTypeList();
				_filterHandler.setRequestFilter(_typeFilterList,
						_gradingFilter);
				_fragController.popBackStack();
			}
		});
		_fragController.getTabBar().setMainButton(btn);

	}

	private void populateTypeList() {
		// Cleared first, then every id of every ticked box is added; an id shared by two ticked
		// boxes appears twice.
		_typeFilterList.clear();
		for (int i = 0; i < _typeFilterContainer.getChildCount(); i++) {
			View v = _typeFilterContainer.getChildAt(i);
			if (v instanceof CustomCheckbox) {
				CustomCheckbox chk = (CustomCheckbox) v;

				if (chk.isChecked()) {
					String[] ids = chk.getTag().toString().split(",");
					for (String s : ids) {
						Functions.writeLog("TYPE", s);
						_typeFilterList.add(Integer.parseInt(s));
					}
				}
			}
		}
	}

	public void setTypeFilterSelections(ArrayList<Integer> typeFilters) {
		_typeFilterList = typeFilters;
	}

	public void setGradingFilterDefault(String gradingFilter) {
		_gradingFilter = gradingFilter;
	}

	public void setOnFilterChangedListener(IFilterListener handler) {
		_filterHandler = handler;
	}

}
