/*
 * Keeps a process-wide stack of activities behind an eagerly created singleton, so any activity
 * can be finished individually or all at once.
 */
package com.evrebex.app;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity堆栈管理
 */
public class ActivityStack {
    /**
     * Static and shared by the single instance; each activity stays referenced until
     * finishActivity or finishAllActivities removes it.
     */
    private static Stack<Activity> activities = new Stack<>();

    private static ActivityStack instance = new ActivityStack();

    private ActivityStack() {

    }

    /**
     * 单一实例
     */
    public static ActivityStack getInstance() {
        return instance;
    }

    /**
     * 添加Activity到堆栈
     */
    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * 结束指定的Activity
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            activity.finish();
            activities.remove(activity);
        }
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivities() {
        // Pops until the stack is empty, skipping null entries instead of finishing them.
        while (activities.size() > 0) {
            Activity activity = activities.pop();
            if (activity != null) {
                activity.finish();
            }
        }
    }


}
