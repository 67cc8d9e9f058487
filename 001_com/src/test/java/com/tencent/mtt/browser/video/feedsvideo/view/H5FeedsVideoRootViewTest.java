package com.tencent.mtt.browser.video.feedsvideo.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.tencent.mtt.browser.video.feedsvideo.autoplay.FeedsVideoTabContent;
import com.tencent.mtt.browser.video.feedsvideo.autoplay.VideoAutoPlayAdapter;
import com.tencent.mtt.browser.video.feedsvideo.page.VideoPageParams;
import com.tencent.mtt.uifw2.base.ui.recyclerview.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class H5FeedsVideoRootViewTest {

    /** Activating the page leaves its list playing. */
    @Test
    public void activatedPagePlays() {
        H5FeedsVideoRootView root = newRoot();
        root.onActive();
        assertTrue(adapter(root).isActive());
    }

    /** Resuming after a pause plays the list again. */
    @Test
    public void resumedPagePlaysAgain() {
        H5FeedsVideoRootView root = newRoot();
        root.onActive();
        root.onPause();
        root.onResume();
        assertTrue(adapter(root).isActive());
    }

    /** A stopped page stops its list. */
    @Test
    public void stoppedPageStopsPlaying() {
        H5FeedsVideoRootView root = newRoot();
        root.onActive();
        root.onStop();
        assertFalse(adapter(root).isActive());
    }

    /** A page deactivated (e.g. for the follow tab) stops its list. */
    @Test
    public void deactivatedPageStopsPlaying() {
        H5FeedsVideoRootView root = newRoot();
        root.onActive();
        root.onDeActive();
        assertFalse(adapter(root).isActive());
    }

    /** The spacer added on activation stays above the list switched in after it. */
    @Test
    public void spacerStaysAboveTheList() {
        H5FeedsVideoRootView root = newRoot();
        root.onActive();
        assertTrue(root.getChildAt(root.getChildCount() - 1) instanceof FeedsVideoTabContent);
    }

    private static H5FeedsVideoRootView newRoot() {
        VideoPageParams params = new VideoPageParams();
        params.context = RuntimeEnvironment.getApplication();
        return new H5FeedsVideoRootView(params);
    }

    private static VideoAutoPlayAdapter adapter(H5FeedsVideoRootView root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof FeedsVideoTabContent) {
                ViewGroup content = (ViewGroup) root.getChildAt(i);
                return (VideoAutoPlayAdapter) ((RecyclerView) content.getChildAt(0)).getAdapter();
            }
        }
        return null;
    }
}
