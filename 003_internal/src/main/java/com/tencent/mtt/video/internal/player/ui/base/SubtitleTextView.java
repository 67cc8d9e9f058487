/*
 * A TextView styled for subtitles: white centred text on a transparent background, at most three
 * lines ending in an ellipsis, with a dark shadow. adjustSubtitleSize scales the font size, side
 * padding and vertical margin by the ratio of a given width to the player's reported screen width,
 * using smaller base values in portrait.
 */
package com.tencent.mtt.video.internal.player.ui.base;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.tbs.common.resources.TBSResources;

public class SubtitleTextView extends TextView {
    public SubtitleTextView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setBackgroundColor(TBSResources.getColor("video_transparent"));
        setPadding(TBSResources.getDimensionPixelSize("video_dp_40"), 0, TBSResources.getDimensionPixelSize("video_dp_40"), 0);
        setGravity(Gravity.CENTER);
        setTextColor(Color.parseColor("#ffffffff"));
        setMaxLines(3);
        setEllipsize(TextUtils.TruncateAt.END);
        setShadowLayer(1, 1, 1, Color.parseColor("#ff1e1e1e"));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void adjustSubtitleSize(int width) {
        int screenWidth = VideoManager.getInstance().getWidth();
        int screenHeight = VideoManager.getInstance().getHeight();

        float fontSize = 20f;
        int padding = 40;
        int margin = 4;
        if(screenWidth < 1000) {
            fontSize = 18f;
        } else if(screenWidth < 700) {
            fontSize = 16f;
        }

        // Portrait means the width is less than the height, and the font shrinks to four fifths,
        // so 20 becomes 16.
        if(screenWidth < screenHeight) {//竖屏
            fontSize = 4 * fontSize / 5f;
            padding = 25;
            margin = 3;
        }

        // The font scales by width over screen width and is then clamped to 10 to 20 sp; for
        // example, an 800 wide screen gives base 18, and a width of 400 gives 9, which is raised
        // to 10.
        fontSize = fontSize * width / screenWidth;
        fontSize = (fontSize > 10f) ? fontSize : 10f;
        fontSize = (fontSize > 20f) ? 20f : fontSize;

        // Integer division truncates before clamping, so a small width can yield 0, which the
        // clamps lift to 5 for padding and 1 for margin.
        padding = padding * width / screenWidth;
        padding = padding > 5 ? padding : 5;
        padding = padding > 40 ? 40 : padding;

        margin = margin * width / screenWidth;
        margin = margin > 0 ? margin : 1;
        margin = margin > 4 ? 4 : margin;

        LogUtils.d("videodev", "adjustSubtitleSize:" + fontSize + ", " +  padding + ", " + margin);

        setPadding(padding, margin, padding, margin);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
    }
}
