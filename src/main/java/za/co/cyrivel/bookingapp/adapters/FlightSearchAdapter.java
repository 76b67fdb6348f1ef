/*
 * Binds flight search results to list rows, using an inflated layout and a view holder. One
 * FlightListItem is shown at a time and is switched with setFlightsList. The search request
 * decides the price label and the airport codes. getView resets every field of a reused row, then
 * setItemData fills it from the flight. Later settings in setItemData override earlier ones; for
 * example, the best-price colour wins over the grey used for expired results.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.servicelib.flights.Airline;
import za.co.cyrivel.bookingapp.servicelib.flights.FlightItem;
import za.co.cyrivel.bookingapp.servicelib.flights.FlightSearchRequest;
import za.co.cyrivel.bookingapp.servicelib.flights.FlightSearchResult;

public class FlightSearchAdapter extends BaseAdapter{

	/***** OBJECT DECLARATIONS *****/
	private Context _context;
	/**
	 * This is the original search. Its airports fill the code bar and its isReturn flag picks the
	 * price label.
	 */
	private FlightSearchRequest _request;

	private FlightSearchResult _result;
	/**
	 * This is the list currently shown. Its IsExpiredFlights and IsReturnResponse flags change how
	 * the rows are drawn.
	 */
	private FlightSearchResult.FlightListItem _displayedFlights;
	
	/*****LOGIC VARIABLES *****/
	private boolean _isShowingReturns = false;
	
	public FlightSearchAdapter(Context context, FlightSearchRequest request, FlightSearchResult.FlightListItem flightsList){
		super();	
		
		_context = context;
		_displayedFlights = flightsList;
		_request = request;
	}
	
	/*****GETTERS, SETTERS AND DATA RETURNING FUNCTIONS *****/
	
	public void setFlightsList(FlightSearchResult.FlightListItem flightList){
		_displayedFlights = flightList;		
		
		// Only this setter updates the flag. After construction the flag stays false until a list
		// is set here, whatever list the constructor received.
		_isShowingReturns = flightList.IsReturnResponse;
		
		notifyDataSetChanged();
	}
	/**
	 * Returns true if no flight in the list has a lower price than the given item
	 * @param item the flight to check
	 * @return true if the item has the lowest price
	 */
	private boolean isBestPrice(FlightItem item){
		
		// Only a strictly lower fare disqualifies the item, so several rows tied at the lowest
		// fare all show the best-price ribbon. Each call scans the whole list, so drawing n rows
		// compares n times n fares.
		for(FlightItem tempItem : _displayedFlights.Flights){
			if(tempItem.TotalFare < item.TotalFare)
				return false;
		}
		
		return true;
	}
	
	public FlightSearchResult.FlightListItem getResults(){
		return _displayedFlights;
	}
	
	public boolean isShowingReturns(){
		return _isShowingReturns;
	}

	@Override
	public int getCount() {
		// A null list or null Flights gives an empty list instead of an exception.
		if(_displayedFlights != null && _displayedFlights.Flights != null){
			return _displayedFlights.Flights.size();
		}
		
		return 0;
	}

	@Override
	public Object getItem(int position) {
		
		if(_displayedFlights != null && _displayedFlights.Flights != null){
			return _displayedFlights.Flights.get(position);
		}
		
		return null;
	}

	@Override
	public long getItemId(int position) {
		
		if(_displayedFlights != null && _displayedFlights.Flights != null){
			// The row id is the flight's ItinerarieID.
			return _displayedFlights.Flights.get(position).ItinerarieID;
		}
		
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		// A row is inflated only when no recycled row is passed in. The holder stored in the tag
		// saves the findViewById lookups when a row is reused.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(_context);
			convertView = inflater.inflate(R.layout.view_flight_list_item, parent, false);
			
			holder = new ViewHolder();
			holder.lblPrice = (TextView) convertView.findViewById(R.id.lbl_flight_listitem_price);
			holder.lblPriceDesc = (TextView) convertView.findViewById(R.id.lbl_flight_listitem_price_from);
			
			holder.lblDepartureTime = (TextView) convertView.findViewById(R.id.lbl_flight_listitem_departure_time);
			holder.lblDepartureAirportCode = (TextView) convertView.findViewById(R.id.lbl_flight_listitem_departure_airport);
			holder.lblArrivalTime = (TextView) convertView.findViewById(R.id.lbl_flight_listitem_arrival_time);
			holder.lblArrivalAirportCode = (TextView) convertView.findViewById(R.id.lbl_flight_listitem_arrival_airport);
			holder.lblInvalidFlight = (TextView) convertView.findViewById(R.id.lbl_flight_listitem_invalid); 
		
			holder.lblAirlineName = (TextView) convertView.findViewById(R.id.lbl_flight_listitem_airline_name);
			holder.imgAirlineLogo = ( ImageView) convertView.findViewById(R.id.img_flight_result_item_airline_logo);
			
			holder.linAirportBar = (RelativeLayout) convertView.findViewById(R.id.container_flight_listitem_airport_main);
			holder.invalidView = convertView.findViewById(R.id.view_flight_listitem_invalid);
			holder.invalidPriceView = convertView.findViewById(R.id.view_flight_listitem_invalid_price);
			holder.lblBestPrice = (TextView) convertView.findViewById(R.id.lbl_flight_item_ribbon_bestprice);
			
			convertView.setTag(holder);
		} else  {
			holder = (ViewHolder) convertView.getTag(); 
		}
		
		// A reused row still holds the previous flight's text, visibility and background. Each one
		// is reset to its default here, so setItemData only has to apply what this flight needs.
		holder.lblPrice.setText("");
		holder.lblPriceDesc.setText("");
		holder.lblDepartureTime.setText("");
		holder.lblDepartureAirportCode.setText("");
		holder.lblArrivalTime.setText("");
		holder.lblArrivalAirportCode.setText("");
		holder.lblAirlineName.setText("");
		holder.imgAirlineLogo.setImageDrawable(null);	
		
		holder.invalidView.setVisibility(View.GONE);
		holder.invalidPriceView.setVisibility(View.GONE);
		holder.linAirportBar.setBackgroundResource(R.drawable.bg_flight_listitem_airportcodebar);
		holder.lblInvalidFlight.setVisibility(View.GONE);
		
		holder.lblDepartureAirportCode.setVisibility(View.VISIBLE);
		holder.lblArrivalAirportCode.setVisibility(View.VISIBLE);
		
		holder.lblBestPrice.setVisibility(View.GONE);
		
		//Set initial color to black
		holder.lblPrice.setTextColor(Color.BLACK);

		setItemData(_displayedFlights.Flights.get(position), holder);
		
		return convertView;
	}
	
	/**
	 * Sets the data associated with the list item
	 * @param item
	 * @param holder
	 */
	private void setItemData(FlightItem item, final ViewHolder holder){
		
		// The fare is rounded to whole units before formatting, e.g. 1234.6 becomes 1235 and is
		// then put through the app currency format.
		String eurPrice = Functions.getCurrencyFormat().format(Math.round(item.TotalFare));
		SpannableString spanPrice = new SpannableString(eurPrice);
		// Both spans cover the one character at the first occurrence of the currency symbol. They
		// give it the symbol style and raise it as a superscript.
		spanPrice.setSpan(new TextAppearanceSpan(_context, R.style.TextView_ListView_Price_Symbol), eurPrice.indexOf(Functions.getCurrencySymbol()), eurPrice.indexOf(Functions.getCurrencySymbol())+1, 0); 
		spanPrice.setSpan(new SuperscriptSpan(), eurPrice.indexOf(Functions.getCurrencySymbol()), eurPrice.indexOf(Functions.getCurrencySymbol())+1, 0); 
		
		Airline airline = Airline.getAirlineByCode(item.AirlineCode);
		
		SimpleDateFormat timeFormat = Functions.getTimeFormat(_context);
		
		// Expired results show the last-seen label in grey. Otherwise, round-trip requests show
		// the "from" label and one-way requests show the plain price label, both in black.
		if(_displayedFlights.IsExpiredFlights){
			holder.lblPriceDesc.setText(R.string.flight_search_result_price_last_seen);
			holder.lblPrice.setTextColor(Color.parseColor("#aaaaaa"));
		}else if(!_displayedFlights.IsExpiredFlights && _request.isReturn){
			holder.lblPriceDesc.setText(R.string.flight_search_result_price_from);
			holder.lblPrice.setTextColor(Color.parseColor("#000000"));
		}else{
			holder.lblPriceDesc.setText(R.string.flight_search_result_price);
			holder.lblPrice.setTextColor(Color.parseColor("#000000"));
		}
		
		// Invalid flights show the overlay views and switch the code bar to its invalid
		// background. The bar is brought above the overlay and the airport codes are hidden;
		// getView undoes all of this for the next row.
		if(item.isInvalid){
			holder.invalidView.setVisibility(View.VISIBLE);
			holder.invalidPriceView.setVisibility(View.VISIBLE);
			holder.linAirportBar.setBackgroundResource(R.drawable.bg_flight_listitem_airportcodebar_invalid);
			holder.linAirportBar.bringToFront();
			holder.lblInvalidFlight.setVisibility(View.VISIBLE);
			
			holder.lblDepartureAirportCode.setVisibility(View.GONE);
			holder.lblArrivalAirportCode.setVisibility(View.GONE);
		}			
		
		holder.lblPrice.setText(spanPrice);
		holder.lblDepartureTime.setText(timeFormat.format(item.DepartureDateTime));
		holder.lblArrivalTime.setText(timeFormat.format(item.ArrivalDateTime));
		// An unknown airline code leaves the name and logo blank, as reset in getView.
		if(airline != null){
			holder.lblAirlineName.setText(airline.Code + " "+item.FlightNumber);
			holder.imgAirlineLogo.setImageResource(airline.LogoResourceId);
		}
		
		// Return-leg results swap the request's airports, so the row reads from the arriving
		// airport to the departing airport.
		if(!_displayedFlights.IsReturnResponse){			
			holder.lblDepartureAirportCode.setText(_request.DepartingAirport.Code);
			holder.lblArrivalAirportCode.setText(_request.ArrivingAirport.Code);
		}else{
					
			holder.lblDepartureAirportCode.setText(_request.ArrivingAirport.Code);
			holder.lblArrivalAirportCode.setText(_request.DepartingAirport.Code);
		}
			
		// This runs after the label colour is chosen, so a lowest-priced row gets the best-price
		// colour even in an expired list.
		if(isBestPrice(item)){
			holder.lblBestPrice.setVisibility(View.VISIBLE);
			//Set the color
			holder.lblPrice.setTextColor(_context.getResources().getColor(R.color.text_bestprice));
		}		
	}
	
	/**
	 * Simple ViewHolder class to hold references to UI elements in the list view for
	 * improved list view performance
	 */
	public class ViewHolder{
		private TextView lblPrice, lblPriceDesc;
		private TextView lblDepartureTime, lblDepartureAirportCode, lblArrivalTime, lblArrivalAirportCode, lblInvalidFlight;
		private TextView lblAirlineName;
		private TextView lblBestPrice;
		private ImageView imgAirlineLogo;
		
		private LinearLayout linUserRationgContainer;
		private LinearLayout linRatingContainer;
		
		private RelativeLayout linAirportBar;
		
		private View invalidView, invalidPriceView;
		
	}
	
}
