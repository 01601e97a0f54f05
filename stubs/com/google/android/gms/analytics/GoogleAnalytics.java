// Stand-in for the analytics service (not rebuilt, no network): makes the trackers.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** configResId: the tracker's configuration (an xml resource). */
    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }
}
