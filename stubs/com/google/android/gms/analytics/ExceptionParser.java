// Stand-in for com.google.android.gms.analytics.ExceptionParser (Play services analytics).
package com.google.android.gms.analytics;

public interface ExceptionParser {
    String getDescription(String threadName, Throwable t);
}
