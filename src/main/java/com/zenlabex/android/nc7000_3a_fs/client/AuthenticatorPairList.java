/*
 * Names a list whose elements each pair a list of authenticator descriptions with a list of
 * registration lookup results.
 */
package com.zenlabex.android.nc7000_3a_fs.client;

import android.util.Pair;

import com.zenlabex.android.nc7000_3a_fs.asm.obj.AuthenticatorInfo;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.GetRegistrationsOut;

import java.util.ArrayList;
import java.util.List;

final class AuthenticatorPairList extends ArrayList<Pair<List<AuthenticatorInfo>, List<GetRegistrationsOut>>> {
    AuthenticatorPairList(UafRegistrationOp anUafRegistrationOp) {}
}
