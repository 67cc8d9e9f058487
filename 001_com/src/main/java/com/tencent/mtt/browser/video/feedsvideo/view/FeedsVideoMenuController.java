/*
 * Handles clicks and events for a video's popup menu. Clicking id 1 adds or deletes a favourite
 * through IFavService. Clicking id 2 or 3 reports a statistic when the feeds list has comment or
 * feedback items. Every click first dismisses the popup. When a dialog is dismissed, the playback
 * controller is re-enabled once neither the popup nor the floating panel is showing, and this
 * object unregisters from VideoEngineManager. A feeds-type video event while a menu is open closes
 * the popup.
 */
package com.tencent.mtt.browser.video.feedsvideo.view;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.browser.video.engine.VideoEngineListener;
import com.tencent.mtt.browser.video.engine.VideoEngineManager;
import com.tencent.mtt.browser.video.feedsvideo.FeedsVideoUtils;
import com.tencent.mtt.browser.video.feedsvideo.MTT.AppFeedsRecommendedVideo;
import com.tencent.mtt.browser.video.feedsvideo.MTT.AppRecommendedVideo;
import com.tencent.mtt.external.favnew.facade.IFavService;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;

import org.json.JSONObject;
import com.tencent.xiafan.R;

public class FeedsVideoMenuController
        implements DialogInterface.OnDismissListener,
        View.OnClickListener,
        VideoEngineListener {

    private AppRecommendedVideo recommendedVideo;
    private AppFeedsRecommendedVideo feedsVideoList;
    private ReportSenderBase floatingPanel;
    PositionedPopupWindow popupWindow;

    private QBTextView favButtonText;
    private FeedsVideoPlayController playbackController;

    @Override
    public void onClick(View v) {

        // Dismissing before the switch means any click closes the popup, even on ids that have no
        // branch.
        dismissPopup();

        switch (v.getId()) {

            case 1:



                if (null != recommendedVideo) {

                    final String url = recommendedVideo.coverUrl;
                    final String title = recommendedVideo.title;

                    // The URL comes from the recommended video; when it is empty, the favourite
                    // action is skipped entirely.
                    String JsUrl = FeedsVideoUtils.getVideoUrl(recommendedVideo);

                    if (!TextUtils.isEmpty(JsUrl)) {

                        IFavService favService = QBContext
                                .getInstance()
                                .getService(IFavService.class);


                        // The choice between delete and add is made by comparing the button's
                        // current text with the cancel-favourite string, so that label is the only
                        // record of whether the video is already saved.
                        if(TextUtils.equals(favButtonText.getText(), ResourceUtils.getString(R.string.fav_cancel))) //取消收藏
                        {
                            favService.deleteFavorite(JsUrl, new IFavService.DelFavListener() {
                                @Override
                                public void onDelSuccess() {
                                }

                                @Override
                                public void onDelFailed() {

                                }
                            });
                        }
                        else
                        {
                            // AWSP017 is reported when the add is requested, and AWSP018 only when
                            // the add succeeds.
                            StatManager.getInstance().reportAction("AWSP017");

                            favService
                                    .addFavorite(JsUrl, title, 500, url, "", new IFavService.AddFavListener() {
                                        @Override
                                        public void onAddSuccess(JSONObject jsObj) {
                                            StatManager.getInstance().reportAction("AWSP018");
                                        }

                                        @Override
                                        public void onAddFailed(JSONObject jsObj) {

                                        }
                                    }, null);
                        }
                    }
                }
                break;

            case 2:


                // feedsVideoList may be unset here, so it is checked before its items are read
                // whenever ids 2 or 3 are clicked.
                if (null != feedsVideoList && null != feedsVideoList.commentItems && feedsVideoList.commentItems.size() > 0) {
                    StatManager.getInstance().reportAction("AWSP019");
                }

                break;

            case 3:
                // Same guard as id 2, with feedbackItems in place of commentItems and AWSP021 as
                // the statistic.
                if (null != feedsVideoList && null != feedsVideoList.feedbackItems && feedsVideoList.feedbackItems.size() > 0) {
                    StatManager.getInstance().reportAction("AWSP021");
                }

                break;
        }

    }

    /**
     * Checks only the popup; isPopupShowing also counts the floating panel's dialog.
     */
    public boolean isShowing() {
        return null != popupWindow && popupWindow.isShowing();
    }

    void dismissPopup() {
        if (null != popupWindow) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Playback is re-enabled only when nothing of the menu is still open, so dismissing one of
        // two open dialogs leaves the controller disabled.
        if (!isPopupShowing() && null != playbackController) {
            playbackController.setDisabled(false);
            playbackController.onStateChanged();
        }

        // Runs on every dismiss, even when the controller stays disabled.
        VideoEngineManager.getInstance().removeListener(this);
    }

    public boolean isPopupShowing() {
        boolean ret = false;
        if (null != popupWindow) {
            ret = popupWindow.isShowing();
        }
        if (null != floatingPanel) {
            // OR-combines the two, so the result is true if either the popup or the panel dialog
            // is up; if both are null, it is false.
            ret |= floatingPanel.isDialogShowing();
        }

        return ret;
    }

    @Override
    public void onVideoEvent(int flag, int icon) {
        // The flag argument is ignored; only the icon value decides whether the event concerns a
        // feeds video.
        if (FeedsVideoUtils.isFeedsVideoType(icon)) {
            if (isPopupShowing()) {
                dismissPopup();
            }
        }
    }
}
