// Stand-in for com.google.android.gms.analytics.ExceptionReporter (Play services analytics): sends
// an uncaught exception to the tracker as a fatal exception hit, then hands it to the handler that
// was installed before.
package com.google.android.gms.analytics;

import android.content.Context;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    private final Tracker tracker;
    private final Thread.UncaughtExceptionHandler previous;
    private ExceptionParser parser;

    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler previous, Context context) {
        this.tracker = tracker;
        this.previous = previous;
    }

    public void setExceptionParser(ExceptionParser parser) {
        this.parser = parser;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        String description = (parser != null)
                ? parser.getDescription(thread.getName(), throwable)
                : String.valueOf(throwable);
        tracker.send(new HitBuilders.ExceptionBuilder().setDescription(description).setFatal(true).build());
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
