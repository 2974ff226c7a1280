/*
 * Checked exception raised by encoders, carrying only a message describing the failure.
 */
package com.dalrerio.common.utils;

public class EncoderException extends Exception {
  public EncoderException( String pMessage ) {
    super( pMessage );
  }
}
