package com.tencent.mtt.ui.base;

import android.view.View;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.uifw2.QBUIAppEngine;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerData;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.RecyclerViewHost;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;

/**
 * A message list whose footer loads the next page (load-more listener) or says why it can't
 * (setFooterStatus); the footer shows below the items while there are any, its text in the day or
 * night skin's footer text colour.
 */
public abstract class MsgRecyclerAdapter extends EditableRecyclerData {
    private LoadMoreListener loadMoreListener;
    private QBTextView footer;
    private boolean footerBackground;
    private int footerBackgroundColor;

    public MsgRecyclerAdapter(RecyclerViewHost host) {
        super(host);
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setFooterBackground(boolean enabled, int colorId) {
        footerBackground = enabled;
        footerBackgroundColor = colorId;
        if (footer != null) {
            applyFooterBackground();
        }
    }

    /** Shows text in the footer with the loading status. */
    public void setFooterStatus(int status, String text) {
        setLoadingStatus(status);
        if (footer == null) {
            footer = new QBTextView(mParentRecyclerView.getContext());
            applyFooterBackground();
        }
        footer.setText(text);
        notifyDataSetChanged();
    }

    private void applyFooterBackground() {
        footer.setBackgroundColor(footerBackground ? ResourceUtils.getColor(footerBackgroundColor) : 0);
        footer.setTextColor(ResourceUtils.getColor(QBUIAppEngine.sIsDayMode ? R.color.footer_day_text_color : R.color.footer_night_text_color));
    }

    @Override
    public int getCustomFooterViewCount() {
        return footer == null || getItemCount() == 0 ? 0 : 1;
    }

    @Override
    public View getCustomFooterView(int position) {
        return footer;
    }

    @Override
    public void onLoadMore() {
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }
}
