package com.example.hakunamatata.shoesticket;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.example.hakunamatata.shoesticket.activity.ShoesListActivity;
import com.example.hakunamatata.shoesticket.adapter.OrderListAdapter;
import com.example.hakunamatata.shoesticket.firebase.GCMPushRecieverService;
import com.example.hakunamatata.shoesticket.preferences.DataPreference;
import com.example.hakunamatata.shoesticket.preferences.SettingsPreference;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import shopapi.ShopApiServer;

/**
 * Runs the app under Robolectric against the stub API server on 127.0.0.1, port 80, with the
 * device set up for store "City Centre" as employee 101, a sales person.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ShopApiServer shop;
    protected Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startShop() throws Exception {
        shop = ShopApiServer.start("stubs/shop-data.txt", "127.0.0.1", 80);
        // The progress views spin forever, frame after frame; paused frames let setup() end.
        ShadowChoreographer.setPaused(true);
        SettingsPreference.getInstance(context).edit()
                .putString("MASTERADDRESS", "127.0.0.1").putString("IPADDRESS", "127.0.0.1")
                .putString("STOREID", "127.0.0.11").putString("PHONEID", "phone-1").putString("SCANTYPE", "barcode")
                .apply();
        setUser("SalesPerson", "101");
        OrderListAdapter.viewAllTickets = false;
        ShoesListActivity.countSelected = 0;
        GCMPushRecieverService.notificationcount = 0;
    }

    @After
    public void stopShop() {
        shop.stop();
    }

    protected void setUser(String empType, String empID) {
        DataPreference.getInstance(context).edit()
                .putString(DataPreference.KEY_EMPTYPE, empType).putString(DataPreference.KEY_EMPID, empID).apply();
    }

    protected void setOffline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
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
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
