// Stand-in for the social and sign-in service's SDK (not rebuilt; it needs an app id): keeps the context.
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    private static Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
