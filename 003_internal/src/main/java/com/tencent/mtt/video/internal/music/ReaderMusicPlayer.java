/*
 * Plays a single audio file, either through the system media player or through WonderPlayer once
 * its native libraries are ready via WonderPlayerSoSession. A caller sets the path and an
 * IMusicEvent, then calls preLoad; on the WonderPlayer route this may first ask the caller whether
 * to download, and loadOrDownlad carries out the answer. When plugin preparation finishes, the
 * player is created and prepared asynchronously, and player and plugin callbacks become
 * IMusicEvent calls. release drops the event sink, releases the player and detaches from the
 * plugin session.
 */
package com.tencent.mtt.video.internal.music;

import android.content.Context;
import android.net.Uri;

import com.tencent.common.http.Apn;
import com.tencent.common.plugin.QBPluginItemInfo;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.video.browser.export.engine.IPluginPrepareListener;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.browser.export.player.IMusicEvent;
import com.tencent.mtt.video.browser.export.player.IMusicPlayer;
import com.tencent.mtt.video.internal.media.IMediaPlayerInter;
import com.tencent.mtt.video.internal.media.SystemMediaPlayer;
import com.tencent.mtt.video.internal.media.WonderPlayer;
import com.tencent.mtt.video.internal.media.WonderPlayerSoSession;

import java.io.File;

public class ReaderMusicPlayer implements IMusicPlayer, IMediaPlayerInter.OnPreparedListener,
        IMediaPlayerInter.OnCompletionListener, IMediaPlayerInter.OnErrorListener,
        IMediaPlayerInter.OnBufferingUpdateListener, IMediaPlayerInter.OnSeekCompleteListener, IPluginPrepareListener {
    private static final String LOGTAG = "ReaderMusicPlayer";

    private IMediaPlayerInter mMediaPlayer = null;
    private IMusicEvent mMusicEvent = null;
    private Context mContext = null;
    private String mPath = null;
    private String mExt = null;
    private WonderPlayerSoSession mSoSession = null;

    /**
     * Passed to the download prompt; nothing in this class changes it from false.
     */
    private boolean mIsSoUpdateMode = false;

    /**
     * mExt is recomputed by setMusicPath, which has to run before preLoad so the prompt and the
     * player see the right path.
     */
    ReaderMusicPlayer(Context context) throws Exception {
        mContext = context;
        mExt = FileUtils.getFileExt(mPath);
    }

    /**
     * Returns null if construction throws, so callers must check the result.
     */
    public static ReaderMusicPlayer newInstance(Context context) {
        ReaderMusicPlayer player = null;

        try {
            player = new ReaderMusicPlayer(context);
        } catch (Exception e) {

        }

        return player;
    }

    /**
     * The WonderPlayer branch runs once per instance, as it is skipped once mSoSession is set. On
     * a mobile connection, with update type 3 and an event sink, it only asks the caller, passing
     * the extension and a readable plugin size (empty when the size is not positive). Otherwise
     * preparation starts at once. The system branch reports -1 only when setup throws.
     */
    public void preLoad(boolean bUseWonderPlayer) {
        if (bUseWonderPlayer) {
            if (mSoSession == null) {
                mSoSession = WonderPlayerSoSession.getInstance(mContext);
                int updateType = mSoSession.getPluginUpdateType();

                // 判断网络类型，如果是流量，终端每次提示用户
                if (((Apn.is3GOr2GMode(false)) || (Apn.is4GMode(false))) && mMusicEvent != null
                        && updateType == 3) {
                    String soSize = "";
                    int totalSize = mSoSession.getPluginSize();
                    if (totalSize > 0) {
                        soSize = StringUtils.getSizeString(totalSize);
                    }
                    mMusicEvent.onNeedDownloadWonderPlayer(mExt, soSize, mIsSoUpdateMode);
                } else {
                    mSoSession.prepareSoSessionIfNeed(this, false);
                }
            }
        } else {
            if (!initSystemPlayer()) {
                if (mMusicEvent != null) {
                    mMusicEvent.onPrepareFinished(-1, 0);
                }
            }
        }
    }

    /**
     * 1 loads the plugin's libraries and 2 downloads the plugin; other values do nothing. Both
     * need preLoad(true) to have set mSoSession.
     */
    public void loadOrDownlad(int loadOrNot) {
        if (1 == loadOrNot) {
            loadWonderPlayer();
        } else if (2 == loadOrNot) {
            downloadSo();
        }
    }

    public void loadWonderPlayer() {
        // Goes through reqPreparePlugin, which forwards on the calling thread, whereas downloadSo
        // uses prepareSoSessionIfNeed.
        mSoSession.reqPreparePlugin(this, true);
    }

    /**
     * Uses software decoding for both decode-type arguments; any Throwable returns false, which
     * onPluginPrepareFinished reports as status -1.
     */
    private boolean initWonderPlayer() {
        boolean result = true;
        try {
            mMediaPlayer = WonderPlayer.newInstance(IMediaPlayer.DecodeType.SW_SW.value(),
                    IMediaPlayer.DecodeType.SW_SW.value());

            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnSeekCompleteListener(this);
            mMediaPlayer.setOnBufferingUpdateListener(this);

            mMediaPlayer.setDataSource(mContext, Uri.parse(mPath), null);
            mMediaPlayer.prepareAsync();
        } catch (Throwable t) {
            result = false;
            LogUtils.d(LOGTAG, "initWonderPlayer:exception");
        }

        return result;
    }

    private boolean initSystemPlayer() {
        boolean result = true;
        try {
            mMediaPlayer = new SystemMediaPlayer();

            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnSeekCompleteListener(this);
            mMediaPlayer.setOnBufferingUpdateListener(this);

            // A plain path such as /sdcard/a.mp3 parses with no scheme and is turned into a file
            // Uri; paths with a scheme such as http are used as given.
            Uri uri = Uri.parse(mPath);
            if ((uri == null) || (uri.getScheme() == null)) {
                uri = Uri.fromFile(new File(mPath));
            }

            mMediaPlayer.setDataSource(mContext, uri, null);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            result = false;
            LogUtils.d(LOGTAG, "initSystemPlayer:exception");
            e.printStackTrace();
        }

        return result;
    }

    public void start() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
    }

    public void pause() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }

    public void stop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
    }

    public boolean isPlaying() {
        return mMediaPlayer != null ? mMediaPlayer.isPlaying() : false;
    }

    /**
     * The event sink is cleared first so no callback reaches the caller during teardown; the
     * session stops the download only if no other listener remains.
     */
    public void release() {
        LogUtils.d(LOGTAG, "release");

        mMusicEvent = null;

        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        if (mSoSession != null) {
            mSoSession.stopDownloadPlugin(this, false);
            mSoSession = null;
        }
    }

    public void seekTo(int position) {
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(position);
        }
    }

    /**
     * Returns 0 when there is no player or the position query throws.
     */
    public int getCurrentPosition() {
        int cur = 0;

        if (mMediaPlayer != null) {
            try {
                cur = mMediaPlayer.getCurrentPosition();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return cur;
    }

    public int getDuration() {
        return mMediaPlayer != null ? mMediaPlayer.getDuration() : 0;
    }

    public void startPrepareSo() {
        if (mSoSession != null) {

        }
    }

    public void downloadSo() {
        if (mSoSession != null) {
            mSoSession.prepareSoSessionIfNeed(this, false);
        }
    }

    @Override
    public void onCompletion(IMediaPlayerInter mp) {
        if (mMusicEvent != null) {
            mMusicEvent.onMusicCompletion();
        }
    }

    @Override
    public void onPrepared(IMediaPlayerInter mp) {
        if (mMusicEvent != null) {
            mMusicEvent.onMusicPrepare();
        }
    }

    @Override
    public void onBufferingUpdate(IMediaPlayerInter mp, int percent) {
        if (mMusicEvent != null) {
            mMusicEvent.onMusicBufferingUpdate(percent);
        }
    }

    @Override
    public boolean onError(IMediaPlayerInter mp, int errWhat, int extra, Throwable obj) {
        LogUtils.d(LOGTAG, "onError,open result:", errWhat);

        if (mMusicEvent != null) {
            mMusicEvent.onMusicError(errWhat, extra);
        }

        return false;
    }

    @Override
    public void onSeekComplete(IMediaPlayerInter mp) {
        LogUtils.d(LOGTAG, "onSeekComplete");

        if (mMusicEvent != null) {
            try {
                mMusicEvent.onMusicSeekCompletion(mp.getCurrentPosition());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setEvent(IMusicEvent event) {
        mMusicEvent = event;
    }

    /**
     * Also recomputes the extension shown in the download prompt.
     */
    public void setMusicPath(String path) {
        mPath = path;
        mExt = FileUtils.getFileExt(mPath);
    }

    @Override
    public void onPluginDownloadProgress(String pkgName, int loadedSize, int progress) {
        LogUtils.d(LOGTAG, "onDownloadProgress:" + loadedSize);

        if (mMusicEvent != null) {
            mMusicEvent.onDownloadProgress(loadedSize);
        }
    }

    @Override
    public void onPluginDownloadStart(String pkgName, int totalSize) {
        LogUtils.d(LOGTAG, "onDownloadStart");

        if (mMusicEvent != null) {
            mMusicEvent.onDownloadStart(totalSize);
        }
    }

    @Override
    public void onPluginPrepareFinished(String pkgName, QBPluginItemInfo PluginInf, int status,
            int tag, Throwable t) {
        LogUtils.d(LOGTAG, "onPrepareFinished");

        if (status == 0) {
            if (!initWonderPlayer()) {
                status = -1;
            }
        }

        if (mMusicEvent != null) {
            mMusicEvent.onPrepareFinished(status, tag);
        }
    }

    @Override
    public void onPluginPrepareStart(String pkgName) {
        LogUtils.d(LOGTAG, "onPrepareStart");

        if (mMusicEvent != null) {
            mMusicEvent.onDownloadWillStart();
        }
    }

    @Override
    public int getVersion() {
        return 0;
    }

}
