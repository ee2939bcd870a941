package com.zalnetia.milktea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.hwangjr.rxbus.RxBus;
import com.zalnetia.milktea.model.MilkTea;
import com.zalnetia.milktea.model.User;
import com.zalnetia.milktea.ui.activity.MainActivity;
import com.zalnetia.milktea.ui.activity.milktea.DetailActivity;
import com.zalnetia.milktea.util.session.UserSession;
import com.zalnetia.milktea.v2.R;

import java.lang.reflect.Field;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.EditText;

import com.zalnetia.milktea.model.Rating;
import com.zalnetia.milktea.ui.activity.milktea.FavoritesActivity;
import com.zalnetia.milktea.ui.activity.milktea.PublishedActivity;
import com.zalnetia.milktea.ui.fragment.milktea.RatingFragment;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;
import android.support.v4.view.ViewPager;

import com.zalnetia.milktea.ui.activity.user.UserActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.server.StubServer;

public class RecipeTest extends AppTestBase {

    private static MilkTea seed(User author, String name) {
        String photo = "milktea/" + (StubServer.milkTeas().size() + 1) + ".jpg";
        return StubServer.addMilkTea(author.getId(), name, "煮", "", photo, "红茶", "牛奶");
    }

    private static BaseQuickAdapter adapterOf(RecyclerView rv) {
        return (BaseQuickAdapter) rv.getAdapter();
    }

    /** Row i's text view (list position i, below the header when there is one). */
    private static String rowText(RecyclerView rv, int row, int id) {
        rv.scrollToPosition(row);
        shadowOf(Looper.getMainLooper()).idle();
        BaseQuickAdapter adapter = (BaseQuickAdapter) rv.getAdapter();
        int header = adapter.getItemCount() - adapter.getData().size() > 1 ? 1 : 0;
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(row + header);
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    /** Pulls the list down as a finger would: the layout's refresh listener. */
    private static void pull(RecyclerView rv, SwipeRefreshLayout layout) throws Exception {
        rv.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    private static void scrollToEnd(RecyclerView rv) {
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listPagesSortsAndOpens() throws Exception {
        User me = loggedInUser("13800000001", "小明");
        for (int i = 1; i <= 12; i++) seed(me, "奶茶" + i);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> adapterOf(main.findViewById(R.id.rv_milk_teas)).getData().size() == 10);
        // 我的 and back: the pager made the page a new view, which shows the list again
        ViewPager pager = main.findViewById(R.id.viewpager);
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        pager.setCurrentItem(0, false);
        RecyclerView rv = main.findViewById(R.id.rv_milk_teas);
        BaseQuickAdapter adapter = adapterOf(rv);
        waitUntil(() -> adapter.getData().size() == 10);
        assertEquals("奶茶12", rowText(rv, 0, R.id.tv_name));
        assertTrue(rowText(rv, 0, R.id.tv_nick_name).startsWith("小明 "));
        assertEquals("红茶，牛奶。", rowText(rv, 0, R.id.tv_materials));
        waitUntil(() -> StubServer.requests().contains("GET example-bucket.oss-cn-shenzhen.aliyuncs.com/milktea/12.jpg"));

        scrollToEnd(rv);
        waitUntil(() -> adapter.getData().size() == 12);
        scrollToEnd(rv);
        assertEquals("奶茶1", rowText(rv, 11, R.id.tv_name));

        seed(me, "新品");
        pull(rv, main.findViewById(R.id.swipeLayout));
        waitUntil(() -> "新品".equals(((MilkTea) adapter.getItem(0)).getName()));
        assertEquals(10, adapter.getData().size());

        StubServer.addFavorite(me.getId(), 3);
        click(main, R.id.rb_order_by_favorites);
        waitUntil(() -> "奶茶3".equals(((MilkTea) adapter.getItem(0)).getName()));
        StubServer.addRating(me.getId(), 5, 1, 0, 0);
        click(main, R.id.rb_order_by_ratings);
        waitUntil(() -> "奶茶5".equals(((MilkTea) adapter.getItem(0)).getName()));
        StubServer.addComment(me.getId(), 7, "好喝");
        click(main, R.id.rb_order_by_comments);
        waitUntil(() -> "奶茶7".equals(((MilkTea) adapter.getItem(0)).getName()));

        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = nextStarted();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(7, intent.getIntExtra("milkTeaId", 0));
        click(main, R.id.rb_order_by_create_datetime);
        waitUntil(() -> "新品".equals(((MilkTea) adapter.getItem(0)).getName()));

        UserSession.clear();
        RxBus.get().post("onUserChanged", new User());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, adapter.getData().size());
    }

    @Test
    public void listAsksForLoginUntilTheUserLogsIn() {
        StubServer.addMilkTea(StubServer.addUser("13800000002", "secret1", "小红").getId(), "珍珠奶茶", "煮", "", "milktea/1.jpg", "红茶");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("请先登录", latestToast());
        BaseQuickAdapter adapter = (BaseQuickAdapter) ((RecyclerView) main.findViewById(R.id.rv_milk_teas)).getAdapter();
        assertEquals(0, adapter.getData().size());
        RxBus.get().post("onUserChanged", loggedInUser("13800000001", "小明"));
        waitUntil(() -> adapter.getData().size() == 1);
    }

    private static DetailActivity openDetail(int milkTeaId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("milkTeaId", milkTeaId);
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsFavouritesAndDeletes() {
        User me = loggedInUser("13800000001", "小明");
        User other = StubServer.addUser("13800000002", "secret1", "小红");
        MilkTea tea = StubServer.addMilkTea(me.getId(), "珍珠奶茶", "先煮茶", "", "milktea/a.jpg", "红茶", "牛奶");
        StubServer.addFavorite(other.getId(), tea.getId());
        StubServer.addComment(other.getId(), tea.getId(), "好喝");
        StubServer.addComment(other.getId(), tea.getId(), "不错");
        DetailActivity detail = openDetail(tea.getId());
        waitUntil(() -> text(detail, R.id.tv_favorite).equals("1"));
        assertEquals("珍珠奶茶", text(detail, R.id.tv_name));
        assertEquals("小明", text(detail, R.id.tv_nick_name));
        assertEquals(tea.getCreateDatetime(), text(detail, R.id.tv_create_datetime));
        assertEquals("红茶\n牛奶", text(detail, R.id.tv_materials));
        assertEquals("先煮茶", text(detail, R.id.tv_method));
        assertEquals("无", text(detail, R.id.tv_attention));
        assertEquals("评分", text(detail, R.id.tv_rating));
        waitUntil(() -> StubServer.requests().contains("GET example-bucket.oss-cn-shenzhen.aliyuncs.com/milktea/a.jpg"));
        TabLayout tabs = detail.findViewById(R.id.tabLayout);
        waitUntil(() -> "评论(2)".equals(String.valueOf(tabs.getTabAt(1).getText())));

        click(detail, R.id.tv_favorite);
        waitForToast("已收藏");
        assertEquals("2", text(detail, R.id.tv_favorite));
        assertEquals(1, StubServer.favorites(me.getId()).size());
        click(detail, R.id.tv_favorite);
        waitForToast("已取消收藏");
        assertEquals("1", text(detail, R.id.tv_favorite));
        assertEquals(0, StubServer.favorites(me.getId()).size());

        click(detail, R.id.tv_nick_name);
        Intent profile = nextStarted();
        assertEquals(UserActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(me.getId(), profile.getIntExtra("userId", 0));

        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = detail.findViewById(R.id.toolbar);
        MenuItem delete = toolbar.getMenu().findItem(R.id.action_delete);
        assertTrue(delete.isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.action_delete, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("已删除");
        assertEquals(1, StubServer.findMilkTea(tea.getId()).getDeleted());
        assertTrue(detail.isFinishing());

        DetailActivity again = openDetail(tea.getId());
        waitForToast("该配方已被删除");
        assertTrue(again.isFinishing());
    }

    /** Waits out the app's ClickFilter (500 ms of real time), then clicks the same view again. */
    private static void clickAgain(Activity activity, int id) throws InterruptedException {
        Thread.sleep(500);
        click(activity, id);
    }

    @Test
    public void commentsPagePostAndOpenAuthor() throws Exception {
        User me = loggedInUser("13800000001", "小明");
        User other = StubServer.addUser("13800000002", "secret1", "小红");
        MilkTea tea = StubServer.addMilkTea(me.getId(), "珍珠奶茶", "先煮茶", "", "milktea/a.jpg", "红茶");
        for (int i = 1; i <= 12; i++) StubServer.addComment(other.getId(), tea.getId(), "评论" + i);
        DetailActivity detail = openDetail(tea.getId());
        ((ViewPager) detail.findViewById(R.id.viewpager)).setCurrentItem(1);
        RecyclerView rv = detail.findViewById(R.id.rv_comments);
        BaseQuickAdapter adapter = (BaseQuickAdapter) rv.getAdapter();
        waitUntil(() -> adapter.getData().size() == 10);
        assertEquals("评论12", rowText(rv, 0, R.id.tv_content));
        assertEquals("小红", rowText(rv, 0, R.id.tv_nick_name));
        scrollToEnd(rv);
        waitUntil(() -> adapter.getData().size() == 12);

        EditText content = detail.findViewById(R.id.et_content);
        click(detail, R.id.btn_comment);
        assertEquals(1, shadowOf(content).getAnimations().size());
        assertEquals(12, StubServer.comments(tea.getId()).size());
        content.setText("真香");
        clickAgain(detail, R.id.btn_comment);
        waitForToast("您的评论已提交");
        assertEquals("", content.getText().toString());
        assertEquals("真香", StubServer.comments(tea.getId()).get(12).getContent());

        rv.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_nick_name).performClick();
        Intent profile = nextStarted();
        assertEquals(UserActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(other.getId(), profile.getIntExtra("userId", 0));
    }

    private static RatingFragment ratingDialog(DetailActivity detail) {
        shadowOf(Looper.getMainLooper()).idle();
        return (RatingFragment) detail.getSupportFragmentManager().findFragmentByTag("rating_fragment");
    }

    private static void clickIn(RatingFragment dialog, int id) {
        dialog.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ratingDialogRatesOnceThenShowsReadOnly() throws Exception {
        User me = loggedInUser("13800000001", "小明");
        User other = StubServer.addUser("13800000002", "secret1", "小红");
        MilkTea tea = StubServer.addMilkTea(other.getId(), "珍珠奶茶", "先煮茶", "少糖", "milktea/a.jpg", "红茶");
        StubServer.addRating(other.getId(), tea.getId(), 4, 3, 2);
        DetailActivity detail = openDetail(tea.getId());
        waitUntil(() -> text(detail, R.id.tv_name).equals("珍珠奶茶"));
        assertEquals("少糖", text(detail, R.id.tv_attention));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_delete).isVisible());
        click(detail, R.id.tv_rating);
        RatingFragment dialog = ratingDialog(detail);
        View view = dialog.getView();
        waitUntil(() -> ((TextView) view.findViewById(R.id.tv_quality_hint_avg)).getText().toString().equals("4.0"));
        assertEquals("2.0", ((TextView) view.findViewById(R.id.tv_difficulty_hint_avg)).getText().toString());

        clickIn(dialog, R.id.btn_rating);
        assertEquals("请至少对一个方面进行评分", latestToast());
        ((MaterialRatingBar) view.findViewById(R.id.rb_quality)).setRating(5);
        ((MaterialRatingBar) view.findViewById(R.id.rb_difficulty)).setRating(2);
        assertEquals("很好", ((TextView) view.findViewById(R.id.tv_quality_hint)).getText().toString());
        assertEquals("难", ((TextView) view.findViewById(R.id.tv_difficulty_hint)).getText().toString());
        Thread.sleep(500);
        clickIn(dialog, R.id.btn_rating);
        waitForToast("评分已提交，谢谢");
        assertEquals(null, ratingDialog(detail));
        assertEquals("已评分", text(detail, R.id.tv_rating));
        Rating mine = StubServer.ratings(tea.getId()).get(1);
        assertEquals(me.getId(), mine.getUserId());
        assertEquals(5f, mine.getQuality(), 0);
        assertEquals(0f, mine.getTaste(), 0);

        clickAgain(detail, R.id.tv_rating);
        RatingFragment again = ratingDialog(detail);
        MaterialRatingBar quality = again.getView().findViewById(R.id.rb_quality);
        assertEquals(5f, quality.getRating(), 0);
        assertTrue(quality.isIndicator());
        assertFalse(again.getView().findViewById(R.id.btn_rating).isEnabled());
    }

    /** Opens the 我的 tab of a fresh MainActivity and clicks one of its rows; returns the started intent. */
    private static Intent fromMyTab(int row) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        click(main, row);
        return nextStarted();
    }

    @Test
    public void favouritesPageRefreshAndOpen() throws Exception {
        User me = loggedInUser("13800000001", "小明");
        User other = StubServer.addUser("13800000002", "secret1", "小红");
        for (int i = 1; i <= 12; i++) StubServer.addFavorite(me.getId(), seed(other, "奶茶" + i).getId());
        seed(other, "没收藏");
        Intent intent = fromMyTab(R.id.llv_favorites);
        assertEquals(FavoritesActivity.class.getName(), intent.getComponent().getClassName());
        FavoritesActivity favourites = Robolectric.buildActivity(FavoritesActivity.class, intent).setup().get();
        assertEquals("收藏夹", String.valueOf(((Toolbar) favourites.findViewById(R.id.toolbar)).getTitle()));
        RecyclerView rv = favourites.findViewById(R.id.rv_milk_teas);
        BaseQuickAdapter adapter = (BaseQuickAdapter) rv.getAdapter();
        waitUntil(() -> adapter.getData().size() == 10);
        assertEquals("奶茶12", rowText(rv, 0, R.id.tv_name));
        scrollToEnd(rv);
        waitUntil(() -> adapter.getData().size() == 12);

        StubServer.addFavorite(me.getId(), 13);
        pull(rv, favourites.findViewById(R.id.swipeLayout));
        waitUntil(() -> "没收藏".equals(((MilkTea) adapter.getItem(0)).getName()));
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(13, nextStarted().getIntExtra("milkTeaId", 0));
    }

    @Test
    public void publishedListsOwnOrAnothersRecipes() throws Exception {
        User me = loggedInUser("13800000001", "小明");
        User other = StubServer.addUser("13800000002", "secret1", "小红");
        seed(me, "我的奶茶");
        for (int i = 1; i <= 11; i++) seed(other, "她的" + i);
        Intent intent = fromMyTab(R.id.llv_publish_by_me);
        PublishedActivity mine = Robolectric.buildActivity(PublishedActivity.class, intent).setup().get();
        assertEquals("我发布的", String.valueOf(((Toolbar) mine.findViewById(R.id.toolbar)).getTitle()));
        RecyclerView rv = mine.findViewById(R.id.rv_milk_teas);
        waitUntil(() -> ((BaseQuickAdapter) rv.getAdapter()).getData().size() == 1);
        assertEquals("我的奶茶", rowText(rv, 0, R.id.tv_name));

        intent = new Intent(RuntimeEnvironment.getApplication(), PublishedActivity.class).putExtra("userId", other.getId());
        PublishedActivity hers = Robolectric.buildActivity(PublishedActivity.class, intent).setup().get();
        assertEquals("Ta发布的", String.valueOf(((Toolbar) hers.findViewById(R.id.toolbar)).getTitle()));
        RecyclerView rv2 = hers.findViewById(R.id.rv_milk_teas);
        BaseQuickAdapter adapter = (BaseQuickAdapter) rv2.getAdapter();
        waitUntil(() -> adapter.getData().size() == 10);
        scrollToEnd(rv2);
        waitUntil(() -> adapter.getData().size() == 11);
        seed(other, "她的新品");
        pull(rv2, hers.findViewById(R.id.swipeLayout));
        waitUntil(() -> "她的新品".equals(((MilkTea) adapter.getItem(0)).getName()));
        rv2.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(StubServer.milkTeas().size(), nextStarted().getIntExtra("milkTeaId", 0));
    }
}
