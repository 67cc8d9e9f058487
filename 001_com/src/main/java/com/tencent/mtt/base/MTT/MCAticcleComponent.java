package com.tencent.mtt.base.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * All four string tags are optional; null fields are not written, and absent tags read back as
 * whatever readString returns.
 */
public final class MCAticcleComponent extends JceStruct
{
  public String title = "";
  public String url = "";
  public String summary = "";
  public String imageUrl = "";

  public MCAticcleComponent()
  {
  }

  @Override
  public void writeTo(JceOutputStream out)
  {
    if (this.title != null)
      out.write(this.title, 0);
    if (this.url != null)
      out.write(this.url, 1);
    if (this.summary != null)
      out.write(this.summary, 2);
    if (this.imageUrl != null)
      out.write(this.imageUrl, 3);
  }

  @Override
  public void readFrom(JceInputStream in)
  {
    this.title = in.readString(0, false);
    this.url = in.readString(1, false);
    this.summary = in.readString(2, false);
    this.imageUrl = in.readString(3, false);
  }
}
