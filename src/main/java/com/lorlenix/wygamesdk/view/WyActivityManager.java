/*
 * Process-wide singleton list of activities in the order they were added. getTopActivity returns
 * the last one still kept, which BaseFrameView uses when CommonManager has no current activity.
 * Only getInstance is synchronized; the list has no locking of its own.
 */
package com.lorlenix.wygamesdk.view;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the activities that the game hands to the SDK (WyGame.onCreate / onDestroy).
 */
public class WyActivityManager {
    private static WyActivityManager sInstance;
    private final List<Activity> activities = new ArrayList<>();

    /**
     * Created lazily under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized WyActivityManager getInstance() {
        if (sInstance == null) {
            sInstance = new WyActivityManager();
        }
        return sInstance;
    }

    public void addActivity(Activity activity) {
        // Adding an activity already in the list is ignored, so it keeps its old position and does
        // not become the top.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * Finishes every kept activity.
     */
    public void appExit(Context context) {
        // Loops over a copy so that a removeActivity call made while finishing does not change the
        // list being iterated.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
