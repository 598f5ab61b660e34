/*
 * Shows the shoes returned by a server search and lets the user pass that list on to the customer
 * screen. On first creation it reads the search criteria from the launching intent and, when
 * connected, sends a Volley POST. That POST is either a barcode lookup or a colour, style and text
 * search. Both responses go through parseJson, which turns the "Data" array into SearchShoeData
 * rows bound to the RecyclerView. The raw response is kept in jsonShoeList and saved in the
 * instance state, so a recreated activity rebuilds the list without a new request. A connectivity
 * receiver is registered only between onResume and onPause, and the menu returns to
 * OrderListActivity with the back stack cleared.
 */
package com.example.hakunamatata.shoesticket.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.example.hakunamatata.shoesticket.adapter.SearchShoeAdapter;
import com.example.hakunamatata.shoesticket.model.SearchShoeData;
import com.example.hakunamatata.shoesticket.preferences.DataPreference;
import com.example.hakunamatata.shoesticket.preferences.SettingsPreference;
import com.example.hakunamatata.shoesticket.receivers.NetworkBroadcastReceiver;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class ShoesListActivity shows the list of searched shoes based on searched catergory
 */

public class ShoesListActivity extends AppCompatActivity
{
    /**
     * Log tag used by every Log call in this class.
     */
    private static final String TAG = "ShoesListActivity";
    /**
     * barcode defaults to "" when the extra is missing, and onCreate tests that value to pick the
     * search; the colour, style and store values are put into the form body as they are.
     */
    String barcode, storeID, searchColor, searchStyle;
    /**
     * Temporary for the row being built in parseJson before it is appended to the list.
     */
    SearchShoeData searchShoeData;
    RecyclerView recyclerSearchShoe;
    /**
     * Rows shown by the adapter and also sent whole to CustomerActivity by btnPublish; parseJson
     * appends to it and never clears it.
     */
    ArrayList<SearchShoeData> searchShoeDataList = new ArrayList<>();
    SearchShoeAdapter searchShoeAdapter;
    /**
     * Form field names of the POST bodies; they must match what the server endpoints read.
     */
    private String POSTPARAM_COLORCODE = "ColorCode";
    private String POSTPARAM_BARCODE = "ProductBarcode";
    private String POSTPARAM_STOREID = "StoreID";
    private String POSTPARAM_STYLECODE = "StyleCode";
    private String POSTPARAM_SEARCHSTRING = "SearchString";
    /**
     * custname starts empty, is forwarded to CustomerActivity and is replaced by that screen's
     * result.
     */
    String custname="", searchString = "";
    /**
     * Used both as the Intent extra key and as the key of the list inside that Bundle in
     * btnPublish.
     */
    public static final String KEY_SELECTEDSHOELIST = "selectedShoeList";
    /**
     * Static, so it is shared by all instances and survives activity recreation; the click
     * callback in parseJson shows the publish button only while it is above zero.
     */
    public static int countSelected = 0;
    public static final String KEY_PRODUCTBAROCDE = "barcode";
    /**
     * Spinner hidden on a response, on an error or on a non-success message.
     */
    CircularProgressView progress_view;
    /**
     * Created in onCreate and registered only between onResume and onPause.
     */
    private NetworkBroadcastReceiver networkBroadcastReceiver;
    /**
     * Raw body of the last response; it stays empty until one arrives, and onCreate treats empty
     * as the signal to request again after recreation.
     */
    String jsonShoeList = "";
    /**
     * Instance-state key under which jsonShoeList is saved.
     */
    public final String KEY_SAVEDJSON = "SAVEDJSON";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shoes_list);
        networkBroadcastReceiver = new NetworkBroadcastReceiver();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The extras carry the search criteria; without them the method returns before the views
        // are bound and before any request.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            storeID = SettingsPreference.getStoreID(this);
            // The "" default keeps barcode non-null, so the equals test below cannot throw.
            barcode = bundle.getString("barcode", "");
            searchColor = bundle.getString(SearchColorCodeActivity.KEY_COLORCODE);
            searchStyle = bundle.getString(SearchColorCodeActivity.KEY_STYLECODE);
            searchString = bundle.getString("SEARCHSTRING");

            Log.d(TAG, "onCreate data: StoreID : " + storeID);
            Log.d(TAG, "onCreate data: barcode from CustomerActivity : " + barcode);
            Log.d(TAG, "onCreate data: StyleCode text from SearchStyleCodeActivity : " + searchStyle);
            Log.d(TAG, "onCreate data: ColorCode from SearchColorCodeActivity : " + searchColor);
            Log.d(TAG, "onCreate data: search string from SearchStyleCodeActivity : " + searchString);
        }
        else
        {
            return;
        }

        progress_view = (CircularProgressView) findViewById(R.id.progress_view);
        recyclerSearchShoe = (RecyclerView) findViewById(R.id.recyclerSearchShoe);
        CommonFunctions.setVerticalRecyclerView(this, recyclerSearchShoe);

        // A fresh start sends a request; a recreated activity rebuilds the list from the JSON
        // saved in onSaveInstanceState and sends no request, unless no answer had come.
        if (savedInstanceState == null || savedInstanceState.getString(KEY_SAVEDJSON, "").isEmpty())
        {
            // With no connection nothing is requested and the list stays empty.
            if (CommonFunctions.isConnected(this))
            {
                // A non-empty barcode wins. For example, barcode "" with style and colour codes
                // set sends the colour/style request instead.
                if (!barcode.equals(""))
                {
                    searchShoesByBarcode();
                }
                else
                {
                    searchShoesByText();
                }

            }
        }else{
            // Both calls read the same saved string, so the next onSaveInstanceState stores it
            // again unchanged.
            parseJson(savedInstanceState.getString(KEY_SAVEDJSON));
            jsonShoeList = savedInstanceState.getString(KEY_SAVEDJSON);
        }
    }

    /**
     * For searching shoe list collection by color code, style code and search string
     */
    private void searchShoesByText()
    {
        //Construct a new Request object and add it to the RequestQueue
        StringRequest stringRequest = new StringRequest(Request.Method.POST, SettingsPreference.getIPAddress(this) + "/QuikKixAPP/api/Shoe/GetProductsByColorAndStyleCode/",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        // Hidden first so the spinner disappears whatever the body holds.
                        progress_view.setVisibility(View.GONE);
                        Log.d(TAG, "onResponse: " + response);
                        if (response != null)
                        {
                            parseJson(response);
                            // Stored even when parseJson finds no "Success", so a recreated
                            // activity re-parses the same body and shows the same result.
                            jsonShoeList = response;
                        }
                        else
                        {
                            ((TextView) findViewById(R.id.tv_searchresultfor)).setText("No Products Found");
                        }
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Log.e(TAG, "onErrorResponse: " + error.getMessage());
                progress_view.setVisibility(View.GONE);
                ((TextView) findViewById(R.id.tv_searchresultfor)).setText("No Products Found");
            }
        })
        {
            @Override
            public String getBodyContentType()
            {
                // Form encoding makes Volley send the getParams map as key=value pairs.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                // The style, colour and search values come from intent extras and are null if
                // those extras were absent.
                Map<String, String> params = new HashMap<String, String>();
                params.put(POSTPARAM_STOREID, storeID);
                params.put(POSTPARAM_STYLECODE, searchStyle);
                params.put(POSTPARAM_COLORCODE, searchColor);
                params.put(POSTPARAM_SEARCHSTRING, searchString);
                return params;
            }
        };
        // Volley's default initial timeout, retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Volley delivers the listener callbacks above on the main thread, which lets them touch
        // views directly.
        RequestQueue requestQueue = CommonFunctions.getRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * For searching shoes list collection by barcode
     */
    private void searchShoesByBarcode()
    {
        //Construct a new Request object and add it to the RequestQueue
        StringRequest stringRequest = new StringRequest(Request.Method.POST, SettingsPreference.getIPAddress(this) + "/QuikKixAPP/api/Shoe/ScanProduct/",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        progress_view.setVisibility(View.GONE);
                        Log.d(TAG, "onResponse: " + response);
                        if (response != null)
                        {
                            parseJson(response);
                            jsonShoeList = response;
                        }
                        else
                        {
                            ((TextView) findViewById(R.id.tv_searchresultfor)).setText("No Products Found");
                        }
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Log.e(TAG, "onErrorResponse: " + error.getMessage());
                progress_view.setVisibility(View.GONE);
                ((TextView) findViewById(R.id.tv_searchresultfor)).setText("No Products Found");
            }
        })
        {
            @Override
            public String getBodyContentType()
            {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> params = new HashMap<String, String>();
                // Only barcode and store are sent; the style, colour and text criteria play no
                // part on this path.
                params.put(POSTPARAM_BARCODE, barcode);
                params.put(POSTPARAM_STOREID, storeID);
                return params;
            }
        };
        // Volley's default initial timeout, retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        RequestQueue requestQueue = CommonFunctions.getRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * Never changed in the shown code, so the insertion notice in parseJson always names position
     * 0.
     */
    private int requestCount = 0;

    /**
     * Expects an object whose "Message" is exactly "Success" and whose "Data" is an array of
     * product objects. Each of the sixteen string fields is required, so one missing key throws
     * JSONException and the screen shows "No Products Found". Rows appended before the throw stay
     * in the list.
     */
    private void parseJson(String response)
    {
        try
        {
            JSONObject jsonObjectResponse = new JSONObject(response);
            // A missing "Message" throws into the catch below; any value other than "Success"
            // takes the else branch.
            if (jsonObjectResponse.getString("Message").equals("Success"))
            {
                JSONArray searchJson = jsonObjectResponse.getJSONArray("Data");
                Log.d(TAG, "onResponse JSON parse : " + searchJson.toString());
                // For example, a Data array of 3 objects appends 3 rows, while an empty array
                // appends none and still shows the empty list.
                for (int i = 0; i < searchJson.length(); i++)
                {
                    JSONObject productObject = searchJson.getJSONObject(i);
                    String ID = productObject.getString("ID");
                    String ShoeName = productObject.getString("ShoeName");
                    String StockCode = productObject.getString("StockCode");
                    String StyleCode = productObject.getString("StyleCode");
                    String ColorCode = productObject.getString("ColorCode");
                    String StyleName = productObject.getString("StyleName");
                    String ColorName = productObject.getString("ColorName");
                    String Size = productObject.getString("Size");
                    String Quantity = productObject.getString("Quantity");
                    String Description = productObject.getString("Description");
                    String Prod_id = productObject.getString("Prod_id");
                    String Prod_barcode = productObject.getString("Prod_barcode");
                    String Prod_barcode1 = productObject.getString("Prod_barcode1");
                    String Prod_barcode2 = productObject.getString("Prod_barcode2");
                    String Prod_prodname = productObject.getString("Prod_prodname");
                    String Prod_storenumber = productObject.getString("Prod_storenumber");

                    searchShoeData = new SearchShoeData(ID, ShoeName, StockCode, StyleCode, ColorCode, StyleName, ColorName, Size, Quantity, Description,
                            Prod_id, Prod_barcode, Prod_barcode1, Prod_barcode2, Prod_prodname, Prod_storenumber);
                    searchShoeDataList.add(searchShoeData);
                }

                // A new adapter is built on every successful parse, but it is attached only when
                // the list has none; later parses reach the attached adapter only through the
                // insertion notice.
                searchShoeAdapter = new SearchShoeAdapter(ShoesListActivity.this, searchShoeDataList, new SearchShoeAdapter.MyClickListner()
                {
                    @Override
                    public void onClick(String shoeID, String prod_storenumber)
                    {
                        // The button follows the shared countSelected at the moment of the click;
                        // the shoeID and store number passed in are not read here.
                        if (countSelected > 0)
                        {
                            findViewById(R.id.btnPublish).setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            findViewById(R.id.btnPublish).setVisibility(View.GONE);
                        }
                    }
                });
                if (recyclerSearchShoe.getAdapter() == null)
                {
                    recyclerSearchShoe.setAdapter(searchShoeAdapter);
                }
                else
                {
                    // Announces one inserted item at requestCount to the adapter already attached.
                    recyclerSearchShoe.getAdapter().notifyItemInserted(requestCount);
                }
                recyclerSearchShoe.setVisibility(View.VISIBLE);
            }
            else
            {
                // Also reached on the restore path, where no request ran and the spinner would
                // otherwise stay visible.
                progress_view.setVisibility(View.GONE);
                ((TextView) findViewById(R.id.tv_searchresultfor)).setText("No Products Found");
            }
        }
        catch (JSONException e)
        {
            ((TextView) findViewById(R.id.tv_searchresultfor)).setText("No Products Found");
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saves the raw string rather than parsed rows; an empty string makes onCreate request
        // again.
        outState.putString(KEY_SAVEDJSON, jsonShoeList);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_placeorder, menu);
        // Only the exact stored value "StoreMan" picks the store-man icon for the first menu item;
        // any other value, including a missing one, gets the salesperson icon.
        if (DataPreference.getInstance(this).getString("emptype", "").equals("StoreMan"))
        {
            menu.getItem(0).setIcon(R.drawable.ic_store_man);
        }
        else
        {
            menu.getItem(0).setIcon(R.drawable.ic_sales_person);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
            case android.R.id.home:
                // The up arrow just closes this screen, returning to whichever screen launched it.
                finish();
                break;
            case R.id.item_cancel:
                Intent intentCancel = new Intent(this, OrderListActivity.class);
                intentCancel.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // CLEAR_TASK together with NEW_TASK drops the whole back stack, leaving the order
                // list as the only screen.
                intentCancel.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intentCancel.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentCancel);
                break;
            case R.id.action_change_user_type:
                Intent intent = new Intent(this, OrderListActivity.class);
                // Same reset as the cancel item, plus an extra that OrderListActivity can read to
                // change the user type.
                intent.putExtra("IsChangeUserType", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
        }
        // Handled items still fall through to the superclass, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Pairs with the registration in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(networkBroadcastReceiver);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        IntentFilter mIFNetwork = new IntentFilter();
        mIFNetwork.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Connectivity changes are received only while the activity is in the foreground.
        registerReceiver(networkBroadcastReceiver, mIFNetwork);
    }

    /**
     * Sends the entire row list, not only the selected rows, together with the current customer
     * name, and waits for a result under request code 1.
     */
    public void btnPublish(View view)
    {
        Intent intent = new Intent(this, CustomerActivity.class);
        Bundle bundle = new Bundle();
        // putSerializable needs the list's elements to be Serializable for the Bundle to carry
        // them.
        bundle.putSerializable(KEY_SELECTEDSHOELIST, searchShoeDataList);
        intent.putExtra(KEY_SELECTEDSHOELIST, bundle);
        intent.putExtra("custname", custname);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only request code 1 from btnPublish is handled; a cancelled result keeps the previous
        // name.
        if (requestCode == 1)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // If the result carries no "custname" extra, custname becomes null and is
                // forwarded that way on the next publish.
                custname = data.getStringExtra("custname");
            }
        }
    }
}
