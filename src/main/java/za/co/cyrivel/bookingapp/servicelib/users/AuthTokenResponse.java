package za.co.cyrivel.bookingapp.servicelib.users;

import za.co.cyrivel.bookingapp.servicelib.classes.BaseReponse;

/**
 * Object for Request Auth Token response
 *
 */
public class AuthTokenResponse extends BaseReponse {
    public String AuthToken;
}
