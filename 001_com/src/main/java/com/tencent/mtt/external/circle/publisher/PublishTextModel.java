package com.tencent.mtt.external.circle.publisher;

import java.util.HashMap;
import java.util.Map;

/**
 * One row of the rich-text publisher: its text and styles (FIELD_FONT_SIZE "S"/"L",
 * FIELD_FONT_BOLD "F"/"T", FIELD_FONT_ALIGN "L"/"M"), or for a picture row its path and size.
 */
public class PublishTextModel {
    public String text = "";
    public Map<String, String> styles = new HashMap<String, String>();
    public String imagePath;
    public int width;
    public int height;

    public PublishTextModel() {
        styles.put("FIELD_FONT_SIZE", "S");
        styles.put("FIELD_FONT_BOLD", "F");
        styles.put("FIELD_FONT_ALIGN", "L");
    }
}
