/*
 * Starts the milk tea detail and user profile screens, each with the id it reads from its extras.
 */
package com.zalnetia.milktea.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zalnetia.milktea.model.MilkTea;
import com.zalnetia.milktea.ui.activity.milktea.DetailActivity;
import com.zalnetia.milktea.ui.activity.user.UserActivity;

public class UserNavigator {

    /**
     * Opens the detail of the milk tea from the current activity.
     */
    public static void openMilkTea(MilkTea milkTea) {
        // Uses the registry's current activity rather than a passed context; getCurrentActivity
        // returns null when no live activity is registered.
        Activity activity = ActivityRegistry.getCurrentActivity();
        Intent intent = new Intent(activity, DetailActivity.class);
        // DetailActivity reads this key in onCreate, or in onNewIntent when it is already open.
        intent.putExtra("milkTeaId", milkTea.getId());
        activity.startActivity(intent);
    }

    /**
     * Opens the profile of the user with the given id.
     */
    public static void openUser(Context context, int userId) {
        Intent intent = new Intent(context, UserActivity.class);
        intent.putExtra("userId", userId);
        context.startActivity(intent);
    }
}
