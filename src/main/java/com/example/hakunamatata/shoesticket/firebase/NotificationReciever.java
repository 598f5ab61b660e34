package com.example.hakunamatata.shoesticket.firebase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.example.hakunamatata.shoesticket.adapter.OrderListAdapter;
import com.example.hakunamatata.shoesticket.model.OrderData;

import static com.example.hakunamatata.shoesticket.firebase.GCMPushRecieverService.*;

/**
 * Receives the "pushNotification" intent that GCMPushRecieverService sends in the foreground, and
 * turns it into the change of the open order list: a new ticket goes on top, a cancelled one
 * goes, any other message replaces the ticket with its TicketID. OrderListActivity registers it
 * with LocalBroadcastManager while the list is open.
 */
public class NotificationReciever extends BroadcastReceiver {

    private RecyclerView recyclerViewOrders;

    public NotificationReciever(RecyclerView recyclerViewOrders) {
        this.recyclerViewOrders = recyclerViewOrders;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        RecyclerView.Adapter adapter = recyclerViewOrders.getAdapter();
        // Until the tickets are loaded there is no list to change.
        if (adapter == null) {
            return;
        }
        String ticketID = intent.getStringExtra(DATA_TICKETID);
        OrderData orderData = new OrderData(ticketID, intent.getStringExtra(DATA_EMPID), intent.getStringExtra(DATA_EMPNAME),
                intent.getStringExtra(DATA_CUSTNAME), intent.getStringExtra(DATA_SHOEID), intent.getStringExtra(DATA_STYLECODE),
                intent.getStringExtra(DATA_COLORCODE), intent.getStringExtra(DATA_SIZE), intent.getStringExtra(DATA_RACKLOCATION),
                intent.getStringExtra(DATA_CURRENTSTOCK), intent.getStringExtra(DATA_TICKETBGCOLOR), intent.getStringExtra(DATA_TICKETGONECOLOR),
                intent.getStringExtra(DATA_TICKETBTNCOLOR), intent.getStringExtra(DATA_NEXTTICKETSTAGE), intent.getStringExtra(DATA_DATE),
                intent.getStringExtra(DATA_ORDERSTATUS));
        if ("neworder".equals(intent.getStringExtra(DATA_NOTITYPE))) {
            OrderListAdapter.orderDatas.add(0, orderData);
            OrderListAdapter.initializeNewItemClick(0);
        } else {
            for (int i = 0; i < OrderListAdapter.orderDatas.size(); i++) {
                if (OrderListAdapter.orderDatas.get(i).getTicketID().equals(ticketID)) {
                    if ("cancelorder".equals(intent.getStringExtra(DATA_NOTITYPE))) {
                        OrderListAdapter.orderDatas.remove(i);
                        OrderListAdapter.removeItemClick(i);
                    } else {
                        OrderListAdapter.orderDatas.set(i, orderData);
                    }
                    break;
                }
            }
        }
        // Every row is bound again, since each row's listeners hold its position.
        adapter.notifyDataSetChanged();
    }
}
