package com.example.hakunamatata.shoesticket.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds what SettingsActivity saves. An unset string reads as "null".
 */
public class SettingsPreference {

    public static SharedPreferences getInstance(Context context) {
        return context.getSharedPreferences("SettingsPreference", Context.MODE_PRIVATE);
    }

    /**
     * The base URL that the API paths are put on, e.g. "http://127.0.0.1".
     */
    public static String getIPAddress(Context context) {
        return "http://" + getInstance(context).getString("IPADDRESS", "null");
    }

    /**
     * The master server that lists the stores, and serves a store picked from that list.
     */
    public static String getMasterAddress(Context context) {
        return getInstance(context).getString("MASTERADDRESS", "203.0.113.19");
    }

    public static String getStoreID(Context context) {
        return getInstance(context).getString("STOREID", "null");
    }

    public static String getPhoneID(Context context) {
        return getInstance(context).getString("PHONEID", "null");
    }

    public static String getScanType(Context context) {
        return getInstance(context).getString("SCANTYPE", "null");
    }

    public static int getIPAddressID(Context context) {
        return getInstance(context).getInt("IPADDRESSID", -1);
    }
}
