/*
 * Contract for turning a byte array into decoded bytes, reporting failure through
 * DecoderException.
 */
package com.dalrerio.common.utils;

public interface BinaryDecoder extends Decoder {
  public byte[] decode( byte[] pArray ) throws DecoderException;
}
