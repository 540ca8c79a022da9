package com.zenlabex.android.nc7000_3a_fs.client;

import auth.metadata.statement.q;

/**
 * Version range given as a lower and upper bound.
 */
public final class VersionRange {
    q lowerBound;

    q upperBound;

    public VersionRange()
    {
    }
}
