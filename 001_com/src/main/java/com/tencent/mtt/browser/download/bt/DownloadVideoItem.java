/*
 * Extends the download list row with a play button inserted at the front of the inherited bottom
 * layout. The button shows only outside edit mode, once more than 2 MB has arrived and the status
 * type is not 4. Binding a task, refreshing, clicking, and entering or leaving edit mode each call
 * the base method first and then updateVideoButton. Pressing the button builds an H5VideoInfo from
 * the current task and hands it to the video service.
 */
package com.tencent.mtt.browser.download.bt;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.download.engine.DownloadTask;
import com.tencent.mtt.browser.download.notification.DownloadTaskManager;
import com.tencent.mtt.browser.video.facade.IVideoService;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.uifw2.base.ui.widget.ColorImageButton;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.xiafan.R;

public class DownloadVideoItem extends DownloadBTFileItem {

    ColorImageButton videoButton = null;

    public DownloadVideoItem(Context context, DownloadTaskManager manager, DownloadItemHolder info) {
        super(context, manager, info);
        videoButton = new ColorImageButton(context);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                ResourceUtils.getDimensionPixelOffset(R.dimen.videoButtonSize), ResourceUtils.getDimensionPixelOffset(R.dimen.videoButtonSize));
        param.setMargins(ResourceUtils.getDimensionPixelOffset(R.dimen.iconMargin), 0, 0, 0);
        videoButton.setLayoutParams(param);
        videoButton.setColorId(R.color.themeColor);
        // Index 0 places the button before any views the base class already added to bottomLayout.
        bottomLayout.addView(videoButton, 0);

        videoButton.setImageNormalIds(R.drawable.videoPlayButton);
        videoButton.setOnClickListener(new  View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Nothing happens if no task is currently bound.
                DownloadTask task = getCurrentTask();
                if (task != null) {
                    H5VideoInfo info = new H5VideoInfo();
                    info.mWebTitle = task.getShowFileName();
                    info.mVideoUrl = task.getTaskUrl();
                    String referer = task.getReferer();
                    info.mWebUrl = referer;
                    // mWebUrl gets the referer either way; bit 0x10000 of mFlag then decides
                    // mFromWhere, with set giving 1, and clear giving 2 plus a copy of a non-empty
                    // referer into mSnifferReffer.
                    if ((task.mFlag & 0x10000) == 0x10000) {
                        info.mFromWhere = 1;
                    } else {
                        info.mFromWhere = 2;
                        if (!TextUtils.isEmpty(referer)) {
                            info.mSnifferReffer = referer;
                        }
                    }
                    StatManager.getInstance().reportEvent("N318");

                    // If the video service is not returned, the click ends after the stat event
                    // without playing anything.
                    IVideoService video = QBContext.getInstance().getService(IVideoService.class);
                    if (video != null) {
                        video.playVideo(info);
                    }
                }
            }
        });
    }

    @Override
    public void bindTaskId(int taskId) {
        super.bindTaskId(taskId);
        updateVideoButton(true);
    }

    @Override
    public void refresh(DownloadTask task) {
        super.refresh(task);
        updateVideoButton(true);
    }

    @Override
    public void onItemClick() {
        super.onItemClick();
        updateVideoButton(false);
    }
    @Override
    public void onEnterEditMode() {
        super.onEnterEditMode();
        updateVideoButton(false);
    }

    @Override
    public void onExitEditMode() {
        super.onExitEditMode();
        updateVideoButton(false);
    }

    protected void updateVideoButton(boolean test) {
        // Edit mode hides the button without looking at size or status.
        if(host.isEditMode()) {
            videoButton.setVisibility(View.GONE);
            itemLayout.invalidate();
            return;
        }

        // Offer playback once more than 2 MB is downloaded and the task is not finished.
        boolean give_a_chance = downloadedBytes > (2 * 1024 * 1024);
        // Example: 3,145,728 bytes with status 2 gives true; the same size with status 4 gives
        // false, and exactly 2,097,152 bytes gives false because the test is strictly greater.
        int state = getStatusType();

        if (give_a_chance) {
            give_a_chance = (4 != state);
        }

        // These two returns skip all work when the button already matches the decision; a button
        // left INVISIBLE passes both and is handled by the switch.
        if ((videoButton.getVisibility() == View.VISIBLE) && give_a_chance) {
            return;
        }
        if ((videoButton.getVisibility() == View.GONE) && !give_a_chance) {
            return;
        }

        switch(state) {
            case 1:
            case 2:
            case 3:
                // In states 1 to 3 with enough data the button is recoloured and made visible;
                // reaching here it cannot already be VISIBLE, because of the early return above.
                if (give_a_chance) {
                    videoButton.setColorId(R.color.themeColor);
                    if (videoButton.getVisibility() != View.VISIBLE) {
                        // layoutLocked is cleared only when the visibility actually changes,
                        // before the change is applied.
                        layoutLocked = false;
                        videoButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    hideVideoButton();
                }
                break;
            // Status 4 and any status outside 1 to 4 hide the button; since give_a_chance is false
            // for these, this branch only runs while the button is not GONE.
            case 4:
                hideVideoButton();
                break;
            default:
                hideVideoButton();
        }
        itemLayout.invalidate();
    }

    private void hideVideoButton() {
        if (videoButton.getVisibility() != View.GONE) {
            layoutLocked = false;
            videoButton.setVisibility(View.GONE);
        }
    }
    private static int showDelay = 500;
}
