package com.tencent.mtt.ui.messagecenter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.mtt.base.MTT.PreviewInfo;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerData;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ItemViewHolder;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.RecyclerViewHost;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;

/** The conversations of the message centre home: each row a PreviewInfo (name, last text, unread). */
public class MessageCenterListAdapter extends EditableRecyclerData {
    public MessageCenterListAdapter(RecyclerViewHost host) {
        super(host);
    }

    @Override
    public ItemViewHolder onCreateContentView(ViewGroup parent, int viewType) {
        ItemViewHolder holder = new ItemViewHolder();
        holder.mContentView = new PreviewItemView(parent.getContext());
        return holder;
    }

    @Override
    public void onBindContentView(ItemViewHolder holder, int position, int viewType) {
        EditableRecyclerItem item = getDataHolder(position);
        if (item != null && item.data instanceof PreviewInfo) {
            ((PreviewItemView) holder.mContentView).bind((PreviewInfo) item.data);
        }
    }

    /** One conversation: its name with the unread count, and its last message. */
    public static class PreviewItemView extends QBLinearLayout {
        final QBTextView nameView;
        final QBTextView contentView;

        public PreviewItemView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            int pad = ResourceUtils.getDimensionPixelSize(R.dimen.message_item_padding);
            setPadding(pad * 2, pad / 2, pad * 2, pad / 2);
            nameView = new QBTextView(context);
            nameView.setTextColorNormalIds(R.color.title_text);
            contentView = new QBTextView(context);
            contentView.setTextColorNormalIds(R.color.text_secondary);
            contentView.setSingleLine(true);
            contentView.setEllipsize(android.text.TextUtils.TruncateAt.END);
            addView(nameView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        public void bind(PreviewInfo info) {
            nameView.setText(info.unreadCount > 0 ? info.name + " (" + info.unreadCount + ")" : info.name);
            contentView.setText(info.content);
        }
    }
}
