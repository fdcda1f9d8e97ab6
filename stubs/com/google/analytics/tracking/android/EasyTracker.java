// Stand-in for Google Analytics for Android (no analytics service here): tracks the activity
// starts and stops and hands the tracker out.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.util.Log;

public class EasyTracker {

    private static final EasyTracker INSTANCE = new EasyTracker();
    private static final Tracker TRACKER = new Tracker();

    public static EasyTracker getInstance() {
        return INSTANCE;
    }

    public static Tracker getTracker() {
        return TRACKER;
    }

    public void activityStart(Activity activity) {
        Log.d(Tracker.TAG, "Activity start: " + activity.getClass().getSimpleName());
    }

    public void activityStop(Activity activity) {
        Log.d(Tracker.TAG, "Activity stop: " + activity.getClass().getSimpleName());
    }
}
