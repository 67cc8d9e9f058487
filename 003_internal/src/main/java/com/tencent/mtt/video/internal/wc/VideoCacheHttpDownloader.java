/*
 * Downloads a byte range of a video URL over HTTP on a background thread and passes each buffer to
 * a listener that stores it in the cache. A call to startDownload or download spawns the thread;
 * it either reports a cached hit through the optional checker or runs connectionDownload. That
 * loop builds one shared request, opens a new requester on each attempt, follows redirects, and
 * resumes with a Range header from the advancing start offset. It retries according to HTTP
 * status, exception type and network state, and ends in onCompletion or onError. stop() may be
 * called from another thread: it clears the listener and sets a volatile flag that the loop polls
 * between steps.
 */
package com.tencent.mtt.video.internal.wc;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.common.http.Apn;
import com.tencent.common.http.ContentType;
import com.tencent.common.http.HttpClientRequesterBase;
import com.tencent.common.http.MttInputStream;
import com.tencent.common.http.MttRequestBase;
import com.tencent.common.http.MttResponse;
import com.tencent.common.http.Requester;
import com.tencent.common.http.RequesterFactory;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.utils.CommonUtils;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * Only one download thread per instance is tracked in mThread, and connection state lives in
 * instance fields, so an instance serves one transfer at a time.
 */
public class VideoCacheHttpDownloader implements IHttpDownloader {
	private static final String TAG = "VideoCacheHttpDownloader";
	public static final String DOWNLOADED = "downloaded";
	private static final int NO_NETWORK_TRY_TIMES = 5;
	protected static final int DEFAULT_SoTimeout = 30000;
	protected static final int DEFAULT_ConnectionTimeout = 20000;
	protected static final int TryTimesFor302 = 20;
	protected static final int MAX_RETRY_TIMES_TMP = 10; // 下载发生错误时，重试的次数
	private static final String USER_AGENT = "User-Agent";
	private static final int REQ_TYPE_HttpRequesterBase = 1;
	private static final int REQ_TYPE_HttpClientRequesterBase = 2;

	public static final int BUFFER_SIZE = 8*1024;
	/**
	 * Matches values such as attachment; filename="clip.mp4". The optional quote is captured in
	 * group 1 and must appear again at the end through the backreference, so group 2 holds the
	 * bare name.
	 */
	private static final Pattern CONTENT_DISPOSITION_PATTERN =
			Pattern.compile("attachment;\\s*filename\\s*=\\s*(\"?)([^\"]*)\\1\\s*$",
					Pattern.CASE_INSENSITIVE);
	private int mRetryTimes = 0; // 重试次数
	/**
	 * Absolute file offset of the next byte to request. It advances by each accepted buffer, so a
	 * retry's Range header resumes where the last attempt stopped.
	 */
	private long mStartPos;
	protected String mUrl;
	protected String mJumpUrl;
	protected String mOriginalUrl;
	/**
	 * Number of bytes wanted from the start offset; -1 means read to the end of the resource.
	 */
	private long mLen;
	private long mContentLen = -1;
	/**
	 * Total resource size parsed from the Content-Range header, or -1 when no response has carried
	 * one.
	 */
	private long mFileConentLen = -1;
	/**
	 * Bytes handed to the listener in this run; compared with mLen to decide completion and
	 * reported in status bundles.
	 */
	private long mDownloadedLen = 0;

	protected volatile boolean mStopCommand = false;
	protected volatile DownloaderState mState = DownloaderState.BEGIN_START;
	private Thread mThread;
	protected volatile IHttpDownloaderListener mDownloadListener;
	protected boolean mFileCached = false;
	private Requester mRequester;
	private int mRangeSupport = 0; // 0: default 1: support range -1 nor support
	private String mErrorDes = "";
	private int mErrorCode = 0;
	private int mConnectionTimeout = DEFAULT_ConnectionTimeout;
	private int mSoTimeout = DEFAULT_SoTimeout;
	private int mRetryTimes302 = 0;
	private int mRetryTimesNoNet = 0;
	private Map<String, String> mHeaders = new HashMap<String, String>();
	private int mHttpStatus;
	private MttRequestBase mMttRequest;
	private MttResponse mMttResponse;
	private int mRequesterTpe = -1;
	/**
	 * Query parameter text "key=value" built from the TVK header pair; setRequestUrl appends it to
	 * request URLs and getUrl/getJumpUrl strip it again.
	 */
	private String mURLConnectSuffix = null;

	private IDownloaderTypeHolder mDownloaderTypeHolder = null;

	/**
	 * A jump URL, when given, is requested first, and the original URL is kept so error paths can
	 * fall back to it. Negative offsets are clamped to 0.
	 */
	public VideoCacheHttpDownloader(String url, String jumpUrl, long offset,
									long len) {
		LogUtils.d(TAG, "VideoCacheHttpDownloader() url=" + url + ",jumpUrl="
				+ jumpUrl + ",offset=" + offset + ",len=" + len);
		mUrl = (jumpUrl != null) ? jumpUrl : url;
		mJumpUrl = jumpUrl;
		mOriginalUrl = url;
		mStartPos = offset;
		if (mStartPos < 0)
			mStartPos = 0;
		mLen = len;
	}

	@Override
	public void setListener(IHttpDownloaderListener listener) {
		mDownloadListener = listener;
	}

	@Override
	public void setDownloaderTagHolder(IDownloaderTypeHolder downloaderHolder) {
		mDownloaderTypeHolder = downloaderHolder;
		updateDownloadType();
	}

	@Override
	public void updateDownloadType() {
		setDownloadType();
	}

	/**
	 * The TVK key/value entries are removed from the headers so they are not sent as headers and
	 * become the URL suffix instead. A call without both keys clears any earlier suffix.
	 */
	@Override
	public void setHttpHeaders(Map<String, String> headers) {
		mHeaders.putAll(headers);
		if (mHeaders.containsKey("TVK_DATA_ID_KEY") && mHeaders.containsKey("TVK_DATA_ID_VALUE")) {
			String key = mHeaders.remove("TVK_DATA_ID_KEY");
			String value = mHeaders.remove("TVK_DATA_ID_VALUE");
			mURLConnectSuffix = String.format("%s=%s", key, value);
		} else {
			mURLConnectSuffix = null;
		}
	}

	@Override
    public void setDownloadLength(long downloadLength) {
    }

	@Override
	public String getUrl() {
		if (TextUtils.isEmpty(mURLConnectSuffix)) {
			return mUrl;
		}
		if (TextUtils.isEmpty(mUrl)) {
			return mUrl;
		}
		if (!mUrl.endsWith(mURLConnectSuffix)) {
			return mUrl;
		}
		return mUrl.substring(0, mUrl.length() - mURLConnectSuffix.length() - 1);
	}

	@Override
	public String getJumpUrl() {
		if (TextUtils.isEmpty(mURLConnectSuffix)) {
			return mJumpUrl;
		}
		if (TextUtils.isEmpty(mJumpUrl)) {
			return mJumpUrl;
		}
		if (!mJumpUrl.endsWith(mURLConnectSuffix)) {
			return mJumpUrl;
		}
		return mJumpUrl.substring(0, mJumpUrl.length() - mURLConnectSuffix.length() - 1);
	}

	@Override
	public int getHttpCode() {
		return mHttpStatus;
	}

	@Override
	public long getConentLength() {
		return mContentLen;
	}

	@Override
	public boolean isFileCached() {
		return mFileCached;
	}

	@Override
	public long getFileContentLength() {
		// If no Content-Range total was parsed and the request was open-ended, the total is
		// derived as start plus body length; for example, start 1000 and Content-Length 5000 give
		// 6000.
		if (mFileConentLen == -1 && mContentLen > 0 && mLen == -1) {
			return (mStartPos + mContentLen);
		}
		return mFileConentLen;
	}

	@Override
	public String getConentType() {
		return mMttResponse.getContentType() != null ? mMttResponse
				.getContentType().toString() : "";
	}

	@Override
	public String getHttpHeader(String name) {
		if ("Accept-Ranges".equals(name)) {
			return mMttResponse.getAcceptRanges();
		}
		return null;
	}

	@Override
	public DownloaderState getDownloadState() {
		return mState;
	}

	@Override
	public void startDownload() {
		mState = DownloaderState.BEGIN_START;
		download();
	}

	/**
	 * Clearing the listener stops further callbacks at once. The interrupt wakes the worker from
	 * handleSleep or the 200 ms wait in onFillBuffer, and the loop then sees mStopCommand.
	 */
	@Override
	public void stop() {
		LogUtils.d(TAG, "stop:" + this);
		mState = DownloaderState.STOPPED;
		mStopCommand = true;
		mDownloadListener = null;
		if (mThread != null) {
			try {
				mThread.interrupt();
			} catch (Throwable e) {
			}
		}

	}

	/**
	 * Offers the buffer to onPreProcessData first, and a positive result counts as fully handled.
	 * Otherwise it calls onDownloadProgress repeatedly until the listener has taken all len bytes.
	 * A negative result, or a listener cleared by stop(), returns a value of 0 or less, which
	 * makes the read loop stop feeding.
	 */
	private int onFillBuffer(VideoCacheHttpDownloader downloader, byte[] inBuf,
			int len) throws Exception {
		int ret = -1;
		if (mDownloadListener != null) {
			ret = mDownloadListener.onPreProcessData(this, inBuf, 0, len, mStartPos);
			if (ret > 0) {
				LogUtils.d(TAG, "onPreProcessData done");
				return ret;
			}
		} else {
			return ret;
		}

		// Partial acceptance is resumed from off. For example, with len 8192, results of 3000 and
		// then 5192 end with a return of 8192. A result of 0 keeps waiting.
		int off = 0;
		while (true) {
			if (mDownloadListener == null) {
				return -1;
			}
			ret = mDownloadListener.onDownloadProgress(this, inBuf, off, len - off, mStartPos);
			if (ret < 0) {
				return ret;
			}

			off += ret;
			if (off == len) {
				return len;
			}

			// The 200 ms pause gives the listener time to free space before the rest of the buffer
			// is offered again.
			try {
				Thread.sleep(200);
			} catch (Exception ex1) {

			}
		}
	}

	/**
	 * Returns the listener's abortRetry answer. It is asked only for codes above -21000, which are
	 * the -20000-minus-status HTTP codes, for example -20503 for a 503. Callers stop retrying when
	 * it returns true.
	 */
	private boolean saveErrorInfo(int errorCode, String errorDes) {
		LogUtils.d(TAG, "saveErrorInfo url=" + mOriginalUrl + ",errorCode="
				+ errorCode);
		boolean bOutOfSpace = false;
		// When the device is offline, the stored code is replaced by -21010 whatever was passed
		// in, but the description and the abortRetry decision still use the arguments.
		if (!Apn.isNetworkConnected()) {
			mErrorCode = -21010;
		} else {
			mErrorCode = errorCode;
		}
		// The check uses the original errorCode, not the possibly replaced mErrorCode.
		if (errorCode > -21000 && mDownloadListener != null) {
			bOutOfSpace = mDownloadListener.abortRetry();
		}
		mErrorDes = errorDes;

		try {
			if (mDownloadListener != null) {
				mDownloadListener.onCacheStatusInfo(mErrorCode, errorDes, null);
			}
		} catch (Exception e) {
		}

		return bOutOfSpace;
	}

	private void notifyStausInfo(int state, int tryTimes) {
		try {
			if (mDownloadListener != null) {
				Bundle info = new Bundle();
				info.putLong(DOWNLOADED, mDownloadedLen);
				mDownloadListener.onCacheStatusInfo(state, null, info);
			}
		} catch (Exception e) {
		}
	}

	private void onError() {
		mState = DownloaderState.DOWNLOAD_ERROR;
		if (mDownloadListener != null) {
			mDownloadListener.onError(this, mErrorCode, mErrorDes);
		}
		closeQuietly();
	}

	private void onCompletion(VideoCacheHttpDownloader downloader,
			long downloadLen, long totalLen) {
		LogUtils.d(TAG, "onCompletion url=" + downloader.mOriginalUrl + ",downloadedSize="
				+ downloadLen + ",totalSize=" + totalLen);
		mState = DownloaderState.DOWNLOAED;
		if (mDownloadListener != null) {
			mDownloadListener.onDownloadCompleted(this);
		}
		closeQuietly();
	}

	public boolean checkCached() {
		return checker != null ? checker.checkCached() : false;
	}

	protected void download() {
		download(0, 0, -1);
	}

	/**
	 * Non-positive timeouts fall back to the defaults, and a negative tryTimes selects
	 * MAX_RETRY_TIMES_TMP. It returns 0 once the thread starts, or -1 if creating it ran out of
	 * memory. The actual result arrives through the listener.
	 */
	public int download(int connectionTimeout, int readTimeout, int tryTimes) {
		int ret = 0;
		if (connectionTimeout <= 0) {
			mConnectionTimeout = DEFAULT_ConnectionTimeout;
		} else
			mConnectionTimeout = connectionTimeout;

		if (readTimeout <= 0) {
			mSoTimeout = DEFAULT_SoTimeout;
		} else
			mSoTimeout = readTimeout;
		if (tryTimes < 0) {
			mRetryTimes = MAX_RETRY_TIMES_TMP;
		} else
			mRetryTimes = tryTimes;
		/**
		 * disable the stop
		 */
		mStopCommand = false;
		try {
			// Any Throwable escaping the work is reported as -21052 through onError, so the
			// listener always gets a terminal callback unless it was cleared by stop().
			mThread = new Thread() {
				@Override
				public void run() {
					try {
						// A positive cache check skips the network completely and reports
						// completion with mFileCached set.
						if (checkCached()) {
							mFileCached = true;
							if (mDownloadListener != null) {
								mDownloadListener
										.onDownloadCompleted(VideoCacheHttpDownloader.this);
							}
						} else {
							connectionDownload();
						}
					} catch (Throwable t) {
						saveErrorInfo(-21052,
								CommonUtils.getErrorDes(t));
						onError();
						LogUtils.e(TAG, t);
					}
					mThread = null;
				}
			};
			mThread.setName("WonderPlayer:SmttCacheDownloader");
			mThread.start();
		} catch (OutOfMemoryError e) {
			saveErrorInfo(-21050,
					CommonUtils.getErrorDes(e));
			onError();
			LogUtils.e(TAG, e);
			ret = -1;
		}
		return ret;
	}

	private void init() {
		mStopCommand = false;
		Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
	}

	private void handleSleep(long timeout) {
		try {
			Thread.sleep(timeout);
		} catch (InterruptedException ie) {
			LogUtils.d(TAG, "handleSleep while sleeping to retry - " + ie);
		}
	}

	/**
	 * The requester flavour is forced by mRequesterTpe once switchRequestType has run. Otherwise
	 * factory type 1 is used only when there is no APN proxy and the computed https flag is set.
	 * Type 0 is used in every other case.
	 */
	private Requester createHttpRequester() {
		Requester httpRequester = null;
		// On API 19 and 20 the scheme test below is inverted, so a plain http URL sets the flag
		// and an https URL clears it.
		boolean isJellybean = Build.VERSION.SDK_INT == 19
				|| Build.VERSION.SDK_INT == 20;
		boolean isHttps = isJellybean;
		String url = mMttRequest.getUrl();
		if (!TextUtils.isEmpty(url)) {
			isHttps = url.toLowerCase().startsWith("https");
			isHttps = isJellybean ? !isHttps : isHttps;
		}

		try {
			URL urlIns = new URL(mMttRequest.getUrl());
			String host = urlIns.getHost();
			if (!TextUtils.isEmpty(host)) {
				// A host name containing an underscore always sets the flag, whatever the scheme
				// or API level.
				if (host.contains("_")) {
					isHttps = true;
				}
			}
		} catch (Exception ex) {
			LogUtils.e(TAG, ex);
		}
		Apn.ApnProxyInfo apnInfo = Apn.getApnProxyInfo();
		if (mRequesterTpe != -1) {
			if (mRequesterTpe == REQ_TYPE_HttpClientRequesterBase) {
				httpRequester = RequesterFactory
						.getRequesterBase(1);
			} else {
				httpRequester = RequesterFactory
						.getRequesterBase(0);
			}
		} else {
			if (!apnInfo.apnUseProxy && isHttps) {
				LogUtils.d(TAG, "HttpClientRequesterBase - ");
				httpRequester = RequesterFactory
						.getRequesterBase(1);
			} else {
				LogUtils.d(TAG, "HttpRequesterBase - ");
				httpRequester = RequesterFactory
						.getRequesterBase(0);
			}

		}
		httpRequester.setReadTimeout(mSoTimeout);
		httpRequester.setConnectTimeout(mConnectionTimeout);
		httpRequester.setCookieEnable(true);
		// In 4G mode the proxy is disabled on the requester, independently of the type chosen
		// above.
		if (Apn.is4GMode(false)) {
			httpRequester.setDisableProxy(true);
		}
		return httpRequester;
	}

	protected void setRequestUrl(MttRequestBase req, String url) {
		if (TextUtils.isEmpty(mURLConnectSuffix)) {
			mMttRequest.setUrl(url);
		} else {
			if (url.indexOf(mURLConnectSuffix) >= 0) {
				mMttRequest.setUrl(url);
			} else if (url.indexOf('?') > 0) {
				mMttRequest.setUrl(String.format("%s&%s", url, mURLConnectSuffix));
			} else {
				mMttRequest.setUrl(String.format("%s?%s", url, mURLConnectSuffix));
			}
		}
	}

	/**
	 * Runs on the worker thread. The request object is built once and reused, while each loop
	 * iteration creates a fresh requester, sets the Range header from the current offset, and
	 * executes. Each exit path either calls onCompletion or onError, or returns silently after
	 * stop().
	 */
	protected void connectionDownload() {
		init();
		int tryTimes = 0;
		LogUtils.d(TAG, "Start Thread:" + Thread.currentThread().getName());
		// URI.create rejects raw characters such as spaces, so such URLs are percent-encoded
		// before use. Valid URLs pass unchanged.
		try {
			URI.create(mUrl);
		} catch (IllegalArgumentException ex) {
			String encodeUrl = encodeSpacialChar(mUrl);
			LogUtils.d(TAG, "Error:" + ex.getMessage());
			LogUtils.d(TAG, "encodeUrl:" + encodeUrl + ", orgUrl:"
					+ mOriginalUrl);
			mUrl = encodeUrl;
		}
		mMttRequest = new MttRequestBase();

		LogUtils.d(TAG, "User-Agent = " + mHeaders.get(USER_AGENT));
		setRequestUrl(mMttRequest,mUrl);
		mMttRequest.addHeaders(mHeaders);
		mMttRequest.setUserAgent(mHeaders.get(USER_AGENT));
		mMttRequest.addHeader("Accept", "*/*");
		setDownloadType();
		mRetryTimesNoNet = 0;
		mRetryTimes302 = 0;
		// The loop is driven by tryTimes, which resets to 0 after any accepted buffer. Redirects
		// and no-network waits are counted separately in mRetryTimes302 and mRetryTimesNoNet.
		while (true) {
			if (mStopCommand) {
				LogUtils.d(TAG, "mStopCommand = true, return");
				break;
			}
			LogUtils.d(TAG, "tryTimes=" + tryTimes);
			// The budget check comes before a new attempt, so tryTimes may reach mRetryTimes and
			// still get one more request.
			if (tryTimes > mRetryTimes) {
				LogUtils.d(TAG, "after tryTimes=" + tryTimes
						+ ", errorCode= ERRORCODE_NETWORK_ERROR");
				onError();
				return;
			}

			if (mRetryTimes302 > TryTimesFor302) {
				LogUtils.d(TAG, "after mRetryTimes302=" + mRetryTimes302
						+ ", errorCode= ERRORCODE_MORE_302");
				onError();
				return;
			}

			// Once the server is known not to honour ranges, a transfer that started past offset 0
			// cannot be resumed and fails here. From offset 0 it restarts without a Range header
			// instead.
			if (mRangeSupport == -1 && mStartPos > 0) {
				LogUtils.d(TAG,
						"not support range and has offset, can not retry"
								+ "errorCode=" + mErrorCode);
				onError();
				return;
			}

			// The previous requester was closed in finally, so each attempt gets a new connection
			// with the current timeouts and requester flavour.
			mRequester = createHttpRequester();
			LogUtils.d(TAG, "startdownload:" + mMttRequest.getUrl()
					+ ", mStartPos=" + mStartPos);
			setRangeHeader();
			MttRequestBase mRequest = mMttRequest;
			mRequest.setMethod((byte) 0);
			final long startElapse = System.currentTimeMillis();

			try {
				LogUtils.d(TAG, "connectionDownload() " + "before execute ");
				notifyStausInfo(-21022, tryTimes);
				mMttResponse = mRequester.execute(mMttRequest);
				LogUtils.d(TAG, "connectionDownload() "
						+ "after execute ");
				mContentLen = mMttResponse.getContentLength();

				if (mMttResponse.getCookies() != null) {
					try {
						URL tmpUrl = new URL(mMttRequest.getUrl());
						VideoManager.getInstance().getVideoHost().setCookie(tmpUrl, mMttResponse.getCookies(), false);
					} catch (Exception ex) {
						LogUtils.e(TAG, ex);
					}
				}
				setFillContentLength();

				// After every response the retry budget becomes 8, replacing the value set in
				// download().
				if (mContentLen < 50 * 1024 * 1024)
					mRetryTimes = 8;
				else
					mRetryTimes = 8;
				mHttpStatus = mMttResponse.getStatusCode();
				LogUtils.d(TAG, "connectionDownload() mHttpStatus="
						+ mHttpStatus + ", mContentLen=" + mContentLen);
				if (mStopCommand) {
					LogUtils.d(TAG, "mStopCommand = true, return");
					break;
				}

				// Both full and partial content are streamed. setRangeSupport then records whether
				// a requested range was answered with Content-Range.
				if (mHttpStatus == 200
						|| mHttpStatus == 206) {
					LogUtils.d(TAG, "content-type: "
							+ getConentType());
					LogUtils.d(TAG, "content-disposition: "
							+ mMttResponse.getContentDisposition());
					mState = DownloaderState.CONNECTED;
					if (mDownloadListener != null) {
						mDownloadListener.onConnected(this,
								System.currentTimeMillis() - startElapse,
								getType());
					}
					setRangeSupport();
					MttInputStream in = mMttResponse.getInputStream();
					int len = 0;
					int result = 0;
					try {
						if (in == null) {
							LogUtils.d(
									TAG,
									"connectionDownload() mSmttInputStream==null errorCode= NETWORK_ERROR");
							saveErrorInfo(
									-21004,
									"");
							onError();
							return;
						}
						byte[] buffer = new byte[BUFFER_SIZE];
						len = 0;
						result = 0;

						notifyStausInfo(
								-21023,
								tryTimes);
						len = in.read(buffer, 0, buffer.length);
						LogUtils.d("cachetrace", "VideoCacheHttpDownloader inputStream read len" + len);
						// A non-negative first read enters the streaming loop. A first read at end
						// of stream while stopping is reported as -21003. A first read at end of
						// stream without a stop falls through to the retry logic below.
						if (len >= 0 || mStopCommand) {
							if (len < 0) {
								LogUtils.d(
										TAG,
										"connectionDownload() len<= 0 errorCode= ERRORCODE_RESPONSE_ERROR");
								saveErrorInfo(
										-21003,
										mHttpStatus + "," + len);
								onError();
								return;
							}
							boolean bReturnedbyFillBuffer = false;
							do {
								// With a bounded length, completion is decided by counted bytes
								// before each buffer is delivered, so bytes past mLen are not
								// passed on.
								if (mLen != -1 && mDownloadedLen >= mLen) {
									onCompletion(this, mDownloadedLen,
											mContentLen);
									return;
								}
								if (mDownloadListener != null) {
									result = onFillBuffer(this, buffer, len);
								} else {
									break;
								}
								if (result > 0) {
									// Any progress restores the full retry budget, so only
									// consecutive failures count toward the limit.
									tryTimes = 0; // 成功后，把重试次数置0
								}
								if (result <= 0) {
									bReturnedbyFillBuffer = true;
									break;
								}
								mStartPos += len;
								mDownloadedLen += len;
								if (mStopCommand) {
									LogUtils.d(TAG,
											"mStopCommand = true, return");
									return;
								}
								notifyStausInfo(
										-21023,
										tryTimes);

								len = in.read(buffer, 0, buffer.length);
							} while (len >= 0); // end while
							// End of stream before mLen bytes, with no stop and no listener
							// refusal, is treated as a dropped connection. After a 100 ms pause,
							// continue re-requests from the advanced mStartPos.
							if (len < 0 && !bReturnedbyFillBuffer
									&& !mStopCommand
									&& mLen != -1
									&& mDownloadedLen < mLen) {

								LogUtils.d(
										TAG,
										"read first ret -1 may continue tryTimes = "
												+ tryTimes
												+ ", mRetryTimes ="
												+ mRetryTimes);
								if (tryTimes < mRetryTimes) {
									handleSleep(100);
									tryTimes++;
									continue;
								}

								LogUtils.d(
										TAG,
										"connectionDownload() len<= 0 errorCode= ERRORCODE_RESPONSE_ERROR");
								saveErrorInfo(
										-21031,
										mHttpStatus + "," + len);
								onError();
								return;
							}
							onCompletion(this, mDownloadedLen, mContentLen);
							return;
						}

						// len<0, read over
						if (mLen == -1 || mDownloadedLen >= mLen) {
							// Reached when the very first read returned end of stream. An
							// open-ended request, or one that already has all mLen bytes, counts
							// as finished.
							onCompletion(this, mDownloadedLen, mContentLen);
							return;
						}
						LogUtils.d(
								TAG,
								"read first ret -1 may continue tryTimes = "
										+ tryTimes + ", mRetryTimes ="
										+ mRetryTimes);

						if (tryTimes >= mRetryTimes) {
							LogUtils.d(
									TAG,
									"connectionDownload() len<= 0 errorCode= ERRORCODE_RESPONSE_ERROR");
							saveErrorInfo(
									-21031,
									mHttpStatus + "," + len);
							onError();
							return;
						}
						handleSleep(100);
						tryTimes++;

					} catch (Exception ex) {
						// Read-phase failures map to codes by exception type. Socket errors retry
						// at once with a 100 s read timeout, and other errors retry after 5 s.
						// While offline, up to NO_NETWORK_TRY_TIMES one-second waits are made.
						int errorcode = -21007;
						setErrorDes(ex);
						if (ex instanceof SocketTimeoutException) {
							errorcode = -21024;
						} else if (ex instanceof SocketException) {
							errorcode = -21025;
						} else if (ex instanceof IOException) {
							errorcode = -21026;
						} else if (ex instanceof ProtocolException) {
							errorcode = -21029;
						}
						saveErrorInfo(errorcode, mErrorDes);
						if (mStopCommand) {
							LogUtils.d(TAG,
									"mStopCommand = true, return in readException");
							break;
						}
						if (mDownloadListener != null) {
							mDownloadListener.onConnected(this, -2, getType());
						}

						if (!Apn.isNetworkConnected()) {
							if (mRetryTimesNoNet < NO_NETWORK_TRY_TIMES) {
								mRetryTimesNoNet++;
								handleSleep(1 * 1000);
								continue;
							}
						} else {
							if (ex instanceof SocketTimeoutException
									|| ex instanceof SocketException) {
								if (tryTimes < mRetryTimes) {
									mSoTimeout = 100 * 1000;
									tryTimes++;
									continue;
								}
							}
							if (tryTimes < mRetryTimes) {
								handleSleep(5 * 1000);
								tryTimes++;
								continue;
							}
							// Once the budget is spent, an IOException whose description contains
							// "unexpected" keeps retrying every 5 s without increasing tryTimes.
							if (ex instanceof IOException) {
								if (mErrorDes.contains("unexpected")) { // //此处对于不管什么原因，IOException时，我们是否需要一直重试，直到请求成功
									handleSleep(5 * 1000);
									continue;
								}
							}
						}

						onError();
						return;

					}
				} else if (mHttpStatus >= 300
						&& mHttpStatus <= 307) {
					// For 300–307, the Location is resolved against the current URL. The raw
					// Location is used when resolution yields nothing or the same URL. The result
					// becomes mJumpUrl, and the loop runs again without a continue, with the
					// finally closing the requester.
					String location = mMttResponse.getLocation();
					if (!TextUtils.isEmpty(location)) {
						String old_url = mMttRequest.getUrl();
						LogUtils.d(TAG, "connectionDownload() request old url:"
								+ old_url);
						String resolve_newurl = UrlUtils.prepareUrl(UrlUtils
								.resolveBase(old_url, location));

						String resolve_orgurl = UrlUtils.prepareUrl(old_url);

						if (TextUtils.isEmpty(resolve_newurl)
								|| resolve_newurl
										.equalsIgnoreCase(resolve_orgurl)) {
							setRequestUrl(mMttRequest,location);
						} else {
							setRequestUrl(mMttRequest,resolve_newurl);
						}
						mJumpUrl = mMttRequest.getUrl();
						LogUtils.d(TAG, "connectionDownload() 302,location:"
								+ location);
						LogUtils.d(TAG, "connectionDownload() request new url:"
								+ mMttRequest.getUrl());
						mRetryTimes302++;
					} else {
						// A redirect without a Location counts as an ordinary failed try, not as a
						// redirect.
						tryTimes++;
					}
					saveErrorInfo(-20000
							- mHttpStatus, "");
				} else {
					// For other statuses, a request on a redirected URL is first pointed back at
					// the original URL, so the next attempt starts from it again.
					String remote_url = mMttRequest.getUrl();
					if (!TextUtils.isEmpty(mOriginalUrl)
							&& !mOriginalUrl
									.equalsIgnoreCase(remote_url)) {
						setRequestUrl(mMttRequest,mOriginalUrl);
						// For 403, one retry on the original URL follows after 5 s unless the
						// listener's abortRetry says to give up.
						if (mHttpStatus == 403) {
							// httpcode 为403时，直接用原始url去尝试一次
							if (saveErrorInfo(
									-20000
											- mHttpStatus,
									"pos"
											+ 1)) {
								onError();
								return;
							} else {
								handleSleep(5000);
								tryTimes++;
								continue;// 重试一次原始url
							}
						}
					}
					// 恢复mSoTimeout = 30s
					mSoTimeout = DEFAULT_SoTimeout;
					// A 416 after every byte of the reported length was delivered means the range
					// is already complete, so it finishes rather than failing.
					if (mHttpStatus == 416
							&& mDownloadedLen == mContentLen && mContentLen > 0) {
						onCompletion(this, mDownloadedLen, mContentLen);
						LogUtils.d(TAG, "has downloaded this stream");
						return;
					} else if ((mHttpStatus == 403 || mHttpStatus == 416 || mHttpStatus == 406)
							&& mLen == -1) {
						LogUtils.d(TAG, "SC_FORBIDDEN mLen:" + mLen
								+ ", mStartPos" + mStartPos + " tryTimes = "
								+ tryTimes);
						// A 416 at offset 0 means ranges are not honoured, so later requests drop
						// the Range header. For https URLs the requester flavour is also switched
						// for the next attempt.
						if (mStartPos == 0
								&& mHttpStatus == 416) {
							mRangeSupport = -1;
						}
						if (!TextUtils.isEmpty(mUrl)
								&& mUrl.toLowerCase().startsWith("https")) {
							switchRequestType();
						}
						tryTimes++;
						saveErrorInfo(-20000
								- mHttpStatus, "pos" + 2);
					} else if (mHttpStatus == 202) {
						tryTimes++;
						saveErrorInfo(-20000
								- mHttpStatus, "");
					} else if (tryTimes < mRetryTimes
							&& mHttpStatus == 503) { // 503
						saveErrorInfo(
								-20000
										- mHttpStatus, "");
						// The Retry-After value from the response is used as the wait, with a
						// default of 5 s when it is missing or not positive.
						long sleepTime = mMttResponse.getRetryAfter();
						if (sleepTime <= 0) {
							sleepTime = 5 * 1000;
						}
						if (mStopCommand) {
							LogUtils.d(TAG, "mStopCommand = true, return");
							break;
						}
						handleSleep(sleepTime);
						tryTimes++;
						continue;
					} else if (tryTimes < mRetryTimes
							&& (mHttpStatus == 408 || mHttpStatus == 504 || mHttpStatus == 502)) { // timeout
						if (mStopCommand) {
							LogUtils.d(TAG, "mStopCommand = true, return");
							break;
						}
						if (saveErrorInfo(
								-20000
										- mHttpStatus, "")) {
							onError();
							return;
						} else {
							handleSleep(5000);
							tryTimes++;
							LogUtils.d(TAG, "reset read timeout to 300000");
							mSoTimeout = 100 * 1000;
							continue;
						}
					} else {
						if (tryTimes < mRetryTimes) {
							if (mStopCommand) {
								LogUtils.d(TAG, "mStopCommand = true, return");
								break;
							}
							// For https, any remaining status first tries the other requester
							// flavour without waiting or consulting abortRetry.
							if (!TextUtils.isEmpty(mUrl)
									&& mUrl.toLowerCase().startsWith("https")) {
								switchRequestType();
								tryTimes++;
								continue;
							}
							if (saveErrorInfo(
									-20000
											- mHttpStatus, "")) {
								onError();
								return;
							} else {
								handleSleep(1 * 1000);
								tryTimes++;
								continue;
							}
						}

						// After the budget is spent, a status other than 410 while range support
						// is still unknown marks ranges as unsupported and loops again. The range
						// check at the top then fails at once for a non-zero offset or restarts
						// from 0.
						if (mRangeSupport == 0 && mHttpStatus != 410) {
							saveErrorInfo(
									-20000
											- mHttpStatus, "");
							mRangeSupport = -1;
						} else {
							LogUtils.d(TAG, "status code:" + mHttpStatus);
							saveErrorInfo(
									-20000
											- mHttpStatus, ""
											+ mHttpStatus);
							onError();
							return;
						}

					}

				}

			} catch (NoClassDefFoundError e) {
				setErrorDes(e);
				LogUtils.d(TAG, "connectionDownload() ERRORCODE_SYSTEM");
				saveErrorInfo(-21006,
						mErrorDes);
				onError();
				return;
			} catch (Exception ex) {
				setErrorDes(ex);
				// After eight failed connects, the requester flavour is switched for the next
				// attempt whatever the exception. An SSL handshake failure also switches it, so
				// those two switches can cancel out.
				if (tryTimes >= 8) {
					switchRequestType();
				}
				int errorCode = -21009;

				if (ex instanceof SSLHandshakeException) {
					errorCode = -21034;
					switchRequestType();
				} else if (ex instanceof UnknownHostException) {
					errorCode = -21028;
				} else if (ex instanceof FileNotFoundException) {
					errorCode = -21008;
				} else if (ex instanceof ConnectTimeoutException) {
					errorCode = -21019;
				} else if (ex instanceof HttpHostConnectException) {
					errorCode =
							-21002;
				} else if (ex instanceof ConnectException) {
					errorCode = -21020;
				} else if (ex instanceof SocketException) {
					errorCode = -21037;
					String msg = ex.getMessage();
					if (!TextUtils.isEmpty(msg) && msg.contains("ECONNRESET")) {
						errorCode =
								-21038;
					}
				} else if (ex instanceof SocketTimeoutException) {
					errorCode = -21039;
				} else if (ex instanceof InterruptedIOException) {
					errorCode =
							-21030;
				} else if (ex instanceof EOFException) {
					errorCode = -21040;
				} else if (ex instanceof IOException) {
					errorCode = -21027;
				}

				if (mDownloadListener != null) {
					mDownloadListener.onConnected(this, -2, getType());
				}
				if (mStopCommand) {
					LogUtils.d(TAG, "mStopCommand = true, return");
					return;
				}

				LogUtils.d(TAG, "connectionDownload() tryTimes=" + tryTimes);
				// While budget remains and the network is up, a failure on a redirected URL
				// reverts to the original URL. Otherwise the read timeout is raised to 100 s only
				// on the first retry of a timed-out request that has no range support, and reset
				// to the default in all other cases.
				if (tryTimes < mRetryTimes) {
					tryTimes++;
					if (Apn.isNetworkConnected()) {
						handleSleep(1000);
						String remote_url = mMttRequest.getUrl();
						if (!TextUtils.isEmpty(mOriginalUrl)
								&& !mOriginalUrl
										.equalsIgnoreCase(remote_url)) {
							saveErrorInfo(errorCode, mErrorDes);
							setRequestUrl(mMttRequest,mOriginalUrl);
						} else // （这里表示请求的url不是重定向的url）
						{
							if (mRangeSupport == -1
									&& tryTimes == 1
									&& ex instanceof SocketTimeoutException) {
								LogUtils.d(TAG, "reset read timeout to "
										+ (100 * 1000));
								mSoTimeout = 100 * 1000;
							} else
								mSoTimeout = DEFAULT_SoTimeout;
							saveErrorInfo(errorCode, mErrorDes);
						}
					} else {
						// Offline failures use up both tryTimes and mRetryTimesNoNet, and the
						// fifth offline failure ends with an error.
						if (mRetryTimesNoNet < NO_NETWORK_TRY_TIMES) {
							handleSleep(1000);
							mRetryTimesNoNet++;
							saveErrorInfo(errorCode, mErrorDes);
						} else {
							LogUtils.d(TAG, "Connect error, no network connection");
							saveErrorInfo(errorCode, mErrorDes);
							onError();
							return;
						}
					}
				} else {
					// With the budget spent, "unexpected" IOExceptions on a live network retry
					// every 5 s without limit, as in the read phase.
					if (ex instanceof IOException) {
						if (Apn.isNetworkConnected()) {
							if (mErrorDes.contains("unexpected")) { // //此处对于不管什么原因，IOException时，我们是否需要一直重试，直到请求成功
								handleSleep(5 * 1000);
								saveErrorInfo(errorCode, mErrorDes);
								continue;
							}
						}
					}

					// Offline with no-network retries left, the loop keeps waiting one second at a
					// time and records -21010 rather than the mapped code.
					if (Apn.isNetworkConnected()
							|| (mRetryTimesNoNet >= NO_NETWORK_TRY_TIMES)) {
						LogUtils.d(TAG,
								"connectionDownload() "
										+ "ERRORCODE_NETWORK_ERROR");
						saveErrorInfo(errorCode, mErrorDes);
						onError();
						return;
					} else {
						saveErrorInfo(
								-21010,
								mErrorDes);
						handleSleep(1000);
						mRetryTimesNoNet++;
						continue;
					}
				}
			} finally {
				// Runs after every attempt, including returns and continues, so a requester never
				// outlives its iteration.
				closeQuietly();
			}
		}// end while

	}

	/**
	 * Does nothing until connectionDownload has created mMttRequest, which is why
	 * connectionDownload calls it again after building the request. With no holder the type
	 * defaults to 115.
	 */
	private void setDownloadType() {
		if (mMttRequest != null) {
			if (mDownloaderTypeHolder != null) {
				LogUtils.d(TAG, "setDownloadType1:"
						+ mDownloaderTypeHolder.getDownloaderType());
				mMttRequest.setRequestType(mDownloaderTypeHolder
						.getDownloaderType());

			} else {
				LogUtils.d(TAG, "setDownloadType2: 115");
				mMttRequest.setRequestType((byte) 115);
			}
		}
	}

	/**
	 * Records the flavour opposite to the current requester. It takes effect at the next
	 * createHttpRequester call and overrides the automatic choice from then on.
	 */
	private void switchRequestType() {
		if (mRequester instanceof HttpClientRequesterBase) {
			mRequesterTpe = REQ_TYPE_HttpRequesterBase;
		} else
			mRequesterTpe = REQ_TYPE_HttpClientRequesterBase;
		LogUtils.d(TAG, "switchRequestType to " + mRequesterTpe);
	}

	private String getType() {
		if (mMttResponse != null) {
			ContentType contentType = mMttResponse.getContentType();
			if (contentType != null) {
				return contentType.mType;
			}
		}
		return "";
	}

	private void setErrorDes(Throwable t) {
		t.printStackTrace();
		mErrorDes = CommonUtils.getErrorDes(t);
	}

	/**
	 * Applies only when a Range header was sent. A Content-Range reply proves support. A reply
	 * without it, and without a known total, marks ranges unsupported, while a known total leaves
	 * the state unchanged.
	 */
	private void setRangeSupport() {
		LogUtils.d(TAG, "setRangeSupport 1");
		if (mMttRequest.getHeader("Range") != null) {
			LogUtils.d(TAG, "setRangeSupport 2");
			if (mMttResponse.getContentRange() != null) {
				mRangeSupport = 1;
				LogUtils.d(TAG, "setRangeSupport 3");
			} else if (mFileConentLen <= 0) {
				mRangeSupport = -1;
			}
			LogUtils.d(TAG, "setRangeSupport 4 mFileContentLength = "+ mFileConentLen);
		}
	}
	
	/**
	 * Takes the text after the slash, so "bytes 0-99/1000" gives 1000. A "*" total or a malformed
	 * value throws, is caught, and leaves mFileConentLen as it was.
	 */
	private void setFillContentLength() {
		if (mMttResponse.getContentRange() != null) {
			try {
				String range = mMttResponse.getContentRange();
				int slash = range.indexOf("/");
				mFileConentLen = Long.parseLong(range.substring(slash + 1));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private void setRangeHeader() {
		if (mRangeSupport != -1) {
			if (mLen < 0 ) {
				mMttRequest.addHeader("Range", "bytes=" + mStartPos + "-");
				LogUtils.d(TAG,
						"connectionDownload range1  bytes=" + mStartPos
								+ "-");
			} else {
				// The end offset stays fixed across resumes because mStartPos and mDownloadedLen
				// grow together. With offset 100 and length 50, after 20 bytes the header is
				// bytes=120-149.
				long end = mStartPos + mLen - mDownloadedLen - 1;
				mMttRequest
						.addHeader("Range", "bytes=" + mStartPos + "-" + end);
				LogUtils.d(TAG, "connectionDownload " + "range2  bytes="
						+ mStartPos + "-" + end);
			}
		} else {
			// Without range support the transfer restarts from the first byte, so both counters
			// are reset to match.
			mMttRequest.removeHeader("Range");
			mStartPos = 0;
			mDownloadedLen = 0;
			LogUtils.d(TAG, "start no range request");

		}
	}

	/**
	 * Nulling the field makes repeated calls harmless, since onError, onCompletion and the loop's
	 * finally all call it.
	 */
	protected void closeQuietly() {
		if (mRequester != null) {
			LogUtils.d(TAG, "CloseQuietly begin");
			mRequester.close();
			LogUtils.d(TAG, "CloseQuietly end");
			mRequester = null;
		}

	}

	/**
	 * Letters, digits and ":/=?&%." are kept as they are, so existing escapes survive. Every other
	 * character goes through URLEncoder with UTF-8; for example, a space becomes "+" and "#"
	 * becomes "%23".
	 */
	public static String encodeSpacialChar(String orgUrl) {

		String excluedChars = ":/=?&%.";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < orgUrl.length(); i++) {
			char ch = orgUrl.charAt(i);
			if ((ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'z')
					|| (ch >= 'A' && ch <= 'Z')) {
				sb.append(ch);
				continue;
			}
			if (excluedChars.indexOf(ch) >= 0) {
				sb.append(ch);
				continue;
			}

			try {
				String s = URLEncoder.encode("" + ch, "utf-8");
				sb.append(s);
			} catch (UnsupportedEncodingException e) {
				sb.append(ch);
			}
		}
		return sb.toString();

	}

	/**
	 * The extension comes from the last path segment of the decoded URL without its query, or from
	 * the Content-Disposition filename when the path ends in "/". The returned name is the MD5 of
	 * the full URL plus that extension, or null when neither source yields a name.
	 */
	public static final String getFileNameByMD5Value(String url,
													 String contentDisposition) {
		String tmpfilename = null;
		String filetype = null;
		String filename = null;
		if (url != null) {
			String decodedUrl = Uri.decode(url);
			int index = decodedUrl.indexOf('?');
			if (index > 0) {
				decodedUrl = decodedUrl.substring(0, index);
			}

			if (!decodedUrl.endsWith("/")) {
				index = decodedUrl.lastIndexOf('/') + 1;
				if (index > 0) {
					tmpfilename = decodedUrl.substring(index);
				}
			}
		}
		if (tmpfilename == null && contentDisposition != null) {
			tmpfilename = parseContentDisposition(contentDisposition);
			if (tmpfilename != null) {
				int index = tmpfilename.lastIndexOf('/') + 1;
				if (index > 0) {
					tmpfilename = tmpfilename.substring(index);
				}
			}
		}
		if (tmpfilename != null) {
			int index = tmpfilename.lastIndexOf('.');
			if (index > 0) {
				filetype = tmpfilename.substring(index);
			}
			filename = Md5Utils.getMD5(url);
			filename = filename + filetype;
		}
		return filename;

	}

	/**
	 * Returns null when the header does not match the attachment form.
	 */
	static String parseContentDisposition(String contentDisposition) {
		try {
			Matcher m = CONTENT_DISPOSITION_PATTERN.matcher(contentDisposition);
			if (m.find()) {
				return m.group(2);
			}
		} catch (IllegalStateException ex) {
			// This function is defined as returning null when it can't parse
			// the header
		}
		return null;
	}

	/*
	 * 函数功能：截取url中的文件名，只适用于相对简单的url，若太复杂，各种URL标识，混杂在一起，则识别不 出跟预期的结果。
	 */
	public static String getFileNameFromUrl(String urlString) {
		String filename = "";
		try {
			if (filename.trim().equals("")) {
				// 找到url中最后一个/字符，用于URL字符串截取
				if (urlString != null && urlString.length() > 0) {
					int end = 0;
					int lastSlash = urlString.lastIndexOf('/');
					if (lastSlash < 0) {
						lastSlash = 0;
					}
					// 找到url中最后一个?字符，用于URL字符串截取
					int queryStart = urlString.lastIndexOf('?');
					int fragmentStart = urlString.lastIndexOf('#');
					if (queryStart >= 0) {
						end = queryStart;
					} else if (fragmentStart >= 0) {
						end = fragmentStart;
					} else {
						end = urlString.length();
					}
					filename = urlString.substring(lastSlash + 1, end);
				}

			}
			// Names ending in .mp4, .3gp or .m3u8, compared case-insensitively, are kept. Any
			// other result, including an empty one, is replaced by the MD5 of the whole URL.
			if (urlString != null) {
				if (filename.toLowerCase().endsWith(".mp4")
						|| filename.toLowerCase().endsWith(".3gp")
						|| filename.toLowerCase().endsWith(".m3u8")) {

				} else {
					filename = Md5Utils.getMD5((urlString));
				}

			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
		return filename;
	}

	/**
	 * Opaque object stored for callers; this class never reads it.
	 */
	private Object attachObject;

	@Override
	public Object getAttachObject() {
		return attachObject;
	}

	@Override
	public void setAttachObject(Object obj) {
		attachObject = obj;
	}

	/**
	 * Consulted by checkCached at the start of each download thread; without it, the network is
	 * always used.
	 */
	private IDownloaderCacheChecker checker;

	@Override
	public void setDownloaderCacheChecker(IDownloaderCacheChecker checker) {
		this.checker = checker;
	}

}
