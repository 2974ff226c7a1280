/*
 * Checked exception raised by decoders, carrying only a message describing the failure.
 */
package com.dalrerio.common.utils;

public class DecoderException extends Exception {
  public DecoderException( String pMessage ) {
    super( pMessage );
  }
}
