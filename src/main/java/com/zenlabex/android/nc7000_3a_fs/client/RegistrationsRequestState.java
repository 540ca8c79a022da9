/*
 * Mutable state shared by one getRegistrations chain. index counts finished authenticators toward
 * count, and results gathers per-package replies until completion.
 */
package com.zenlabex.android.nc7000_3a_fs.client;

import android.util.Pair;

import com.zenlabex.android.nc7000_3a_fs.asm.obj.AuthenticatorInfo;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.GetRegistrationsOut;

import java.util.ArrayList;
import java.util.List;

final class RegistrationsRequestState {
    RegistrationsCompletion callback;
    List<AuthenticatorInfo> authenticators;
    long index;
    long count;
    List<Pair<String, List<GetRegistrationsOut>>> results = new ArrayList<>();
}
