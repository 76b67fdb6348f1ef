/*
 * Handles incoming Google Cloud Messaging broadcasts by asking the GCM client for the message
 * type. Send-error and deleted notices are ignored. Any other message has its extras logged, and a
 * non-empty "message" extra is passed to sendNotification, which only logs whether an auth token
 * is stored. The context from onReceive is kept in a field for sendNotification, so onReceive must
 * run before it.
 */
package za.co.cyrivel.bookingapp.receivers;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import za.co.cyrivel.bookingapp.servicelib.classes.Functions;

public class GCMBroadcastReceiver extends BroadcastReceiver
{
	static final String TAG = "Urbanclik";

	public static final int NOTIFICATION_ID = 1;

	private NotificationManager mNotificationManager;

	Context ctx;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);

		// Stored because sendNotification takes no context parameter and reads this field instead.
		this.ctx = context;

		String messageType = gcm.getMessageType(intent);

		if(GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType))
		{
			// Send errors are ignored.
		}
		else if(GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType))
		{
			// Deleted-message notices are ignored.
		}
		else
		{
			Functions.writeLog("RECEIVED",intent.getExtras().toString());

			String message = intent.getExtras().getString("message");

			// A null or empty message causes no notification call.
			if(message != null && !message.equals(""))
			{
				sendNotification(message);
			}
		}

		// RESULT_OK is reported back for every message type, including the ignored ones.
		setResultCode(Activity.RESULT_OK);
	}

	// Only logs whether the user is logged in; the message itself is not shown.
	private void sendNotification(String msg)
	{
		mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

		if(Functions.getAuthToken(ctx).equals(""))
		{
			Functions.writeLog("NOT_LOGGED_IN", "Token: none");
		}
		else
		{
			Functions.writeLog("LOGGED_IN", "Token: present");
		}
	}
}
