/*
 * Top-level report request that nests an AdsUserInfo at tag 0, a list of AdReportActionInfo at tag
 * 1 and a request id string at tag 2. Null members are left out on write, and all three are read
 * as optional.
 */
package com.tencent.mtt.lightwindow.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.util.ArrayList;

public final class ReportAdActionInfoReq extends JceStruct
  implements Cloneable
{
  static AdsUserInfo DEFAULT_USER_INFO = new AdsUserInfo();
  static ArrayList<AdReportActionInfo> DEFAULT_REPORT_ACTIONS = new ArrayList();
  public AdsUserInfo userInfo = null;
  public ArrayList<AdReportActionInfo> reportActions = null;
  public String requestId = "";

  public void writeTo(JceOutputStream paramJceOutputStream)
  {
    if (this.userInfo != null)
      paramJceOutputStream.write(this.userInfo, 0);
    if (this.reportActions != null)
      paramJceOutputStream.write(this.reportActions, 1);
    if (this.requestId != null)
      paramJceOutputStream.write(this.requestId, 2);
  }

  public void readFrom(JceInputStream paramJceInputStream)
  {
    // DEFAULT_USER_INFO and the one-element DEFAULT_REPORT_ACTIONS list, filled in the static
    // block, act as type prototypes for decoding the nested struct and the list elements.
    this.userInfo = ((AdsUserInfo)paramJceInputStream.read(DEFAULT_USER_INFO, 0, false));
    this.reportActions = ((ArrayList)paramJceInputStream.read(DEFAULT_REPORT_ACTIONS, 1, false));
    this.requestId = paramJceInputStream.readString(2, false);
  }

  static
  {
    AdReportActionInfo localAdReportActionInfo = new AdReportActionInfo();
    DEFAULT_REPORT_ACTIONS.add(localAdReportActionInfo);
  }
}
