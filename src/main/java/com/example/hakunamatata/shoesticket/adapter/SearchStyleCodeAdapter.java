/*
 * Shows a list of style codes with their descriptions in a RecyclerView and passes the tapped
 * row's style code to a listener. Each list entry gets a single row layout and there is no
 * selection state. The list is held by reference, so the caller updates it and notifies the
 * adapter to change what is shown.
 */
package com.example.hakunamatata.shoesticket.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.hakunamatata.shoesticket.R;
import com.example.hakunamatata.shoesticket.model.StyleCodeData;

import java.util.List;

public class SearchStyleCodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "SearchShoeAdapter";
    List<StyleCodeData> styleCodeDatas;
    Context context;
    MyClickListner myClickListner;

    /**
     * Receives the style code of the row the user tapped.
     */
    public interface MyClickListner {
        void onClick(String stylecode);
    }


    public SearchStyleCodeAdapter(Context context, List<StyleCodeData> styleCodeDatas, MyClickListner myClickListner) {
        this.styleCodeDatas = styleCodeDatas;
        this.context = context;
        this.myClickListner = myClickListner;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // There is only one row type here, so viewType is not checked.
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_searchstyle, parent, false);
        return new MyViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This check always passes, because onCreateViewHolder only creates MyViewHolder.
        if (holder instanceof MyViewHolder) {
            final MyViewHolder myViewHolder = (MyViewHolder) holder;
            final StyleCodeData styleCodeData = styleCodeDatas.get(position);
            myViewHolder.product_description.setText(styleCodeData.getDescription());
            myViewHolder.product_stylecode.setText(styleCodeData.getStyleCode());
            // The listener closes over this entry, so a recycled row gets a new listener that
            // reports the entry it shows now.
            myViewHolder.row_relativelayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myClickListner.onClick(styleCodeData.getStyleCode());
                }
            });
        }
        }

    @Override
    public int getItemCount() {
        // One row per entry in the list.
        return styleCodeDatas.size();
    }

    /**
     * Finds the row's views once per inflated row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView product_description, product_stylecode;
        RelativeLayout row_relativelayout;

        public MyViewHolder(View itemView) {
            super(itemView);
            row_relativelayout = (RelativeLayout) itemView.findViewById(R.id.row_relativelayout);
            product_description = (TextView) itemView.findViewById(R.id.product_description);
            product_stylecode = (TextView) itemView.findViewById(R.id.product_stylecode);
        }
    }

}
