package com.tencent.mtt.base.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.ui.base.SearchEditBox;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;

/**
 * The app's alert: an optional icon and title, a content area (message, tips, input box or views
 * the caller adds) and up to three buttons in a row. The buttons have the ids ID_POSITIVE (100),
 * ID_NEGATIVE (101) and ID_NEUTRAL (102); a click goes to the button listener with the button as
 * its view, then dismisses the dialog unless setAutoDismiss(false). A button's style 3 draws it as
 * the secondary choice, any other style as the main one.
 */
public class AlertDialog2 extends BaseDialog implements View.OnClickListener {

    public static final int ID_POSITIVE = 100;
    public static final int ID_NEGATIVE = 101;
    public static final int ID_NEUTRAL = 102;

    public static final int BUTTON_STYLE_MAIN = 1;
    public static final int BUTTON_STYLE_SECONDARY = 3;

    protected final QBLinearLayout mRoot;
    protected final QBImageView mTitleIcon;
    protected final QBTextView mTitleView;
    protected final QBLinearLayout mContentLayout;
    protected final ScrollView mContentScroll;
    protected final View mButtonDivider;
    protected final QBLinearLayout mButtonLayout;
    private final QBTextView[] mButtons = new QBTextView[3];
    private QBTextView mMessageView;

    private View.OnClickListener mButtonListener;
    private boolean mAutoDismiss = true;
    private boolean mFullWidth;
    private boolean mShowButtons = true;
    private int mContentMaxHeight;

    public AlertDialog2(Context context, String title, String positive, String negative) {
        this(context, title, positive, BUTTON_STYLE_MAIN, negative, BUTTON_STYLE_SECONDARY, null, 0,
                Style.WHITE_WITHOUT_HEADER, true, (byte) 0, -1, null, false);
    }

    /**
     * @param style the look; only WHITE_WITHOUT_HEADER is drawn
     * @param cancelable whether back and an outside touch may cancel it
     * @param contentType, contentMaxHeight, contentView, fullWidth: how the content area is set up:
     *            contentMaxHeight in pixels (-1 for none), contentView added as content when not
     *            null, fullWidth making the dialog as wide as the screen. contentType is kept for
     *            callers and changes nothing here.
     */
    public AlertDialog2(Context context, String title, String positive, int positiveStyle, String negative,
                        int negativeStyle, String neutral, int neutralStyle, Style style, boolean cancelable,
                        byte contentType, int contentMaxHeight, View contentView, boolean fullWidth) {
        super(context);
        Context ctx = getContext();
        int padding = ResourceUtils.getDimensionPixelSize(R.dimen.ui_dialog_padding);

        mRoot = new QBLinearLayout(ctx);
        mRoot.setOrientation(LinearLayout.VERTICAL);
        mRoot.setBackgroundColor(ResourceUtils.getColor(R.color.ui_dialog_background));

        mTitleIcon = new QBImageView(ctx);
        mTitleIcon.setVisibility(View.GONE);
        LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        iconLp.gravity = Gravity.CENTER_HORIZONTAL;
        iconLp.topMargin = padding;
        mRoot.addView(mTitleIcon, iconLp);

        mTitleView = new QBTextView(ctx);
        mTitleView.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.ui_dialog_title_text_size));
        mTitleView.setTextColor(ResourceUtils.getColor(R.color.ui_dialog_title_text));
        mTitleView.setGravity(Gravity.CENTER);
        mTitleView.setPadding(padding, padding, padding, 0);
        mTitleView.setVisibility(View.GONE);
        mRoot.addView(mTitleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mContentScroll = new ScrollView(ctx) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                if (mContentMaxHeight > 0) {
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(mContentMaxHeight, MeasureSpec.AT_MOST);
                }
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        };
        mContentLayout = new QBLinearLayout(ctx);
        mContentLayout.setOrientation(LinearLayout.VERTICAL);
        mContentLayout.setPadding(padding, padding, padding, padding);
        mContentScroll.addView(mContentLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mRoot.addView(mContentScroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        mButtonDivider = new View(ctx);
        mButtonDivider.setBackgroundColor(ResourceUtils.getColor(R.color.ui_dialog_divider));
        mRoot.addView(mButtonDivider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        mButtonLayout = new QBLinearLayout(ctx);
        mButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
        mRoot.addView(mButtonLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ResourceUtils.getDimensionPixelSize(R.dimen.ui_dialog_button_height)));

        setContentView(mRoot);
        setTitle(title);
        // The order on screen is negative, neutral, positive: the main choice sits on the right.
        setButton(1, ID_NEGATIVE, negative, negativeStyle);
        setButton(2, ID_NEUTRAL, neutral, neutralStyle);
        setButton(0, ID_POSITIVE, positive, positiveStyle);
        setCancelable(cancelable);
        mContentMaxHeight = contentMaxHeight;
        if (contentView != null) {
            addContent(contentView);
        }
        mFullWidth = fullWidth;
    }

    // ---- buttons

    /** Puts (or removes, for null text) the button of slot, with id and style. */
    protected void setButton(int slot, int id, String text, int style) {
        QBTextView button = mButtons[slot];
        if (text == null) {
            if (button != null) {
                mButtonLayout.removeView(button);
                mButtons[slot] = null;
            }
            updateButtonRow();
            return;
        }
        if (button == null) {
            button = new QBTextView(getContext());
            button.setId(id);
            button.setGravity(Gravity.CENTER);
            button.setSingleLine(true);
            button.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.ui_dialog_button_text_size));
            button.setBackgroundNormalPressIds(0, 0, 0, R.color.ui_dialog_button_pressed);
            button.setOnClickListener(this);
            mButtons[slot] = button;
            mButtonLayout.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        button.setText(text);
        button.setTextColor(ResourceUtils.getColor(style == BUTTON_STYLE_SECONDARY
                ? R.color.ui_dialog_button_secondary_text : R.color.ui_dialog_button_text));
        updateButtonRow();
    }

    private void updateButtonRow() {
        boolean any = mShowButtons && (mButtons[0] != null || mButtons[1] != null || mButtons[2] != null);
        mButtonLayout.setVisibility(any ? View.VISIBLE : View.GONE);
        mButtonDivider.setVisibility(any ? View.VISIBLE : View.GONE);
    }

    public QBTextView getPositiveButton() {
        return mButtons[0];
    }

    public QBTextView getNegativeButton() {
        return mButtons[1];
    }

    /** Sets the text of the only (or main) button. */
    public void setButtonText(String text) {
        if (mButtons[0] != null) {
            mButtons[0].setText(text);
        } else if (mButtons[1] != null) {
            mButtons[1].setText(text);
        }
    }

    /** false hides the button row whatever buttons it has. */
    public void setShowButtons(boolean show) {
        mShowButtons = show;
        updateButtonRow();
    }

    @Override
    public void onClick(View v) {
        if (mButtonListener != null) {
            mButtonListener.onClick(v);
        }
        if (mAutoDismiss) {
            dismiss();
        }
    }

    public void setOnButtonClickListener(View.OnClickListener listener) {
        mButtonListener = listener;
    }

    public void setButtonClickListener(View.OnClickListener listener) {
        setOnButtonClickListener(listener);
    }

    public void setClickListener(View.OnClickListener listener) {
        setOnButtonClickListener(listener);
    }

    public void setButtonListener(View.OnClickListener listener) {
        setOnButtonClickListener(listener);
    }

    /** true (the default): a button click dismisses the dialog after the listener ran. */
    public void setAutoDismiss(boolean autoDismiss) {
        mAutoDismiss = autoDismiss;
    }

    // ---- title

    @Override
    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
        mTitleView.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void setTitleVisible(boolean visible) {
        mTitleView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setHeaderShown(boolean shown) {
        setTitleVisible(shown);
    }

    /** The icon above the title; large draws it at its own size, else at the title's height. */
    public void setTitleIcon(Drawable icon, boolean large) {
        mTitleIcon.setImageDrawable(icon);
        mTitleIcon.setVisibility(icon == null ? View.GONE : View.VISIBLE);
        if (icon != null && !large) {
            int size = ResourceUtils.getDimensionPixelSize(R.dimen.ui_dialog_button_height);
            mTitleIcon.setImageSize(size, size);
        }
    }

    // ---- content

    private QBTextView messageView() {
        if (mMessageView == null) {
            mMessageView = new QBTextView(getContext());
            mMessageView.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.ui_dialog_message_text_size));
            mMessageView.setTextColor(ResourceUtils.getColor(R.color.ui_dialog_message_text));
            mMessageView.setGravity(Gravity.CENTER);
            mContentLayout.addView(mMessageView, 0, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return mMessageView;
    }

    public void setMessage(String message) {
        messageView().setText(message);
    }

    /** message in color (a colour value) at textSize pixels. */
    public void setMessage(String message, int color, int textSize) {
        QBTextView view = messageView();
        view.setText(message);
        view.setTextColor(color);
        view.setTextSize(textSize);
    }

    public void setMessageText(String message) {
        setMessage(message);
    }

    public void setMessageColor(int color) {
        messageView().setTextColor(color);
    }

    public void setContentText(String text) {
        setMessage(text);
    }

    /** center false aligns the text to the left. */
    public void setContentText(String text, boolean center) {
        setMessage(text);
        mMessageView.setGravity(center ? Gravity.CENTER : Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    /** A line of small text below the message: colorId a colour resource, textSize in pixels. */
    public void addTip(String text, int colorId, int textSize) {
        QBTextView tip = new QBTextView(getContext());
        tip.setText(text);
        tip.setTextColorNormalIds(colorId);
        tip.setTextSize(textSize);
        tip.setGravity(Gravity.CENTER);
        addContent(tip);
    }

    /** A tip line under the message, centred or left-aligned. */
    public void setTipsText(String text, boolean center) {
        QBTextView tip = new QBTextView(getContext());
        tip.setText(text);
        tip.setTextColor(ResourceUtils.getColor(R.color.ui_dialog_message_text));
        tip.setGravity(center ? Gravity.CENTER : Gravity.LEFT);
        addContent(tip);
    }

    /** Adds view below the content so far. */
    public void addContent(View view) {
        mContentLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** A text view holding text below the content so far, returned for styling. */
    public QBTextView addTextContent(String text) {
        QBTextView view = new QBTextView(getContext());
        view.setText(text);
        view.setTextColor(ResourceUtils.getColor(R.color.ui_dialog_message_text));
        addContent(view);
        return view;
    }

    /** Adds view below the content so far, keeping its own layout params. */
    public void addContentItem(View view) {
        mContentLayout.addView(view);
    }

    /** Makes view the whole content. */
    public void setCustomContent(View view) {
        mContentLayout.removeAllViews();
        mMessageView = null;
        addContent(view);
    }

    public void setCustomView(View view) {
        setCustomContent(view);
    }

    /** An input box below the content, holding text. */
    public SearchEditBox addInputBox(String text) {
        SearchEditBox box = new SearchEditBox(getContext());
        if (text != null) {
            box.setInputText(text);
        }
        addContent(box);
        return box;
    }

    public void setContentScrollable(boolean scrollable) {
        mContentScroll.setVerticalScrollBarEnabled(scrollable);
    }

    /** The content area grows at most to height pixels and scrolls beyond it. */
    public void setContentMaxHeight(int height) {
        mContentMaxHeight = height;
    }

    /** true makes the dialog as wide as the screen. */
    public void setFullWidth(boolean fullWidth) {
        mFullWidth = fullWidth;
    }

    @Override
    public void show() {
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setLayout(mFullWidth ? ViewGroup.LayoutParams.MATCH_PARENT
                    : ResourceUtils.getDimensionPixelSize(R.dimen.ui_dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        super.show();
    }
}
