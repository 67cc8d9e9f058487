package com.tencent.mtt.ui.base;

import android.content.Context;

import com.tencent.mtt.ui.mcenter.LetterLoader;

/** Makes the row views of a letter list, which may send through loader. */
public interface MessageItemFactory {
    MessageItemView create(int type, Context context, LetterLoader loader);
}
