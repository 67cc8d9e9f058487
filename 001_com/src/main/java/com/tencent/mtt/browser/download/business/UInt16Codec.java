/*
 * Converts between an unsigned 16-bit value and two bytes, low byte first.
 */
package com.tencent.mtt.browser.download.business;

public final class UInt16Codec
  implements Cloneable
{
  private int value;
  
  public UInt16Codec(int value)
  {
    this.value = value;
  }
  
  public UInt16Codec(byte[] bytes)
  {
    this(bytes, 0);
  }
  
  public UInt16Codec(byte[] bytes, int offset)
  {
    // The masks undo sign extension: byte 0xFF promotes to -1, and & 0xFF gives 255. Bytes {0x34,
    // 0x12} give 0x1234.
    this.value = (bytes[(offset + 1)] << 8 & 0xFF00);
    this.value += (bytes[offset] << 0 & 0xFF);
  }
  
  @Override
  public boolean equals(Object other)
  {
    return (other != null) && ((other instanceof UInt16Codec)) && (this.value == ((UInt16Codec)other).getValue());
  }
  
  public int getValue()
  {
    return this.value;
  }
  
  @Override
  public int hashCode()
  {
    return this.value;
  }
  
  public byte[] toBytes()
  {
    // Only the low 16 bits are written, so a larger int given to the constructor loses its upper
    // bits.
    return new byte[] { (byte)(0xFF & this.value), (byte)((0xFF00 & this.value) >> 8) };
  }
}
