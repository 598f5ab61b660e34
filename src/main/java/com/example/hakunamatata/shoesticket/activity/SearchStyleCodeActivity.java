/*
 * Lists the style codes that match a search string and opens the color screen for the one tapped.
 * onCreate reads the search string and sets up a vertical RecyclerView. It then either rebuilds
 * the list from a response saved in the instance state or, when connected, shows a blocking dialog
 * and calls getStyleCode. That request posts the store ID and search string, keeps the raw answer
 * in jsonStyleCode and hands it to parseStyleCode. parseStyleCode turns each entry into a
 * StyleCodeData item, and the adapter's click listener starts SearchColorCodeActivity with the
 * chosen style under KEY_STYLE.
 */
package com.example.hakunamatata.shoesticket.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.hakunamatata.shoesticket.CommonFunctions;
import com.example.hakunamatata.shoesticket.R;
import com.example.hakunamatata.shoesticket.adapter.SearchStyleCodeAdapter;
import com.example.hakunamatata.shoesticket.model.StyleCodeData;
import com.example.hakunamatata.shoesticket.preferences.DataPreference;
import com.example.hakunamatata.shoesticket.preferences.SettingsPreference;
import com.example.hakunamatata.shoesticket.receivers.NetworkBroadcastReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchStyleCodeActivity extends AppCompatActivity {

    private static final String TAG = "SearchStyleCodeActivity";
    /**
     * SearchColorCodeActivity reads the chosen style from the extra under this key.
     */
    public static String KEY_STYLE = "style";

    private ProgressDialog mprogress;
    /**
     * Items are appended here and handed to the adapter, and the adapter draws the rows from this
     * list.
     */
    ArrayList<StyleCodeData> styleCodeDatas = new ArrayList<>();
    SearchStyleCodeAdapter searchStyleCodeAdapter;
    /**
     * Holds only the item built most recently in the parse loop.
     */
    StyleCodeData styleCodeData;
    private NetworkBroadcastReceiver networkBroadcastReceiver;
    String searchString;
    RecyclerView recyclerViewStyleCode;
    /**
     * Raw text of the last answer. It stays empty until a response arrives, and an empty saved
     * value makes onCreate ask the server again.
     */
    private String jsonStyleCode = "";

    private String KEY_SAVEDSTYLE = "STYLECODE";
    private String POSTPARAM_SEARCHSTRING = "SearchString";
    private String POSTPARAM_STOREID = "StoreID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_style_code);
        networkBroadcastReceiver = new NetworkBroadcastReceiver();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Search Style");
        toolbar.setTitleTextColor(Color.parseColor("#9a9b9c"));
        toolbar.setNavigationIcon(R.drawable.ic_back);
        setSupportActionBar(toolbar);

        mprogress = new ProgressDialog(this);
        mprogress.setCanceledOnTouchOutside(false);
        mprogress.setCancelable(false); // blocks UI


        mprogress.setMessage("Please wait...");


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            searchString = extras.getString("SEARCHSTRING");
        }

        recyclerViewStyleCode = (RecyclerView) findViewById(R.id.recyclerViewStyle);
        // The layout manager is set up before any adapter is attached in parseStyleCode.
        CommonFunctions.setVerticalRecyclerView(this, recyclerViewStyleCode);

        // On recreation after an answer, the list is rebuilt from the saved raw response instead of
        // a new request. jsonStyleCode is restored so the next save keeps it. Before an answer came,
        // the response saved is empty and is asked again.
        if (savedInstanceState != null && !savedInstanceState.getString(KEY_SAVEDSTYLE, "").isEmpty()) {

            parseStyleCode(savedInstanceState.getString(KEY_SAVEDSTYLE));
            jsonStyleCode = savedInstanceState.getString(KEY_SAVEDSTYLE);
        } else {
            // When offline, no request is sent and no dialog shows, so the list gets no adapter.
            if (CommonFunctions.isConnected(this)) {
                mprogress.show();
                getStyleCode();

            }
        }


    }

    /**
     * Builds a form-encoded POST to the configured server address plus the style path and queues
     * it with one retry. Volley answers later on the main thread. On success the raw text is
     * stored before parsing so it survives recreation. On error the failure is only logged and the
     * dialog closed.
     */
    public void getStyleCode() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, SettingsPreference.getIPAddress(SearchStyleCodeActivity.this) + "/QuikkixApp/api/Shoe/SearchStyleCodes", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: " + response);
                mprogress.dismiss();

                if (response != null) {
                    jsonStyleCode = response;
                    parseStyleCode(response);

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
                // Matches the form fields from getParams, which Volley encodes as the request
                // body.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The fields are read when Volley builds the body. A null searchString, from
                // missing extras, is put in as null.
                Map<String, String> params = new HashMap<String, String>();
                params.put(POSTPARAM_STOREID, SettingsPreference.getStoreID(SearchStyleCodeActivity.this));
                params.put(POSTPARAM_SEARCHSTRING, searchString);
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
     * Expects an object with "Message" and a "Data" array of objects that carry "StyleCode" and
     * "ProductDesc". For example, Data [{"StyleCode":"S1","ProductDesc":"Runner"}] adds one item,
     * StyleCodeData("S1","Runner"). Any Message other than "Success" shows the no-records text,
     * and malformed JSON or a missing key is printed and leaves the screen as it was.
     */
    void parseStyleCode(String stringJSON) {

        try {
            JSONObject response = new JSONObject(stringJSON);
            if (response.getString("Message").equals("Success")) {
                TextView tv = (TextView) findViewById(R.id.tv_searchresultfor);
                tv.setText(" Available Stylecode for search \"" + searchString + "\"");
                JSONArray styleCodeJson = response.getJSONArray("Data");
                for (int i = 0; i < styleCodeJson.length(); i++) {
                    JSONObject styleCodeObject = styleCodeJson.getJSONObject(i);
                    String stylecode = styleCodeObject.getString("StyleCode");
                    String description = styleCodeObject.getString("ProductDesc");
                    styleCodeData = new StyleCodeData(stylecode, description);
                    styleCodeDatas.add(styleCodeData);
                }


                // A new adapter with its click listener is built on each successful parse. The
                // listener gets the style string of the tapped row.
                searchStyleCodeAdapter = new SearchStyleCodeAdapter(SearchStyleCodeActivity.this, styleCodeDatas, new SearchStyleCodeAdapter.MyClickListner() {
                    @Override
                    public void onClick(String selectedStyle) {

                        // Passes the search string, an empty barcode and the chosen style on to
                        // the color screen.
                        Intent intent = new Intent(SearchStyleCodeActivity.this, SearchColorCodeActivity.class);
                        intent.putExtra("SEARCHSTRING", searchString);
                        intent.putExtra("barcode", "");
                        intent.putExtra(KEY_STYLE, selectedStyle);

                        startActivity(intent);
                    }

                });
                // Only the first adapter is attached. Later parses just notify the adapter already
                // set on the RecyclerView.
                if (recyclerViewStyleCode.getAdapter() == null) {
                    recyclerViewStyleCode.setAdapter(searchStyleCodeAdapter);
                } else {
                    recyclerViewStyleCode.getAdapter().notifyDataSetChanged();
                }
                // The list is made visible only after a successful answer.
                recyclerViewStyleCode.setVisibility(View.VISIBLE);
            }
            else
            {
                TextView tv = (TextView) findViewById(R.id.tv_searchresultfor);
                // The list is left untouched here, so anything shown before stays.
                tv.setText(" No records found for search \"" + searchString + "\"");
            }


        } catch (JSONException e) {
            // A malformed answer is only printed, and no message reaches the user.
            e.printStackTrace();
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
        // the list or ask the server again.
        outState.putString(KEY_SAVEDSTYLE, jsonStyleCode);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_placeorder, menu);
        // The first menu item shows the store icon only for the stored emptype "StoreMan". Any
        // other value, including a missing one, gives the sales icon.
        if(DataPreference.getInstance(SearchStyleCodeActivity.this).getString("emptype","").equals("StoreMan")){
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
                Intent intent = new Intent(SearchStyleCodeActivity.this,OrderListActivity.class);
                intent.putExtra("IsChangeUserType", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);
                break;
            case R.id.item_cancel:
                // Same cleared-task start of OrderListActivity, without the change-user-type
                // extra.
                Intent intentCancel = new Intent(SearchStyleCodeActivity.this,OrderListActivity.class);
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
