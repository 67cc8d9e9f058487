package com.tencent.mtt.ui.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;

import com.tencent.mtt.base.MTT.MCDetailMsg;
import com.tencent.mtt.base.MTT.MCMessage;
import com.tencent.mtt.base.MTT.MCUISendingText;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.ui.util.DetailCache;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A row of a message centre list. Server messages show their sender and text; the list's own rows
 * (type 900000 a time separator, 900001 new messages, 900002 a letter being sent, 900004 refused,
 * 900005 delivered) show what they stand for. Timestamps are microseconds.
 */
public class MessageItemView extends BaseContentView {
    public static final int TYPE_TIME_GAP = 900000;
    public static final int TYPE_NEW_MESSAGES = 900001;
    public static final int TYPE_SENDING = 900002;
    public static final int TYPE_MINE = 900003;
    public static final int TYPE_REFUSED = 900004;
    public static final int TYPE_DELIVERED = 900005;

    final int type;
    final QBTextView nameView;
    final QBTextView textView;
    String url;

    public MessageItemView(Context context, int type) {
        super(context);
        this.type = type;
        int pad = ResourceUtils.getDimensionPixelSize(R.dimen.message_item_padding);
        setPadding(pad * 2, pad, pad * 2, pad);
        nameView = new QBTextView(context);
        nameView.setTextColorNormalIds(R.color.text_secondary);
        textView = new QBTextView(context);
        textView.setTextColorNormalIds(R.color.title_text);
        if (type == TYPE_TIME_GAP || type == TYPE_NEW_MESSAGES || type == TYPE_REFUSED || type == TYPE_DELIVERED) {
            textView.setGravity(Gravity.CENTER);
            textView.setTextColorNormalIds(R.color.text_secondary);
        } else if (type == TYPE_SENDING || type == TYPE_MINE) {
            textView.setGravity(Gravity.RIGHT);
        }
        addView(nameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void bindData(MCDetailMsg detail) {
        MCMessage msg = detail != null ? detail.message : null;
        url = msg != null && !TextUtils.isEmpty(msg.extInfo) ? msg.extInfo : null;
        String name = detail != null && detail.sender != null && type != TYPE_SENDING && type != TYPE_MINE
                && !TextUtils.isEmpty(detail.sender.name) ? detail.sender.name : null;
        nameView.setText(name);
        nameView.setVisibility(name == null ? GONE : VISIBLE);
        textView.setText(text(detail));
    }

    String text(MCDetailMsg detail) {
        MCMessage msg = detail != null ? detail.message : null;
        if (msg == null) {
            return "";
        }
        switch (type) {
            case TYPE_TIME_GAP:
                return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(msg.timestamp / 1000));
            case TYPE_NEW_MESSAGES:
                return ResourceUtils.getString(R.string.mc_new_messages);
            case TYPE_REFUSED:
                return ResourceUtils.getString(R.string.mc_letter_refused);
            case TYPE_DELIVERED:
                return ResourceUtils.getString(R.string.mc_letter_delivered);
            case TYPE_SENDING: {
                MCUISendingText sending = (MCUISendingText) msg.getData(MCUISendingText.class);
                String text = sending != null ? sending.text : msg.content;
                return sending != null && sending.status == 3 ? ResourceUtils.getString(R.string.mc_letter_failed) + " " + text : text;
            }
            default:
                return DetailCache.getContent(detail);
        }
    }

    public int measureHeight(MCDetailMsg detail) {
        bindData(detail);
        return measureAtScreenWidth();
    }

    @Override
    public String getUrl() {
        return url;
    }
}
