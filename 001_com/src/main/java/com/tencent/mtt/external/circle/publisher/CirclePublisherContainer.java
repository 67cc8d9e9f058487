/*
 * Builds the full-screen post editor as a RelativeLayout. It stacks the controller's content view,
 * optional circle and location pill buttons, a divider, the controller's toolbar and an emoji grid
 * pinned to the bottom. Soft-keyboard visibility is inferred in onMeasure from large jumps in the
 * measured height. That guess sets keyboardShowing, gives the emoji grid its one-time height, and
 * decides whether the grid or the keyboard fills the bottom area. Emoji-grid callbacks and the
 * back key set expressionVisible and toggle the IME, and the next height jump finishes the swap.
 * Picker results arrive on event-bus names that a click registers and the matching handler
 * unregisters once it has run.
 */
package com.tencent.mtt.external.circle.publisher;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.tencent.common.manifest.EventEmiter;
import com.tencent.common.manifest.EventMessage;
import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.EventReceiver;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.comment.EmojiGrid;
import com.tencent.mtt.comment.EmojiManager;
import com.tencent.mtt.comment.ExpressionItem;
import com.tencent.mtt.external.circle.publisher.lbs.LbsSelector;
import com.tencent.mtt.external.circle.publisher.richTextEditor.CircleRiceEditText;
import com.tencent.mtt.external.circle.publisher.richTextEditor.util.expression.ExpressionSpanHelper;
import com.tencent.mtt.external.circle.publisher.selectPublisher.SelectPublishBox;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.uifw2.base.ui.widget.BottomShadowView;
import com.tencent.mtt.uifw2.base.ui.widget.ImageResIds;
import com.tencent.mtt.uifw2.base.ui.widget.QBCheckBox;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;


import java.util.ArrayList;
import java.util.HashMap;

import qb.circle.LbsField;
import com.tencent.xiafan.R;

public class CirclePublisherContainer extends QBRelativeLayout implements EmojiGrid.EmojiGridListener,
        CircleBasePublisher.PublisherListener {

    /**
     * Sent to the circle picker as select_type and overwritten by its reply; only value 3 also
     * carries selectedCircleId.
     */
    private int publishType = 1;//1-公开 2-私密 3-圈子发帖
    /**
     * Circle id returned by the picker for a type-3 reply; stays empty until such a reply arrives.
     */
    private String selectedCircleId = "";
    private QBLinearLayout inputContainer;
    private EmojiGrid expressionPanel;
    private QBCheckBox lbsView;
    private QBTextView selectCircleView;

    public static int sDefaultPadding = ResourceUtils.getDimensionPixelSize(R.dimen.defaultPadding);

    /**
     * Absolute size of the last height jump over 300 px, reused as the emoji grid height.
     */
    private int keyboardHeight;
    /**
     * Becomes true when the measured height shrinks by more than 300 px and false when it grows by
     * that much; starts false.
     */
    private boolean keyboardShowing;
    /**
     * Height at the previous measure; 0 means no measure yet, so the first pass only records a
     * baseline.
     */
    private int lastHeight;
    private QBLinearLayout bottomBar;
    /**
     * The user's wish to see emojis. It can be true while the grid is still hidden, until the
     * keyboard closes and handleBeforeMeasure shows the grid.
     */
    private boolean expressionVisible;

    PublisherController publisherController;

    /**
     * Never null after construction, because a null argument is replaced with an empty map.
     */
    private HashMap<String, String> publishOptions;

    public CirclePublisherContainer(Context context, PublisherController publisherController, String selectedCircleName,
                                    HashMap<String, String> publishOptions, ArrayList<Integer> publishActions) {
        super(context);
        this.publisherController = publisherController;
        selectPublishBox = new SelectPublishBox(context);
        // A null map or list becomes empty, so initViews can query both without null checks.
        if (publishOptions == null) {
            publishOptions = new HashMap<>();
        }
        this.publishOptions = publishOptions;

        if (publishActions == null) {
            publishActions = new ArrayList<Integer>();
        }

        initViews(selectedCircleName, publishActions);
    }

    private void initViews(String selectedCircleName, ArrayList<Integer> publishActions) {
        this.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundNormalIds(0, R.color.publisherBackground);

        // Child ids are fixed integers that the ABOVE rules below refer to: 1 content, 2 toolbar,
        // 3 emoji grid, 4 circle button, 5 location button, 6 divider.
        inputContainer = publisherController.createContentView();
        inputContainer.setId(1);

        boolean hasPublishWithoutCircle = publishOptions != null && TextUtils.equals(publishOptions.get("canWithoutCircle"), "1") ? true : false;
        boolean hasSelectCircle = publishOptions != null && TextUtils.equals(publishOptions.get("showSelectCircle"), "1") ? true : false;
        boolean showSelectCircle = false;
        // The circle button is hidden when posting without a circle is allowed and the picker
        // isn't requested, or when a circle name was passed in. With empty options and an empty
        // name it shows; with canWithoutCircle "1" alone it is hidden.
        if ((hasPublishWithoutCircle && !hasSelectCircle) || !TextUtils.isEmpty(selectedCircleName))
            showSelectCircle = false;
        else
            showSelectCircle = true;

        RelativeLayout.LayoutParams containerP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The content fills the space above the highest control: the divider when neither pill
        // exists, else the circle button, else the location button. Both pills sit in one row
        // above the divider, so either works as the anchor.
        if (!showSelectCircle && !publishActions.contains(6))
            containerP.addRule(ABOVE, 6);
        else if (showSelectCircle)
            containerP.addRule(ABOVE, 4);
        else if (publishActions.contains(6))
            containerP.addRule(ABOVE, 5);
        inputContainer.setLayoutParams(containerP);
        addView(inputContainer);

        if (showSelectCircle) {
            selectCircleView = new QBTextView(getContext());
            selectCircleView.setId(4);
            // The label starts as the public one, matching the initial publishType of 1.
            selectCircleView.setText("公开");
            selectCircleView.setGravity(Gravity.CENTER);
            selectCircleView.setTag("selectCircle");
            selectCircleView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            selectCircleView.setSingleLine(true);
            selectCircleView.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.buttonTextSize));
            selectCircleView.setTextColorNormalIds(R.color.buttonTextColor);
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(ResourceUtils.getColor(R.color.buttonBackground));
            gd.setCornerRadius(ResourceUtils.dipToPx(50));
            gd.setStroke(ResourceUtils.dipToPx(1), ResourceUtils.getColor(R.color.dividerColor));
            selectCircleView.setBackgroundDrawable(gd);
            selectCircleView.setPadding(ResourceUtils.dipToPx(12), 0, ResourceUtils.dipToPx(12), 0);
            // A 28 dp pill anchored to the right edge, directly above the divider.
            RelativeLayout.LayoutParams listButtonParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ResourceUtils.dipToPx(28));
            listButtonParam.addRule(ABOVE, 6);
            listButtonParam.addRule(ALIGN_PARENT_RIGHT);
            listButtonParam.rightMargin = ResourceUtils.dipToPx(16);
            listButtonParam.bottomMargin = ResourceUtils.dipToPx(12);
            listButtonParam.topMargin = ResourceUtils.dipToPx(12);
            selectCircleView.setLayoutParams(listButtonParam);
            selectCircleView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //隐藏表情键盘
                    if (expressionPanel != null) {
                        showExpression(false);
                    }

                    // Toggling while the keyboard is up closes it; checking keyboardShowing keeps
                    // the toggle from opening it instead.
                    InputMethodManager imm = (InputMethodManager) ContextHolder.getAppContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    if (imm != null && keyboardShowing) {
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }

                    // Registers for the picker's reply before opening the picker;
                    // handleSelectedName unregisters, so each click listens for exactly one
                    // answer.
                    EventEmiter.getDefault().register("@circle_selected_cirlce", CirclePublisherContainer.this);
                    Bundle bundle = new Bundle();
                    bundle.putInt("select_type", publishType);
                    // Only a circle post passes the current circle id along to the picker.
                    if (publishType == 3) {
                        bundle.putString("select_circle_id", selectedCircleId);
                    }
                    // The picker opens as a light window through the framework service; its choice
                    // comes back over the event bus, not as a return value.
                    WindowRequest param = new WindowRequest("qb://lightwindow/selectcirclepublisher").setRequestType(1).setExtras(bundle);
                    QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(param);
                }
            });
            addView(selectCircleView);
        }

        //LBS地标
        if (publishActions.contains(6)) {
            // A location pill styled like the circle button but anchored to the left edge.
            lbsView = new QBCheckBox(getContext(), 1);
            lbsView.setImageTextSpacing(ResourceUtils.getDimensionPixelSize(R.dimen.lbsIconSpacing));
            lbsView.setImageNormalIds(R.drawable.lbsIcon, R.color.buttonTextColor);
            lbsView.setId(5);
            lbsView.setLabelText(ResourceUtils.getString(R.string.lbsDefaultText));
            lbsView.setGravity(Gravity.CENTER);
            lbsView.textView.setEllipsize(TextUtils.TruncateAt.END);
            lbsView.textView.setSingleLine(true);

            lbsView.textView.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.buttonTextSize));
            lbsView.textView.setTextColorNormalIds(R.color.buttonTextColor);
            GradientDrawable lbsGB = new GradientDrawable();
            lbsGB.setColor(ResourceUtils.getColor(R.color.buttonBackground));
            lbsGB.setCornerRadius(ResourceUtils.dipToPx(50));
            lbsGB.setStroke(ResourceUtils.dipToPx(1), ResourceUtils.getColor(R.color.dividerColor));
            lbsView.setBackgroundDrawable(lbsGB);
            lbsView.setPadding(ResourceUtils.dipToPx(12), 0, ResourceUtils.dipToPx(12), 0);

            RelativeLayout.LayoutParams listButtonParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ResourceUtils.dipToPx(28));
            listButtonParam.addRule(ABOVE, 6);
            listButtonParam.addRule(ALIGN_PARENT_LEFT);
            listButtonParam.leftMargin = ResourceUtils.dipToPx(16);
            listButtonParam.bottomMargin = ResourceUtils.dipToPx(12);
            listButtonParam.topMargin = ResourceUtils.dipToPx(12);
            // The location pill gets a right margin only when no circle button shares its row,
            // keeping a long place name 16 dp from the right edge.
            if (selectCircleView == null) {
                listButtonParam.rightMargin = ResourceUtils.dipToPx(16);
            }
            lbsView.setLayoutParams(listButtonParam);
            lbsView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //隐藏表情键盘
                    if (expressionPanel != null) {
                        showExpression(false);
                    }

                    // Listens for the location result; handleSelectedLbs unregisters after one
                    // result.
                    EventEmiter.getDefault().register("@circle_select_lbs", CirclePublisherContainer.this);
                    StatManager.getInstance().reportUserAction(CirclePublisher.STAT_LBS_CLICK);

                    InputMethodManager imm = (InputMethodManager) ContextHolder.getAppContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    if (imm != null && keyboardShowing) {
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }

                    LbsSelector lbsSelector = new LbsSelector();
                    // getContext() must be an Activity, otherwise this cast throws
                    // ClassCastException.
                    lbsSelector.open((Activity) getContext());
                }
            });
            addView(lbsView);

        }

        // A 2 px divider resting directly on the toolbar; both pills, or the content when there
        // are no pills, anchor to it.
        BottomShadowView line = new BottomShadowView(getContext(), false);
        line.setId(6);
        line.setBackgroundNormalIds(ImageResIds.LINE_BACKGROUND, R.color.dividerColor);
        RelativeLayout.LayoutParams dot1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);
        dot1.addRule(ABOVE, 2);
        line.setLayoutParams(dot1);
        addView(line);

        bottomBar = publisherController.createToolbar();
        bottomBar.setId(2);
        RelativeLayout.LayoutParams paramsline3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ResourceUtils.getDimensionPixelSize(R.dimen.bottomBarHeight));
        paramsline3.addRule(ABOVE, 3);
        // While the grid is gone, ALIGN_PARENT_BOTTOM keeps the toolbar at the bottom.
        // showExpression drops that rule so that ABOVE 3 puts the bar on top of the visible grid,
        // because the parent-bottom rule would otherwise override ABOVE.
        paramsline3.addRule(ALIGN_PARENT_BOTTOM);
        bottomBar.setLayoutParams(paramsline3);
        addView(bottomBar);

        expressionPanel = new EmojiGrid(getContext());
        expressionPanel.setId(3);
        expressionPanel.setEmojis(EmojiManager.getInstance().getItems());
        expressionPanel.setListener(this);
        expressionPanel.setVisibility(GONE);
        // Height stays 0 until the first keyboard jump sets it through setExpressionHeight, so the
        // grid matches the keyboard it replaces.
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        params2.addRule(ALIGN_PARENT_BOTTOM);
        expressionPanel.setLayoutParams(params2);
        addView(expressionPanel);
    }

    /**
     * Swaps the bottom area between the grid and a bottom-pinned toolbar without changing
     * expressionVisible; callers that change the user's wish set that flag themselves.
     */
    private void showExpression(boolean isShow) {
        if (isShow) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
            // Passing 0 as the anchor removes the rule from the params.
            lp.addRule(ALIGN_PARENT_BOTTOM, 0);
            this.updateViewLayout(bottomBar, lp);
            expressionPanel.setVisibility(VISIBLE);
        } else {
            // The grid is hidden before the bar is pinned back to the bottom.
            expressionPanel.setVisibility(GONE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
            lp.addRule(ALIGN_PARENT_BOTTOM);
            this.updateViewLayout(bottomBar, lp);

        }
    }

    /**
     * Only the first height counts: once the grid has a non-zero height, later jumps of another
     * size leave it unchanged.
     */
    private void setExpressionHeight(int height) {
        if (expressionPanel != null) {
            RelativeLayout.LayoutParams expressionLP = (RelativeLayout.LayoutParams) expressionPanel.getLayoutParams();
            if (expressionLP.height == 0) {
                expressionLP.height = height;
                this.updateViewLayout(expressionPanel, expressionLP);
            }
        }
    }

    /**
     * The keyboard check runs before super.onMeasure, so any layout-param and visibility changes
     * it makes are used by this same measure pass.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        handleBeforeMeasure(width, height);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // On release of back while the grid is visible, the grid closes and the key is consumed
        // before the IME and window see it. expressionVisible is cleared too, so a later keyboard
        // close won't bring the grid back. Key downs and other keys go to super.dispatchKeyEvent.
        int keyCode = event.getKeyCode();
        LogUtils.d("CirclePublisherContainer", "dispatchKeyEvent:" + keyCode);
        boolean ret;
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                break;
            case KeyEvent.ACTION_UP:
                LogUtils.d("CirclePublisherContainer", "dispatchKeyEvent key up:" + keyCode + " mIsKeyboardShowing:" + keyboardShowing);
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (expressionPanel.getVisibility() == VISIBLE) {
                        LogUtils.d("CirclePublisherContainer", "setExpressionVisible " + false);
                        expressionVisible = false;
                        showExpression(false);
                        // The controller gets true in every path that leaves the grid hidden, and
                        // false only when handleBeforeMeasure shows it.
                        publisherController.onSoftInputStateChanged(true);

                        return true;
                    }
                }

                break;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Treats a height change over 300 px as the keyboard opening or closing. The first jump also
     * sizes the emoji grid.
     */
    private void handleBeforeMeasure(int width, int height) {
        LogUtils.d("CirclePublisherContainer", "handleBeforeMeasure width:" + width + " height:" + height);
        if (lastHeight == 0) {
            lastHeight = height;
        } else {
            int dHeight = height - lastHeight;
            // Example: a height going from 1800 to 1000 gives dHeight -800, so the keyboard counts
            // as shown and keyboardHeight is 800; going back to 1800 gives +800, hidden. A change
            // of 300 or less only updates the baseline.
            if (Math.abs(dHeight) > 300) {
                keyboardHeight = Math.abs(dHeight);
                setExpressionHeight(keyboardHeight);

                if (dHeight > 0) {
                    keyboardShowing = false;
                    // Other listeners learn the keyboard state through this event; the Boolean is
                    // false for hidden.
                    EventEmiter.getDefault().emit(new EventMessage("@cirlcle_post_publisher_keyboard_changed", new Boolean(false)));

                    // If the user asked for emojis while the keyboard was up, the grid appears
                    // only now, in the space the keyboard freed.
                    if (expressionVisible && expressionPanel != null) {
                        LogUtils.d("CirclePublisherContainer", "键盘收起，显示表情页");
                        showExpression(true);
                        publisherController.onSoftInputStateChanged(false);
                    } else {
                        publisherController.onSoftInputStateChanged(true);
                    }
                } else {
                    keyboardShowing = true;
                    EventEmiter.getDefault().emit(new EventMessage("@cirlcle_post_publisher_keyboard_changed", new Boolean(true)));

                    // The keyboard takes over the bottom area, so both the grid and the wish for
                    // it are cleared.
                    if (expressionPanel != null) {
                        LogUtils.d("CirclePublisherContainer", "键盘弹出，隐藏表情页");
                        showExpression(false);
                        expressionVisible = false;
                    }

                    publisherController.onSoftInputStateChanged(true);
                }
            }
            // The baseline moves on every later measure, so each jump is compared with the
            // previous height, not the first.
            lastHeight = height;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        LogUtils.d("CirclePublisherContainer", "onLayout t:" + t + " b:" + b);
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        LogUtils.d("CirclePublisherContainer", "onLayout h:" + h + " oldh:" + oldh);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    //-------------------EmojiGrid------------

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Inserts the tapped emoji's text code at the cursor, then covers exactly those characters
        // with an image span. For example, a cursor at 3 and a 4-character code give a span from 3
        // to 7. Any failure, such as item data that isn't a text item, is caught and only printed.
        try {
            ExpressionItem item = (ExpressionItem) parent.getItemAtPosition(position);
            ExpressionItem.ExpressionTextItem textItem = (ExpressionItem.ExpressionTextItem) item.getData();
            String eText = textItem.getCode();

            CircleRiceEditText focusEditText = publisherController.getRichEditor();

            if (focusEditText != null) {
                Editable editable = focusEditText.getText();

                int start = focusEditText.getSelectionStart();
                // A negative selection start, meaning no cursor, inserts at the beginning.
                if (start < 0)
                    start = 0;
                int end = start + eText.length();
                // The code goes in at the selection start; any selected text is left in place.
                editable.insert(start, eText);
                ExpressionSpanHelper.setExpressionSpan(focusEditText, textItem.getResId(), start, end);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDeleteClick() {
        // Sends a single DEL key-down to the rich editor, so that editor's own key handling
        // decides what gets removed.
        CircleRiceEditText focusEditText = publisherController.getRichEditor();
        if (focusEditText != null) {
            focusEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        }
    }

    @Override
    public void onStateChanged(boolean isExpressionShow) {
        // The wish is recorded first, and handleBeforeMeasure often finishes the swap. Showing
        // emojis with the keyboard up only toggles the keyboard away, and the grid appears on the
        // next height jump; with the keyboard down the grid shows at once. Hiding emojis with the
        // keyboard down toggles it up, and that jump hides the grid; with the keyboard up nothing
        // else happens.
        expressionVisible = isExpressionShow;
        if (isExpressionShow) {
            if (keyboardShowing) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            } else {
                if (expressionPanel != null) {
                    showExpression(true);
                }
            }
        } else {
            if (!keyboardShowing) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        }
    }

    @EventReceiver(createMethod = CreateMethod.NONE, eventName = "@circle_selected_cirlce")
    public void handleSelectedName(final EventMessage message) {
        // The work is posted to the main-thread executor before selectCircleView is touched.
        BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
            @Override
            public void run() {
                Object msgs[] = message.args;
                // Expects exactly three args: an Integer type, a String circle id and a String
                // circle name. Any other shape changes nothing, but the handler still unregisters.
                // A type outside 1 to 3 is stored without changing the label.
                if (msgs != null && msgs.length == 3 && msgs[0] instanceof Integer && msgs[1] instanceof String && msgs[2] instanceof String) {
                    publishType = (int) msgs[0];
                    if (publishType == 1)
                        selectCircleView.setText("公开");
                    else if (publishType == 2)
                        selectCircleView.setText("私密");
                    else if (publishType == 3) {
                        selectedCircleId = (String) msgs[1];
                        String nameString = (String) msgs[2];
                        // Names up to 5 characters show in full; longer ones are cut, e.g.
                        // "ABCDEFG" becomes "ABCDE...".
                        if (nameString.length() <= 5)
                            selectCircleView.setText(nameString);
                        else
                            selectCircleView.setText(nameString.substring(0, 5) + "...");
                    }

                    selectCircleView.invalidate();
                }
                // Unregistering here makes the subscription one-shot; the next click registers
                // again.
                EventEmiter.getDefault().unregister("@circle_selected_cirlce", CirclePublisherContainer.this);
            }
        });
    }

    @EventReceiver(createMethod = CreateMethod.NONE, eventName = "@circle_select_lbs")
    public void handleSelectedLbs(EventMessage message) {
        StatManager.getInstance().reportUserAction(CirclePublisher.STAT_LBS_RESULT);

        // An arg that isn't an LbsField, including null, clears the location: the label goes back
        // to the default and the controller gets a null field.
        if (message.arg != null && message.arg instanceof LbsField) {
            LbsField lbs = (LbsField) message.arg;
            // Names up to 16 characters show in full; longer ones keep 12 characters plus four
            // dots, so a 20-character name shows as 16 characters.
            if (lbs.name.length() <= 16)
                lbsView.setLabelText(lbs.name);
            else
                lbsView.setLabelText(lbs.name.substring(0, 12) + "....");
            publisherController.setLbsField(lbs);
        } else {
            lbsView.setLabelText(ResourceUtils.getString(R.string.lbsDefaultText));
            publisherController.setLbsField((LbsField) null);
        }
        // Dropped after one result, matching the registration made on each click.
        EventEmiter.getDefault().unregister("@circle_select_lbs", this);
    }


    private SelectPublishBox selectPublishBox;

    /**
     * Hides the grid but leaves expressionVisible unchanged, so if it is still true the next
     * keyboard close brings the grid back.
     */
    public void hideExpression() {
        if (expressionPanel != null) {
            showExpression(false);
        }
    }
}
