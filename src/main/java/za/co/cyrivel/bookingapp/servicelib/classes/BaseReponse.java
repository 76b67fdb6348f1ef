/*
 * Holds a numeric result code with a raw and a user-facing error message.
 */
package za.co.cyrivel.bookingapp.servicelib.classes;

public class BaseReponse {

    public int Result;
    public String ErrorMessage;
    public String FriendlyErrorMessage;

}
