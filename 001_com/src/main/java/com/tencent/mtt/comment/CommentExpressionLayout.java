/*
 * Builds the bottom-anchored comment editor shown inside a dialog: a text box with cancel and
 * publish buttons, a live length counter, and a panel that swaps with the soft keyboard to show an
 * emoji grid, a sticker grid and a tab bar between them. Measure and layout callbacks compare the
 * view's height and top against earlier passes to tell whether the keyboard opened or closed, and
 * reuse that difference as the emoji panel's height. Text edits, emoji and sticker picks and topic
 * insertion all feed the shared canPublish and isPublishing flags that gate the publish click. The
 * CommentActionListener receives publish, cancel and emoji-toggle events, and the dialog is
 * dismissed on cancel.
 */
package com.tencent.mtt.comment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.base.EditTextCallback;
import com.tencent.mtt.base.ui.base.MttEditTextViewNew;
import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.mtt.external.circle.CircleSettings;
import com.tencent.mtt.external.circle.facade.TopicCallback;
import com.tencent.mtt.external.circle.publisher.topicEditor.TopicBuidler;
import com.tencent.mtt.uifw2.base.ui.widget.BottomShadowView;
import com.tencent.mtt.uifw2.base.ui.widget.ImageResIds;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;

import java.util.ArrayList;
import com.tencent.xiafan.R;

/**
 * 内容容器
 * emoji + 发布控件 + 输入控件
 */
public class CommentExpressionLayout extends QBLinearLayout  implements
        View.OnClickListener, EmojiPanel.EmojiPanelListener,
        EmojiGrid.EmojiGridListener, TopicBar.TopicBarListener, TopicSelector.TopicSelectorListener, TabBar.TabBarListener, TopicCallback {

    /**
     * Its icon shows the keyboard while the emoji panel is open and the emoji face otherwise, so a
     * tap switches to the other input mode.
     */
    public QBImageView emojiButton; // 展开emoji键盘button
    public QBImageView topicButton;
    public QBTextView publishButton;//发送button
    public QBTextView cancelButton;//取消button

    public QBTextView wordCountView;

    /**
     * Holds the comment text; its TextWatcher and OnKeyListener keep the counter, publish state
     * and emoji-code deletion in step with each edit.
     */
    public MttEditTextViewNew inputEditText;
    private FrameLayout.LayoutParams contentParams;//内容容器布局参数
    private FrameLayout.LayoutParams panelParams;// emoji面板布局参数

    private CommentActionListener listener;
    private QBFrameLayout contentFrame;//内容容器
    private QBLinearLayout toolbar;//工具bar
    private TabBar tabBar;// tab bar for select panel

    private EmojiPanel emojiPanel;// emoji小键盘
    public EmojiGrid emojiGrid;//emoji
    public EmojiGrid stickerGrid;
    private Dialog dialog;
    public View decorView;
    private LinearLayout.LayoutParams selfParams;

    public final String hintText = "优质评论将优先展示";
    private final int smallGap = ResourceUtils.dip(5);
    /**
     * True between a successful onPublish and resetPublishState; while set, cancel skips
     * listener.onCancel.
     */
    private boolean isPublishing;//是否已经发送
    /**
     * Read by the publish click; set by afterTextChanged, sticker picks, onIconClick,
     * setPublishing and resetPublishState.
     */
    private boolean canPublish;//是否可以发送

    public int maxHeight = Integer.MAX_VALUE;
    /**
     * Height in pixels the keyboard or emoji panel takes at the bottom; showEmojiPanel uses it as
     * the panel height.
     */
    public int bottomMargin = 0;
    /**
     * Height from the previous onMeasure; starts at 0, so the first pass gives a large negative
     * delta.
     */
    private int lastHeight;
    /**
     * Set by the caller; when true, onLayout and onSizeChanged show the emoji panel in place of
     * the keyboard.
     */
    public boolean keyboardShown;

    private static final int bottomPadding = ResourceUtils.dip(12);

    /**
     * Fixed height of the content frame holding the input, buttons, topic bar and toolbar.
     */
    private int contentHeight = ResourceUtils.dip(212);
    private int smallPadding = ResourceUtils.dip(12);
    private int sidePadding =ResourceUtils.dip(16);
    private int iconSize = ResourceUtils.dip(24);

    private boolean isTopicEnabled;
    /**
     * Top edge from the previous onLayout; its change is taken as the new bottomMargin.
     */
    public int lastTop;

    /**
     * Tab bar height, also reserved as bottom space on the emoji grid while the tab bar is
     * visible.
     */
    public static final int listHeight = ResourceUtils.dip(38);

    private boolean hasTabData = false;
    private boolean emojiEnabled;
    TopicBar topicBar=null;
    /**
     * 1 when the topic picker was opened by typing '#', 0 when opened from the topic button;
     * insertColoredText uses it to decide whether to overwrite the '#'.
     */
    int topicMode;
    /**
     * Tells showKeyboardDelayed whether to reopen the keyboard once the topic picker closes.
     */
    boolean topicInserted;


    public CommentExpressionLayout(Context context, Dialog dialog) {
        super(context);

        // Kept so cancel and background taps can dismiss the hosting dialog.
        this.dialog = dialog;
        try {
            decorView = ActivityHandler.getInstance().getRecordActivity().getWindow().getDecorView();
            selfParams = new LinearLayout.LayoutParams(-1, -1);
            super.setOrientation(VERTICAL);
            super.setLayoutParams(selfParams);
            super.setGravity(Gravity.BOTTOM);
            setOnClickListener(this);
            // The frame must exist before the input, topic bar, buttons and toolbar are added into
            // it, and the toolbar must exist before addTopicButton is called. Loading emojis comes
            // last because onEmojisLoaded writes into stickerGrid and tabBar. Any exception here
            // is only printed, so later views can be left null.
            initContentFrame();
            initInputEditText();
            initTopicBar();
            initButtons();
            initToolbar();
            initEmojiPanel();

            emojiManager.loadEmojis(this);
        } catch (Throwable e) {

            e.printStackTrace();

        }
    }

    public void setListener(CommentActionListener listener) {
        this.listener = listener;
    }

    public interface CommentActionListener {
        boolean onPublish(String text);
        void onEmojiToggled(boolean show);
        void onCancel();
    }

    //添加话题按钮
    public void addTopicButton() {
        // Clears isTopicEnabled, which gates the '#' detection in the TextWatcher. The button is
        // created once and starts GONE; repeat calls only reset the flag.
        isTopicEnabled=false;

        if (topicButton == null) {
            topicButton = new QBImageView(getContext());
            topicButton.setVisibility(GONE);
            topicButton.setImageNormalIntIds(R.drawable.topicIcon);

            topicButton.setOnClickListener(this);
            // The red dot stays until the first topic button click clears the setting.
            if(CircleSettings.getInstance().isRedDot())
                topicButton.setNeedtopRightIcon(true, null, 0, ResourceUtils.dip(10));

            topicButton.setPadding(0, ResourceUtils.dip(5), ResourceUtils.dip(5), 0);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iconSize + ResourceUtils.dip(5), iconSize + ResourceUtils.dip(5));
            lp.leftMargin = ResourceUtils.dip(59);
            toolbar.addView(topicButton, lp);
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Height grew while keyboardShown is set, so the growth is taken as the keyboard height
        // that went away and the emoji panel fills it. Example: 1100 to 1920 px sets bottomMargin
        // to 820 and shows an 820 px panel. oldh > 0 skips the first size pass.
        if (oldh < h && oldh > 0 && keyboardShown) {
            setBottomMargin(h - oldh);
            showEmojiPanel();
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs before the parent measures so the panel state is updated from the new height first.
        onHeightChanged(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Takes the height change since the last measure as keyboard movement. A shrink of more than
     * 100 px (for example 1920 to 1100, dh = 820) is a keyboard opening. A growth of more than 100
     * px while the panel reports the soft input visible is a keyboard closing. Smaller changes are
     * ignored.
     */
    public void onHeightChanged(int w, int h) {
        int dh = lastHeight - h;
        lastHeight = h;
        if (dh != 0) {
            if (dh > 100) {
                emojiPanel.softInputShown = true;
                emojiPanel.onSoftInputShown(dh);
                // The keyboard is now up, so the button goes back to the emoji face to offer
                // switching to emojis.
                emojiButton.setImageNormalIntIds(R.drawable.emojiIcon);
            } else if (emojiPanel.isSoftInputVisible() && dh < -100) {
                emojiPanel.softInputShown = false;
                // The panel is told about the hidden keyboard only while it is visible.
                if (emojiPanel.isPanelVisible()) {
                    emojiPanel.onSoftInputHidden();
                }
            }
        }
    }

    private void initContentFrame() {
        final BottomShadowView bottomView = new BottomShadowView(getContext());
        // This params object is built but bottomView is added with no params.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, contentHeight);
        params.bottomMargin = bottomMargin;
        params.gravity = Gravity.BOTTOM;
        bottomView.setBackgroundNormalIds(ImageResIds.defaultBackground, R.color.panelBackground);

        contentFrame = new QBFrameLayout(getContext());
        contentParams = new FrameLayout.LayoutParams(-1, contentHeight);
        contentParams.bottomMargin = bottomMargin;
        contentParams.gravity = Gravity.BOTTOM;
        contentFrame.setBackgroundNormalIds(ImageResIds.defaultBackground, R.color.panelBackground);
        contentFrame.setOnClickListener(this);
        addView(contentFrame, contentParams);

        contentFrame.addView(bottomView);
    }

    private void initEmojiPanel() {
        emojiPanel = new EmojiPanel(getContext(), this);
        emojiPanel.setListener(this);
        // Height starts at 0; showEmojiPanel later sets it to bottomMargin so the panel takes
        // exactly the space the keyboard used.
        panelParams = new FrameLayout.LayoutParams(-1, 0);
        panelParams.bottomMargin = bottomMargin;
        panelParams.gravity = Gravity.BOTTOM;
        emojiPanel.setBackgroundNormalIds(ImageResIds.defaultBackground, R.color.panelBackground);
        emojiPanel.setClickable(true);
        // Grids go in before the tab bar, so the tab bar sits below them in the panel.
        initGrids();
        initTabBar();
        addView(emojiPanel, panelParams);
    }

    private void initGrids() {
        emojiGrid = new EmojiGrid(getContext(), true);
        emojiGrid.setListener(this);
        // The emoji grid is filled at once from emojiManager's items. The sticker grid stays empty
        // until onEmojisLoaded.
        emojiGrid.setEmojis(emojiManager.getItems());
        LinearLayout.LayoutParams emojiLPs = new LinearLayout.LayoutParams(-1, 0);
        emojiLPs.weight = 1;
        emojiPanel.addView(emojiGrid, emojiLPs);

        // Shares the weighted params with emojiGrid; only one of the two grids is visible at a
        // time (see updateTabVisibility).
        stickerGrid = new EmojiGrid(getContext(), 2, 4, false);
        stickerGrid.setListener(this);
        stickerGrid.setVisibility(GONE);
        emojiPanel.addView(stickerGrid, emojiLPs);
    }
    private void initTabBar()
    {
        tabBar = new TabBar(getContext());
        // Stays hidden until updateGridVisibility finds sticker data loaded and emojis enabled.
        tabBar.setVisibility(GONE);
        tabBar.setListener(this);
        LinearLayout.LayoutParams tablp = new LinearLayout.LayoutParams(-1, listHeight);
        emojiPanel.addView(tabBar, tablp);
    }

    @Override
    public void switchSkin() {
        super.switchSkin();
    }

    private void initToolbar() {
        toolbar = new QBLinearLayout(getContext());
        // Height of 41 dp matches the emoji button's 5 dp top margin, 24 dp icon and 12 dp bottom
        // margin.
        FrameLayout.LayoutParams toolbarLPs = new FrameLayout.LayoutParams(-1,iconSize + ResourceUtils.dip(17));
        toolbarLPs.gravity = Gravity.BOTTOM|Gravity.LEFT;
        toolbar.setOrientation(LinearLayout.HORIZONTAL);
        contentFrame.addView(toolbar, toolbarLPs);

        emojiButton = new QBImageView(getContext());
        emojiButton.setImageNormalIntIds(R.drawable.emojiIcon);
        emojiButton.setOnClickListener(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconSize, iconSize);
        params.setMargins(sidePadding, smallGap, 0, bottomPadding);
        toolbar.addView(emojiButton, params);
    }

    private void initInputEditText() {
        inputEditText = new MttEditTextViewNew(getContext());
        inputEditText.setHint((CharSequence) hintText);
        inputEditText.setTextSize(0, ResourceUtils.dip(16));
        inputEditText.setTextGravity(Gravity.LEFT | Gravity.TOP);
        inputEditText.setFocusable(true);
        inputEditText.setFocusableInTouchMode(true);
        // Passes a null callback so no editing callback is attached.
        inputEditText.setEditTextCallback((EditTextCallback) null);
        inputEditText.setEditEnabled(true);
        // Focus is requested during construction so the input is ready when the dialog appears.
        inputEditText.requestFocus();
        inputEditText.setPadding(0, ResourceUtils.dip(16), 0, 0);
        // setOverScrollMode exists only from API level 9.
        if (Build.VERSION.SDK_INT >= 9) {
            inputEditText.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        }

        // Text, hint and background colors are chosen by whether the default skin is active.
        if(SkinManager.getInstance().isDefaultSkin()) {
            inputEditText.setBackgroundColor(0xFF23282C);
            inputEditText.setHintTextColor(0xFF42464D);
            inputEditText.setTextColor(0xFF686D74);
        } else {
            inputEditText.setBackgroundColor(Color.WHITE);
            inputEditText.setHintTextColor(0xFFAAAAAA);
            inputEditText.setTextColor(0xFF242424);
        }


        inputEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LogUtils.d("CommentExpressionLayout", "beforeTextChanged");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isTopicEnabled) {
                    // A single '#' typed with nothing replaced opens the topic picker. topicMode 1
                    // tells insertColoredText to overwrite that '#'. The start < s.length() check
                    // guards charAt.
                    if (count == 1 && before == 0 && start < s.length() && s.charAt(start) == '#') {
                        new TopicBuidler().open(null, CommentExpressionLayout.this);
                        topicMode =1;
                        topicInserted = true;
                        StatManager.getInstance().statUserAction("ZCOMM017");

                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Spaces and newlines are stripped only for the emptiness test, so whitespace
                // alone cannot be published. The counter below uses the raw length, whitespace
                // included.
                final String text = s.toString().replace(" ", "").replace("\n", "");
                android.util.Log.d("CommentExpressionLayout", "afterTextChanged text:" + text);
                // A chosen sticker (topicBar entry) counts as content, so an empty text with a
                // sticker stays publishable.
                if (TextUtils.isEmpty(text) && topicBar.getEntry() == null) {
                    wordCountView.setVisibility(View.INVISIBLE);
                    publishButton.setTextColorNormalIds(R.color.disabledText);
                    canPublish = false;
                } else {
                    // The counter appears from 145 characters. Example: 148 shows 2 remaining and
                    // allows publishing; 153 shows 3 over and blocks publishing. Exactly 150 is
                    // still allowed.
                    if (s.length() >= 145) {
                        wordCountView.setVisibility(View.VISIBLE);
                        if (s.length() > 150) {
                            wordCountView.setText("已超出" + (s.length() - 150) + "个字");
                            publishButton.setTextColorNormalIds(R.color.disabledText);
                            canPublish = false;
                        } else {
                            wordCountView.setText("还可以输入" + (150 - s.length()) + "字");
                            publishButton.setTextColorNormalIds(R.color.activeText);
                            canPublish = true;
                        }
                    } else {
                        wordCountView.setVisibility(View.INVISIBLE);
                        publishButton.setTextColorNormalIds( R.color.activeText);
                        canPublish = true;
                    }
                }
            }
        });

        inputEditText.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, final KeyEvent event) {
                LogUtils.d("CommentExpressionLayout", "keyCode  " + keyCode);
                // 67 is KeyEvent.KEYCODE_DEL, the same code onDeleteClick dispatches. The listener
                // returns true for both down and up events, so the editor's own delete never runs;
                // all deletion happens here on ACTION_DOWN.
                if (keyCode == 67) {
                    LogUtils.d("CommentExpressionLayout", "action  " + event.getAction());
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            LogUtils.d("CommentExpressionLayout", "delete");
                            // With a range selected, false hands the key back to the editor's
                            // default handling.
                            if (inputEditText.getSelectionStart() != inputEditText.getSelectionEnd())
                                return false;

                            int selection = inputEditText.getSelectionStart();
                            if (selection > 0) {
                                LogUtils.d("CommentExpressionLayout", "selection > 0");
                                // substring takes everything from the character before the cursor
                                // to the end. It equals "]" only when the cursor is at the end
                                // right after a ']'. Example: "hi[smile]" with the cursor at 9
                                // gives "]", lastIndexOf("[") is 2, and delete(2, 9) leaves "hi".
                                // With the cursor anywhere else a single character is removed.
                                String text2 = inputEditText.getText().toString()
                                        .substring(selection - 1);

                                if ("]".equals(text2)) {
                                    LogUtils.d("CommentExpressionLayout", "equals(text2)");
                                    int start = inputEditText.getText().toString()
                                            .lastIndexOf("[");
                                    Editable inputText = inputEditText.getText();
                                    // With no '[' in the text, only the ']' is removed.
                                    inputText.delete(start < 0 ? selection - 1 : start, selection);
                                } else {
                                    Editable inputText = inputEditText.getText();
                                    inputText.delete(selection - 1, selection);
                                }
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                }
                return false;
            }
        });

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1,-1);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        // Top margin 5 + 12 + 12 = 29 dp clears the cancel/publish row. Bottom margin 12*2 + 24 =
        // 48 dp clears the toolbar; a chosen sticker raises it (see onItemClick).
        params.setMargins(sidePadding, smallGap+smallPadding+smallPadding, sidePadding, bottomPadding*2+iconSize);
        contentFrame.addView(inputEditText,params);
    }

    private void initButtons() {
        //初始化取消按钮
        cancelButton = new QBTextView(getContext());
        cancelButton.setText("取消");
        cancelButton.setTextSize(ResourceUtils.dip(16));
        cancelButton.setTextColorNormalIds(R.color.primaryText);
        cancelButton.setBackgroundNormalIds(ImageResIds.defaultBackground, R.color.panelBackground);
        FrameLayout.LayoutParams cancelParams = new FrameLayout.LayoutParams(-2, -2);
        cancelButton.setPadding(sidePadding, smallPadding, sidePadding, smallPadding);
        cancelParams.gravity = Gravity.TOP | Gravity.LEFT;
        cancelButton.setOnClickListener(this);
        contentFrame.addView(cancelButton, cancelParams);

        //初始化提示说明信息
        wordCountView = new QBTextView(getContext());
        wordCountView.setTextSize(ResourceUtils.dip(12));
        wordCountView.setTextColorNormalIds( R.color.secondaryText);
        wordCountView.setBackgroundNormalIds(ImageResIds.defaultBackground, R.color.panelBackground);
        wordCountView.setVisibility(View.INVISIBLE);
        FrameLayout.LayoutParams descParams = new FrameLayout.LayoutParams(-2, -2);
        descParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        descParams.topMargin=smallPadding;
        contentFrame.addView(wordCountView, descParams);

        //初始化评论发表按钮
        publishButton = new QBTextView(getContext());
        publishButton.setText("发表");
        publishButton.setTextSize(ResourceUtils.dip(16));
        publishButton.setOnClickListener(this);
        // Publishing stays off until afterTextChanged or a sticker pick enables it.
        canPublish = false;
        publishButton.setTextColorNormalIds(R.color.disabledText);
        publishButton.setBackgroundNormalIds(ImageResIds.defaultBackground, R.color.panelBackground);
        FrameLayout.LayoutParams sendParams = new FrameLayout.LayoutParams(-2, -2);
        publishButton.setPadding(sidePadding, smallPadding, sidePadding, smallPadding);
        sendParams.gravity = Gravity.TOP | Gravity.RIGHT;
        contentFrame.addView(publishButton, sendParams);
    }

    private void initTopicBar()
    {
        topicBar = new TopicBar(getContext());
        topicBar.setListener(this);
        FrameLayout.LayoutParams topParams = new FrameLayout.LayoutParams(-2, -2);
        topParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        // The 48 dp bottom margin puts the topic bar just above the toolbar.
        topParams.setMargins(sidePadding, 0, sidePadding, bottomPadding*2+iconSize);
        contentFrame.addView(topicBar,topParams);
        topicBar.setVisibility(GONE);
    }

    public void setBottomMargin(int margin) {
        bottomMargin = margin;
    }

    //获取焦点
    public void focusInput() {
        if (inputEditText != null) {
            if (!inputEditText.isFocusable()) {
                inputEditText.setFocusable(true);
            }
            inputEditText.setFocusableInTouchMode(true);
            inputEditText.setEditEnabled(true);
            if (!inputEditText.isFocused()) {
                // Focus is requested once here, only to log the result, and again unconditionally
                // below.
                LogUtils.d("CommentExpressionLayout", inputEditText.requestFocus() + "");
            }
            inputEditText.requestFocus();
        }
    }

    //展开emoji键盘
    public void showEmojiPanel() {
        // The panel may have been moved into another parent; it is detached and re-added to this
        // layout with its height set to the current bottomMargin.
        if (emojiPanel.getParent() != null && emojiPanel.getParent() != this) {
            ((ViewGroup) emojiPanel.getParent()).removeView(emojiPanel);
        }
        panelParams.height = bottomMargin;
        emojiPanel.setLayoutParams(panelParams);
        if (emojiPanel.getParent() == null) {
            addView(emojiPanel);
        }
        emojiPanel.setVisibility(VISIBLE);
        emojiButton.setImageNormalIntIds(R.drawable.keyboardIcon);
    }

    //显示软键盘
    public void showSoftInput() {
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    //隐藏软键盘
    public void hideSoftInput() {
        // The edit text's window token is needed to close the keyboard, so nothing is done without
        // the input.
        if (inputEditText == null) return;
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ExpressionItem emojiCodeBase = (ExpressionItem) parent.getItemAtPosition(position);
        // Type 0 is a text emoji: its code is inserted at the cursor, and its usage stat is sent
        // at most once per instance through emojiStatSent. Type 1 is a sticker: it becomes the
        // topic bar's entry instead of text.
        if (emojiCodeBase.getType() == 0) {
            String emotion = ((ExpressionItem.ExpressionTextItem) emojiCodeBase.getData()).getCode();
            inputEditText.getText().insert(inputEditText.getSelectionStart(), emotion);
            if(!emojiStatSent){
                emojiStatSent = true;
                StatManager.getInstance().statUserAction("ZCOMM011");//用户评论点击默认表情
            }
        } else if (emojiCodeBase.getType() == 1){
            TabItem selectedTab = tabBar.getSelectedTab();
            // This stat is sent only when the selected tab is type 2.
            if (selectedTab != null && selectedTab.getType() == 2) {
                StatManager.getInstance().statUserAction("ZCOMM015");
                LogUtils.d("CommentExpressionLayout", "StatPoint: ZCOMM015");

            }
            ExpressionItem.ExpressionStickerItem topic=(ExpressionItem.ExpressionStickerItem)emojiCodeBase.getData();
            topicBar.setVisibility(View.VISIBLE);
            topicBar.setEntry(topic);
            FrameLayout.LayoutParams topParams=(FrameLayout.LayoutParams)inputEditText.getLayoutParams();
            // Raises the input's bottom edge by the topic bar item plus padding so the sticker
            // preview is not covered.
            topParams.bottomMargin=bottomPadding*2+iconSize+TopicBar.ITEM_SIZE+smallPadding;
            publishButton.setTextColorNormalIds(R.color.activeText);
            canPublish = true;
        }
    }

    boolean emojiStatSent = false;

    @Override
    public void onDeleteClick() {
        // Routes the panel's delete button through the input's OnKeyListener, so emoji codes are
        // removed as a unit.
        inputEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    /**
     * Closes whichever of the emoji panel and soft keyboard is currently open.
     */
    public void hidePanels() {
        if (emojiPanel.isPanelVisible()) {
            collapse();
        }

        if (emojiPanel.softInputShown) {
            hideSoftInput();
        }
    }

    public void collapse() {
        emojiButton.setImageNormalIntIds(R.drawable.emojiIcon);
        // Sets collapsePending and requests a layout pass so the panel can act on the flag.
        emojiPanel.collapsePending = true;
        requestLayout();
    }

    @Override
    public void onClick(View v) {
        if (v == emojiButton) {
            if (listener != null) {
                // The listener receives the visibility from before the toggle.
                listener.onEmojiToggled(emojiPanel.isPanelVisible());
            }
            // Panel open: switch back to the keyboard and refresh the tab bar. Panel closed: show
            // it. If the keyboard is up, toggling closes it, and the height change that follows
            // sizes the panel. Otherwise the panel relayouts at its current size.
            if (emojiPanel.isPanelVisible()) {
                emojiButton.setImageNormalIntIds(R.drawable.emojiIcon);
                showSoftInput();
                updateGridVisibility();
            } else {
                emojiButton.setImageNormalIntIds(R.drawable.keyboardIcon);
                emojiPanel.setVisibility(VISIBLE);
                if (emojiPanel.softInputShown) {
                    showSoftInput();
                } else {
                    emojiPanel.requestLayout();
                }
            }
        } else if (v == topicButton) {
            new TopicBuidler().open(null, this);
            StatManager.getInstance().statUserAction("ZCOMM016");
            topicMode=0;
            // Records whether the keyboard was up so showKeyboardDelayed restores it after a topic
            // is chosen.
            topicInserted = emojiPanel.softInputShown;
            if(CircleSettings.getInstance().isRedDot()){
                topicButton.setNeedTopRightIcon(false);
                CircleSettings.getInstance().setRedDot(false);
            }
        } else if (v == publishButton) {
            android.util.Log.d("CommentDebug", "onClick:" + canPublish);
            if (listener == null)return;
            if (canPublish) {
                // Publishing state is entered only when the listener accepts the text. A false
                // return leaves the button active for another try.
                if (listener.onPublish(inputEditText.getText().toString())) {
                    setPublishing();
                }
            }
        }  else if ((v == cancelButton) || (v == this)) {
            if (!isPublishing) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
            dialog.dismiss();
        }
    }
    /**
     * Reverses setPublishing after a publish attempt finishes. canPublish becomes true whatever
     * the text length, and the button color reflects whether the text is empty.
     */
    public void resetPublishState() {
        isPublishing = false;
        publishButton.setText("发表");
        if (inputEditText.getText().length() == 0) {
            publishButton.setTextColorNormalIds(R.color.disabledText);
        } else {
            publishButton.setTextColorNormalIds(R.color.primaryText);
        }
        canPublish = true;
        inputEditText.setFocusable(true);
        inputEditText.setFocusableInTouchMode(true);
        Log.d("CommentDebug", "endCommenting 重置文案");

    }
    //开始发送
    private void setPublishing() {
        isPublishing = true;
        publishButton.setText("发表中...");
        publishButton.setTextColorNormalIds(R.color.disabledText);
        canPublish = false;
        // Stops the input taking focus while the publish is in flight; resetPublishState makes it
        // focusable again.
        inputEditText.setFocusable(false);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // A shift of the layout's top edge is read as keyboard movement, and its size becomes the
        // emoji panel height. Example: top moving from 0 to 820 sets bottomMargin to 820.
        if (lastTop != top) {
            bottomMargin = Math.abs(lastTop - top);
            lastTop = top;
        }

        // While keyboardShown is set, the panel is resized and attached in place of the parent's
        // child layout.
        if (keyboardShown) {
            showEmojiPanel();
        } else {
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    /**
     * Field initializers run before the constructor body, so emojiManager is already set when
     * initGrids and loadEmojis use it.
     */
    private EmojiManager emojiManager =  EmojiManager.getInstance();
    private void updateGridVisibility() {
        // The tab bar appears only after sticker data has loaded and emojis are enabled. The emoji
        // grid then reserves listHeight at its bottom so its last row is not hidden under the tab
        // bar.
        if (hasTabData && emojiEnabled) {
            tabBar.setVisibility(View.VISIBLE);
            emojiGrid.setBottomSpace(listHeight);
        } else {
            tabBar.setVisibility(GONE);
            emojiGrid.setBottomSpace(0);
        }
    }
    @Override
    public void onPanelStateChanged()
    {
        updateGridVisibility();
    }

    @Override
    public void onTabChanged() {
        int tabStatus = tabBar.getState();
        TabItem tabItem = emojiManager.getListener();
        // For tab state 2, the tab last selected is restored from emojiManager: type 1 maps to
        // index 0 and type 2 to index 1, matching the order onEmojisLoaded adds the tabs.
        if(tabStatus == 2 && emojiEnabled) {
            if(tabItem != null && tabItem.getType() == 1)
                tabBar.selectTab(0);
            else if(tabItem != null && tabItem.getType() == 2)
                tabBar.selectTab(1);

            updateTabVisibility(tabBar.getSelectedTab());
        }
    }

    @Override
    public void onTabSelected(int index, TabItem selectedTab) {
        updateTabVisibility(selectedTab);
        // Stores the tab in emojiManager so onTabChanged can reselect it later.
        emojiManager.setListener(selectedTab);
    }

    private void updateTabVisibility(TabItem tabItem) {
        if (tabItem != null) {
            // Types 1 and 2 swap which grid is visible; any other type leaves the grids unchanged.
            if (tabItem.getType() == 1) {
                emojiGrid.setVisibility(View.VISIBLE);
                stickerGrid.setVisibility(View.GONE);
            } else if (tabItem.getType() == 2){
                StatManager.getInstance().statUserAction("ZCOMM014");//非默认表情tab展示
                stickerGrid.setVisibility(View.VISIBLE);
                emojiGrid.setVisibility(View.GONE);
            }
        }
    }
    @Override
    public void onEmojisLoaded(ArrayList<ExpressionItem> expressionItems) {
        //添加表情
        if (expressionItems != null && expressionItems.size() > 0) {
            hasTabData = true;
            stickerGrid.setEmojis(expressionItems);
            LinearLayout.LayoutParams emojiLPs = new LinearLayout.LayoutParams(-1, 0);
            emojiLPs.weight = 1;

            ArrayList<TabItem> tabItems = new ArrayList<TabItem>();
            TabItem tabDefault = new TabItem(1, "default", R.drawable.defaultTabIcon);
            TabItem tabQige = new TabItem(2, "qige", R.drawable.qigeTabIcon);
            tabItems.add(tabDefault);
            tabItems.add(tabQige);
            tabBar.setTabs(tabItems);
            // While the panel is open, the refresh is left to onPanelStateChanged.
            if (!emojiPanel.isPanelVisible()) {
                updateGridVisibility();
            }
        }
    }

    /**
     * Removes the chosen sticker, restores the input's normal bottom margin, and disables
     * publishing if no text remains.
     */
    @Override
    public void onIconClick(View view) {
        topicBar.setVisibility(GONE);
        topicBar.setEntry((ExpressionItem.ExpressionStickerItem)null);
        FrameLayout.LayoutParams topParams=(FrameLayout.LayoutParams)inputEditText.getLayoutParams();
        topParams.bottomMargin=bottomPadding*2+iconSize;
        if(TextUtils.isEmpty(inputEditText.getText())) {
            publishButton.setTextColorNormalIds(R.color.disabledText);
            canPublish = false;
        }
    }

    /**
     * Grid visibility is refreshed now only while the panel is hidden; otherwise
     * onPanelStateChanged applies it.
     */
    public void setEmojiEnabled(boolean topicEnabled) {
        this.emojiEnabled = topicEnabled;
        if (!emojiPanel.isPanelVisible()) {
            updateGridVisibility();
        }
    }

    @Override
    public void insertColoredText(String topic) {
        if(TextUtils.isEmpty(topic)){return;};
        int Position=inputEditText.getSelectionStart();
        // In '#' mode, the character before the cursor (the typed '#') plus any selection is
        // replaced by the topic, and the color span starts one position earlier. Example: "abc#"
        // with the cursor at 4 and topic "#x#" gives "abc#x#" colored from 3 to 6. In button mode,
        // the topic goes in at the cursor.
        if(topicMode==1) {
            inputEditText.getEditableText().replace(inputEditText.getSelectionStart() - 1, inputEditText.getSelectionEnd(), topic);
            ForegroundColorSpan heraldSpanRed = new ForegroundColorSpan(ResourceUtils.getColor(R.color.C06));
            inputEditText.getEditableText().setSpan(heraldSpanRed, Position - 1, Position - 1 + topic.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else
        {
            inputEditText.getEditableText().replace(inputEditText.getSelectionStart(), inputEditText.getSelectionEnd(), topic);
            ForegroundColorSpan heraldSpanRed = new ForegroundColorSpan(ResourceUtils.getColor(R.color.C06));
            inputEditText.getEditableText().setSpan(heraldSpanRed, Position, Position + topic.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        StatManager.getInstance().statUserAction("ZCOMM018");
    }

    public void showKeyboardDelayed() {
        // Does nothing unless the topic flow was started from '#' or with the keyboard up. The
        // show request is posted 400 ms after focus is requested.
        if (!topicInserted || inputEditText == null) return;
        inputEditText.requestFocus();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(inputEditText, InputMethodManager.SHOW_FORCED);
            }
        }, 400);
    }
}
