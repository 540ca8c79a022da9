/*
 * RSA key pair stored in AuthntrStorage contents as unpadded base64url strings: PKCS#8 for the
 * private key and X.509 for the public key, the encodings getEncoded produces for RSA keys. Reads
 * use the snapshot taken at construction. remove and saveKeyPair reload the contents from storage,
 * change them, save them, and replace the snapshot only when the save succeeds.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.storage;

import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.authntr.storage.AuthntrStorage;
import com.zenlabex.android.nc7000_3a_fs.authntr.storage.AuthntrStorageContents;
import com.zenlabex.android.nc7000_3a_fs.common.RSAKeyPreference;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSException;
import com.zenlabex.android.nc7000_3a_fs.utils.Base64;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class FeatureKeyPreference extends RSAKeyPreference {
    private String mContentName;
    private AuthntrStorageContents mStorageContents;

    public FeatureKeyPreference(String contentName, AuthntrStorageContents contents) {
        // Substituting empty contents lets the field reads below run without a null check.
        if( contents == null ) {
            contents = new AuthntrStorageContents();
        }
        mStorageContents = contents;
        mContentName = contentName;
    }

    @Override
    public String getKeyName(Context context) {
        return "";
    }

    @Override
    public boolean isExists(Context context) {
        // Both halves must be present; a pair with only one half stored counts as absent.
        if ((mStorageContents.featurePrivateKey != null) && (mStorageContents.featurePublicKey != null)) {
            return true;
        }
        return false;
    }

    @Override
    protected PrivateKey loadPrivateKey(Context context) {
        String base64 = mStorageContents.featurePrivateKey;
        PrivateKey privateKey = null;

        if (base64 == null) {
            return null;
        }

        // Any failure, whether bad base64, a bad key spec or a missing algorithm, is printed and
        // ends in a null return.
        try {
            byte[] encodedKey = Base64.decodeBase64URLSafeNoPaddingString(base64);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PKCS8EncodedKeySpec encodedKeySpec = new PKCS8EncodedKeySpec(encodedKey);

            privateKey = keyFactory.generatePrivate(encodedKeySpec);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return privateKey;
    }

    @Override
    protected PublicKey loadPublicKey(Context context) {
        String base64 = mStorageContents.featurePublicKey;
        PublicKey publicKey = null;

        if (base64 == null) {
            return null;
        }

        // A failure here also yields null, so callers cannot tell an undecodable key from an
        // absent one.
        try {
            byte[] encodedKey = Base64.decodeBase64URLSafeNoPaddingString(base64);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec encodedKeySpec = new X509EncodedKeySpec(encodedKey);

            publicKey = keyFactory.generatePublic(encodedKeySpec);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return publicKey;
    }

    @Override
    public boolean remove(Context context) {
        // reload the stored contents before changing them
        AuthntrStorage authntrStorage = new AuthntrStorage();
        // Reloading keeps other fields saved elsewhere since this object was built, instead of
        // writing back the old snapshot.
        authntrStorage.load(context, mContentName);
        AuthntrStorageContents contents = authntrStorage.contents;

        contents.featurePrivateKey = null;
        contents.featurePublicKey = null;

        // save
        try {
            authntrStorage.save(context, mContentName);
            // Updated only after the save succeeds; on failure the snapshot keeps the old keys, so
            // isExists can still return true.
            mStorageContents = contents;
        } catch (FSException e) {
            return false;
        }

        return true;
    }

    @Override
    protected boolean saveKeyPair(Context context, PrivateKey privateKey, PublicKey publicKey) {
        // reload the stored contents before changing them
        AuthntrStorage authntrStorage = new AuthntrStorage();
        authntrStorage.load(context, mContentName);

        AuthntrStorageContents contents = authntrStorage.contents;
        // The encodings written here are the ones loadPrivateKey and loadPublicKey parse, PKCS#8
        // and X.509.
        contents.featurePrivateKey = Base64.encodeBase64URLSafeNoPaddingString(privateKey.getEncoded());
        contents.featurePublicKey = Base64.encodeBase64URLSafeNoPaddingString(publicKey.getEncoded());

        try {
            authntrStorage.save(context, mContentName);
            mStorageContents = contents;
        } catch (FSException e) {
            return false;
        }

        return true;
    }
}
