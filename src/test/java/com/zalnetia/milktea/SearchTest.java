/*
 * Robolectric tests for the search screen cover keyword search against StubServer, saved search
 * history and the history list. Every test starts from a new LiteOrm instance on the app's
 * database file and a logged-in user. Submitting a keyword hides the history section and shows
 * paged results matched by name or by material. Searched keywords are kept in the database without
 * duplicates. History rows re-run their search or remove themselves, and savedKeywords reads them
 * back through a newly opened instance, so the checks see what was written to disk.
 */
package com.zalnetia.milktea;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.zalnetia.milktea.model.MilkTea;
import com.zalnetia.milktea.model.SearchHistory;
import com.zalnetia.milktea.model.User;
import com.zalnetia.milktea.ui.activity.SearchActivity;
import com.zalnetia.milktea.ui.activity.milktea.DetailActivity;
import com.zalnetia.milktea.v2.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

public class SearchTest extends AppTestBase {

    private User me;

    @Before
    public void loggedInWithFreshDatabase() {
        // App.liteOrm is static and outlives each test's Application: open this one's, as a new process would
        App.liteOrm = restartedDatabase();
        // Stored for addTea, which files every recipe under this user.
        me = loggedInUser("13800000001", "me");
    }

    @Test
    public void searchSavesHistoryAndPagesResultsByNameOrMaterial() {
        // Eleven names match 珍珠, and 抹茶拿铁 matches through its material, so 12 results come in two
        // pages. 美式咖啡 matches neither.
        for (int i = 1; i <= 11; i++) addTea("珍珠奶茶" + i, "红茶");
        addTea("抹茶拿铁", "珍珠");
        addTea("美式咖啡", "咖啡豆");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        submit(search, "珍珠");
        assertEquals(View.GONE, shown(search, R.id.ll_histories));
        assertEquals(View.VISIBLE, shown(search, R.id.ll_milk_teas));
        // The loading text must be visible before the first page arrives.
        assertTrue(shows(search.findViewById(R.id.stateful), "加载中..."));
        RecyclerView results = search.findViewById(R.id.rv_milk_teas);
        waitUntil(() -> names(results).size() == 10);
        failedPageComesOnRetry(results, "milkTea/listByKeyword", 12);
        assertTrue(names(results).contains("抹茶拿铁"));
        assertFalse(names(results).contains("美式咖啡"));

        submit(search, "咖啡");
        waitUntil(() -> names(results).equals(Arrays.asList("美式咖啡")));
        submit(search, "珍珠");
        waitUntil(() -> names(results).size() == 10);
        // Searching 珍珠 a second time adds no second row and leaves it older than 咖啡, so newest
        // first reads 咖啡 then 珍珠.
        assertEquals(Arrays.asList("咖啡", "珍珠"), savedKeywords());

        row(results, 0).performClick();
        Intent detail = nextStarted();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // Results come newest first. Index 11 is the twelfth recipe added, 抹茶拿铁, which heads the
        // list.
        assertEquals(StubServer.milkTeas().get(11).getId(), detail.getIntExtra("milkTeaId", 0));

        // Reopening the database shows the history survived. The new screen lists it before any
        // search.
        App.liteOrm = restartedDatabase();
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertEquals(View.VISIBLE, shown(again, R.id.ll_histories));
        RecyclerView histories = again.findViewById(R.id.rv_histories);
        assertEquals("咖啡", rowText(histories, 0, R.id.tv_keyword));
        assertEquals("珍珠", rowText(histories, 1, R.id.tv_keyword));

        // A failed request toasts the network error and must also clear the loading text.
        StubServer.failNext("milkTea/listByKeyword", null);
        submit(again, "珍珠");
        waitForToast("网络异常，请检查网络");
        assertFalse(shows(again.findViewById(R.id.stateful), "加载中..."));
    }

    @Test
    public void historyRowsSearchAgainAndRemoveOne_emptyKeywordSearchesNothing() {
        addTea("美式咖啡", "咖啡豆");
        addTea("抹茶拿铁", "抹茶粉");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView results = search.findViewById(R.id.rv_milk_teas);
        submit(search, "抹茶");
        waitUntil(() -> names(results).equals(Arrays.asList("抹茶拿铁")));
        submit(search, "咖啡");
        waitUntil(() -> names(results).equals(Arrays.asList("美式咖啡")));
        submit(search, "   ");
        // A blank keyword sends no request, so the count stays at the two earlier searches.
        assertEquals(2, keywordRequests());

        EditText keyword = search.findViewById(R.id.et_keyword);
        keyword.setText("");
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing the input brings the history back and hides the results.
        assertEquals(View.VISIBLE, shown(search, R.id.ll_histories));
        assertEquals(View.GONE, shown(search, R.id.ll_milk_teas));
        RecyclerView histories = search.findViewById(R.id.rv_histories);
        // History runs newest first, [咖啡, 抹茶], so row 1 is 抹茶. Tapping it fills the input and
        // searches again, which makes the third request.
        row(histories, 1).performClick();
        assertEquals("抹茶", keyword.getText().toString());
        assertEquals(View.GONE, shown(search, R.id.ll_histories));
        waitUntil(() -> keywordRequests() == 3 && names(results).equals(Arrays.asList("抹茶拿铁")));

        keyword.setText("");
        shadowOf(Looper.getMainLooper()).idle();
        // Removing row 0 drops 咖啡 from both the list and the database. Removing the last row hides
        // the history section.
        row(histories, 0).findViewById(R.id.btn_remove).performClick();
        assertEquals(1, histories.getAdapter().getItemCount());
        assertEquals("抹茶", rowText(histories, 0, R.id.tv_keyword));
        assertEquals(Arrays.asList("抹茶"), savedKeywords());
        row(histories, 0).findViewById(R.id.btn_remove).performClick();
        assertEquals(View.GONE, shown(search, R.id.ll_histories));
        assertEquals(Arrays.asList(), savedKeywords());
    }

    private MilkTea addTea(String name, String material) {
        return StubServer.addMilkTea(me.getId(), name, "煮好", null, "milktea/" + name + ".jpg", material);
    }

    private static LiteOrm restartedDatabase() {
        // newSingleInstance opens a separate instance on the same "milktea.db" file, standing in
        // for a new process opening the app's database.
        return LiteOrm.newSingleInstance(RuntimeEnvironment.getApplication(), "milktea.db");
    }

    /** The keywords a newly opened database holds, newest first. */
    private static List<String> savedKeywords() {
        List<String> keywords = new ArrayList<>();
        // Ordered by descending id, so the most recently inserted keyword comes first.
        for (SearchHistory history : restartedDatabase().query(new QueryBuilder<>(SearchHistory.class).appendOrderDescBy("id"))) {
            keywords.add(history.getKeyword());
        }
        return keywords;
    }

    /** Types the keyword and presses the keyboard's search key. */
    private static void submit(SearchActivity search, String keyword) {
        EditText editText = search.findViewById(R.id.et_keyword);
        editText.setText(keyword);
        // Fires the editor action directly, as the keyboard's search key would.
        editText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static List<String> names(RecyclerView results) {
        List<String> names = new ArrayList<>();
        for (Object milkTea : ((BaseQuickAdapter) results.getAdapter()).getData()) names.add(((MilkTea) milkTea).getName());
        return names;
    }

    private static long keywordRequests() {
        // Counts every request to the keyword endpoint, whether or not it succeeded.
        return StubServer.requests().stream().filter(r -> r.endsWith("milkTea/listByKeyword")).count();
    }

    /** The row at the position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        // No header offset here, since the search lists take the position as the adapter position.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    private static int shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static boolean shows(View view, String text) {
        boolean shows = view instanceof TextView && ((TextView) view).getText().toString().equals(text);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            shows |= shows(((ViewGroup) view).getChildAt(i), text);
        }
        // The match counts only if this view is visible too. Each level of the recursion adds that
        // check, so text under a hidden parent is not reported.
        return shows && view.getVisibility() == View.VISIBLE;
    }
}
