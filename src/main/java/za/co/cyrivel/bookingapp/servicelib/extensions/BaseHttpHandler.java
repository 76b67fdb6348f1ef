/*
 * Base for service handlers: a subclass passes each HTTP response to setHttpResponse, which logs
 * it and rejects any status other than 200, then reads the cached body and the common Result and
 * error fields.
 */
package za.co.cyrivel.bookingapp.servicelib.extensions;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.json.JSONObject;

import za.co.cyrivel.bookingapp.servicelib.classes.Functions;

public class BaseHttpHandler {

	protected HttpResponse response;
	private String _responseString;
	
	public BaseHttpHandler() {
	}

	public void setHttpResponse(HttpResponse _response) throws HttpResponseException {
		response = _response;
		Functions.writeLog("HTTP_STATUS", "Code: " + response.getStatusLine().getStatusCode() + ", Reason: " + response.getStatusLine().getReasonPhrase());
		// Logging the body reads and caches it before the status check, so it can still be read
		// after the exception is thrown.
		Functions.writeLog("HTTP_RESPONSE", getResponseString());
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			throw new HttpResponseException(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase());
		}
	}
	
    protected String getResponseString() {
    	// The entity stream is read once and cached, because a streamed entity cannot be consumed
    	// twice; setHttpResponse must run first.
    	if (_responseString == null) {
    		_responseString = Functions.getHttpResponseBody(this.response.getEntity());
    	}
    	return _responseString;
    }
	
	protected BaseResponseObject getBaseReponseObject(JSONObject jo) {
		BaseResponseObject reponse = null;
		// Null input returns null; missing keys give Result 0 and empty messages.
		if (jo != null) {
			reponse = new BaseResponseObject();
			reponse.Result = jo.optInt("Result", 0);
			reponse.ErrorMessage = jo.optString("ErrorMessage", "");
			reponse.FriendlyErrorMessage = jo.optString("FriendlyErrorMessage", "");
		}
		return reponse;
	}
}
