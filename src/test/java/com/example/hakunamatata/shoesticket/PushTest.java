package com.example.hakunamatata.shoesticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.example.hakunamatata.shoesticket.activity.OrderListActivity;
import com.example.hakunamatata.shoesticket.firebase.GCMPushRecieverService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends AppTestBase {

    /**
     * Delivers a data message the way the messaging service's host does.
     */
    static void push(Map<String, String> data) {
        Robolectric.buildService(GCMPushRecieverService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("shop@fcm.googleapis.com").setData(data).build());
    }

    static Map<String, String> ticketMessage(String type, String ticketID, String customerName, String createdTime) {
        Map<String, String> data = new HashMap<>(Map.of("NotificationType", type, "title", "Order " + ticketID, "TicketID", ticketID,
                "EmployeeID", "101", "EmployeeName", "Asha Rao", "CustomerName", customerName, "ShoeID", "2", "StyleCode", "AR100",
                "ColorCode", "BLK", "Size", "9"));
        data.putAll(Map.of("RackLocation", "R1-A", "CurrentStock", "2", "TicketBackgroundColor", "#FFF3E0", "TicketGoneColor", "#FFE0B2",
                "TicketButtonColor", "#E65100", "TicketNextStage", "ACCEPT", "OrderStatus", "active", "CreatedTime", createdTime));
        return data;
    }

    @Test
    public void inTheForegroundMessagesAddChangeAndRemoveTicketsOfTheOpenList() throws Exception {
        setUser("StoreMan", "201");
        OrderListActivity activity = openOrderList(3);
        push(ticketMessage("neworder", "2001", "Lena Roy", "00:00"));
        waitForRows(activity, 4);
        assertTrue(screenText(activity).startsWith("Orders\n#2001\nLena Roy\n"));

        Map<String, String> update = ticketMessage("ticketupdate", "1002", "John Paul", "03:00");
        update.put("TicketNextStage", "READY");
        push(update);
        waitFor(() -> stageButton(activity, 2).getText().toString().equals("READY"));

        push(ticketMessage("cancelorder", "1001", "Meera Iyer", "00:00"));
        waitForRows(activity, 3);
        assertTrue(!screenText(activity).contains("Meera Iyer"));
    }

    @Test
    public void inTheBackgroundTheTrayCountsPendingOrdersAndOpensTheOrderList() throws Exception {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(context.getPackageName(), 1, null);
        process.pkgList = new String[]{context.getPackageName()};
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        push(ticketMessage("neworder", "2001", "Lena Roy", "00:00"));
        assertEquals("1 new order is pending", trayText(notificationManager));
        push(ticketMessage("neworder", "2002", "Lena Roy", "00:00"));
        assertEquals("2 new orders are pending", trayText(notificationManager));
        push(ticketMessage("cancelorder", "2001", "Lena Roy", "00:00"));
        assertEquals("1 order has been cancelled", trayText(notificationManager));

        Notification notification = shadowOf(notificationManager).getAllNotifications().get(0);
        assertEquals("Order 2001", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(OrderListActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        push(Map.of("title", "no type"));
        assertEquals("1 order has been cancelled", trayText(notificationManager));

        // Once the order list was shown, nothing is pending any more.
        openOrderList();
        push(ticketMessage("neworder", "2003", "Lena Roy", "00:00"));
        assertEquals("1 new order is pending", trayText(notificationManager));
    }

    private static String trayText(NotificationManager notificationManager) {
        List<Notification> notifications = shadowOf(notificationManager).getAllNotifications();
        assertEquals(1, notifications.size());
        return notifications.get(0).extras.getString(Notification.EXTRA_TEXT);
    }
}
