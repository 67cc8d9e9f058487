/*
 * Encodes a bus entry: busType at tag 0 is always written and required on read, while busName and
 * busUrl at tags 1 and 2 are optional and skipped on write when null.
 */
package com.tencent.mtt.base.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class MCBusInfo extends JceStruct
{
  public int busType = 0;
  public String busName = "";
  public String busUrl = "";

  public MCBusInfo()
  {
  }

  @Override
  public void writeTo(JceOutputStream out)
  {
    out.write(this.busType, 0);
    if (this.busName != null)
      out.write(this.busName, 1);
    if (this.busUrl != null)
      out.write(this.busUrl, 2);
  }

  @Override
  public void readFrom(JceInputStream in)
  {
    this.busType = in.read(this.busType, 0, true);
    this.busName = in.readString(1, false);
    this.busUrl = in.readString(2, false);
  }
}
