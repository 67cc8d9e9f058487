package com.tencent.mtt.ui.base;

import android.content.Context;

import com.tencent.mtt.ui.mcenter.LetterLoader;

/** The row views of the letter, comment and like lists. */
public class ItemFactory implements MessageItemFactory {
    @Override
    public MessageItemView create(int type, Context context, LetterLoader loader) {
        return new MessageItemCreator().create(type, context);
    }
}
