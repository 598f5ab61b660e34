/*
 * Binds a list of shoe search results to a RecyclerView and lets the user pick rows by tapping
 * them. A null entry in the list is drawn as a loading wheel instead of a shoe row, so callers can
 * append null to show that more results are loading. Each tap on a row with stock flips that
 * entry's selected flag, keeps the shared ShoesListActivity.countSelected in step, recolours the
 * row and then reports the shoe's id and store number to the listener. Selection lives on the
 * SearchShoeData objects, so it survives scrolling and row recycling.
 */
package com.example.hakunamatata.shoesticket.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hakunamatata.shoesticket.R;
import com.example.hakunamatata.shoesticket.activity.ShoesListActivity;
import com.example.hakunamatata.shoesticket.model.SearchShoeData;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.util.List;

public class SearchShoeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "SearchShoeAdapter";
    /**
     * Held by reference, so changes the caller makes to this list show up here once the adapter is
     * notified.
     */
    List<SearchShoeData> searchShoeDataList;
    Context context;
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING =1;
     MyClickListner myClickListner;

    /**
     * Called after each selection toggle, with the tapped shoe's ID and store number, whether the
     * row was just selected or just cleared.
     */
    public interface MyClickListner{
        void onClick(String id,String storeNumber);
    }
    public SearchShoeAdapter(Context context, List<SearchShoeData> searchShoeDataList, MyClickListner myClickListner){
        this.searchShoeDataList = searchShoeDataList;
        this.context = context;
        this.myClickListner = myClickListner;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
       View itemView;
        // The view type comes from getItemViewType, so shoe entries get a shoe row and null
        // entries get the progress wheel layout.
        if (viewType == VIEW_TYPE_ITEM) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_searchshoe, parent, false);
            return new MyViewHolder(itemView);
        } else if (viewType == VIEW_TYPE_LOADING) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_wheel, parent, false);
            return new LoadingViewHolder(itemView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            final MyViewHolder myViewHolder = (MyViewHolder) holder;
            // Only non-null entries reach this branch, because null entries get a
            // LoadingViewHolder.
            final SearchShoeData searchShoeData = searchShoeDataList.get(position);
            myViewHolder.tv_shoename.setText(searchShoeData.getShoeName());
            myViewHolder.tv_stylename.setText(searchShoeData.getStyleCode());
            // Html.fromHtml makes the label green and bold and the stock value grey and bold
            // within one TextView.
            myViewHolder.tv_quantity.setText(Html.fromHtml("<font color=#38b449><b>Stock available : </b></font>" + " <font color=#9b9a9a><b>" + searchShoeData.getQuantity() + "</b></font>"));
            myViewHolder.tv_color.setText("Color code : "+searchShoeData.getColorCode());
            myViewHolder.tv_size.setText(Html.fromHtml("<font color=#38b449><b>Size : </b></font>" + " <font color=#9b9a9a><b>" + searchShoeData.getSize() + "</b></font>"));
            Log.d(TAG, "onBindViewHolder: QUANTITYs : " + searchShoeData.getQuantity());
            // A recycled row shows this entry's selection, not that of the entry it showed before.
            myViewHolder.row_relativelayout.setBackgroundColor(searchShoeData.isSelected() ? Color.CYAN : Color.WHITE);

            myViewHolder.row_relativelayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only shoes whose quantity parses to a number above zero can be selected or
                    // cleared; zero or negative stock shows a toast instead.
                    if (Integer.parseInt(searchShoeData.getQuantity()) > 0) {

                        // The count is changed before the flag flips, so it goes down on clearing
                        // and up on selecting, and always moves by one per tap.
                        if (searchShoeData.isSelected()) {
                            ShoesListActivity.countSelected -= 1;
                            searchShoeData.setSelected(false);
                        } else {
                            ShoesListActivity.countSelected += 1;
                            searchShoeData.setSelected(true);
                        }
                        // The row is recoloured here because nothing notifies the adapter of the
                        // change.
                        myViewHolder.row_relativelayout.setBackgroundColor(searchShoeData.isSelected() ? Color.CYAN : Color.WHITE);
                        // The listener is told after the flag has changed, so it sees the new
                        // selection state.
                        myClickListner.onClick(searchShoeData.getID(), searchShoeData.getProd_storenumber());
                    } else {

                        Toast.makeText(context, "No stock available", Toast.LENGTH_SHORT).show();
                    }
                }
            });

                } else if (holder instanceof LoadingViewHolder) {
                    LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
                    // Loading rows have no data to bind; each bind just makes sure the wheel is
                    // visible.
                    loadingViewHolder.progressWheel.setVisibility(View.VISIBLE);
                }
            }



    @Override
    public int getItemCount() {
        // The count includes null loading placeholders, one row each.
        return searchShoeDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With entries [shoe, shoe, null], positions 0 and 1 give VIEW_TYPE_ITEM and position 2
        // gives VIEW_TYPE_LOADING.
        return searchShoeDataList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    /**
     * Caches the row's views once per inflated row so binding does not search the layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_quantity, tv_stylename, tv_shoename,tv_color,tv_size;
        RelativeLayout row_relativelayout;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_quantity = (TextView) itemView.findViewById(R.id.tv_quantity);
            tv_stylename = (TextView) itemView.findViewById(R.id.tv_stylename);
            tv_shoename = (TextView) itemView.findViewById(R.id.tv_shoename);
            tv_color = (TextView) itemView.findViewById(R.id.tv_color);
            tv_size = (TextView) itemView.findViewById(R.id.tv_size);
            row_relativelayout = (RelativeLayout) itemView.findViewById(R.id.row_relativelayout);

        }
    }

    /**
     * Holds the progress wheel of a loading row.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public CircularProgressView progressWheel;

        public LoadingViewHolder(View view) {
            super(view);
            progressWheel = (CircularProgressView) view.findViewById(R.id.progress_view);
        }

    }
}
