/*
 * Robolectric tests drive the recipe screens against StubServer: the main list, favourites and
 * published lists, the detail screen with its comments and rating dialog. Each test seeds recipes,
 * users, favourites, comments or ratings into the stub, builds an activity, and polls with
 * waitUntil until the asynchronous load shows. The shared list helper pages ten at a time and
 * retries a failed page. It then fakes a pull-to-refresh and opens the top row. Several clicks
 * need the 500 ms gap of clickAgain, because a repeat click on the same view is dropped sooner.
 */
package com.zalnetia.milktea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.hwangjr.rxbus.RxBus;
import com.zalnetia.milktea.model.MilkTea;
import com.zalnetia.milktea.model.User;
import com.zalnetia.milktea.ui.activity.MainActivity;
import com.zalnetia.milktea.ui.activity.milktea.DetailActivity;
import com.zalnetia.milktea.ui.activity.milktea.FavoritesActivity;
import com.zalnetia.milktea.ui.activity.milktea.PublishedActivity;
import com.zalnetia.milktea.ui.activity.user.UserActivity;
import com.zalnetia.milktea.ui.fragment.milktea.RatingFragment;
import com.zalnetia.milktea.util.session.UserSession;
import com.zalnetia.milktea.v2.R;

import java.lang.reflect.Field;
import java.util.function.Supplier;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.StubServer;

public class RecipeTest extends AppTestBase {

    private static User me() {
        return loggedInUser("13800000001", "小明");
    }

    private static User other() {
        return StubServer.addUser("13800000002", "secret1", "小红");
    }

    private static MilkTea seed(User author, String name) {
        // Numbers photos by how many recipes the stub holds, so the nth recipe seeded gets
        // "milktea/n.jpg". After twelve seeds the newest is "milktea/12.jpg", which the list test
        // waits for.
        String photo = "milktea/" + (StubServer.milkTeas().size() + 1) + ".jpg";
        return StubServer.addMilkTea(author.getId(), name, "煮", "", photo, "红茶", "牛奶");
    }

    private static boolean photoAsked(String key) {
        return StubServer.requests().contains("GET " + StubServer.objectUrl(key).substring("http://".length()));
    }

    private static BaseQuickAdapter adapterOf(View rv) {
        return (BaseQuickAdapter) ((RecyclerView) rv).getAdapter();
    }

    private static void scroll(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of list row i (below the header when there is one), scrolled into sight. */
    private static View row(RecyclerView rv, int i) {
        // An item type of 0 at position 0 means the list starts with a plain row. Any other type
        // is taken as a header, which shifts every row down by one, so row 0 is then adapter
        // position 1.
        int at = i + (rv.getAdapter().getItemViewType(0) == 0 ? 0 : 1);
        scroll(rv, at);
        return rv.findViewHolderForAdapterPosition(at).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static int iconOf(Activity activity, int id) {
        // Index 1 of the compound drawables is the top drawable. The shadow reports which drawable
        // resource it was built from, so the favourite and rating icons can be compared by id.
        return shadowOf(((TextView) activity.findViewById(id)).getCompoundDrawables()[1]).getCreatedFromResId();
    }

    /** Waits out the app's ClickFilter (500 ms of real time), then clicks the same view again. */
    private static void clickAgain(Activity activity, int id) throws InterruptedException {
        Thread.sleep(500);
        click(activity, id);
    }

    private static void assertStarted(Class<?> screen, String extra, int id) {
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // getIntExtra falls back to 0, so a missing extra fails here for any real id.
        assertEquals(id, intent.getIntExtra(extra, 0));
    }

    private static String title(Activity activity) {
        return String.valueOf(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
    }

    private static String firstName(BaseQuickAdapter adapter) {
        return ((MilkTea) adapter.getItem(0)).getName();
    }

    /** A recipe list screen: pages of 10 up to total (the second one retried), a pull that brings a new recipe up, a tap on it. */
    private static void pagesRefreshAndOpen(Activity screen, String endpoint, int total, Supplier<MilkTea> addNewest) throws Exception {
        RecyclerView rv = screen.findViewById(R.id.rv_milk_teas);
        BaseQuickAdapter adapter = adapterOf(rv);
        // The first page must be loaded before the retry helper asks for the rest.
        waitUntil(() -> adapter.getData().size() == 10);
        failedPageComesOnRetry(rv, endpoint, total);
        // Added only after paging, so the refresh alone has to bring it in.
        MilkTea newest = addNewest.get();
        // Scrolls back to the top so row 0 can be found after the refresh.
        scroll(rv, 0);
        // a pull: the layout's refresh listener
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(screen.findViewById(R.id.swipeLayout))).onRefresh();
        waitUntil(() -> newest.getName().equals(firstName(adapter)));
        // Even with one more recipe on the server, the refresh leaves exactly 10 rows. It reloads
        // page one instead of appending.
        assertEquals(10, adapter.getData().size());
        row(rv, 0).performClick();
        assertStarted(DetailActivity.class, "milkTeaId", newest.getId());
    }

    @Test
    public void listPagesSortsAndEmptiesOnLogout() throws Exception {
        User me = me();
        for (int i = 1; i <= 12; i++) seed(me, "奶茶" + i);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list lives on pager page 0, and its first page of 10 out of 12 must arrive before
        // anything is checked.
        waitUntil(() -> adapterOf(main.findViewById(R.id.rv_milk_teas)).getData().size() == 10);
        // 我的 and back: the pager gave the page a new view, which must show the list again
        ViewPager pager = main.findViewById(R.id.viewpager);
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        pager.setCurrentItem(0, false);
        // Looked up again because the old RecyclerView was dropped along with the page's old view.
        RecyclerView rv = main.findViewById(R.id.rv_milk_teas);
        waitUntil(() -> adapterOf(rv).getData().size() == 10);
        // The newest recipe comes first, so the twelfth seeded heads the list.
        assertEquals("奶茶12", text(row(rv, 0), R.id.tv_name));
        // The time since creation is relative, so either 刚刚 or a number of seconds ago is
        // accepted.
        assertTrue(text(row(rv, 0), R.id.tv_nick_name).matches("小明 (刚刚|\\d+秒前)"));
        // In a list row, materials are joined with a full-width comma and end with a full stop.
        assertEquals("红茶，牛奶。", text(row(rv, 0), R.id.tv_materials));
        waitUntil(() -> photoAsked("milktea/12.jpg"));
        // Leaves 13 recipes, the last named 新品.
        pagesRefreshAndOpen(main, "milkTea/list", 12, () -> seed(me, "新品"));

        BaseQuickAdapter adapter = adapterOf(rv);
        // Recipe id 3 is 奶茶3, the third one seeded. One favourite is enough to lift it to the top
        // when sorting by favourites.
        StubServer.addFavorite(me.getId(), 3);
        click(main, R.id.rb_order_by_favorites);
        waitUntil(() -> "奶茶3".equals(firstName(adapter)));
        // One rating on recipe 5 lifts 奶茶5 to the top when sorting by ratings, and one comment on
        // 7 does the same under the comments sort.
        StubServer.addRating(me.getId(), 5, 1, 0, 0);
        click(main, R.id.rb_order_by_ratings);
        waitUntil(() -> "奶茶5".equals(firstName(adapter)));
        StubServer.addComment(me.getId(), 7, "好喝");
        click(main, R.id.rb_order_by_comments);
        waitUntil(() -> "奶茶7".equals(firstName(adapter)));
        click(main, R.id.rb_order_by_create_datetime);
        waitUntil(() -> "新品".equals(firstName(adapter)));
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) rv.getParent();
        // Waits for the last load to finish, so a late response cannot refill the list after
        // logout.
        waitUntil(() -> !swipe.isRefreshing());

        UserSession.clear();
        // An empty User announces the logout. The list must drop every row, checked once the main
        // looper has run.
        RxBus.get().post("onUserChanged", new User());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, adapter.getData().size());
    }

    @Test
    public void listAsksForLoginUntilTheUserLogsIn() {
        seed(other(), "珍珠奶茶");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no session, the list toasts a login request instead of loading.
        assertEquals("请先登录", latestToast());
        BaseQuickAdapter adapter = adapterOf(main.findViewById(R.id.rv_milk_teas));
        // A logged-in user posted on the bus makes the same adapter load the one recipe.
        RxBus.get().post("onUserChanged", me());
        waitUntil(() -> adapter.getData().size() == 1);
    }

    private static DetailActivity openDetail(int milkTeaId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("milkTeaId", milkTeaId);
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    private static boolean deleteShown(DetailActivity detail) {
        // Runs pending main-looper work so the menu reflects the loaded recipe before the item's
        // visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_delete).isVisible();
    }

    @Test
    public void detailFavouritesAndDeletes() throws Exception {
        User me = me();
        User other = other();
        MilkTea tea = StubServer.addMilkTea(me.getId(), "珍珠奶茶", "先煮茶", "", "milktea/a.jpg", "红茶", "牛奶");
        StubServer.addFavorite(other.getId(), tea.getId());
        StubServer.addComment(other.getId(), tea.getId(), "好喝");
        DetailActivity detail = openDetail(tea.getId());
        // Other users' favourite count reaching "1" is the sign that the detail has loaded.
        waitUntil(() -> text(detail, R.id.tv_favorite).equals("1"));
        assertEquals("珍珠奶茶", text(detail, R.id.tv_name));
        assertEquals("小明", text(detail, R.id.tv_nick_name));
        assertEquals(tea.getCreateDatetime(), text(detail, R.id.tv_create_datetime));
        // The detail screen puts one material per line, unlike the comma-joined list row.
        assertEquals("红茶\n牛奶", text(detail, R.id.tv_materials));
        assertEquals("先煮茶", text(detail, R.id.tv_method));
        // An empty attention field is shown as 无.
        assertEquals("无", text(detail, R.id.tv_attention));
        assertEquals("评分", text(detail, R.id.tv_rating));
        waitUntil(() -> photoAsked("milktea/a.jpg"));
        TabLayout tabs = detail.findViewById(R.id.tabLayout);
        // Tab 1 carries the comment count in its title.
        waitUntil(() -> "评论(1)".equals(String.valueOf(tabs.getTabAt(1).getText())));

        // A favourite raises the count from 1 to 2, swaps the icon and stores one favourite on the
        // stub. The second click, after the filter gap, undoes all three.
        click(detail, R.id.tv_favorite);
        waitForToast("已收藏");
        assertEquals("2", text(detail, R.id.tv_favorite));
        assertEquals(R.drawable.ic_favorite_yes, iconOf(detail, R.id.tv_favorite));
        assertEquals(1, StubServer.favorites(me.getId()).size());
        clickAgain(detail, R.id.tv_favorite);
        waitForToast("已取消收藏");
        assertEquals("1", text(detail, R.id.tv_favorite));
        assertEquals(R.drawable.ic_favorite_no, iconOf(detail, R.id.tv_favorite));
        assertEquals(0, StubServer.favorites(me.getId()).size());

        click(detail, R.id.tv_nick_name);
        assertStarted(UserActivity.class, "userId", me.getId());

        // The delete action shows only for the recipe's author, and the current user wrote this
        // one.
        assertTrue(deleteShown(detail));
        ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_delete, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("已删除");
        // Deleting sets the stored recipe's deleted flag to 1 rather than removing it. Opening it
        // again toasts and closes at once.
        assertEquals(1, StubServer.findMilkTea(tea.getId()).getDeleted());
        assertTrue(detail.isFinishing());
        DetailActivity again = openDetail(tea.getId());
        waitForToast("该配方已被删除");
        assertTrue(again.isFinishing());
    }

    @Test
    public void anotherRecipeOpensInTheOneDetailScreen() {
        User me = me();
        MilkTea first = seed(me, "珍珠奶茶");
        MilkTea second = seed(me, "抹茶拿铁");
        StubServer.addComment(me.getId(), second.getId(), "好喝");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("milkTeaId", first.getId());
        ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        TabLayout tabs = controller.get().findViewById(R.id.tabLayout);
        // The first recipe has no comments, so "评论(0)" marks its load as done.
        waitUntil(() -> "评论(0)".equals(String.valueOf(tabs.getTabAt(1).getText())));
        assertEquals("珍珠奶茶", text(controller.get(), R.id.tv_name));
        // newIntent delivers the second id to the same activity. The tabs found earlier must
        // update to its name and its single comment, so the screen reloads in place.
        controller.newIntent(new Intent(intent).putExtra("milkTeaId", second.getId()));
        waitUntil(() -> text(controller.get(), R.id.tv_name).equals("抹茶拿铁"));
        waitUntil(() -> "评论(1)".equals(String.valueOf(tabs.getTabAt(1).getText())));
        waitUntil(() -> adapterOf(controller.get().findViewById(R.id.rv_comments)).getData().size() == 1);
    }

    @Test
    public void commentsPagePostAndOpenAuthor() throws Exception {
        User me = me();
        User other = other();
        MilkTea tea = seed(me, "珍珠奶茶");
        for (int i = 1; i <= 12; i++) StubServer.addComment(other.getId(), tea.getId(), "评论" + i);
        DetailActivity detail = openDetail(tea.getId());
        ((ViewPager) detail.findViewById(R.id.viewpager)).setCurrentItem(1);
        RecyclerView rv = detail.findViewById(R.id.rv_comments);
        BaseQuickAdapter adapter = adapterOf(rv);
        waitUntil(() -> adapter.getData().size() == 10);
        // Comments list newest first, so the twelfth heads the first page of 10.
        assertEquals("评论12", text(row(rv, 0), R.id.tv_content));
        assertEquals("小红", text(row(rv, 0), R.id.tv_nick_name));
        failedPageComesOnRetry(rv, "comment/list", 12);

        EditText content = detail.findViewById(R.id.et_content);
        // With the input empty, a tap starts one animation on the field and posts nothing. The
        // stub still holds 12 comments.
        click(detail, R.id.btn_comment);
        assertEquals(1, shadowOf(content).getAnimations().size());
        assertEquals(12, StubServer.comments(tea.getId()).size());
        content.setText("真香");
        clickAgain(detail, R.id.btn_comment);
        waitForToast("您的评论已提交");
        assertEquals("", content.getText().toString());
        // The new comment is stored thirteenth, at index 12, and the field is cleared after the
        // toast.
        assertEquals("真香", StubServer.comments(tea.getId()).get(12).getContent());

        row(rv, 0).findViewById(R.id.tv_nick_name).performClick();
        assertStarted(UserActivity.class, "userId", other.getId());
    }

    private static View ratingDialog(DetailActivity detail) {
        // Runs the main looper so a pending show or dismiss of the dialog fragment is applied. A
        // null result means no dialog with that tag is attached.
        shadowOf(Looper.getMainLooper()).idle();
        RatingFragment dialog = (RatingFragment) detail.getSupportFragmentManager().findFragmentByTag("rating_fragment");
        return dialog == null ? null : dialog.getView();
    }

    @Test
    public void ratingDialogRatesOnceThenShowsReadOnly() throws Exception {
        User me = me();
        User other = other();
        MilkTea tea = StubServer.addMilkTea(other.getId(), "珍珠奶茶", "先煮茶", "少糖", "milktea/a.jpg", "红茶");
        // The recipe belongs to the other user, so the delete action stays hidden. Their single
        // quality rating of 4 gives an average of "4.0".
        StubServer.addRating(other.getId(), tea.getId(), 4, 3, 2);
        DetailActivity detail = openDetail(tea.getId());
        waitUntil(() -> text(detail, R.id.tv_name).equals("珍珠奶茶"));
        assertEquals("少糖", text(detail, R.id.tv_attention));
        assertFalse(deleteShown(detail));
        click(detail, R.id.tv_rating);
        View dialog = ratingDialog(detail);
        waitUntil(() -> text(dialog, R.id.tv_quality_hint_avg).equals("4.0"));

        // Submitting with every bar at zero only toasts and sends nothing.
        dialog.findViewById(R.id.btn_rating).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请至少对一个方面进行评分", latestToast());
        ((MaterialRatingBar) dialog.findViewById(R.id.rb_quality)).setRating(5);
        ((MaterialRatingBar) dialog.findViewById(R.id.rb_difficulty)).setRating(2);
        // The hints follow the bars: quality 5 reads 很好 and difficulty 2 reads 难.
        assertEquals("很好", text(dialog, R.id.tv_quality_hint));
        assertEquals("难", text(dialog, R.id.tv_difficulty_hint));
        // The button was already clicked once, so the filter gap must pass before this click
        // counts.
        Thread.sleep(500);
        dialog.findViewById(R.id.btn_rating).performClick();
        waitForToast("评分已提交，谢谢");
        assertNull(ratingDialog(detail));
        assertEquals("已评分", text(detail, R.id.tv_rating));
        assertEquals(R.drawable.ic_rating_yes, iconOf(detail, R.id.tv_rating));
        // Index 0 is the seeded rating, so the one just submitted is index 1.
        assertEquals(5f, StubServer.ratings(tea.getId()).get(1).getQuality(), 0);

        clickAgain(detail, R.id.tv_rating);
        View again = ratingDialog(detail);
        // When the user has already rated, the reopened dialog shows their score as indicator-only
        // bars with the submit button disabled.
        MaterialRatingBar quality = again.findViewById(R.id.rb_quality);
        assertEquals(5f, quality.getRating(), 0);
        assertTrue(quality.isIndicator());
        assertFalse(again.findViewById(R.id.btn_rating).isEnabled());
    }

    /** Opens the 我的 tab of a new MainActivity, clicks one of its rows and opens what it started. */
    private static <T extends Activity> T fromMyTab(int id, Class<T> started) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        click(main, id);
        Intent intent = nextStarted();
        assertEquals(started.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(started, intent).setup().get();
    }

    @Test
    public void favouritesPageRefreshAndOpen() throws Exception {
        User me = me();
        User other = other();
        for (int i = 1; i <= 12; i++) StubServer.addFavorite(me.getId(), seed(other, "奶茶" + i).getId());
        // Recipe 13 is seeded but not favourited, so only 12 are listed. The refresh step then
        // favourites it, and as the newest favourite it must come first.
        seed(other, "没收藏");
        FavoritesActivity favourites = fromMyTab(R.id.llv_favorites, FavoritesActivity.class);
        assertEquals("收藏夹", title(favourites));
        // addFavorite returns the favourite, so its recipe id is looked up to get the recipe the
        // tap should open.
        pagesRefreshAndOpen(favourites, "milkTea/listFavorites", 12, () -> StubServer.findMilkTea(StubServer.addFavorite(me.getId(), 13).getMilkTeaId()));
    }

    @Test
    public void publishedListsOwnOrAnothersRecipes() throws Exception {
        User me = me();
        User other = other();
        seed(me, "我的奶茶");
        for (int i = 1; i <= 11; i++) seed(other, "她的" + i);
        PublishedActivity mine = fromMyTab(R.id.llv_publish_by_me, PublishedActivity.class);
        assertEquals("我发布的", title(mine));
        RecyclerView rv = mine.findViewById(R.id.rv_milk_teas);
        // With no userId extra the screen lists the current user's recipes, which is just the one.
        waitUntil(() -> adapterOf(rv).getData().size() == 1);
        assertEquals("我的奶茶", text(row(rv, 0), R.id.tv_name));

        // Passing another user's id switches the title and lists her 11 recipes: a page of 10,
        // then one more on retry.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishedActivity.class).putExtra("userId", other.getId());
        PublishedActivity hers = Robolectric.buildActivity(PublishedActivity.class, intent).setup().get();
        assertEquals("Ta发布的", title(hers));
        pagesRefreshAndOpen(hers, "milkTea/listPublish", 11, () -> seed(other, "她的新品"));
    }
}
