/*
 * Plain user record plus the preference key names for the corporate flag, authenticated state,
 * email and token; ID starts at zero, email null and corporate false.
 */
package za.co.cyrivel.bookingapp.servicelib.users;

public class User
{
	public static final String KEY_ISCORPORATE		= "USER_IS_CORPORATE";
	public static final String KEY_USER_AUTHENTICATED	= "USER_IS_AUTHED";
	
	public static final String KEY_USER_AUTH_EMAIL	= "USER_AUTH_EMAIL";
	public static final String KEY_USER_AUTH_TOKEN	= "USER_AUTH_TOKEN";
	
	public int		ID				= 0;
	public String	emailAddress	= null;
	public boolean	isCorporate		= false;
	public String	authToken;
}
