/*
 * Builds, on first use, the flexible-layout parameters for the twelve tag-button slots of a
 * FeedbackDialog, and keeps a registry that maps a view class to the name of the static method
 * that fills it. A caller looks up a class with getMethodNameString and gets back that method
 * name. The method fills each still-null LayoutParams field on the passed dialog. Each edge or
 * size is an Expression list whose @dimen entries are resolved against the given Context. Fields
 * the dialog already holds are left untouched, so calling the method again changes nothing.
 */
package com.tencent.mtt.browser.video.feedsvideo.annotation;

import android.content.Context;

import com.tencent.mtt.browser.video.feedsvideo.view.FeedbackDialog;
import com.tencent.mtt.uifw2.base.ui.widget.flex.FlexibleLayout.Expression;
import com.tencent.mtt.uifw2.base.ui.widget.flex.FlexibleLayout.LayoutParams;
import com.tencent.mtt.uifw2.base.ui.widget.flex.FlexibleLayout.ResourceValue;
import com.tencent.mtt.uifw2.base.ui.widget.flex.FlexibleLayout.ViewRef;

import java.util.Arrays;
import java.util.HashMap;

import static com.tencent.mtt.uifw2.base.ui.widget.flex.FlexibleLayout.OP_ADD;
import static com.tencent.mtt.uifw2.base.ui.widget.flex.FlexibleLayout.OP_PERCENT;
import static com.tencent.mtt.uifw2.base.ui.widget.flex.FlexibleLayout.OP_SUB;

public class FlexLpStore {

    // Maps a view class to the name of the method below that fills its layout params
    public static HashMap<Class, String> sObj2MethodMap = new HashMap<>();

    static {
        // The key is FeedbackDialog, the type the registered method takes as its second parameter.
        // For any class never put here, getMethodNameString returns null.
        sObj2MethodMap.put(FeedbackDialog.class, "get_com_tencent_mtt_browser_video_feedsvideo_view_FeedsVideoMultiChooseDialog");
    }

    /**
     * Plain HashMap lookup that returns null for a class with no entry. The map is public and
     * static, so entries added anywhere else are seen here too.
     */
    public static String getMethodNameString(Class<?> objClass) {
        return sObj2MethodMap.get(objClass);
    }

    public static void get_com_tencent_mtt_browser_video_feedsvideo_view_FeedsVideoMultiChooseDialog(Context context, FeedbackDialog obj) {
        if (null == obj.tagButton1) {
            obj.tagButton1 = new LayoutParams(-5, -5);
            // The first slot is placed by a fixed dp_12 top and a horizontal centre at 50 percent.
            // That centres it across the parent, with a dp_328 width and a dp_16 height.
            obj.tagButton1.top = new Expression(Arrays.asList(new Object[]{ResourceValue.parse(context, null, "@dimen/dp_12", 6)}));
            obj.tagButton1.centerX = new Expression(Arrays.asList(new Object[]{50f, OP_PERCENT}));
            obj.tagButton1.width = new Expression(Arrays.asList(new Object[]{ResourceValue.parse(context, null, "@dimen/dp_328", 6)}));
            obj.tagButton1.height = new Expression(Arrays.asList(new Object[]{ResourceValue.parse(context, null, "@dimen/dp_16", 6)}));
        }
        if (null == obj.tagButton2) {
            obj.tagButton2 = new LayoutParams(-5, -5);
            obj.tagButton2.left = new Expression(Arrays.asList(new Object[]{ResourceValue.parse(context, null, "@dimen/dp_8", 6)}));
            // The top is a ViewRef term plus dp_12, since OP_ADD sums the two operands before it.
            // The later left-edge slots (4, 6, 8, 10) use a dp_8 gap here instead.
            obj.tagButton2.top = new Expression(Arrays.asList(new Object[]{new ViewRef(1, 3), ResourceValue.parse(context, null, "@dimen/dp_12", 6), OP_ADD}));
            obj.tagButton2.width = new Expression(Arrays.asList(new Object[]{ResourceValue.parse(context, null, "@dimen/dp_152", 6)}));
            obj.tagButton2.height = new Expression(Arrays.asList(new Object[]{ResourceValue.parse(context, null, "@dimen/dp_32", 6)}));
        }
        if (null == obj.tagButton3) {
            obj.tagButton3 = new LayoutParams(-5, -5);
            // Odd slots 3 to 11 take their top straight from ViewRef(1, 1) with no offset, and pin
            // their right edge rather than their left.
            obj.tagButton3.top = new Expression(Arrays.asList(new Object[]{new ViewRef(1, 1)}));
            // In postfix order this is 100 percent, then subtract dp_8, giving a right edge dp_8
            // in from the far side. The even slots use left = dp_8, so the two dp_152-wide kinds
            // sit against opposite edges.
            obj.tagButton3.right = new Expression(Arrays.asList(new Object[]{100f, OP_PERCENT, ResourceValue.parse(context, null, "@dimen/dp_8", 6), OP_SUB}));
            obj.tagButton3.width = new Expression(Arrays.asList(new Object[]{ResourceValue.parse(context, null, "@dimen/dp_152", 6)}));
            obj.tagButton3.height = new Expression(Arrays.asList(new Object[]{ResourceValue.parse(context, null, "@dimen/dp_32", 6)}));
        }
        if (null == obj.tagButton4) {
            obj.tagButton4 = new LayoutParams(-5, -5);
            // Slots 4, 6, 8 and 10 repeat slot 2, except that the gap added to the ViewRef top is
            // dp_8 instead of dp_12.
            obj.tagButton4.left = new Expression(Arrays.asList(new Object[]{ResourceValue.parse(context, null, "@dimen/dp_8", 6)}));
            obj.tagButton4.top = new Expression(Arrays.asList(new Object[]{new ViewRef(1, 3), ResourceValue.parse(context, null, "@dimen/dp_8", 6), OP_ADD}));
            obj.tagButton4.width = new Expression(Arrays.asList(new Object[]{ResourceValue.parse(context, null, "@dimen/dp_152", 6)}));
            obj.tagButton4.height = new Expression(Arrays.asList(new Object[]{ResourceValue.parse(context, null, "@dimen/dp_32", 6)}));
        }
        if (null == obj.tagButton5) {
            obj.tagButton5 = new LayoutParams(-5, -5);
            obj.tagButton5.top = new Expression(Arrays.asList(new Object[]{new ViewRef(1, 1)}));
            obj.tagButton5.right = new Expression(Arrays.asList(new Object[]{100f, OP_PERCENT, ResourceValue.parse(context, null, "@dimen/dp_8", 6), OP_SUB}));
            obj.tagButton5.width = new Expression(Arrays.asList(new Object[]{ResourceValue.parse(context, null, "@dimen/dp_152", 6)}));
            obj.tagButton5.height = new Expression(Arrays.asList(new Object[]{ResourceValue.parse(context, null, "@dimen/dp_32", 6)}));
        }
        if (null == obj.tagButton6) {
            obj.tagButton6 = new LayoutParams(-5, -5);
            obj.tagButton6.left = new Expression(Arrays.asList(new Object[]{ResourceValue.parse(context, null, "@dimen/dp_8", 6)}));
            obj.tagButton6.top = new Expression(Arrays.asList(new Object[]{new ViewRef(1, 3), ResourceValue.parse(context, null, "@dimen/dp_8", 6), OP_ADD}));
            obj.tagButton6.width = new Expression(Arrays.asList(new Object[]{ResourceValue.parse(context, null, "@dimen/dp_152", 6)}));
            obj.tagButton6.height = new Expression(Arrays.asList(new Object[]{ResourceValue.parse(context, null, "@dimen/dp_32", 6)}));
        }
        if (null == obj.tagButton7) {
            obj.tagButton7 = new LayoutParams(-5, -5);
            obj.tagButton7.top = new Expression(Arrays.asList(new Object[]{new ViewRef(1, 1)}));
            obj.tagButton7.right = new Expression(Arrays.asList(new Object[]{100f, OP_PERCENT, ResourceValue.parse(context, null, "@dimen/dp_8", 6), OP_SUB}));
            obj.tagButton7.width = new Expression(Arrays.asList(new Object[]{ResourceValue.parse(context, null, "@dimen/dp_152", 6)}));
            obj.tagButton7.height = new Expression(Arrays.asList(new Object[]{ResourceValue.parse(context, null, "@dimen/dp_32", 6)}));
        }
        if (null == obj.tagButton8) {
            obj.tagButton8 = new LayoutParams(-5, -5);
            obj.tagButton8.left = new Expression(Arrays.asList(new Object[]{ResourceValue.parse(context, null, "@dimen/dp_8", 6)}));
            obj.tagButton8.top = new Expression(Arrays.asList(new Object[]{new ViewRef(1, 3), ResourceValue.parse(context, null, "@dimen/dp_8", 6), OP_ADD}));
            obj.tagButton8.width = new Expression(Arrays.asList(new Object[]{ResourceValue.parse(context, null, "@dimen/dp_152", 6)}));
            obj.tagButton8.height = new Expression(Arrays.asList(new Object[]{ResourceValue.parse(context, null, "@dimen/dp_32", 6)}));
        }
        if (null == obj.tagButton9) {
            obj.tagButton9 = new LayoutParams(-5, -5);
            obj.tagButton9.top = new Expression(Arrays.asList(new Object[]{new ViewRef(1, 1)}));
            obj.tagButton9.right = new Expression(Arrays.asList(new Object[]{100f, OP_PERCENT, ResourceValue.parse(context, null, "@dimen/dp_8", 6), OP_SUB}));
            obj.tagButton9.width = new Expression(Arrays.asList(new Object[]{ResourceValue.parse(context, null, "@dimen/dp_152", 6)}));
            obj.tagButton9.height = new Expression(Arrays.asList(new Object[]{ResourceValue.parse(context, null, "@dimen/dp_32", 6)}));
        }
        if (null == obj.tagButton10) {
            obj.tagButton10 = new LayoutParams(-5, -5);
            obj.tagButton10.left = new Expression(Arrays.asList(new Object[]{ResourceValue.parse(context, null, "@dimen/dp_8", 6)}));
            obj.tagButton10.top = new Expression(Arrays.asList(new Object[]{new ViewRef(1, 3), ResourceValue.parse(context, null, "@dimen/dp_8", 6), OP_ADD}));
            obj.tagButton10.width = new Expression(Arrays.asList(new Object[]{ResourceValue.parse(context, null, "@dimen/dp_152", 6)}));
            obj.tagButton10.height = new Expression(Arrays.asList(new Object[]{ResourceValue.parse(context, null, "@dimen/dp_32", 6)}));
        }
        if (null == obj.tagButton11) {
            obj.tagButton11 = new LayoutParams(-5, -5);
            obj.tagButton11.top = new Expression(Arrays.asList(new Object[]{new ViewRef(1, 1)}));
            obj.tagButton11.right = new Expression(Arrays.asList(new Object[]{100f, OP_PERCENT, ResourceValue.parse(context, null, "@dimen/dp_8", 6), OP_SUB}));
            obj.tagButton11.width = new Expression(Arrays.asList(new Object[]{ResourceValue.parse(context, null, "@dimen/dp_152", 6)}));
            obj.tagButton11.height = new Expression(Arrays.asList(new Object[]{ResourceValue.parse(context, null, "@dimen/dp_32", 6)}));
        }
        if (null == obj.tagButton12) {
            obj.tagButton12 = new LayoutParams(-5, -5);
            // The last slot is anchored from the bottom at 100 percent minus dp_16 and centred at
            // 50 percent. Its size, dp_128 by dp_36, differs from the dp_152 by dp_32 tag slots.
            obj.tagButton12.bottom = new Expression(Arrays.asList(new Object[]{100f, OP_PERCENT, ResourceValue.parse(context, null, "@dimen/dp_16", 6), OP_SUB}));
            obj.tagButton12.centerX = new Expression(Arrays.asList(new Object[]{50f, OP_PERCENT}));
            obj.tagButton12.width = new Expression(Arrays.asList(new Object[]{ResourceValue.parse(context, null, "@dimen/dp_128", 6)}));
            obj.tagButton12.height = new Expression(Arrays.asList(new Object[]{ResourceValue.parse(context, null, "@dimen/dp_36", 6)}));
        }
    }
}
