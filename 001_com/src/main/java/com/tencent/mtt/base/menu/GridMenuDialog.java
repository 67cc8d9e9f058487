package com.tencent.mtt.base.menu;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.tencent.mtt.uifw2.base.ui.widget.QBGridArea;

import java.util.ArrayList;

/**
 * A dialog at the bottom with rows (grid areas) of menu items and a cancel button; clicks go to
 * the grid listener with the item's id.
 */
public class GridMenuDialog extends Dialog implements View.OnClickListener {
    public interface OnGridClickListener {
        void onItemClick(int id);

        void onButtonCancel();
    }

    protected int GRID_TYPE = 2;
    protected QBGridArea[] mGridAreas;
    protected final LinearLayout mContentView;
    protected final ArrayList<ArrayList<GridMenuItem>> mMenuItems = new ArrayList<ArrayList<GridMenuItem>>();
    protected boolean mRecycleAtOnce = false;
    protected int mItemCul = 4;
    private OnGridClickListener gridClickListener;
    protected final Context mContext;

    public GridMenuDialog(Context context, Object title, Object extra) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContentView = new LinearLayout(context);
        mContentView.setOrientation(LinearLayout.VERTICAL);
        mContentView.setBackgroundColor(Color.WHITE);
    }

    public void setItemCul(int count) {
        mItemCul = Math.max(1, count);
    }

    public void setGridClickListener(OnGridClickListener listener) {
        gridClickListener = listener;
    }

    public void addItem(int row, GridMenuItem item) {
        while (mMenuItems.size() <= row) {
            mMenuItems.add(new ArrayList<GridMenuItem>());
        }
        mMenuItems.get(row).add(item);
        item.setOnClickListener(this);
    }

    protected QBGridArea createGridArea() {
        return new QBGridArea(getContext());
    }

    protected View createDeviderLine() {
        View line = new View(getContext());
        line.setBackgroundColor(0xffe0e0e0);
        line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return line;
    }

    /** Makes one grid area per row. */
    protected void initGridList() {
        if (mGridAreas == null) {
            mGridAreas = new QBGridArea[GRID_TYPE];
            for (int i = 0; i < GRID_TYPE; i++) {
                mGridAreas[i] = createGridArea();
                mContentView.addView(mGridAreas[i]);
            }
        }
    }

    /** Puts the menu items into their rows' grid areas. */
    protected void addItems() {
        for (int r = 0; r < mMenuItems.size() && mGridAreas != null && r < mGridAreas.length; r++) {
            mGridAreas[r].removeAllViews();
            for (GridMenuItem item : mMenuItems.get(r)) {
                if (item.getParent() instanceof ViewGroup) {
                    ((ViewGroup) item.getParent()).removeView(item);
                }
                mGridAreas[r].addView(item);
            }
        }
    }

    @Override
    public void show() {
        initGridList();
        addItems();
        setContentView(mContentView);
        if (getWindow() != null) {
            getWindow().setGravity(Gravity.BOTTOM);
        }
        super.show();
    }

    @Override
    public void onClick(View v) {
        if (v instanceof GridMenuItem && gridClickListener != null) {
            gridClickListener.onItemClick(((GridMenuItem) v).id);
        }
    }

    @Override
    public void cancel() {
        if (gridClickListener != null) {
            gridClickListener.onButtonCancel();
        }
        super.cancel();
    }
}
