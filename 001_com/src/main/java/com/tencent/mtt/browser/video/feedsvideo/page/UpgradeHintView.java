/*
 * Full-screen upgrade prompt built in code from an UpgradeRsp carried in a Bundle. The constructor
 * reads the response, then lays out three parts in one relative layout: a top block, a description
 * block below it and a hint pinned to the bottom. The top block holds the app icon, the name,
 * summary and pay item texts, and an upgrade button. The button either hands a downloaded file to
 * the package installer through ApkInstallJumpActivity, or asks the upgrade service to install and
 * then cancel. Text views override switchSkin so their colours reload when the skin changes.
 */
package com.tencent.mtt.browser.video.feedsvideo.page;

import MTT.UpgradeRsp;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.common.http.MimeTypeMap;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.res.MttResources;
import com.tencent.mtt.base.utils.ApkInstallJumpActivity;
import com.tencent.mtt.browser.update.facade.IUpgradeService;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.uifw2.base.ui.widget.BottomShadowView;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ScrollNotifyFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.StyledTextView;

import java.io.File;
import java.util.regex.Pattern;
import com.tencent.xiafan.R;


@SuppressWarnings("deprecation")
public class UpgradeHintView extends ScrollNotifyFrameLayout {

    /**
     * Pixel size shared by the name, the description title and the description body texts.
     */
    private int textSize = MttResources.getDimensionPixelSize(R.dimen.fontsize45);
    private UpgradeRsp upgradeRsp;
    /**
     * One drawable instance is shared by the divider view. Its alpha is set on the drawable
     * itself, both at build time and on each skin switch.
     */
    private Drawable divider = MttResources.getDrawable(R.drawable.upgrade_hint_divider); // 分隔线
    /**
     * View id given to the top block. addDescription positions its block BELOW this id, so the two
     * must match.
     */
    int layoutId = 1;
    int layoutId2 = 2;
    int layoutId3 = 3;

    public UpgradeHintView(Context context, Bundle data) {
        super(context);
        setBackgroundColor(0xFFF2F5FA);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The response must be read before initLayout, whose text views read gameName, summary,
        // payItem and pendingRequest from it. The bundle is expected to carry a non-null
        // UpgradeRsp under upgradeRsp.
        readUpgradeRsp(data);
        initLayout(context);

    }

    /**
     * Root relative layout. It is created in initLayout and used by the add methods, so those must
     * run after it is set.
     */
    QBRelativeLayout fl;
    private void initLayout(Context context) {
        // Clears earlier children so that a repeated call rebuilds the layout instead of stacking
        // a second copy.
        removeAllViews();

        fl = new QBRelativeLayout(getContext());
        fl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        addView(fl, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        addUpgradeButton(context);
        addDescription();
        addBottomHint();
    }
    
    void addBottomHint() {
        
        // Reloads the hint colour from resources on every skin change, then runs the base skin
        // handling.
        QBTextView fl3 = new QBTextView(getContext()) {
            @Override
            public void switchSkin() {
                setTextColor(MttResources.getColor(R.color.upgrade_hint_bottom_text_color));
                super.switchSkin();
            }
        };
        
        fl3.setPadding(0, 0, 0, MttResources.getDimensionPixelSize(R.dimen.upgrade_hint_bottom_text_padding_bottom));
        fl3.setTextColor(MttResources.getColor(R.color.upgrade_hint_bottom_text_color));
        
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        
        fl3.setText(MttResources.getString(R.string.upgrade_hint_bottom_text));
        fl3.setTextSize(MttResources.getDimensionPixelSize(R.dimen.fontsize_hint));
        // Centred horizontally and pinned to the bottom of fl, independent of the blocks above.
        relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
        fl3.setGravity(Gravity.CENTER_HORIZONTAL);
        fl.addView(fl3, relativeParams);
    }
    
    
    private void addUpgradeButton(Context context) {
        QBLinearLayout fl2 = new QBLinearLayout(getContext());
        
        fl2.setOrientation(QBLinearLayout.VERTICAL);
        // The top block has a fixed height from resources. It is pinned to the top of fl, with
        // equal left and right margins taken from the same dimension.
        RelativeLayout.LayoutParams lpFl2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MttResources.getDimensionPixelSize(R.dimen.upgrade_hint_upper_layout_height));
        lpFl2.setMargins(MttResources.getDimensionPixelOffset(R.dimen.upgrade_hint_upper_layout_marginLeft), MttResources.getDimensionPixelSize(R.dimen.upgrade_hint_upper_layout_margin_top), MttResources.getDimensionPixelOffset(R.dimen.upgrade_hint_upper_layout_marginLeft),
            MttResources.getDimensionPixelSize(R.dimen.upgrade_hint_upper_layout_margin_bottom));
        fl2.setBackgroundColor(0xFFF2F5FA);
        lpFl2.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
        fl2.setId(layoutId);
        fl.addView(fl2, lpFl2);

        // top image icon
        QBLinearLayout fl22 = new QBLinearLayout(getContext()) ;
        // Horizontal row holding the app icon and, to its right, the column of name, summary and
        // pay item texts.
        LinearLayout.LayoutParams lpFl22 = new LinearLayout.LayoutParams(MttResources.getDimensionPixelSize(R.dimen.upgrade_hint_icon_layout_width), MttResources.getDimensionPixelSize(R.dimen.upgrade_hint_icon_layout_height));
        lpFl22.topMargin = MttResources.getDimensionPixelSize(R.dimen.upgrade_hint_icon_layout_margin_top);
        lpFl22.gravity = Gravity.CENTER_HORIZONTAL;
        fl22.setGravity(Gravity.CENTER_HORIZONTAL);
        fl22.setOrientation(LinearLayout.HORIZONTAL);
        fl2.addView(fl22, lpFl22);
        
        QBImageView imageView = new QBImageView(getContext());
        imageView.setUseMaskForNightMode(true);
        LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams(MttResources.getDimensionPixelSize(R.dimen.upgrade_hint_icon_width), MttResources.getDimensionPixelSize(R.dimen.upgrade_hint_icon_height));
        imageView.setImageDrawable(MttResources.getDrawable(R.drawable.app_icon));
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        fl22.addView(imageView, lpImage);
        
        QBLinearLayout linearLayout2 = new QBLinearLayout(getContext());

        linearLayout2.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams ll2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        ll2.leftMargin = MttResources.getDimensionPixelSize(R.dimen.upgrade_hint_info_margin_left);
        // The game name is shortened to the title's maximum width at textSize, using end
        // truncation, before it is shown.
        linearLayout2.addView(createTextView(StringUtils.getWrapString(upgradeRsp.gameName, textSize,
                MttResources.getDimensionPixelSize(R.dimen.upgrade_hint_title_max_width), TextUtils.TruncateAt.END),
                R.color.upgrade_hint_info_text_color, textSize));
        fl22.addView(linearLayout2, ll2);
        

        // Summary and pay item are shown as a resource label followed by the raw field. A null
        // field is appended as the text null.
        linearLayout2.addView(createTextView(MttResources.getString(R.string.upgrade_hint_summary_label) + upgradeRsp.summary, R.color.upgrade_hint_info_text_color, MttResources.getDimensionPixelSize(R.dimen.fontsize_info)));
        linearLayout2.addView(createTextView(MttResources.getString(R.string.upgrade_hint_pay_item_label) + upgradeRsp.payItem, R.color.upgrade_hint_info_text_color, MttResources.getDimensionPixelSize(R.dimen.fontsize_info)));


        //更新按钮
        StyledTextView button = new StyledTextView(context);
        button.setStyle(4);
        IUpgradeService server = QBContext.getInstance().getService(IUpgradeService.class);
        // The label reflects the upgrade state only at build time and is not updated later. The
        // click handler queries the state again.
        boolean b = server.isUpgrading();
        if (b) {
            button.setText(MttResources.getString(R.string.upgrade_hint_button_upgrading));
        } else {
            button.setText(MttResources.getString(R.string.upgrade_hint_button_default));
        }
        
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(MttResources.getDimensionPixelSize(R.dimen.upgrade_hint_button_width), MttResources.getDimensionPixelSize(R.dimen.upgrade_hint_button_height));
        layoutParams.topMargin = MttResources.getDimensionPixelSize(R.dimen.upgrade_hint_button_margin_top);
        layoutParams.bottomMargin = MttResources.getDimensionPixelSize(R.dimen.upgrade_hint_button_margin_bottom);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        
        fl2.addView(button, layoutParams);
        button.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                IUpgradeService server = QBContext.getInstance().getService(IUpgradeService.class);
                boolean b = server.isUpgrading();
                // While an upgrade is in progress, the upgrade URL is treated as a local file path
                // and passed to installPackage with showDlg true. Otherwise installUpgrade runs
                // first and cancelUpgrade right after it.
                if (b) {
                    installPackage(QBContext.getInstance().getService(IUpgradeService.class).getUpgradeUrl(), null, null, true, 3);
                } else {
                    IUpgradeService updateMng = QBContext.getInstance().getService(IUpgradeService.class);
                    updateMng.installUpgrade();
                    QBContext.getInstance().getService(IUpgradeService.class).cancelUpgrade();
                }
            }
        });
    }
    
    
    
    /**
     * Builds an ACTION_VIEW intent for a local file. It launches that intent only when the path is
     * non-empty, the file exists and the path ends with .apk.
     */
    public void installPackage(final String installFile, final String packName, final String extName,
            final boolean showDlg, int from) {
        if (!TextUtils.isEmpty(installFile)) {
        final File apkFile = new File(installFile);
        if (apkFile.exists()) {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
            if(!installFile.endsWith(".apk"))
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            
            intent.putExtra("internal_back", showDlg);

            if (!TextUtils.isEmpty(packName)) {
                intent.putExtra(Intent.EXTRA_INSTALLER_PACKAGE_NAME, packName);
            }

            // An empty extName falls back to the extension taken from the path. A null result
            // becomes an empty string, so the epub check below cannot throw.
            String ext = extName;
            if (TextUtils.isEmpty(ext)) {
                ext = FileUtils.getFileExt(installFile);
                if (ext == null)
                    ext = "";
            }

            try {
                String type = getMimeType(ext);
                // When the MIME lookup has no entry for epub, the type is set to
                // application/epub+zip. Other unknown extensions leave the type null.
                if (type == null && ext.equals("epub") )
                    type = "application/epub+zip";
                intent.setDataAndType(Uri.fromFile(apkFile), type);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Any exception while starting the installer is caught and ignored.
            try {
                if(installFile.endsWith(".apk")){
                    startApkInstall(installFile, intent);
                }
            } catch (Exception e) {
            }
        }
        }

    }
    
    /**
     * Wraps the prepared view intent as the extra install inside an intent for
     * ApkInstallJumpActivity, and starts it from the application context.
     */
    static void startApkInstall(final String installFile, final Intent intent) {
        Intent startActivity = new Intent(ContextHolder.getAppContext(), ApkInstallJumpActivity.class);
        // The data URI is install followed by the current time in milliseconds, such as
        // install1234567, so each launch carries a different data value.
        startActivity.setData(Uri.parse("install" + System.currentTimeMillis()));
        startActivity.putExtra("install", intent);
        ContextHolder.getAppContext().startActivity(startActivity);
    }
    
    /**
     * Delegates to the shared MimeTypeMap singleton; installPackage treats a null result as an
     * unknown type.
     */
    public String getMimeType(String extension) {
        MimeTypeMap mine = MimeTypeMap.getSingleton();
        return mine.getMimeTypeFromExtension(extension);
    }
    
    /**
     * Creates a wrap-content, left-aligned text view whose colour is read from colorId at creation
     * and again after each skin switch. colorId is final so the override can read it.
     */
    private QBTextView createTextView(String text, final int colorId, int textSize) {
        QBTextView textView = new QBTextView(getContext()) {
            @Override
            public void switchSkin() {
                super.switchSkin();
                setTextColor(MttResources.getColor(colorId));
            }
        };
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setText(text);
        textView.setTextSize(textSize);
        textView.setTextColor(MttResources.getColor(colorId));
        textView.setGravity(Gravity.LEFT);
        textView.setLayoutParams(layoutParams);
        return textView;
    }
    
    private void addDescription() {
        QBLinearLayout linearLayout = new QBLinearLayout(getContext());
        
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams lpRl2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // Places the description block directly under the top block, found by its view id.
        lpRl2.addRule(RelativeLayout.BELOW, layoutId);

        fl.addView(linearLayout, lpRl2);

        QBTextView textView = createTextView(MttResources.getString(R.string.upgrade_hint_desc_title), R.color.upgrade_hint_info_text_color, textSize);
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) textView.getLayoutParams();
        // Reuses the layout params that createTextView set, adding a left margin and a bottom gap
        // under the title.
        layoutParams1.setMargins(MttResources.getDimensionPixelOffset(R.dimen.upgrade_hint_desc_margin_horizontal), 0, 0, MttResources.getDimensionPixelOffset(R.dimen.upgrade_hint_desc_title_margin_bottom));
        linearLayout.addView(textView, layoutParams1);

        // The divider is added only when the drawable loaded. Its height is the drawable's
        // intrinsic height.
        if (divider != null) {
            BottomShadowView footerView = new BottomShadowView(getContext()) {
                @Override
                public void switchSkin() {
                    divider.setAlpha(MttResources.getAlpha(R.color.upgrade_hint_divider_alpha));
                    setBackgroundDrawable(divider);
                    super.switchSkin();
                }
            };
            footerView.setBackgroundDrawable(divider);
            divider.setAlpha(MttResources.getAlpha(R.color.upgrade_hint_divider_alpha));
            LinearLayout.LayoutParams hLineParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,divider.getIntrinsicHeight());
            hLineParam.leftMargin = MttResources.getDimensionPixelOffset(R.dimen.upgrade_hint_divider_margin_left);
            hLineParam.rightMargin = MttResources.getDimensionPixelOffset(R.dimen.upgrade_hint_divider_margin_right);
            linearLayout.addView(footerView, hLineParam);
        }
        QBTextView scrollView = new QBTextView(getContext()) {
            @Override
            public void switchSkin() {
                setTextColor(MttResources.getColor(R.color.upgrade_hint_desc_text_color));
                super.switchSkin();
            }
        };;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        scrollView.setTextColor(MttResources.getColor(R.color.upgrade_hint_desc_text_color));
        layoutParams.setMargins(MttResources.getDimensionPixelOffset(R.dimen.upgrade_hint_desc_margin_horizontal), MttResources.getDimensionPixelOffset(R.dimen.upgrade_hint_desc_margin_top), MttResources.getDimensionPixelOffset(R.dimen.upgrade_hint_desc_margin_horizontal), 0);
        scrollView.setTextSize(textSize);

        // Each line feed in pendingRequest becomes a carriage return plus a line feed, so two
        // lines a and b stay two lines with CRLF between them.
        scrollView.setText(Pattern .compile("\n").matcher(upgradeRsp.pendingRequest).replaceAll("\r\n"));
        scrollView.setLineSpacing(MttResources.getDimensionPixelOffset(R.dimen.upgrade_hint_desc_line_spacing), 1.0f);
        linearLayout.addView(scrollView, layoutParams);
    }
    
    /**
     * Reads the serialized response stored under upgradeRsp. With a null bundle or no entry,
     * upgradeRsp stays null.
     */
    private void readUpgradeRsp(Bundle data) {
        if (data != null) {
            upgradeRsp = (UpgradeRsp) data.getSerializable("upgradeRsp");
            if (upgradeRsp == null) {
            }
        }
    }
}
