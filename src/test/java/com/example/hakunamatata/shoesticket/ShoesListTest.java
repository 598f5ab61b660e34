package com.example.hakunamatata.shoesticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.example.hakunamatata.shoesticket.activity.CustomerActivity;
import com.example.hakunamatata.shoesticket.activity.SearchColorCodeActivity;
import com.example.hakunamatata.shoesticket.activity.ShoesListActivity;
import com.example.hakunamatata.shoesticket.model.SearchShoeData;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ShoesListTest extends AppTestBase {

    static ShoesListActivity showShoes(Intent intent, int rows) throws Exception {
        ShoesListActivity activity = Robolectric.buildActivity(ShoesListActivity.class, intent).setup().get();
        RecyclerView shoes = activity.findViewById(R.id.recyclerSearchShoe);
        TextView result = activity.findViewById(R.id.tv_searchresultfor);
        waitFor(() -> shoes.getChildCount() == rows && (rows > 0 || result.getText().length() > 0));
        return activity;
    }

    static Intent byStyleAndColour(String style, String colour) {
        return new Intent().putExtra(SearchColorCodeActivity.KEY_STYLECODE, style)
                .putExtra(SearchColorCodeActivity.KEY_COLORCODE, colour).putExtra("SEARCHSTRING", "run").putExtra("barcode", "");
    }

    static View row(Activity activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.recyclerSearchShoe)).getChildAt(position);
    }

    private static long requestThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
    }

    @Test
    public void aColourShowsItsShoesAndARowInStockTogglesPublish() throws Exception {
        ShoesListActivity activity = showShoes(byStyleAndColour("AR100", "BLK"), 2);
        assertTrue(screenText(activity).contains("Air Runner 9\nAR100\nColor code : BLK\nSize : 9\nStock available : 2"));
        View publish = activity.findViewById(R.id.btnPublish);
        assertEquals(View.GONE, publish.getVisibility());

        row(activity, 0).performClick();
        assertEquals(View.VISIBLE, publish.getVisibility());
        row(activity, 0).performClick();
        assertEquals(View.GONE, publish.getVisibility());

        // A selected row's view, recycled for an unselected one, shows it unselected.
        row(activity, 1).performClick();
        RecyclerView shoes = activity.findViewById(R.id.recyclerSearchShoe);
        shoes.getAdapter().onBindViewHolder(shoes.getChildViewHolder(row(activity, 1)), 0);
        assertEquals(Color.WHITE, ((ColorDrawable) row(activity, 1).getBackground()).getColor());
    }

    @Test
    public void aListTurnedBeforeItsAnswerAsksAgain() throws Exception {
        ShoesListActivity activity = turnedBeforeItsAnswer(ShoesListActivity.class, byStyleAndColour("AR100", "BLK"), "IPADDRESS");
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.recyclerSearchShoe)).getChildCount() == 2);
        assertEquals(View.GONE, activity.findViewById(R.id.progress_view).getVisibility());
    }

    @Test
    public void aRowOutOfStockToastsAndStaysUnselected() throws Exception {
        ShoesListActivity activity = showShoes(byStyleAndColour("AR100", "WHT"), 1);
        row(activity, 0).performClick();
        assertEquals("No stock available", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.btnPublish).getVisibility());
    }

    @Test
    public void aBarcodeShowsItsShoeOrNoProducts() throws Exception {
        ShoesListActivity activity = showShoes(new Intent().putExtra("barcode", "890100000104"), 1);
        assertTrue(screenText(activity).contains("Trail Master 10"));
        long requestThreads = requestThreads();

        ShoesListActivity unknown = showShoes(new Intent().putExtra("barcode", "4000000000000"), 0);
        assertEquals("No Products Found", ((TextView) unknown.findViewById(R.id.tv_searchresultfor)).getText().toString());
        assertEquals(requestThreads, requestThreads());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void publishHandsTheListAndTheCustomerNameToTheOrderScreenAndTakesTheNameBack() throws Exception {
        ShoesListActivity activity = showShoes(byStyleAndColour("AR100", "BLK"), 2);
        row(activity, 1).performClick();
        activity.btnPublish(null);

        Intent publish = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CustomerActivity.class.getName(), publish.getComponent().getClassName());
        ArrayList<SearchShoeData> shoes = (ArrayList<SearchShoeData>) publish.getBundleExtra(ShoesListActivity.KEY_SELECTEDSHOELIST)
                .getSerializable(ShoesListActivity.KEY_SELECTEDSHOELIST);
        assertEquals(2, shoes.size());
        assertFalse(shoes.get(0).isSelected());
        assertTrue(shoes.get(1).isSelected());
        assertEquals("", publish.getStringExtra("custname"));

        shadowOf(activity).receiveResult(publish, Activity.RESULT_OK, new Intent().putExtra("custname", "Meera Iyer"));
        activity.btnPublish(null);
        assertEquals("Meera Iyer", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("custname"));
    }
}
