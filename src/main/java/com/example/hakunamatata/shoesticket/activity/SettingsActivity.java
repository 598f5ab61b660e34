/*
 * Settings screen where the user sets the server address, a phone id and the scan mode, saved
 * through SettingsPreference. On a fresh start it fetches the store list from the master address
 * with Volley, or rebuilds it from JSON kept across recreation. parseIpAddress turns that JSON
 * into ipAddressDataList and the spinner, with a placeholder at position 0, so spinner position p
 * maps to list index p - 1. Picking a store writes STOREID at once. btnSave checks connectivity,
 * the address and the phone id before writing IPADDRESS, PHONEID and SCANTYPE and closing the
 * screen. A network receiver is registered only between onResume and onPause.
 */
package com.example.hakunamatata.shoesticket.activity;

import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.hakunamatata.shoesticket.CommonFunctions;
import com.example.hakunamatata.shoesticket.R;
import com.example.hakunamatata.shoesticket.model.IpAddressData;
import com.example.hakunamatata.shoesticket.preferences.SettingsPreference;
import com.example.hakunamatata.shoesticket.receivers.NetworkBroadcastReceiver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends AppCompatActivity {
    EditText et_ipaddress, et_phoneid;
    RelativeLayout relativeLayout;
    private String phoneID, scanType;
    Spinner spinnerIPAddress;
    RadioButton radioCamera;
    RadioButton radioBarcode;
    /**
     * Starts empty, which fails the IP check, and keeps the last assigned value across save
     * attempts, so a later save with an empty field and no spinner pick reuses it.
     */
    private String IPAddress = "";
    private static final String TAG = "SettingsActivity";
    private NetworkBroadcastReceiver networkBroadcastReceiver;
    /**
     * Bundle key for the raw store-list JSON; onCreate reads it with an empty default, so a
     * missing key or a null value both count as nothing kept.
     */
    private final String KEY_SAVEDJSON = "savedjson";
    /**
     * Appended to by parseIpAddress and not cleared anywhere here; spinner position p refers to
     * element p - 1.
     */
    List<IpAddressData> ipAddressDataList = new ArrayList<>();
    IpAddressData ipAddressData;
    ArrayList<String> ipAddressArrayList = new ArrayList<>();
    private ProgressDialog mprogress;
    /**
     * Raw JSON of the last successful fetch or of the restored state, written out by
     * onSaveInstanceState.
     */
    private String ipAddressJsonString;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        networkBroadcastReceiver = new NetworkBroadcastReceiver();
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.action_settings));
        toolbar.setNavigationIcon(R.drawable.ic_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        et_ipaddress = findViewById(R.id.et_ipaddress);
        et_phoneid = findViewById(R.id.et_phoneid);
        relativeLayout = findViewById(R.id.relativeLayout);
        spinnerIPAddress = findViewById(R.id.spinnerIPAddress);
        radioCamera = findViewById(R.id.radioCamera);
        radioBarcode = findViewById(R.id.radioBarcode);
        // Non-cancelable dialog shown during the fetch; the response and error listeners each
        // dismiss it.
        mprogress = new ProgressDialog(this);
        mprogress.setMessage("Please wait");
        mprogress.setCanceledOnTouchOutside(false);
        mprogress.setCancelable(false);

        // Only lets through text that forms a (partial) dotted IPv4 address with octets up to 255
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Only insertions are checked; deletions have an empty source and fall through to
                // return null, so they are kept as typed.
                if (end > start) {

                    String destTxt = dest.toString();
                    // The whole text as it would read after the edit is checked, not just the
                    // typed characters.
                    String resultingTxt = destTxt.substring(0, dstart)
                            + source.subSequence(start, end)
                            + destTxt.substring(dend);
                    int countOfDots = 0;

                    for (int i = 0; i < resultingTxt.length(); i++) {
                        if (resultingTxt.charAt(i) == '.') {
                            countOfDots++;
                        }
                    }
                    // A digit that would make an octet four digits long, with room left for
                    // another dot, gets a dot put in front of it: typing 1 after 192 gives 1921,
                    // which fails the pattern with no dots, so .1 is inserted and the field reads
                    // 192.1.
                    if (!resultingTxt
                            .matches("^\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?")
                            && countOfDots <= 2) {
                        return "." + source;
                    } else if (!resultingTxt
                            .matches("^\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?")
                            && countOfDots > 2) {

                        // With three dots already there is no next octet to move to, so text that
                        // fails the pattern is dropped.
                        return "";
                    } else {
                        // The text matches, so each octet is range-checked: 25 followed by 6 gives
                        // 256, which is over 255 and is refused. A trailing dot such as 192.
                        // splits to one part, so no empty octet reaches Integer.valueOf.
                        String[] splits = resultingTxt.split("\\.");
                        for (int i = 0; i < splits.length; i++) {
                            if (Integer.valueOf(splits[i]) > 255) {
                                return "";
                            }
                        }
                    }
                }
                // Returning null tells the framework to keep the source unchanged.
                return null;
            }
        };

        et_ipaddress.setFilters(new InputFilter[]{filter});
        phoneID = SettingsPreference.getPhoneID(SettingsActivity.this);
        // The string "null" is treated as no stored phone id and leaves the field empty.
        if (!phoneID.equals("null"))
            et_phoneid.setText(phoneID);
        scanType = SettingsPreference.getScanType(SettingsActivity.this);
        // Camera is the default: any stored value other than null or camera, such as the one
        // btnSave writes for barcode, checks the barcode button.
        if (scanType.equals("null") || scanType.equals("camera"))
            radioCamera.setChecked(true);
        else
            radioBarcode.setChecked(true);
        // After recreation, the list is rebuilt from the JSON kept in onSaveInstanceState instead
        // of being fetched again. The string is kept so it survives the next recreation too. With
        // no JSON kept, as before an answer came, the list is fetched again.
        if (savedInstanceState != null && !savedInstanceState.getString(KEY_SAVEDJSON, "").isEmpty()) {
            parseIpAddress(savedInstanceState.getString(KEY_SAVEDJSON));
            ipAddressJsonString = savedInstanceState.getString(KEY_SAVEDJSON);
        } else {
            // Offline, no fetch is made and parseIpAddress is not run, so no store list is loaded.
            if (CommonFunctions.isConnected(this)) {
                mprogress.show();
                getAllIPAddress();
            }
        }
        spinnerIPAddress.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

                // Position 0 is the placeholder; any other position maps to list element position
                // - 1.
                if (position != 0) {
                    for (int k = 0; k < ipAddressDataList.size(); k++) {
                        // Every element equal to the picked one is applied. Its address is stored
                        // under STOREID and shown, and the typed address is cleared so btnSave
                        // falls back to the spinner.
                        if (ipAddressDataList.get(position - 1).equals(ipAddressDataList.get(k))) {
                            SettingsPreference.getInstance(SettingsActivity.this).edit().putString("STOREID", ipAddressDataList.get(k).getIPAddress()).apply();
                            ((TextView) findViewById(R.id.tv_selectedIP)).setText(ipAddressDataList.get(k).getIPAddress());
                            ((TextView) findViewById(R.id.tv_selectedIP)).setVisibility(View.VISIBLE);
                            et_ipaddress.setText("");
                            Log.d(TAG, "onItemSelected: " + ipAddressDataList.get(k).getIPAddress());
                        }
                    }
                } else {
                    ((TextView) findViewById(R.id.tv_selectedIP)).setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void getAllIPAddress() {
        // The store list comes from the master address kept in preferences, over plain HTTP.
        String AppMasterURL = "http://" + SettingsPreference.getMasterAddress(this) + "/QuikKixAPP/api/Settings/GetAllIPAddress/";
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, AppMasterURL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mprogress.dismiss();
                        if (response != null) {
                            parseIpAddress(response.toString());
                            // Kept as a string so onSaveInstanceState can carry it over recreation
                            // without another request.
                            ipAddressJsonString = response.toString();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure only logs and closes the dialog; parseIpAddress is not run, so no list
                // is loaded.
                Log.d(TAG, "onErrorResponse: " + error.getMessage());
                mprogress.dismiss();
            }
        });
        // Default timeout and backoff with one retry, so a request is tried at most twice.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        //add request to the queue
        RequestQueue requestQueue = CommonFunctions.getRequestQueue(this);
        requestQueue.add(jsObjRequest);
    }

    /**
     * Rebuilds the spinner labels with a placeholder first. When Message is Success it adds one
     * IpAddressData per Data entry, then restores the stored store choice or, failing that, the
     * manually saved address. A null string returns right after the placeholder is added, before
     * any adapter is set.
     */
    void parseIpAddress(String stringJSON) {
        ipAddressArrayList = new ArrayList<>();
        ipAddressArrayList.add(0, "Select IP Address");
        if (stringJSON == null) {
            return;
        }
        try {
            // A JSONException from bad text or a missing key is caught below: no adapter is set,
            // and entries added before it stay in ipAddressDataList. IPAddressID is read as a
            // string and parsed, so a non-numeric id throws NumberFormatException, which this
            // catch does not handle.
            JSONObject response = new JSONObject(stringJSON);
            if (response.getString("Message").equals("Success")) {
                JSONArray ipAddressJson = response.getJSONArray("Data");
                Log.d(TAG, "onResponse: Style Code Json : " + ipAddressJson.toString());
                for (int i = 0; i < ipAddressJson.length(); i++) {
                    JSONObject ipAddressObject = ipAddressJson.getJSONObject(i);
                    String ipAddressId = ipAddressObject.getString("IPAddressID");
                    String ipAddressName = ipAddressObject.getString("Name");
                    String ipAddress = ipAddressObject.getString("IPAddress");
                    ipAddressData = new IpAddressData(Integer.parseInt(ipAddressId), ipAddressName, ipAddress);
                    ipAddressDataList.add(ipAddressData);
                    ipAddressArrayList.add(ipAddressName);
                }
                ArrayAdapter<String> spinnerAdapter;
                spinnerAdapter = new ArrayAdapter<>(SettingsActivity.this,
                        android.R.layout.simple_list_item_1, ipAddressArrayList);
                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerIPAddress.setAdapter(spinnerAdapter);
                // A stored id of -1 means the last save used a typed address, so no store is
                // preselected.
                if (SettingsPreference.getIPAddressID(SettingsActivity.this) != -1 && !SettingsPreference.getIPAddress(SettingsActivity.this).contains("null")) {
                    for (int j = 0; j < ipAddressDataList.size(); j++) {
                        if (ipAddressDataList.get(j).getIPAddressID() == SettingsPreference.getIPAddressID(SettingsActivity.this)) {
                            // The spinner index is j + 1 because of the placeholder at 0.
                            spinnerIPAddress.setSelection(j + 1);
                            ((TextView) findViewById(R.id.tv_selectedIP)).setText(ipAddressDataList.get(j).getIPAddress());
                            ((TextView) findViewById(R.id.tv_selectedIP)).setVisibility(View.VISIBLE);
                        }
                    }
                }
                // If no store was preselected, the field is filled from the saved IPADDRESS
                // instead, unless that holds the text null.
                if (spinnerIPAddress.getSelectedItemPosition() == 0 && !SettingsPreference.getIPAddress(SettingsActivity.this).contains("null"))
                    et_ipaddress.setText(SettingsPreference.getInstance(SettingsActivity.this).
                            getString("IPADDRESS", "null"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void btnSave(View view) {
        // The address comes from the field or the spinner. All three values are saved only when
        // online, when the address passes CommonFunctions.isValidIP and when a phone id is given.
        // Each failing check shows its own toast and keeps the screen open.
        if (CommonFunctions.isConnected(this)) {
            // A non-empty typed address wins over the spinner. If the field is empty, a store
            // picked in the spinner is used; with no list loaded nothing is picked.
            if (et_ipaddress.getText().toString().trim().isEmpty()) {
                if (spinnerIPAddress.getSelectedItemPosition() > 0) {
                    // With a store picked, the master address, not the store's address, is what
                    // gets validated and saved as IPADDRESS; the store itself is recorded by its
                    // id.
                    IPAddress = SettingsPreference.getMasterAddress(this);
                    // This id is applied before the checks below, so it stays written even when
                    // the save is refused.
                    SettingsPreference.getInstance(SettingsActivity.this).
                            edit().putInt("IPADDRESSID", ipAddressDataList.get(spinnerIPAddress.getSelectedItemPosition() - 1).getIPAddressID()).apply();
                }

            } else {
                IPAddress = et_ipaddress.getText().toString().trim();
                // -1 marks a typed address, so parseIpAddress does not preselect a store next
                // time.
                SettingsPreference.getInstance(SettingsActivity.this).
                        edit().putInt("IPADDRESSID", -1).apply();
            }
            phoneID = et_phoneid.getText().toString().trim();
            if (radioBarcode.isChecked()) {
                // onCreate only tests for null and camera, so this value just has to differ from
                // both.
                scanType = "barocde";
            } else {
                scanType = "camera";
            }

            if (CommonFunctions.isValidIP(IPAddress)) {
                if (!et_phoneid.getText().toString().trim().isEmpty()) {
                    SharedPreferences settingsPreferences = SettingsPreference.getInstance(SettingsActivity.this);
                    // All three values go through one editor, so they are applied together.
                    SharedPreferences.Editor settingsEditor = settingsPreferences.edit();
                    settingsEditor.putString("IPADDRESS", IPAddress);
                    settingsEditor.putString("PHONEID", phoneID);
                    settingsEditor.putString("SCANTYPE", scanType);
                    settingsEditor.apply();
                    SettingsActivity.this.finish();
                    Toast.makeText(this, "Saved Successfully", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(this, "Please enter DeviceID", Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(this, "Invalid IP address", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null until a fetch succeeds, and then onCreate fetches again after recreation.
        outState.putString(KEY_SAVEDJSON, ipAddressJsonString);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The back arrow swaps to the pressed icon and closes the screen; the item still goes on
        // to super.
        if (item.getItemId() == android.R.id.home) {
            item.setIcon(R.drawable.ic_back_click);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A fetch still under way answers to this gone screen; its dialog goes with the screen.
        mprogress.dismiss();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the register in onResume. Unregistering a receiver that is not registered
        // throws, so the two calls must stay in matching lifecycle callbacks.
        unregisterReceiver(networkBroadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listens for connectivity changes only while the screen is in the foreground.
        IntentFilter mIFNetwork = new IntentFilter();
        mIFNetwork.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkBroadcastReceiver, mIFNetwork);
    }
}
