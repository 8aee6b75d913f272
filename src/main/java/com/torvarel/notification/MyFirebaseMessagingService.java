/*
 * Receives Firebase Cloud Messaging messages and turns them into in-app events or a system
 * notification. onMessageReceived checks the data payload for a complete set of call details and
 * hands them to manageAlert as a Bundle, or passes null. manageAlert routes on the notification
 * body text. A consultation request refreshes appointments and broadcasts NOTIFICATION_RECEIVER, a
 * rejected call broadcasts DROP_CALL, and any other body refreshes a patient's unread count. Call
 * details then go out as an ACCEPT_CALL local broadcast. Without call details, a message that has
 * a notification part is shown through showBigTextStyleNotification.
 */
package com.torvarel.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.torvarel.R;
import com.torvarel.activity.app.SplashActivity;
import com.torvarel.managers.app.LoginManager;
import com.torvarel.managers.doctor.AppointmentsManager;
import com.torvarel.managers.patient.NotificationUnReadCountManager;

import java.util.Map;

import static com.torvarel.utils.Constants.ACCEPT_CALL;
import static com.torvarel.utils.Constants.APPOINTMENT_ID;
import static com.torvarel.utils.Constants.CALL_TYPE;
import static com.torvarel.utils.Constants.DOCTOR_ID;
import static com.torvarel.utils.Constants.DOCTOR_NAME;
import static com.torvarel.utils.Constants.DROP_CALL;
import static com.torvarel.utils.Constants.KEY_MESSAGE;
import static com.torvarel.utils.Constants.NOTIFICATION_RECEIVER;
import static com.torvarel.utils.Constants.TOKBOX_API_KEY;
import static com.torvarel.utils.Constants.TOKBOX_SESSION;
import static com.torvarel.utils.Constants.TOKBOX_TOKEN;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a data payload.
        Map<String, String> data = remoteMessage.getData();
        // An empty or missing data payload is handled the same way as a payload without call
        // details.
        if (data != null && data.size() > 0) {

            // All seven keys must be present. If any one is missing, the other call fields are
            // dropped and the message is treated as an ordinary notification.
            if (data.containsKey(CALL_TYPE) && data.containsKey(DOCTOR_NAME) && data.containsKey(
                    APPOINTMENT_ID) && data.containsKey(TOKBOX_SESSION) && data.containsKey(
                            DOCTOR_ID) && data.containsKey(TOKBOX_API_KEY) && data.containsKey(
                                    TOKBOX_TOKEN)) {

                // The Bundle is only a carrier. Its presence alone tells manageAlert that the
                // message is an incoming call.
                Bundle bundle = new Bundle();
                bundle.putString(CALL_TYPE, data.get(CALL_TYPE));
                bundle.putString(DOCTOR_NAME, data.get(DOCTOR_NAME));
                bundle.putString(APPOINTMENT_ID, data.get(APPOINTMENT_ID));
                bundle.putString(TOKBOX_SESSION, data.get(TOKBOX_SESSION));
                bundle.putString(DOCTOR_ID, data.get(DOCTOR_ID));
                bundle.putString(TOKBOX_API_KEY, data.get(TOKBOX_API_KEY));
                bundle.putString(TOKBOX_TOKEN, data.get(TOKBOX_TOKEN));
                manageAlert(remoteMessage.getNotification(), bundle);

            } else {
                manageAlert(remoteMessage.getNotification(), null);
            }

        } else {
            manageAlert(remoteMessage.getNotification(), null);
        }
    }

    /**
     * Routing matches the body against localized string resources, so the body text must contain
     * those strings in the device language to reach the request or drop-call paths. A data-only
     * message has no notification part: only its call details, if any, are forwarded.
     */
    private void manageAlert(RemoteMessage.Notification notification, Bundle bundle) {
        if (notification != null && notification.getBody() != null) {
            // The match uses contains rather than equals, so the body may hold extra text around
            // the resource string.
            if (notification.getBody().contains(getString(R.string.consultation_request))) {
                AppointmentsManager appointmentsManager = AppointmentsManager.getInstance(this);
                // The appointments refresh and the broadcast run only when an AppointmentsManager
                // instance is returned.
                if (appointmentsManager != null) {
                    appointmentsManager.appointmentsChanged();

                    // LocalBroadcastManager delivers only to receivers registered inside this app
                    // process, for example a screen listening for new requests.
                    Intent intent = new Intent(NOTIFICATION_RECEIVER);
                    intent.putExtra(KEY_MESSAGE, notification.getBody());
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                }
            } else if (notification.getBody().contains(
                    getString(R.string.patient_rejected_call))) {
                Intent intent = new Intent(DROP_CALL);
                intent.putExtra(KEY_MESSAGE, notification.getBody());
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            } else {
                // Patients get their unread notification count refreshed
                if (LoginManager.getInstance(this).getLoginDetails() != null
                        && LoginManager.getInstance(this).getLoginDetails().getUserType() != null
                        && LoginManager.getInstance(this).getLoginDetails().getUserType().equals(
                                "Patient")) {
                    NotificationUnReadCountManager notificationUnReadCountManager
                            = NotificationUnReadCountManager.getInstance(this);
                    notificationUnReadCountManager.notificationUnReadChanged();
                }
            }
        }

        // A call bundle goes to ACCEPT_CALL listeners and is never shown as a system notification.
        // Every other message with a notification part is shown.
        if (bundle != null) {
            // Forward the call details to the listening screen
            Intent intent = new Intent(ACCEPT_CALL);
            // Each extra is copied under the same key used in the payload, so receivers read them
            // with the same Constants names.
            intent.putExtra(CALL_TYPE, bundle.getString(CALL_TYPE));
            intent.putExtra(DOCTOR_NAME, bundle.getString(DOCTOR_NAME));
            intent.putExtra(APPOINTMENT_ID, bundle.getString(APPOINTMENT_ID));
            intent.putExtra(TOKBOX_SESSION, bundle.getString(TOKBOX_SESSION));
            intent.putExtra(DOCTOR_ID, bundle.getString(DOCTOR_ID));
            intent.putExtra(TOKBOX_API_KEY, bundle.getString(TOKBOX_API_KEY));
            intent.putExtra(TOKBOX_TOKEN, bundle.getString(TOKBOX_TOKEN));

            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        } else if (notification != null) {
            // The bundle is always null at this point, so the splash intent built from it carries
            // no call extras.
            showBigTextStyleNotification(notification, bundle);
        }
    }

    /**
     * Create and show a BigText style Notification.
     */
    private void showBigTextStyleNotification(RemoteMessage.Notification notification,
            Bundle bundle) {

        // The cast keeps only the low 32 bits of the clock, so the value can be negative. It
        // serves as both the PendingIntent request code and the notification ID. For example, two
        // messages received 1 ms apart get IDs that differ by 1, so neither notification replaces
        // the other.
        int requestID = (int) System.currentTimeMillis();

        NotificationCompat.BigTextStyle notifStyle = new NotificationCompat.BigTextStyle();

        if (notification.getBody() != null) {
            notifStyle.bigText(notification.getBody());
        }

        //noinspection ConstantConditions
        Intent intent = SplashActivity.startInstanceWithBackStackClearedForNotification(
                getApplicationContext(), bundle);

        // FLAG_ONE_SHOT lets the PendingIntent be sent once. The distinct request code stops it
        // from matching an earlier PendingIntent for the same intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestID, intent,
                PendingIntent.FLAG_ONE_SHOT);
        // The large icon is decoded from a resource chosen by getNotificationIcon, which depends
        // on the platform version.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), getNotificationIcon());

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder
                = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_notif)
                .setLargeIcon(bm)
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getBody())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setStyle(notifStyle);

        // The accent color is applied only on Lollipop and later, where the code sets it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setColor(getResources().getColor(R.color.color_primary_dark));
        }

        notificationBuilder.setSound(defaultSoundUri);

        NotificationManager notificationManager
                = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Reusing requestID as the notification ID gives each message its own entry in the
        // notification shade.
        notificationManager.notify(requestID, notificationBuilder.build());
    }

    /**
     * Returns the large icon resource for the notification, chosen by platform version.
     */
    private int getNotificationIcon() {
        // Lollipop and later use the launcher mipmap as the large icon, and older versions reuse
        // the small-icon drawable.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.mipmap.ic_launcher : R.drawable.ic_notif;
    }
}
