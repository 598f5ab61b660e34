/*
 * Starts the shop server from the stubs data file before each test and points the master and store
 * settings at the loopback address. It also sets the user to sales person 101 and resets static
 * fields that would otherwise carry over between tests. After each test it destroys the launcher
 * screens it opened, stops whichever server instance is current and closes any stalling socket.
 * Helpers open the order list, wait for rows, find stage buttons and read every visible text.
 * waitFor is how these helpers let Volley answers arrive, by stepping the main looper until a
 * condition holds.
 */
package com.example.hakunamatata.shoesticket;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.example.hakunamatata.shoesticket.activity.OrderListActivity;
import com.example.hakunamatata.shoesticket.activity.ShoesListActivity;
import com.example.hakunamatata.shoesticket.adapter.OrderListAdapter;
import com.example.hakunamatata.shoesticket.firebase.GCMPushRecieverService;
import com.example.hakunamatata.shoesticket.preferences.DataPreference;
import com.example.hakunamatata.shoesticket.preferences.SettingsPreference;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import shopapi.ShopApiServer;

/**
 * Runs the app under Robolectric against the stub API server on 127.0.0.1, port 80, with the
 * device set up for store "City Centre" as employee 101, a sales person.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Tests may stop this server and assign a newly started one here, so stopShop always stops the
     * current instance.
     */
    protected ShopApiServer shop;
    /**
     * Null unless stallingAddress ran; a second call replaces it, and only the last socket is
     * closed.
     */
    private ServerSocket stallingServer;
    /**
     * Every launcher built through openOrderList is recorded so stopShop can destroy it, ending
     * its lifecycle before the next test.
     */
    private final List<ActivityController<OrderListActivity>> openOrderLists = new ArrayList<>();
    protected Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startShop() throws Exception {
        shop = ShopApiServer.start("stubs/shop-data.txt", "127.0.0.1", 80);
        // The progress views spin forever, frame after frame; paused frames let setup() end.
        ShadowChoreographer.setPaused(true);
        // Written before any screen is built, so the first requests a screen makes already go to
        // the loopback server. SCANTYPE barcode means the typed-code path unless a test switches
        // it to camera.
        SettingsPreference.getInstance(context).edit()
                .putString("MASTERADDRESS", "127.0.0.1").putString("IPADDRESS", "127.0.0.1")
                .putString("STOREID", "127.0.0.11").putString("PHONEID", "phone-1").putString("SCANTYPE", "barcode")
                .apply();
        setUser("SalesPerson", "101");
        // Static fields outlive a single test in the same JVM. Without these resets, a view-all
        // toggle, a selection count or a push counter from one test would leak into the next.
        OrderListAdapter.viewAllTickets = false;
        ShoesListActivity.countSelected = 0;
        GCMPushRecieverService.notificationcount = 0;
        GCMPushRecieverService.cancelcount = 0;
    }

    @After
    public void stopShop() throws IOException {
        for (ActivityController<OrderListActivity> controller : openOrderLists) {
            controller.destroy();
        }
        shop.stop();
        // Only tests that asked for a stalling address have a socket to close.
        if (stallingServer != null) {
            stallingServer.close();
        }
    }

    /**
     * An address on this machine that takes connections and never answers.
     */
    protected String stallingAddress() throws IOException {
        // Port 0 picks any free port. The backlog of 50 lets the system accept connections, but
        // nothing ever calls accept, so clients connect and then wait for a reply that never
        // comes.
        stallingServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        return "127.0.0.1:" + stallingServer.getLocalPort();
    }

    /**
     * Opens the screen while the server under the settings key never answers, then turns the device
     * before an answer came, with the key pointing at the stub again.
     */
    protected <T extends Activity> T turnedBeforeItsAnswer(Class<T> screen, Intent intent, String key) throws IOException {
        SharedPreferences settings = SettingsPreference.getInstance(context);
        // Kept so it can be restored after the first instance is gone; reads as empty if the key
        // was unset.
        String address = settings.getString(key, "");
        settings.edit().putString(key, stallingAddress()).apply();
        Bundle saved = new Bundle();
        // Plays a device turn: the first instance goes through pause, stop, save and destroy while
        // its request to the stalling address still hangs, and its saved state lands in the
        // Bundle.
        Robolectric.buildActivity(screen, intent).setup().pause().stop().saveInstanceState(saved).destroy();
        // Restored before the second instance is built, so any request the recreated screen sends
        // reaches the shop server.
        settings.edit().putString(key, address).apply();
        return Robolectric.buildActivity(screen, intent).setup(saved).get();
    }

    /**
     * Opens the launcher; it stays open, with its push receiver, until the test ends.
     */
    protected OrderListActivity openOrderList() {
        ActivityController<OrderListActivity> controller = Robolectric.buildActivity(OrderListActivity.class).setup();
        openOrderLists.add(controller);
        return controller.get();
    }

    protected OrderListActivity openOrderList(int rows) throws Exception {
        OrderListActivity activity = openOrderList();
        waitForRows(activity, rows);
        return activity;
    }

    protected static void waitForRows(OrderListActivity activity, int rows) throws Exception {
        RecyclerView orders = activity.findViewById(R.id.recyclerViewOrders);
        // The adapter count and the laid-out child count must both match. The count alone can be
        // reached before RecyclerView has laid out the rows that stageButton looks up by child
        // index.
        waitFor(() -> orders.getAdapter() != null && orders.getAdapter().getItemCount() == rows && orders.getChildCount() == rows);
    }

    protected static Button stageButton(Activity activity, int position) {
        // Child index equals adapter position only while every row is laid out at once, as with
        // the few tickets these tests use.
        return ((RecyclerView) activity.findViewById(R.id.recyclerViewOrders)).getChildAt(position).findViewById(R.id.btn_scan);
    }

    protected void setUser(String empType, String empID) {
        DataPreference.getInstance(context).edit()
                .putString(DataPreference.KEY_EMPTYPE, empType).putString(DataPreference.KEY_EMPID, empID).apply();
    }

    protected void setOffline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app shows its connection toast instead of sending, which the
        // offline test relies on.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
    }

    /**
     * The ZXing scanner app, which answers the camera scans.
     */
    protected void installScannerApp() {
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
        // Registering a handler for the SCAN intent with the default category lets the camera path
        // start an activity for result, which tests then read back.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);
    }

    /**
     * Runs the main looper, where Volley answers, until the condition holds (ten seconds at most).
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each pass moves the looper clock 10 ms forward and then sleeps 10 ms of real time,
            // so Volley's worker threads can post answers before the next check. The loop returns
            // as soon as the condition first holds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /**
     * Every text that the screen shows, in order, one a line.
     */
    protected static String screenText(Activity activity) {
        StringBuilder text = new StringBuilder();
        collectText(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collectText(View view, StringBuilder text) {
        // A view that is not visible is skipped together with its whole subtree, so a collapsed
        // panel adds no text.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out so blank fields add no empty lines. Button is a TextView, so
        // button labels are included.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        // Children are visited depth first in index order, which fixes the order tests match on,
        // e.g. a ticket number line followed by the customer line.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
