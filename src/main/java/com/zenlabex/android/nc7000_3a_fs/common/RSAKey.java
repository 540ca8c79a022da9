/*
 * Provides RSA/ECB/PKCS1 encryption and decryption of byte arrays of any length by splitting them
 * into blocks that fit the key, and declares the key lifecycle and encrypt/decrypt operations that
 * subclasses build on these helpers. Each helper writes its processed blocks in order into the
 * caller's output stream. On failure it prints the stack trace and returns false, and the stream
 * may already hold the earlier blocks.
 */
package com.zenlabex.android.nc7000_3a_fs.common;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public abstract class RSAKey {

  private static final String RSA_CIPHER_ALGORITHM = "RSA/ECB/PKCS1Padding";
  /**
   * Package-visible so that subclasses generate keys of the same size the block arithmetic below
   * assumes.
   */
  static final int RSA_KEY_SIZE = 2048;

  public boolean encryptRSA(Context context, PublicKey publicKey, byte[] data, ByteArrayOutputStream dataEncrypted) {

    try {
      // Use the public part to encrypt:
      Cipher cipher = Cipher.getInstance(RSA_CIPHER_ALGORITHM);
      cipher.init(Cipher.ENCRYPT_MODE, publicKey);
      // Split the data into blocks so as not to exceed the encryption key length
      final int blockSize = RSA_KEY_SIZE / Byte.SIZE - 11;
      // Empty data skips the loop and returns true with nothing written.
      for (int offset = 0; offset < data.length; offset += blockSize) {
        int chunkSize = Math.min(data.length - offset, blockSize);
        // Each plaintext chunk is encrypted separately and yields exactly 256 bytes of ciphertext.
        byte[] encrypted = cipher.doFinal(Arrays.copyOfRange(data, offset, offset + chunkSize));
        dataEncrypted.write(encrypted);
      }

    } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | IOException | BadPaddingException e) {
      e.printStackTrace();
      return false;
    }
    return true;
  }

  public boolean decryptRSA(Context context, PrivateKey privateKey, byte[] data, ByteArrayOutputStream dataDecrypted) {

    try {
      // Use the private part to decrypt:
      Cipher cipher = Cipher.getInstance(RSA_CIPHER_ALGORITHM);
      cipher.init(Cipher.DECRYPT_MODE, privateKey);
      // Ciphertext is cut into 256-byte pieces, matching what encryptRSA writes per block; a
      // trailing partial piece makes doFinal throw, and the method returns false.
      final int blockSize = RSA_KEY_SIZE / Byte.SIZE;
      for (int offset = 0; offset < data.length; offset += blockSize) {
        int chunkSize = Math.min(data.length - offset, blockSize);
        byte[] decrypted = cipher.doFinal(Arrays.copyOfRange(data, offset, offset + chunkSize));
        dataDecrypted.write(decrypted);
      }

    } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | IOException | BadPaddingException e) {
      e.printStackTrace();
      return false;
    }
    return true;
  }

  public abstract String getKeyName(Context context);

  public abstract boolean generate(Context context);

  public abstract boolean isExists(Context context);

  public abstract boolean remove(Context context);

  public abstract boolean encrypt(Context context, byte[] data, ByteArrayOutputStream dataEncrypted);

  public abstract boolean decrypt(Context context, byte[] data, ByteArrayOutputStream dataDecrypted);

}
