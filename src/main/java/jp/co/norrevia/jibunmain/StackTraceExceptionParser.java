package jp.co.norrevia.jibunmain;

import android.util.Log;

import com.google.android.gms.analytics.ExceptionParser;

/**
 * {@link ExceptionParser} that includes the stack trace in the description.
 */
public class StackTraceExceptionParser implements ExceptionParser {
  @Override
  public String getDescription(String threadName, Throwable t) {
    // Log.getStackTraceString returns an empty string for a null throwable, so the description
    // then ends after "Exception: ".
    return "Thread: " + threadName + ", Exception: "
        + Log.getStackTraceString(t);
  }
}
