package com.tencent.mtt.browser.share.export.socialshare;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.share.export.ShareImpl;
import com.tencent.mtt.browser.share.facade.ShareMessage;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.xiafan.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Base of the app share targets. share() announces the share (event 0) and subclasses go on to
 * performShare(), which gathers the content (the message bitmap is saved as a local image) and
 * hands it to shareContent. A target's app missing hands the share to the delegate, if one is set.
 * Channel 5 (this class itself) shares through the system chooser.
 */
public class ShareItemBase extends ShareItem {
    public static final int EVENT_SHARE_START = 0;
    private static final int THUMB_SIZE = 150;

    private ShareItem delegate;

    public void setDelegate(ShareItem delegate) {
        this.delegate = delegate;
    }

    public ShareItem getDelegate() {
        return delegate;
    }

    @Override
    public String getName() {
        return ResourceUtils.getString(R.string.share_to_others);
    }

    @Override
    public Bitmap getIcon() {
        return ResourceUtils.getBitmap(R.drawable.share_more);
    }

    public String getTypeId() {
        return String.valueOf(getAppType());
    }

    @Override
    public int getAppType() {
        return 5;
    }

    public boolean isLoggedIn() {
        return true;
    }

    public void login() {
    }

    /**
     * Announces the share. A plain ShareItemBase (channel 5) then shares at once; subclasses go on
     * with their own flow (login, checks) and call performShare themselves.
     */
    @Override
    public void share() {
        ShareManager.getInstance().notifyShareEvent(EVENT_SHARE_START, getAppType());
        if (getClass() == ShareItemBase.class) {
            performShare();
        }
    }

    protected void onPrepareShare() {
    }

    public void performShare() {
        onPrepareShare();
        ShareMessage message = getShareMessage();
        if (message == null) {
            ShareManager.getInstance().notifyShareFinished(-1, getAppType());
            return;
        }
        String imagePath = message.localImagePath != null ? message.localImagePath
                : message.srcPath != null ? message.srcPath : message.filePath;
        Bitmap image = message.bitmap;
        if (image != null && TextUtils.isEmpty(imagePath)) {
            imagePath = saveImage(image);
            message.localImagePath = imagePath;
        }
        Bitmap thumb = image == null ? message.thumbnail : Bitmap.createScaledBitmap(image, THUMB_SIZE,
                Math.max(1, image.getHeight() * THUMB_SIZE / Math.max(1, image.getWidth())), true);
        shareContent(message.type, message.title, message.url, image, imagePath, thumb, message.icon, message.extraData);
    }

    /** Shares through the system chooser; subclasses send to their app. */
    protected void shareContent(int type, String title, String url, Bitmap image, String imagePath, Bitmap thumb, Bitmap icon, byte[] data) {
        ShareMessage message = getShareMessage();
        new ShareAppHelper(ShareAppHelper.context()).share(type, title, url, imagePath, null, null);
        ShareManager.getInstance().notifyShareFinished(0, message == null ? getAppType() : message.toApp);
    }

    /** The app this item needs is missing: the delegate shares instead, or the share ends with -2. */
    protected void onAppMissing() {
        if (delegate != null) {
            delegate.bindMessage(getShareMessage());
            delegate.share();
        } else {
            ShareManager.getInstance().notifyShareFinished(-2, getAppType());
        }
    }

    /** The guide after a share is shown once per install and item kind. */
    protected boolean shouldShowGuide(android.app.Activity activity) {
        return firstTime("key_share_guide_shown_" + getTypeId());
    }

    static boolean firstTime(String key) {
        PublicSettingManager2 settings = PublicSettingManager2.getInstance();
        if (settings.getBoolean(key, false)) {
            return false;
        }
        settings.setBoolean(key, true);
        return true;
    }

    private static String saveImage(Bitmap image) {
        File dir = ShareImpl.getInstance().getShareCacheDir(1);
        File file = new File(dir, "share_" + System.currentTimeMillis() + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
