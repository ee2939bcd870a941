/*
 * Sets up process-wide services at startup: a local database, the HTTP client, utility and image
 * libraries, analytics, feedback, push, and three cache directories on external storage. The
 * database handle and the directory paths are stored in public static fields. The memory callbacks
 * pass the system's memory signals to the image loader.
 */
package com.zalnetia.milktea;

import android.os.Environment;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.Utils;
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.alibaba.sdk.android.man.util.ToolKit;
import com.litesuits.orm.LiteOrm;
import com.zalnetia.milktea.push.PushHelper;
import com.zalnetia.milktea.util.session.UserSession;
import com.zalnetia.milktea.model.User;
import com.zalnetia.milktea.rx.CachePaths;
import com.zalnetia.milktea.ui.view.EditTextShaker;
import com.zalnetia.milktea.v2.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.hss01248.image.ImageLoader;
import com.hss01248.glideloader.GlideLoader;

import java.io.File;
import java.util.logging.Level;

import okhttp3.OkHttpClient;

public class App extends MultiDexApplication {

    private static final String TAG = App.class.getSimpleName();

    /**
     * Static, so one handle lives for the whole process; the null check in onCreate keeps an
     * existing handle instead of opening another.
     */
    public static LiteOrm liteOrm;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");

        // 初始化数据库
        if (liteOrm == null) {
            liteOrm = LiteOrm.newSingleInstance(this, "milktea.db");
        }
        liteOrm.setDebugged(false);

        // 初始化网络请求引擎
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("OkGo");
        // NONE means the interceptor prints nothing even though it is installed below; raise the
        // level to see request logs.
        loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.NONE);//log打印级别，决定了log显示的详细程度
        loggingInterceptor.setColorLevel(Level.INFO);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(loggingInterceptor);//添加日志拦截器
        OkGo.getInstance().init(this).setOkHttpClient(builder.build());

        Utils.init(this);

        // 初始化图片缓存器
        ImageLoader.init(this, R.drawable.ic_placeholder, new GlideLoader());

        EditTextShaker.init();

        // 阿里移动数据分析
        MANServiceProvider.getService().getMANAnalytics().init(this, getApplicationContext());
        // 阿里在线FAQ、意见反馈
        FeedbackAPI.init(this, ToolKit.getMetaDataAppKey(this), ToolKit.getMetaDataAppSecret(this));
        // When no user is stored, the contact prefill is skipped; otherwise the session user's
        // mobile number is given to the feedback service.
        User user = UserSession.getUser();
        if (user != null) {
            FeedbackAPI.setDefaultUserContactInfo(user.getMobileNumber());
        }
        PushHelper.init(this);

        // Each path joins the external cache directory, a standard folder and a subfolder that
        // ends in a slash, e.g. "<cache>/Download/apk/" here and "<cache>/Pictures/avatar/" on the
        // next line.
        CachePaths.apkDir = getExternalCacheDir() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/apk/";
        CachePaths.avatarDir = getExternalCacheDir() + File.separator + Environment.DIRECTORY_PICTURES + "/avatar/";
        CachePaths.milkTeaDir = getExternalCacheDir() + File.separator + Environment.DIRECTORY_PICTURES + "/milktea/";
        // createOrExistsDir creates a missing directory and leaves an existing one alone, so
        // running this on every launch is harmless.
        FileUtils.createOrExistsDir(CachePaths.apkDir);
        FileUtils.createOrExistsDir(CachePaths.avatarDir);
        FileUtils.createOrExistsDir(CachePaths.milkTeaDir);

    }

    @Override // 程序内存不足时
    public void onLowMemory() {
        super.onLowMemory();
        ImageLoader.clearCache();
    }

    @Override // 系统要求释放内存时
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        ImageLoader.trimMemory(level);
    }

}
