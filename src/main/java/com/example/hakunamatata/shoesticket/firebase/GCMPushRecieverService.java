/*
 * Receives Firebase Cloud Messaging messages for the app and turns them into either in-app
 * broadcasts or tray notifications about orders. Each incoming message plays a sound; a
 * notification payload is broadcast as plain text, and a data payload is copied into instance
 * fields and then passed on by handleDataMessage. When the app is in the foreground, the data
 * fields go out as extras of a "pushNotification" intent, both to NotificationReciever and through
 * LocalBroadcastManager. When it is in the background, only "neworder" and "cancelorder" messages
 * make a tray notification, whose text counts such messages through the static counters.
 */
package com.example.hakunamatata.shoesticket.firebase;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.example.hakunamatata.shoesticket.CommonFunctions;
import com.example.hakunamatata.shoesticket.NotificationUtils;
import com.example.hakunamatata.shoesticket.activity.OrderListActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Calendar;

public class GCMPushRecieverService extends FirebaseMessagingService {

    private static final String TAG = "GCMPushRecieverService";
    /**
     * Extra keys for the broadcast intent; receivers must read the extras by these names, which
     * are not always the same as the payload keys they are copied from.
     */
    public static final String DATA_TITLE = "notiTitle";
    public static final String DATA_MESSAGE = "NotiMessage";
    public static final String DATA_NOTITYPE = "notiType";
    public static final String DATA_EMPID = "EmployeeID";
    public static final String DATA_EMPNAME = "EmployeeName";
    public static final String DATA_CUSTNAME = "CustomerName";
    public static final String DATA_TICKETID = "TicketID";
    public static final String DATA_TICKETSTAGE = "TicketStage";
    public static final String DATA_TICKETBGCOLOR = "TicketBackgroundColor";
    public static final String DATA_TICKETGONECOLOR = "TicketGoneColor";
    public static final String DATA_TICKETBTNCOLOR = "TicketButtonColor";
    public static final String DATA_NEXTTICKETSTAGE = "TicketNextStage";
    public static final String DATA_SHOEID = "ShoeID";
    public static final String DATA_SHOENAME = "ShoeName";
    public static final String DATA_SIZE = "Size";
    public static final String DATA_STOKECODE = "StockCode";
    public static final String DATA_STYLECODE = "StyleCode";
    public static final String DATA_RACKLOCATION = "RackLocation";
    public static final String DATA_COLORCODE = "ColorCode";
    public static final String DATA_CURRENTSTOCK = "CurrentStock";
    public static final String DATA_DATE = "LoggedTime";
    public static final String DATA_ORDERSTATUS="OrderStatus";
    /**
     * Count the new and the cancelled orders that came in the background, for the tray. The order
     * list sets both back to 0 when it is shown.
     */
    public static int notificationcount = 0;
    public static int cancelcount = 0;

    /**
     * Hold the last data payload's values; onMessageReceived must fill them before calling
     * handleDataMessage, which reads them.
     */
    String NotificationType, EmployeeID, EmployeeName, TicketID, CustomerName, TicketStage, TicketBackgroundColor, TicketGoneColor, TicketButtonColor, TicketNextStage;
    String ShoeID, ShoeName, Size, StockCode, StyleCode, RackLocation, ColorCode, CurrentStock, CreatedDate,OrderStatus;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The sound plays for every call, before the null check, so even an empty or null message
        // makes a sound.
        CommonFunctions.playNotificationSound(getApplicationContext());

        if (remoteMessage == null)
            return;

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.e(TAG, "Notification Body: " + remoteMessage.getNotification().getBody());
            handleNotification(remoteMessage.getNotification().getBody());
        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Data Payload: " + remoteMessage.getData().toString().replace("\\+S", "_"));

            // Payload keys are read by literal name; a missing key leaves its field null, and the
            // null is passed on as an extra.
            NotificationType = remoteMessage.getData().get("NotificationType");
            EmployeeID = remoteMessage.getData().get("EmployeeID");
            TicketID = remoteMessage.getData().get("TicketID");
            EmployeeName = remoteMessage.getData().get("EmployeeName");
            CustomerName = remoteMessage.getData().get("CustomerName");
            TicketStage = remoteMessage.getData().get("TicketStage");
            TicketBackgroundColor = remoteMessage.getData().get("TicketBackgroundColor");
            TicketGoneColor = remoteMessage.getData().get("TicketGoneColor");
            TicketButtonColor = remoteMessage.getData().get("TicketButtonColor");
            TicketNextStage = remoteMessage.getData().get("TicketNextStage");

            ShoeID = remoteMessage.getData().get("ShoeID");
            ShoeName = remoteMessage.getData().get("ShoeName");
            StockCode = remoteMessage.getData().get("StockCode");
            StyleCode = remoteMessage.getData().get("StyleCode");
            RackLocation = remoteMessage.getData().get("RackLocation");
            ColorCode = remoteMessage.getData().get("ColorCode");
            Size = remoteMessage.getData().get("Size");
            CurrentStock = remoteMessage.getData().get("CurrentStock");
            OrderStatus=remoteMessage.getData().get("OrderStatus");
            // Read from "CreatedTime" but sent on under DATA_DATE, "LoggedTime".
            CreatedDate=remoteMessage.getData().get("CreatedTime");

            String title = remoteMessage.getData().get("title");


            String message = "";
            // The title comes from the payload's "title" key; the message is not read from the
            // payload.
            handleDataMessage(title, message);
        }
    }

    /**
     * Broadcasts the notification text when the app is in the foreground
     */
    private void handleNotification(String message) {
        // In the background, a notification payload only produces a log line here.
        if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
            // app is in foreground, broadcast the push message
            Log.d(TAG, "handleNotification: App is in foreground");
            // In-app receivers registered for the "pushNotification" action get the body under the
            // "message" extra.
            Intent pushNotification = new Intent("pushNotification");
            pushNotification.putExtra("message", message);
            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
        } else {
            Log.d(TAG, "handleNotification: App is in background");
        }
    }

    /**
     * Broadcasts the data payload in the foreground, or shows an order notification in the background
     */
    private void handleDataMessage(String title, String message) {
        try {
            // The foreground or background state is checked when each message arrives.
            if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
                // app is in foreground, broadcast the push message
                Log.d(TAG, "handleDataMessage: app is in foregorund");
                Intent pushNotification = new Intent("pushNotification");
                pushNotification.putExtra(DATA_NOTITYPE, NotificationType);
                pushNotification.putExtra(DATA_MESSAGE, message);
                pushNotification.putExtra(DATA_TITLE, title);
                pushNotification.putExtra(DATA_EMPID, EmployeeID);
                pushNotification.putExtra(DATA_EMPNAME, EmployeeName);
                pushNotification.putExtra(DATA_CUSTNAME, CustomerName);
                pushNotification.putExtra(DATA_TICKETID, TicketID);
                pushNotification.putExtra(DATA_TICKETSTAGE, TicketStage);
                pushNotification.putExtra(DATA_NEXTTICKETSTAGE, TicketNextStage);
                pushNotification.putExtra(DATA_SHOEID, ShoeID);
                pushNotification.putExtra(DATA_SHOENAME, ShoeName);
                pushNotification.putExtra(DATA_SIZE, Size);
                pushNotification.putExtra(DATA_STOKECODE, StockCode);
                pushNotification.putExtra(DATA_CUSTNAME,CustomerName);
                pushNotification.putExtra(DATA_STYLECODE, StyleCode);
                pushNotification.putExtra(DATA_RACKLOCATION, RackLocation);
                pushNotification.putExtra(DATA_COLORCODE, ColorCode);
                pushNotification.putExtra(DATA_ORDERSTATUS,OrderStatus);
                pushNotification.putExtra(DATA_TICKETBGCOLOR, TicketBackgroundColor);
                pushNotification.putExtra(DATA_TICKETGONECOLOR, TicketGoneColor);
                pushNotification.putExtra(DATA_TICKETBTNCOLOR, TicketButtonColor);
                pushNotification.putExtra(DATA_CURRENTSTOCK, CurrentStock);
                pushNotification.putExtra(DATA_DATE,CreatedDate);

                // setClass makes the system broadcast explicit, so it reaches NotificationReciever
                // directly; the same intent is then sent again through LocalBroadcastManager to
                // receivers inside the app process.
                pushNotification.setClass(this, NotificationReciever.class);
                sendBroadcast(pushNotification);
                LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
            } else {
                // app is in background, show the notification in notification tray
                if (NotificationType.equals("neworder")) {
                    Log.d(TAG, "handleDataMessage: app is in background");
                    String mes="";
                    // The count covers the new orders so far, not just this one. The first reads
                    // "1 new order is pending", the third "3 new orders are pending".
                    notificationcount++;
                    if(notificationcount>1) {
                         mes = notificationcount+ " new orders are pending";
                    }else{
                         mes = notificationcount+  " new order is pending";
                    }
                    // Tapping the notification opens the order list.
                    Intent orderListIntent = new Intent(getApplicationContext(), OrderListActivity.class);
                    showNotificationMessage(getApplicationContext(), title, mes, Calendar.getInstance().getTimeInMillis(), orderListIntent);
                } else if (NotificationType.equals("cancelorder")) {
                    Log.d(TAG, "handleDataMessage: app is in background");
                    String mes="";
                    // Counts cancellations the same way new orders are counted; the third one
                    // reads "3 orders has been cancelled".
                    cancelcount++;
                    if(cancelcount>1) {
                         mes = cancelcount+ " orders has been cancelled";
                    }else{
                         mes = cancelcount +  " order has been cancelled";
                    }
                    Intent orderListIntent = new Intent(getApplicationContext(), OrderListActivity.class);
                    showNotificationMessage(getApplicationContext(), title, mes, Calendar.getInstance().getTimeInMillis(), orderListIntent);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }


    /**
     * Builds a new NotificationUtils for each notification and passes it the current time as the
     * timestamp.
     */
    private void showNotificationMessage(Context context, String title, String message, Long timeStamp, Intent intent) {
        NotificationUtils notificationUtils = new NotificationUtils(context);
        notificationUtils.showNotificationMessage(title, message, timeStamp, intent);
    }
}
