/*
 * Shows a horizontal strip of up to 20 video cards on top of BaseVideoListAdapter, followed by a
 * "view all" footer row when there are more items than that. refreshData and savePendingData build
 * the same row list, giving the first and last rows extra width for edge spacing. refreshData
 * shows the list at once. savePendingData only stores it and sets the pending flag, and
 * consumePendingNotify later announces it. Two inner views render the rows: a card with cover,
 * duration badge and title, and the footer; onBindContentView fills the cards and sets their edge
 * padding from their position.
 */
package com.tencent.mtt.browser.video.feedsvideo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.ui.image.AsyncImageView;
import com.tencent.mtt.browser.video.mycenter.model.MyCenterVideoItem;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerData.EditableRecyclerItem;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ItemViewHolder;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.RecyclerViewHost;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;

import java.util.ArrayList;
import java.util.List;

import com.tencent.xiafan.R;

public abstract class VideoHorListAdapter extends BaseVideoListAdapter {
    /**
     * 最多显示的视频个数
     */
    private final int maxItems = 20;

    /**
     * 左右边距间距
     */
    private final int spacing = ResourceUtils.getDimensionPixelSize(R.dimen.video_item_spacing);

    /**
     * 间距
     */
    private final int baseSpacing = ResourceUtils.getDimensionPixelSize(R.dimen.video_more_item_width);
    /**
     * 查看全部项的宽度基数
     */
    private final int leadingOffset = baseSpacing;
    /**
     * 文字左右内边距
     */
    private final int textPadding = ResourceUtils.getDimensionPixelSize(R.dimen.video_duration_padding);

    /**
     * 上边距
     */
    private final int topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.video_item_padding);

    /**
     * footerHeight，时长高度，标题高度
     */
    private final int durationHeight = ResourceUtils.getDimensionPixelSize(R.dimen.video_duration_height);
    private final int descriptionHeight = ResourceUtils.getDimensionPixelSize(R.dimen.video_title_height);
    /**
     * Used both as the cover frame height in each card and as the footer text height, so the two
     * line up.
     */
    private final int footerHeight = ResourceUtils.getDimensionPixelSize(R.dimen.video_card_cover_height);
    /**
     * 宽度
     */
    private final int cardWidth = ResourceUtils.getDimensionPixelSize(R.dimen.video_card_width);
    private final int coverWidth = ResourceUtils.getDimensionPixelSize(R.dimen.video_card_cover_width);
    /**
     * 标题字体大小，时长字体大小
     */
    private final int titleTextSize = ResourceUtils.getDimensionPixelSize(R.dimen.video_card_title_text_size);
    private final int durationTextSize = ResourceUtils.getDimensionPixelSize(R.dimen.video_small_text_size);
    /**
     * Width of a card's own content; edge spacing is added on top of it for the first and last
     * rows.
     */
    private final int baseWidth = cardWidth;

    /**
     * footerView
     */
    protected EditableRecyclerItem moreHolder;
    /**
     * Also serves as the footer's view type (2), distinct from defaultViewType (1).
     */
    protected final int spanCount = 2;

    public VideoHorListAdapter(RecyclerViewHost host) {
        super(host);
        moreHolder = new EditableRecyclerItem();
        // Footer row: view type 2, a fixed width, and marked not editable.
        moreHolder.mItemViewType = spanCount;
        // The footer's width is leadingOffset plus spacing, where spacing matches the right
        // padding set in ViewAllFooter.
        moreHolder.mItemWidth = leadingOffset + spacing;
        moreHolder.mEditable = false;
    }

    @Override
    public void refreshData(List<MyCenterVideoItem> dataList) {
        // Rows are rebuilt from scratch each time, so nothing from the previous list survives.
        clearData();
        if (dataList == null || dataList.isEmpty()) {
            LogUtils.d("jdoe-VideoHorListAdapter", "refreshData|empty");
            // A null or empty list hides the strip, which overrides the VISIBLE that handleMessage
            // set just before.
            mParentRecyclerView.setVisibility(View.GONE);
            notifyDataSetChanged();
            return;
        }
        final int infoSize = dataList.size();
        LogUtils.d("jdoe-VideoHorListAdapter", "refreshData|infoSize:" + infoSize);
        // For example, 25 items give 20 cards and 3 items give 3.
        int showSize = Math.min(maxItems, infoSize);
        ArrayList<EditableRecyclerItem> holderList = new ArrayList<>();
        for (int index = 0; index < showSize; index++) {
            final MyCenterVideoItem info = dataList.get(index);
            EditableRecyclerItem holder = new EditableRecyclerItem();
            holder.mData = info;
            holder.mItemViewType = defaultViewType;

            // Width rule: a lone card gets spacing on both sides (baseWidth + 2×spacing), the
            // first and last cards get it on one side (baseWidth + spacing), and inner cards get
            // baseWidth. With 3 cards the widths are base+s, base, base+s.
            if (index == 0 && index == (showSize - 1)) {
                holder.mItemWidth = baseWidth + (spacing << 1);
            } else if (index == 0 || index == (showSize - 1)) {
                holder.mItemWidth = baseWidth + spacing;
            } else {
                holder.mItemWidth = baseWidth;
            }

            holderList.add(holder);
        }
        appendData(holderList);
        // The footer appears only when items were cut off, that is for 21 or more items; exactly
        // 20 items show no footer.
        if (infoSize > maxItems) {
            addData(moreHolder);
        }
        mParentRecyclerView.setVisibility(View.VISIBLE);
        notifyDataSetChanged();
    }

    @Override
    protected void savePendingData(List<MyCenterVideoItem> dataList) {

        LogUtils.d("VideoHorListAdapter", "savePendingNotify");
        // Set before the empty check, so even an empty list leaves a pending notify that
        // consumePendingNotify turns into a hidden strip.
        pendingNotify = true;

        // The rows are replaced at once, but no notify is sent and visibility stays as it is until
        // consumePendingNotify.
        clearData();
        if (dataList == null || dataList.isEmpty())
            return;
        final int infoSize = dataList.size();
        int showSize = Math.min(maxItems, infoSize);
        LogUtils.d("VideoHorListAdapter", "savePendingNotify|showSize:" + showSize);
        ArrayList<EditableRecyclerItem> holderList = new ArrayList<>();

        for (int index = 0; index < showSize; index++) {
            final MyCenterVideoItem info = dataList.get(index);
            EditableRecyclerItem holder = new EditableRecyclerItem();
            holder.mData = info;
            holder.mItemViewType = defaultViewType;

            // Same width rule as in refreshData.
            if (index == 0 && index == (showSize - 1)) {
                holder.mItemWidth = baseWidth + (spacing << 1);
            } else if (index == 0 || index == (showSize - 1)) {
                holder.mItemWidth = baseWidth + spacing;
            } else {
                holder.mItemWidth = baseWidth;
            }
            holderList.add(holder);
        }
        appendData(holderList);
        if (infoSize > maxItems) {
            addData(moreHolder);
        }
    }

    public void consumePendingNotify() {

        LogUtils.d("VideoHorListAdapter", "consumePendingNotify|" + pendingNotify);
        // Does nothing unless savePendingData ran since the last refresh; a UI refresh in
        // handleMessage also clears the flag, so data that was already replaced is not announced.
        if (pendingNotify) {
            pendingNotify = false;
            ArrayList<EditableRecyclerItem> list = getDataHolderList();
            // Shows the strip when stored rows exist and hides it otherwise, then redraws in both
            // cases.
            if ((list != null) && !list.isEmpty()) {
                mParentRecyclerView.setVisibility(View.VISIBLE);
                notifyDataSetChanged();
            } else {
                mParentRecyclerView.setVisibility(View.GONE);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean hasMore() {
        // The strip never pages; items beyond 20 are represented by the footer instead.
        return false;
    }

    class VideoHorItemView extends QBLinearLayout {

        /**
         * Paddings come from the adapter's dimensions so cards agree with the computed row widths:
         * topPadding goes above and below, sidePadding only at the strip's outer edges.
         */
        private final int topPadding = VideoHorListAdapter.this.topMargin;
        private final int sidePadding = VideoHorListAdapter.this.spacing;

        private AsyncImageView coverImage;
        private QBTextView titleView;
        private QBTextView durationView;

        public VideoHorItemView(Context context) {
            super(context);
            setOrientation(LinearLayout.VERTICAL);
            setGravity(Gravity.CENTER_HORIZONTAL);
            // Starts with no side padding; setEdgePadding adds it for each position on every bind.
            setPadding(0, topPadding, 0, topPadding);
            setBackgroundNormalIds(0, R.color.video_light_color);
            QBFrameLayout coverLayout = new QBFrameLayout(context);
            // Cover frame of coverWidth × footerHeight, centred horizontally in the card.
            LinearLayout.LayoutParams coverLp = new LayoutParams(coverWidth, footerHeight);
            coverLayout.setLayoutParams(coverLp);
            addView(coverLayout);

            coverImage = new AsyncImageView(context);
            coverImage.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
            coverImage.initDefaultBg();
            coverLayout.addView(coverImage);

            durationView = new QBTextView(context);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, durationHeight);
            params.gravity = Gravity.BOTTOM | Gravity.END;
            durationView.setLayoutParams(params);
            durationView.setPadding(textPadding, 0, textPadding, 0);
            durationView.setGravity(Gravity.CENTER);
            durationView.setBackgroundColor(0x80000000);
            durationView.setMaxLines(1);
            durationView.setIncludeFontPadding(false);
            durationView.setEllipsize(TextUtils.TruncateAt.END);
            durationView.setTextSize(durationTextSize);
            durationView.setTextColorNormalIds(R.color.video_light_color);
            coverLayout.addView(durationView);

            titleView = new QBTextView(context);
            // Same width as the cover so the title aligns under it, separated from it by spacing.
            LayoutParams titleParams = new LayoutParams(coverWidth, descriptionHeight);
            titleParams.topMargin = spacing;
            titleView.setLayoutParams(titleParams);
            titleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            titleView.setMaxLines(2);
            titleView.setIncludeFontPadding(false);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setTextSize(titleTextSize);
            titleView.setTextColorNormalIds(R.color.video_title_text_color);
            addView(titleView);
        }

        public void setVideoData(MyCenterVideoItem info) {
            // A null item changes nothing.
            if (info != null) {
                LogUtils.d("VideoHorListAdapter", "setVideoData|" + info.videoId + "|" + info.coverUrl + "|" + info.duration + "|" + info.title);
                if(coverImage != null) {
                    coverImage.setUrl(info.coverUrl);
                }
                if(durationView != null) {
                    durationView.setText(info.duration);
                }
                if(titleView != null) {
                    titleView.setText(info.title);
                }
            }
        }

        public void setEdgePadding(boolean left, boolean right) {
            // Each side that received extra spacing in the row width takes it up as padding of the
            // same size.
            if (left && right) {
                setPadding(sidePadding, topPadding, sidePadding, topPadding);
            } else if (left) {
                setPadding(sidePadding, topPadding, 0, topPadding);
            } else if (right) {
                setPadding(0, topPadding, sidePadding, topPadding);
            } else {
                setPadding(0, topPadding, 0, topPadding);
            }
        }
    }

    class ViewAllFooter extends QBLinearLayout {
        /**
         * Right padding equal to spacing, matching the spacing included in the footer row width.
         */
        private final int footerPadding = VideoHorListAdapter.this.spacing;

        public ViewAllFooter(Context context) {
            super(context);
            setOrientation(LinearLayout.VERTICAL);
            setGravity(Gravity.CENTER_HORIZONTAL);
            setPadding(0, 0, footerPadding, 0);
            QBTextView textView = new QBTextView(context);
            // Same height and top offset as a card's cover, so the footer lines up with the
            // covers.
            LayoutParams tvLp = new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight);
            tvLp.topMargin = topMargin;
            textView.setLayoutParams(tvLp);
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundDrawable(ResourceUtils.getDrawable(com.tencent.xiafan.R.drawable.video_view_all_bg));
            textView.setTextColor(0xff4a4a4a);
            textView.setText("查看全部");
            addView(textView);
        }
    }

    @Override
    public ItemViewHolder onCreateContentView(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        ItemViewHolder holder = new ItemViewHolder();
        switch (viewType) {
            // spanCount (2) is the footer's view type; it and defaultViewType are compile-time
            // constants, which lets them be case labels.
            case spanCount:
                holder.mContentView = new ViewAllFooter(context);
                break;

            case defaultViewType:
                holder.mContentView = new VideoHorItemView(context);
                break;

            default:
                break;
        }
        // Any other type gets a holder with no content view.
        return holder;
    }

    @Override
    public void onBindContentView(ItemViewHolder holder, int position, int viewType) {
        EditableRecyclerItem item = getDataHolder(position);

        // Switches on the stored row type rather than the viewType argument; footers need no
        // binding.
        switch (item.mItemViewType) {
            case defaultViewType:
                if (holder.mContentView instanceof VideoHorItemView) {
                    if (item.mData instanceof MyCenterVideoItem) {
                        MyCenterVideoItem info = (MyCenterVideoItem) item.mData;
                        ((VideoHorItemView) holder.mContentView).setVideoData(info);
                    }
                    // Position is compared with the full row count, footer included. With a footer
                    // present the last card is not the last row, so it gets no right padding, and
                    // a single card with no footer is padded on both sides.
                    if (position == 0 && position == (getDataHolderList().size() - 1)) {
                        ((VideoHorItemView) holder.mContentView).setEdgePadding(true, true);
                    } else if (position == 0) {
                        ((VideoHorItemView) holder.mContentView).setEdgePadding(true, false);
                    } else if (position == (getDataHolderList().size() - 1)) {
                        ((VideoHorItemView) holder.mContentView).setEdgePadding(false, true);
                    } else {
                        ((VideoHorItemView) holder.mContentView).setEdgePadding(false, false);
                    }
                }
                break;

            default:
                break;
        }

    }
}
