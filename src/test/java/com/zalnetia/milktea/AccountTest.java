/*
 * Drives the login, registration and password-reset screens under Robolectric against the stub
 * server. After a success it checks the session, the cached user, the push account and the
 * analytics ids; when input is refused it checks the toasts, the shaken fields and that no request
 * was sent. Robolectric only records an activity start, so each screen is built from the intent
 * that the previous screen started. Every controller goes into built so that closeScreens can take
 * it down. A second click on a view id used less than 500 ms earlier goes through tapAgain, and a
 * direct performClick made right after such a tap sleeps 510 ms first.
 */
package com.zalnetia.milktea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.sdk.android.man.MANAnalytics;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.cache.CacheEntity;
import com.zalnetia.milktea.model.User;
import com.zalnetia.milktea.net.response.LzyResponse;
import com.zalnetia.milktea.ui.activity.LoginActivity;
import com.zalnetia.milktea.ui.activity.MainActivity;
import com.zalnetia.milktea.ui.activity.password.ForgottenPasswordActivity;
import com.zalnetia.milktea.ui.activity.register.RegisterActivity;
import com.zalnetia.milktea.util.session.UserSession;
import com.zalnetia.milktea.v2.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.server.StubServer;

/** Log in, register, reset the password, from the login screen, against the stub server. */
public class AccountTest extends AppTestBase {

    /**
     * Holds every controller made by build(), in creation order, so closeScreens can end each
     * activity after the test.
     */
    private final List<ActivityController<?>> built = new ArrayList<>();

    @After
    public void closeScreens() {
        // Takes each screen down in the order Android uses: pause, then stop, then destroy.
        for (ActivityController<?> controller : built) controller.pause().stop().destroy();
    }

    @Test
    public void loginStoresSessionAnnouncesItAndCloses() throws Exception {
        int userId = StubServer.addUser("13800138000", "secret1", "Alice3").getId();
        // One recipe owned by the user, so the recipe list is expected to hold exactly one row
        // once the login reaches the main screen.
        StubServer.addMilkTea(userId, "Pearl", "Shake", "Cold", "milktea/pearl.jpg", "Tea");
        MainActivity main = build(MainActivity.class, null).get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3);
        // Robolectric does not launch the started login screen; its intent waits for nextStarted
        // on the next line.
        click(main, R.id.btn_login);
        LoginActivity login = build(LoginActivity.class, nextStarted()).get();
        type(login, R.id.et_mobile_number, "13800138000");
        type(login, R.id.et_password, "secret1");
        tapAgain(login, R.id.btn_login); // 我的 has a btn_login too
        // The login answer arrives on the main looper, which waitUntil keeps idling until the
        // screen finishes itself.
        waitUntil(login::isFinishing);
        assertEquals(userId, UserSession.getUserId());
        assertEquals("13800138000", PushServiceFactory.getCloudPushService().getAccount());
        MANAnalytics analytics = MANServiceProvider.getService().getMANAnalytics();
        // Joins nick and id into one string, so a failure shows both values together.
        assertEquals("Alice3/" + userId, analytics.getUserNick() + "/" + analytics.getUserId());
        assertEquals("Alice3", me(main, R.id.tv_nick_name));
        // The shown number keeps the first three and last four digits and masks the middle four:
        // 13800138000 becomes 138****8000.
        assertEquals("138****8000", me(main, R.id.tv_phone_personal));
        RecyclerView list = main.findViewById(R.id.rv_milk_teas);
        // Polled because the list loads over the network after login; size 1 is the recipe added
        // above.
        waitUntil(() -> ((BaseQuickAdapter) list.getAdapter()).getData().size() == 1);

        // The session is what a restart reads: the entry "user" in OkGo's cache files.
        assertEquals(userId, storedUser().getId());
    }

    @Test
    public void loginChecksFieldsAndKeepsScreenOnServerError() throws Exception {
        StubServer.addUser("13800138001", "secret1", "Alice4");
        LoginActivity login = build(LoginActivity.class, null).get();
        EditText number = login.findViewById(R.id.et_mobile_number);
        EditText password = login.findViewById(R.id.et_password);
        // Both fields are empty, and the number field is checked first, so it is the one that
        // shakes.
        assertShakes(login, R.id.btn_login, number);
        // Seven digits are too short for a mobile number, so the format toast appears and nothing
        // is sent.
        type(login, R.id.et_mobile_number, "1380013");
        tapAgain(login, R.id.btn_login);
        assertEquals("手机号码格式不正确", latestToast());
        type(login, R.id.et_mobile_number, "13800138001");
        // The previous tap went through tapAgain just now, and assertShakes clicks without
        // waiting, so this sleep keeps ClickFilter from dropping its click.
        Thread.sleep(510);
        assertShakes(login, R.id.btn_login, password);
        assertTrue(StubServer.requests().isEmpty());

        type(login, R.id.et_password, "wrong1");
        tapAgain(login, R.id.btn_login);
        // The server refuses the wrong password; the message arrives as a toast while the screen
        // stays open.
        waitForToast("账号不存在或密码错误");
        assertFalse(login.isFinishing());
        assertFalse(UserSession.isLoggedIn());
    }

    @Test
    public void registerCountsDownRegistersLogsInAndClosesLogin() throws Exception {
        LoginActivity login = build(LoginActivity.class, null).get();
        click(login, R.id.tv_register);
        RegisterActivity register = build(RegisterActivity.class, nextStarted()).get();
        type(register, R.id.et_mobile_number, "13900139000");
        click(register, R.id.btn_send);
        // After the code request, the button's label becomes a countdown; the wait ends at its
        // first shown value.
        waitUntil(() -> text(register, R.id.btn_send).equals("299秒后重新发送"));
        tapAgain(register, R.id.btn_send);
        // A second send during the countdown is refused inside the app, so the server has logged
        // only the first request.
        assertEquals("操作过于频繁，请稍后再试", latestToast());
        assertEquals(1, StubServer.requests().size());
        // The label read 299 s after the first tick; about 300 ticks with ~15 ms extra each end
        // near 304.5 s of looper time, so 305 s passes the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(305)); // Robolectric's frames add ~15 ms a tick
        assertEquals("重新发送", text(register, R.id.btn_send));
        assertTrue(register.findViewById(R.id.btn_send).isEnabled());

        type(register, R.id.et_verification_code, "" + StubServer.lastVerificationCode("13900139000"));
        type(register, R.id.et_nick_name, "Bob4");
        type(register, R.id.et_password, "secret2");
        click(register, R.id.btn_next);
        waitUntil(register::isFinishing);
        assertEquals("注册成功!", latestToast());
        // A successful registration also finishes the login screen that opened it.
        assertTrue(login.isFinishing());
        assertEquals("Bob4", UserSession.getUser().getNickName());
        assertEquals("secret2", StubServer.findUserByMobile("13900139000").getPassword());
    }

    @Test
    public void registerChecksFieldsAndShowsServerRefusals() throws Exception {
        // The number is already registered, so the server refuses the first code request for it.
        StubServer.addUser("13800138002", "secret1", "Alice5");
        RegisterActivity register = build(RegisterActivity.class, null).get();
        type(register, R.id.et_mobile_number, "13800138002");
        click(register, R.id.btn_send);
        waitForToast("该手机号已注册");

        type(register, R.id.et_mobile_number, "13900139001");
        // This is the same send button as the refused tap, so tapAgain lets 500 ms pass first.
        tapAgain(register, R.id.btn_send);
        waitUntil(() -> StubServer.lastVerificationCode("13900139001") != null);
        String code = "" + StubServer.lastVerificationCode("13900139001");
        type(register, R.id.et_verification_code, code);
        // Thirteen characters are one too many for a nickname; the twelve typed below pass.
        type(register, R.id.et_nick_name, "abcdefghijklm");
        type(register, R.id.et_password, "secret");
        assertShakes(register, R.id.btn_next, register.findViewById(R.id.et_nick_name));
        assertEquals("昵称长度过长", latestToast());
        type(register, R.id.et_nick_name, "abcdefghijkl");
        // Five characters are too short for a password; six, as in "secret", pass.
        type(register, R.id.et_password, "12345");
        Thread.sleep(510);
        assertShakes(register, R.id.btn_next, register.findViewById(R.id.et_password));
        assertEquals("密码长度不正确", latestToast());

        type(register, R.id.et_password, "secret");
        // Picks a six-digit code that is sure to differ from the issued one.
        type(register, R.id.et_verification_code, code.equals("123456") ? "654321" : "123456");
        tapAgain(register, R.id.btn_next);
        waitForToast("验证码错误");
        // Once the issued code has expired, the server answers even the correct code with its
        // expiry message.
        StubServer.expireVerificationCodes("13900139001");
        type(register, R.id.et_verification_code, code);
        tapAgain(register, R.id.btn_next);
        waitForToast("验证码已过期");
        assertFalse(register.isFinishing());
        assertNull(StubServer.findUserByMobile("13900139001"));
    }

    @Test
    public void resetPasswordSendsCodeUnshownPatchesLogsInAndClosesLogin() {
        int userId = StubServer.addUser("13800138003", "secret1", "Alice6").getId();
        LoginActivity login = build(LoginActivity.class, null).get();
        click(login, R.id.tv_forgotten_passwords);
        ForgottenPasswordActivity reset = build(ForgottenPasswordActivity.class, nextStarted()).get();
        type(reset, R.id.et_mobile_number, "13800138003");
        click(reset, R.id.btn_send);
        // Both have to hold: the server has issued a code, and the app has shown its toast.
        waitUntil(() -> StubServer.lastVerificationCode("13800138003") != null && latestToast() != null);
        String code = "" + StubServer.lastVerificationCode("13800138003"); // the user's SMS
        assertEquals("验证码已发送", latestToast());

        type(reset, R.id.et_verification_code, code);
        type(reset, R.id.et_password, "newpass");
        type(reset, R.id.et_password_repeat, "newpass");
        click(reset, R.id.btn_next);
        waitUntil(reset::isFinishing);
        // Resetting the password also finishes the login screen and leaves the user logged in.
        assertTrue(login.isFinishing());
        assertEquals(userId, UserSession.getUserId());
        // The new password travels as a PATCH, and the server stores it.
        assertTrue(StubServer.requests().contains("PATCH shop.example/webservice/user/password"));
        assertEquals("newpass", StubServer.findUserByMobile("13800138003").getPassword());
    }

    @Test
    public void resetChecksPasswordsBeforeSending() throws Exception {
        ForgottenPasswordActivity reset = build(ForgottenPasswordActivity.class, null).get();
        type(reset, R.id.et_mobile_number, "13800138004");
        type(reset, R.id.et_verification_code, "123456");
        type(reset, R.id.et_password, "12345");
        click(reset, R.id.btn_next);
        assertEquals("密码长度不正确", latestToast());
        type(reset, R.id.et_password, "secret");
        // 26 characters exceed the repeat field's length limit, while the password field itself is
        // valid.
        type(reset, R.id.et_password_repeat, "12345678901234567890123456");
        tapAgain(reset, R.id.btn_next);
        assertEquals("重复密码长度不正确", latestToast());
        // This differs from the password only in the case of its last letter, so the comparison is
        // case-sensitive.
        type(reset, R.id.et_password_repeat, "secreT");
        Thread.sleep(510);
        assertShakes(reset, R.id.btn_next, reset.findViewById(R.id.et_password_repeat));
        assertEquals("两次密码不一致", latestToast());
        assertTrue(StubServer.requests().isEmpty());
    }

    /**
     * setup() takes the activity through create, start and resume and makes it visible; with a
     * null intent Robolectric supplies a default one.
     */
    private <T extends Activity> ActivityController<T> build(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        built.add(controller);
        return controller;
    }

    /** The app's ClickFilter drops a second click on the same view within 500 ms. */
    private static void tapAgain(Activity activity, int id) throws InterruptedException {
        // 510 ms is just over the filter's 500 ms window.
        Thread.sleep(510);
        click(activity, id);
    }

    /** Clicks and sees the field start EditTextShaker's animation (idling runs it to its end). */
    private static void assertShakes(Activity activity, int id, EditText field) {
        activity.findViewById(id).performClick();
        // The click itself starts the shake, so the animation is set before the looper runs.
        assertNotNull(field.getAnimation());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @SuppressWarnings("unchecked")
    private static User storedUser() throws Exception {
        // OkGo keeps one serialized CacheEntity per file in the okgo directory under the app's
        // files. Each file is read until the "user" key turns up; otherwise the method returns
        // null.
        for (File file : new File(RuntimeEnvironment.getApplication().getFilesDir(), "okgo").listFiles()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                CacheEntity<?> entry = (CacheEntity<?>) in.readObject();
                // The cached data is the whole login response, whose data field is the user.
                if (entry.getKey().equals("user")) return ((LzyResponse<User>) entry.getData()).data;
            }
        }
        return null;
    }

    /** A text of the 我的 page (list rows have views of the same ids). */
    private static String me(Activity main, int id) {
        return ((TextView) main.findViewById(R.id.ll_user_info).findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
