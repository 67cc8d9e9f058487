/*
 * Builds an about page as a settings page: a header block with the app logo, the app name and a
 * fixed version label, followed by a block of three tappable rows. Everything is created once,
 * from the constructor, through initViews. The rows carry the ID constants as view ids and share
 * this object as their click listener, so onClick routes each tap by id. The logo has its own
 * listeners: a tap counter kept in lastClickTime and clickCount opens a hidden internal page after
 * ten quick taps, and a long press copies the device GUID to the clipboard.
 */
package com.tencent.mtt.browser.video.feedsvideo.page;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.external.setting.facade.SettingPage;
import com.tencent.mtt.browser.setting.item.SettingItemView;
import com.tencent.mtt.base.wup.GuidManager;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;

public class AboutView extends SettingPage implements View.OnClickListener {

    /**
     * View ids given to the three rows. onClick compares v.getId() against them, so the three
     * values must differ from each other.
     */
    final int ID_PROTOCOL = 1;
    final int ID_CONTACT = 2;
    final int ID_RATE = 3;

    /**
     * Dimensions
     */
    final int topMargin = ResourceUtils.getDimen(R.dimen.topMargin);
    final int titleTopMargin = ResourceUtils.getDimen(R.dimen.titleTopMargin);
    final int sideMargin = ResourceUtils.getDimen(R.dimen.sideMargin);
    final int titleTextSize = ResourceUtils.getDimen(R.dimen.titleTextSize);
    final int padding = ResourceUtils.getDimen(R.dimen.headerPadding);
    final int logoSize = ResourceUtils.getDimen(R.dimen.logoSize);
    final int versionTextSize = ResourceUtils.getDimen(R.dimen.versionTextSize);

    /**
     * Shared by the dispatchDraw overrides of all three rows to paint their bottom divider;
     * initViews creates it before any row exists, so it is never null when a row draws.
     */
    private Paint dividerPaint;


    /**
     * Field initializers, including the dimension lookups above, run after super(context) returns
     * and before this body, so every dimension is set when initViews reads it.
     */
    public AboutView(Context context) {
        super(context);

        initViews();
    }

    /**
     * Adds two direct children in order: the header block first, then the row block.
     */
    private void initViews() {
        Context context = getContext();

        dividerPaint = new Paint();
        dividerPaint.setColor(ResourceUtils.getColor(R.color.dividerColor));
        dividerPaint.setAntiAlias(true);

        // Header block: a full-width vertical column, centered horizontally, with equal top and
        // bottom padding. It holds the logo, title and version in that order.
        QBLinearLayout container1 = new QBLinearLayout(context);
        container1.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container1.setOrientation(LinearLayout.VERTICAL);
        container1.setGravity(Gravity.CENTER_HORIZONTAL);
        container1.setPadding(0, padding, 0, padding);
        container1.setBackgroundNormalIds(0, R.color.headerBackground);
        addView(container1);

        // logo
        QBImageView logoImageView = new QBImageView(context);
        logoImageView.setLayoutParams(new LinearLayout.LayoutParams(logoSize, logoSize));
        logoImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        logoImageView.setImageNormalIds(R.drawable.appLogo);
        // The counter state lives in the outer fields lastClickTime and clickCount, so it survives
        // between taps.
        logoImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // ten quick taps open the info page
                long currentTime = System.currentTimeMillis();
                // Example: taps at 0, 400 and 900 ms give counts 1, 2 and 3; a next tap at 2100 ms
                // is more than 1000 ms after the previous one and restarts at 1. The gap is
                // measured from the previous tap, not from the first. Because lastClickTime starts
                // at 0, the very first tap always starts a new run at 1.
                if (currentTime - lastClickTime > 1000) {
                    clickCount = 1;
                } else {
                    clickCount++;
                }
                lastClickTime = currentTime;
                // Resetting to 0 means an eleventh quick tap counts as 1, so the page opens again
                // only after ten more quick taps.
                if(clickCount == 10) {
                    clickCount = 0;
                    WindowRequest request = new WindowRequest("qb://info");
                    request.dispatch();
                }
            }
        });
        logoImageView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Puts the GUID as hex text on the system clipboard under a plain-text clip and
                // shows a toast for 3000 ms. Returning false reports the long press as not
                // consumed.
                ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", GuidManager.getInstance().getGuidHex());
                clipboardManager.setPrimaryClip(clip);
                MttToaster.show("GUID已复制到剪切板", 3000);
                return false;
            }
        });
        container1.addView(logoImageView);

        // 文字描述
        QBTextView titleTextView = new QBTextView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = titleTopMargin;
        titleTextView.setLayoutParams(layoutParams);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setTextSize(titleTextSize);
        titleTextView.setTextColorNormalIds(R.color.titleText);
        titleTextView.setText(ResourceUtils.getString(R.string.appName));
        container1.addView(titleTextView);

        // 版本
        QBTextView versionTextView = new QBTextView(context);
        versionTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        versionTextView.setGravity(Gravity.CENTER);
        versionTextView.setTextSize(versionTextSize);
        versionTextView.setTextColor(0xFF9B9B9B);
        versionTextView.setText("V1.2.1");
        container1.addView(versionTextView);

        // Row block: a second full-width vertical column, pushed below the header by topMargin.
        QBLinearLayout container2 = new QBLinearLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = topMargin;
        container2.setLayoutParams(params);
        container2.setOrientation(LinearLayout.VERTICAL);
        addView(container2);


        // 相关协议
        SettingItemView protocolItem = new SettingItemView(context, 103, itemConfig) {
            @Override
            public void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);

                // Drawn after super.dispatchDraw, so the 1-pixel line sits on top of the row's
                // children along its bottom edge, inset by sideMargin at both ends.
                canvas.drawRect(sideMargin, getHeight() - 1, getWidth() - sideMargin, getHeight(), dividerPaint);
            }
        };
        protocolItem.setId(ID_PROTOCOL);
        protocolItem.setOnClickListener(this);
        protocolItem.setText("下饭视频协议");
        container2.addView(protocolItem);

        // 联系我们
        SettingItemView contactItem = new SettingItemView(context, 103, itemConfig) {

            @Override
            public void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);

                canvas.drawRect(sideMargin, getHeight() - 1, getWidth() - sideMargin, getHeight(), dividerPaint);
            }
        };
        contactItem.setId(ID_CONTACT);
        contactItem.setOnClickListener(this);

        contactItem.setText("联系我们");
        container2.addView(contactItem);

        // 去评分
        SettingItemView rateUsItem = new SettingItemView(context, 103, itemConfig) {
            @Override
            public void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);

                canvas.drawRect(sideMargin, getHeight() - 1, getWidth() - sideMargin, getHeight(), dividerPaint);
            }
        };
        rateUsItem.setId(ID_RATE);
        rateUsItem.setOnClickListener(this);
        rateUsItem.setText("去评分");
        container2.addView(rateUsItem);
    }

    /**
     * Shared state of the logo tap counter: the time of the previous tap in milliseconds and the
     * number of taps in the current run. Only the logo click listener reads or writes them.
     */
    long lastClickTime = 0;
    int clickCount = 0;

    @Override
    public void onClick(View v) {
        // The protocol and contact rows each open an internal page in a new window through
        // WindowRequest, with the same open type and window type.
        int id = v.getId();
        if (id == ID_PROTOCOL) {
            WindowRequest request = new WindowRequest("qb://usercenter/protocol");
            request.setOpenType(1).setWindowType((byte) 0).setNewWindow(true).dispatch();
        }  else if (id == ID_CONTACT) {
            WindowRequest request = new WindowRequest("qb://usercenter/contact");
            request.setOpenType(1).setWindowType((byte) 0).setNewWindow(true).dispatch();
        } else if (id == ID_RATE) {
            // The rate row asks a store app for this package's details page, built from the
            // application context's package name. FLAG_ACTIVITY_NEW_TASK is set because an
            // application context starts the activity outside any existing task.
            Context context = ContextHolder.getAppContext();
            String pkgName = context.getPackageName();
            Uri uri = Uri.parse("market://details?id=" + pkgName);
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(marketIntent);
            } catch (Exception ex) {
                ex.printStackTrace();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("market://search?q=" + pkgName));
                try {
                    context.startActivity(i);
                } catch (Exception nopackage) {
                    nopackage.printStackTrace();
                    MttToaster.show("您的手机没有安装Android应用市场", Toast.LENGTH_SHORT);
                }
            }
        }
    }


}
