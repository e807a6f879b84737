package com.solratra.auction.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Keeps every open activity so that all of them, or all of one class, can be closed together.
 */
public class ActivityManager {

    private static final Stack<Activity> activityStack = new Stack<>();
    private static final ActivityManager instance = new ActivityManager();

    private ActivityManager() {
    }

    public static ActivityManager getActivityManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * Removes the activity from the stack and finishes it unless it is already destroyed.
     */
    public void finishActivity(Activity activity) {
        activityStack.remove(activity);
        if (!activity.isDestroyed()) {
            activity.finish();
        }
    }

    /**
     * Finishes every open activity of the given class.
     */
    public static void finishActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (activity.getClass().equals(cls)) {
                instance.finishActivity(activity);
            }
        }
    }

    public int getActivitySize() {
        return activityStack.size();
    }

    public Stack<Activity> getAllActivity() {
        return activityStack;
    }

    /**
     * Finishes all open activities.
     */
    public void exit() {
        for (Activity activity : activityStack) {
            activity.finish();
        }
        activityStack.clear();
    }
}
