/*
 * Demonstrates Encrypt by encrypting a fixed 20-character string with the DES setting, printing
 * the result and its length, then decrypting it and printing the text that comes back.
 */
package com.dalrerio.common.main;

import com.dalrerio.common.utils.Encrypt;

public class Runner
{
  public Runner(){}
  
  /**
   * @param args the command line arguments
   */
  public static void main(String[] args)
      throws Encrypt.EncryptionException
  {
    String name = "11111111888811111111";
    Encrypt enc = new Encrypt("DES");
    String gibberish = enc.encrypt(name);

    System.out.println("ENC: " + gibberish);
    System.out.println("ENC LEN: " + gibberish.length());

    String clear = enc.decrypt(gibberish);
    System.out.println("CLR: " + clear);
  }

}
