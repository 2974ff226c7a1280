/*
 * Tests that Encrypt round-trips text with DES, that it rejects bad input and unknown algorithms,
 * and that Runner.main prints its encrypt and decrypt lines.
 */
package com.dalrerio.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalrerio.common.main.Runner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class EncryptTest {

  @Test
  public void runnerRoundTripsThroughDes() throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // System.out is swapped for a buffer, with autoflush on, and restored in finally even if main
    // throws.
    System.setOut(new PrintStream(printed, true));
    try {
      Runner.main(new String[0]);
    } finally {
      System.setOut(out);
    }
    String text = printed.toString();
    assertTrue(text, text.contains("ENC: ") && text.contains("ENC LEN: "));
    assertTrue(text, text.contains("CLR: 11111111888811111111" + System.lineSeparator()));
  }

  @Test
  public void decryptReversesEncrypt() throws Exception {
    Encrypt enc = new Encrypt("DES");
    for (String s : new String[] { "", "a", "héllo wörld", "12345678" }) {
      // Even the empty string gives a padded cipher block, so its Base64 text differs from the
      // input.
      assertNotEquals(s, enc.encrypt(s));
      assertEquals(s, enc.decrypt(enc.encrypt(s)));
    }
  }

  @Test
  public void rejectsWhatIsNoCipherText() throws Exception {
    Encrypt enc = new Encrypt("DES");
    // "not base64!" fails decoding; "abcd" decodes to 3 bytes, not a whole 8-byte DES block, so
    // doFinal fails.
    for (String s : new String[] { "not base64!", "abcd" }) {
      try {
        enc.decrypt(s);
        fail(s);
      } catch (Encrypt.EncryptionException expected) {
      }
    }
    try {
      new Encrypt("NoSuchCipher");
      fail();
    } catch (Encrypt.EncryptionException expected) {
    }
  }
}
