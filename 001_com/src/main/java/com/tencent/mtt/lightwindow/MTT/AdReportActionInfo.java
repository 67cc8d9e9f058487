/*
 * Pairs a report id with a list of AdActionInfo entries as a JCE struct, with the id under tag 0
 * and the list under tag 1, each optional.
 */
package com.tencent.mtt.lightwindow.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.util.ArrayList;

public final class AdReportActionInfo extends JceStruct
  implements Cloneable
{
  static ArrayList<AdActionInfo> DEFAULT_ACTION_INFOS = new ArrayList();
  public String reportId = "";
  public ArrayList<AdActionInfo> actionInfos = null;

  public void writeTo(JceOutputStream paramJceOutputStream)
  {
    if (this.reportId != null)
      paramJceOutputStream.write(this.reportId, 0);
    if (this.actionInfos != null)
      paramJceOutputStream.write(this.actionInfos, 1);
  }

  public void readFrom(JceInputStream paramJceInputStream)
  {
    this.reportId = paramJceInputStream.readString(0, false);
    // The one-element DEFAULT_ACTION_INFOS list, filled in the static block, is the prototype that
    // tells the stream to decode each element as an AdActionInfo.
    this.actionInfos = ((ArrayList)paramJceInputStream.read(DEFAULT_ACTION_INFOS, 1, false));
  }

  static
  {
    AdActionInfo localAdActionInfo = new AdActionInfo();
    DEFAULT_ACTION_INFOS.add(localAdActionInfo);
  }
}
