/*
 * Names a list of string pairs, the shape of responses handed to ResponseCallback.
 */
package com.zenlabex.android.nc7000_3a_fs.client;

import android.util.Pair;

import java.util.ArrayList;

public final class StringPairList extends ArrayList<Pair<String, String>> {}
