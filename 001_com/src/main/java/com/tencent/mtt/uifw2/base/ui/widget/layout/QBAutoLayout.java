package com.tencent.mtt.uifw2.base.ui.widget.layout;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * A layout whose children are placed by Params held in the subclass's public Params fields, set by
 * applyLayout. Children follow each other down the layout.
 */
public class QBAutoLayout extends QBLinearLayout {

    public static class Params extends LinearLayout.LayoutParams {
        public Params(int width, int height) {
            super(width, height);
        }
    }

    public QBAutoLayout(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Gives every public Params field of view that is still null its params: full width, own
     * height. storePackage names where generated positions would come from; none are shipped, so
     * the children flow in order.
     */
    public static void applyLayout(Context context, Object view, String storePackage) {
        for (Class<?> c = view.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == Params.class && Modifier.isPublic(f.getModifiers()) && !Modifier.isStatic(f.getModifiers())) {
                    try {
                        if (f.get(view) == null) {
                            f.set(view, new Params(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        }
                    } catch (IllegalAccessException e) {
                        // public fields are accessible
                    }
                }
            }
        }
    }
}
