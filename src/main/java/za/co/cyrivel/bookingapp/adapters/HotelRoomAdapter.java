/*
 * Shows a hotel's rooms as list rows and marks the rooms that already appear in the booking's room
 * configuration. It extends AmazingAdapter but uses neither sections nor paging; those callbacks
 * are empty or return 0 or null. updateAdapter swaps both lists at once and refreshes.
 * getAmazingView reuses rows through a view holder and resets them. setItemData then fills in the
 * picture, name, capacity, facilities, price and selection details.
 */
package za.co.cyrivel.bookingapp.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.SuperscriptSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.foound.widget.AmazingAdapter;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.FacilityInfo;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.RoomConfigItem;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.RoomInfo;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;

public class HotelRoomAdapter extends AmazingAdapter {
	
	private Context _context;
	private LayoutInflater _inflater;
	
	private ArrayList<RoomInfo> _roomList;
	/**
	 * These are the chosen room configurations. The list may be null, in which case no row is
	 * marked as selected.
	 */
	private ArrayList<RoomConfigItem> _roomConfigList;
	
	/**
	 * Leaves the context, inflater and lists null. Only the three-argument constructor sets them
	 * up.
	 */
	public HotelRoomAdapter(){
		
	}
	
	public HotelRoomAdapter(Context contenxt, ArrayList<RoomInfo> roomList, ArrayList<RoomConfigItem> config){
		
		super();
		_context = contenxt;
		_inflater = LayoutInflater.from(_context);
		
		_roomList = roomList;
		_roomConfigList = config;
	}	
	
	public void updateAdapter(ArrayList<RoomInfo> roomList, ArrayList<RoomConfigItem> config){
		
		_roomList = roomList;
		_roomConfigList = config;
		
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return _roomList.size();
	}

	@Override
	public Object getItem(int position) {
		return _roomList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the room's unitID, the same key used to match configurations.
		return _roomList.get(position).unitID;
	}

	@Override
	protected void onNextPageRequested(int page) {
		
	}

	@Override
	protected void bindSectionHeader(View view, int position,
			boolean displaySectionHeader) {}

	@Override
	public View getAmazingView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		if (convertView == null) {
			// Rows are inflated without a parent. The holder kept in the tag avoids repeated
			// lookups when a row is reused.
			convertView = _inflater.inflate(R.layout.view_hotel_room_list_item, null);
			
			holder = new ViewHolder();
			holder.lblItemHeading = (TextView) convertView.findViewById(R.id.lblItemHeading);
			holder.imgItemImage = (SmartImageView) convertView.findViewById(R.id.imgItemImage);
			holder.lblPrice = (TextView) convertView.findViewById(R.id.lbl_accommodation_item_price);
			holder.lblPriceDescription = (TextView) convertView.findViewById(R.id.lbl_accommodation_item_price_type);
			holder.lblSelectedRibbon = (TextView) convertView.findViewById(R.id.lbl_hotel_room_item_ribbon_selected);
			holder.lblCapacity = (TextView) convertView.findViewById(R.id.lbl_hotel_room_item_capacity);
			holder.lblUnitsAvailable = (TextView) convertView.findViewById(R.id.lbl_hotel_room_item_units_available);
			
			holder.containerBookingDetails = (RelativeLayout) convertView.findViewById(R.id.container_hotel_room_item_booking_details);
			holder.lblRooms = (TextView) convertView.findViewById(R.id.lbl_hotel_room_item_booking_details_rooms);
			holder.lblGuests = (TextView) convertView.findViewById(R.id.lbl_hotel_room_item_booking_details_guests);
			
			holder.containerIncluded = (LinearLayout) convertView.findViewById(R.id.container_hotel_room_item_includes);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A reused row keeps the previous room's state, so background, image, texts, ribbon, price
		// colour and booking details are reset here. Clearing containerIncluded stops facility
		// labels from piling up across reuses.
		convertView.setBackgroundResource(R.drawable.bg_listview_item);
		holder.imgItemImage.setImage(null);
		holder.lblItemHeading.setText("");
		holder.lblPrice.setText("");
		holder.lblSelectedRibbon.setVisibility(View.GONE);
		holder.lblPrice.setTextColor(Color.BLACK);
		holder.containerBookingDetails.setVisibility(View.GONE);
		holder.containerIncluded.removeAllViews();
		
		//Binding the object list item properties to their relevant views
		setItemData(_roomList.get(position), holder);
		
		return convertView;
	}
	
	/**
	 * Binds the object to its relevant view
	 * @param item
	 * @param holder
	 */
	private void setItemData(RoomInfo item, ViewHolder holder){
		
		// Only the first picture is shown. With no pictures, the image cleared in getView stays
		// empty.
		if(item.pictures.size() > 0)
			holder.imgItemImage.setImageUrl(item.pictures.get(0).imageUrl);		
		holder.lblItemHeading.setText(item.name);
		holder.lblPriceDescription.setText(item.priceType);
		
		// The label and the value are joined directly, so any spacing must come from the string
		// resource.
		holder.lblCapacity.setText(_context.getResources().getString(R.string.hotel_room_item_capacity) + item.capacity);
		holder.lblUnitsAvailable.setText(_context.getResources().getString(R.string.hotel_room_item_units_available) + item.num_units);	
	
		// One TextView per facility is added to containerIncluded, in list order.
		for(FacilityInfo f : item.facilites){
			TextView tv = new TextView(_context, null, R.style.TextView_ListView_Price_Description);
			tv.setText(f.name);
			
			holder.containerIncluded.addView(tv);
		}
		
		// priceMin is formatted without rounding, unlike the flight list. The two spans then style
		// the first character of the currency symbol and raise it as a superscript.
		String eurPrice = Functions.getCurrencyFormat().format(item.priceMin);
		SpannableString spanPrice = new SpannableString(eurPrice);
		spanPrice.setSpan(new TextAppearanceSpan(_context, R.style.TextView_ListView_Price_Symbol), eurPrice.indexOf(Functions.getCurrencySymbol()), eurPrice.indexOf(Functions.getCurrencySymbol())+1, 0); 
		spanPrice.setSpan(new SuperscriptSpan(), eurPrice.indexOf(Functions.getCurrencySymbol()), eurPrice.indexOf(Functions.getCurrencySymbol())+1, 0); 
		holder.lblPrice.setText(spanPrice);
		
		if(_roomConfigList != null){
			
			// Each config entry whose Room has this item's unitID marks the item as selected (the
			// details page fetches its rooms anew on each return, while the configs keep theirs).
			// It also fills and shows the room and guest totals for that unitID, so several
			// matching entries only rewrite the same totals.
			for(RoomConfigItem rci : _roomConfigList){
				
				if(rci.Room.unitID == item.unitID){
					holder.lblSelectedRibbon.setVisibility(View.VISIBLE);
					// Selected rooms get the best-price colour in place of the black set in
					// getView.
					holder.lblPrice.setTextColor(_context.getResources().getColor(R.color.text_bestprice));
					
					holder.lblRooms.setText(String.valueOf(RoomConfigItem.getTotalRoomCountOfTypeFromList(_roomConfigList, rci.Room.unitID)));
					holder.lblGuests.setText(String.valueOf(RoomConfigItem.getTotalGuestCountOfTypeForUnitType(_roomConfigList, rci.Room.unitID)));
					holder.containerBookingDetails.setVisibility(View.VISIBLE);
				}
			}
		}
		
		
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		
	}

	@Override
	public int getPositionForSection(int section) {
		// getSections returns null, so there are no sections and each position maps to section 0
		// and back.
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
	
	/**
	 * View holder class for improved performance on the list view
	 */
	public class ViewHolder{
		private TextView lblPrice, lblPriceDescription, lblItemHeading, lblSelectedRibbon, lblCapacity, lblUnitsAvailable;
		private SmartImageView imgItemImage;		
		
		private RelativeLayout containerBookingDetails;
		private TextView lblRooms, lblGuests;
		
		private LinearLayout containerIncluded;
		
	}
}
