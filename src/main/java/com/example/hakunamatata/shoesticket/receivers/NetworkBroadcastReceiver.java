package com.example.hakunamatata.shoesticket.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.example.hakunamatata.shoesticket.CommonFunctions;

/**
 * Registered by each screen while it is in front; tells the user when the connection is gone.
 */
public class NetworkBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!CommonFunctions.isConnected(context)) {
            Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
        }
    }
}
