/*
 * Provides a dialog of toggleable tag views (ids 200–209) and a confirm button (id 100) that
 * reports the chosen key/value pairs to an OnDataListener. Each tag view carries a FeedbackTagItem
 * as its view tag. onClick flips the view's selected state, keeps selectedViews in selection
 * order, and updates the confirm text and enabled state by mode. show registers with the video
 * engine and sizes the window from dialogWidth and dialogHeight; onDismiss unregisters, and a
 * feeds-type video event while showing dismisses the dialog. confirmButton, mode, singleItem and
 * listener are read here but not assigned in this class.
 */
package com.tencent.mtt.browser.video.feedsvideo.view;

import android.content.DialogInterface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.mtt.base.dialog.common.QBBaseDialog;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.mtt.browser.video.engine.VideoEngineListener;
import com.tencent.mtt.browser.video.engine.VideoEngineManager;
import com.tencent.mtt.browser.video.feedsvideo.FeedsVideoUtils;
import com.tencent.mtt.uifw2.base.ui.widget.SimpleImageTextView;
import com.tencent.mtt.uifw2.base.ui.widget.drawable.press.QBDrawablePressLayout;
import com.tencent.mtt.uifw2.base.ui.widget.flex.FlexibleLayout;
import com.tencent.xiafan.R;

import java.util.ArrayList;
import java.util.HashMap;

public class FeedbackDialog extends QBBaseDialog implements DialogInterface.OnDismissListener, View.OnClickListener, View.OnTouchListener, VideoEngineListener {
    /**
     * Only 1 and 2 are handled in onClick; any other value leaves the confirm button's text and
     * state untouched.
     */
    private int mode;
    public final static int itemMargin = ResourceUtils.getDimensionPixelSize(R.dimen.video_tag_report_item_margin);
    public final static int itemGap = ResourceUtils.getDimensionPixelSize(R.dimen.video_tag_report_item_gap);

    /**
     * Becomes the window height in show; an int field is 0 unless assigned.
     */
    int dialogHeight;
    final static int topBarHeight = ResourceUtils.dp2px(40.0f);
    final static int bodyHeight = ResourceUtils.dp2px(96.0f);
    /**
     * Static, though show reads it through this; it becomes the window width.
     */
    final static int dialogWidth = ResourceUtils.dp2px(336.0f);
    /**
     * These strings are resolved once, when the class is initialised.
     */
    public final static String titleText = ResourceUtils.getString(R.string.video_tag_select_title);
    public final static String buttonText = ResourceUtils.getString(R.string.video_tag_report_button);
    public final static String hintText = ResourceUtils.getString(R.string.video_tag_select_button);

    public FlexibleLayout.LayoutParams tagButton1;
    public FlexibleLayout.LayoutParams tagButton2;
    public FlexibleLayout.LayoutParams tagButton3;
    public FlexibleLayout.LayoutParams tagButton4;
    public FlexibleLayout.LayoutParams tagButton5;
    public FlexibleLayout.LayoutParams tagButton6;
    public FlexibleLayout.LayoutParams tagButton7;
    public FlexibleLayout.LayoutParams tagButton8;
    public FlexibleLayout.LayoutParams tagButton9;
    public FlexibleLayout.LayoutParams tagButton10;
    public FlexibleLayout.LayoutParams tagButton11;
    public FlexibleLayout.LayoutParams tagButton12;
    public SimpleImageTextView confirmButton;

    /**
     * Fallback pair for collectSelected when nothing is selected. In mode 1 its value becomes the
     * confirm label once the selection empties, so it must be non-null then.
     */
    private FeedbackTagItem singleItem;

    /**
     * A view is added when it turns selected and removed when it turns unselected, so through
     * onClick each view appears at most once, in click order.
     */
    private ArrayList<View> selectedViews = new ArrayList<View>();
    private OnDataListener listener;

    /**
     * The key/value pair stored as a tag view's tag and copied into the reported map.
     */
    static class FeedbackTagItem {
        String value = null;
        String key = null;
    }

    /**
     * Walks the selected views in order and puts each FeedbackTagItem tag into the map; views with
     * any other tag are skipped. A repeated key keeps the later value: selecting (k,"a") then
     * (k,"b") gives {k="b"}. With no selection it returns singleItem's pair, or an empty map if
     * that is null.
     */
    public HashMap<String, String> collectSelected() {
        HashMap<String, String> collected = new HashMap<String, String>();
        if (selectedViews.size() > 0) {
            for (int i = 0; i < selectedViews.size(); i++) {
                View view = selectedViews.get(i);
                Object tag = view.getTag();
                if (tag instanceof FeedbackTagItem) {
                    FeedbackTagItem item = (FeedbackTagItem) tag;
                    collected.put(item.key, item.value);
                }
            }
        } else if (singleItem != null) {
            collected.put(singleItem.key, singleItem.value);
        }
        return collected;
    }

    @Override
    public void onVideoEvent(int VideoGroup, int VideoId) {
        // Only the video id is checked; the group is ignored.
        if (FeedsVideoUtils.isFeedsVideoType(VideoId) && isShowing()) {
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Undoes the addListener made in show.
        VideoEngineManager.getInstance().removeListener(this);
    }

    private void disableConfirm() {
        this.confirmButton.setEnabled(false);
        refreshAlpha();
    }

    private boolean isVipUser() {
        // Used only to choose the confirm button's alpha: true for the default skin or a skin of
        // type 3.
        return SkinManager.getInstance().isDefaultSkin() || SkinManager.getInstance().getCurrentSkin().getSkinType() == 3;
    }

    private void enableConfirm() {
        this.confirmButton.setEnabled(true);
        refreshAlpha();
    }

    private void refreshAlpha() {
        float alpha = confirmAlpha();
        this.confirmButton.setAlpha(alpha);
    }

    private float confirmAlpha() {
        // Four cases: enabled gives 0.5 when isVipUser holds and 1.0 otherwise; disabled gives 0.3
        // and 0.5 respectively.
        return this.confirmButton.isEnabled() ? (isVipUser() ? 0.5f : 1.0f) : (isVipUser() ? 0.3f : 0.5f);
    }

    @Override
    public void show() {
        // Registered before super.show, so a feeds video event can dismiss the dialog as soon as
        // it is visible.
        VideoEngineManager.getInstance().addListener(this);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = this.dialogWidth;
        params.height = this.dialogHeight;
        window.setAttributes(params);
        super.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Id 1000 closes the dialog without reporting anything.
            case 1000:
                dismiss();
                break;
            // The listener gets the map before dismiss, while selectedViews still holds the
            // choices.
            case 100:
                if (listener != null) {
                    listener.onDataReady(collectSelected());
                }
                dismiss();
                break;
            // Ids 200–209 are tag views; the cast requires every view with these ids to be a
            // SimpleImageTextView.
            case 200:
            case 201:
            case 202:
            case 203:
            case 204:
            case 205:
            case 206:
            case 207:
            case 208:
            case 209:
                SimpleImageTextView imageTextView = (SimpleImageTextView) view;
                imageTextView.setSelected(!imageTextView.isSelected());
                if (imageTextView.isSelected()) {
                    selectedViews.add(view);
                } else {
                    selectedViews.remove(view);
                }
                // Example in mode 2: selecting 201 makes the size 1, so the button is enabled;
                // unselecting it makes the size 0 and disables it again. Mode 1 changes only the
                // label, never the enabled state.
                if (selectedViews.size() == 0) {
                    if (mode == 1) {
                        this.confirmButton.setText(singleItem.value);
                    } else if (mode == 2) {
                        this.confirmButton.setText(ResourceUtils.getString(R.string.video_tag_report_confirm_button));
                        disableConfirm();
                    }
                } else {
                    if (mode == 1) {
                        this.confirmButton.setText(hintText);
                    } else if (mode == 2) {
                        this.confirmButton.setText(ResourceUtils.getString(R.string.video_tag_report_confirm_button));
                        enableConfirm();
                    }
                }
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            // While pressed or moving, the button shows 60% of its normal alpha, e.g. 1.0 becomes
            // 0.6; any other action restores it. Returning false leaves the event for the normal
            // click handling.
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                float confirmAlpha = confirmAlpha();
                this.confirmButton.setAlpha(confirmAlpha * 0.6f);
                break;
            }
            default: {
                float confirmAlpha = confirmAlpha();
                this.confirmButton.setAlpha(confirmAlpha);
                break;
            }
        }
        return false;
    }

    /**
     * Passes a null context to the base dialog.
     */
    protected FeedbackDialog() {
        super(null);
    }
}
