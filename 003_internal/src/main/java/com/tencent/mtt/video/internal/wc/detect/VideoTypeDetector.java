/*
 * Probes a video URL through an IHttpDownloader to classify it as an M3U8 playlist, a plain file,
 * an unknown stream or a live FLV stream, and reports the outcome to an IVideoDetectorListener.
 * The first data chunk decides the path. Content starting with #EXTM3U is buffered until the
 * download completes; anything else is classified from that chunk alone. A bandwidth master
 * playlist makes the detector pick one variant and restart the download on it, keeping the master
 * bytes. Owners are kept in a list, stored status codes are replayed to owners that join late, and
 * one retry that toggles the Referer header is allowed.
 */
package com.tencent.mtt.video.internal.wc.detect;

import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskOwner;
import com.tencent.common.utils.Md5Utils;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.utils.CommonUtils;
import com.tencent.mtt.video.internal.wc.IHttpDownloader;
import com.tencent.mtt.video.internal.wc.m3u8.Element;
import com.tencent.mtt.video.internal.wc.m3u8.PlayList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoTypeDetector implements IHttpDownloader.IHttpDownloaderListener {
	private static final String TAG = "CacheTaskDetector";
	private IVideoDetectorListener mVideoDetectorListener;
	/**
	 * Threshold of 50 * 1024 = 51200 bytes that separates short text responses (-21041) from long
	 * ones (-21043) in onPreProcessData.
	 */
	private static final int CONTENT_LENTH_MIN_SIZE = 50 * 1024;
	/**
	 * Collects the M3U8 bytes once the #EXTM3U header has been seen; reset() replaces it, and it
	 * is emptied before a nested-playlist restart.
	 */
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream(10240);
	private IHttpDownloader mDownloader;
	/**
	 * Set when the first chunk starts with #EXTM3U. It stays true across the nested-playlist
	 * restart, so the variant's bytes go straight into the buffer without a second header check.
	 */
	private boolean m3u8Start = false;
	private String mUrl;
	private ArrayList<IVideoTypeDetectTaskOwner> mTaskOwners = new ArrayList<IVideoTypeDetectTaskOwner>();
	/**
	 * Detection result: STREAM_TYPE_M3U8, STREAM_TYPE_MP4 or STREAM_TYPE_UNKNOWN, and -1 until a
	 * result is decided.
	 */
	private int mVideoType = -1;
	private long mLastestConnectTime;
	/**
	 * Redirect target reported by the downloader, or the chosen variant URL of a nested playlist;
	 * when set, it replaces mUrl as the connection URL.
	 */
	private String mJumpUrl;
	 /**
     * 嵌套m3u8的顶层索引列表数据
     */
	private byte[] mBaseM3u8Data = null;
	/**
	 * Last status reported through onCacheStatusInfo, replayed to owners added later.
	 */
	private int mErrorCode;
	private String mErrorMsg;
	private Bundle mExtraData;
	private URI mM3U8BaseURI;
	private Map<String, String> mHeader = new HashMap<String, String>();
	private String mFileName;
	private String mFilePath;
	
	/**
	 * Referer taken from the caller's headers. It is kept even when removed from mHeader, so a
	 * retry can put it back.
	 */
	String mReferer = null;
	private int mRetryErrorCode = 0;
	/**
	 * Text-content status (-21041, -21042 or -21043) set in onPreProcessData, replayed to owners
	 * added later.
	 */
	private int mTextContentErrorCode = 0;
	/**
	 * 1 before the single Referer retry and 2 after it; both shoudRetryWithRefer and abortRetry
	 * compare against 2.
	 */
	private int mRetryTimes = 1;
	private boolean mIsFlvLiving = false;
	/** 强制支持直播flv */
	private boolean mForceFlvSupport = false;
	
	public static final int STREAM_TYPE_M3U8 = 1;
	public static final int STREAM_TYPE_MP4 = 0;
	public static final int STREAM_TYPE_LIVING = -2; 
	public static final int STREAM_TYPE_UNKNOWN = -1;
	String mContentType;

	public VideoTypeDetector(String url, Map<String, String> header,
			IVideoDetectorListener videoDetectorListener,
			String fileName, String filePath) {
		if (header != null) {
			mHeader.putAll(header);
		}
		boolean mForceWithRefer = false;
		if (mHeader != null) {
			// The forceRefer and forceSupportFlv keys are control flags, not HTTP headers, so they
			// are removed before the map is sent; only a non-empty value turns a flag on.
			mForceWithRefer = !TextUtils.isEmpty(mHeader.remove("forceRefer"));
			mReferer = mHeader.get("Referer");
			// Without forceRefer, the first request goes out without a Referer, and retryWithRefer
			// adds it back if that attempt fails.
			if (!mForceWithRefer) {
				mHeader.remove("Referer");
			}
			mForceFlvSupport = !TextUtils.isEmpty(mHeader.remove("forceSupportFlv"));
		}
		mUrl = url;
		mFileName = fileName;
		mFilePath = filePath;
		mVideoDetectorListener = videoDetectorListener;
	}
	
	void start() {
		// Uses the redirect or variant URL when one is known, so restarts after a nested playlist
		// go to the variant.
		String url = getRealConnUrl();
		mDownloader = VideoManager.getInstance().getWonderCacheManager().createDownloader(url,
				null, 0, -1);
		if (mHeader != null) {
			mDownloader.setHttpHeaders(mHeader);
		}
		mDownloader.setListener(this);
		mDownloader.startDownload();
	}

	@Override
	public void onError(IHttpDownloader downloader, int error, String msg) {
		// Errors from a downloader that is already stopped are ignored, so a replaced download
		// cannot fail the detection.
		if (downloader.getDownloadState() != IHttpDownloader.DownloaderState.STOPPED) {
			LogUtils.d(TAG, "PreloadVideo step 1 onError:" + error + ", msg:" + msg);
			// The failure reaches the listener only when no Referer retry was started.
			boolean retry = retryWithRefer(error);
			if (!retry) {
				mVideoDetectorListener.onVideoDetectError(this, error, msg);
			}
		}
	}

	/**
	 * 重试, referer是记录第一次的referer
	 * */
	private boolean retryWithRefer(int error) {
		boolean retried = false;
		// At most one retry happens: it needs a non-empty saved Referer while mRetryTimes is still
		// 1.
		if (shoudRetryWithRefer()) {
			stopDownloader();
			// reset() also clears mJumpUrl, so the retry connects to the original URL with all
			// detection state discarded.
			reset();
			// Toggles the header: a request that carried the Referer retries without it, and one
			// that lacked it retries with the saved value.
			if (mHeader.containsKey("Referer")) {
				mHeader.remove("Referer");
				LogUtils.d(TAG, "retryWithoutRefer");
			} else {
				mHeader.put("Referer", mReferer);
			}
			mRetryTimes = 2;
			this.start();
			mRetryErrorCode = error;
			notifyRetryErrorCode();
			retried = true;
		}
		return retried;
	}
	
	/**
	 * Sends status -21044 with the triggering error under errorCode; the manager forwards it to
	 * every owner in the list, and addVideoTypeDetectorListener calls this again whenever an owner
	 * joins.
	 */
	private void notifyRetryErrorCode() {
		// 仅在发生过重试时才进行通知
		if (mRetryErrorCode != 0) {
			Bundle extraData = new Bundle();
			extraData.putInt("errorCode", mRetryErrorCode);
			mVideoDetectorListener.onCacheStatusInfo(this, -21044, null, extraData );
		}
	}

	/**
	 * True while a non-empty Referer was supplied and no retry has run yet.
	 */
	private boolean shoudRetryWithRefer() {
		return !TextUtils.isEmpty(mReferer) && mRetryTimes < 2;
	}

	/**
	 * Returns the detector to its pre-download state for a retry; mRetryTimes, mRetryErrorCode,
	 * mTextContentErrorCode and the owner list are kept.
	 */
	private void reset() {
		buffer = new ByteArrayOutputStream(10240);
		m3u8Start = false;
		mVideoType = -1;
		mJumpUrl = null;
		mLastestConnectTime = 0;
		mErrorCode = 0;
		mErrorMsg = null;
		mM3U8BaseURI = null;
		mExtraData = null;
		mBaseM3u8Data = null;
		mContentType = null;
	}

	@Override
	public int onDownloadProgress(IHttpDownloader downloader, byte[] buff,
			int offset, int len, long contentOffset) throws IOException {
		// All payload handling happens in onPreProcessData; this method always returns -1.
		return -1;
	}
	
	/**
	 * The detector counts as stopped once the manager no longer maps its URL to this instance,
	 * which follows completion, error or destruction.
	 */
	private boolean isStoped() {
		return VideoTypeDetectorManager.getInstance().isVideoTypeDetectorStoped(this);
	}

	/**
	 * Nulling the reference after stopping makes a second call do nothing.
	 */
	void stopDownloader() {
		if (mDownloader != null) {
			mDownloader.stop();
			mDownloader = null;
		}
	}
	public ByteArrayOutputStream getBuffer() {
		return buffer;
	}
	
	@Override
	public void onDownloadCompleted(IHttpDownloader downloader) {
		if (downloader.getDownloadState() != IHttpDownloader.DownloaderState.STOPPED
				&& !isStoped()) {
			// Reaching the end without ever seeing #EXTM3U is an error: -21032 when the URL
			// mentions m3u8, and -21033 otherwise. Both go through onError and may start the
			// Referer retry.
			if (!m3u8Start) {
				if (!TextUtils.isEmpty(mUrl) && mUrl.toLowerCase().contains("m3u8")) {
					this.onError(downloader, -21032, null);
				} else {
					this.onError(downloader, -21033, null);
				}
			} else {
				try {
					byte[] m3u8Data = buffer.toByteArray();
					// The whole buffer is decoded as UTF-8, and trailing whitespace is trimmed
					// before the end-tag check.
					String m3u8Content = new String(m3u8Data, "utf-8");
					if (m3u8Content.trim().endsWith("#EXT-X-ENDLIST")) {// m3u8文件内容 经过确认结束标识符
						handleAsM3U8(m3u8Data);
					} else {
						// 部分网站请求到的m3u8静态地址，仅仅是一个用在自适应码流下的播放列表
						// 其中仅仅是通过 EXT-X-STREAM-INF
						// 标签来指定可以获取到的不同码流的m3u8的地址和与之对应的码率归一值
						// 这去处理这种playlist m3u8
						try {
							InputStream inputStream = new ByteArrayInputStream(m3u8Data);
							// A parse failure, or an empty element list that makes elements.get(0)
							// throw, lands in the catch and classifies the URL as unknown.
							PlayList list = PlayList.parse(inputStream);
							List<Element> elements = list.getElements();
							if (list.mIsBandWidthM3U8) {// 最高层的
								// Only the first entry is checked for a bandwidth; if it has none,
								// the list is reported as an error.
								Element element = elements.get(0);
								if (null != element.playlistInfo && element.playlistInfo.bandWidth > 0) {
									LogUtils.d(TAG, "处理嵌套m3u8");
									// 嵌套的m3u8必须遵守规范，所有的子m3u8必须指定bandwidth
                                    Element selectElement = PlayList.choiceM3U8BandWidth(elements, 0);
                                    if (selectElement != null && selectElement.playlistInfo != null) {
                                    	LogUtils.d(TAG, "选择的子m3u8的bandwidth=" + selectElement.playlistInfo.bandWidth);
                                    	mM3U8BaseURI = CommonUtils.getM3U8Uri(getRealConnUrl());
                                    	if (null == mM3U8BaseURI) {
                                    		this.onError(downloader,
                                    				-21015,
                                    				null);
                                    	} else {
                                    		URI uri = mM3U8BaseURI.resolve(selectElement.uri);
                                    		LogUtils.d(TAG, "选择的子m3u8的URI=" + uri);
                                    		// 嵌套m3u8, 需要保存顶层索引列表m3u8
                                            mBaseM3u8Data = m3u8Data;
                                            mM3U8BaseURI = uri;
                                    		mJumpUrl = uri.toString();
                                    		mM3U8BaseURI = uri;
                                    		// Emptying the buffer first keeps the master playlist
                                    		// bytes out of the variant's content.
                                    		buffer.reset();
                                    		stopDownloader();
                                    		LogUtils.d(TAG, "redownloader m3u8:" + mM3U8BaseURI);
                                            // start() now connects to mJumpUrl, the variant. If
                                            // the variant is itself a master list, this cycle
                                            // repeats and mBaseM3u8Data is overwritten.
                                            start();
                                    	}
                                    } else {
                                    	LogUtils.d(TAG, "没有选择到有效的子m3u8");
                                    	this.onError(downloader, -21015, null);
                                    }
								} else {
									this.onError(downloader, -21015, null);
								}
							} else {
								// A playlist that neither ends with #EXT-X-ENDLIST nor is a
								// bandwidth master list is treated as unknown.
								handleAsUnknown();
							}
						} catch (Exception e) {
							handleAsUnknown();
						}
					}
				} catch (Exception e) {
					handleAsUnknown();
					LogUtils.e(TAG, e);
				}
			}
		}
	}

	private String getRealConnUrl() {
		return !TextUtils.isEmpty(mJumpUrl) ? mJumpUrl : mUrl;
	}

	/**
	 * Removes any M3U8 file from the cache directory derived from the original URL, then reports
	 * type -1.
	 */
	private void handleAsUnknown() {
		// 解析失败，删除之
        CommonUtils.deleteM3u8File(CommonUtils.generateVideoCacheDir(mUrl)); 
		setVideoType(-1);
		mVideoDetectorListener.onVideoDetectCompleted(this);
	}

	private void handleAsM3U8(byte[] m3u8Data) throws IOException {
		// The playlist is stored under the MD5 of the connection URL, which for a nested playlist
		// is the variant URL, inside the directory derived from the original URL.
		CommonUtils.saveM3U8(CommonUtils.generateVideoCacheDir(mUrl),
				Md5Utils.getMD5(getRealConnUrl()) + ".m3u8", m3u8Data);
		
		// 嵌套m3u8时，再以原始地址的md5保存顶层索引列表
		if ( mBaseM3u8Data != null ) {
		    CommonUtils.saveM3U8(CommonUtils.generateVideoCacheDir(mUrl),
		            Md5Utils.getMD5(mUrl) + ".m3u8", mBaseM3u8Data);   
		}
		
		setVideoType(1);
		mVideoDetectorListener.onVideoDetectCompleted(this);
	}

	private void setVideoType(int type) {
		mVideoType = type;
	}

	@Override
	public void onConnected(IHttpDownloader downloader, long conTime, String contentTpe) {
		// Runs on every connection, including retries and variant restarts; the content type feeds
		// the text-content check in onPreProcessData.
		mContentType = contentTpe;
		mLastestConnectTime = conTime;
		// A non-empty redirect URL replaces mJumpUrl; an empty one keeps any variant URL already
		// set.
		if (!TextUtils.isEmpty(downloader.getJumpUrl())) {
			mJumpUrl = downloader.getJumpUrl();
		}
	}
	
	public long getConnectTime() {
		return mLastestConnectTime;
	}
	
	public int getVideoType() {
		return mVideoType;
	}

	public String getJumpUrl() {
		return mJumpUrl;
	}

	public Map<String, String> getHeader() {
		return mHeader;
	}

	public String getUrl() {
		return mUrl;
	}

	public String getFileName() {
		return mFileName;
	}

	public String getFilePath() {
		return mFilePath;
	}

	public IHttpDownloader getHttpDownloader() {
		return mDownloader;
	}

	@Override
	public int onPreProcessData(IHttpDownloader downloader, byte[] buff,
			int offset, int len, long contentOffset) throws IOException {
		// Both the downloader state and the manager mapping are checked, so chunks arriving after
		// either kind of stop are not processed.
		if (downloader.getDownloadState() == IHttpDownloader.DownloaderState.STOPPED) {
			return -1;
		}
		
		if (isStoped()) {
			return -1;
		}

		if (m3u8Start) {
			// In M3U8 mode every chunk is appended and len is returned; every other path in this
			// method returns -1.
			buffer.write(buff, offset, len);
		} else {
			try {
				// The first seven bytes are read from index 0 of buff, matching the seven
				// characters of #EXTM3U. A shorter array makes the String constructor throw, which
				// is reported below as -21021.
				String line = new String(buff, 0, 7, "utf-8");
				if (line.startsWith("#EXTM3U")) {
					m3u8Start = true;
					LogUtils.d(TAG, "onPreProcessData");
					buffer.write(buff, offset, len);
				} else {
					// A content length of zero or less is how the FLV branch recognises a live
					// stream.
					long conentLength = downloader.getConentLength();
					// 值为Flv时，且没有文件content-length，表示为flv直播
					if (line.toLowerCase().startsWith("flv") && conentLength <= 0) {
						// 白名单或者forceSupport才支持flv直播
						// 强制支持不会过滤站点
						if (CommonUtils.isUrlInLiveFlvWhiteList(mReferer) || mForceFlvSupport) {
							mIsFlvLiving = true;
						} else {
							// A live FLV stream outside the whitelist, without forceSupportFlv,
							// fails detection with -21058.
							mVideoDetectorListener.onVideoDetectError(this, -21058, null);
							return -1;
						}
					}
					// 图片，或者错误页
					if (CommonUtils.isTextContentType(mContentType)) {
						// Worked example: a text response of 20480 bytes gives -21041, one of
						// 60000 bytes gives -21043, and one with a length of zero or less gives
						// -21042.
						if (conentLength < CONTENT_LENTH_MIN_SIZE && conentLength > 0) {
							mTextContentErrorCode = -21041;
						} else if (conentLength >= CONTENT_LENTH_MIN_SIZE) {
							mTextContentErrorCode = -21043;
						} else {
							mTextContentErrorCode = -21042;
						}
						mVideoDetectorListener.onCacheStatusInfo(this, mTextContentErrorCode, null, null);
					}
					// A text response becomes error -21041 when it is shorter than 51200 bytes, or
					// at any length while the Referer retry is still available; onError may then
					// restart the download.
					if (CommonUtils.isTextContentType(mContentType) && ((conentLength < CONTENT_LENTH_MIN_SIZE && conentLength > 0)
							|| shoudRetryWithRefer())) {
						this.onError(downloader, -21041, null);
					} else {
						// 有文件content-length且大于0，表示为mp4等文件，其他视为未知类型
						setVideoType(downloader.getFileContentLength() <= 0
								? STREAM_TYPE_UNKNOWN : 0);
						// A live FLV stream whose file content length is zero or less arrives here
						// with STREAM_TYPE_UNKNOWN; the manager tells it apart through
						// isFlvLiving.
						if (!isStoped()) {
							mVideoDetectorListener.onVideoDetectCompleted(this);
						}
					}
					return -1;
				}
			} catch (Exception e) {
				// Any exception during classification stops the download and reports -21021 with
				// the exception's description.
				downloader.stop();
				mVideoDetectorListener.onVideoDetectError(this,
						-21021, CommonUtils.getErrorDes(e));
				LogUtils.e(TAG, e);
				return -1;
			}
		}
		return len;
	}

	/**
	 * A duplicate owner is not added twice, but a repeat call still replays the stored codes.
	 */
	void addVideoTypeDetectorListener(IVideoTypeDetectTaskOwner appSigData) {
		if (appSigData != null) {
			if (!mTaskOwners.contains(appSigData)) {
				mTaskOwners.add(appSigData);
			}

			// The stored codes are replayed only to this owner, while notifyRetryErrorCode below
			// reaches every owner through the listener.
			if (mTextContentErrorCode != 0) {
				appSigData.onCacheStatusInfo(mTextContentErrorCode, null, null);
			}
			
			if (mErrorCode != 0) {
				appSigData.onCacheStatusInfo(mErrorCode, mErrorMsg, mExtraData);
			}
			notifyRetryErrorCode();
		}
	}

	/**
	 * Builds a new list holding each owner's IWonderCacheTaskOwner, in owner order.
	 */
	ArrayList<IWonderCacheTaskOwner> getTaskOwners() {
		ArrayList<IWonderCacheTaskOwner> list = new ArrayList<IWonderCacheTaskOwner>();
		for (IVideoTypeDetectTaskOwner appSigData : mTaskOwners) {
			list.add(appSigData.getTaskOwner());
		}
		return list;
	}

	void notifyOnError(int error, String msg) {
		for (IVideoTypeDetectTaskOwner appSigData : mTaskOwners) {
			appSigData.onDetectTypeError(error, msg);
		}
	}
	
	// 有未被移除的owner,检测不停止, 直到没有owner时才会被停止
	boolean reqStopDetect(IVideoTypeDetectTaskOwner appSigData) {
		// Returns false for a null owner; an owner that is not in the list still yields true if
		// the list is already empty.
		boolean stopDetect = false;
		if (appSigData != null) {
			mTaskOwners.remove(appSigData);
			if (mTaskOwners.isEmpty()) {
				stopDetect = true;
			}
		}
		return stopDetect;
	}
	
	/**
	 * Returns the live list rather than a copy; the manager removes owners from it directly.
	 */
	public ArrayList<IVideoTypeDetectTaskOwner> getVideoDetectOwners() {
		return mTaskOwners;
	}

	@Override
	public void onCacheStatusInfo(int error, String msg, Bundle extra) {
		// Each new status overwrites the stored one, so only the last code is replayed to owners
		// joining later.
		mErrorCode = error;
		mErrorMsg = msg;
		mExtraData = extra;
		mVideoDetectorListener.onCacheStatusInfo(this, error, msg, extra);
		// 针对特定的code重试
		int mHttpStatus = -(error + 20000);
		if (mHttpStatus == 404 || mHttpStatus == 403 || mHttpStatus == 406) {
			retryWithRefer(error);
		}
	}

	public String getContentType() {
		return mContentType;
	}

	@Override
	public boolean abortRetry() {
		// 尚未进行过referer重试时返回true
		return mRetryTimes < 2;
	}

	public boolean isFlvLiving() {
		return mIsFlvLiving;
	}
}
