/*
 * Contract for turning a byte array into encoded bytes, reporting failure through
 * EncoderException.
 */
package com.dalrerio.common.utils;

public interface BinaryEncoder extends Encoder {
  public byte[] encode( byte[] pArray ) throws EncoderException;
}
