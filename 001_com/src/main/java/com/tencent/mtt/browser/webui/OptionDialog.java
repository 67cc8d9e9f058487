/*
 * Dialog with two stacked text inputs, the second in password mode, plus confirm and cancel
 * buttons. configure sets the title, any prefilled text and the listener. Clicking confirm passes
 * both texts to the listener, cancel calls onCancel, and either click dismisses the dialog. show
 * focuses the first input and opens the keyboard 500 ms later through a handler message.
 */
package com.tencent.mtt.browser.webui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.dialog.CommonDialog;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.ui.base.SearchEditBox;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ImageResIds;
import com.tencent.xiafan.R;

public class OptionDialog extends CommonDialog implements OnClickListener
{
    public interface OptionListener
    {
        public void onConfirm(String operation_type, String option_name);
        public void onCancel();
    }

    /**
     * Row height for each input, read from resources in the constructor.
     */
    protected final int buttonHeight;
    
    /**
     * Gap used for the side margins of the content and the space above the second input.
     */
    protected final int margin;
    
    private Context context;
    SearchEditBox firstInput;

    private SearchEditBox secondInput;
    
    private QBLinearLayout contentLayout;

    private OptionListener listener;

    public OptionDialog(Context cx)
    {
        super(cx, ResourceUtils.getString(R.string.input_dialog_title), ResourceUtils.getString(R.string.input_dialog_positive), ResourceUtils.getString(R.string.input_dialog_negative));
        buttonHeight = ResourceUtils.getDimensionPixelSize(R.dimen.input_dialog_item_height);
        margin = ResourceUtils.getDimensionPixelOffset(R.dimen.input_dialog_margin);
        this.context = cx;
        initContent();
        mContentLayout.setBackgroundColor(ResourceUtils.getColor(R.color.input_dialog_background));
        setButtonClickListener(this);
    }
    
    private void initContent()
    {
        contentLayout = new QBLinearLayout(getContext());
        // The height fits two rows plus one gap: rows of 48 with a margin of 8 give 104. -1 means
        // match parent width.
        LinearLayout.LayoutParams contentlp = new LinearLayout.LayoutParams(-1, (buttonHeight * 2) + margin);
        contentlp.setMargins(margin, 0, margin, 0);
        contentLayout.setLayoutParams(contentlp);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setClickable(false);
        
        firstInput = createInputView(R.string.input_dialog_first_hint);
        secondInput = createInputView(R.string.input_dialog_second_hint);

        LinearLayout.LayoutParams secondInputlp = new LinearLayout.LayoutParams(-1, buttonHeight);
        secondInputlp.setMargins(0, margin, 0, 0);
        secondInput.setLayoutParams(secondInputlp);
        // The second input masks its text, unlike the first.
        secondInput.setPasswordMode();

        contentLayout.addView(firstInput);
        contentLayout.addView(secondInput);
        setCustomContent(contentLayout);
    }

    /**
     * Builds one full-width, centred, editable input of buttonHeight with the given hint string.
     * It uses the context kept in the field, so it must run after that field is set.
     */
    protected SearchEditBox createInputView(int textId)
    {
        SearchEditBox searchBox = new SearchEditBox(context);
        searchBox.setLayoutParams(new android.view.ViewGroup.LayoutParams(-1, buttonHeight));
        searchBox.setInputTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.input_text_size));
        int searchBoxPading = ResourceUtils.getDimensionPixelOffset(R.dimen.input_padding);
        searchBox.setInputPadding(searchBoxPading, 0, searchBoxPading, 0);
        searchBox.setClickable(true);
        searchBox.setGravity(Gravity.CENTER);
        searchBox.setHintTextSize((float)ResourceUtils.getDimensionPixelSize(R.dimen.input_hint_size));
        searchBox.setHintText(textId);
        searchBox.setInputTextColor(ResourceUtils.getColor(R.color.input_text_color));
        searchBox.setBackgroundNormalIds(R.drawable.input_background, ImageResIds.NONE);
        searchBox.setEditable(true);
        return searchBox;
    }

    @Override
    public void onClick(View v)
    {
        // Id 101 is treated as cancel and 100 as confirm, and any other id only dismisses.
        // listener must have been set through configure first.
        if (v.getId() == 101)
            listener.onCancel();
        else if (v.getId() == 100)
        {
            // The first input's text goes to operation_type and the second's to option_name.
            listener.onConfirm(firstInput.getInputText(), secondInput.getInputText());
        }
        dismiss();
    }
    
    public void configure(String title, String input1, String input2, OptionListener optionListener)
    {
        // An empty or null title restores the default title resource.
        if (!StringUtils.isEmpty(title))
            setTitle(title);
        else
            setTitle(ResourceUtils.getString(R.string.input_dialog_title));

        // Empty inputs leave the current field text unchanged rather than clearing it.
        if (!StringUtils.isEmpty(input1) && firstInput != null)
            firstInput.setInputText(input1);  
        if (!StringUtils.isEmpty(input2) && secondInput != null)
            secondInput.setInputText(input2);
        
        listener = optionListener;
    }
    
    @Override
    public void show()
    {  
        super.show();
        // The 500 ms delay lets the dialog appear before focus and the keyboard are requested.
        handler.sendEmptyMessageDelayed(0, 500);
    }
    
    // Focuses the first input and opens the keyboard shortly after the dialog is shown.
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg)
        {
            // Any message runs this, whatever its what value; show sends 0.
            firstInput.requestInputFocus();
            firstInput.showSoftInput();
        }
        
    };
}
