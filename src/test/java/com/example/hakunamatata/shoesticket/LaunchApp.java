package com.example.hakunamatata.shoesticket;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.example.hakunamatata.shoesticket.activity.OrderListActivity;
import com.example.hakunamatata.shoesticket.preferences.DataPreference;
import com.example.hakunamatata.shoesticket.preferences.SettingsPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Not a test: starts the launcher under Robolectric against the stub API server that runs on
 * 127.0.0.1, and prints what its screen shows (see the README). The device is set up for store
 * 127.0.0.11 as -Demptype (StoreMan or SalesPerson) with -Dempid.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void showOrderList() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SettingsPreference.getInstance(context).edit().putString("MASTERADDRESS", "127.0.0.1")
                .putString("IPADDRESS", "127.0.0.1").putString("STOREID", "127.0.0.11").putString("PHONEID", "run").apply();
        DataPreference.getInstance(context).edit()
                .putString(DataPreference.KEY_EMPTYPE, System.getProperty("emptype", "StoreMan"))
                .putString(DataPreference.KEY_EMPID, System.getProperty("empid", "201")).apply();
        ShadowChoreographer.setPaused(true);
        OrderListActivity activity = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        RecyclerView orders = activity.findViewById(R.id.recyclerViewOrders);
        AppTestBase.waitFor(() -> orders.getAdapter() != null && orders.getChildCount() == orders.getAdapter().getItemCount());
        System.out.println("\n" + AppTestBase.screenText(activity));
    }
}
