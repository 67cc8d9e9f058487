/*
 * Converts between an unsigned 32-bit value held in a long and four bytes, low byte first.
 */
package com.tencent.mtt.browser.download.business;

public final class UInt32Codec
  implements Cloneable
{
  private long value;
  
  public UInt32Codec(long value)
  {
    this.value = value;
  }
  
  public UInt32Codec(byte[] bytes)
  {
    this(bytes, 0);
  }
  
  public UInt32Codec(byte[] bytes, int offset)
  {
    // The long mask keeps the top byte positive: bytes {0x01, 0, 0, 0x80} give 0x80000001 =
    // 2147483649, not a negative int.
    this.value = (bytes[(offset + 3)] << 24 & 0xFF000000L);
    this.value += (bytes[(offset + 2)] << 16 & 0xFF0000);
    this.value += (bytes[(offset + 1)] << 8 & 0xFF00);
    this.value += (bytes[offset] << 0 & 0xFF);
  }
  
  @Override
  public boolean equals(Object other)
  {
    return (other != null) && ((other instanceof UInt32Codec)) && (this.value == ((UInt32Codec)other).getValue());
  }
  
  public long getValue()
  {
    return this.value;
  }
  
  @Override
  public int hashCode()
  {
    // Keeps only the low 32 bits, so the hash of 2147483649 is negative.
    return (int)this.value;
  }
  
  public byte[] toBytes()
  {
    return new byte[] { (byte)(int)(0xFF & this.value), (byte)(int)((0xFF00 & this.value) >> 8), (byte)(int)((0xFF0000 & this.value) >> 16), (byte)(int)((0xFF000000 & this.value) >> 24) };
  }
}
