/*
 * Builds and shows the video settings popup, listing the aspect-ratio, audio-track and subtitle
 * choices that the media controller reports it supports, and turns taps on those rows back into
 * calls on the media controller. Each row id is a group base (16, 32 or 64) plus an offset, so one
 * integer names both the group and the choice, and the dialog uses the same bases to keep one
 * checked row per group. request computes a point and calls showDialog, which builds a fresh
 * dialog whenever none is showing. onDismiss, cancel and destory drop the reference, so the next
 * request rebuilds the dialog from the player's current state.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;

import com.tencent.mtt.video.browser.export.player.ui.VideoMediaAbilityControllerBase;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.tbs.common.resources.TBSResources;
import com.tencent.tbs.common.stat.TBSStatManager;

import java.util.ArrayList;

public class H5VideoSettingController extends VideoMediaAbilityControllerBase implements View.OnClickListener, DialogInterface.OnDismissListener
{
	/**
	 * The dialog currently shown, or null; it is cleared on dismiss so a closed dialog is never
	 * shown again.
	 */
	public H5VideoSettingDialog mCurrentDlg = null;
	private H5VideoMediaController mMediaControllerInstance;
	/**
	 * Offsets inside a group are kept below this value so that a group's ids do not run into the
	 * next base.
	 */
	public static final int MAX_COUNT_ITEM_PER_GROUP = 16;
	public static final int SETTINGITEM_ROOT = 0;
	/**
	 * The bases are distinct powers of two (16, 32, 64), so a bitwise AND with a base tests
	 * whether an id belongs to that group.
	 */
	public static final int SETTINGITEM_RATIO_BASE = (MAX_COUNT_ITEM_PER_GROUP << 0);
	public static final int SETTINGITEM_LANGUAGE_BASE = (MAX_COUNT_ITEM_PER_GROUP << 1);
	public static final int SETTINGITEM_SUBTITLES_BASE = (MAX_COUNT_ITEM_PER_GROUP << 2);

	public H5VideoSettingController(Context context, H5VideoMediaController mediaController)
	{
		super(context, mediaController);
		mMediaControllerInstance = mediaController;
	}

	@Override
	public void request(Object bindData)
	{
		super.request(bindData);

		Point point = new Point();
		
		point.x = mMediaControllerInstance.getWidth();
		point.y = TBSResources.getDimensionPixelSize("video_dp_67");
		
		showDialog(point);
	}

	public void showDialog(Point point)
	{
		// A new dialog is built only when none is showing, so repeated requests while it is open
		// do nothing.
		if ( mCurrentDlg == null || !mCurrentDlg.isShowing() )
		{
			mCurrentDlg = createH5VideoSettingDialogNew();
			if ( null == mCurrentDlg )
				return;
			
			// The position is computed after creation because it depends on the dialog's own
			// width.
			mCurrentDlg.setPopupPoint(calcDialogPoint(point, mCurrentDlg));					
			// Registering this controller lets onDismiss clear mCurrentDlg however the dialog
			// closes.
			mCurrentDlg.setOnDismissListener(this);
			mCurrentDlg.show();
			mMediaControllerInstance.setControllerBtnStatus(35, 3);
		}
	}

	public void hideDialog(int style)
	{
		if (mCurrentDlg != null)
		{
			// The dialog is dismissed only when its mID matches the given style.
			if (mCurrentDlg.mID == style)
				mCurrentDlg.dismiss();
		}
	}

	@Override
	public void destory()
	{
		mCurrentDlg = null;
	}

	// 对话框贴在控制器右侧
	private Point calcDialogPoint(Point longClickPoint, H5VideoSettingDialog dlg)
	{
		int y = TBSResources.getDimensionPixelSize("video_dp_67");
		// Right-aligns the dialog, e.g. a controller width of 1000 with a dialog width of 360
		// (36%) gives x = 640.
		int x = mMediaControllerInstance.getWidth() - dlg.getContentTotalWidth();
		return new Point(x, y);
	}
	
	protected void setItemSelected(int id)
	{
		if ( mCurrentDlg != null )
			mCurrentDlg.setSelectItem(id);
	}

	public H5VideoSettingDialog createH5VideoSettingDialogNew()
	{
		ArrayList<String> items = new ArrayList<String>();
		ArrayList<Integer> itemIds = new ArrayList<Integer>();
		int[] groupFlags = { SETTINGITEM_RATIO_BASE, SETTINGITEM_LANGUAGE_BASE, SETTINGITEM_SUBTITLES_BASE };
		// -1 means no row is checked, and setSelectItem ignores it.
		int selRatio = -1;		

		// 构建画面比例项
		if (mMediaControllerInstance.can(H5VideoMediaController.CAN_RATIO))
		{
			// The header takes the base id itself and the four modes take base+1..base+4, the same
			// offsets that onClick maps back to frame modes.
			itemIds.add(SETTINGITEM_RATIO_BASE);
			items.add(TBSResources.getString("video_menu_item_aspect_ratio"));

			itemIds.add(SETTINGITEM_RATIO_BASE + 1);
			items.add(TBSResources.getString("video_menu_item_sub_title_adapt_screen"));
		
			itemIds.add(SETTINGITEM_RATIO_BASE + 2);
			items.add(TBSResources.getString("video_menu_item_sub_title_fullscreen"));			
			
			itemIds.add(SETTINGITEM_RATIO_BASE + 3);
			items.add(TBSResources.getString("video_menu_item_sub_title_crop"));
			
			itemIds.add(SETTINGITEM_RATIO_BASE + 4);
			items.add(TBSResources.getString("video_menu_item_sub_title_original"));

			// 画面模式对应的菜单项
			int mode = mMediaControllerInstance.getVideoFrameMode();
			// Maps the current frame mode to its row: 1 checks original (base+4), 2 adapt screen,
			// 3 fullscreen and 4 crop; any other mode leaves nothing checked.
			switch (mode)
			{
			case 1:
				selRatio = SETTINGITEM_RATIO_BASE + 4;
				break;
			case 2:
				selRatio = SETTINGITEM_RATIO_BASE + 1;
				break;
			case 3:
				selRatio = SETTINGITEM_RATIO_BASE + 2;
				break;
			case 4:
				selRatio = SETTINGITEM_RATIO_BASE + 3;
				break;
			}
		}

		int languageSelected = -1;
		// 语言
		if (mMediaControllerInstance.can(H5VideoMediaController.CAN_SPEECH))
		{
			String strs[] = mMediaControllerInstance.getValidAudioTrackTitles();
			if (strs != null && strs.length > 0)
			{
				items.add(TBSResources.getString("video_menu_item_speech"));
				itemIds.add(SETTINGITEM_LANGUAGE_BASE);

				// A single track appears as one default entry with id 33 instead of under its own
				// title.
				if (strs.length == 1)
				{
					String str = TBSResources.getString("video_menu_item_default");
					items.add(str);
					itemIds.add(SETTINGITEM_LANGUAGE_BASE + 1);
				}
				else
				{
					for (int i = 1; i <= strs.length; i++)
					{
						// Tracks past the fifteenth are left out, so language ids stay within
						// 33..47.
						if (i < MAX_COUNT_ITEM_PER_GROUP)
						{
							String str;
							if (TextUtils.isEmpty(strs[i - 1]))
								str = TBSResources.getString("video_menu_item_speech") + i;
							else
								str = strs[i - 1];
							itemIds.add(SETTINGITEM_LANGUAGE_BASE + i);
							items.add(str);
						}
					}
				}
			}

			// Track index n checks row 32+n+1, so index 0 checks the first track row (33) and -1
			// checks none.
			int cur = mMediaControllerInstance.getCurAudioTrackIdx();
			if (cur != -1)
				languageSelected = SETTINGITEM_LANGUAGE_BASE + cur + 1;
			else
				languageSelected = -1;
		}

		// 字幕
		int subtitlesSelected = -1;
		if (mMediaControllerInstance.can(H5VideoMediaController.CAN_SUBTITLE))
		{
			// Ids are header 64, off 65, then subtitle i at 64+i+1, with external ones continuing
			// the count; e.g. 2 internal of 3 total gives 66 and 67 internal and 68 external,
			// labelled 3.
			int total = mMediaControllerInstance.getTotalSubtitles();
			int intotal = mMediaControllerInstance.getInTotalSubtitles();
			itemIds.add(SETTINGITEM_SUBTITLES_BASE);
			items.add(TBSResources.getString("video_menu_subtitle"));
			
			itemIds.add(SETTINGITEM_SUBTITLES_BASE + 1);
			items.add(TBSResources.getString("video_menu_subtitle_off"));
			
			for (int i = 1; i <= intotal; i++)
				if (i < MAX_COUNT_ITEM_PER_GROUP)
				{
					itemIds.add(SETTINGITEM_SUBTITLES_BASE + i + 1);
					items.add(TBSResources.getString("video_menu_in_subtitle") + " " + i);
				}
			for (int i = intotal + 1; i <= total; i++)
				if (i < MAX_COUNT_ITEM_PER_GROUP)
				{
					itemIds.add(SETTINGITEM_SUBTITLES_BASE + i + 1);
					items.add(TBSResources.getString("video_menu_ex_subtitle") + " " + i);
				}
			// The current subtitle index is offset the same way, so index 0 checks the off row
			// (65) and index 1 checks the first internal one.
			subtitlesSelected = SETTINGITEM_SUBTITLES_BASE + mMediaControllerInstance.getCurSubtitle() + 1;
		}

		// The activity context is preferred, and the controller's own context is the fallback.
		Context activityContext = mMediaControllerInstance.getActivityContext();
		if (activityContext == null)
			activityContext = mContext;
		H5VideoSettingDialog dlg = new H5VideoSettingDialog(mMediaControllerInstance, activityContext, items, itemIds,
				groupFlags, this, mMediaControllerInstance.getHeight());
		// Each call affects only the rows of its id's group, so the three selections coexist.
		dlg.setSelectItem(selRatio);
		dlg.setSelectItem(languageSelected);
		dlg.setSelectItem(subtitlesSelected);
		return dlg;
	}

	@Override
	public void onClick(View v)
	{
		mMediaControllerInstance.resetAutoHide();
		int id = v.getId();
		// A statistic is recorded for every id that has the ratio bit (16) set.
		if ((id & SETTINGITEM_RATIO_BASE) != 0)
			TBSStatManager.getInstance().userBehaviorStatistics("N359");

		switch (v.getId())
		{
		case (SETTINGITEM_RATIO_BASE):// 画面比例分组标题：显示缓存状态码
		{
			mMediaControllerInstance.showCacheStatusCode();
			return;
		}
		// Offsets 1..4 map to frame modes 2, 3, 4 and 1, the inverse of the mapping used when the
		// list is built.
		case (SETTINGITEM_RATIO_BASE + 1):
		{
			mMediaControllerInstance.doVideoSetShowingRatio(2);
			setItemSelected(v.getId());
			return;
		}
		case (SETTINGITEM_RATIO_BASE + 2):
		{
			mMediaControllerInstance.doVideoSetShowingRatio(3);
			setItemSelected(v.getId());
			return;
		}
		case (SETTINGITEM_RATIO_BASE + 3):
		{
			mMediaControllerInstance.doVideoSetShowingRatio(4);
			setItemSelected(v.getId());
			return;
		}
		case (SETTINGITEM_RATIO_BASE + 4):
		{
			mMediaControllerInstance.doVideoSetShowingRatio(1);
			setItemSelected(v.getId());		
			return;
		}
		}

		// Language rows 33..47 map back to track index id-33, and the header (32) is excluded; the
		// check mark moves only if the controller accepts the track.
		if ((id & SETTINGITEM_LANGUAGE_BASE) != 0 && (id > SETTINGITEM_LANGUAGE_BASE))
		{
			boolean ret = mMediaControllerInstance.setAudioTrack(id - SETTINGITEM_LANGUAGE_BASE - 1);
			if (ret)
				setItemSelected(v.getId());
			return;
		}

		if ((id & SETTINGITEM_SUBTITLES_BASE) != 0)
		{
			// Subtitle id 65 sends index 0 (off), 66 sends 1, and so on.
			mMediaControllerInstance.doSwitchSubtitle(id - SETTINGITEM_SUBTITLES_BASE - 1);
			setItemSelected(v.getId());
			return;
		}
	}

	@Override
	public void onDismiss(DialogInterface dlg)
	{
		// Clearing the reference makes the next request build a new dialog.
		mCurrentDlg = null;
		return;
	}

	@Override
	public void cancel()
	{
		// The dialog is dismissed only if it is showing, but the reference is cleared in every
		// case.
		if (mCurrentDlg != null && mCurrentDlg.isShowing())
			mCurrentDlg.dismiss();
		mCurrentDlg = null;
	}
}
