/*
 * Keeps app-wide state. On process start it loads the shared preferences into a static field and
 * registers lifecycle callbacks that add each activity when it is created and remove it when it is
 * destroyed. exit() then finishes whichever activities are still in that list. Both static fields
 * are only filled once onCreate has run, so code that reads preferences before then sees null.
 */
package com.velrezo.hrcht5125.utility;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
    public static SharedPreferences preferences;
    // Every live activity of the app, tracked through the lifecycle callbacks.
    private static final List<Activity> activities = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = MyPrefence.getMyPref(this);
        // Static state outlives this instance within one class loader, so the list is emptied here
        // before any activity can be added.
        activities.clear();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                addActivity(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    public static void addActivity(Activity activity) {
        // The contains check keeps an activity from being listed twice when addActivity is also
        // called directly after the created callback has run.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /**
     * Ends the app by finishing every live activity.
     */
    public static void exit() {
        // The loop runs over a copy, so removals made by onActivityDestroyed while activities
        // finish cannot disturb it.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
    }
}
