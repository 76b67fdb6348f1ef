/*
 * Wraps a Date; Now captures the current instant, while the no-argument constructor leaves the
 * wrapped date null.
 */
package za.co.cyrivel.bookingapp.servicelib.classes;

import java.util.Date;

public class DateTime {

    private Date _currentDate;

    public DateTime() {
    }

    public DateTime(Date currentDate) {
        _currentDate = currentDate;
    }

    public static DateTime Now() {
        return new DateTime(new Date());
    }
}
