/*
 * Serializes one named counter (sKey under tag 0, iCount under tag 1) as a Jce structure;
 * stVideoSrcInfo carries a list of these under tag 32.
 */
package com.tencent.mtt.video.internal.stat.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class stVideoStatOperate extends JceStruct
{
  public String sKey = "";
  public int iCount = 0;

  public void writeTo(JceOutputStream _os) {
    // A null key is left off the stream; readFrom reads both tags as optional.
    if (this.sKey != null)
      _os.write(this.sKey, 0);
    _os.write(this.iCount, 1);
  }

  public void readFrom(JceInputStream _is)
  {
    this.sKey = _is.readString(0, false);
    this.iCount = _is.read(this.iCount, 1, false);
  }

  public stVideoStatOperate() {
  }

  public stVideoStatOperate(String sKey, int iCount) {
    this.sKey = sKey;
    this.iCount = iCount;
  }
}
