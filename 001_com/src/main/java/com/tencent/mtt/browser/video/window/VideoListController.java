package com.tencent.mtt.browser.video.window;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tencent.mtt.base.functionwindow.BusinessContext;
import com.tencent.mtt.base.functionwindow.BusinessController;

import java.util.List;

/**
 * A video function window showing one list; a tap on a row opens it.
 */
abstract class VideoListController implements BusinessController, AdapterView.OnItemClickListener {
    protected final Context context;
    protected final BusinessContext host;
    protected final ListView listView;
    private final String functionName;

    VideoListController(Context context, BusinessContext host, String functionName) {
        this.context = context;
        this.host = host;
        this.functionName = functionName;
        listView = new ListView(context);
        listView.setOnItemClickListener(this);
        reload();
        host.setContentView(listView);
    }

    /** The texts of the rows. */
    abstract List<String> loadRows();

    abstract void onRowClicked(int position);

    void reload() {
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, loadRows()));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onRowClicked(position);
    }

    @Override
    public void setFocused(boolean focused) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onActive(boolean onlyMe) {
        reload();
    }

    @Override
    public void release() {
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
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
        return functionName;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }
}
