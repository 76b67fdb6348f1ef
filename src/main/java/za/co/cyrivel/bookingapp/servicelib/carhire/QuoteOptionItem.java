/*
 * One priced line of a quote, filled by CarHandler from QuoteLines; BookingRequest embeds its
 * toJson text as postData.
 */
package za.co.cyrivel.bookingapp.servicelib.carhire;

public class QuoteOptionItem {

	public String ChargeType;
	public String ProductDescription;
	public int UnitCharge;
	public String UnitChargeDescription;
	public String RateDescription;
	public int Total;
	public String QuoteNil;

    // booking property
    public boolean IncludeInGrandTotal;

    /**
     * Always returns "{}", and no field is written into it.
     */
    public String toJson() {
        String json = "{";
        json += "}";
        return json;
    }

}
