/*
 * Holds a pricing reply and sums its per-flight amounts, split by whether each item belongs to the
 * return leg.
 */
package za.co.cyrivel.bookingapp.servicelib.flights;

import java.util.ArrayList;

public class AirPrice {
	public int result = 0;
	public String ErrorMessage = "";
	public String FriendlyErrorMessage = "";

	public ArrayList<AirPriceItem> FlightList = null;

	public static class AirPriceItem {
		public String TransactionIdentifier = "";
		public String CorrelationID = "";
		public double BaseFare = 0;
		public double TotalTax = 0;
		public double TotalFare = 0;
		public int IteneraryID = 0;
		public boolean isReturnResponse = false;
	}

	/**
	 * Adds the TotalFare of outbound items into an int. The compound += truncates after each
	 * addition, so fares 10.6 and 5.7 give 10 and then 15.
	 */
	public int getDepartingTotal() {
		int total = 0;

		if (FlightList != null) {
			for (AirPriceItem api : FlightList) {
				if(!api.isReturnResponse){
					total += api.TotalFare;
				}

			}
		}
			

		return total;
	}

	/**
	 * Sums return-leg fares only when the list has more than one item, so a single item flagged as
	 * return still yields 0.
	 */
	public int getReturnTotal() {
		int total = 0;

		if (FlightList != null) {
			if (FlightList.size() > 1) {

				for (AirPriceItem api : FlightList) {
					if(api.isReturnResponse){
						total += api.TotalFare;
					}

				}
			}
		}


		return total;
	}
	
	/**
	 * Uses the same truncating int sum as above, over all items whatever their leg.
	 */
	public int getTotalFare(){
		int total = 0;
		
		if(FlightList!=null){
			for (AirPriceItem item : FlightList) {
				total += item.TotalFare;
			}
		}
		
		return total;
	}
	
	public int getTotalTaxes(){
		int total = 0;
		
		if(FlightList!=null){
			for (AirPriceItem item : FlightList) {
				total += item.TotalTax;
			}
		}
		
		return total;
	}
	
	public int getTotalBaseFare(){
		int total = 0;
		
		if(FlightList!=null){
			for (AirPriceItem item : FlightList) {
				total += item.BaseFare;
			}
		}
		
		return total;
	}

}
