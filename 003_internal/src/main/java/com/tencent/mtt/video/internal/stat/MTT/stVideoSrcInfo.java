/*
 * Holds the statistics of one video playback as a Jce structure: page and source URLs, formats,
 * resolution, timings, error codes, network and ad state, and a list of stVideoStatOperate
 * counters. writeTo emits tags 0 to 39 in ascending order and readFrom reads them back in the same
 * order. The tag numbers, not the order of the field declarations, fix the wire layout. Tag 0
 * (sWebUrl) is the only field readFrom requires; all others are optional.
 */
package com.tencent.mtt.video.internal.stat.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.util.ArrayList;

public final class stVideoSrcInfo extends JceStruct
{
  public int iErrorCode = 0;
  public int iHttpStatus = 0;
  public int iPlayerErrorCode = 0;
  public long lDataFlowTime = 0L;
  public int iNetType = 0;
  public long lPlayErrorTime = 0L;
  public long lDownloadSize = 0L;
  public long lDownloadTime = 0L;
  public long lPlayStartTime = 0L;
  public long lSaveTime = 0L;
  /**
   * Sent under tag 32 only when non-null; it stays null unless a caller sets it or readFrom finds
   * tag 32.
   */
  public ArrayList<stVideoStatOperate> videoOperate = null;
  public String sErroInfo = "";
  /**
   * Template list holding one element, so the stream knows to decode tag 32 as a list of
   * stVideoStatOperate; it is shared by every instance and only used as a type hint.
   */
  static ArrayList<stVideoStatOperate> cache_videoOperate = new ArrayList();

  static  {
    stVideoStatOperate vo = new stVideoStatOperate();
    cache_videoOperate.add(vo);
  }

  /**
   * Tags 35 to 39 (iVideoType, bAutoPlay, lAdRunTime, iAdPlayStatus, advAbtestGroupId) come last
   * on the wire even though they are declared here.
   */
  public int iVideoType = 0;

  public boolean bAutoPlay = false;

  public long lAdRunTime = 0L;

  public int iAdPlayStatus = 0;

  public String advAbtestGroupId = "";
  public String sWebUrl = "";
  public String sSrcUrl = "";
  public long lVideoId = 0L;
  public int iSniff = 0;
  public String sContainerFormat = "";
  public String sCodingFormat = "";
  public long lConnectTime = 0L;
  public int iResolutionX = 0;
  public int iResolutionY = 0;
  public int iRate = 0;
  /**
   * Kept as a byte, so it is encoded with the byte overload at tag 10.
   */
  public byte iPlayerType = 0;
  /**
   * Optional raw bytes under tag 11; left null by the default constructor and then omitted by
   * writeTo.
   */
  public byte[] strVideoName = null;

  public String sPlayIP = "";
  public long lTotalTime = 0L;
  public String sJavaLog = "";
  public long lStattisticTime = 0L;
  public String sPackageName = "";
  public long lPlayRealTime = 0L;
  public long lPlayTotalTime = 0L;
  public String sTrackLog = "";
  public int iFrom = 0;
  public int iProxy = 0;
  public String sUpgradeQua = "";
  /**
   * Template byte array, filled in the static block at the end of the class, that tells readFrom
   * to decode tag 11 as bytes.
   */
  static byte[] cache_strVideoName;

  public void writeTo(JceOutputStream _os) {
    // Written with no null check because readFrom requires tag 0; with the default constructor it
    // is an empty string.
    _os.write(this.sWebUrl, 0);
    // Each nullable field (strings, the byte array and the list) is guarded like this, so a null
    // value leaves its tag off the stream. Primitive fields have no null state and are always
    // written.
    if (this.sSrcUrl != null) {
      _os.write(this.sSrcUrl, 1);
    }
    _os.write(this.lVideoId, 2);
    _os.write(this.iSniff, 3);
    if (this.sContainerFormat != null) {
      _os.write(this.sContainerFormat, 4);
    }
    if (this.sCodingFormat != null) {
      _os.write(this.sCodingFormat, 5);
    }
    _os.write(this.lConnectTime, 6);
    _os.write(this.iResolutionX, 7);
    _os.write(this.iResolutionY, 8);
    _os.write(this.iRate, 9);
    // Uses the byte overload because iPlayerType is declared as a byte.
    _os.write(this.iPlayerType, 10);
    if (this.strVideoName != null) {
      _os.write(this.strVideoName, 11);
    }
    if (this.sPlayIP != null) {
      _os.write(this.sPlayIP, 12);
    }
    _os.write(this.lTotalTime, 13);
    _os.write(this.iErrorCode, 14);
    _os.write(this.iHttpStatus, 15);
    _os.write(this.iPlayerErrorCode, 16);
    _os.write(this.lDataFlowTime, 17);
    if (this.sJavaLog != null) {
      _os.write(this.sJavaLog, 18);
    }
    _os.write(this.lStattisticTime, 19);
    if (this.sPackageName != null) {
      _os.write(this.sPackageName, 20);
    }
    _os.write(this.lPlayRealTime, 21);
    _os.write(this.lPlayTotalTime, 22);
    if (this.sTrackLog != null) {
      _os.write(this.sTrackLog, 23);
    }
    _os.write(this.iFrom, 24);
    _os.write(this.iProxy, 25);
    _os.write(this.iNetType, 26);
    _os.write(this.lPlayErrorTime, 27);
    _os.write(this.lDownloadSize, 28);
    _os.write(this.lDownloadTime, 29);
    _os.write(this.lPlayStartTime, 30);
    _os.write(this.lSaveTime, 31);
    // The whole list goes out under one tag, and each element is encoded by
    // stVideoStatOperate.writeTo.
    if (this.videoOperate != null) {
      _os.write(this.videoOperate, 32);
    }
    if (this.sErroInfo != null) {
      _os.write(this.sErroInfo, 33);
    }
    if (this.sUpgradeQua != null) {
      _os.write(this.sUpgradeQua, 34);
    }
    _os.write(this.iVideoType, 35);
    // The boolean is written through its own overload at tag 36.
    _os.write(this.bAutoPlay, 36);
    _os.write(this.lAdRunTime, 37);
    _os.write(this.iAdPlayStatus, 38);
    // Tag 39 is the highest; a new field needs a new, unused tag number in both writeTo and
    // readFrom.
    if (this.advAbtestGroupId != null)
      _os.write(this.advAbtestGroupId, 39);
  }

  public void readFrom(JceInputStream _is)
  {
    // Passing true makes tag 0 mandatory on decode. Every later read passes false, so a missing
    // tag does not stop decoding.
    this.sWebUrl = _is.readString(0, true);
    this.sSrcUrl = _is.readString(1, false);
    // For primitives the current field value is passed as the default, so when tag 2 is absent
    // lVideoId keeps what it held before the call.
    this.lVideoId = _is.read(this.lVideoId, 2, false);
    this.iSniff = _is.read(this.iSniff, 3, false);
    this.sContainerFormat = _is.readString(4, false);
    this.sCodingFormat = _is.readString(5, false);
    this.lConnectTime = _is.read(this.lConnectTime, 6, false);
    this.iResolutionX = _is.read(this.iResolutionX, 7, false);
    this.iResolutionY = _is.read(this.iResolutionY, 8, false);
    this.iRate = _is.read(this.iRate, 9, false);
    this.iPlayerType = _is.read(this.iPlayerType, 10, false);
    // Uses the class-level template rather than this.strVideoName, which may be null.
    this.strVideoName = ((byte[])_is.read(cache_strVideoName, 11, false));
    this.sPlayIP = _is.readString(12, false);
    this.lTotalTime = _is.read(this.lTotalTime, 13, false);
    this.iErrorCode = _is.read(this.iErrorCode, 14, false);
    this.iHttpStatus = _is.read(this.iHttpStatus, 15, false);
    this.iPlayerErrorCode = _is.read(this.iPlayerErrorCode, 16, false);
    this.lDataFlowTime = _is.read(this.lDataFlowTime, 17, false);
    this.sJavaLog = _is.readString(18, false);
    this.lStattisticTime = _is.read(this.lStattisticTime, 19, false);
    this.sPackageName = _is.readString(20, false);
    this.lPlayRealTime = _is.read(this.lPlayRealTime, 21, false);
    this.lPlayTotalTime = _is.read(this.lPlayTotalTime, 22, false);
    this.sTrackLog = _is.readString(23, false);
    this.iFrom = _is.read(this.iFrom, 24, false);
    this.iProxy = _is.read(this.iProxy, 25, false);
    this.iNetType = _is.read(this.iNetType, 26, false);
    this.lPlayErrorTime = _is.read(this.lPlayErrorTime, 27, false);
    this.lDownloadSize = _is.read(this.lDownloadSize, 28, false);
    this.lDownloadTime = _is.read(this.lDownloadTime, 29, false);
    this.lPlayStartTime = _is.read(this.lPlayStartTime, 30, false);
    this.lSaveTime = _is.read(this.lSaveTime, 31, false);
    // The stream fills a list shaped like cache_videoOperate, so the raw cast yields a list of
    // stVideoStatOperate.
    this.videoOperate = ((ArrayList)_is.read(cache_videoOperate, 32, false));
    this.sErroInfo = _is.readString(33, false);
    this.sUpgradeQua = _is.readString(34, false);
    this.iVideoType = _is.read(this.iVideoType, 35, false);
    this.bAutoPlay = _is.read(this.bAutoPlay, 36, false);
    this.lAdRunTime = _is.read(this.lAdRunTime, 37, false);
    this.iAdPlayStatus = _is.read(this.iAdPlayStatus, 38, false);
    this.advAbtestGroupId = _is.readString(39, false);
  }

  /**
   * Leaves every field at its declared default: empty strings, zeros, false, and null for
   * videoOperate and strVideoName.
   */
  public stVideoSrcInfo() {
  }

  /**
   * Parameters follow tag order 0 to 39 and are stored as given, with no null replacement, so a
   * null string or list passed here is simply skipped by writeTo.
   */
  public stVideoSrcInfo(String sWebUrl, String sSrcUrl, long lVideoId, int iSniff, String sContainerFormat, String sCodingFormat, long lConnectTime, int iResolutionX, int iResolutionY, int iRate, byte iPlayerType, byte[] strVideoName, String sPlayIP, long lTotalTime, int iErrorCode, int iHttpStatus, int iPlayerErrorCode, long lDataFlowTime, String sJavaLog, long lStattisticTime, String sPackageName, long lPlayRealTime, long lPlayTotalTime, String sTrackLog, int iFrom, int iProxy, int iNetType, long lPlayErrorTime, long lDownloadSize, long lDownloadTime, long lPlayStartTime, long lSaveTime, ArrayList<stVideoStatOperate> videoOperate, String sErroInfo, String sUpgradeQua, int iVideoType, boolean bAutoPlay, long lAdRunTime, int iAdPlayStatus, String advAbtestGroupId) {
    this.sWebUrl = sWebUrl;
    this.sSrcUrl = sSrcUrl;
    this.lVideoId = lVideoId;
    this.iSniff = iSniff;
    this.sContainerFormat = sContainerFormat;
    this.sCodingFormat = sCodingFormat;
    this.lConnectTime = lConnectTime;
    this.iResolutionX = iResolutionX;
    this.iResolutionY = iResolutionY;
    this.iRate = iRate;
    this.iPlayerType = iPlayerType;
    this.strVideoName = strVideoName;
    this.sPlayIP = sPlayIP;
    this.lTotalTime = lTotalTime;
    this.iErrorCode = iErrorCode;
    this.iHttpStatus = iHttpStatus;
    this.iPlayerErrorCode = iPlayerErrorCode;
    this.lDataFlowTime = lDataFlowTime;
    this.sJavaLog = sJavaLog;
    this.lStattisticTime = lStattisticTime;
    this.sPackageName = sPackageName;
    this.lPlayRealTime = lPlayRealTime;
    this.lPlayTotalTime = lPlayTotalTime;
    this.sTrackLog = sTrackLog;
    this.iFrom = iFrom;
    this.iProxy = iProxy;
    this.iNetType = iNetType;
    this.lPlayErrorTime = lPlayErrorTime;
    this.lDownloadSize = lDownloadSize;
    this.lDownloadTime = lDownloadTime;
    this.lPlayStartTime = lPlayStartTime;
    this.lSaveTime = lSaveTime;
    this.videoOperate = videoOperate;
    this.sErroInfo = sErroInfo;
    this.sUpgradeQua = sUpgradeQua;
    this.iVideoType = iVideoType;
    this.bAutoPlay = bAutoPlay;
    this.lAdRunTime = lAdRunTime;
    this.iAdPlayStatus = iAdPlayStatus;
    this.advAbtestGroupId = advAbtestGroupId;
  }

  static { cache_strVideoName = new byte[1];
    // Gives the decode template for tag 11 a single zero byte; readFrom only uses it as a type
    // hint.
    cache_strVideoName[0] = 0;
  }
}
