package com.example.hakunamatata.shoesticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.hakunamatata.shoesticket.activity.OrderListActivity;
import com.example.hakunamatata.shoesticket.activity.SearchColorCodeActivity;
import com.example.hakunamatata.shoesticket.activity.SearchStyleCodeActivity;
import com.example.hakunamatata.shoesticket.activity.ShoesListActivity;
import com.example.hakunamatata.shoesticket.preferences.SettingsPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTestBase {

    private SearchStyleCodeActivity searchStyles(String searchString) throws Exception {
        SearchStyleCodeActivity activity = Robolectric.buildActivity(SearchStyleCodeActivity.class,
                new Intent().putExtra("SEARCHSTRING", searchString)).setup().get();
        TextView result = activity.findViewById(R.id.tv_searchresultfor);
        waitFor(() -> result.getText().length() > 0);
        return activity;
    }

    @Test
    public void aSearchListsItsStylesAndATapOpensTheColours() throws Exception {
        SearchStyleCodeActivity activity = searchStyles("run");
        RecyclerView styles = activity.findViewById(R.id.recyclerViewStyle);
        waitFor(() -> styles.getChildCount() == 1);
        assertTrue(screenText(activity).contains("AR100\nAir Runner road running shoe"));

        styles.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchColorCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("AR100", next.getStringExtra(SearchStyleCodeActivity.KEY_STYLE));
        assertEquals("run", next.getStringExtra("SEARCHSTRING"));
    }

    @Test
    public void aSearchWithoutMatchesShowsTheNoRecordsText() throws Exception {
        SearchStyleCodeActivity activity = searchStyles("sandal");
        assertEquals(" No records found for search \"sandal\"",
                ((TextView) activity.findViewById(R.id.tv_searchresultfor)).getText().toString());
    }

    @Test
    public void aStyleShowsItsColoursAndAPickOpensTheShoes() throws Exception {
        SearchColorCodeActivity activity = Robolectric.buildActivity(SearchColorCodeActivity.class,
                new Intent().putExtra(SearchStyleCodeActivity.KEY_STYLE, "AR100").putExtra("SEARCHSTRING", "run")).setup().get();
        Spinner colours = activity.findViewById(R.id.spinnerColorCodes);
        waitFor(() -> colours.getAdapter() != null);
        assertEquals(3, colours.getCount());
        assertEquals("WHT", colours.getItemAtPosition(2));

        activity.searchByColorCodeClick(null);
        assertEquals("Please Select a ColorCode", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        colours.setSelection(1);
        activity.searchByColorCodeClick(null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShoesListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("BLK", next.getStringExtra(SearchColorCodeActivity.KEY_COLORCODE));
        assertEquals("AR100", next.getStringExtra(SearchColorCodeActivity.KEY_STYLECODE));
    }

    @Test
    public void searchesTurnedBeforeTheirAnswerAskAgain() throws Exception {
        SearchStyleCodeActivity styles = turnedBeforeItsAnswer(SearchStyleCodeActivity.class,
                new Intent().putExtra("SEARCHSTRING", "run"), "IPADDRESS");
        waitFor(() -> ((RecyclerView) styles.findViewById(R.id.recyclerViewStyle)).getChildCount() == 1);

        SearchColorCodeActivity colours = turnedBeforeItsAnswer(SearchColorCodeActivity.class,
                new Intent().putExtra(SearchStyleCodeActivity.KEY_STYLE, "AR100").putExtra("SEARCHSTRING", "run"), "IPADDRESS");
        waitFor(() -> ((Spinner) colours.findViewById(R.id.spinnerColorCodes)).getCount() == 3);
    }

    @Test
    public void theColoursStopWaitingForAServerThatNeverAnswers() throws Exception {
        SettingsPreference.getInstance(context).edit().putString("IPADDRESS", stallingAddress()).apply();
        Robolectric.buildActivity(SearchColorCodeActivity.class,
                new Intent().putExtra(SearchStyleCodeActivity.KEY_STYLE, "AR100").putExtra("SEARCHSTRING", "run")).setup();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitFor(() -> !progress.isShowing());
    }

    @Test
    public void theMenuShowsTheEmployeeTypeAndLeadsBackToTheOrderListInAFreshTask() throws Exception {
        setUser("StoreMan", "201");
        SearchStyleCodeActivity activity = searchStyles("run");
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertEquals(shadowOf(context.getDrawable(R.drawable.ic_store_man)).getCreatedFromResId(),
                shadowOf(menu.getItem(0).getIcon()).getCreatedFromResId());

        shadowOf(activity).clickMenuItem(R.id.action_change_user_type);
        Intent changeUser = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderListActivity.class.getName(), changeUser.getComponent().getClassName());
        assertTrue(changeUser.getBooleanExtra("IsChangeUserType", false));
        int freshTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(freshTask, changeUser.getFlags() & freshTask);

        shadowOf(activity).clickMenuItem(R.id.item_cancel);
        Intent cancel = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderListActivity.class.getName(), cancel.getComponent().getClassName());
        assertFalse(cancel.hasExtra("IsChangeUserType"));
        assertEquals(freshTask, cancel.getFlags() & freshTask);
    }
}
