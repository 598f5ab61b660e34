/*
 * Tests the customer screen. Shoes selected on the shoe list are published into it, and placing
 * the order creates tickets on the shop server. Those tickets are then checked both in the
 * server's records and on a freshly opened order list. Other tests cover the empty-name toast, the
 * name returned on Back, and starting a search from text or a shoe lookup from a typed barcode
 * ended by Enter. The last covers a camera scan answered through the scanner app.
 */
package com.example.hakunamatata.shoesticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.example.hakunamatata.shoesticket.activity.CustomerActivity;
import com.example.hakunamatata.shoesticket.activity.OrderListActivity;
import com.example.hakunamatata.shoesticket.activity.SearchStyleCodeActivity;
import com.example.hakunamatata.shoesticket.activity.ShoesListActivity;
import com.example.hakunamatata.shoesticket.preferences.SettingsPreference;

import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class CustomerTest extends AppTestBase {

    /**
     * Selects the two black Air Runners in stock and publishes them, as a sales person would.
     */
    private CustomerActivity publishTwoShoes() throws Exception {
        ShoesListActivity shoes = ShoesListTest.showShoes(ShoesListTest.byStyleAndColour("AR100", "BLK"), 2);
        // Both rows are selected so that the published list carries two shoes.
        ShoesListTest.row(shoes, 0).performClick();
        ShoesListTest.row(shoes, 1).performClick();
        // Calling the click handler directly with a null view skips touch handling. Robolectric
        // records the started intent instead of launching the screen.
        shoes.btnPublish(null);
        Intent publish = shadowOf(shoes).getNextStartedActivity();
        // The recorded intent is replayed into a real CustomerActivity, so its extras with the
        // selected shoes drive the screen.
        return Robolectric.buildActivity(CustomerActivity.class, publish).setup().get();
    }

    private long ticketsFor(String customerName) {
        // Counts the server's tickets by customer name; used with an empty name to show that
        // nothing was sent.
        return shop.tickets().stream().filter(ticket -> ticket.get("CustomerName").equals(customerName)).count();
    }

    @Test
    public void placingTheOrderMakesATicketForEachSelectedShoe() throws Exception {
        CustomerActivity activity = publishTwoShoes();
        // Each selected shoe shows as name, style, colour and size separated by bars, one shoe per
        // line.
        assertEquals("Air Runner 8 | AR100 | BLK | Size 8\nAir Runner 9 | AR100 | BLK | Size 9",
                ((TextView) activity.findViewById(R.id.tv_selectedshoes)).getText().toString());
        ((EditText) activity.findViewById(R.id.et_custname)).setText("Nila Das");
        activity.btnPlaceOrder(null);
        // Placing the order is asynchronous; the next screen starts only after the server
        // answered, so the test polls for it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent orderList = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderListActivity.class.getName(), orderList.getComponent().getClassName());
        // CLEAR_TASK must be set so Back from the new order list cannot return to the finished
        // order screens.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, orderList.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Map<String, String> shoesOrdered = shop.tickets().stream().filter(ticket -> ticket.get("CustomerName").equals("Nila Das"))
                .collect(Collectors.toMap(ticket -> ticket.get("ShoeID"), ticket -> ticket.get("EmployeeName")));
        // Maps shoe ID to the employee name the server stored for employee 101. Exactly two
        // entries mean one ticket per shoe, since toMap throws on a repeated shoe ID.
        assertEquals(Map.of("1", "Asha Rao", "2", "Asha Rao"), shoesOrdered);
        // Four rows: the sales person's two existing tickets plus the two just placed.
        OrderListActivity orders = openOrderList(4);
        // Splitting on the name gives one more piece than its occurrences, e.g. three pieces for
        // two tickets, hence the minus one.
        assertEquals(2, screenText(orders).split("Nila Das").length - 1);
    }

    @Test
    public void anEmptyCustomerNameIsAskedForAndBackReturnsTheTypedName() throws Exception {
        CustomerActivity activity = publishTwoShoes();
        activity.btnPlaceOrder(null);
        assertEquals("Please enter customer name", ShadowToast.getTextOfLatestToast());
        // Gives any wrongly sent request time to reach the server before checking that none
        // arrived.
        Thread.sleep(200);
        assertEquals(0, ticketsFor(""));

        ((EditText) activity.findViewById(R.id.et_custname)).setText("Omar Ali");
        // Back hands the typed name to the caller with RESULT_OK instead of dropping it.
        activity.onBackPressed();
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("Omar Ali", shadow.getResultIntent().getStringExtra("custname"));
    }

    @Test
    public void aNewOrderStartsByASearchTextOrATypedBarcode() throws Exception {
        // Built without extras, so no shoes are selected.
        CustomerActivity activity = Robolectric.buildActivity(CustomerActivity.class).setup().get();
        activity.btnSearch(null);
        assertEquals("Please enter a search text", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_search)).setText("run");
        activity.btnSearch(null);
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchStyleCodeActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("run", search.getStringExtra("SEARCHSTRING"));

        // A hardware scanner types the code and ends it with Enter.
        EditText barcode = activity.findViewById(R.id.et_barcode);
        barcode.setText("890100000005");
        // An editor action of DONE makes the screen start the shoe list at once, with the typed
        // code as its barcode extra.
        barcode.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Intent shoes = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShoesListActivity.class.getName(), shoes.getComponent().getClassName());
        assertEquals("890100000005", shoes.getStringExtra("barcode"));
    }

    @Test
    public void withTheCameraTheScannerAppReadsTheBarcode() throws Exception {
        // Set before the screen is built so btnScan takes the camera path rather than the typed
        // one.
        SettingsPreference.getInstance(context).edit().putString("SCANTYPE", "camera").apply();
        installScannerApp();
        CustomerActivity activity = Robolectric.buildActivity(CustomerActivity.class).setup().get();
        activity.btnScan(null);
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());

        // SCAN_RESULT is the extra the scanner returns. The screen forwards it as the barcode
        // extra of the shoe list it starts.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "890100000001"));
        assertEquals("890100000001", shadowOf(activity).getNextStartedActivity().getStringExtra("barcode"));
    }
}
