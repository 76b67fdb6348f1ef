/*
 * Lets the user narrow flight results by an hour range and a set of airlines, and hands the choice
 * back through an IFilterListener as a Bundle. The data constructor takes the hour bounds and
 * airline list, starts with the full range and all airlines selected, then takes any earlier
 * selection from the passed bundle. onCreateView builds a RangeSeekBar and one checkbox per
 * airline, sorted by operating name. The seek bar updates the selected hours as it moves, while
 * the airline choice is read back from the checkboxes only when the tab bar button is pressed, so
 * setFilterHandler must be called before that.
 */
package za.co.cyrivel.bookingapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.classes.Toast;
import za.co.cyrivel.bookingapp.interfaces.IFilterListener;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.servicelib.flights.Airline;
import za.co.cyrivel.bookingapp.views.ButtonTabbarAction;
import za.co.cyrivel.bookingapp.views.CustomCheckbox;
import za.co.cyrivel.bookingapp.widgets.RangeSeekBar;

public class FlightFilterFragment extends BaseFragment
   {
   //region Properties
   private int _minValue;
   private int _maxValue;
   /**
    * Start at the bounds, then are replaced by an earlier bundle's values or by seek bar moves;
    * getFilterBundle writes them out.
    */
   private int _selectedStartHour;
   private int _selectedEndHour;

   private IFilterListener _filterHandler;
   private RangeSeekBar<Integer> _rangeBar;
   private LinearLayout _rangeFilterContainer;
   private LinearLayout _airlineContainer;
   private TextView _lblRange;

   /**
    * Keys shared by getFilterBundle and the data constructor, so a bundle produced here can be
    * passed back in to restore the selection.
    */
   public static String SELECTED_AIRLINES = "SELECTED_AIRLINES";
   public static String SELECTED_MIN_TIME = "SELECTED_MIN_TIME";
   public static String SELECTED_MAX_TIME = "SELECTED_MAX_TIME";

   private ArrayList<Airline> _airlines;
   /**
    * Rebuilt from the checked boxes by getFilterBundle; its size decides whether the screen
    * closes.
    */
   private ArrayList<Airline> _selectedAirlines;
   //endregion

   //region Constructor
   public FlightFilterFragment()
      {

      }

   /**
    * When b is non-null its SELECTED_MIN_TIME, SELECTED_MAX_TIME and SELECTED_AIRLINES values
    * replace the defaults; Bundle.getInt returns 0 for a missing key, so a bundle without the
    * hours selects 0 to 0.
    */
   public FlightFilterFragment(int min, int max, ArrayList<Airline> airlines, Bundle b)
      {
      this._minValue = min;
      this._maxValue = max;
      this._airlines = airlines;
      this._selectedStartHour = min;
      this._selectedEndHour = max;

      // Default selection is every airline passed in, copied into a new list so later clearing
      // leaves _airlines untouched.
      _selectedAirlines = new ArrayList<Airline>();
      _selectedAirlines.clear();
      _selectedAirlines.addAll(_airlines);

      if(b != null)
         {
         _selectedStartHour = b.getInt(SELECTED_MIN_TIME);
         _selectedEndHour = b.getInt(SELECTED_MAX_TIME);
         _selectedAirlines = b.getParcelableArrayList(SELECTED_AIRLINES);
         }

      // Logs the received bounds, the selection in effect and the airline count under the PARAMS
      // tag.
      Functions.writeLog(
            "PARAMS",
            String.format("MIN: %d, MAX: %d, START: %d, END %d, AIRLINE_COUNT: %d", min, max, _selectedStartHour, _selectedEndHour, airlines.size())
      );


      }
   //endregion

   //region View State
   @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state)
      {
      _v = inflater.inflate(R.layout.fragment_flight_filter, container, false);

      _lblRange = (TextView)_v.findViewById(R.id.lbl_flight_filter_range);
      _rangeFilterContainer = (LinearLayout)_v.findViewById(R.id.container_flight_filter_rangeseekbar);
      _airlineContainer = (LinearLayout)_v.findViewById(R.id.container_flight_filter_airlines);

      // Both builders add views to the containers found just above, so the lookups must come
      // first.
      setSeekbarDefaults();
      setAirlineDefaults();

      return _v;
      }

   public void setFilterHandler(IFilterListener handler)
      {
      _filterHandler = handler;
      }

   private void setAirlineDefaults()
      {
      // Sorts the constructor's list in place by OperatingName, so the caller's list object is
      // reordered too.
      Collections.sort(_airlines, new Comparator<Airline>()
      {
      @Override public int compare(Airline lhs, Airline rhs)
         {
         return lhs.OperatingName.compareTo(rhs.OperatingName);
         }
      });

      for(Airline airline : _airlines)
         {
         CustomCheckbox chkCustom = new CustomCheckbox(getActivity());
         chkCustom.setText(airline.OperatingName);
         // The tag holds the airline code, which getFilterBundle maps back to an Airline.
         chkCustom.setTag(airline.Code);

         // Uses the list's contains, so a match depends on Airline's equals when the selection
         // came from a bundle.
         if(_selectedAirlines.contains(airline))
            chkCustom.setChecked(true);

         View seperator = new View(getActivity());
         seperator.setBackgroundDrawable(getResources().getDrawable(R.drawable.divider_line_grey));

         _airlineContainer.addView(chkCustom);
         // Each checkbox is followed by a 2-pixel-high, full-width divider, so the container
         // alternates checkbox and divider views.
         _airlineContainer.addView(seperator, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
         }
      }

   private Bundle getFilterBundle()
      {
      Bundle b = new Bundle();

      // Clearing first makes the selection reflect only the boxes checked right now; the
      // instanceof test below skips the dividers.
      _selectedAirlines.clear();

      for(int i = 0; i < _airlineContainer.getChildCount(); i++)
         {
         View v = _airlineContainer.getChildAt(i);
         Functions.writeLog("CLASS", v.getClass().toString());

         if(v instanceof CustomCheckbox)
            {
            CustomCheckbox chk = (CustomCheckbox)v;

            Functions.writeLog("CLASS", "IS INSTANCE OF - " + chk.getTag().toString() + ", " + String.valueOf(chk.isChecked()));

            if(chk.isChecked())
               {
               _selectedAirlines.add(Airline.getAirlineByCode(chk.getTag().toString()));
               }
            }
         }

      b.putParcelableArrayList(SELECTED_AIRLINES, _selectedAirlines);
      b.putInt(SELECTED_MIN_TIME, _selectedStartHour);
      b.putInt(SELECTED_MAX_TIME, _selectedEndHour);

      return b;
      }

   private void setSeekbarDefaults()
      {
      // Shows whole hours, so a start of 6 and an end of 22 give "6:00 - 22:00".
      _lblRange.setText(String.format("%d:00 - %d:00", _selectedStartHour, _selectedEndHour));

      // Bar bounds come from the constructor, and the thumbs are placed at the restored or default
      // hours.
      _rangeBar = new RangeSeekBar<Integer>(_minValue, _maxValue, getActivity());
      _rangeBar.setSelectedMinValue(_selectedStartHour);
      _rangeBar.setSelectedMaxValue(_selectedEndHour);

      _rangeBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>()
      {
      @Override public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue)
         {
         // Keeps the selection and the label in step as the thumbs move; nothing reaches the
         // handler until the button is pressed.
         _selectedStartHour = minValue.intValue();
         _selectedEndHour = maxValue.intValue();

         _lblRange.setText(String.format("%d:00 - %d:00", _selectedStartHour, _selectedEndHour));
         }
      });
      _rangeFilterContainer.addView(_rangeBar);

      }

   @Override public void onPause()
      {
      super.onPause();
      }

   @Override public void onResume()
      {
      super.onResume();

      // The tab bar is reset on every resume: both icons removed and a new main button installed.
      setTitle();
      _fragController.getTabBar().removeLeftIcon();
      _fragController.getTabBar().removeRightIcon();

      ButtonTabbarAction btn = new ButtonTabbarAction(getActivity());
      btn.setText(getResources().getString(R.string.actionbutton_cancel));
      // Each press sends the current bundle to the handler, even with no airline checked; the
      // fragment pops only if at least one airline is selected, otherwise a warning toast asks for
      // one and the screen stays.
      btn.setOnClickListener(new View.OnClickListener()
      {
      @Override public void onClick(View v)
         {
         // Submit filter here...
         _filterHandler.setFilterBundle(getFilterBundle());

         if(_selectedAirlines.size() > 0)
            _fragController.popBackStack();
         else
            Toast.makeText(getActivity(), getResources().getString(R.string.toast_flight_filter_select_airline), Toast.LENGTH_SHORT, Toast.TYPE_WARNING, null).show();

         }
      });
      _fragController.getTabBar().setMainButton(btn);
      }
   //endregion
   }
