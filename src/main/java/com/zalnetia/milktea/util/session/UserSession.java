/*
 * Reads the user from the OkGo cache entry on every call, so each method sees the latest cached
 * login without keeping a copy. setUser only rewrites an existing entry through
 * AppUtils.updateCache, clear removes the entry, and loadAvatar chooses between a default drawable
 * and ImageLoader.
 */
package com.zalnetia.milktea.util.session;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.hss01248.image.ImageLoader;
import com.lzy.okgo.cache.CacheEntity;
import com.lzy.okgo.cache.CacheManager;
import com.zalnetia.milktea.model.User;
import com.zalnetia.milktea.net.response.LzyResponse;
import com.zalnetia.milktea.util.helper.AppUtils;
import com.zalnetia.milktea.v2.R;

/**
 * The logged-in user is the login response cached under the key "user" (the login and getByToken
 * requests write it). Without such an entry, or with no user in it, nobody is logged in.
 */
public class UserSession {

    private static final String CACHE_KEY = "user";

    @SuppressWarnings("unchecked")
    public static User getUser() {
        CacheEntity<?> entity = CacheManager.getInstance().get(CACHE_KEY);
        if (entity == null || entity.getData() == null) {
            return null;
        }
        // The cached payload must be a LzyResponse of User; its data may itself be null, which
        // isLoggedIn treats as logged out.
        return ((LzyResponse<User>) entity.getData()).data;
    }

    public static boolean isLoggedIn() {
        return getUser() != null;
    }

    /**
     * 0 when nobody is logged in.
     */
    public static int getUserId() {
        User user = getUser();
        // 0 doubles as the value for nobody logged in, so a user whose id is 0 cannot be told
        // apart from no user.
        return user == null ? 0 : user.getId();
    }

    public static boolean isCurrentUser(int userId) {
        User user = getUser();
        // With nobody logged in this is false for every id, 0 included.
        return user != null && user.getId() == userId;
    }

    public static void setUser(User user) {
        // Has no effect before login, because updateCache returns when no entry exists under the
        // key.
        AppUtils.updateCache(user, CACHE_KEY);
    }

    public static void clear() {
        CacheManager.getInstance().remove(CACHE_KEY);
    }

    /**
     * Shows the default avatar when url is empty.
     */
    public static void loadAvatar(Context context, ImageView imageView, String url) {
        // TextUtils.isEmpty is true for both null and "".
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(R.drawable.ic_avatar_default);
        } else {
            ImageLoader.display(imageView, url);
        }
    }
}
