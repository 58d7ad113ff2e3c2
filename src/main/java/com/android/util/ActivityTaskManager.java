package com.android.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open activities, in the order they were opened. Activities add themselves when
 * created and remove themselves when destroyed.
 */
public class ActivityTaskManager {

    private static final ActivityTaskManager INSTANCE = new ActivityTaskManager();

    private final List<Activity> activities = new ArrayList<>();

    public static ActivityTaskManager getInstance() {
        return INSTANCE;
    }

    public synchronized void putActivity(Activity activity) {
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * True when an open activity has this simple class name.
     */
    public synchronized boolean containsName(String name) {
        for (Activity activity : activities) {
            if (activity.getClass().getSimpleName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finishes and forgets the open activities with this simple class name.
     */
    public synchronized void removeActivity(String name) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).getClass().getSimpleName().equals(name)) {
                activities.remove(i).finish();
            }
        }
    }

    /**
     * True when no activity of the app is open.
     */
    public synchronized boolean isEmpty() {
        return activities.isEmpty();
    }

    /**
     * Finishes every open activity, the newest first, and forgets them.
     */
    public synchronized void closeAllActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
