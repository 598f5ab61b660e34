/*
 * Shows a shared list of shoe order tickets in a RecyclerView and drives each ticket's workflow
 * through HTTP form posts sent with Volley. A single row layout is picked for the whole list from
 * the stored employee type: a store-man layout, or a sales-person layout. Binding a row fills its
 * text and colors from its OrderData, restores its slide panel, starts its per-ticket elapsed-time
 * clock and wires its click listeners. The stage button picks a flow from its label. SCAN goes to
 * the listener. CANCEL asks, posts a cancel request, removes the row and sends a notification.
 * FINISH asks about the purchase, posts a stock update and then a stage update. Any other label
 * posts a stage update directly. The ticket list, the flag lists and the clocks are static, so
 * every adapter instance shares them, and each flag list must stay index-aligned with orderDatas.
 */
package com.example.hakunamatata.shoesticket.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.hakunamatata.shoesticket.CommonFunctions;
import com.example.hakunamatata.shoesticket.R;
import com.example.hakunamatata.shoesticket.model.OrderData;
import com.example.hakunamatata.shoesticket.preferences.DataPreference;
import com.example.hakunamatata.shoesticket.preferences.SettingsPreference;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "OrderListAdapter";
    /**
     * View type codes returned by getItemViewType; any employee type other than "SalesPerson",
     * including an empty one, gets the store-man layout.
     */
    private static final int VIEW_SALES_PERSON = 0, VIEW_STORE_MAN = 1;
    /**
     * Static so the static flag helpers can size their lists from it; the constructor overwrites
     * it, so all instances see the list given most recently.
     */
    public static List<OrderData> orderDatas;
    /**
     * Slide panel expanded state per row, index-aligned with orderDatas; onBindViewHolder reads it
     * with get(position), so a list shorter than orderDatas throws IndexOutOfBoundsException
     * there.
     */
    private static List<Boolean> mIsSlideClicked = new ArrayList<>();
    /**
     * Grown, shrunk and reset together with mIsSlideClicked by the static helpers, so both lists
     * always have one entry per ticket.
     */
    private static List<Boolean> mUpdateTicketStageClicked = new ArrayList<>();
    /**
     * The running clock of each ticket, by ticket ID.
     */
    public static Map<String, Handler> timerHandlers = new HashMap<>();
    /**
     * Read on each sales-person bind, so a change shows only on rows bound after it.
     */
    public static boolean viewAllTickets = false;

    /**
     * Used for preference reads, dialogs, toasts, drawables and the request queue.
     */
    private Context context;
    /**
     * Receives SCAN clicks; the adapter itself sends no request for that stage.
     */
    MyClickListner myClickListner;
    /**
     * One modal dialog shared by the stock, stage and cancel requests; each response or error
     * listener dismisses it.
     */
    private ProgressDialog mProgress;

    /**
     * Form field names posted to the server; StockUpdate carries "yes" or "no" from the finish
     * dialog.
     */
    private final String POSTPARAM_TICKETID = "TicketID";
    private final String POSTPARAM_EMPLOYEEID = "EmployeeID";
    private final String POSTPARAM_TICKETSTAGE = "TicketStage";
    private final String POSTPARAM_SHOEID = "ShoeID";
    private final String POSTPARAM_QUANTITY = "Quantity";
    private final String POSTPARAM_YESORNO = "StockUpdate";

    @Override
    public int getItemViewType(int position) {
        // The same stored value is read for every position, so all rows of the list get one view
        // type.
        String empType = DataPreference.getInstance(context).getString(DataPreference.KEY_EMPTYPE, "");
        if (empType.equals("SalesPerson")) {
            return VIEW_SALES_PERSON;
        } else {
            return VIEW_STORE_MAN;
        }
    }

    public interface MyClickListner {
        /**
         * Hands over the row's views along with the ticket, so the receiver can change the row
         * directly.
         */
        void scanClick(String ticketID, String ticketStage, int position, Button btn_scan, RelativeLayout relativeLayout_top, LinearLayout linearLayout_slide);
    }

    public OrderListAdapter(Context context, List<OrderData> orderDatas, MyClickListner myClickListner) {
        // Not cancelable, so the user cannot dismiss it while a request is running.
        mProgress = new ProgressDialog(context);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setCancelable(false);
        mProgress.setMessage("Updating ticket stage...");
        // Assigns the static list, which must happen before initClickedItems, since that method
        // sizes the flag lists from it.
        this.orderDatas = orderDatas;
        this.context = context;
        this.myClickListner = myClickListner;
        initClickedItems();
        // The clocks of an earlier adapter tick its rows, not these, so they stop here.
        for (Handler handler : timerHandlers.values()) {
            handler.removeCallbacksAndMessages(null);
        }
        // startTimer skips any ticket ID already in the map, so clearing it lets the rows of this
        // list start fresh clocks.
        timerHandlers.clear();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Store-man rows use row_order, sales-person rows row_order_salesperson; both layouts
        // expose the same view IDs.
        if (viewType == VIEW_STORE_MAN) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_order, parent, false);
            return new StoreManViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_order_salesperson, parent, false);
            return new SalesPersonViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Both branches fill the same fields. They differ only in which stage button they show and
        // which label it gets.
        if (holder.getItemViewType() == VIEW_STORE_MAN) {
            final StoreManViewHolder storeManViewHolder = (StoreManViewHolder) holder;
            final OrderData orderData = orderDatas.get(position);

            // Recycled views keep whatever panel state they had before, so the stored flag is
            // applied on every bind.
            if (mIsSlideClicked.get(position)) {
                slideDown(storeManViewHolder.btn_slide, storeManViewHolder.linearLayout_slide);
            } else {
                slideUp(storeManViewHolder.btn_slide, storeManViewHolder.linearLayout_slide);
            }

            /*Set data*/
            storeManViewHolder.tv_ticketid.setText("#" + orderData.getTicketID());
            // CreatedDate holds elapsed time as minutes and seconds; for example "3:5" is shown as
            // "03:05".
            storeManViewHolder.tv_time.setText(getPerfectTime(orderData.getCreatedDate()));
            // Called on every bind, including the rebinds the clock itself triggers each second.
            // startTimer returns at once when the ticket already has a clock.
            startTimer(orderData.getTicketID(), orderData.getCreatedDate(), position);
            storeManViewHolder.tv_sometext.setText(orderData.getRackLocation() + " | " + orderData.getStyleCode());
            storeManViewHolder.tv_colorsize.setText(orderData.getColorCode() + " | " + orderData.getSize());
            storeManViewHolder.tv_custname.setText(orderData.getCustomerName());
            storeManViewHolder.tv_salesperson.setText(orderData.getEmployeeName());
            storeManViewHolder.tv_currentstock.setText(orderData.getCurrentStock());

            /*Set colors*/
            storeManViewHolder.relativeLayout_top.setBackgroundColor(Color.parseColor(orderData.getTicketBackgroundColor()));
            // Color.parseColor throws IllegalArgumentException for strings it does not recognize,
            // so the server's color values must be in a form such as #RRGGBB.
            storeManViewHolder.linearLayout_slide.setBackgroundColor(Color.parseColor(orderData.getTicketGoneColor()));
            storeManViewHolder.btn_scan.setBackgroundColor(Color.parseColor(orderData.getTicketButtonColor()));

            /*Button next ticket stage text set*/
            storeManViewHolder.btn_scan.setText(orderData.getTicketNextStage());

            /*Hide "FINISH" button*/
            if (orderData.getTicketNextStage().equals("FINISH")) {
                // Store-man rows never show a FINISH button; only the sales-person layout can
                // start a finish.
                storeManViewHolder.btn_scan.setVisibility(View.GONE);
            } else {
                storeManViewHolder.btn_scan.setVisibility(View.VISIBLE);
            }
            // When the server marks the order "deactive", the button is hidden and the row is
            // removed after 2 seconds, from where it stands then. The index check stops a second
            // removal when the row is bound again within that delay and posts another runnable.
            if (orderData.getOrderStatus().equals("deactive")) {
                Log.d(TAG, "onBindViewHolder: position " + position);
                storeManViewHolder.btn_scan.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int index = orderDatas.indexOf(orderData);
                        if (index >= 0) {
                            removeTicketAt(index);
                            Toast.makeText(context, "Ticket ID " + orderData.getTicketID() + " is Finished", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 2000);
            }

            /*Handle click of top and "slide" button*/
            slideUpDownButtonClick(position, storeManViewHolder.relativeLayout_top, storeManViewHolder.btn_slide, storeManViewHolder.linearLayout_slide);

            /*HANDLE TICKET STAGE BUTTON CLICK*/
            handleTicketStageButton(position, storeManViewHolder.btn_scan, storeManViewHolder.relativeLayout_top, storeManViewHolder.linearLayout_slide, storeManViewHolder.tv_ticketid, orderData.getEmployeeID(), orderData.getShoeID());

        } else {
            // Sales-person branch: the same fields and colors, but the stage button becomes either
            // FINISH or CANCEL.
            final SalesPersonViewHolder salesPersonViewHolder = (SalesPersonViewHolder) holder;

            if (mIsSlideClicked.get(position)) {
                slideDown(salesPersonViewHolder.btn_slide, salesPersonViewHolder.linearLayout_slide);
            } else {
                slideUp(salesPersonViewHolder.btn_slide, salesPersonViewHolder.linearLayout_slide);
            }

            final OrderData orderData = orderDatas.get(position);

            /*Set data*/
            salesPersonViewHolder.tv_ticketid.setText("#" + orderData.getTicketID());
            salesPersonViewHolder.tv_time.setText(getPerfectTime(orderData.getCreatedDate()));
            startTimer(orderData.getTicketID(), orderData.getCreatedDate(), position);
            salesPersonViewHolder.tv_sometext.setText(orderData.getRackLocation() + " | " + orderData.getStyleCode());
            salesPersonViewHolder.tv_colorsize.setText(orderData.getColorCode() + " | " + orderData.getSize());
            salesPersonViewHolder.tv_custname.setText(orderData.getCustomerName());
            salesPersonViewHolder.tv_salesperson.setText(orderData.getEmployeeName());
            salesPersonViewHolder.tv_currentstock.setText(orderData.getCurrentStock());

            /*Set colors*/
            salesPersonViewHolder.relativeLayout_top.setBackgroundColor(Color.parseColor(orderData.getTicketBackgroundColor()));
            salesPersonViewHolder.linearLayout_slide.setBackgroundColor(Color.parseColor(orderData.getTicketGoneColor()));
            salesPersonViewHolder.btn_scan.setBackgroundColor(Color.parseColor(orderData.getTicketButtonColor()));

            /*Button next ticket stage text set*/
            salesPersonViewHolder.btn_scan.setText(orderData.getTicketNextStage());

            /*Hide the button when viewing all tickets*/
            if (viewAllTickets) {
                // Hidden here, and the listener further down is not attached either while viewing
                // all tickets.
                salesPersonViewHolder.btn_scan.setVisibility(View.GONE);
            }

            if (!viewAllTickets) {
                // A sales person can only finish or cancel. Any next stage other than FINISH is
                // relabelled CANCEL; for example, a next stage of SCAN shows as CANCEL.
                if (orderData.getTicketNextStage().equals("FINISH")) {
                    salesPersonViewHolder.btn_scan.setVisibility(View.VISIBLE);
                } else {
                    salesPersonViewHolder.btn_scan.setText("CANCEL");
                    salesPersonViewHolder.btn_scan.setVisibility(View.VISIBLE);
                }
            }

            /*Handle click of top and "slide" button*/
            slideUpDownButtonClick(position, salesPersonViewHolder.relativeLayout_top, salesPersonViewHolder.btn_slide, salesPersonViewHolder.linearLayout_slide);

            /*HANDLE TICKET STAGE BUTTON CLICK*/
            if (!viewAllTickets) {
                handleTicketStageButton(position, salesPersonViewHolder.btn_scan, salesPersonViewHolder.relativeLayout_top, salesPersonViewHolder.linearLayout_slide, salesPersonViewHolder.tv_ticketid, orderData.getEmployeeID(), orderData.getShoeID());
            }
        }
    }

    @Override
    public int getItemCount() {
        // Sized from the shared static list, so a removal by any instance changes this count.
        return orderDatas.size();
    }

    /*
    * Handle Button Scan/"UpdateTicketStage"
    * */
    boolean isRemoving = false;
    /**
     * Sets the stage button's listener. At click time it reads the ticket ID and the stage from
     * the row's own views, not from orderDatas, so the visible label decides the flow. The field
     * isRemoving above is shared by all rows, so while one finish is running, a FINISH click on
     * any row is refused.
     */
    private void handleTicketStageButton(final int position, final Button btn_scan, final RelativeLayout relativeLayout_top, final LinearLayout linearLayout_slide, final TextView tv_ticketid, final String employeeID, final String shoeID) {
        btn_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row shows the ID with a leading "#", for example "#123", which gives "123"
                // here.
                final String ticketID = tv_ticketid.getText().toString().replace("#", "");
                // The label is posted as the current stage; FINISH, SCAN and CANCEL pick their own
                // flows below.
                final String ticketStage = btn_scan.getText().toString();
                Log.d(TAG, "onClick: Ticket ID            : " + ticketID);
                Log.d(TAG, "onClick: Current Ticket Stage : " + ticketStage);

                if (ticketStage.equals("FINISH")) {
                    // isRemoving allows one finish flow at a time. It becomes true when a request
                    // starts. It is cleared when the flow ends: after a deactive row is removed,
                    // on a request error, or when an answer removes no row.
                    if (!isRemoving) {
                        // Both answers run the same stock-then-stage chain and differ only in the
                        // StockUpdate value.
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("Finish");
                        builder.setMessage("Did Customer Purchased the Product?");
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Connectivity is checked before isRemoving is set, so an offline
                                // attempt leaves the row free for another try.
                                if (CommonFunctions.isConnected(context)) {
                                    isRemoving = true;
                                    updateStockQuantity(ticketID, employeeID, shoeID
                                            , "yes"
                                            , ticketStage
                                            , position
                                            , btn_scan
                                            , relativeLayout_top
                                            , linearLayout_slide);
                                } else {
                                    Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (CommonFunctions.isConnected(context)) {
                                    isRemoving = true;
                                    updateStockQuantity(ticketID, employeeID, shoeID
                                            , "no"
                                            , ticketStage
                                            , position
                                            , btn_scan
                                            , relativeLayout_top
                                            , linearLayout_slide);
                                } else {
                                    Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        builder.show();
                    } else {
                        Toast.makeText(context, "Please wait while other ticket is removing", Toast.LENGTH_SHORT).show();
                    }
                } else if (ticketStage.equals("SCAN")) {
                    // Position and views are those captured when the row was last bound.
                    myClickListner.scanClick(ticketID, ticketStage, position, btn_scan, relativeLayout_top, linearLayout_slide);
                } else {
                    // ticketStage already holds this label, so CANCEL is a sales-person row asking
                    // to cancel; any other label is posted as the current stage.
                    if (btn_scan.getText().toString().equals("CANCEL")) {
                        openCancelDialog(tv_ticketid.getText().toString().replace("#", ""), position);
                    } else {
                        if (CommonFunctions.isConnected(context)) {
                            // Shown here and dismissed by updateTicketStage's listeners. The
                            // finish path shows it in updateStockQuantity instead.
                            mProgress.show();
                            updateTicketStage(context, ticketID, ticketStage, position, btn_scan, relativeLayout_top, linearLayout_slide);
                        } else {
                            Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }

    /**
     * The No button has a null listener, so it only closes the dialog.
     */
    private void openCancelDialog(final String ticketid, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Cancel");
        builder.setMessage("Are you sure? You want to cancel this ticket?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The position is passed along, but makeCancelRequest finds the row again by
                // ticket ID.
                makeCancelRequest(ticketid, position);
            }
        });
        builder.setNegativeButton("No", null);
        builder.show();
    }

    /**
     * Posts the ticket ID to the cancel endpoint. The row is removed and the cancel notification
     * sent only when the answer's Message is "Success". A missing Message field throws
     * JSONException, which is caught and logged.
     */
    private void makeCancelRequest(final String ticketid, final int position) {
        Log.d(TAG, "makeCancelRequest: " + ticketid);
        mProgress.setMessage("Please wait");
        mProgress.show();
        // The base address comes from the stored settings, and the API path is appended to it; the
        // other requests build their URLs the same way.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, SettingsPreference.getIPAddress(context) + "/QuikKixAPP/api/Ticket/CancelTicket",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mProgress.dismiss();
                        Log.d(TAG, "onResponse: " + response);
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getString("Message").equals("Success")) {
                                    // The ticket is removed from where it stands now, since other
                                    // rows may have gone during the request.
                                    int index = indexOfTicket(ticketid);
                                    if (index >= 0) {
                                        removeTicketAt(index);
                                    }
                                    // Sent after the removal step even when the ticket had already
                                    // left the list.
                                    sendCancelNotification(ticketid);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the dialog closes and the row stays as it was.
                mProgress.dismiss();
                Log.d(TAG, "onErrorResponse: " + error.getMessage());
            }
        }) {
            @Override
            public String getBodyContentType() {
                // Volley encodes the getParams map in this form format for the POST body.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> postparam = new HashMap<>();
                postparam.put(POSTPARAM_TICKETID, ticketid);
                return postparam;
            }
        };
        CommonFunctions.getRequestQueue(context).add(stringRequest);
    }

    /**
     * Posts the cancelled ticket ID with the logged-in employee's ID. There is no error listener,
     * and the answer is only logged.
     */
    private void sendCancelNotification(final String ticketid) {
        Log.d(TAG, "makeCancelRequest: " + ticketid);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, SettingsPreference.getIPAddress(context) + "/QuikKixAPP/api/Notification/CancelTicketNotification",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: cancel order notification responsex");
                    }
                }, null) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> postparam = new HashMap<>();
                postparam.put(POSTPARAM_TICKETID, ticketid);
                // The employee ID here is the current user's from preferences, while
                // sendNotification uses the ID the server returns.
                postparam.put(POSTPARAM_EMPLOYEEID, DataPreference.getInstance(context).getString(DataPreference.KEY_EMPID, ""));
                return postparam;
            }
        };
        CommonFunctions.getRequestQueue(context).add(stringRequest);
    }

    /*
    * Update ticket stage when user clicks the next stage button
    * */
    public void updateTicketStage(final Context context
            , final String ticketID
            , final String ticketStage
            , final int position
            , final Button btn_scan
            , final RelativeLayout relativeLayout_top
            , final LinearLayout linearLayout_slide) {
        // Posts the ticket ID with its current stage. On a "Success" answer, the Data object
        // supplies the next stage, three colors, the order status and an employee ID. Both the row
        // views captured at bind time and the ticket's OrderData are updated, so the change shows
        // now and survives a rebind.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, SettingsPreference.getIPAddress(context) + "/QuikKixAPP/api/Ticket/UpdateTicketStage/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mProgress.dismiss();
                        Log.d(TAG, "onResponse: Update Ticket Stage" + response);
                        // A finish ends with this answer, unless its ticket is removed below.
                        boolean removing = false;
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Any other Message leaves the row unchanged, and the check below
                                // then ends a finish flow.
                                if (jsonObject.getString("Message").equals("Success")) {
                                    JSONObject dataObject = jsonObject.getJSONObject("Data");
                                    btn_scan.setText(dataObject.getString("TicketNextStage"));
                                    relativeLayout_top.setBackgroundColor(Color.parseColor(dataObject.getString("TicketBackgroundColor")));
                                    linearLayout_slide.setBackgroundColor(Color.parseColor(dataObject.getString("TicketGoneColor")));
                                    btn_scan.setBackgroundColor(Color.parseColor(dataObject.getString("TicketButtonColor")));
                                    // If the ticket has left the list, indexOfTicket returns -1
                                    // and get throws. The catch below then skips the rest of the
                                    // handling, including the notification.
                                    OrderData orderData = orderDatas.get(indexOfTicket(ticketID));
                                    // The model is written as well as the views, because
                                    // onBindViewHolder rebuilds the row from it.
                                    orderData.setTicketBackgroundColor(dataObject.getString("TicketBackgroundColor"));
                                    orderData.setTicketGoneColor(dataObject.getString("TicketGoneColor"));
                                    orderData.setTicketButtonColor(dataObject.getString("TicketButtonColor"));
                                    orderData.setTicketNextStage(dataObject.getString("TicketNextStage"));
                                    // The button stays hidden until the row is next bound; binding
                                    // then sets its visibility again by role.
                                    if (dataObject.getString("TicketNextStage").equals("FINISH")) {
                                        btn_scan.setVisibility(View.GONE);
                                    }
                                    // Setting removing keeps the check below from clearing
                                    // isRemoving. The delayed runnable clears it once the row is
                                    // gone, 2 seconds later.
                                    if (dataObject.getString("OrderStatus").equals("deactive")) {
                                        removing = true;
                                        btn_scan.setVisibility(View.GONE);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // From where the ticket stands now, since other
                                                // rows may have gone in the meantime.
                                                int index = indexOfTicket(ticketID);
                                                if (index >= 0) {
                                                    removeTicketAt(index);
                                                }
                                                // The toast shows even when the ticket had already
                                                // left the list during the delay.
                                                Toast.makeText(context, "Ticket ID " + ticketID + " is Finished", Toast.LENGTH_SHORT).show();
                                                isRemoving = false;
                                            }
                                        }, 2000);
                                    }
                                    // Sent on every successful answer, whether or not the ticket
                                    // is being removed, with the employee ID returned by the
                                    // server.
                                    sendNotification(ticketID, dataObject.getString("EmployeeID"));
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "onResponse: " + e.getMessage());
                            }
                        }
                        // Only the finish flow sets isRemoving, so only that flow clears it here.
                        // For example, a FINISH answer whose OrderStatus is not "deactive" frees
                        // the lock at once.
                        if (!removing && ticketStage.equals("FINISH")) {
                            isRemoving = false;
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse: " + error.getMessage());
                mProgress.dismiss();
                // Cleared on any error, so a failed finish lets the user try again.
                isRemoving = false;
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The stage sent is the one the button showed, that is, the stage being completed.
                Map<String, String> postparam = new HashMap<>();
                postparam.put(POSTPARAM_TICKETID, ticketID);
                postparam.put(POSTPARAM_TICKETSTAGE, ticketStage);
                return postparam;
            }
        };
        CommonFunctions.getRequestQueue(context).add(stringRequest);
    }

    /*
    * Send notification when the ticket stage is updated
    * */
    private void sendNotification(final String ticketID, final String employeeID) {
        // Tells the server to notify about a stage change. The answer and any error are only
        // logged.
        Log.d(TAG, "sendNotification: EmployeeID : " + employeeID);
        Log.d(TAG, "sendNotification: TicketID   : " + ticketID);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, SettingsPreference.getIPAddress(context) + "/QuikKixAPP/api/Notification/TicketStageUpdateNotification/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: Push Notification : " + response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse: " + error.getMessage());
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> postparam = new HashMap<>();
                postparam.put(POSTPARAM_EMPLOYEEID, employeeID);
                postparam.put(POSTPARAM_TICKETID, ticketID);
                return postparam;
            }
        };
        CommonFunctions.getRequestQueue(context).add(stringRequest);
    }

    /**
     * First step of a finish. It posts a stock change of one shoe, with the yes or no answer about
     * the purchase. On a parseable answer it chains into updateTicketStage with the same stage, so
     * one finish makes two requests in sequence.
     */
    private void updateStockQuantity(final String ticketID
            , final String employeeID
            , final String shoeID
            , final String yesOrNo
            , final String ticketStage
            , final int position
            , final Button btn_scan
            , final RelativeLayout relativeLayout_top
            , final LinearLayout linearLayout_slide) {

        // Dismissed in both listeners; the chained stage update then runs without showing it
        // again.
        mProgress.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, SettingsPreference.getIPAddress(context) + "/QuikKixAPP/api/Shoe/UpdateShoeStock/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mProgress.dismiss();
                        Log.d(TAG, "onResponse: " + response);
                        try {
                            // The response is parsed only to require valid JSON; its fields are
                            // not checked. A non-JSON body skips the stage update and ends the
                            // finish.
                            JSONObject jsonObject = new JSONObject(response);
                            updateTicketStage(context
                                    , ticketID
                                    , ticketStage
                                    , position
                                    , btn_scan
                                    , relativeLayout_top
                                    , linearLayout_slide);
                        } catch (Exception e) {
                            Log.e(TAG, "onResponse: " + e.getMessage());
                            // Ends the finish flow here, because no stage update was started.
                            isRemoving = false;
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse: " + error.getMessage());
                mProgress.dismiss();
                // Clearing the lock on error allows the finish to be tried again.
                isRemoving = false;
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> postparam = new HashMap<>();
                postparam.put(POSTPARAM_TICKETID, ticketID);
                postparam.put(POSTPARAM_EMPLOYEEID, employeeID);
                postparam.put(POSTPARAM_SHOEID, shoeID);
                // Each finish accounts for exactly one pair.
                postparam.put(POSTPARAM_QUANTITY, String.valueOf(1));
                postparam.put(POSTPARAM_YESORNO, yesOrNo);
                return postparam;
            }
        };
        CommonFunctions.getRequestQueue(context).add(stringRequest);
    }

    /**
     * Caches the sales-person row views once per holder, so binding does no view lookups.
     */
    public class SalesPersonViewHolder extends RecyclerView.ViewHolder {
        TextView tv_ticketid, tv_time, tv_sometext, tv_colorsize, tv_custname, tv_salesperson, tv_currentstock;
        RelativeLayout relativeLayout_top;
        LinearLayout linearLayout_slide;
        Button btn_slide;
        Button btn_scan;

        public SalesPersonViewHolder(View itemView) {
            super(itemView);
            tv_ticketid = itemView.findViewById(R.id.tv_ticketid);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_sometext = itemView.findViewById(R.id.tv_sometext);
            tv_colorsize = itemView.findViewById(R.id.tv_colorsize);
            tv_custname = itemView.findViewById(R.id.tv_custname);
            tv_salesperson = itemView.findViewById(R.id.tv_salesperson);
            tv_currentstock = itemView.findViewById(R.id.tv_currentstock);
            relativeLayout_top = itemView.findViewById(R.id.relativeLayout_top);
            linearLayout_slide = itemView.findViewById(R.id.linearLayout_slide);
            btn_slide = itemView.findViewById(R.id.btn_slide);
            btn_scan = itemView.findViewById(R.id.btn_scan);
        }
    }

    /**
     * Looks up the same view IDs as the sales-person holder, in the store-man layout.
     */
    public class StoreManViewHolder extends RecyclerView.ViewHolder {
        TextView tv_ticketid, tv_time, tv_sometext, tv_colorsize, tv_custname, tv_salesperson, tv_currentstock;
        RelativeLayout relativeLayout_top;
        LinearLayout linearLayout_slide;
        Button btn_slide;
        Button btn_scan;

        public StoreManViewHolder(View itemView) {
            super(itemView);
            tv_ticketid = itemView.findViewById(R.id.tv_ticketid);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_sometext = itemView.findViewById(R.id.tv_sometext);
            tv_colorsize = itemView.findViewById(R.id.tv_colorsize);
            tv_custname = itemView.findViewById(R.id.tv_custname);
            tv_salesperson = itemView.findViewById(R.id.tv_salesperson);
            tv_currentstock = itemView.findViewById(R.id.tv_currentstock);
            relativeLayout_top = itemView.findViewById(R.id.relativeLayout_top);
            linearLayout_slide = itemView.findViewById(R.id.linearLayout_slide);
            btn_slide = itemView.findViewById(R.id.btn_slide);
            btn_scan = itemView.findViewById(R.id.btn_scan);
        }
    }

    /*
   * Handle Slide Up Down Of Ticket and Button Click
   * */
    private void slideUpDownButtonClick(final int position, RelativeLayout relative_layoutTop, final Button btn_slide, final LinearLayout linearLayout_slide) {

        // The top area and the slide button toggle the same panel. The flag records the state for
        // later binds, while the current visibility decides which way to slide now.
        relative_layoutTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position was captured at bind; removeTicketAt rebinds the rows after a
                // removal, so their listeners capture their new positions.
                mIsSlideClicked.set(position, !mIsSlideClicked.get(position));
                if (linearLayout_slide.getVisibility() == View.GONE) {
                    slideDown(btn_slide, linearLayout_slide);
                } else {
                    slideUp(btn_slide, linearLayout_slide);
                }
            }
        });

        btn_slide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIsSlideClicked.set(position, !mIsSlideClicked.get(position));
                if (linearLayout_slide.getVisibility() == View.GONE) {
                    slideDown(btn_slide, linearLayout_slide);
                } else {
                    slideUp(btn_slide, linearLayout_slide);
                }
            }
        });
    }

    /**
     * Collapses the panel and shows the down arrow, which invites expanding.
     */
    private void slideUp(Button btn_slide, LinearLayout linearLayout_slide) {
        btn_slide.setBackground(context.getResources().getDrawable(R.drawable.icon_down));
        linearLayout_slide.setVisibility(View.GONE);
    }

    /**
     * Expands the panel and shows the up arrow, which invites collapsing.
     */
    private void slideDown(Button btn_slide, LinearLayout linearLayout_slide) {
        btn_slide.setBackground(context.getResources().getDrawable(R.drawable.icon_up));
        linearLayout_slide.setVisibility(View.VISIBLE);
    }

    /**
     * Sets each flag list to one false per current item, dropping the flags of an earlier list.
     */
    public static void initClickedItems() {
        mIsSlideClicked.clear();
        mUpdateTicketStageClicked.clear();
        // Every row starts collapsed.
        for (int i = 0; i < orderDatas.size(); i++) {
            mIsSlideClicked.add(i, false);
        }
        for (int i = 0; i < orderDatas.size(); i++) {
            mUpdateTicketStageClicked.add(i, false);
        }
    }

    /**
     * Inserts collapsed flags at position and shifts later flags up by one, to match an item
     * inserted into orderDatas at that index.
     */
    public static void initializeNewItemClick(int position) {
        mIsSlideClicked.add(position, false);
        mUpdateTicketStageClicked.add(position, false);
    }

    /**
     * Removes the flags at position, to match an item removed from orderDatas at the same index.
     */
    public static void removeItemClick(int position) {
        // position is a primitive int, so List.remove(int) removes by index, not by value.
        mIsSlideClicked.remove(position);
        mUpdateTicketStageClicked.remove(position);
    }

    /**
     * Takes the ticket at index out of the list and its flags. Rows after it are rebound so their
     * click listeners capture their new positions, since every listener holds position as a final
     * value.
     */
    private void removeTicketAt(int index) {
        // The data and flags shrink before the notifications, so rows rebound as a result read
        // lists of equal length.
        orderDatas.remove(index);
        removeItemClick(index);
        notifyItemRemoved(index);
        notifyItemRangeChanged(index, orderDatas.size());
    }

    /**
     * The ticket's position in the list now, or -1 once it has left the list.
     */
    private int indexOfTicket(String ticketID) {
        // Linear scan by ticket ID that returns the first match.
        for (int i = 0; i < orderDatas.size(); i++) {
            if (orderDatas.get(i).getTicketID().equals(ticketID)) {
                return i;
            }
        }
        return -1;
    }

    /*
    * Counts the ticket's mm:ss time up every second and removes the ticket after 60 minutes.
    * One clock runs per ticket: a rebind finds it running, and it stops once its ticket has left
    * the list.
    * */
    private void startTimer(final String ticketId, String startStr, final int position) {
        // A rebind of a ticket whose clock is still running must not start a second clock.
        if (timerHandlers.containsKey(ticketId)) {
            return;
        }
        // Posts to the looper of the calling thread, which is the UI thread during binding, so the
        // runnable may touch views and the adapter.
        Handler customHandler = new Handler();
        timerHandlers.put(ticketId, customHandler);

        Calendar cal = Calendar.getInstance();
        // startStr must hold minutes and seconds; for example "05:07" gives minute 5 and second 7.
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        Date d = null;
        try {
            d = sdf.parse(startStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        cal.setTime(d);
        // One-element arrays let the anonymous runnable change the counters, because it can only
        // capture final variables.
        final long[] mins = {0};
        final long[] secs = {0};

        mins[0] = cal.get(Calendar.MINUTE);
        secs[0] = cal.get(Calendar.SECOND);

        customHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // One second per tick. For example, 4:59 becomes 4:60, which rolls over to 5:00
                // below.
                secs[0] = secs[0] + 1;

                if (secs[0] >= 60) {
                    secs[0] = 0;
                    mins[0] = mins[0] + 1;
                }

                // Records whether the ticket is still in the list, which decides whether the clock
                // goes on.
                boolean ticketListed = false;
                for (int i = 0; i < orderDatas.size(); i++) {
                    OrderData orderData = orderDatas.get(i);
                    if (orderData.getTicketID().equals(ticketId)) {
                        ticketListed = true;
                        // Once the minute count reaches 60, the ticket is removed from the list.
                        if (mins[0] >= 60) {
                            removeTicketAt(i);
                            break;
                        }
                        // The new elapsed time is written back into CreatedDate, so a rebind shows
                        // it. For example 5 minutes and 7 seconds gives "5:7", stored as "05:07".
                        orderData.setCreatedDate(getPerfectTime(mins[0] + ":" + secs[0]));
                        // Puts back the same object, which was already changed in place by
                        // setCreatedDate.
                        orderDatas.set(i, orderData);
                        // Rebinds the row so the new time shows. That bind calls startTimer, which
                        // returns early because the clock is still in the map.
                        notifyItemChanged(i);
                    }
                }
                // The runnable reposts itself, so the tick repeats every second, until its ticket
                // is gone.
                if (ticketListed && mins[0] < 60) {
                    customHandler.postDelayed(this, 1000);
                } else {
                    // Drops the clock's entry, so a later bind of the same ticket ID would start a
                    // new clock.
                    timerHandlers.remove(ticketId);
                }
            }
        }, 1000);
    }

    /**
     * Pads both parts of a "minutes:seconds" string to two digits. For example, "5:7" gives
     * "05:07", and "12:30" is unchanged. The input must contain a colon, and only the first two
     * parts are kept, so "1:2:3" gives "01:02".
     */
    String getPerfectTime(String time) {
        String splitTime[] = time.split(":");
        String minute = "";
        String second = "";
        // Only single-character parts are padded; longer parts, such as "123", pass through as
        // they are.
        if (splitTime[0].length() == 1) {
            minute = "0" + splitTime[0];
        } else {
            minute = splitTime[0];
        }
        if (splitTime[1].length() == 1) {
            second = "0" + splitTime[1];
        } else {
            second = splitTime[1];
        }
        return minute + ":" + second;
    }

}
