/*
 * Lists a hotel's room types in an AmazingListView through HotelRoomAdapter and keeps the chosen
 * room configurations in a list shared with the caller. In a one-room search, a click replaces
 * every config with a single one-guest config for that room. In a multi-room search, a click opens
 * HotelRoomConfigFragment with the configs of that room type, and the fragment reports back
 * through setOnRoomConfigChangedListener, which swaps that type's configs and refreshes the
 * adapter. In both cases the parent fragment is told which room was picked. Only the four-argument
 * constructor sets _parent and the config list that the click handling uses.
 */
package za.co.cyrivel.bookingapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.foound.widget.AmazingListView;

import java.util.ArrayList;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.adapters.HotelRoomAdapter;
import za.co.cyrivel.bookingapp.fragments.HotelDetailsFragment;
import za.co.cyrivel.bookingapp.fragments.HotelRoomConfigFragment;
import za.co.cyrivel.bookingapp.interfaces.IRoomConfigListener;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.RoomConfigItem;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.RoomInfo;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;

public class HotelDetailRoomsView extends RelativeLayout implements IRoomConfigListener {

    private AmazingListView _listView;
    private HotelRoomAdapter _adapter;
    private ArrayList<RoomInfo> _roomList;

    private ArrayList<RoomConfigItem> _roomConfigList;

    private Context _context;

    private View _v;

    private HotelDetailsFragment _parent;

    public HotelDetailRoomsView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this._context = context;
        init();
    }

    public HotelDetailRoomsView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this._context = context;
        init();
    }

    public HotelDetailRoomsView(Context context, ArrayList<RoomInfo> roomList, ArrayList<RoomConfigItem> roomConfigList, HotelDetailsFragment parentFragment)
    {
        super(context);
        this._context = context;
        this._parent = parentFragment;
        // The list is held by reference, not copied. setOnRoomConfigChangedListener replaces the
        // configs of one room type in it, so the caller's list changes too.
        this._roomConfigList = roomConfigList;
        init();
        setRoomList(roomList, roomConfigList);
    }

    public HotelDetailRoomsView(Context context)
    {
        super(context);
        this._context = context;
        init();
    }

    private void init()
    {
        LayoutInflater inflater = LayoutInflater.from(this._context);
        _v = inflater.inflate(R.layout.view_hotel_detail_rooms, this);
    }

    public void setRoomList(ArrayList<RoomInfo> roomList, ArrayList<RoomConfigItem> roomConfigList)
    {
        this._roomList = roomList;
        // The adapter gets the _roomConfigList field, not the roomConfigList argument. In the
        // four-argument constructor these are the same list.
        this._adapter = new HotelRoomAdapter(_context, _roomList, this._roomConfigList);
        this._listView = (AmazingListView)_v.findViewById(R.id.listview_hotels_detail_rooms);
        this._listView.setAdapter(_adapter);
        this._listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> view, View itemView,
                    int position, long id) {
                // The room count comes from the parent fragment's current search request.
                if (_parent.getSearchRequest().numRooms == 1) {
                    //new single config
                    RoomConfigItem roomConfig = new RoomConfigItem();
                    roomConfig.Room = _roomList.get(position);
                    roomConfig.NumberOfGuests = 1;
                    ArrayList<RoomConfigItem> configList = new ArrayList<RoomConfigItem>();
                    configList.add(roomConfig);
                    // Clearing first drops the configs of every room type, so afterwards the list
                    // holds only this one config.
                    _roomConfigList.clear();
                    //set configuration
                    setOnRoomConfigChangedListener(roomConfig.Room.unitID, configList);
                } else {
                    //View configuration for selected room type
                    HotelRoomConfigFragment hrcf = new HotelRoomConfigFragment(RoomConfigItem.getRoomItemsOfType(_roomConfigList, _roomList.get(position).unitID), _roomList.get(position), HotelDetailRoomsView.this);
                    hrcf.setController(_parent.getFragmentController());
                    _parent.getFragmentController().updateContentFragment(hrcf, true);
                }

                // Runs in both branches, after the configs are set or the config fragment is
                // opened.
                _parent.setSelectedRoom(_roomList.get(position));
            }
        });
    }

    /**
     * Collects matches first and removes them in one removeAll call, which avoids deleting from
     * the list while indexing through it.
     */
    private void removeAllConfigsForUnit(int unitID)
    {
        ArrayList<RoomConfigItem> configsToRemove = new ArrayList<RoomConfigItem>();
        for (int i = 0;i < _roomConfigList.size(); i++) {
            int id = _roomConfigList.get(i).Room.unitID;
            if (id == unitID) {
                configsToRemove.add(_roomConfigList.get(i));
            }
        }
        _roomConfigList.removeAll(configsToRemove);
    }

    @Override
    public void setOnRoomConfigChangedListener(int unitID, ArrayList<RoomConfigItem> configs)
    {
        // Only the configs of unitID are replaced; those of other room types stay.
        removeAllConfigsForUnit(unitID);
        _roomConfigList.addAll(configs);
        Functions.writeLog("UPDATING_CONFIG", "Config updated");
        // The adapter is refreshed with the same list objects after they change.
        _adapter.updateAdapter(_roomList, _roomConfigList);
    }

}
