/*
 * Holds status ints for the controller's buttons and labels in public fields that callers read and
 * write directly. setBtnStatusById updates three of them by numeric id, and the listener interface
 * passes the whole holder on when statuses change.
 */
package com.tencent.mtt.video.internal.player.ui.panel;

public class VideoMediaControllerStatusBtn {

    public int litewndBtnStatus = 0;

    public int playBtnStatus = 1000;

    public int downloadBtnStatus = 0;

    public int seekbarBtnStatus = 0;

    public int vrglassBtnStatus = 1;

    public int menuBtnStatus = 0;

    public int qblogoBtnStatus = 1;

    public int rotateBtnStatus = 10001;

    public int lockBtnStatus = 0;

    public int shareBtnStatus = 0;

    public int fullscreenBtnStatus = 0;

    public int playTimeStatus = 0;

    public int feedsTitle = 1;
    public int feedsAdvBtn = 1;

    /**
     * Only ids 35, 30 and 60 are mapped; any other id is silently ignored.
     */
    public void setBtnStatusById(int id, int status) {
        switch (id) {
        case 35:
            menuBtnStatus = status;
            break;
        case 30:
            downloadBtnStatus = status;
            break;
        case 60:
            lockBtnStatus = status;
            break;
        }
    }

    public interface IBtnStatusChangedListener {
        public void onBtnStatusChanged(VideoMediaControllerStatusBtn status);
    }

}
