package com.tencent.mtt.uifw2.base.ui.widget;

/**
 * The emoji offered in expression panels: the smiley block of Unicode (U+1F600 to U+1F64F), as
 * text. resIds[i] is the image of codes[i]; 0, as here, means the emoji is drawn as text.
 */
public class EmojiTable {

    private static final EmojiTable INSTANCE = new EmojiTable();

    public final String[] codes;
    public final int[] resIds;

    private EmojiTable() {
        int first = 0x1F600;
        int count = 0x1F64F - first + 1;
        codes = new String[count];
        resIds = new int[count];
        for (int i = 0; i < count; i++) {
            codes[i] = new String(Character.toChars(first + i));
        }
    }

    public static EmojiTable getInstance() {
        return INSTANCE;
    }
}
