package com.tencent.tbs.common.resources;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.tencent.mtt.ContextHolder;

/**
 * Stand-in for the web engine's resource accessor. The engine looks its resources up by name;
 * here the names resolve through the host app's own Resources (getIdentifier).
 */
public class TBSResources {

    public static Resources getResources() {
        return ContextHolder.getAppContext().getResources();
    }

    private static int getId(String name, String type) {
        Context context = ContextHolder.getAppContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getString(String name) {
        return getResources().getString(getId(name, "string"));
    }

    public static String getString(String name, Object[] formatArgs) {
        return getResources().getString(getId(name, "string"), formatArgs);
    }

    public static int getDimensionPixelSize(String name) {
        return getResources().getDimensionPixelSize(getId(name, "dimen"));
    }

    public static Drawable getDrawable(String name) {
        return getResources().getDrawable(getId(name, "drawable"));
    }

    public static int getColor(String name) {
        return getResources().getColor(getId(name, "color"));
    }

    public static Animation getAnimation(String name) {
        return AnimationUtils.loadAnimation(ContextHolder.getAppContext(), getId(name, "anim"));
    }
}
