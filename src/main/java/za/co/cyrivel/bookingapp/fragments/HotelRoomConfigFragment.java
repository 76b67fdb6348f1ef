/*
 * Lets the user pick how many rooms of one room type to book and how many guests go in each room,
 * keeping a list of room entries in step with a column of per-room guest pickers. The constructor
 * stores the list, the selected room and a listener; onCreateView sets the room picker's limit and
 * builds one row per existing entry. Raising the room picker appends an entry and a row, and
 * lowering it drops the last of each. Each row's picker writes its guest count back into the entry
 * at the same index. The tab-bar Set button hands the room's unitID and the list to the listener,
 * then pops the fragment.
 */
package za.co.cyrivel.bookingapp.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.classes.Toast;
import za.co.cyrivel.bookingapp.interfaces.IRoomConfigListener;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.RoomConfigItem;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.RoomInfo;
import za.co.cyrivel.bookingapp.views.ButtonTabbarAction;
import za.co.cyrivel.bookingapp.widgets.NumberPickerWidget;

@SuppressLint("ValidFragment")
public class HotelRoomConfigFragment extends BaseFragment {

	private NumberPickerWidget _npwRooms;
	private LinearLayout _roomGuestContainer;
	private TextView _roomDescription;
	
	private RoomInfo _selectedRoomInfo;
	private ArrayList<RoomConfigItem> _configList;
	private IRoomConfigListener _roomConfigChanged;
	
	/**
	 * Holds the limit toast currently on screen. Both limit handlers cancel it before showing a
	 * new one, so repeated taps at the limit show a single message rather than a queue.
	 */
	private Toast _limitToast;
	
	@SuppressLint("ValidFragment")
	public HotelRoomConfigFragment(ArrayList<RoomConfigItem> configList, RoomInfo roomItem, IRoomConfigListener changeListener){
		// The list is kept by reference, so every add, remove and guest-count change below shows
		// up in the caller's own list.
		_configList = configList;
		_selectedRoomInfo = roomItem;
		_roomConfigChanged = changeListener;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		_v = inflater.inflate(R.layout.fragment_hotels_room_config, container, false);
		_npwRooms = (NumberPickerWidget) _v.findViewById(R.id.npwRooms);
		_roomGuestContainer = (LinearLayout) _v.findViewById(R.id.container_hotel_room_guests);
		_roomDescription = (TextView) _v.findViewById(R.id.textview_hotel_room_config_description);
		_roomDescription.setText(_selectedRoomInfo.description);
		
		// With a null list no rows are built and no change listener is attached, so the room
		// picker does nothing.
		if(_configList != null){
			if(_configList.size() > 0){			
				// The limit and the starting count both come from the first entry's room. The
				// count is whatever RoomConfigItem.getTotalRoomCountOfTypeFromList returns for
				// that room's unitID.
				_npwRooms.setMaxValue(_configList.get(0).Room.num_units);				
				_npwRooms.setValue(RoomConfigItem.getTotalRoomCountOfTypeFromList(_configList, _configList.get(0).Room.unitID));
			} else {
				// With an empty list the room limit comes from the selected room's units.
				_npwRooms.setMaxValue(_selectedRoomInfo.num_units);
			}
			
			// Builds one row per entry, in list order, so child index i of the container always
			// matches list index i. The removal branch below depends on that alignment.
			setDefaultRoomConfigs();
			
			_npwRooms.setOnNumberChangedListener(new NumberPickerWidget.OnNumberChangedListener(){

				@Override
				public void onNumberChanged(int oldValue, int newValue) {

					// Adding a room appends a one-guest entry; removing drops the last room
					if(oldValue < newValue){
						
						RoomConfigItem item = new RoomConfigItem();
						item.Room = _selectedRoomInfo;
						item.NumberOfGuests = 1;
						// The new row is labelled with the new room count and starts at one guest.
						// For example, going from 2 to 3 rooms adds "room 3" with 1 guest, capped
						// at the selected room's capacity.
						_roomGuestContainer.addView(getRoomItemView(newValue, 1,  _selectedRoomInfo.capacity));
						_configList.add(item);
						
					} else {
						// The list entry is removed before the view, while getChildCount() - 1
						// still names the last row. For example, with 3 rows, list index 2 and
						// then view index 2 are dropped. In the reverse order the list index would
						// be off by one.
						_configList.remove(_roomGuestContainer.getChildCount() - 1);
						_roomGuestContainer.removeViewAt(_roomGuestContainer.getChildCount() - 1);
					}
					
				}

				@Override
				public void onNumberMaxLimitReached() {
					
					if(_limitToast != null){
						_limitToast.cancel();
						_limitToast = null;
					}
					
					// Uses the app's own Toast class, whose makeText also takes a message type.
					_limitToast = Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.toast_info_numberpicker_limit_reached),
							Toast.LENGTH_SHORT, Toast.TYPE_INFO);
					_limitToast.show();
					
				}});		
		}
		
		return _v;
	}
	
	/**
	 * Numbers the rows from 1 and takes each row's guest count and capacity from its entry.
	 */
	private void setDefaultRoomConfigs(){
		int count = 0;
		for (RoomConfigItem rci : _configList){
			count++;
			_roomGuestContainer.addView(getRoomItemView(count, rci.NumberOfGuests, rci.Room.capacity));
		}
	}
	
	/**
	 * Inflates one room row whose guest picker runs from 1 to maxCapacity and starts at
	 * defaultGuestCount. position is final so the anonymous listener can capture it.
	 */
	private View getRoomItemView(final int position, int defaultGuestCount, int maxCapacity){
				
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.view_roomconfig, null);
		TextView tvRoom = (TextView) v.findViewById(R.id.textview_roomconfig_label);
		tvRoom.setText(String.format(getActivity().getResources().getString(R.string.hotel_room_config_guests), position));
		NumberPickerWidget npw = (NumberPickerWidget) v.findViewById(R.id.npw_roomconfig);
		npw.setDefaultValue(defaultGuestCount);
		npw.setValue(defaultGuestCount);
		npw.setMinValue(1);
		npw.setMaxValue(maxCapacity);
		npw.setOnNumberChangedListener(new NumberPickerWidget.OnNumberChangedListener(){
			@Override
			public void onNumberChanged(int oldValue, int newValue) {
				// position is 1-based
				_configList.get(position - 1).NumberOfGuests = newValue;
			}
			@Override
			public void onNumberMaxLimitReached() {

				if(_limitToast != null){
					_limitToast.cancel();
					_limitToast = null;
				}
				
				_limitToast = Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.toast_info_numberpicker_limit_reached),
						Toast.LENGTH_SHORT, Toast.TYPE_INFO);
				_limitToast.show();
				
			}});
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Clears the tab bar's icons and main button before installing the Set button.
		_fragController.getTabBar().removeLeftIcon();
		_fragController.getTabBar().removeRightIcon();
		_fragController.getTabBar().removeMainButton();
		
		ButtonTabbarAction btn = new ButtonTabbarAction(getActivity());
		btn.setText(getResources().getString(R.string.actionbutton_set));
		btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				if(_roomConfigChanged != null){
					// Sends the whole list together with the selected room's unitID. The fragment
					// is popped whether or not a listener was supplied.
					_roomConfigChanged.setOnRoomConfigChangedListener(_selectedRoomInfo.unitID, _configList);
				}
				_fragController.popBackStack();
			}});
		
		_fragController.getTabBar().setMainButton(btn);
		
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
}
