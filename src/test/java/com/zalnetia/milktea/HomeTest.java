/*
 * Tests the main screen: its four tabs and pager, the toolbar actions that need a login, pressing
 * back twice to leave, a refused storage permission, a token the server no longer accepts, an
 * unreachable server, and the toast each ResultCode raises. Screens are built with Robolectric and
 * moved on by idling the main looper. Started activities are only recorded, and nextClass pops the
 * next one to name its class.
 */
package com.zalnetia.milktea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.yanzhenjie.permission.bridge.BridgeActivity;
import com.zalnetia.milktea.model.User;
import com.zalnetia.milktea.model.constant.ResultCode;
import com.zalnetia.milktea.net.response.LzyResponse;
import com.zalnetia.milktea.rx.ResultObserver;
import com.zalnetia.milktea.ui.activity.LoginActivity;
import com.zalnetia.milktea.ui.activity.MainActivity;
import com.zalnetia.milktea.ui.activity.SearchActivity;
import com.zalnetia.milktea.ui.activity.milktea.AddActivity;
import com.zalnetia.milktea.util.session.UserSession;
import com.zalnetia.milktea.v2.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

public class HomeTest extends AppTestBase {

    static String nextClass() {
        // Pops the intent, so two calls name two different starts.
        return nextStarted().getComponent().getClassName();
    }

    /** MainActivity with the storage permission already granted (AppTestBase), so no permission screen is asked for. */
    static MainActivity launchMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idles once more so that work posted during creation has run.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void tabsAndPagerStayInStep() {
        MainActivity main = launchMain();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        ViewPager pager = main.findViewById(R.id.viewpager);
        String[] titles = {"发现", "留言墙", "资讯", "我的"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        assertEquals(0, pager.getCurrentItem());
        // Selecting a tab moves the pager, and below, moving the pager selects the tab: the sync
        // is checked both ways.
        tabs.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, tabs.getSelectedTabPosition());
    }

    @Test
    public void toolbarItemsNeedLogin() {
        MainActivity main = launchMain();
        click(main, R.id.action_add);
        assertEquals(LoginActivity.class.getName(), nextClass());
        // The login is written into OkGo's cache between the two taps, and the same tap then opens
        // the add screen, so the session is checked at tap time.
        loggedInUser("13800000001", "阿茶");
        click(main, R.id.action_add);
        assertEquals(AddActivity.class.getName(), nextClass());
        click(main, R.id.action_search);
        assertEquals(SearchActivity.class.getName(), nextClass());
    }

    @Test
    public void backTwiceClosesTheApp() {
        // touch mode, as after a tap: else the focused tab strip takes the key
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        MainActivity main = launchMain();
        // The first back press only shows a toast; a second one right after finishes the screen.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出奶茶配方", latestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void deniedStoragePermissionOpensAppSettingsAndCloses() {
        // Overrides, for this test, the grant that AppTestBase makes.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Peeks rather than pops, and polls, because the permission request starts from another
        // thread.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent request = nextStarted();
        // The test plays the permission screen itself: it builds BridgeActivity from the started
        // intent and answers with a denial.
        BridgeActivity bridge = Robolectric.buildActivity(BridgeActivity.class, request).setup().get();
        String[] asked = shadowOf(bridge).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        bridge.onRequestPermissionsResult(shadowOf(bridge).getLastRequestedPermission().requestCode, asked,
                new int[] {PackageManager.PERMISSION_DENIED});
        waitUntil(main::isFinishing);
        assertEquals("应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", latestToast());
        Intent settings = nextStarted();
        // The app opens its own details page in system settings, addressed by a package: URI.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.zalnetia.milktea.v2", settings.getDataString());
    }

    @Test
    public void invalidTokenLogsOutEverywhereAndOpensLogin() {
        User user = loggedInUser("13800000002", "阿茶");
        // One recipe, so that the list is known to have loaded before the token is invalidated.
        StubServer.addMilkTea(user.getId(), "珍珠奶茶", "煮茶，加奶", "少糖", "ad/welcome.png", "红茶");
        MainActivity main = launchMain();
        BaseQuickAdapter recipes = (BaseQuickAdapter) ((RecyclerView) main.findViewById(R.id.rv_milk_teas)).getAdapter();
        waitUntil(() -> recipes.getData().size() == 1);
        StubServer.invalidateToken(user.getId());
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Selecting another tab makes the app reach the server with the dead token; that answer
        // brings the toast, the logout, the emptied list and the login screen.
        waitForToast("登录信息已失效，请重新登录");
        assertFalse(UserSession.isLoggedIn());
        assertEquals(0, recipes.getData().size());
        assertEquals(LoginActivity.class.getName(), nextClass());
    }

    @Test
    public void unreachableServerSaysNetworkError() throws Exception {
        loggedInUser("13800000003", "阿茶");
        // Stopped after the session is stored, so the main screen's first request fails.
        StubServer.stop();
        try {
            launchMain();
            waitForToast("网络异常，请检查网络");
        } finally {
            // Restarted in finally so that AppTestBase's @After and later tests find the server
            // running.
            StubServer.start();
        }
    }

    @Test
    public void knownCodesShowTheirMessage() {
        for (ResultCode code : ResultCode.values()) {
            // Skipped because that code logs the user out and opens the login screen, not only a
            // message.
            if (code == ResultCode.USER_TOKEN_INVALID) continue;
            // Reset so that latestToast reports only this code's toast, or null if there is none.
            ShadowToast.reset();
            LzyResponse<Object> response = new LzyResponse<>();
            response.code = code.code();
            new ResultObserver<LzyResponse<Object>>().onNext(response);
            boolean silent = code == ResultCode.SUCCESS || code == ResultCode.RESULE_DATA_NONE;
            // The code's name is the assertion message, so a failure points at the code that
            // failed.
            assertEquals(code.name(), silent ? null : code.message(), latestToast());
        }
    }
}
