package za.co.cyrivel.bookingapp.servicelib.interfaces;

import java.util.List;

import org.apache.http.NameValuePair;

/*
	A generic interface to turn a request's fields into name/value pairs for posting
 */
public interface IHttpRequest {
	public List<NameValuePair> toPostParams();
}
