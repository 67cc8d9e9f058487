/*
 * Shows an arbitrary view as a toast-style window. It first tries reflection on the platform's
 * hidden toast helper class: it builds an instance, copies the caller's layout parameters and view
 * into its fields, and invokes its show method. The reflected class, method and fields are cached
 * in static fields and looked up lazily on first use. If the platform check fails, a required
 * member is missing or any step throws, it falls back to adding the view through the WindowManager
 * with a toast window type.
 */
package com.tencent.mtt.base.utils;

import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ToastCompat {

    /**
     * Null until the first lookup; a lookup that succeeds is cached for later calls, and one that
     * fails is retried on each call.
     */
    private static Class toastTnClass = null;
    private static Method handleShowMethod = null;
    private static Field paramsField = null;
    private static Field nextViewField = null;
    private static Field gravityField = null;
    private static Field xField = null;
    private static Field yField = null;
    private static Field horizontalMarginField = null;
    private static Field verticalMarginField = null;
    private static Field viewField = null;

    /**
     * Returns null when the class is not loaded or has no field of that name, which leaves that
     * cached field null.
     */
    private static Field getToastField(String name) {
        Field f = null;
        if (toastTnClass != null) {
            try {
                f = toastTnClass.getDeclaredField(name);
                f.setAccessible(true);
            } catch (NoSuchFieldException e) {
            }
        }

        return f;
    }

    /**
     * Loading the class or the show method can fail and return false before any field lookup
     * happens. Only the class, the method, mView, mParams and mNextView are required; the gravity,
     * offset and margin fields are set later only if they were found.
     */
    private static boolean initToastReflection() {
        if (toastTnClass == null) {
            try {
                toastTnClass = Class.forName("android.widget.Toast$TN");
            } catch (ClassNotFoundException e) {
                return false;
            }
        }

        if (handleShowMethod == null) {
            try {
                handleShowMethod = toastTnClass.getDeclaredMethod("handleShow");
                handleShowMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
                return false;
            }
        }

        if (viewField == null) {
            viewField = getToastField("mView");
        }

        if (paramsField == null) {
            paramsField = getToastField("mParams");
        }

        if (nextViewField == null) {
            nextViewField = getToastField("mNextView");
        }

        if (gravityField == null) {
            gravityField = getToastField("mGravity");
        }

        if (xField == null) {
            xField = getToastField("mX");
        }

        if (yField == null) {
            yField = getToastField("mY");
        }

        if (horizontalMarginField == null) {
            horizontalMarginField = getToastField("mHorizontalMargin");
        }

        if (verticalMarginField == null) {
            verticalMarginField = getToastField("mVerticalMargin");
        }

        boolean valid = (
            toastTnClass != null
         && paramsField != null
         && nextViewField != null
         && handleShowMethod != null
         && viewField != null
        );

        return valid;
    }

    /**
     * Does nothing when the window manager or the view is null.
     */
    public static void addWindowView(WindowManager wm, View view, LayoutParams lp) {
        if (wm == null || view == null) {
            return;
        }

        if (ScreenUtils.isToastWindowSupported()) {
            if (initToastReflection()) {
                try {
                    Object tn = null;
                    // The first declared constructor is called with no arguments; if it needs any,
                    // newInstance throws and the catch falls through to the direct add.
                    Constructor[] tnCons = toastTnClass.getDeclaredConstructors();
                    tnCons[0].setAccessible(true);
                    tn = tnCons[0].newInstance();

                    // copyFrom merges the caller's params into the helper's own params object, so
                    // the shown window takes the caller's size, flags and position.
                    LayoutParams toastLp = (LayoutParams) paramsField.get(tn);
                    toastLp.copyFrom(lp);

                    if (viewField != null) {
                        viewField.set(tn, null);
                    }
                    if (xField != null) {
                        xField.set(tn, lp.x);
                    }
                    if (yField != null) {
                        yField.set(tn, lp.y);
                    }
                    if (nextViewField != null) {
                        nextViewField.set(tn, view);
                    }
                    if (gravityField != null) {
                        gravityField.set(tn, lp.gravity);
                    }
                    if (horizontalMarginField != null) {
                        horizontalMarginField.set(tn, lp.horizontalMargin);
                    }
                    if (verticalMarginField != null) {
                        verticalMarginField.set(tn, lp.verticalMargin);
                    }

                    if (handleShowMethod != null) {
                        handleShowMethod.invoke(tn);
                    }

                    // On success the view is never passed to wm.addView; any Throwable on this
                    // path is swallowed and the fallback below runs instead.
                    return;
                } catch (Throwable e) {
                }
            }
        }

        // fall back to adding the view directly with a toast-like window type
        if (ScreenUtils.getSdkVersion() > 18) {
            // The type is written into the caller's own params object, so the caller sees the
            // changed type afterwards.
            lp.type = LayoutParams.TYPE_TOAST;
        } else {
            lp.type = 3001;
        }

        // This call is not wrapped, so any exception from the window manager goes back to the
        // caller.
        wm.addView(view, lp);
    }
}
