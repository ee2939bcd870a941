/*
 * Drives the settings and about screens against the stub server: clearing the on-disk cache,
 * signing out from the My tab, checking for a newer version, and opening feedback and the privacy
 * policy. Three helpers carry the shared steps. openNext checks which activity was started and
 * builds that activity from the same intent. confirm answers the latest alert dialog after
 * checking its question. rightText reads the value column of a PreferenceItemView row. After
 * confirm the main looper is idled, so the positive button's action and anything it posted have
 * run before the next assertion.
 */
package com.zalnetia.milktea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zalnetia.milktea.model.User;
import com.zalnetia.milktea.rx.CachePaths;
import com.zalnetia.milktea.ui.activity.MainActivity;
import com.zalnetia.milktea.ui.activity.news.NewsDetailActivity;
import com.zalnetia.milktea.ui.activity.settings.AboutActivity;
import com.zalnetia.milktea.ui.activity.settings.SettingsActivity;
import com.zalnetia.milktea.ui.fragment.MyFragment;
import com.zalnetia.milktea.ui.view.PreferenceItemView;
import com.zalnetia.milktea.util.session.UserSession;
import com.zalnetia.milktea.v2.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.StubServer;

public class SettingsTest extends AppTestBase {

    /**
     * The intent's component must name the expected class or the assertion fails; setup() then
     * creates, starts and resumes the activity with that same intent, so its extras reach it.
     */
    private static <T extends Activity> T openNext(Class<T> expected) {
        Intent intent = nextStarted();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private static void confirm(String question) {
        // The cast requires a framework android.app.AlertDialog; SocialTest reads support-library
        // dialogs through ShadowDialog instead.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(question, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * This calls toString directly, unlike SocialTest's version that uses String.valueOf, so a row
     * with no right text throws here instead of giving "null".
     */
    private static String rightText(Activity activity, int id) {
        return ((PreferenceItemView) activity.findViewById(id)).getRightText().toString();
    }

    @Test
    public void clearCacheEmptiesAvatarAndPhotoDirs() throws Exception {
        File avatar = new File(CachePaths.avatarDir, "a.jpg");
        File photo = new File(CachePaths.milkTeaDir, "crop/b.jpg");
        photo.getParentFile().mkdirs();
        // The two files hold 1536 + 512 = 2048 bytes, which the cache row shows as 2.00KB, so the
        // size counts the crop subfolder of milkTeaDir as well as avatarDir.
        Files.write(avatar.toPath(), new byte[1536]);
        Files.write(photo.toPath(), new byte[512]);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("2.00KB", rightText(settings, R.id.llv_clear_cache));
        // This test signs nobody in, and the logout row stays hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.llv_logout).getVisibility());
        click(settings, R.id.llv_clear_cache);
        confirm("确定要清理缓存吗？");
        assertEquals("清理完毕", latestToast());
        // After clearing, the row is recomputed to 0B; the avatar folder itself must survive as a
        // directory, so the clear empties the folders rather than deleting them.
        assertEquals("0B", rightText(settings, R.id.llv_clear_cache));
        assertFalse(avatar.exists() || photo.exists());
        assertTrue(new File(CachePaths.avatarDir).isDirectory());
        click(settings, R.id.llv_about);
        openNext(AboutActivity.class);
    }

    @Test
    public void logoutFromMyPage() {
        User user = loggedInUser("13800000011", "阿茶");
        StubServer.addMilkTea(user.getId(), "珍珠奶茶", "煮茶，加奶", "少糖", "ad/welcome.png", "红茶");
        MainActivity main = HomeTest.launchMain();
        BaseQuickAdapter recipes = (BaseQuickAdapter) ((RecyclerView) main.findViewById(R.id.rv_milk_teas)).getAdapter();
        // Waiting for the one recipe first means the final size of 0 shows that logout emptied the
        // list, not that it never loaded.
        waitUntil(() -> recipes.getData().size() == 1);
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(3).select();
        shadowOf(Looper.getMainLooper()).idle();
        // Tab 3 holds MyFragment; get() throws if no such fragment was added, and the same view is
        // checked again after logout.
        View me = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MyFragment).findFirst().get().getView();
        TextView nickName = me.findViewById(R.id.tv_nick_name);
        waitUntil(() -> nickName.getText().toString().equals("阿茶"));
        click(main, R.id.llv_settings);
        SettingsActivity settings = openNext(SettingsActivity.class);
        View logoutRow = settings.findViewById(R.id.llv_logout);
        assertEquals(View.VISIBLE, logoutRow.getVisibility());
        click(settings, R.id.llv_logout);
        confirm("确定要退出登录吗？");
        // This toast is polled for, whereas the clear-cache toast above is read straight after
        // confirm.
        waitForToast("已退出登录");
        assertFalse(UserSession.isLoggedIn());
        // A null token on the stub server's user shows the logout request reached the server, not
        // only the local session.
        assertNull(StubServer.findUserById(user.getId()).getToken());
        // logoutRow was found before the tap, so this checks that the visible row was hidden in
        // place, while the activity is also finishing.
        assertEquals(View.GONE, logoutRow.getVisibility());
        assertTrue(settings.isFinishing());
        // The My page, still held from before, switches to its login button and empties the
        // nickname without being reopened.
        assertEquals(View.VISIBLE, me.findViewById(R.id.btn_login).getVisibility());
        assertEquals("", nickName.getText().toString());
        assertEquals(0, recipes.getData().size());
    }

    @Test
    public void aboutShowsVersionAndChecksForUpdates() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("当前版本 1.0", ((TextView) about.findViewById(R.id.tv_current_version)).getText().toString());
        click(about, R.id.llv_check_new_version);
        // The stub server's latest version starts ahead of the app, so the first check reports a
        // new version.
        waitUntil(() -> rightText(about, R.id.llv_check_new_version).equals("发现新版本"));
        // Setting the stub's latest versionCode to 1 makes the second check report the app as
        // current.
        StubServer.latestVersion().addProperty("versionCode", "1");
        Thread.sleep(600); // the app drops a second tap on the same row within 500 ms
        click(about, R.id.llv_check_new_version);
        waitUntil(() -> rightText(about, R.id.llv_check_new_version).equals("当前已是最新版"));
    }

    @Test
    public void aboutOpensFeedbackAndPrivacyPolicy() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The feedback count is static in FeedbackAPI and survives earlier tests, so the test
        // compares against the value read now, not against 0.
        int opened = FeedbackAPI.getOpenCount();
        click(about, R.id.llv_feedback);
        assertEquals(opened + 1, FeedbackAPI.getOpenCount());
        click(about, R.id.tv_privacy_policy);
        NewsDetailActivity page = openNext(NewsDetailActivity.class);
        assertEquals("奶茶配方隐私政策", page.getSupportActionBar().getTitle().toString());
        // The WebView's last loaded URL is fetched for real, so the test proves the stub server
        // serves the policy text at that address, not just that the page is named.
        String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(
                    StubServer.data().get("privacyPolicyHtml").getAsString()));
        }
    }
}
