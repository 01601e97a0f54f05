// Stand-in for the social service's app event log (not rebuilt, no network): there is nowhere to report
// the activation to.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {

    public static void activateApp(Application application) {
    }
}
