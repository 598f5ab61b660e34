/*
 * Tests the order list launcher against the shop server. It covers the first-start employee
 * prompt, which tickets and stage buttons each employee type sees, and the menu. It also checks
 * what each stage button does to the server's records and to the list. Buttons are read by label
 * (ACCEPT, SCAN, READY, FINISH, CANCEL), and assertions check both the screen text and the
 * server's ticket fields. Confirmation dialogs are answered through answer, and timed removal of
 * finished or expired tickets is driven by moving the main looper clock.
 */
package com.example.hakunamatata.shoesticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.example.hakunamatata.shoesticket.activity.CustomerActivity;
import com.example.hakunamatata.shoesticket.activity.OrderListActivity;
import com.example.hakunamatata.shoesticket.activity.SettingsActivity;
import com.example.hakunamatata.shoesticket.preferences.DataPreference;
import com.example.hakunamatata.shoesticket.preferences.SettingsPreference;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import shopapi.ShopApiServer;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class OrderListTest extends AppTestBase {

    /**
     * Finds a ticket in the server's records by ID; get throws if the ID is absent, which fails
     * the test.
     */
    private Map<String, String> ticket(String ticketID) {
        return shop.tickets().stream().filter(ticket -> ticket.get("TicketID").equals(ticketID)).findFirst().get();
    }

    private static void answer(int button) {
        // Clicks a button of the newest alert dialog, then idles the looper 100 ms so the click's
        // handlers, and any dialog they open, have run before the test goes on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    @Test
    public void atFirstStartTheUserTypeIsAskedAndTheStoresTicketsShow() throws Exception {
        // With no stored employee type or ID, the launcher opens the employee dialog.
        DataPreference.getInstance(context).edit().clear().apply();
        OrderListActivity activity = openOrderList();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming with no employee ID typed is refused with a toast, and a new dialog replaces
        // the old one.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Please enter EmployeeID", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != dialog);

        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) again.findViewById(R.id.radioStoreMan)).setChecked(true);
        ((EditText) again.findViewById(R.id.et_empid)).setText("201");
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("StoreMan", DataPreference.getInstance(context).getString(DataPreference.KEY_EMPTYPE, ""));
        assertEquals("201", DataPreference.getInstance(context).getString(DataPreference.KEY_EMPID, ""));

        // Store man 201 sees all three of the store's tickets.
        waitForRows(activity, 3);
        String screen = screenText(activity);
        assertTrue(screen, screen.contains("#1001\nMeera Iyer\n"));
        assertTrue(screen, screen.contains("#1003\nFarah Khan\n"));
        // A new ticket offers ACCEPT to a store man, while the third row shows no stage button at
        // all.
        assertEquals("ACCEPT", stageButton(activity, 0).getText().toString());
        assertEquals(View.GONE, stageButton(activity, 2).getVisibility());

        View row = ((RecyclerView) activity.findViewById(R.id.recyclerViewOrders)).getChildAt(0);
        // The slide panel starts hidden; btn_slide opens it and tapping the row's top area closes
        // it again.
        assertEquals(View.GONE, row.findViewById(R.id.linearLayout_slide).getVisibility());
        row.findViewById(R.id.btn_slide).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.linearLayout_slide).getVisibility());
        row.findViewById(R.id.relativeLayout_top).performClick();
        assertEquals(View.GONE, row.findViewById(R.id.linearLayout_slide).getVisibility());
    }

    @Test
    public void aSalesPersonSeesHisTicketsOrAllWithoutButtons() throws Exception {
        OrderListActivity activity = openOrderList(2);
        // Sales person 101 sees only his own two tickets, one offering CANCEL and the other
        // FINISH.
        assertEquals("CANCEL", stageButton(activity, 0).getText().toString());
        assertEquals("FINISH", stageButton(activity, 1).getText().toString());

        // View all adds another sales person's ticket, making three rows, with the stage buttons
        // hidden.
        shadowOf(activity).clickMenuItem(R.id.action_view_all);
        waitForRows(activity, 3);
        assertTrue(screenText(activity).contains("John Paul"));
        assertEquals(View.GONE, stageButton(activity, 0).getVisibility());
    }

    @Test
    public void theMenuOpensANewOrderForSalesPeopleAndSettingsAfterWhichTheListReloads() throws Exception {
        OrderListActivity activity = openOrderList(2);
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_new_order).isVisible());
        shadowOf(activity).clickMenuItem(R.id.action_new_order);
        assertEquals(CustomerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // The user becomes a store man while settings is open. Returning, even with
        // RESULT_CANCELED, reloads the list to three rows and hides New Order.
        setUser("StoreMan", "201");
        activity.invalidateOptionsMenu();
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        waitForRows(activity, 3);
        assertTrue(!menu.findItem(R.id.action_new_order).isVisible());
    }

    @Test
    public void aStoreMansButtonMovesTheTicketToTheNextStage() throws Exception {
        setUser("StoreMan", "201");
        OrderListActivity activity = openOrderList(3);
        // ACCEPT is recorded on the server as the ticket's stage. The row's button then reads SCAN
        // and takes the opaque ARGB colour this test pins.
        stageButton(activity, 0).performClick();
        waitFor(() -> stageButton(activity, 0).getText().toString().equals("SCAN"));
        assertEquals("ACCEPT", ticket("1001").get("TicketStage"));
        assertEquals(0xFF1565C0, ((ColorDrawable) stageButton(activity, 0).getBackground()).getColor());
    }

    @Test
    public void scanAsksTheCameraScannerAndMovesTheTicketWithItsResult() throws Exception {
        setUser("StoreMan", "201");
        SettingsPreference.getInstance(context).edit().putString("SCANTYPE", "camera").apply();
        installScannerApp();
        OrderListActivity activity = openOrderList(3);
        // With camera scanning, row 1's button asks the scanner app, and the server keeps the
        // ticket at ACCEPT until a result arrives.
        stageButton(activity, 1).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        assertEquals("ACCEPT", ticket("1002").get("TicketStage"));

        // The scanned code moves ticket 1002 to SCAN on the server, and the button to READY.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "890100000104"));
        waitFor(() -> stageButton(activity, 1).getText().toString().equals("READY"));
        assertEquals("SCAN", ticket("1002").get("TicketStage"));
    }

    @Test
    public void scanTakesATypedBarcodeFromAHardwareScanner() throws Exception {
        setUser("StoreMan", "201");
        OrderListActivity activity = openOrderList(3);
        stageButton(activity, 1).performClick();
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("890100000104");
        answer(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> ticket("1002").get("TicketStage").equals("SCAN"));
    }

    @Test
    public void finishWithAPurchaseLowersTheStockAndTheTicketGoesAfterTwoSeconds() throws Exception {
        OrderListActivity activity = openOrderList(2);
        // FINISH asks for confirmation; yes marks the ticket deactive and records the purchase, so
        // shoe 5's stock drops from 4 to 3.
        stageButton(activity, 1).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> ticket("1003").get("OrderStatus").equals("deactive"));
        assertEquals("3", shop.stock("5"));
        waitFor(() -> stageButton(activity, 1).getVisibility() == View.GONE);

        // The finished row stays, with its button hidden, for two seconds. Moving the clock two
        // seconds removes it and shows the toast.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitForRows(activity, 1);
        assertEquals("Ticket ID 1003 is Finished", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFinishThatFailedLetsTheNextFinishStart() throws Exception {
        OrderListActivity activity = openOrderList(2);
        // With the server stopped, the finish request fails and its progress dialog closes.
        shop.stop();
        stageButton(activity, 1).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        // Assigned to the field so stopShop stops this instance. The next FINISH must still open
        // its confirmation, so a failed finish does not block later ones.
        shop = ShopApiServer.start("stubs/shop-data.txt", "127.0.0.1", 80);
        stageButton(activity, 1).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        answer(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> ticket("1003").get("OrderStatus").equals("deactive"));
    }

    @Test
    public void aTicketCancelledWhileAFinishedOneWaitsLeavesTheFinishedOneToGo() throws Exception {
        OrderListActivity activity = openOrderList(2);
        stageButton(activity, 1).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> stageButton(activity, 1).getVisibility() == View.GONE);
        // Cancelling row 0 while the finished row waits removes that row at once, leaving one. The
        // pending two-second removal must still take the finished ticket, leaving none.
        stageButton(activity, 0).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        waitForRows(activity, 1);

        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitForRows(activity, 0);
        assertEquals("Ticket ID 1003 is Finished", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelWithYesRemovesTheTicketOnTheServerAndInTheList() throws Exception {
        OrderListActivity activity = openOrderList(2);
        // CANCEL asks for confirmation; yes marks the ticket cancelled on the server and drops its
        // row, leaving ticket 1003.
        stageButton(activity, 0).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        waitForRows(activity, 1);
        assertEquals("cancelled", ticket("1001").get("OrderStatus"));
        assertTrue(screenText(activity).contains("#1003"));
    }

    @Test
    public void offlineTheButtonsToastAndSendNothing() throws Exception {
        OrderListActivity activity = openOrderList(2);
        // Offline after the list has loaded, the finish confirmation and then a store man's ACCEPT
        // only show the connection toast.
        setOffline();
        stageButton(activity, 1).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        setUser("StoreMan", "201");
        ((RecyclerView) activity.findViewById(R.id.recyclerViewOrders)).getAdapter().notifyDataSetChanged();
        waitFor(() -> stageButton(activity, 0).getText().toString().equals("ACCEPT"));
        stageButton(activity, 0).performClick();
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        // Waits so a wrongly sent request would have reached the server. The stage, the status and
        // the stock of 4 must all be unchanged.
        Thread.sleep(200);
        assertEquals("NEW", ticket("1001").get("TicketStage"));
        assertEquals("active", ticket("1003").get("OrderStatus"));
        assertEquals("4", shop.stock("5"));
    }

    @Test
    public void eachTicketHasOneClockAndOnlyATicketAtSixtyMinutesGoes() throws Exception {
        // Points at a store with no tickets, so only the two pushed tickets appear.
        SettingsPreference.getInstance(context).edit().putString("STOREID", "127.0.0.12").apply();
        OrderListActivity activity = openOrderList(0);
        // Ticket 2001 arrives 5 seconds short of 60:00 and ticket 2002 at 10:00, so only 2001 can
        // expire within ten seconds.
        PushTest.push(PushTest.ticketMessage("neworder", "2001", "Lena Roy", "59:55"));
        PushTest.push(PushTest.ticketMessage("neworder", "2002", "Omar Ali", "10:00"));
        waitForRows(activity, 2);

        // Idling runs a task once however far the clock moves, so the ten seconds go one by one.
        for (int second = 0; second < 10; second++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        // After five of the ten seconds, 2001 reaches 60:00 and is removed; 2002 stays.
        waitForRows(activity, 1);
        // The text order is ticket number, customer, then clock. 10:10 shows that 2002's clock
        // moved one step per second; with two clocks it would read 10:20.
        assertTrue(screenText(activity).contains("#2002\nOmar Ali\n10:10\n"));
    }
}
