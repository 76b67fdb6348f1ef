/*
 * Shows one car-hire booking from the trips list as a card, and lets internal-use builds cancel
 * it. After construction, setMyTripDataItem must be called to fill the status ribbon and car
 * details from a MyTripItem and to wire the options button, whose click runs cancelBooking.
 * cancelBooking asks for confirmation and starts AsyncBookingCancel, which calls CarHandler off
 * the UI thread and reports the outcome in a dialog. If the view was given a MyTripsFragment
 * through setParent, that fragment is refreshed once the dialog is dismissed. The stored trip item
 * is shared between the binding and the cancel path.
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
import za.co.cyrivel.bookingapp.classes.Toast;
import za.co.cyrivel.bookingapp.fragments.BaseFragment;
import za.co.cyrivel.bookingapp.fragments.MyTripsFragment;
import za.co.cyrivel.bookingapp.servicelib.carhire.CarHandler;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.servicelib.extensions.BaseResponseObject;
import za.co.cyrivel.bookingapp.servicelib.mytrips.MyTripItem;

public class MyTripCarView extends RelativeLayout
{
    /**
     * Context passed to the constructor; it is used for inflation, resources, dialogs and the
     * background handler.
     */
    private Context _context;
    /**
     * Root returned by inflating the layout; because this view is passed as the parent, it is this
     * view itself, and all child lookups go through it.
     */
    private View _v;
    /**
     * Item last bound by setMyTripDataItem; cancelBooking reads its status and ID, so it must be
     * set before the options button is clicked.
     */
    private MyTripItem _tripItem;
    /**
     * Optional; only a MyTripsFragment is refreshed after a cancel attempt, and any other fragment
     * or null is ignored.
     */
    private BaseFragment _parent;

    /**
     * Each constructor inflates the layout through init, so the children exist whether the view is
     * created from XML or from code.
     */
    public MyTripCarView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
        _context = context;
        init();
    }

    public MyTripCarView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        _context = context;
        init();
    }

    public MyTripCarView(final Context context)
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
        // Passing this as the root attaches the inflated children directly to this RelativeLayout.
        _v = LayoutInflater.from(_context).inflate(R.layout.view_mytrip_car, this);
    }

    public void setMyTripDataItem(MyTripItem tripItem)
    {
        _tripItem = tripItem;

        //Status Item
        TextView lblStatus = (TextView) _v.findViewById(R.id.lbl_mytrip_item_status);
        TextView view = (TextView) _v.findViewById(R.id.lbl_mytrip_item_heading);

        // Base label from resources; a matching status appends a word to it, e.g. PaymentConfirmed
        // gives the base text plus " BOOKED" on the success colour.
        String status = getResources().getString(R.string.mytrip_item_status);
        Functions.writeLog("STATUS", String.valueOf(_tripItem.BookingStatus));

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

        // Any other status, including PendingChange, shows the bare base text and leaves the
        // background as the layout set it.
        lblStatus.setText(status);

        // The pattern gives day and month names in the default locale, e.g. "Mon, Jan 05"; the
        // time part comes from Functions.getTimeFormat instead.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM dd");
        SimpleDateFormat timeFormat = Functions.getTimeFormat(_context);

        //Car Item
        if (_tripItem.BookingType == MyTripItem.BookingTypes.Carhire.getID())
        {
            // Labels are filled only for car-hire items, and for other booking types they keep
            // whatever the layout holds; CarInfo and both of its branches must be non-null here.
            TextView lblTitle = (TextView) _v.findViewById(R.id.lbl_mytrip_item_car_title);
            TextView lblPickupLocation = (TextView) _v.findViewById(R.id.lbl_mytrip_item_car_pickup_location);
            TextView lblPickupTime = (TextView) _v.findViewById(R.id.lbl_mytrip_item_car_pickup_time);
            TextView lblPickupDate = (TextView) _v.findViewById(R.id.lbl_mytrip_item_car_pickup_date);
            TextView lblDropoffLocation = (TextView) _v.findViewById(R.id.lbl_mytrip_item_car_dropoff_location);
            TextView lblDropoffTime = (TextView) _v.findViewById(R.id.lbl_mytrip_item_car_dropoff_time);
            TextView lblDropoffDate = (TextView) _v.findViewById(R.id.lbl_mytrip_item_car_dropoff_date);
            TextView lblName = (TextView) _v.findViewById(R.id.lbl_mytrip_item_car_name);
            TextView lblReference = (TextView) _v.findViewById(R.id.lbl_mytrip_item_car_reference);

            lblTitle.setText(_tripItem.CarInfo.VehicleGroupDescription);
            lblPickupLocation.setText(_tripItem.CarInfo.PickupBranch.BranchName);
            lblPickupTime.setText(timeFormat.format(_tripItem.CarInfo.PickupDate));
            lblPickupDate.setText(dateFormat.format(_tripItem.CarInfo.PickupDate));
            lblDropoffLocation.setText(_tripItem.CarInfo.DropoffBranch.BranchName);
            lblDropoffTime.setText(timeFormat.format(_tripItem.CarInfo.DropoffDate));
            lblDropoffDate.setText(dateFormat.format(_tripItem.CarInfo.DropoffDate));
            lblName.setText(_tripItem.CarInfo.Title + " " + _tripItem.CarInfo.Firstname + " " + _tripItem.CarInfo.Surname);
            // A voucher number of zero is treated as absent and shown as "N/A".
            lblReference.setText(_tripItem.CarInfo.VoucherNumber != 0 ? String.valueOf(_tripItem.CarInfo.VoucherNumber) : "N/A");

            //Overflow Options
            final ImageView btnOverflowOptions = (ImageView) _v.findViewById(R.id.button_mytrip_item_options);

            // Only internal-use builds get the options button; INVISIBLE hides it but keeps its
            // space in the layout.
            if (Functions.isInternalUseVersion(_context))
            {
                btnOverflowOptions.setVisibility(View.VISIBLE);

                // Every click goes straight into the cancel flow; no menu of options is shown.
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
    }

    private void cancelBooking()
    {
        // A booking that already has a change pending is not cancelled again; the user only gets a
        // short info toast.
        if (_tripItem.BookingStatus == MyTripItem.BookingStatuses.PendingChange.getID())
            Toast.makeText(_context, "There is already a change request pending", Toast.LENGTH_SHORT, Toast.TYPE_INFO).show();
        else
        {
            AlertDialog dialog = new AlertDialog(_context);
            dialog.setPositiveButton(_context.getResources().getString(R.string.dialog_button_positive), new DialogInterface.OnDismissListener()
            {
                public void onDismiss(DialogInterface dialog)
                {
                    // The trip ID becomes params[0] of the background task.
                    new AsyncBookingCancel().execute(_tripItem.ID);
                }
            });
            // The negative choice does nothing, so the booking is left untouched.
            dialog.setNegativeButton(_context.getResources().getString(R.string.dialog_button_negative), new DialogInterface.OnCancelListener()
            {
                public void onCancel(DialogInterface dialog)
                {

                }
            });
            dialog.show();
            dialog.setTitle(R.string.dialog_mytrip_cancel_title);
            dialog.setMessage(getResources().getString(R.string.dialog_mytrip_cancel_message));
        }
    }

    /**
     * Runs the cancel request: onPreExecute and onPostExecute run on the UI thread and
     * doInBackground on a worker thread, so the CarHandler call does not block the screen.
     */
    class AsyncBookingCancel extends AsyncTask<Integer, Integer, BaseResponseObject>
    {
        private ProgressDialog _progress;

        @Override
        protected void onPreExecute()
        {
            if (_progress == null)
            {
                // The progress dialog is shown before the request starts and is cleared in
                // onPostExecute.
                _progress = new ProgressDialog(_context, "Canceling...");
                _progress.show();
            }
        }

        @Override
        protected BaseResponseObject doInBackground(Integer... params)
        {
            CarHandler handler = new CarHandler(_context);
            // Only the first parameter is read; the caller passes exactly one booking ID.
            return handler.cancelBooking(params[0]);
        }

        @Override
        protected void onPostExecute(BaseResponseObject result)
        {
            if (_progress != null)
            {
                _progress.dismiss();
                // Clearing the reference means a later pass through this block skips the dismiss.
                _progress = null;
            }

            AlertDialog dialog = new AlertDialog(_context);
            dialog.setPositiveButton("Ok", new DialogInterface.OnDismissListener()
            {
                public void onDismiss(DialogInterface dialog)
                {
                    // The refresh is tied to the OK button for both success and failure, so the
                    // list reloads either way.
                    if (_parent != null && _parent instanceof MyTripsFragment)
                    {
                        ((MyTripsFragment) _parent).refresh();
                    }
                }
            });
            dialog.show();

            // A result of 1 counts as success; a null response or any other code shows the error
            // message.
            if (result != null && result.Result == 1)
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
