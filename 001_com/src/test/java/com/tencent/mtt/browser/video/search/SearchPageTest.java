package com.tencent.mtt.browser.video.search;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taf.stub.WupStubServer;
import com.taf.stub.handlers.VidHandlers;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.browser.download.bt.DownloadChooserTest;
import com.tencent.mtt.browser.video.feedsvideo.adapter.VideoCardView;
import com.tencent.mtt.browser.video.feedsvideo.view.FeedsVideoItemView;
import com.tencent.mtt.browser.window.WindowRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchPageTest {

    /**
     * The search page (xf://search) offers and finds the server's videos by title, and a found
     * video opens its detail page, whose comment hint box holds its text. The result's title reads
     * on its row as drawn (WCAG ratio at least 4.5).
     */
    @Test
    public void searchFindsThePublishedVideoByItsTitle() throws Exception {
        WupStubServer server = new WupStubServer().start(0);
        try {
            server.part(VidHandlers.class).publish(7, "Cat plays the piano", "http://127.0.0.1/video/7.mp4", "u7", "Ann");
            server.part(VidHandlers.class).publish(8, "Sunset over the sea", "http://127.0.0.1/video/8.mp4", "u8", "Bo");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE");
            MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
            new WindowRequest("xf://search").setOpenType(1).setSource((byte) 0).open();
            SearchPage page = null;
            for (int i = 0; i < 100 && page == null; i++) {
                idle();
                page = find(main.getWindow().getDecorView(), SearchPage.class);
            }
            page.doSearch("piano");
            String shown = "";
            for (int i = 0; i < 100 && !shown.contains("0观看"); i++) {
                idle();
                shown = texts(page);
            }
            // the hot words, then the result row with its play count and duration
            assertTrue(shown, shown.contains("Sunset over the sea"));
            assertTrue(shown, shown.contains("Cat plays the piano|0观看"));
            assertTrue(shown, shown.contains("00:00"));
            // A tap on the result opens the video's detail page, with its author.
            View row = resultRow(page);
            // The row holds its cover and the whole of its title and author line; the title reads on it.
            VideoCardView card = find(row, VideoCardView.class);
            double ratio = contrast(card, card.titleView);
            assertTrue("title on its row " + ratio, ratio >= 4.5);
            for (TextView text : new TextView[] {card.titleView, card.authorView}) {
                assertTrue(text.getText() + ": " + text.getHeight(), text.getHeight() >= text.getLayout().getHeight());
            }
            for (View part : new View[] {card.titleView, card.authorView, card.coverImage}) {
                android.graphics.Rect box = new android.graphics.Rect(0, 0, part.getWidth(), part.getHeight());
                card.offsetDescendantRectToMyCoords(part, box);
                assertTrue(box + " in " + card.getHeight(), box.top >= 0 && box.bottom <= card.getHeight());
            }
            row.performClick();
            String detail = "";
            for (int i = 0; i < 100 && !detail.contains("Ann"); i++) {
                idle();
                View view = find(main.getWindow().getDecorView(), FeedsVideoItemView.class);
                detail = view != null ? texts(view) : "";
            }
            assertTrue(detail, detail.contains("Ann|"));
            TextView hint = (TextView) DownloadChooserTest.find(main.getWindow().getDecorView(), "期待你的神评论");
            int needs = hint.getLayout().getHeight() + hint.getCompoundPaddingTop() + hint.getCompoundPaddingBottom();
            assertTrue(hint.getHeight() + " < " + needs, hint.getHeight() >= needs);
        } finally {
            server.stop();
        }
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the box; the text's top-left pixel is its background, the pixel differing most from it its ink. */
    private static double contrast(View box, View text) {
        Bitmap bmp = Bitmap.createBitmap(box.getWidth(), box.getHeight(), Bitmap.Config.ARGB_8888);
        box.draw(new Canvas(bmp));
        int left = 0, top = 0;
        for (View v = text; v != box; v = (View) v.getParent()) {
            left += v.getLeft();
            top += v.getTop();
        }
        double bg = android.graphics.Color.luminance(bmp.getPixel(left, top)), best = 1;
        for (int x = left; x < Math.min(left + text.getWidth(), bmp.getWidth()); x++) {
            for (int y = top; y < Math.min(top + text.getHeight(), bmp.getHeight()); y++) {
                double ink = android.graphics.Color.luminance(bmp.getPixel(x, y));
                best = Math.max(best, (Math.max(ink, bg) + 0.05) / (Math.min(ink, bg) + 0.05));
            }
        }
        return best;
    }

    private static View resultRow(View v) {
        if (v instanceof com.tencent.mtt.uifw2.base.ui.editablerecyclerview.RecyclerViewHost
                && ((com.tencent.mtt.uifw2.base.ui.editablerecyclerview.RecyclerViewHost) v).getAdapter() instanceof SearchResultAdapter) {
            return ((ViewGroup) v).getChildAt(0);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View row = resultRow(((ViewGroup) v).getChildAt(i));
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }

    private static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder sb = new StringBuilder(v instanceof TextView && ((TextView) v).getText().length() > 0 ? ((TextView) v).getText() + "|" : "");
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
