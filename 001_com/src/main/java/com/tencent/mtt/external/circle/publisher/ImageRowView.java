package com.tencent.mtt.external.circle.publisher;

import android.content.Context;
import android.view.View;

import com.tencent.mtt.base.ui.image.AsyncImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;

/**
 * A picture row of the publisher: the picture (loaded only while the row is near the visible
 * part, see showImage/hideImage) and its delete button.
 */
public class ImageRowView extends QBFrameLayout {
    public CirclePublisherEditor editor;
    public AsyncImageView imageView;
    private PublishTextModel model;

    public ImageRowView(Context context) {
        super(context);
    }

    public PublishTextModel getModel() {
        return model;
    }

    public void setModel(PublishTextModel model) {
        this.model = model;
        if (imageView != null && imageView.getParent() == null) {
            addView(imageView, 0);
        }
        if (model != null) {
            setLayoutParams(new android.widget.LinearLayout.LayoutParams(-1, model.height + getPaddingTop()));
        }
    }

    /** Loads the picture from its file. */
    public void showImage() {
        if (imageView != null && model != null && model.imagePath != null) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setUrl("file://" + model.imagePath);
        }
    }

    /** Drops the picture while the row is far from view. */
    public void hideImage() {
        if (imageView != null) {
            imageView.setVisibility(View.INVISIBLE);
        }
    }
}
