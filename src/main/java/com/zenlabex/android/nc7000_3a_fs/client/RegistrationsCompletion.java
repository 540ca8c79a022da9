/*
 * Receives the per-package registration lists, or null when error is non-zero.
 */
package com.zenlabex.android.nc7000_3a_fs.client;

import android.util.Pair;

import com.zenlabex.android.nc7000_3a_fs.asm.obj.GetRegistrationsOut;

import java.util.List;

public abstract class RegistrationsCompletion {
    public abstract void onCompletion(List<Pair<String, List<GetRegistrationsOut>>> response, int error, String msg);
}
