// Stand-in for the analytics service (not rebuilt): turns an uncaught exception into the text reported.
package com.google.android.gms.analytics;

public interface ExceptionParser {

    String getDescription(String threadName, Throwable throwable);
}
