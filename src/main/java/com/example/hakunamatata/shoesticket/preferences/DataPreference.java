package com.example.hakunamatata.shoesticket.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds who uses the device: the employee type ("SalesPerson" or "StoreMan") and the employee ID.
 */
public class DataPreference {

    public static final String KEY_EMPTYPE = "emptype";
    public static final String KEY_EMPID = "empid";

    public static SharedPreferences getInstance(Context context) {
        return context.getSharedPreferences("DataPreference", Context.MODE_PRIVATE);
    }
}
