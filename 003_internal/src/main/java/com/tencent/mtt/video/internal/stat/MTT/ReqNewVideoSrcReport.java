/*
 * Models a video-source report request as a Jce structure: a device GUID, an IP string, a QUA
 * string and a nested stVideoSrcInfo under tags 0 to 3. writeTo and readFrom use the same tag
 * numbers, so the two must change together.
 */
package com.tencent.mtt.video.internal.stat.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class ReqNewVideoSrcReport extends JceStruct
{
  /**
   * One-byte template array that readFrom passes to the stream so it decodes tag 0 as a byte
   * array; its contents are never read back.
   */
  static byte[] cache_sGUID;
  static stVideoSrcInfo cache_stVideoSrcInfo = new stVideoSrcInfo();
  public String sIp = "";
  public String sQua = "";
  public byte[] sGUID = null;
  public stVideoSrcInfo stVideoSrcInfo = null;

  static
  {
    cache_sGUID = new byte[1];
    cache_sGUID[0] = 0;
  }

  public void writeTo(JceOutputStream _os)
  {
    // Written without a null check because readFrom treats tag 0 as required; the other three tags
    // are optional and are skipped when null.
    _os.write(this.sGUID, 0);
    if (this.sIp != null) {
      _os.write(this.sIp, 1);
    }
    if (this.sQua != null) {
      _os.write(this.sQua, 2);
    }
    if (this.stVideoSrcInfo != null) {
      _os.write(this.stVideoSrcInfo, 3);
    }
  }

  public void readFrom(JceInputStream _is)
  {
    this.sGUID = ((byte[])_is.read(cache_sGUID, 0, true));
    this.sIp = _is.readString(1, false);
    this.sQua = _is.readString(2, false);
    this.stVideoSrcInfo = ((stVideoSrcInfo)_is.read(cache_stVideoSrcInfo, 3, false));
  }

  public ReqNewVideoSrcReport()
  {
  }

  public ReqNewVideoSrcReport(byte[] sGUID, String sIp, String sQua, stVideoSrcInfo stVideoSrcInfo)
  {
    this.sGUID = sGUID;
    this.sIp = sIp;
    this.sQua = sQua;
    this.stVideoSrcInfo = stVideoSrcInfo;
  }
}
