package com.tencent.mtt.external.circle.publisher.votebuilder;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tencent.mtt.lightwindow.framwork.LightWindowHost;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;

import java.util.ArrayList;

/**
 * The vote editor's fields: the title and the options (two to start with, more added by the "+"
 * row). Confirm is enabled while the title and at least two options are filled.
 */
public class VoteOptionList extends QBLinearLayout implements TextWatcher, View.OnClickListener {
    static final int MIN_OPTIONS = 2;
    private final VoteView voteView;
    private final EditText titleEdit;
    private final ArrayList<EditText> optionEdits = new ArrayList<EditText>();
    private final QBLinearLayout optionColumn;

    public VoteOptionList(Context context, LightWindowHost window, VoteView voteView) {
        this(context, window, voteView, null, null);
    }

    public VoteOptionList(Context context, LightWindowHost window, VoteView voteView, String title, ArrayList<String> options) {
        super(context);
        this.voteView = voteView;
        setOrientation(LinearLayout.VERTICAL);
        titleEdit = new EditText(context);
        titleEdit.setText(title);
        titleEdit.addTextChangedListener(this);
        addView(titleEdit, new LinearLayout.LayoutParams(-1, -2));
        optionColumn = new QBLinearLayout(context);
        optionColumn.setOrientation(LinearLayout.VERTICAL);
        addView(optionColumn, new LinearLayout.LayoutParams(-1, -2));
        if (options != null) {
            for (String option : options) {
                addOption(option);
            }
        }
        while (optionEdits.size() < MIN_OPTIONS) {
            addOption(null);
        }
        QBTextView add = new QBTextView(context);
        add.setText("+");
        add.setOnClickListener(this);
        addView(add, new LinearLayout.LayoutParams(-1, -2));
        afterTextChanged(null);
    }

    private void addOption(String text) {
        EditText edit = new EditText(getContext());
        edit.setText(text);
        edit.addTextChangedListener(this);
        optionEdits.add(edit);
        optionColumn.addView(edit, new LinearLayout.LayoutParams(-1, -2));
    }

    @Override
    public void onClick(View v) {
        addOption(null);
    }

    /** Ends editing: the fields give up the focus. */
    public void finishEditing() {
        clearFocus();
        titleEdit.clearFocus();
        for (EditText edit : optionEdits) {
            edit.clearFocus();
        }
    }

    /** The title and the filled options, in order. */
    public PendingRequest getRequest() {
        ArrayList<String> options = new ArrayList<String>();
        for (EditText edit : optionEdits) {
            String option = edit.getText().toString().trim();
            if (!TextUtils.isEmpty(option)) {
                options.add(option);
            }
        }
        return new PendingRequest(titleEdit.getText().toString().trim(), options);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        PendingRequest request = getRequest();
        voteView.setConfirmEnabled(!TextUtils.isEmpty(request.getTitle()) && request.getOptions().size() >= MIN_OPTIONS);
    }
}
