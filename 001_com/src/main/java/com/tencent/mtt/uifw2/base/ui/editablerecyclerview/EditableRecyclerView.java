package com.tencent.mtt.uifw2.base.ui.editablerecyclerview;

import android.content.Context;

/**
 * The list under the name pages with editable lists use; see RecyclerViewHost.
 */
public class EditableRecyclerView extends RecyclerViewHost {

    public EditableRecyclerView(Context context) {
        super(context);
    }

    public EditableRecyclerView(Context context, boolean refreshEnabled, boolean loadMoreEnabled) {
        super(context, refreshEnabled, loadMoreEnabled);
    }

    public EditableRecyclerView(Context context, boolean refreshEnabled, boolean loadMoreEnabled, boolean editable) {
        super(context, refreshEnabled, loadMoreEnabled, editable);
    }
}
