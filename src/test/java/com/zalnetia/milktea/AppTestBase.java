/*
 * Base of the app tests. Before each test it starts and resets the stub server and clears the
 * app's static state left by earlier tests. After each test it drains network calls and asks the
 * stub server for secrets that were sent in clear text. JUnit runs these @Before methods before a
 * subclass's and this @After after a subclass's. The static helpers all idle the shared main
 * looper, where the app's callbacks and network results land, and read state between idles.
 */
package com.zalnetia.milktea;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.hwangjr.rxbus.RxBus;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheEntity;
import com.lzy.okgo.cache.CacheManager;
import com.zalnetia.milktea.model.User;
import com.zalnetia.milktea.model.constant.ResultCode;
import com.zalnetia.milktea.net.response.LzyResponse;
import com.zalnetia.milktea.ui.activity.LoginActivity;
import com.zalnetia.milktea.ui.activity.password.ForgottenPasswordActivity;
import com.zalnetia.milktea.ui.activity.register.RegisterActivity;
import com.zalnetia.milktea.ui.callback.CallbackManager;
import com.zalnetia.milktea.util.click.ClickFilter;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;

import stubs.server.StubServer;

/** Starts the stub server (inside the test, see BUILD.md) with fresh state, and helps tests wait and read. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void startServer() throws Exception {
        StubServer.start();
        // Reset after start, so each test begins with no users, codes or logged requests; several
        // tests assert that the request log is empty.
        StubServer.reset();
    }

    /** Static state of the app that a new process would not have, and that an earlier test may have left. */
    @Before
    public void forgetEarlierTests() throws Exception {
        // a new bus, without the screens of earlier tests subscribed; and Glide without their cached images
        Field bus = RxBus.class.getDeclaredField("sBus");
        bus.setAccessible(true);
        bus.set(null, null);
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        // The method is static, so it is invoked on null.
        tearDown.invoke(null);
        // granted, so that no MainActivity leaves AndPermission's one request thread waiting for its screen
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ClickFilter.isFastClick(View.NO_ID);
        // CallbackManager keeps the first callback per key
        CallbackManager.unregister(LoginActivity.class.getName());
        CallbackManager.unregister(RegisterActivity.class.getName());
        CallbackManager.unregister(ForgottenPasswordActivity.class.getName());
    }

    /**
     * Lets the requests still running answer within this test, and runs what is still queued,
     * ButterKnife's re-arming of clicks among it (its flag is static). Then no token, password or
     * verification code of the test may have travelled over plain http.
     */
    @After
    public void finishPendingWork() throws InterruptedException {
        // The dispatcher of OkGo's OkHttp client tells how many calls are still in flight.
        Dispatcher dispatcher = OkGo.getInstance().getOkHttpClient().dispatcher();
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 20_000;
        // Ends after 200 ms with no running call, or after 20 s in all. For example, a call ending
        // 1 s in keeps resetting quietSince, so the loop stops about 1.2 s after it began.
        while (System.currentTimeMillis() - quietSince < 200 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (dispatcher.runningCallsCount() > 0) quietSince = System.currentTimeMillis();
            Thread.sleep(20);
        }
        // A last idle runs the callbacks that arrived during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
        // Compared with an empty list rather than checked for emptiness, so a failure prints the
        // leaked values.
        assertEquals(new ArrayList<String>(), StubServer.cleartextSecrets());
    }

    /** Idles the main looper until the condition holds; network results arrive on it. */
    protected static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20_000;
        while (true) {
            // Idles before each check, so queued results are delivered first, and a condition that
            // already holds returns without sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            try {
                // A real sleep lets network threads post their results between idles.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Text of the latest toast (utilcode shows it in a custom view), or null. */
    protected static String latestToast() {
        if (ShadowToast.getLatestToast() == null) return null;
        // A plain toast has no custom view; then the shadow's recorded text is returned instead.
        View view = ShadowToast.getLatestToast().getView();
        TextView message = view == null ? null : view.findViewById(android.R.id.message);
        return message == null ? ShadowToast.getTextOfLatestToast() : message.getText().toString();
    }

    protected static void waitForToast(String text) {
        waitUntil(() -> text.equals(latestToast()));
    }

    /**
     * Lets the list's next page fail, taps the footer's retry and waits for the list's end: the retry
     * must bring the page that failed, not the one after it.
     */
    protected static void failedPageComesOnRetry(RecyclerView list, String endpoint, int total) {
        // The next request to this endpoint gets the server's inner-error code.
        StubServer.failNext(endpoint, ResultCode.SYSTEM_INNER_ERROR);
        waitUntil(() -> "加载失败，点击重试".equals(footerText(list))); // scrolled to, it asks for the page
        // The last adapter position is the footer, and clicking it asks again for the page that
        // failed.
        list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView.performClick();
        waitUntil(() -> "没有更多数据了".equals(footerText(list)));
        // Had the retry asked for the following page, one page would be missing and the count
        // would fall short of total.
        assertEquals(total, ((BaseQuickAdapter) list.getAdapter()).getData().size());
    }

    private static String footerText(RecyclerView list) {
        int last = list.getAdapter().getItemCount() - 1;
        // Scrolling and idling lay the footer out; until then its holder is null, and null is also
        // returned unless the footer is a TextView.
        list.scrollToPosition(last);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder footer = list.findViewHolderForAdapterPosition(last);
        return footer != null && footer.itemView instanceof TextView ? ((TextView) footer.itemView).getText().toString() : null;
    }

    /** Clicks, then idles so ButterKnife's debouncing re-arms. */
    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Intent nextStarted() {
        // Pops the intent off the queue, so each call returns the next activity started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A user on the server, logged in as the app stores a login: the response cached under "user". */
    protected static User loggedInUser(String mobile, String nickName) {
        StubServer.addUser(mobile, "secret1", nickName);
        LzyResponse<User> response = new LzyResponse<>();
        // Builds a successful response the way the login endpoint returns one, wrapped around the
        // stub server's login of that user.
        response.code = ResultCode.SUCCESS.code();
        response.data = StubServer.login(mobile);
        CacheEntity<LzyResponse<User>> entity = new CacheEntity<>();
        entity.setData(response);
        // Stored under "user", the key the app reads its session from, so the app starts logged in
        // without the login screen.
        CacheManager.getInstance().replace("user", entity);
        return response.data;
    }
}
