/*
 * Builds the POST parameters for an availability search from two branches and two dates that the
 * caller sets first. Only each branch's BranchCode is sent, both dates are formatted as
 * "yyyy-MM-dd HH:mm:ss", and the list is logged before it is returned.
 */
package za.co.cyrivel.bookingapp.servicelib.carhire;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.servicelib.interfaces.IHttpRequest;

public class SearchRequest implements IHttpRequest {
    public BranchItem pickupBranch;
    public BranchItem dropoffBranch;
    public Date pickupDate;
    public Date dropoffDate;

    public List<NameValuePair> toPostParams() {
        // A new formatter on every call means that concurrent calls on one request never share
        // formatter state.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Functions.getDefaultLocale());
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("pickupBranchCode", pickupBranch.BranchCode));
        params.add(new BasicNameValuePair("pickupDateTime", sdf.format(pickupDate)));
        params.add(new BasicNameValuePair("dropoffBranchCode", dropoffBranch.BranchCode));
        params.add(new BasicNameValuePair("dropoffDateTime", sdf.format(dropoffDate)));
        Functions.writeLog("DEBUG", Functions.getParamDebugString(params));
        return params;

    }

}
