/*
 * Generic contract for encoding any object, reporting failures through the checked
 * EncoderException type.
 */
package com.dalrerio.common.utils;

public interface Encoder {
  public Object encode( Object pObject ) throws EncoderException;
}
