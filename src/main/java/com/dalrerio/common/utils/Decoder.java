/*
 * Generic contract for decoding any object, reporting failures through the checked
 * DecoderException type.
 */
package com.dalrerio.common.utils;

public interface Decoder {
  public Object decode( Object pObject ) throws DecoderException;
}
