/*
 * Extends the authenticator info with an integer field for the public key algorithm and encoding.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.command;

import com.zenlabex.android.nc7000_3a_fs.asm.obj.AuthenticatorInfo;

/**
 * AuthenticatorInfoクラスを継承して、publickey algorithmを追加している
 */
public class AuthenticatorMetadata extends AuthenticatorInfo {
    public int publicKeyAlgAndEncoding;
}
