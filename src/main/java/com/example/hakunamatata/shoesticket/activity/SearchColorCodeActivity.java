/*
 * Shows the color codes on offer for one style code and passes the chosen one to the shoe list.
 * onCreate reads the search string and style code from the launching intent. It then either
 * rebuilds the spinner from a response saved in the instance state or, when connected, shows a
 * blocking dialog and calls getColorCode. That request posts the store ID, search string and style
 * code, keeps the raw answer in jsonColorCode and hands it to parseColorCodes, which fills
 * colorCodesArrayList behind a placeholder at index 0. searchByColorCodeClick maps the spinner
 * position back through that same list, so the list and the spinner adapter must stay in step.
 */
package com.example.hakunamatata.shoesticket.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.hakunamatata.shoesticket.CommonFunctions;
import com.example.hakunamatata.shoesticket.R;
import com.example.hakunamatata.shoesticket.preferences.DataPreference;
import com.example.hakunamatata.shoesticket.preferences.SettingsPreference;
import com.example.hakunamatata.shoesticket.receivers.NetworkBroadcastReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchColorCodeActivity extends AppCompatActivity {

    private static final String TAG = "SearchColorCodeActivity";
    /**
     * Extra keys for the color code and style code that this screen passes to ShoesListActivity.
     */
    public static String KEY_COLORCODE = "SelectedColor";
    public static String KEY_STYLECODE = "SelectedStyle";
    Spinner spinnerColorCodes;
    private ProgressDialog mprogress;
    ArrayList<String> colorCodesArrayList = new ArrayList<>();
    private NetworkBroadcastReceiver networkBroadcastReceiver;
    String searchString;
    String styleCode;
    /**
     * Raw text of the last answer. It stays empty until a response arrives, and onCreate reads an
     * empty saved value as "ask the server again".
     */
    String jsonColorCode = "";
    /**
     * Bundle key under which onSaveInstanceState stores jsonColorCode.
     */
    private String KEY_SAVEDCOLORCODES = "COLORCODES";
    private String POSTPARAM_SEARCHSTRING = "SearchString";
    private String POSTPARAM_STOREID = "StoreID";
    private String POSTPARAM_STYLECODE = "StyleCode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_color_code);
        networkBroadcastReceiver = new NetworkBroadcastReceiver();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Select Color");
        toolbar.setTitleTextColor(Color.parseColor("#9a9b9c"));
        toolbar.setNavigationIcon(R.drawable.ic_back);
        setSupportActionBar(toolbar);

        spinnerColorCodes = (Spinner) findViewById(R.id.spinnerColorCodes);

        mprogress = new ProgressDialog(this);
        mprogress.setCanceledOnTouchOutside(false);
        mprogress.setCancelable(false); // blocks UI


        mprogress.setMessage("Please wait...");

        // With no extras, searchString and styleCode stay null, and getParams sends them as they
        // are.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            searchString = extras.getString("SEARCHSTRING");
            // The style key is the constant that SearchStyleCodeActivity uses when it starts this
            // screen.
            styleCode = extras.getString(SearchStyleCodeActivity.KEY_STYLE);
        }

        // On recreation after an answer, the spinner is rebuilt from the raw response saved in
        // onSaveInstanceState, so no new request is sent. jsonColorCode is restored as well so the
        // next save keeps it. Before an answer came, the response saved is empty and is asked again.
        if (savedInstanceState != null && !savedInstanceState.getString(KEY_SAVEDCOLORCODES, "").isEmpty()) {
            parseColorCodes(savedInstanceState.getString(KEY_SAVEDCOLORCODES));
            jsonColorCode = savedInstanceState.getString(KEY_SAVEDCOLORCODES);
        } else {
            // When offline, no request is sent and no dialog shows, so the spinner keeps no
            // adapter and a search tap only shows the toast.
            if (CommonFunctions.isConnected(this)) {
                mprogress.show();
                getColorCode();

            }
        }


    }

    /**
     * Builds a form-encoded POST to the configured server address plus the color path and queues
     * it. Volley answers later on the main thread. On success the raw text is stored before
     * parsing so it survives recreation. On error the failure is only logged and the dialog
     * closed, which leaves the spinner empty.
     */
    public void getColorCode() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, SettingsPreference.getIPAddress(SearchColorCodeActivity.this) + "/QuikKixAPP/api/Shoe/SearchColorsByStyleCode/", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: " + response);
                mprogress.dismiss();


                if (response != null) {
                    jsonColorCode = response;
                    parseColorCodes(response);
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: " + error.getMessage());
                mprogress.dismiss();
            }
        }) {
            @Override
            public String getBodyContentType() {
                // Matches the form fields that getParams returns, which Volley encodes as the
                // request body.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The fields are read when Volley builds the body, so they take the values current
                // at send time.
                Map<String, String> params = new HashMap<String, String>();
                params.put(POSTPARAM_STOREID, SettingsPreference.getStoreID(SearchColorCodeActivity.this));
                params.put(POSTPARAM_SEARCHSTRING, searchString);
                params.put(POSTPARAM_STYLECODE, styleCode);
                return params;
            }
        };

        // Volley's default initial timeout, at most one retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        RequestQueue requestQueue = CommonFunctions.getRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * Expects an object with "Message" and a "Data" array of objects that carry "ColorCode". Any
     * Message other than "Success" shows the no-record text and leaves the spinner alone.
     * Malformed JSON or a missing key throws JSONException, which is printed, and the screen stays
     * as it was. For example, Data [{"ColorCode":"A"},{"ColorCode":"B"}] gives the list ["Select
     * ColorCode","A","B"].
     */
    private void parseColorCodes(String jsonResponse) {
        try {
            JSONObject response = new JSONObject(jsonResponse);
            if (response.getString("Message").equals("Success")) {
                TextView tv = (TextView) findViewById(R.id.tv_searchresultfor);
                tv.setText(" Available ColorCodes for StyleCode \"" + styleCode + "\"");
                JSONArray colorCodeJson = response.getJSONArray("Data");
                // The placeholder takes index 0, which searchByColorCodeClick treats as "nothing
                // chosen".
                colorCodesArrayList.add(0, "Select ColorCode");
                for (int i = 0; i < colorCodeJson.length(); i++) {
                    String colorCodes = colorCodeJson.getJSONObject(i).getString("ColorCode");
                    colorCodesArrayList.add(colorCodes);
                }
                // The simple list layout draws the closed spinner, and the dropdown layout draws
                // the opened list.
                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, colorCodesArrayList);
                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerColorCodes.setAdapter(spinnerAdapter);

            } else {
                TextView tv = (TextView) findViewById(R.id.tv_searchresultfor);
                tv.setText("No record found for search \"" + styleCode + "\"");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Refuses when there is no adapter (no successful answer yet) or when the placeholder is
     * selected. Otherwise it reads the code at the selected index of colorCodesArrayList and
     * starts ShoesListActivity with that code, the style code, the search string and an empty
     * barcode. For example, position 2 in ["Select ColorCode","A","B"] sends "B".
     */
    public void searchByColorCodeClick(View view) {

        if (spinnerColorCodes.getAdapter() == null || spinnerColorCodes.getSelectedItemPosition() == 0) {

            Toast.makeText(this, "Please Select a ColorCode", Toast.LENGTH_SHORT).show();
        } else {

            Intent intent = new Intent(SearchColorCodeActivity.this, ShoesListActivity.class);

            intent.putExtra(KEY_COLORCODE, colorCodesArrayList.get(spinnerColorCodes.getSelectedItemPosition()));
            intent.putExtra("barcode", "");
            intent.putExtra(KEY_STYLECODE, styleCode);
            intent.putExtra("SEARCHSTRING", searchString);
            startActivity(intent);
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listen for connectivity changes while in the foreground; unregistered in onPause

        IntentFilter mIFNetwork = new IntentFilter();
        mIFNetwork.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkBroadcastReceiver, mIFNetwork);

    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkBroadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request still under way answers to this gone screen; its dialog goes with the screen.
        mprogress.dismiss();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the raw answer, or an empty string if none came, so onCreate can either rebuild
        // the spinner or ask the server again.
        outState.putString(KEY_SAVEDCOLORCODES, jsonColorCode);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_placeorder, menu);
        // The first menu item shows the store icon only when the stored emptype is exactly
        // "StoreMan". Any other value, including a missing one (read as ""), gives the sales icon.
        if(DataPreference.getInstance(SearchColorCodeActivity.this).getString("emptype","").equals("StoreMan")){
            menu.getItem(0).setIcon(R.drawable.ic_store_man);
        }
        else {
            menu.getItem(0).setIcon(R.drawable.ic_sales_person);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home closes this screen and goes back to the previous one.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_change_user_type:

                // These flags start OrderListActivity in a new, cleared task, so this screen and
                // the ones under it are removed. The extra asks that screen to change the user
                // type.
                Intent intent = new Intent(SearchColorCodeActivity.this,OrderListActivity.class);
                intent.putExtra("IsChangeUserType", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);
                break;
            case R.id.item_cancel:
                // Same cleared-task start of OrderListActivity, but without the change-user-type
                // extra.
                Intent intentCancel = new Intent(SearchColorCodeActivity.this,OrderListActivity.class);
                intentCancel.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentCancel.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intentCancel.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intentCancel);
                break;
        }
        // Every item, handled or not, is also passed to the superclass, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }


}
