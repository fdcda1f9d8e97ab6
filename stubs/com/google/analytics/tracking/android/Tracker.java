// Stand-in for Google Analytics for Android (no analytics service here): logs each hit.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

    static final String TAG = "Analytics";

    /**
     * Only logs; Analytics sends hits.
     */
    public void sendEvent(String category, String action, String label, Long value) {
        Log.d(TAG, "Event: " + category + " / " + action + " / " + label + (value == null ? "" : " / " + value));
    }

    public void sendView(String screen) {
        Log.d(TAG, "View: " + screen);
    }
}
