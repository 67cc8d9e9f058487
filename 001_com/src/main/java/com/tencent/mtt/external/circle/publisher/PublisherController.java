package com.tencent.mtt.external.circle.publisher;

import android.os.Bundle;

import com.tencent.mtt.external.circle.publisher.richTextEditor.CircleRiceEditText;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;

import java.util.ArrayList;

import qb.circle.LbsField;

/**
 * A publisher as its window and container drive it: it builds the input area and the toolbar,
 * follows the window's life cycle, and submits the post.
 */
public interface PublisherController {
    void setListener(CircleBasePublisher.PublisherListener listener);

    QBLinearLayout createContentView();

    QBLinearLayout createToolbar();

    void setContainer(CirclePublisherContainer container);

    void setLbsField(LbsField lbsField);

    void close();

    /** Publishes the post; type is the action that asked for it. */
    void submit(int type);

    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    /** Pictures chosen in the picture viewer (ids, paths, scroll positions, their group). */
    default void onShow(ArrayList<String> imageIds, ArrayList<String> imagePaths, ArrayList<Long> scrollPositions,
                        Bundle urlGroupData) {
    }

    /** The text field being edited, for emoji input; null when none. */
    default CircleRiceEditText getRichEditor() {
        return null;
    }

    /** The soft keyboard was shown (true) or its place given to the emoji panel (false). */
    default void onSoftInputStateChanged(boolean showing) {
    }
}
