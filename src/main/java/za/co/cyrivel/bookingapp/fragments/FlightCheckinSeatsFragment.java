/*
 * Lets the user pick one seat per passenger on a seat map before check-in. When no seating layout
 * is held, onCreateView fetches it in the background; meanwhile a swipe view pages through the
 * trip's passengers, and the page index doubles as the passenger index. Seat clicks and page
 * changes share _selectedSeat, _selectedSeatView and _selectedSeats. A click records the seat for
 * the current passenger, and leaving a page locks that seat so later passengers cannot take it.
 * The Next button hands the complete passenger-to-seat map to the summary step.
 */
package za.co.cyrivel.bookingapp.fragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import uk.co.jasonfry.android.tools.ui.SwipeView;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.classes.AlertDialog;
import za.co.cyrivel.bookingapp.classes.ProgressDialog;
import za.co.cyrivel.bookingapp.classes.Toast;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.servicelib.flightcheckin.FlightCheckinHandler;
import za.co.cyrivel.bookingapp.servicelib.flightcheckin.SeatItem;
import za.co.cyrivel.bookingapp.servicelib.flightcheckin.SeatingResponse;
import za.co.cyrivel.bookingapp.servicelib.flights.PassengerItem;
import za.co.cyrivel.bookingapp.servicelib.mytrips.MyTripItem;
import za.co.cyrivel.bookingapp.views.ButtonTabbarAction;
import za.co.cyrivel.bookingapp.views.CheckinLabelView;
import za.co.cyrivel.bookingapp.views.CheckinSeatView;
import za.co.cyrivel.bookingapp.views.CheckinWindowView;
import za.co.cyrivel.bookingapp.views.PassengerSelectSwipeview;

@SuppressLint("ValidFragment")
public class FlightCheckinSeatsFragment extends BaseFragment
{
	// Source
	private MyTripItem _tripItem = null;
	/**
	 * Seat layout from the service. While it is null, creating the view starts a fetch; otherwise
	 * the stored layout is bound again.
	 */
	private SeatingResponse _response = null;
	/**
	 * Seat of the passenger on the current page, or null when that passenger has none yet. It is
	 * paired with _selectedSeatView, its cell in the table.
	 */
	private SeatItem _selectedSeat = null;
	private CheckinSeatView _selectedSeatView = null;
	/**
	 * Swipe page being shown, which is also the index into _tripItem.passengerList.
	 */
	private int _selectedPassengerIndex = 0;
	/**
	 * Maps each passenger to a chosen seat, where null means not chosen yet. The map is kept
	 * across view rebuilds, so earlier choices survive and are drawn as selected again.
	 */
	private Map<PassengerItem, SeatItem> _selectedSeats = null;
	
	// UI
	private TableLayout _seatTable = null;
	private PassengerSelectSwipeview mSwipeView = null;
	private ProgressDialog _progressDialog;
	private AsyncSeatFetcher _seatFetcher;
	
	public FlightCheckinSeatsFragment()
	{
		// Do nothing
	}
	
	public FlightCheckinSeatsFragment(MyTripItem tripItem)
	{
		_tripItem = tripItem;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle)
	{
		_v = inflater.inflate(R.layout.fragment_checkin_seats, parent, false);
		_seatTable = (TableLayout) _v.findViewById(R.id.tablelayout_checkin_seats);
		// loadSeats may only start a fetch, so the table can still be empty when the view is
		// returned. onPostExecute fills it later through bindToTable.
		loadSeats();
		loadPassengers();
		return _v;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Restores the passenger page after the view is rebuilt. The listener is detached during
		// the scroll so the move cannot run onPageChanged, which would store and lock seats as if
		// the user had swiped.
		if (_selectedPassengerIndex != 0)
		{
			mSwipeView.setOnPageChangedListener(null);
			mSwipeView.scrollToPage(_selectedPassengerIndex);
			mSwipeView.setOnPageChangedListener(swipeListener);
		}
		
		setTabbarItems();
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// A seat fetch still running is dropped with its table. onCreateView starts it again
		// while there is no response.
		if (_seatFetcher != null)
		{
			_seatFetcher.cancel(true);
		}
	}
	
	// Data
	private void loadSeats()
	{
		if (_response == null)
			new AsyncSeatFetcher().execute();
		else
			bindToTable();
	}
	
	private void loadPassengers()
	{
		if (_selectedSeats == null)
		{
			_selectedSeats = new HashMap<PassengerItem, SeatItem>();
		}
		
		mSwipeView = (PassengerSelectSwipeview) _v.findViewById(R.id.swipeview_passenger_select);
		
		// Each passenger not yet in the map is added with a null seat, and earlier choices are
		// left untouched. The Next button therefore sees a null for every passenger still to
		// choose.
		for (int i = 0; i < _tripItem.passengerList.size(); i++)
		{
			if (_selectedSeats.containsKey(_tripItem.passengerList.get(i)) == false)
			{
				_selectedSeats.put(_tripItem.passengerList.get(i), null);
			}
		}
		
		mSwipeView.setListAndListener(_tripItem.passengerList, swipeListener);
	}
	
	// ######################Events########################
	private SwipeView.OnPageChangedListener swipeListener = new SwipeView.OnPageChangedListener()
	{
		@Override
		public void onPageChanged(int oldPage, int newPage)
		{
			// On leaving a page, the seat picked there is stored for that passenger and marked
			// unavailable in both the item and its view. The click handler then ignores it for the
			// other passengers.
			if (_selectedSeat != null)
			{
				_selectedSeats.put(_tripItem.passengerList.get(oldPage), _selectedSeat);
				
				_selectedSeat.SeatStatus = SeatItem.SEAT_STATUS_UNAVAILABLE;
				_selectedSeatView.setSeatStatus(SeatItem.SEAT_STATUS_UNAVAILABLE);
			}
			
			_selectedPassengerIndex = newPage;
			
			// After loadPassengers every passenger is a key, so _selectedSeat becomes the new
			// passenger's seat or null. A stored seat is found by its tag and its view is drawn as
			// available again, while the item itself keeps its unavailable status.
			if (_selectedSeats.containsKey(_tripItem.passengerList.get(newPage)) == true)
			{
				_selectedSeat = _selectedSeats.get(_tripItem.passengerList.get(newPage));
				
				if (_selectedSeat != null)
				{
					_selectedSeatView = (CheckinSeatView) _seatTable.findViewWithTag(_selectedSeat.Column + "" + _selectedSeat.RowNumber);
					
					if (_selectedSeatView != null)
					{
						_selectedSeatView.setSeatStatus(SeatItem.SEAT_STATUS_AVAILABLE);
					}
				}
			}
		}
	};
	
	private void setTabbarItems()
	{
		_fragController.getTabBar().removeLeftIcon();
		
		// This seems a bit weird, but I need to re-enable the main button in
		// case we come back to it.
		ButtonTabbarAction action = new ButtonTabbarAction(getActivity());
		action.setText(R.string.flight_checkin_next);
		
		action.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Next only continues when every map value is non-null. The first missing seat
				// stops the scan and shows a warning instead. With no passengers the map is empty,
				// and it continues.
				boolean canContinue = true;
				
				Iterator<Map.Entry<PassengerItem, SeatItem>> it = _selectedSeats.entrySet().iterator();
				
				while (it.hasNext())
				{
					Map.Entry<PassengerItem, SeatItem> pair = it.next();
					SeatItem seat = pair.getValue();
					
					if (seat == null)
					{
						canContinue = false;
						break;
					}
				}
				
				if (canContinue == true)
				{
					FlightCheckinSummaryFragment scsf = new FlightCheckinSummaryFragment(_tripItem, _selectedSeats);
					scsf.setController(_fragController);
					_fragController.updateContentFragment(scsf, true);
				}
				
				else
				{
					Toast.makeText(getActivity(), getResources().getString(R.string.toast_select_seat), Toast.LENGTH_SHORT, Toast.TYPE_WARNING, null).show();
				}
			}
		});
		_fragController.getTabBar().setMainButton(action);
	}
	
	private void bindToTable()
	{
		CheckinLabelView lv = null;
		CheckinWindowView wvLeft = null, wvRight = null;
		TableRow tr = new TableRow(getActivity());
		// Header labels come from these six letters, so totalColums must be at most 6.
		String[] columns = new String[] { "A", "B", "C", "D", "E", "F" };
		
		wvLeft = new CheckinWindowView(getActivity());
		tr.addView(wvLeft);
		_seatTable.setColumnStretchable(0, false);
		for (int i = 1; i <= _response.totalColums; i++)
		{
			lv = new CheckinLabelView(getActivity(), columns[i - 1]);
			
			tr.addView(lv);
			
			// A blank view after the middle label matches the aisle gap in the seat rows. With
			// totalColums 6, 6 / 2 = 3 gives A B C, gap, D E F; with 5 the gap falls after B.
			if (i == _response.totalColums / 2)
			{
				View v = new View(getActivity());
				tr.addView(v);
			}
			
			_seatTable.setColumnStretchable(i, true);
		}
		// With six columns the header row holds the left window at 0, labels and gap at 1 to 7,
		// and the right window at 8, which is totalColums + 2.
		_seatTable.setColumnStretchable(_response.totalColums + 2, false);
		
		wvRight = new CheckinWindowView(getActivity());
		tr.addView(wvRight);
		
		_seatTable.addView(tr);
		
		// currentColumn counts from 1 to totalColums within a row, taking seats in the order the
		// service returns them. Reaching totalColums closes the row.
		int currentColumn = 1;
		int rowCount = 1;
		
		boolean isleAlreadyIn = false;
		
		TableRow trSeats = null;
		
		if (_response != null && _response.seats != null)
		{
			for (final SeatItem si : _response.seats)
			{
				if (trSeats == null)
				{
					trSeats = new TableRow(getActivity());
				}
				
				// Each seat row starts with a window view drawn from the first seat's type.
				if (currentColumn == 1)
				{
					CheckinWindowView windowLeft = new CheckinWindowView(getActivity());
					windowLeft.setSeatItem(si.SeatType, _tripItem.FlightInfo.airline.Code);
					
					trSeats.addView(windowLeft);
				}
				
				final CheckinSeatView seatView = new CheckinSeatView(getActivity());
				seatView.setSeatItem(si, _tripItem.FlightInfo.airline.Code);
				// The tag joins Column and RowNumber as text, so Column C with row 12 gives C12.
				// findViewWithTag uses it to find a seat's view again, so it must differ for every
				// seat.
				seatView.setTag(si.Column + "" + si.RowNumber);
				
				seatView.setClickable(true);
				
				seatView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Only available seats react, and a second tap on the selected seat does
						// nothing. The earlier seat is unselected only while it is still
						// available, meaning it belongs to the current passenger. A seat already
						// locked for another passenger keeps its selected look.
						if (si.SeatStatus == SeatItem.SEAT_STATUS_AVAILABLE)
						{
							if (!seatView.isSelected())
							{
								seatView.setSelected(true);
								
								_selectedSeatView = seatView;
								
								if (_selectedSeat != null)
								{
									if (_selectedSeat.SeatStatus == SeatItem.SEAT_STATUS_AVAILABLE)
									{
										CheckinSeatView selected = (CheckinSeatView) _seatTable.findViewWithTag(_selectedSeat.Column
												+ "" + _selectedSeat.RowNumber);
										
										if (selected != null)
										{
											selected.setSelected(false);
										}
									}
								}
								
								_selectedSeat = si;
								_selectedSeats.put(_tripItem.passengerList.get(_selectedPassengerIndex), _selectedSeat);
							}
						}
					}
				});				
				
				// INVISIBLE rather than GONE keeps the cell's space, so later seats stay under
				// their column letters.
				if (si.SeatStatus == SeatItem.SEAT_STATUS_GONE)
				{
					seatView.setVisibility(View.INVISIBLE);
				}
				
				// When the table is rebuilt, seats already chosen for any passenger are drawn as
				// selected again.
				Iterator<Map.Entry<PassengerItem, SeatItem>> it = _selectedSeats.entrySet().iterator();
				
				while (it.hasNext())
				{
					Map.Entry<PassengerItem, SeatItem> pair = it.next();
					SeatItem seat = pair.getValue();
					
					if (seat != null)
					{
						if (seatView.getTag().toString().equals(seat.Column + "" + seat.RowNumber))
						{
							seatView.setSelected(true);
						}
					}
				}
				
				trSeats.addView(seatView);
				
				_seatTable.setColumnStretchable(currentColumn - 1, true);
				
				// The first aisle seat in a row gets the row number after it, filling the gap left
				// in the header. With three seats each side, C is followed by the number and D
				// adds none, because isleAlreadyIn stays set until the row closes.
				if (si.SeatType == SeatItem.SEAT_TYPE_AISLE && isleAlreadyIn == false)
				{
					CheckinLabelView rowView = new CheckinLabelView(getActivity(), String.valueOf(si.RowNumber));
					trSeats.addView(rowView);
					
					isleAlreadyIn = true;
				}
				
				// The last column adds the right window, commits the row to the table and resets
				// the counters. currentColumn is set to 0 so the increment below makes it 1.
				if (currentColumn == _response.totalColums)
				{
					CheckinWindowView windowRight = new CheckinWindowView(getActivity());
					windowRight.setSeatItem(si.SeatType, _tripItem.FlightInfo.airline.Code);
					windowRight.setGravity(Gravity.RIGHT);
					
					trSeats.addView(windowRight);
					_seatTable.addView(trSeats);
					
					rowCount++;
					currentColumn = 0;
					
					trSeats = null;
					
					isleAlreadyIn = false;
				}
				
				currentColumn++;
			}
		}
		
	}
	
	/**
	 * Fetches the seating layout off the main thread and then binds the table or offers the error
	 * dialog.
	 */
	class AsyncSeatFetcher extends AsyncTask<Void, Integer, SeatingResponse>
	{
		@Override
		protected void onPreExecute()
		{
			// The latest fetch is the one onDestroyView cancels.
			_seatFetcher = this;
			// The dialog is shown only when none is open, so a restarted fetch does not stack
			// dialogs.
			if (_progressDialog == null)
			{
				_progressDialog = new ProgressDialog(getActivity(), getResources().getString(R.string.flight_checkin_getting_seats));
				_progressDialog.show();
			}
		}
		
		@Override
		protected SeatingResponse doInBackground(Void... params)
		{
			FlightCheckinHandler handler = new FlightCheckinHandler(getActivity());
			// The request uses the first passenger's ID, so passengerList must not be empty.
			return handler.getSeatingResponse(_tripItem.passengerList.get(0).ID);
		}
		
		@Override
		protected void onPostExecute(final SeatingResponse result)
		{
			if (isCancelled() == false)
			{
				_response = result;
				
				// A Result of 1 counts as success. Anything else, including a null response, opens
				// the error dialog.
				if (_response != null && _response.Result == 1)
				{
					bindToTable();
				}
				
				else
				{
					final AlertDialog errorDialog = new AlertDialog(getActivity());
					errorDialog.setPositiveButton(getResources().getString(R.string.dialog_button_positive), new DialogInterface.OnDismissListener()
					{
						@Override
						public void onDismiss(DialogInterface dialog)
						{
							errorDialog.dismiss();
							
							// The positive button opens the mobile check-in page in a browser when
							// a response exists, then leaves this screen either way. The negative
							// button only leaves.
							if (result != null)
							{
								Functions.writeLog("URL", "Mobi url: " + result.MobileCheckinUrl);
								
								//Redirect to mobile website
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(result.MobileCheckinUrl));
								getActivity().startActivity(intent);
							}
							
							_fragController.popBackStack();
						}
					});
					
					errorDialog.setNegativeButton(getResources().getString(R.string.dialog_button_negative), new DialogInterface.OnCancelListener()
					{
						public void onCancel(DialogInterface dialog)
						{
							errorDialog.dismiss();
							_fragController.popBackStack();
						}
					});
					
					errorDialog.show();
					errorDialog.setTitle("Error");
					errorDialog.setMessage(getResources().getString(R.string.dialog_flight_checkin_error_title));
				}
				
				if (_progressDialog != null)
				{
					_progressDialog.dismiss();
					_progressDialog = null;
				}
			}
		}
		
		/**
		 * onPostExecute does not run after cancellation, so the progress dialog is cleared here and
		 * a fetch started again shows its own.
		 */
		@Override
		protected void onCancelled()
		{
			if (_progressDialog != null)
			{
				_progressDialog.dismiss();
				_progressDialog = null;
			}
		}
	}
}
