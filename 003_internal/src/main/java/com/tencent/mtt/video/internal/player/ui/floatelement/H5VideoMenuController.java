/*
 * Shows the player's popup menu and routes item clicks back to the media controller. request
 * anchors a main-type dialog near the player's top-right corner and calls showDialog. showDialog
 * builds a fresh H5VideoMenuDialog, shifts it left by its own width and sets a controller button
 * state. onDismiss clears mCurrentDlg and resets that state. A main-looper handler lets callers
 * show or hide a dialog type by message. Only one dialog is tracked at a time, in mCurrentDlg.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.tencent.mtt.video.browser.export.player.ui.VideoMediaAbilityControllerBase;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.tbs.common.resources.TBSResources;
import com.tencent.tbs.common.stat.TBSStatManager;

import java.util.ArrayList;

public class H5VideoMenuController extends VideoMediaAbilityControllerBase implements View.OnClickListener,DialogInterface.OnDismissListener {
	private Context mContext;
	private H5VideoMediaController mMediaControllerInstance;
	/**
	 * Handler message codes. MSG_SHOW_DIALOG expects the dialog type in arg1, the selected id in
	 * arg2 and the anchor Point in obj.
	 */
	public static final int MSG_SHOW_DIALOG = -64256;
	public static final int MSG_HIDE_DIALOG = -64255;
	/**
	 * Menu item ids, set as view ids on the rows and matched in onClick.
	 */
	public static final int MENUDIALOG_ITEM_EXIT_VR = -64759;
	public static final int MENUDIALOG_ITEM_RECOMMEND = -64762;
	public static final int MENUDIALOG_ITEM_FAVORITE_ADD = -64764;
	public static final int MENUDIALOG_ITEM_COLLECTION = -64768;
	public static final int MENUDIALOG_ITEM_FAVORITE_CANCEL = -64758;
	public static final int MENUDIALOG_ITEM_SHARE = -64767;
	public static final int MENUDIALOG_ITEM_FEEDBACK = -64760;
	public static final int MENUDIALOG_ITEM_SETTING = -64761;
	/**
	 * Same value as MSG_HIDE_DIALOG, but the two are only compared in different switches (the
	 * handler and onClick), so they do not collide.
	 */
	public static final int MENUDIALOG_SUB_ITEM_DLNA = -64255;

	/**
	 * Dialog type, stored in the dialog's mID and matched by hideDialog and isDialogShow.
	 */
	public static final int DLG_TYPE_MAIN = 0;
	public static final int DLG_TYPE_SCALE = 1;
	public static final int DLG_TYPE_CLARITY = 2;
	public static final int DLG_TYPE_HD_VIEW = 3;
	public static final int DLG_TYPE_SUBTITLE = 4;
	public static final int DLG_TYPE_SETTING = 5;
	public static final int DLG_TYPE_FEEDBACK = 6;
	public final int mHideAspectRatioDialogTimeOut = 5000;
	/**
	 * Set by showDialog and cleared by onDismiss only when the dismissed dialog is this one.
	 */
	public H5VideoMenuDialog mCurrentDlg = null;
	private H5VideoSettingController mVideoSettingController;
	private Handler mHandler = null;

	public H5VideoMenuController(Context context, H5VideoMediaController mediaController) {
		super(context, mediaController);
		mContext = context;

		// Bound to the main looper, so messages posted from any thread act on the dialog on the UI
		// thread.
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case MSG_HIDE_DIALOG:
						hideDialog(msg.arg1);
						break;
					case MSG_SHOW_DIALOG:
						// Skips the show if a dialog of the same type is already visible, so
						// repeated show messages do not stack dialogs.
						if (!isDialogShow(msg.arg1)) {
							Point p = (Point) msg.obj;
							showDialog(msg.arg1, p, 0, msg.arg2);
						}
						break;
				}
			}
		};

		mMediaControllerInstance = mediaController;
	}

	/**
	 * Creates a new dialog on each call. p is moved left in place by the dialog width, so the
	 * dialog's right edge lands at the original p.x.
	 */
	public void showDialog(int dlgType, Point p, int hideTime, int currentRatio) {
		mCurrentDlg = createH5VideoMenuDialogNew(dlgType, currentRatio);
		if (mCurrentDlg != null) {
			mCurrentDlg.setPopupPoint(calcDialogPoint(dlgType, p, mCurrentDlg));
			mCurrentDlg.mID = dlgType;
			mCurrentDlg.setOnDismissListener(this);
			mCurrentDlg.show();
			// onDismiss sets the same button back to status 0.
			mMediaControllerInstance.setControllerBtnStatus(35, 3);
		}
	}

	public void hideDialog(int dlgType) {
		// Acts only when the tracked dialog has the requested type; dismiss then triggers
		// onDismiss.
		if (mCurrentDlg != null && mCurrentDlg.mID == dlgType) {
			mCurrentDlg.dismiss();
		}
	}

	public void hideCurrentDialog() {
		if (mCurrentDlg != null && mCurrentDlg.isShowing()) {
			mCurrentDlg.dismiss();
		}
	}

	/**
	 * Changes the caller's Point in place and returns that same object. For example, p.x 1000 with
	 * a 414-pixel dialog becomes 586.
	 */
	private Point calcDialogPoint(int dlgType, Point showpoint, H5VideoMenuDialog dlg) {
		Point p = showpoint;
		p.x -= dlg.getContentTotalWidth();

		return p;
	}

	public boolean isDialogShow(int dlgType) {
		return mCurrentDlg != null && mCurrentDlg.mID == dlgType && mCurrentDlg.isShowing();
	}

	@Override
	public void onClick(View v) {
		// Every click in VR mode records this statistics event first, before the per-item
		// handling.
		if (mMediaControllerInstance.isVRMode()) {
			TBSStatManager.getInstance().userBehaviorStatistics("ADNV3");
		}		
		// Restarts the controller's auto-hide timer so the panel does not vanish mid-interaction.
		mMediaControllerInstance.resetAutoHide();
		switch (v.getId()) {
			/////vr
			case MENUDIALOG_ITEM_EXIT_VR:
				if (mCurrentDlg != null) {
					TBSStatManager.getInstance().userBehaviorStatistics("ADNV12");
					mMediaControllerInstance.exitVRMode();
					mCurrentDlg.dismiss();
				}
				break;
			case MENUDIALOG_ITEM_RECOMMEND:
				mMediaControllerInstance.doRecommend();
				if (mCurrentDlg != null)
					mCurrentDlg.dismiss();
				break;
			case MENUDIALOG_ITEM_FAVORITE_ADD:
				if (mMediaControllerInstance.isVRMode()) {
					TBSStatManager.getInstance().userBehaviorStatistics("ADNV18");
				}
				mMediaControllerInstance.doFavorite();
				if (mCurrentDlg != null)
					mCurrentDlg.dismiss();
				break;
			case MENUDIALOG_ITEM_FEEDBACK:
				if (mCurrentDlg != null) {
					if (mMediaControllerInstance.isVRMode()) {
						TBSStatManager.getInstance().userBehaviorStatistics("ADNV11");
					}
					String webUrl = mMediaControllerInstance.getWebUrl();
					if (TextUtils.isEmpty(webUrl)) {
						if (mMediaControllerInstance.isLocalVideo()) {
							webUrl = mMediaControllerInstance.getVideoUrl();
						}
					}
					// Stops playback before jumping to the feedback page, which receives the page
					// URL and the playback start time.
					mMediaControllerInstance.doExitPlay(false);
					VideoManager.getInstance().getVideoHost().jumpToFeedBack(mMediaControllerInstance.getWebUrl(), mMediaControllerInstance.getStartPlaytime());
					TBSStatManager.getInstance().userBehaviorStatistics("ADHP7");
					mCurrentDlg.dismiss();
				}
				break;
			case MENUDIALOG_ITEM_SETTING:
				if (mCurrentDlg != null) {
					if (mMediaControllerInstance.isVRMode()) {
						TBSStatManager.getInstance().userBehaviorStatistics("ADNV13");
						mMediaControllerInstance.requestShowVRPanel();
						mCurrentDlg.dismiss();
					}
					else {
						// Created lazily on first use and reused for later clicks.
						if (mVideoSettingController == null) {
							mVideoSettingController = new H5VideoSettingController(mContext, mMediaControllerInstance);
						}
						// Opens the settings dialog at this menu's popup point, as set earlier by
						// setPopupPoint.
						mVideoSettingController.showDialog(mCurrentDlg.mClickPoint);
						mMediaControllerInstance.hidePanel();
						mCurrentDlg.dismiss();
					}
				}
				break;


			case MENUDIALOG_ITEM_FAVORITE_CANCEL:
				if (mMediaControllerInstance.isVRMode()) {
					TBSStatManager.getInstance().userBehaviorStatistics("ADNV19");
				}
				// The same doFavorite call serves both the add item and the cancel item.
				mMediaControllerInstance.doFavorite();
				if (mCurrentDlg != null)
					mCurrentDlg.dismiss();
				break;

			case MENUDIALOG_SUB_ITEM_DLNA:
				mMediaControllerInstance.doVideoDlna();
				if (mCurrentDlg != null) {
					mCurrentDlg.dismiss();
				}
				break;
		}
	}

	protected void setItemSelected(int id) {
		if (mCurrentDlg != null) {
			mCurrentDlg.setSelectItem(id);
		}
	}

	public H5VideoMenuDialog createH5VideoMenuDialogNew(int dlgType, int currentRatio) {
		H5VideoMenuDialog dlg;
		ArrayList<String> menulist = new ArrayList<String>();
		ArrayList<Integer> idlist = new ArrayList<Integer>();
		int animStyle = H5VideoMenuDialog.ANIMATION_STYLE_SCALE;


		switch (dlgType) {
			default:
				break;
		}

		// Prefers the activity context for the dialog window and falls back to the stored context
		// when it is null.
		Context c = mMediaControllerInstance.getActivityContext();

		if (c == null)
			c = mContext;

		// The controller height caps the menu height; currentRatio is passed as the id to
		// highlight.
		dlg = new H5VideoMenuDialog(mMediaControllerInstance, c, currentRatio, menulist, idlist, this, mMediaControllerInstance.getHeight());
		dlg.setAnimationStyle(animStyle);

		return dlg;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Clears the reference only for the current dialog, so a late dismiss of an older dialog
		// cannot drop a newer one.
		if (mCurrentDlg == dialog)
			mCurrentDlg = null;
		// The button status is reset on every dismiss, whichever dialog it was.
		mMediaControllerInstance.setControllerBtnStatus(35, 0);
	}

	@Override
	public void request(Object bindData){
		super.request(bindData);
		Point p = new Point();
		// The anchor sits 6dp in from the player's right edge and 56dp from the top; showDialog
		// then shifts it left by the dialog width.
		p.x = mMediaControllerInstance.getWidth() - TBSResources.getDimensionPixelSize("video_dp_6");
		p.y = TBSResources.getDimensionPixelSize("video_dp_56");

		showDialog(DLG_TYPE_MAIN, p, 0, -1);
	}

	@Override
	public void destory() {

	}

	@Override
	public void cancel(){
		// Hides whatever dialog is showing, whatever its type.
		hideCurrentDialog();
	}
}
