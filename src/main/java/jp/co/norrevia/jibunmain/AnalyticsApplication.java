package jp.co.norrevia.jibunmain;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Extension of the base class Application
 */
public class AnalyticsApplication extends MultiDexApplication {

    /**
     * Stores the Tracker object.
     */
    private Tracker tracker;

    /**
     * Getter of the Tracker object.
     *
     * The tracker is created on first use.
     */
    public synchronized Tracker getTracker() {
        // Synchronized so concurrent first calls create a single tracker.
        if (this.tracker == null) {
            this.tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
        }
        return tracker;
    }

    /**
     * Installs the support library hook once the base context is attached.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after the super call so the base context is in place first.
        MultiDex.install(this);
    }
}
