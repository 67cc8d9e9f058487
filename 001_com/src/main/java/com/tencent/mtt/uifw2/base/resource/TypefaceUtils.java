package com.tencent.mtt.uifw2.base.resource;

import android.content.Context;
import android.graphics.Typeface;

/** Typefaces by font name, loaded from the app's assets (fonts/NAME.ttf). */
public class TypefaceUtils {

    /** The named font, or the default typeface when the app ships no such font. */
    public static Typeface getTypeface(Context context, String name) {
        try {
            return Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".ttf");
        } catch (RuntimeException e) {
            return Typeface.DEFAULT;
        }
    }
}
