/*
 * Builds the POST parameters for a car-hire quote from public fields that the caller fills in
 * first. toPostParams adds each value under a fixed key, formats both dates as "yyyy-MM-dd
 * HH:mm:ss" in the locale from Functions, and adds product codes only when there are some. It logs
 * the finished list before returning it.
 */
package za.co.cyrivel.bookingapp.servicelib.carhire;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.servicelib.interfaces.IHttpRequest;

public class QuoteRequest implements IHttpRequest {
    public Date PickupDateTime;
    public Date DropoffDateTime;
    public String PickupBranchCode;
    public String DropoffBranchCode;
    public String VehicleGroup;
    public String RateCode;
    public String Email;
    public String bookingCharge;
    public ArrayList<String> ProductCodes;

    /**
     * One formatter lives for the life of the request and is reused on each call; SimpleDateFormat
     * keeps mutable state, so one request should not be formatted from several threads at once.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Functions.getDefaultLocale());

    public List<NameValuePair> toPostParams() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("pickupBranchCode", this.PickupBranchCode));
        params.add(new BasicNameValuePair("pickupDateTime", mDateFormat.format(this.PickupDateTime)));
        params.add(new BasicNameValuePair("dropoffBranchCode", this.DropoffBranchCode));
        params.add(new BasicNameValuePair("dropoffDateTime", mDateFormat.format(this.DropoffDateTime)));
        params.add(new BasicNameValuePair("vehicleGroup", this.VehicleGroup));
        params.add(new BasicNameValuePair("rateCode", this.RateCode));
        params.add(new BasicNameValuePair("email", this.Email));
        params.add(new BasicNameValuePair("bookingCharge", this.bookingCharge));

        // A null or empty list leaves the productCodes key out entirely; otherwise the codes are
        // comma-joined, so ["GPS","CHILD"] is sent as "GPS,CHILD".
        if (this.ProductCodes != null && this.ProductCodes.size() > 0){
            params.add(new BasicNameValuePair("productCodes", TextUtils.join(",", this.ProductCodes)));
        }
        Functions.writeLog("DEBUG", Functions.getParamDebugString(params));
        return params;

    }
}
