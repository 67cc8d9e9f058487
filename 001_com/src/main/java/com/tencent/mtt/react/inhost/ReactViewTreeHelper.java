package com.tencent.mtt.react.inhost;

import android.view.View;
import android.view.ViewGroup;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBSkinView;

/**
 * Walks the view trees the React engine hands to the host: a debug listing of the tree, or
 * applying the current skin to the host widgets in it.
 */
public class ReactViewTreeHelper {
    private static ReactViewTreeHelper instance;

    public static synchronized ReactViewTreeHelper getInstance() {
        if (instance == null) {
            instance = new ReactViewTreeHelper();
        }
        return instance;
    }

    public void traverseViewTree(View view) {
        traverse(view, "");
    }

    private void traverse(View view, String indent) {
        if (view == null) {
            return;
        }
        LogUtils.d("ReactViewTree", indent + view.getClass().getSimpleName() + " id=" + view.getId());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                traverse(group.getChildAt(i), indent + "  ");
            }
        }
    }

    public void applySkinToViewTree(View view) {
        if (view == null) {
            return;
        }
        if (view instanceof QBSkinView) {
            ((QBSkinView) view).switchSkin();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applySkinToViewTree(group.getChildAt(i));
            }
        }
        view.invalidate();
    }
}
