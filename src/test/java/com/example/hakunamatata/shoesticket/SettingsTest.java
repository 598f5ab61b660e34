package com.example.hakunamatata.shoesticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.hakunamatata.shoesticket.activity.SearchStyleCodeActivity;
import com.example.hakunamatata.shoesticket.activity.SettingsActivity;
import com.example.hakunamatata.shoesticket.preferences.SettingsPreference;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestBase {

    private SettingsActivity openSettings() throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Spinner spinner = activity.findViewById(R.id.spinnerIPAddress);
        waitFor(() -> spinner.getAdapter() != null);
        return activity;
    }

    @Test
    public void savesAPickedStoreAndShowsItOnReopening() throws Exception {
        SettingsPreference.getInstance(context).edit().clear().putString("MASTERADDRESS", "127.0.0.1").apply();
        SettingsActivity activity = openSettings();
        Spinner spinner = activity.findViewById(R.id.spinnerIPAddress);
        assertEquals(3, spinner.getCount());
        spinner.setSelection(2);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("127.0.0.12", ((TextView) activity.findViewById(R.id.tv_selectedIP)).getText().toString());
        ((EditText) activity.findViewById(R.id.et_phoneid)).setText("tab-7");
        ((RadioButton) activity.findViewById(R.id.radioBarcode)).setChecked(true);
        activity.btnSave(null);

        assertTrue(activity.isFinishing());
        assertEquals("http://127.0.0.1", SettingsPreference.getIPAddress(context));
        assertEquals("127.0.0.12", SettingsPreference.getStoreID(context));
        assertEquals(2, SettingsPreference.getIPAddressID(context));
        assertEquals("tab-7", SettingsPreference.getPhoneID(context));
        assertFalse(SettingsPreference.getScanType(context).equals("camera"));

        SettingsActivity reopened = openSettings();
        assertEquals(2, ((Spinner) reopened.findViewById(R.id.spinnerIPAddress)).getSelectedItemPosition());
        assertEquals("127.0.0.12", ((TextView) reopened.findViewById(R.id.tv_selectedIP)).getText().toString());
        assertEquals("tab-7", ((EditText) reopened.findViewById(R.id.et_phoneid)).getText().toString());
        assertTrue(((RadioButton) reopened.findViewById(R.id.radioBarcode)).isChecked());
    }

    @Test
    public void savesATypedAddressWhenTheStoreListNeverLoaded() throws Exception {
        // Nothing answers on port 9, so the store list stays empty.
        SettingsPreference.getInstance(context).edit().putString("MASTERADDRESS", "127.0.0.1:9").apply();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_ipaddress)).setText("127.0.0.5");
        activity.btnSave(null);

        assertTrue(activity.isFinishing());
        assertEquals("http://127.0.0.5", SettingsPreference.getIPAddress(context));
        assertEquals(-1, SettingsPreference.getIPAddressID(context));
    }

    @Test
    public void aScreenTurnedBeforeTheStoreListCameAsksAgain() throws Exception {
        SettingsActivity activity = turnedBeforeItsAnswer(SettingsActivity.class, new Intent(), "MASTERADDRESS");
        waitFor(() -> ((Spinner) activity.findViewById(R.id.spinnerIPAddress)).getCount() == 3);
    }

    @Test
    public void refusesABadAddressAnEmptyDeviceIdAndNoConnection() throws Exception {
        SettingsActivity activity = openSettings();
        EditText address = activity.findViewById(R.id.et_ipaddress);
        EditText phoneID = activity.findViewById(R.id.et_phoneid);
        address.setText("127.0.0");
        activity.btnSave(null);
        assertEquals("Invalid IP address", ShadowToast.getTextOfLatestToast());

        address.setText("127.0.0.7");
        phoneID.setText("");
        activity.btnSave(null);
        assertEquals("Please enter DeviceID", ShadowToast.getTextOfLatestToast());

        phoneID.setText("tab-9");
        setOffline();
        activity.btnSave(null);
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals("phone-1", SettingsPreference.getPhoneID(context));
    }

    @Test
    public void aScreenInFrontToastsWhenTheConnectionGoes() {
        ActivityController<SearchStyleCodeActivity> controller = Robolectric.buildActivity(SearchStyleCodeActivity.class,
                new Intent().putExtra("SEARCHSTRING", "zzz")).setup();
        setOffline();
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(controller.get().getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        controller.pause();
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(controller.get().getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
