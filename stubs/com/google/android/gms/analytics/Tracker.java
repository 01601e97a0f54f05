// Stand-in for the analytics service (not rebuilt, no network): keeps its settings and the hits sent.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    final int configResId;
    boolean advertisingIdCollection;
    boolean exceptionReporting;
    boolean autoActivityTracking;
    final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    public void enableExceptionReporting(boolean enabled) {
        exceptionReporting = enabled;
    }

    public void enableAutoActivityTracking(boolean enabled) {
        autoActivityTracking = enabled;
    }

    /**
     * Only keeps a copy in memory; the real tracker dispatches hits to the analytics service.
     */
    public synchronized void send(Map<String, String> hit) {
        hits.add(new HashMap<String, String>(hit));
    }
}
