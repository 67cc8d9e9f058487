/*
 * Builds and shows small one-off dialogs and a divider view through independent static methods
 * that share no instance state. The dialogs are built with DialogBuilder or AlertDialog2 and shown
 * right away. Two methods return a boolean that tells whether a dialog actually appeared. The
 * auto-identify dialog is limited to one showing by a stored preference flag, while the WAP notice
 * is limited to one showing per loaded class by a static field. createDividerView only returns a
 * view, which the caller must add to a layout.
 */
package com.tencent.mtt.external.tencentsim.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.dialog.AlertDialog2;
import com.tencent.mtt.base.dialog.DialogBuilder;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.mtt.uifw2.base.ui.widget.BottomShadowView;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.ImageResIds;
import com.tencent.xiafan.R;

public class KingCardDialogs {

    /**************************************** Not King Card Warning *************************************************/
    public static void showNotKingCardDialog(final View.OnClickListener listener) {
        // A null title and a single positive button give a message-only dialog; the 3 passed with
        // the button text goes to DialogBuilder unexamined here.
        AlertDialog2 alertDialog = new DialogBuilder().setTitle((String) null)
                .setPositiveButton(ResourceUtils.getString(R.string.dialogTitle), 3).create();
        alertDialog.setMessageText("不是王卡号码，请联系“王卡助手”公众号在线客服或者致电10010解决。");
        if (listener != null) {
            // The wrapping click handler is installed only when a listener is given; with a null
            // listener no click handler is set on the dialog here.
            alertDialog.setButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int buttonId = v.getId();
                    // Only clicks from a view whose id is 100 reach the caller's listener; clicks
                    // from any other id are ignored by this wrapper.
                    if(buttonId == 100) {
                        listener.onClick(v);
                    }
                }
            });
        }
        alertDialog.show();
    }
    /**************************************** Not King Card Warning *************************************************/

    /**************************************** Auto Identify Succ Dialog *************************************************/
    public static boolean showAutoIdentifySuccessDialog() {
        boolean shown = false;
        // Landscape calls return false without touching the flag, so the dialog can still appear
        // on a later call in portrait.
        if(!ScreenUtils.isLandscape()) {
            // This flag makes the dialog show-once: after it is set to true below, every later
            // call returns false for as long as the flag stays set.
            if(!PublicSettingManager2.getInstance().getPreferenceDownFlag("key_sim_auto_identify_succ_dlg_show", false)) {
                QbActivityBase activity = ActivityHandler.getInstance().getRecordActivity();
                // With no recorded activity there is no context for the image view, so nothing is
                // shown, the flag stays unset and the result is false.
                if(activity != null){
                    AlertDialog2 alertDialog = new DialogBuilder().setPositiveButton(ResourceUtils.getString(R.string.autoIdentifyTitle), 1).create();
                    QBImageView imageView = new QBImageView(activity);
                    // Full width and a fixed height from a dimension resource; the cast to
                    // LinearLayout.LayoutParams that follows holds only because these params are
                    // set here.
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ResourceUtils.getDimensionPixelOffset(R.dimen.autoIdentifyImageHeight)));
                    ((LinearLayout.LayoutParams)imageView.getLayoutParams()).bottomMargin = 1;
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageView.setImageNormalIds(R.drawable.autoIdentifySuccessImage);
                    imageView.setUseMaskForNightMode(true);
                    alertDialog.setCustomView(imageView);
                    alertDialog.show();
                    shown = true;

                    // The flag is written only after show() returns, so an exception while
                    // building or showing leaves it unset and a later call tries again.
                    PublicSettingManager2.getInstance().setPreferenceDownFlag("key_sim_auto_identify_succ_dlg_show", true);
                    // The statistic is recorded only on the call that actually shows the dialog,
                    // so it counts showings rather than attempts.
                    StatManager.getInstance().statUserAction("CANK17");
                }
            }
        }
        return shown;
    }
    /**************************************** Auto Identify Succ Dialog *************************************************/

    /**************************************** Use Traffic on WAP network *************************************************/
    private static boolean wapTrafficDialogShown = false;
    /**
     * wapTrafficDialogShown is static and nothing here resets it, so the notice appears at most
     * once while this class stays loaded, and later calls return false without building a dialog.
     */
    public static boolean showWapNetworkDialog() {
        boolean shown = false;
        if(!wapTrafficDialogShown) {
            DialogBuilder dialogBuilder = new DialogBuilder();
            dialogBuilder.setTitle((String) null);
            dialogBuilder.setMessage("WAP网络不能享受王卡免流量，请切换为NET网络，你可以在手机系统设置中“接入点名称(APN)”内切换。");
            dialogBuilder.setButtonText("我知道了");
            dialogBuilder.show();
            wapTrafficDialogShown = true;
            shown = true;
        }
        return shown;
    }
    /**************************************** Use Traffic on WAP network *************************************************/

    public static BottomShadowView createDividerView(Context context,final int startX,final int endInset){
        // The anonymous subclass copies the final parameters into fields and picks its paint color
        // only once, when the view is constructed.
        BottomShadowView line = new BottomShadowView(context,false) {
            private int _startX = startX;
            private int _endInset = endInset;
            private Paint _paint = new Paint();

            {
                // Wallpaper skins get a fixed color literal, and every other skin takes the
                // divider color resource.
                if (!SkinManager.getInstance().isWallpaperSkin()){
                    this._paint.setColor(ResourceUtils.getColor(R.color.dividerLineColor));
                }else{
                    this._paint.setColor(Color.parseColor("#ffe0e0e0"));
                }
                this._paint.setAntiAlias(true);
            }
            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                // Draws a strip along the bottom pixel row, from startX to endInset short of the
                // right edge, over any children; for example width 720, startX 40, endInset 16 and
                // height 1 give a rectangle from (40,0) to (704,1).
                canvas.drawRect(_startX,getHeight()-1,getWidth()-_endInset,getHeight(),this._paint);
            }
        };
        // The height is fixed at 1 pixel, so the strip covers the full height, and the background
        // color shows only left of startX and within endInset of the right edge.
        line.setLayoutParams(new ViewGroup.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 1));
        line.setBackgroundNormalIds(ImageResIds.NO_IMAGE,
                R.color.dividerBackgroundColor);
        return line;
    }
}
