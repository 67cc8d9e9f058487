package com.tencent.mtt.browser.download.bt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.mtt.base.functionwindow.BusinessContext;
import com.tencent.mtt.base.functionwindow.BusinessController;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.utils.ActivityUtils;

import java.util.ArrayList;

/**
 * A function-window page of "label: value" rows under a file name, with a row of actions below.
 * A subclass fills the rows in fillTaskDetails() and handles the actions, whose views carry the
 * ids given to addActionItem, in onClick().
 */
public abstract class FunctionPageController implements BusinessController, View.OnClickListener {
    protected final Context context;
    protected final BusinessContext businessContext;
    final LinearLayout root;
    final TextView titleView;
    final TextView fileNameView;
    final LinearLayout infoLayout;
    final LinearLayout actionLayout;
    String pageTitle;
    final ArrayList<String[]> infoItems = new ArrayList<String[]>();
    final ArrayList<int[]> actionItems = new ArrayList<int[]>();

    public FunctionPageController(Context context, BusinessContext businessContext) {
        this.context = context;
        this.businessContext = businessContext;
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        fileNameView = new TextView(context);
        infoLayout = new LinearLayout(context);
        infoLayout.setOrientation(LinearLayout.VERTICAL);
        actionLayout = new LinearLayout(context);
        actionLayout.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(titleView);
        root.addView(fileNameView);
        root.addView(infoLayout);
        root.addView(actionLayout);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(root);
        businessContext.setContentView(scroll);
    }

    /** Fills the rows and actions; called again by refreshes. */
    public abstract void fillTaskDetails();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void setPageTitle(String title) {
        pageTitle = title;
        titleView.setText(title);
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setFileName(String name) {
        fileNameView.setText(name);
    }

    public CharSequence getFileName() {
        return fileNameView.getText();
    }

    /** Starts a new set of rows and actions. */
    public void beginInfoItems() {
        infoItems.clear();
        actionItems.clear();
    }

    public void addInfoItem(int labelRes, String value) {
        infoItems.add(new String[] { ResourceUtils.getString(labelRes), value == null ? "" : value });
    }

    public void endInfoItems() {
    }

    public void addActionItem(int labelRes, int id) {
        actionItems.add(new int[] { labelRes, id });
    }

    public String formatTime(long time) {
        return ActivityUtils.formatDate(time, "yyyy-MM-dd HH:mm");
    }

    /** Rebuilds the views from the rows and actions. */
    public void refreshList() {
        infoLayout.removeAllViews();
        for (String[] item : infoItems) {
            TextView row = new TextView(context);
            row.setText(item[0] + ": " + item[1]);
            infoLayout.addView(row);
        }
        actionLayout.removeAllViews();
        for (int[] action : actionItems) {
            Button button = new Button(context);
            button.setId(action[1]);
            button.setText(ResourceUtils.getString(action[0]));
            button.setOnClickListener(this);
            actionLayout.addView(button);
        }
    }

    public int getInfoItemCount() {
        return infoItems.size();
    }

    public View getActionView(int id) {
        return actionLayout.findViewById(id);
    }

    @Override
    public void onClick(View v) {
    }

    // ---- BusinessController ----

    @Override
    public void setFocused(boolean focused) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onActive(boolean onlyMe) {
    }

    @Override
    public void release() {
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void restoreState(Bundle state) {
    }

    @Override
    public boolean handleBackPressed(int keyCode) {
        return false;
    }

    @Override
    public boolean canHandleMenu() {
        return false;
    }

    @Override
    public int getTitleColor() {
        return 0;
    }

    @Override
    public String getFunctionName() {
        return "function/taskdetail";
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }
}
