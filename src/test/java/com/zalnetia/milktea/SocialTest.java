/*
 * Covers the social tabs of the main screen against the stub server: the message wall with paging,
 * pull-to-refresh, posting and author links; the news list and its article page; and a user's
 * profile, including nickname editing. The helper tab selects a tab and returns its fragment's
 * view. The helpers data, title and rightText read the adapter's row count and PreferenceItemView
 * columns, while row and rowText come from SearchTest. Each paged list is first checked at its
 * 10-row first page, then the inherited failedPageComesOnRetry is given the full total.
 */
package com.zalnetia.milktea;

import static com.zalnetia.milktea.SearchTest.row;
import static com.zalnetia.milktea.SearchTest.rowText;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.zalnetia.milktea.model.User;
import com.zalnetia.milktea.ui.activity.MainActivity;
import com.zalnetia.milktea.ui.activity.milktea.PublishedActivity;
import com.zalnetia.milktea.ui.activity.news.NewsDetailActivity;
import com.zalnetia.milktea.ui.activity.user.UserActivity;
import com.zalnetia.milktea.ui.fragment.MyFragment;
import com.zalnetia.milktea.ui.fragment.NewsFragment;
import com.zalnetia.milktea.ui.fragment.WallFragment;
import com.zalnetia.milktea.ui.view.PreferenceItemView;
import com.zalnetia.milktea.util.session.UserSession;
import com.zalnetia.milktea.v2.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;

public class SocialTest extends AppTestBase {

    @Test
    public void wallPagesPostsAndOpensAnAuthorsProfile() throws Exception {
        User me = loggedInUser("13800000001", "me");
        User other = StubServer.addUser("13800000002", "secret1", "other");
        // Even i go to me and odd i to other: 5 messages by me (2 to 10) and 6 by other (1 to 11),
        // so the newest, 留言11 by other, heads the list.
        for (int i = 1; i <= 11; i++) StubServer.addWallMessage(i % 2 == 0 ? me.getId() : other.getId(), "留言" + i);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View wall = tab(main, 1, WallFragment.class);
        RecyclerView list = wall.findViewById(R.id.rv_walls);
        // 11 messages give a first page of 10; the 11th is left for the next page.
        waitUntil(() -> data(list) == 10);
        assertEquals("other", rowText(list, 0, R.id.tv_nick_name));
        assertEquals("留言11", rowText(list, 0, R.id.tv_content));
        assertFalse(rowText(list, 0, R.id.tv_create_datetime).isEmpty());
        failedPageComesOnRetry(list, "wall/list", 11);

        row(list, 0);
        StubServer.addWallMessage(other.getId(), "新留言");
        Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener"); // a pull on the list
        refresh.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) refresh.get(wall.findViewById(R.id.swipeLayout))).onRefresh();
        // After the refresh the new message by other is on top, ahead of 留言11.
        waitUntil(() -> rowText(list, 0, R.id.tv_content).equals("新留言"));

        EditText content = wall.findViewById(R.id.et_content);
        // Tapping send with empty content starts an animation on the field instead of posting.
        wall.findViewById(R.id.btn_wall).performClick();
        assertNotNull(content.getAnimation());
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(600); // the app's ClickFilter drops a second tap within 500 ms
        content.setText("大家好");
        wall.findViewById(R.id.btn_wall).performClick();
        waitForToast("您的留言已提交");
        // A successful post clears the field.
        assertEquals("", content.getText().toString());
        // The eleven seeded messages plus 新留言 take indices 0 to 11, so the post lands at index 12.
        JsonObject posted = StubServer.wallMessages().get(12);
        assertEquals("大家好", posted.get("content").getAsString());
        assertEquals(me.getId(), posted.get("userId").getAsInt());

        // The post does not reload the list: row 1 is still 留言11 by other and row 2 is 留言10 by me,
        // so the name and the avatar each open their own author's profile.
        row(list, 1).findViewById(R.id.tv_nick_name).performClick();
        assertEquals(other.getId(), nextStarted().getIntExtra("userId", 0));
        row(list, 2).findViewById(R.id.iv_avatar).performClick();
        assertEquals(me.getId(), nextStarted().getIntExtra("userId", 0));

        Intent profile = new Intent(main, UserActivity.class).putExtra("userId", other.getId());
        UserActivity user = Robolectric.buildActivity(UserActivity.class, profile).setup().get();
        waitUntil(() -> "other".equals(rightText(user, R.id.llv_nick_name)));
        // Another user's profile is titled Ta发布的, and tapping the nickname opens no dialog,
        // because only one's own nickname can be edited.
        assertEquals("Ta发布的", title(user, R.id.llv_publish_by_me));
        click(user, R.id.llv_nick_name);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void newsPagesAndATapOpensTheArticle() {
        loggedInUser("13800000001", "me");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = tab(main, 2, NewsFragment.class).findViewById(R.id.rv_news);
        waitUntil(() -> data(list) == 10);
        JsonObject second = StubServer.data().getAsJsonArray("news").get(1).getAsJsonObject();
        assertEquals(second.get("title").getAsString(), rowText(list, 1, R.id.tv_title));
        assertEquals(second.get("source").getAsString(), rowText(list, 1, R.id.tv_source));
        // Only the first ten characters of createDatetime are shown in the row.
        assertEquals(second.get("createDatetime").getAsString().substring(0, 10), rowText(list, 1, R.id.tv_create_datetime));
        // The expected total is the whole news array of the stub data, whatever its size.
        failedPageComesOnRetry(list, "news/list", StubServer.data().getAsJsonArray("news").size());

        row(list, 1).performClick();
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, nextStarted()).setup().get();
        // The article page takes its title and URL from the tapped row's news item.
        assertEquals(second.get("title").getAsString(), detail.getSupportActionBar().getTitle());
        assertEquals(second.get("url").getAsString(), shadowOf((WebView) detail.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void ownProfileFromMyTab_nickNameChecksAndUpdatesEverywhere() {
        User me = loggedInUser("13800000001", "me");
        StubServer.addUser("13800000002", "secret1", "other");
        // This one published milk tea makes the profile's published count "1".
        StubServer.addMilkTea(me.getId(), "珍珠奶茶", "煮好", null, "milktea/p.jpg", "红茶");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View my = tab(main, 3, MyFragment.class);
        my.findViewById(R.id.tv_nick_name).performClick();
        // The tap starts UserActivity through the main looper, so it is idled before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        UserActivity user = Robolectric.buildActivity(UserActivity.class, nextStarted()).setup().get();
        waitUntil(() -> "me".equals(rightText(user, R.id.llv_nick_name)));
        assertEquals("10", rightText(user, R.id.llv_points_sum));
        assertEquals("1", rightText(user, R.id.llv_publish_by_me));
        assertEquals("我发布的", title(user, R.id.llv_publish_by_me));

        click(user, R.id.llv_points_sum);
        // The points row opens a dialog of its own and no new activity.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        click(user, R.id.llv_publish_by_me);
        Intent published = nextStarted();
        assertEquals(PublishedActivity.class.getName(), published.getComponent().getClassName());
        // The published list is opened for the profile's own user id.
        assertEquals(me.getId(), published.getIntExtra("userId", 0));

        click(user, R.id.llv_nick_name);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText nickName = dialog.findViewById(R.id.et_nick_name);
        assertEquals("me", nickName.getText().toString());
        // An empty nickname only animates the field and sends nothing; the dialog stays open.
        nickName.setText("");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(nickName.getAnimation());
        // "other" was registered at the start, so the server refuses it and the dialog stays open
        // for another try.
        nickName.setText("other");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("昵称已被使用");
        assertTrue(dialog.isShowing());
        nickName.setText("奶茶控");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("昵称更新成功");
        assertFalse(dialog.isShowing());
        // One successful change reaches the server, the session, the profile row and the My tab's
        // name, all without reopening any screen.
        assertEquals("奶茶控", StubServer.findUserById(me.getId()).getNickName());
        assertEquals("奶茶控", UserSession.getUser().getNickName());
        assertEquals("奶茶控", rightText(user, R.id.llv_nick_name));
        assertEquals("奶茶控", ((TextView) my.findViewById(R.id.tv_nick_name)).getText().toString());
    }

    /** Selects the tab and returns the view of its page. */
    private static View tab(MainActivity main, int position, Class<? extends Fragment> page) {
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(position).select();
        // Idling commits the tab's fragment transaction before the fragments are searched.
        shadowOf(Looper.getMainLooper()).idle();
        // Pages from earlier tabs may still be added, so the page is chosen by its class, not by
        // position.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) return fragment.getView();
        }
        // The error names the page class that no added fragment matched.
        throw new AssertionError(page + " not shown");
    }

    /**
     * This counts the adapter's data list, not getItemCount, so header, empty and load-more rows
     * are left out.
     */
    private static int data(RecyclerView list) {
        return ((BaseQuickAdapter) list.getAdapter()).getData().size();
    }

    private static String title(UserActivity user, int id) {
        // String.valueOf turns a missing text into "null" instead of throwing, so waitUntil can
        // poll a row that is still empty.
        return String.valueOf(((PreferenceItemView) user.findViewById(id)).getText());
    }

    private static String rightText(UserActivity user, int id) {
        return String.valueOf(((PreferenceItemView) user.findViewById(id)).getRightText());
    }
}
