package com.tencent.mtt;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.ArrayList;

/**
 * Tints an activity's status bar. The colour shown is, by priority: a temporary colour
 * (setColor), the splash colour, a custom colour, the colour of the innermost scene entered, the
 * default colour once applied; with none of them the window keeps the colour it started with.
 */
public class SystemBarColorManager {

    /** Bar parameters; a fresh Params asks for the default colour with light text. */
    public static class Params {
        public Integer color = null;
        public boolean darkText = false;
    }

    private static class Scene {
        final String name;
        final String container;
        final int color;

        Scene(String name, String container, int color) {
            this.name = name;
            this.container = container;
            this.color = color;
        }
    }

    private static final String FUNCTION_SCENE = "function";

    private final QbActivityBase activity;
    private boolean darkText;
    private final int windowColor;
    private int defaultColor;
    private boolean defaultApplied = false;
    private Integer customColor = null;
    private Integer splashColor = null;
    private Integer tempColor = null;
    private final ArrayList<Scene> scenes = new ArrayList<Scene>();
    private boolean tinted = false;
    private boolean released = false;

    public SystemBarColorManager(QbActivityBase activity, ViewGroup contentView, boolean darkText) {
        this.activity = activity;
        this.darkText = darkText;
        Window window = activity.getWindow();
        windowColor = window != null ? window.getStatusBarColor() : 0;
        defaultColor = windowColor;
    }

    /** True when the bar lies over the content, as it does under a full-screen splash dialog. */
    public static boolean isImmersive(boolean dialogShowing) {
        return dialogShowing;
    }

    /** Tints the bar with the colour of the splash picture's top edge. */
    public static void applySplashColor(QbActivityBase activity, ViewGroup contentView, Bitmap bitmap) {
        if (activity == null || bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return;
        }
        SystemBarColorManager manager = activity.getSystemBarColorManager();
        if (manager != null) {
            manager.splashColor = bitmap.getPixel(bitmap.getWidth() / 2, 0) | 0xff000000;
            manager.refresh();
        }
    }

    public void onSplashRemoved() {
        splashColor = null;
        refresh();
    }

    public void applyParams(Params params) {
        if (params == null) {
            return;
        }
        darkText = params.darkText;
        if (params.color != null) {
            defaultColor = params.color;
        }
        applyDefaultColor();
    }

    public void applyDefaultColor() {
        defaultApplied = true;
        refresh();
    }

    public void clearDefaultColor() {
        defaultApplied = false;
        refresh();
    }

    public void applyCustomColor(int color) {
        customColor = color;
        refresh();
    }

    public void clearCustomColor() {
        customColor = null;
        refresh();
    }

    public void setColor(int color) {
        tempColor = color;
        refresh();
    }

    public void setBarColor(int color) {
        setColor(color);
    }

    public void restore() {
        tempColor = null;
        refresh();
    }

    public void enterFunctionScene(int color) {
        enterScene(FUNCTION_SCENE, null, false, color, null, true);
    }

    public void leaveFunctionScene() {
        leaveScene(FUNCTION_SCENE, null);
    }

    /**
     * Entering a scene again moves it innermost. A scene that does not tint the bar only leaves
     * the colour to the scenes around it.
     */
    public void enterScene(String name, String container, boolean temporary, int color, Drawable drawable, boolean tint) {
        removeScene(name, container);
        if (tint) {
            scenes.add(new Scene(name, container, color));
        }
        refresh();
    }

    public void leaveScene(String name, String container) {
        removeScene(name, container);
        refresh();
    }

    private void removeScene(String name, String container) {
        for (int i = scenes.size() - 1; i >= 0; i--) {
            Scene s = scenes.get(i);
            if (eq(s.name, name) && eq(s.container, container)) {
                scenes.remove(i);
            }
        }
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public boolean isStatusBarTinted() {
        return tinted;
    }

    public void onResume() {
        refresh();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            refresh();
        }
    }

    public void refresh() {
        if (released) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        Integer color = tempColor != null ? tempColor : splashColor != null ? splashColor : customColor;
        if (color == null && !scenes.isEmpty()) {
            color = scenes.get(scenes.size() - 1).color;
        }
        if (color == null && defaultApplied) {
            color = defaultColor;
        }
        tinted = color != null;
        window.setStatusBarColor(color != null ? color : windowColor);
        if (Build.VERSION.SDK_INT >= 23) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            flags = darkText ? (flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) : (flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            decor.setSystemUiVisibility(flags);
        }
    }

    public void release() {
        scenes.clear();
        released = true;
    }

    public void onDestroy() {
        release();
    }
}
