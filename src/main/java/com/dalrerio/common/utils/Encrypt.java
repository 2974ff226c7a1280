package com.dalrerio.common.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Encrypts and decrypts text with a secret key made for the named algorithm, such as "DES". The key
 * lives as long as this instance, and cipher text is given as Base64 text.
 */
public class Encrypt {
  private Cipher encipher;
  private Cipher decipher;

  public Encrypt(String algorithm) throws EncryptionException {
    try {
      SecretKey key = KeyGenerator.getInstance(algorithm).generateKey();
      encipher = Cipher.getInstance(algorithm);
      encipher.init(Cipher.ENCRYPT_MODE, key);
      decipher = Cipher.getInstance(algorithm);
      decipher.init(Cipher.DECRYPT_MODE, key);
    } catch (Exception ex) {
      throw new EncryptionException(ex);
    }
  }

  public String encrypt(String clear) throws EncryptionException {
    try {
      return Base64.getEncoder().encodeToString(encipher.doFinal(clear.getBytes(StandardCharsets.UTF_8)));
    } catch (Exception ex) {
      throw new EncryptionException(ex);
    }
  }

  public String decrypt(String gibberish) throws EncryptionException {
    try {
      return new String(decipher.doFinal(Base64.getDecoder().decode(gibberish)), StandardCharsets.UTF_8);
    } catch (Exception ex) {
      throw new EncryptionException(ex);
    }
  }

  public static class EncryptionException extends Exception {

    public EncryptionException(Exception cause) {
      super(cause);
    }
  }
}
