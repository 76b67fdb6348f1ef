/*
 * Carries the outcome of an availability check. CarHandler.getAvailability sets Result and the
 * error texts, then nests each rate's vehicle-group charges under Rates.
 */
package za.co.cyrivel.bookingapp.servicelib.carhire;

import java.util.ArrayList;

public class AvailabilityResponse {

	public static class ChargeItem {

		public String RateCode;
		public String VehicleGroup;
		public String VehicleGroupDescription;
		public String VehicleGroupStatus;
		public int StandardCover;
		public int SuperCover;
		public int FreeKMS;

		public String CarImageUrl;
		public int NumberOfPeople;
		public int NumberOfDoors;
		public String LuggageDescription;
		public String Aircon;
		public String GearboxDescription;

		/**
		 * Builds the JSON text by concatenation. RateCode is left out, and the six display fields
		 * are always written as null whatever values were parsed into them.
		 */
		public String toJsonString() {

			String resp = "{";

			resp += "\"VehicleGrp\": \"" + this.VehicleGroup + "\",";
			resp += "\"VehicleGrpDesc\": \"" + this.VehicleGroupDescription + "\",";
			resp += "\"VehicleGrpStatus\": \"" + this.VehicleGroupStatus + "\",";
			resp += "\"StandardCover\": " + this.StandardCover + ",";
			resp += "\"SuperCover\": " + this.SuperCover + ",";
			resp += "\"FreeKMS\": " + this.FreeKMS + ",";
			resp += "\"CarImageUrl\": null,";
			resp += "\"NumberOfPeople\": null,";
			resp += "\"NumberOfDoors\": null,";
			resp += "\"LuggageDescription\": null,";
			resp += "\"Aircon\": null,";
			resp += "\"GearboxDescription\": null";

			resp += "}";

			return resp;
		}

	}

	public static class RateItem {

		public String RateCode;
		public String RateDescription;
		public ArrayList<ChargeItem> Charges;

	}

	/**
	 * CarHandler treats 1 as success, and only then parses Rates.
	 */
	public int Result;
	public String ErrorMessage;
	public String FriendlyErrorMessage;
	/**
	 * Null when Result is not 1 or when the reply has no Rates array.
	 */
	public ArrayList<RateItem> Rates;

}
