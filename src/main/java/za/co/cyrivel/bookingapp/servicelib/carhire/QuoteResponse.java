/*
 * Holds a quote result: the request values echoed back as strings, a quote number, QuoteOptionItem
 * lines and integer totals, on top of whatever BaseResponseObject provides.
 */
package za.co.cyrivel.bookingapp.servicelib.carhire;

import java.util.ArrayList;

import za.co.cyrivel.bookingapp.servicelib.extensions.BaseResponseObject;

public class QuoteResponse extends BaseResponseObject {

   public String PickupBranch;
   public String PickupDateTime;
   public String DropoffBranch;
   public String DropoffDateTime;
   public String VehicleGroup;
   public String RateCode;
   public String Email;
   public long QuoteNumber;
   public ArrayList<String> ProductCodes;
   public ArrayList<QuoteOptionItem> QuoteLines;
   public int GrandTotal;
   public int QuoteDuration;
}
