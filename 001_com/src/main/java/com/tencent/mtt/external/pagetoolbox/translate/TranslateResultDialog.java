/*
 * Shows a translation in a scrollable alert dialog with no header. The source text is the title,
 * the translation is converted from HTML to plain text below it, and a right-aligned link line
 * comes last. The constructor stores the texts and listener, then builds the title, content and
 * link in that order and installs the button handler. Tapping the link notifies the listener,
 * closes the dialog and opens one of two fixed pages; the choice comes from the same setting that
 * TranslateTask uses to pick its server. The copy button puts the plain-text translation on the
 * clipboard, or the source text when the translation is empty.
 */
package com.tencent.mtt.external.pagetoolbox.translate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.base.dialog.DialogTheme;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.base.utils.ViewUtils;
import com.tencent.mtt.browser.inputmethod.facade.IClipboardManager;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.external.pagetoolbox.facade.PageToolboxListener;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;

public class TranslateResultDialog extends com.tencent.mtt.base.dialog.QBAlertDialog {
    private String sourceText;
    private String sourceHtml;
    /**
     * Link target when "key_translate_use_fanyijun" is true, which is also the setting's default.
     */
    private final String fanyiUrl = "http://m.translate.example/?ADTAG=mqb.menu";
    private final String icibaUrl = "http://redirect.example/h?id=6116&type=site&b=adr_plugin&d=7&u=http%3A%2F%2Fwap.iciba.com%2F&f=6116";
    private PageToolboxListener listener;

    public TranslateResultDialog(Context context, String text, String htmlContent, PageToolboxListener cb) {
        // Only cancel and copy labels are given here; the listener installed by setupClickHandler
        // tells the two buttons apart by view id.
        super(context, null, ResourceUtils.getString(R.string.translate_button_cancel), 1, ResourceUtils.getString(R.string.translate_button_copy), 3, null, 0, DialogTheme.Style.WHITE_WITHOUT_HEADER, true, (byte) 101, -1, null, false);

        sourceText = text;
        sourceHtml = htmlContent;
        listener = cb;

        // Runs after the three fields are set, because addTitle and addContent read sourceText and
        // sourceHtml while building the views.
        initLayout();
    }

    private void initLayout() {
        setHeaderShown(false);
        setContentScrollable(true);

        addTitle();
        addContent();
        addTranslateLink();

        setupClickHandler();
    }

    private void addTitle() {
        QBTextView inputTextView = addTextContent(sourceText);
        inputTextView.setTextSize(ResourceUtils.getTextSize(R.dimen.text_size_title));
        inputTextView.setTextColorNormalIds(R.color.text_color_primary);
    }

    private void addContent() {
        // fromHtml strips the markup, so tags in the translation never appear as literal text; the
        // else branch below falls back to the raw HTML.
        String convertContent = Html.fromHtml(sourceHtml).toString();
        QBTextView contentTextView;
        if (convertContent != null) {
            contentTextView = addTextContent(convertContent);
        } else {
            contentTextView = addTextContent(sourceHtml);
        }

        // The cast assumes addTextContent gave the view LinearLayout params; setting topMargin on
        // that object spaces the translation below the title.
        LinearLayout.LayoutParams contentLayoutParams = (LinearLayout.LayoutParams)contentTextView.getLayoutParams();
        contentLayoutParams.topMargin = ResourceUtils.getDimension(R.dimen.margin_content_top);

        contentTextView.setTextSize(ResourceUtils.getTextSize(R.dimen.text_size_content));
        contentTextView.setTextColorNormalIds(R.color.text_color_content);
    }

    private void addTranslateLink() {
        // The row height comes from the link text-size dimension, scaled by ViewUtils, so the row
        // is sized to its text rather than wrapping content.
        LinearLayout.LayoutParams fanyiLinkLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                ViewUtils.getScaledSize(ResourceUtils.getDimensionPixelSize(R.dimen.text_size_link)));
        fanyiLinkLayoutParams.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.translate_link_margin_top);
        fanyiLinkLayoutParams.bottomMargin = ResourceUtils.getDimensionPixelSize(R.dimen.translate_link_margin_bottom);
        fanyiLinkLayoutParams.rightMargin = ResourceUtils.getDimensionPixelSize(R.dimen.translate_link_margin_right);

        QBTextView linkTextView = new QBTextView(getContext());
        // Read once and captured as final, so the label set below and the URL picked in onClick
        // always refer to the same site, even if the setting changes while the dialog is open.
        final boolean useFanyijun = PublicSettingManager2.getInstance().getBoolean("key_translate_use_fanyijun", true);
        if (useFanyijun) {
            linkTextView.setText(ResourceUtils.getString(R.string.translate_link_fanyijun));
        } else {
            linkTextView.setText(ResourceUtils.getString(R.string.translate_link_iciba));
        }
        linkTextView.setTextSize(ResourceUtils.getTextSize(R.dimen.text_size_link));
        linkTextView.setTextColorNormalIds(R.color.text_color_primary);
        linkTextView.highLight(ResourceUtils.getString(R.string.translate_link_highlight), R.color.text_color_highlight);
        linkTextView.setGravity(Gravity.RIGHT);
        linkTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(view.getId());
                }

                // The dialog is closed before navigating, so it does not stay on top of the page
                // that is opened.
                dismiss();

                String url = fanyiUrl;
                if (!useFanyijun) {
                    url = icibaUrl;
                }
                // open in a browser window when the main activity is in front, otherwise launch it with an intent
                if (ActivityHandler.getInstance().hasForegroundMainActivity()) {
                    WindowRequest windowRequest = new WindowRequest(url);
                    windowRequest.setOpenType(1).setFromWhere((byte) 9).load();
                } else {
                    // This path opens the URL through an explicit intent to the cached main
                    // activity class. FLAG_ACTIVITY_NEW_TASK is required because mContext may not
                    // be an Activity.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    intent.setPackage("com.tencent.xiafan");
                    intent.setClass(mContext, ActivityHandler.cachedClass);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            }
        });
        linkTextView.setLayoutParams(fanyiLinkLayoutParams);
        addContentItem(linkTextView);
    }

    private void setupClickHandler() {
        setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Id 100 only dismisses the dialog. Id 101 copies and then dismisses. Any other id
                // is ignored and leaves the dialog open.
                switch (view.getId()) {
                    case 100:
                        dismiss();
                        break;
                    case 101:
                        // The translation is converted the same way as in addContent, so the
                        // clipboard gets the text that was displayed. If it is empty, the source
                        // text is copied instead. If both are empty, nothing is copied. The toast
                        // appears only when the clipboard service is found.
                        String targetText = Html.fromHtml(sourceHtml).toString();
                        if (!TextUtils.isEmpty(targetText)) {
                            IClipboardManager cm = QBContext.getInstance().getService(IClipboardManager.class);
                            if (cm != null) {
                                cm.setText(targetText);
                                MttToaster.show(R.string.translate_copied_toast, 0);
                            }
                        } else {
                            if (!TextUtils.isEmpty(sourceText)) {
                                IClipboardManager cm = QBContext.getInstance().getService(IClipboardManager.class);
                                if (cm != null) {
                                    cm.setText(sourceText);
                                    MttToaster.show(R.string.translate_copied_toast, 0);
                                }
                            }
                        }

                        dismiss();
                        break;
                }
            }
        });
    }
}
