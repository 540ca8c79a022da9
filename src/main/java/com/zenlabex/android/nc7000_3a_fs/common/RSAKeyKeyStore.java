/*
 * Keeps the RSA key pair in the Android Keystore under the alias the subclass supplies, and
 * creates the pair the first time encrypt or decrypt runs. Each operation loads the keystore
 * afresh, looks the entry up by getKeyName, and passes the public or private key to the block-wise
 * helpers in RSAKey. Generation limits the key to encryption and decryption with PKCS#1 padding,
 * which matches the cipher transformation those helpers use.
 */
package com.zenlabex.android.nc7000_3a_fs.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

/**
 * An RSAKey stored in AndroidKeyStore (API 23 and above).
 */
public abstract class RSAKeyKeyStore extends RSAKey {

  private static final String SYSTEM_KEYSTORE = "AndroidKeyStore";

  /**
   * Returns true at once when the alias already exists, so repeated calls never replace an
   * existing pair.
   */
  @Override
  @TargetApi(Build.VERSION_CODES.M)
  public boolean generate(Context context) {

    if ( isExists(context) ) {
      return true;
    }

    try {
      KeyStore keyStore = KeyStore.getInstance(SYSTEM_KEYSTORE);
      // An AndroidKeyStore instance must be loaded before use; it takes no stream or password, so
      // null is passed.
      keyStore.load(null);

      KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, SYSTEM_KEYSTORE);

      // KeyGenParameterSpec needs API 23, hence the TargetApi annotation on this method.
      keyPairGenerator.initialize(new KeyGenParameterSpec.Builder(
          getKeyName(context),
          KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_ENCRYPT)
          .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
          .setKeySize(RSA_KEY_SIZE)
          .build());

      // The provider stores the new pair under the alias, so the returned KeyPair object is not
      // needed.
      keyPairGenerator.generateKeyPair();
    } catch (IOException | CertificateException | NoSuchAlgorithmException | KeyStoreException | NoSuchProviderException | InvalidAlgorithmParameterException e) {
      e.printStackTrace();
      return false;
    }

    return true;
  }

  @Override
  public boolean isExists(Context context) {

    try {
      KeyStore keyStore = KeyStore.getInstance(SYSTEM_KEYSTORE);
      keyStore.load(null);
      // A missing alias gives a null key and therefore false; keystore errors also end in false
      // below.
      return keyStore.getKey(getKeyName(context), null) != null;
    } catch (IOException | CertificateException | NoSuchAlgorithmException | KeyStoreException | UnrecoverableKeyException e) {
      e.printStackTrace();
    }

    return false;
  }

  @Override
  public boolean encrypt(Context context, byte[] data, ByteArrayOutputStream dataEncrypted) {

    if ( data == null || dataEncrypted == null ) {
      return false;
    }

    // Generating on demand means the first encrypt creates the key pair; if creation fails, the
    // result is false.
    if ( !generate(context) ) {
      return false;
    }

    try {
      KeyStore keyStore = KeyStore.getInstance(SYSTEM_KEYSTORE);
      keyStore.load(null);

      // The public key is read from the certificate the keystore keeps with the pair.
      PublicKey publicKey = keyStore.getCertificate(getKeyName(context)).getPublicKey();

      if ( publicKey == null ) {
        return false;
      }

      // Encrypt using RSA
      return encryptRSA(context, publicKey, data, dataEncrypted);

    } catch (IOException | CertificateException | NoSuchAlgorithmException | KeyStoreException e) {
      e.printStackTrace();
      return false;
    }
  }

  @Override
  public boolean decrypt(Context context, byte[] data, ByteArrayOutputStream dataDecrypted) {

    if ( data == null || dataDecrypted == null ) {
      return false;
    }

    // Decrypting before any key exists creates a fresh pair, and decryption with it then fails for
    // data encrypted earlier.
    if ( !generate(context) ) {
      return false;
    }

    try{
      KeyStore keyStore = KeyStore.getInstance(SYSTEM_KEYSTORE);
      keyStore.load(null);

      PrivateKey privateKey = (PrivateKey) keyStore.getKey(getKeyName(context),null);

      if (privateKey == null) {
        return false;
      }

      // Decrypt data using RSA private key
      return decryptRSA(context, privateKey, data, dataDecrypted);

    } catch (IOException | CertificateException | NoSuchAlgorithmException | KeyStoreException | UnrecoverableKeyException e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * After deletion the next generate creates a new pair, and data encrypted with the old pair can
   * no longer be decrypted.
   */
  @Override
  public boolean remove(Context context) {

    try {
      KeyStore keyStore = KeyStore.getInstance(SYSTEM_KEYSTORE);
      keyStore.load(null);

      keyStore.deleteEntry(getKeyName(context));
      return true;

    } catch (IOException | CertificateException | NoSuchAlgorithmException | KeyStoreException e) {
      e.printStackTrace();
      return false;
    }
  }
}
