package com.facebook.react.extconfig;

import android.text.Spannable;

/**
 * Stand-in for the engine fork's hook through which its text views draw the host's emoji.
 */
public interface ReactEmojiExtension {
    void handleEmojiTextForReactNative(String feature, int resourceSize, Spannable builder);

    String handleEmojiTextForMeasureHeight(String emoji);
}
