/*
 * Inflates a hotel-booking card and fills it from a MyTripItem with a status ribbon, the stay's
 * details and the booking number. setMyTripDataItem must run first, because it fills the labels
 * and also wires the options button. A cancel asks for confirmation, then runs AsyncBookingCancel,
 * which calls AccommodationHandler on a background thread and reports the outcome in a dialog.
 * Dismissing that dialog refreshes the parent when it is a MyTripsFragment.
 */
package za.co.cyrivel.bookingapp.views;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.classes.AlertDialog;
import za.co.cyrivel.bookingapp.classes.ProgressDialog;
import za.co.cyrivel.bookingapp.fragments.BaseFragment;
import za.co.cyrivel.bookingapp.fragments.MyTripsFragment;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.AccommodationHandler;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.servicelib.mytrips.AccommodationInfoItem;
import za.co.cyrivel.bookingapp.servicelib.mytrips.MyTripItem;

/**
 * Shows one hotel stay from My Trips and lets internal-use builds cancel it. Call setParent so the
 * list can refresh after a cancel.
 */
public class MyTripHotelView extends RelativeLayout
{
    private Context _context;
    /**
     * inflate with a root returns the root, so _v is this view, and lookups on it search the
     * inflated children.
     */
    private View _v;
    /**
     * Kept after binding so the cancel confirmation can read the item's ID later.
     */
    private MyTripItem _tripItem;
    /**
     * Stays null until setParent is called; with null, nothing refreshes after a cancel.
     */
    private BaseFragment _parent;

    public MyTripHotelView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
        _context = context;
        init();
    }

    public MyTripHotelView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        _context = context;
        init();
    }

    public MyTripHotelView(final Context context)
    {
        super(context);
        _context = context;
        init();
    }

    public void setParent(BaseFragment parent)
    {
        _parent = parent;
    }

    private void init()
    {
        // The layout's views are attached directly as children of this RelativeLayout.
        _v = LayoutInflater.from(_context).inflate(R.layout.view_mytrip_hotel, this);
    }

    public void setMyTripDataItem(MyTripItem tripItem)
    {
        _tripItem = tripItem;

        //Status Item
        TextView lblStatus = (TextView) _v.findViewById(R.id.lbl_mytrip_item_status);

        String status = getResources().getString(R.string.mytrip_item_status);

        // Only these two statuses add a suffix and a ribbon colour. Any other status shows the
        // base string on the layout's own background.
        if (_tripItem.BookingStatus == MyTripItem.BookingStatuses.PaymentConfirmed.getID())
        {
            status += " BOOKED";
            lblStatus.setBackgroundColor(getResources().getColor(R.color.ribbon_bg_success));
        }
        else if (_tripItem.BookingStatus == MyTripItem.BookingStatuses.Booked.getID())
        {
            status += " PENDING";
            lblStatus.setBackgroundColor(getResources().getColor(R.color.ribbon_bg_pending));
        }

        lblStatus.setText(status);

        // Uses the device's locale and zone and shows weekday, month and day with no year.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM dd");

        //Hotel Item
        AccommodationInfoItem info = _tripItem.AccommodationInfo;

        TextView lblName = (TextView) _v.findViewById(R.id.lbl_mytrip_item_hotel_name);
        TextView lblAddress = (TextView) _v.findViewById(R.id.lbl_mytrip_item_hotel_address);
        TextView lblCheckinDate = (TextView) _v.findViewById(R.id.lbl_mytrip_item_hotel_checkin_date);
        TextView lblCheckoutDate = (TextView) _v.findViewById(R.id.lbl_mytrip_item_hotel_checkout_date);
        TextView lblGuests = (TextView) _v.findViewById(R.id.lbl_mytrip_item_hotel_guests);
        TextView lblGuestName = (TextView) _v.findViewById(R.id.lbl_mytrip_item_hotel_guest_name);
        TextView lblPrice = (TextView) _v.findViewById(R.id.lbl_mytrip_item_hotel_price);
        TextView lblReference = (TextView) _v.findViewById(R.id.lbl_mytrip_item_hotel_reference);

        lblName.setText(info.EstablishmentName);
        lblAddress.setText(info.EstablishmentAddress);
        lblCheckinDate.setText(dateFormat.format(info.StartDate));
        lblCheckoutDate.setText(dateFormat.format(info.EndDate));
        lblGuests.setText(String.valueOf(info.TotalGuests));
        // Joined with single spaces; a null part appears as the text "null".
        lblGuestName.setText(info.Title + " " + info.FirstName + " " + info.Surname);
        lblPrice.setText(Functions.getCurrencyFormat().format(info.TotalPrice));
        lblReference.setText(_tripItem.BookingNumber);

        //Overflow Options
        final ImageView btnOverflowOptions = (ImageView) _v.findViewById(R.id.button_mytrip_item_options);

        // Only internal-use builds offer cancelling. INVISIBLE rather than GONE keeps the
        // button's space, so the row layout does not shift.
        if (Functions.isInternalUseVersion(_context))
        {
            // Set to VISIBLE explicitly, so a view bound earlier as not internal use shows the
            // button again.
            btnOverflowOptions.setVisibility(View.VISIBLE);

            btnOverflowOptions.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    cancelBooking();
                }
            });
        }
        else
        {
            btnOverflowOptions.setVisibility(View.INVISIBLE);
        }
    }

    private void cancelBooking()
    {
        // Confirmation comes before the network call: the cancel task starts only from the
        // positive button's listener.
        AlertDialog dialog = new AlertDialog(_context);
        dialog.setPositiveButton(_context.getResources().getString(R.string.dialog_button_positive), new DialogInterface.OnDismissListener()
        {
            public void onDismiss(DialogInterface dialog)
            {
                // _tripItem.ID is read when the button fires, so the item bound at that moment is
                // the one cancelled.
                new AsyncBookingCancel().execute(_tripItem.ID);
            }
        });
        dialog.setNegativeButton(_context.getResources().getString(R.string.dialog_button_negative), new DialogInterface.OnCancelListener()
        {
            // Choosing the negative button does nothing, so the booking is left as it is.
            public void onCancel(DialogInterface dialog)
            {

            }
        });
        dialog.show();
        // Title and message are applied after show(), the same order the result dialog below uses.
        dialog.setTitle(R.string.dialog_mytrip_cancel_title);
        dialog.setMessage(getResources().getString(R.string.dialog_mytrip_cancel_message));
    }

    /**
     * Cancels the stay through the hotel service, then refreshes the trips list on either outcome.
     */
    class AsyncBookingCancel extends AsyncTask<Integer, Integer, Boolean>
    {
        /**
         * Each task instance has its own progress dialog, created in onPreExecute and cleared in
         * onPostExecute.
         */
        private ProgressDialog _progress;

        @Override
        protected void onPreExecute()
        {
            // A new task always starts with null here, so the progress dialog is always shown.
            if (_progress == null)
            {
                _progress = new ProgressDialog(_context, "Canceling...");
                _progress.show();
            }
        }

        @Override
        protected Boolean doInBackground(Integer... params)
        {
            // Runs on the background thread, and a new handler is created for each cancel.
            AccommodationHandler handler = new AccommodationHandler(_context);
            // params[0] is the trip ID passed to execute in the confirmation listener.
            return handler.cancelBooking(params[0]);
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            if (_progress != null)
            {
                // Dismissed and cleared before the result dialog opens, so the two never show
                // together.
                _progress.dismiss();
                _progress = null;
            }

            AlertDialog dialog = new AlertDialog(_context);
            dialog.setPositiveButton("Ok", new DialogInterface.OnDismissListener()
            {
                public void onDismiss(DialogInterface dialog)
                {
                    // Only a MyTripsFragment parent is refreshed; any other BaseFragment is left
                    // as it is.
                    if (_parent != null && _parent instanceof MyTripsFragment)
                    {
                        ((MyTripsFragment) _parent).refresh();
                    }
                }
            });
            dialog.show();

            // Only the wording changes with the result; the refresh on dismiss happens in both
            // cases.
            if (result)
            {
                dialog.setTitle("Booking Canceled");
                dialog.setMessage("This booking has been successfully cancelled");
            }
            else
            {
                dialog.setTitle("Error");
                dialog.setMessage("There has been a problem canceling your booking. Please try again later");
            }
        }
    }
}
