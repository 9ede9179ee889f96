package com.dalradex.alipush;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the screens that are alive, so other parts can ask whether one is open and the
 * application can close them all.
 */
public class ActivityCollector {

    private static final List<Activity> activities = new ArrayList<Activity>();
    private static final Map<Activity, AsyncTask<?, ?, ?>> queries = new HashMap<Activity, AsyncTask<?, ?, ?>>();
    private static final Map<Activity, Dialog> queryDialogs = new HashMap<Activity, Dialog>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    /** The screen's latest query and its progress dialog: when the screen closes, the query is cancelled and the dialog dismissed. */
    public static void closeWith(Activity activity, AsyncTask<?, ?, ?> query, Dialog dialog) {
        queries.put(activity, query);
        queryDialogs.put(activity, dialog);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
        AsyncTask<?, ?, ?> query = queries.remove(activity);
        if (query != null) query.cancel(false);
        Dialog dialog = queryDialogs.remove(activity);
        if (dialog != null) dialog.dismiss();
    }

    public static boolean isActivityExist(Class<?> cls) {
        for (Activity activity : activities) {
            if (activity.getClass().equals(cls)) {
                return true;
            }
        }
        return false;
    }

    public static void finishAll() {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
