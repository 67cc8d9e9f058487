package com.tencent.mtt.browser.share.export.socialshare;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.tencent.mtt.ContextHolder;

import java.io.File;
import java.util.ArrayList;

/**
 * A share target written against the label/show/doShare names: getLabel is its name, show() its
 * share, getShareType its channel, getTypeCode its type id and doShare receives the gathered
 * content. startShare() gathers the content.
 */
public abstract class BaseShareItem extends ShareItemBase {
    /** The intent sendImages prepared; subclasses address and start it. */
    protected Intent shareIntent;

    @Override
    public abstract String getLabel();

    @Override
    public String getName() {
        return getLabel();
    }

    public abstract String getTypeCode();

    @Override
    public String getTypeId() {
        return getTypeCode();
    }

    public abstract int getShareType();

    @Override
    public int getAppType() {
        return getShareType();
    }

    @Override
    public void share() {
        show();
    }

    /** Announces the share; subclasses go on with their own flow. */
    @Override
    public void show() {
        super.share();
    }

    public void startShare() {
        performShare();
    }

    @Override
    protected void shareContent(int type, String title, String url, Bitmap image, String imagePath, Bitmap thumb, Bitmap icon, byte[] data) {
        doShare(type, title, url, image, imagePath, thumb, icon, data);
    }

    protected abstract void doShare(int type, String title, String url, Bitmap bitmap, String imagePath, Bitmap thumbImg, Bitmap largeImg, byte[] binArray);

    /** Prepares shareIntent to send the given local images. */
    protected void sendImages(String[] filePaths) {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (String path : filePaths) {
            if (path != null) {
                uris.add(ShareFileProvider.uriFor(ContextHolder.getAppContext(), new File(path)));
            }
        }
        if (uris.size() == 1) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        shareIntent.setType("image/*");
    }

    /** The float tip after a share is shown once per install and item kind. */
    protected boolean canShowFloatTip(android.app.Activity activity) {
        return ShareItemBase.firstTime("key_share_tip_shown_" + getTypeCode());
    }
}
