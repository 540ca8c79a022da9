/*
 * Declares an RSA key lifecycle whose storage is left to subclasses through saveKeyPair and the
 * two load methods. Its encrypt and decrypt use no key at all. generate creates a software
 * 2048-bit pair only when isExists reports none, and its result is whatever saveKeyPair returns.
 */
package com.zenlabex.android.nc7000_3a_fs.common;

import android.content.Context;
import android.security.keystore.KeyProperties;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * An RSAKey whose key pair is kept by the subclass' own storage.
 * Data passed to encrypt/decrypt is copied unchanged.
 */
public abstract class RSAKeyPreference extends RSAKey {

  protected abstract boolean saveKeyPair(Context context, PrivateKey privateKey, PublicKey publicKey);

  protected abstract PrivateKey loadPrivateKey(Context context);

  protected abstract PublicKey loadPublicKey(Context context);

  @Override
  public boolean encrypt(Context context, byte[] data, ByteArrayOutputStream dataEncrypted) {

    // Null arguments give false before anything is written to the stream.
    if ( data == null || dataEncrypted == null ) {
      return false;
    }

    try {
      dataEncrypted.write(data);
    } catch (IOException e) {
      return false;
    }

    return true;
  }

  @Override
  public boolean decrypt(Context context, byte[] data, ByteArrayOutputStream dataDecrypted) {

    if ( data == null || dataDecrypted == null ) {
      return false;
    }

    try {
      dataDecrypted.write(data);
    } catch (IOException e) {
      return false;
    }

    return true;
  }

  @Override
  public boolean generate(Context context) {

    //Skip when the keypair is already exist
    if (isExists(context)) {
      return true;
    }

    // Generate Key
    KeyPair keyPair;
    try {
      //Generate RSA key pair
      KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA);
      // Uses RSA_KEY_SIZE so that keys made here fit the 256-byte block arithmetic in the RSAKey
      // helpers.
      keyPairGenerator.initialize(RSA_KEY_SIZE);
      keyPair = keyPairGenerator.generateKeyPair();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
      return false;
    }

    //Save the key pair
    boolean result = saveKeyPair(context, keyPair.getPrivate(), keyPair.getPublic());

    return result;
  }
}
