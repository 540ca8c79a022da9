/*
 * Creates threads through the default thread factory and raises each one's priority before
 * returning it.
 */
package com.zenlabex.android.nc7000_3a_fs.common;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Priority thread factory.
 *
 */
final class PriorityThreadFactory implements ThreadFactory {

    /**
     * Constructor.
     *
     */
    PriorityThreadFactory(HttpService service) {
        super();
    }

    @Override
    public final Thread newThread(Runnable r) {
        Thread t = Executors.defaultThreadFactory().newThread(r);
        // NORM_PRIORITY is 5, so this sets 10, equal to Thread.MAX_PRIORITY; setPriority throws
        // for any value above that.
        t.setPriority(Thread.NORM_PRIORITY + 5);
        return t;
    }

}
