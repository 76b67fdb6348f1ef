/*
 * Apache POST request that logs its URL and, once it has a context, attaches the stored auth token
 * and app identity headers.
 */
package za.co.cyrivel.bookingapp.servicelib.extensions;

import android.content.Context;

import za.co.cyrivel.bookingapp.servicelib.classes.CryptoHelper;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;

public class HttpPost extends org.apache.http.client.methods.HttpPost {
	
    private Context _context;
    private CryptoHelper _crypto;

	public HttpPost(String url) {
		super(url);
		Functions.writeLog("REQUEST", url);
	}

	public HttpPost(Context context, String url) {
		this(url);
		setContext(context);
	}

    public void setContext(Context context) {
    	_context = context;
    	_crypto = new CryptoHelper();
		String authToken = Functions.getSharedPreferences(_context).getString("USER_AUTH_TOKEN", "");
		// Each header is added only when its value is non-empty; addHeader appends, so calling
		// setContext again adds the headers a second time.
		if (!authToken.equals("")) {
			this.addHeader("X-Bookoff-AuthToken", authToken);
		}
		
		String bookoffHeader = Functions.getAppIdentityHeader(_context);
		if (!bookoffHeader.equals("")) {
			this.addHeader("X-Bookoff-Brand", bookoffHeader);
			Functions.writeLog("X-Bookoff-Brand", bookoffHeader);
		}
		
	}
	
}
