/*
 * Holds a lower and an upper Version bound as package-visible fields.
 */
package com.zenlabex.android.nc7000_3a_fs.client;

import com.zenlabex.android.nc7000_3a_fs.uaf.msg.Version;


public final class VersionRange {
    Version lowerBound;

    Version upperBound;

    public VersionRange()
    {
    }
}
