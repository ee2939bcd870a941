/*
 * Covers publishing a recipe with a photo, editing the material rows, which missing field the done
 * action shakes, changing the avatar, and how both uploads fail once the server is stopped. Every
 * photo pick goes through pickPhoto, which plays the Album and Durban screens, and jpeg, which
 * writes real image files. The stub server receives both the recipe and the uploaded objects, so
 * the stored bytes can be compared with the picked file.
 */
package com.zalnetia.milktea;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnetia.milktea.model.Material;
import com.zalnetia.milktea.model.MilkTea;
import com.zalnetia.milktea.model.User;
import com.zalnetia.milktea.rx.CachePaths;
import com.zalnetia.milktea.ui.activity.LoginActivity;
import com.zalnetia.milktea.ui.activity.MainActivity;
import com.zalnetia.milktea.ui.activity.milktea.AddActivity;
import com.zalnetia.milktea.util.session.UserSession;
import com.zalnetia.milktea.v2.R;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.app.album.AlbumActivity;
import com.yanzhenjie.durban.DurbanActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import javax.imageio.ImageIO;

import stubs.server.StubServer;

/** Publishing a recipe with a photo, and changing the avatar; the test plays Album and Durban. */
public class PublishTest extends AppTestBase {

    /**
     * Host of the storage bucket; the avatar test looks for a GET to it in the stub server's
     * request log.
     */
    private static final String OSS_HOST = "example-bucket.oss-cn-shenzhen.aliyuncs.com";

    /**
     * Taps the view and plays the two library screens: the picker (Album, which hands the app its
     * result through AlbumActivity.sResult) picks a photo, and the cropper (Durban, started for
     * result) answers with a cropped JPEG in the directory it was given, as DurbanActivity does.
     */
    private static File pickPhoto(Activity activity, int viewId) throws Exception {
        click(activity, viewId);
        // The tap opens the album picker first.
        assertEquals(AlbumActivity.class.getName(), nextStarted().getComponent().getClassName());
        AlbumFile picked = new AlbumFile();
        picked.setPath(jpeg(activity.getCacheDir()).getPath());
        // The picker's result is delivered by calling its static callback with a one-item list.
        AlbumActivity.sResult.onAction(new ArrayList<>(Collections.singletonList(picked)));
        // The app then starts the cropper for result.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DurbanActivity.class.getName(), crop.intent.getComponent().getClassName());
        // Masking keeps the low 16 bits, because the support library stores a fragment's index in
        // the upper bits when a fragment starts for result; from a fragment or an activity, the
        // request is 200.
        assertEquals(200, crop.requestCode & 0xffff);
        // The cropped JPEG goes into the directory the app passed in the extra, so its parent
        // shows which directory the app chose.
        File cropped = jpeg(new File(crop.intent.getStringExtra("AlbumCrop.KEY_INPUT_DIRECTORY")));
        ArrayList<String> paths = new ArrayList<>(Collections.singletonList(cropped.getPath()));
        // Delivers RESULT_OK with the output list, the way DurbanActivity answers.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("AlbumCrop.KEY_OUTPUT_IMAGE_LIST", paths));
        return cropped;
    }

    private static File jpeg(File dir) throws Exception {
        // A 60×60 RGB gradient: red is x*4 and green y*4, each from 0 to 236; * binds before <<,
        // and << before |.
        BufferedImage image = new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 60; x++) {
            for (int y = 0; y < 60; y++) image.setRGB(x, y, x * 4 << 16 | y * 4 << 8);
        }
        // nanoTime keeps file names distinct when one test picks twice.
        File file = new File(dir, System.nanoTime() + ".jpg");
        ImageIO.write(image, "jpg", file);
        return file;
    }

    private static EditText row(AddActivity add, int i) {
        // Each child of ll_materials is one material row with its own et_name field.
        return ((LinearLayout) add.findViewById(R.id.ll_materials)).getChildAt(i).findViewById(R.id.et_name);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps 完成 and tells whether it shook the field (the shake is over once the looper runs on). */
    private static boolean doneShakes(AddActivity add, View field) {
        add.findViewById(R.id.action_done).performClick();
        boolean shaken = field.getAnimation() != null;
        shadowOf(Looper.getMainLooper()).idle();
        return shaken;
    }

    private static MainActivity myTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(3).select();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void publishesRecipeWithPhoto() throws Exception {
        User alice = loggedInUser("13800000001", "alice");
        AddActivity add = Robolectric.buildActivity(AddActivity.class).setup().get();
        // A new recipe screen starts with three material rows.
        assertEquals(3, ((LinearLayout) add.findViewById(R.id.ll_materials)).getChildCount());
        type(add, R.id.et_name, "珍珠奶茶");
        for (int i = 0; i < 3; i++) row(add, i).setText("料" + i);
        type(add, R.id.et_method, "煮茶加奶");
        type(add, R.id.et_attention, "趁热");
        File photo = pickPhoto(add, R.id.et_photo_1);
        // The cropped photo sits in the app's recipe photo directory, the one the app handed to
        // the cropper.
        assertEquals(new File(CachePaths.milkTeaDir), photo.getParentFile());
        ImageView ivPhoto = add.findViewById(R.id.iv_photo_1);
        // Polled because the photo loads off the main thread; the TransitionDrawable marks a
        // finished load.
        waitUntil(() -> ivPhoto.getDrawable() instanceof TransitionDrawable);
        assertEquals(View.VISIBLE, add.findViewById(R.id.btn_del).getVisibility());

        click(add, R.id.action_done);
        // Done first asks for confirmation, and the positive button publishes.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("发布后将无法修改，请确认", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("发布成功");
        assertTrue(add.isFinishing());
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().stream()
                .filter(dialog -> dialog instanceof ProgressDialog).findFirst().get();
        assertEquals("正在上传效果图", shadowOf(progress).getMessage().toString());
        // The dialog's maximum is the photo's size in bytes, so upload progress is counted in
        // bytes.
        assertEquals(photo.length(), progress.getMax());
        waitUntil(() -> !progress.isShowing());

        MilkTea tea = StubServer.milkTeas().get(0);
        assertEquals("珍珠奶茶", tea.getName());
        assertEquals("煮茶加奶", tea.getMethod());
        assertEquals("趁热", tea.getAttention());
        assertEquals(alice.getId(), tea.getUserId());
        ArrayList<String> materials = new ArrayList<>();
        for (Material material : tea.getMaterials()) materials.add(material.getName());
        assertEquals("[料0, 料1, 料2]", materials.toString());
        String key = tea.getPhoto1().substring(StubServer.OSS_URL.length());
        assertTrue(key, key.startsWith("milktea/" + alice.getId() + "_") && key.endsWith("_" + photo.getName()));
        // The stored object holds exactly the bytes of the cropped file.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), StubServer.object(key));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.rv_milk_teas);
        // Polls the visible rows of a fresh main screen for the published name.
        waitUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.tv_name);
                if (name != null && name.getText().toString().equals("珍珠奶茶")) return true;
            }
            return false;
        });
    }

    @Test
    public void editsMaterialRowsAndAsksBeforeLeaving() {
        AddActivity add = Robolectric.buildActivity(AddActivity.class).setup().get();
        LinearLayout rows = add.findViewById(R.id.ll_materials);
        click(add, R.id.btn_add_material);
        assertEquals(4, rows.getChildCount());
        row(add, 3).setText("红茶 200ml");
        // The copy button puts that row's text on the clipboard.
        rows.getChildAt(3).findViewById(R.id.btn_copy).performClick();
        waitForToast("已复制到粘帖板");
        ClipboardManager clipboard = (ClipboardManager) add.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("红茶 200ml", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        while (rows.getChildCount() > 1) rows.getChildAt(0).findViewById(R.id.btn_remove).performClick();
        // Removing the first row until only one is left keeps the row added last, still holding
        // its text.
        assertEquals("红茶 200ml", row(add, 0).getText().toString());
        // Removing the only row does not drop it but clears its text, so the count stays one.
        rows.getChildAt(0).findViewById(R.id.btn_remove).performClick();
        assertEquals(1, rows.getChildCount());
        assertEquals("", row(add, 0).getText().toString());

        // Back asks first: the negative button keeps the screen, the positive one finishes it.
        add.onBackPressed();
        AlertDialog leave = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("退出此次编辑？", shadowOf(leave).getMessage().toString());
        leave.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(add.isFinishing());
        add.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(add.isFinishing());
    }

    @Test
    public void doneShakesEachMissingFieldFirst() throws Exception {
        loggedInUser("13800000001", "alice");
        AddActivity add = Robolectric.buildActivity(AddActivity.class).setup().get();
        // With everything empty, the name field shakes first.
        assertTrue(doneShakes(add, add.findViewById(R.id.et_name)));
        type(add, R.id.et_name, "奶盖");
        row(add, 0).setText("奶");
        row(add, 2).setText("盐");
        // Rows 0 and 2 are filled, so the empty middle row shakes: every row is checked, not only
        // the first.
        assertTrue(doneShakes(add, row(add, 1)));
        row(add, 1).setText("茶");
        assertTrue(doneShakes(add, add.findViewById(R.id.et_method)));
        type(add, R.id.et_method, "打发");
        // The attention field was never filled, yet the photo field shakes next, so attention is
        // optional.
        assertTrue(doneShakes(add, add.findViewById(R.id.et_photo_1)));

        pickPhoto(add, R.id.et_photo_1);
        // Deleting the photo hides the image and the delete button and makes the photo required
        // again.
        click(add, R.id.btn_del);
        assertEquals(View.GONE, add.findViewById(R.id.iv_photo_1).getVisibility());
        assertEquals(View.GONE, add.findViewById(R.id.btn_del).getVisibility());
        assertTrue(doneShakes(add, add.findViewById(R.id.et_photo_1)));
        // No confirm dialog was ever shown, since every done tap failed its checks.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void changesAvatar() throws Exception {
        User alice = loggedInUser("13800000001", "alice");
        MainActivity main = myTab();
        // Waits for the logged-in nickname on the fourth tab before picking.
        waitUntil(() -> "alice".equals(((TextView) main.findViewById(R.id.tv_nick_name)).getText().toString()));
        File photo = pickPhoto(main, R.id.iv_avatar);
        assertEquals(new File(CachePaths.avatarDir), photo.getParentFile());
        // The uploading toast appears right after the pick; the success toast comes later.
        assertEquals("正在上传头像，请稍等", latestToast());
        waitForToast("头像更新成功");

        String url = StubServer.findUserById(alice.getId()).getAvatar();
        String key = url.substring(StubServer.OSS_URL.length());
        // Same key pattern as recipe photos, under avatar/ instead.
        assertTrue(key, key.startsWith("avatar/" + alice.getId() + "_") && key.endsWith("_" + photo.getName()));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), StubServer.object(key));
        // The session's user holds the new URL too.
        assertEquals(url, UserSession.getUser().getAvatar());
        ImageView avatar = main.findViewById(R.id.iv_avatar);
        // The app fetches the new avatar from the bucket host and shows it.
        waitUntil(() -> StubServer.requests().contains("GET " + OSS_HOST + "/" + key)
                && avatar.getDrawable() instanceof TransitionDrawable);
    }

    @Test
    public void avatarTapWhenLoggedOutOpensLogin() {
        MainActivity main = myTab();
        // Logged out, the fourth tab shows the login button.
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_login).getVisibility());
        click(main, R.id.iv_avatar);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void failedUploadsSaySo() throws Exception {
        loggedInUser("13800000001", "alice");
        MainActivity main = myTab();
        // Stopped before both uploads; it is not restarted here, and AppTestBase starts it again
        // before the next test.
        StubServer.stop();
        pickPhoto(main, R.id.iv_avatar);
        waitForToast("头像上传失败，请检查网络是否正常");

        AddActivity add = Robolectric.buildActivity(AddActivity.class).setup().get();
        type(add, R.id.et_name, "奶盖");
        for (int i = 0; i < 3; i++) row(add, i).setText("料" + i);
        type(add, R.id.et_method, "打发");
        pickPhoto(add, R.id.et_photo_1);
        click(add, R.id.action_done);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The recipe upload fails after confirmation and shows its own toast.
        waitForToast("效果图上传失败，请检查网络是否正常");
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitUntil(() -> !progress.isShowing());
        // The add screen stays open, and no recipe reached the server.
        assertFalse(add.isFinishing());
        assertTrue(StubServer.milkTeas().isEmpty());
    }
}
