/*
 * Static registry of open activities, which callers add and remove themselves. finishAllActivity
 * finishes every entry not already finishing and empties the list, and appExit does that and then
 * kills the process.
 */
package com.meldetor.danmu.app.util;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的页面，退出应用时一起关闭。
 */
public class ActivityController {
    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void finishAllActivity() {
        // Iterating over a copy means calls to removeActivity during the loop cannot disturb the
        // iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    public static void appExit(Context context) {
        finishAllActivity();
        Process.killProcess(Process.myPid());
    }
}
