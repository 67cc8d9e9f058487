/*
 * Builds diagnostic text for crash reports by reading private Android framework fields through
 * reflection. It can list registered broadcast receivers, the main looper's pending messages, the
 * traversal barrier of each window root, and the view trees held in the window manager's global
 * list. Each string builder catches reflection failures inside its try block and appends the
 * exception message after any partial output instead of throwing. Output is plain text in which
 * brackets and parentheses mark nesting. A separate predicate recognises the stack of one named
 * helper thread.
 */
package com.tencent.mtt.external.rqd;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;

import com.tencent.mtt.ContextHolder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Collects diagnostic details from framework internals via reflection for crash reports.
 */

public class RQDCrashHelper {


    /**
     * Prints every key of each inner map found in the loaded APK's mReceivers map, each followed
     * by a comma. For example, two receivers A and B give "(A,B,)", and a failure partway keeps
     * the names already printed.
     */
    public static String getBroadcastReceivers() {
        StringBuilder result = new StringBuilder();
        result.append('(');
        try {
            Context ctx = ContextHolder.getAppContext();
            // getField finds only public fields, inherited ones included; if the context's class
            // exposes no public mLoadedApk, NoSuchFieldException goes to the catch below.
            Field mLoadedApkField = ctx.getClass().getField("mLoadedApk");
            mLoadedApkField.setAccessible(true);
            Object mLoadedApk = mLoadedApkField.get(ctx);

            Field mReceiversField = mLoadedApk.getClass().getDeclaredField("mReceivers");
            mReceiversField.setAccessible(true);
            ArrayMap receivers = (ArrayMap) mReceiversField.get(mLoadedApk);

            // Null values are skipped, but a non-null value that is not an ArrayMap throws
            // ClassCastException and ends the whole listing.
            for (Object context : receivers.values()) {
                if (context != null) {
                    ArrayMap rInfoMap = (ArrayMap) context;
                    for (Object receiver : rInfoMap.keySet()) {
                        result.append(receiver.toString() + ",");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The message follows whatever was gathered before the failure, and the closing
            // parenthesis is still appended after it.
            result.append(" Exception when getting all broadcast receivers:" + e.getMessage());

        }

        result.append(')');
        return result.toString();
    }

    /**
     * Walks the mRoots list of the window manager's global object from last to first and prints
     * each root with its mTraversalBarrier value as [root:value]. For example, two roots give
     * "(WindowManagerGlobal.ViewRootImpl.Barriers:[r1:5][r0:0])".
     */
    public static String getViewRootImplBarriers() {

        StringBuilder result = new StringBuilder();
        result.append('(');

        try {
            result.append("WindowManagerGlobal.ViewRootImpl.Barriers:");
            WindowManager wm = (WindowManager) ContextHolder.getAppContext().getSystemService(Context.WINDOW_SERVICE);
            // getDeclaredField searches only the runtime class of the WindowManager, so mGlobal
            // must be declared there and not in a superclass.
            Field filed_mGlobal = wm.getClass().getDeclaredField("mGlobal");
            filed_mGlobal.setAccessible(true);
            Object mGlobal = filed_mGlobal.get(wm);

            Field field_mViewRootImpls = mGlobal.getClass().getDeclaredField("mRoots");
            field_mViewRootImpls.setAccessible(true);
            ArrayList viewRootImpls = (ArrayList) field_mViewRootImpls.get(mGlobal);

            for (int i = viewRootImpls.size() - 1; i >= 0; --i) {
                Object viewRootImpl = viewRootImpls.get(i);
                // The field is looked up again for every root, because each root's runtime class
                // is used for the search.
                Field field_mTraversalBarrier = viewRootImpl.getClass().getDeclaredField("mTraversalBarrier");
                field_mTraversalBarrier.setAccessible(true);
                int barrier = (Integer) field_mTraversalBarrier.get(viewRootImpl);

                result.append('[').append(viewRootImpl).append(':').append(barrier).append(']');
            }
        } catch (Throwable e) {
            e.printStackTrace();
            result.append(" Exception when getAllViewRootImplBarriers:" + e.getMessage());
        }

        result.append(')');
        return result.toString();
    }

    /**
     * Prints the main queue's next barrier token, then walks the pending message chain from its
     * head. For each message it prints what, arg1, the target handler and that handler's
     * mCallback. For example, an empty queue gives "(NextBarrierToken:3 null)", and one message
     * gives "(NextBarrierToken:3 [what:1, arg1:0, target:h, target_callback:null])".
     */
    public static String getAllMessages() {
        StringBuilder result = new StringBuilder();
        result.append('(');

        try {
            Looper mainLooper = Looper.getMainLooper();
            // getMethod finds only public methods, so getQueue must be public on Looper's runtime
            // class.
            Method getQueue = mainLooper.getClass().getMethod("getQueue");
            Object messageQueue = getQueue.invoke(mainLooper);

            // Both queue fields are read from MessageQueue.class itself rather than from the
            // runtime class of the queue object.
            Field mMessages = MessageQueue.class.getDeclaredField("mMessages");
            mMessages.setAccessible(true);
            Object objMessage = mMessages.get(messageQueue);

            Field field_nextBarrierToken = MessageQueue.class.getDeclaredField("mNextBarrierToken");
            field_nextBarrierToken.setAccessible(true);
            // The token is written before the chain is walked, so it survives a failure later in
            // the walk.
            result.append("NextBarrierToken:" + field_nextBarrierToken.getInt(messageQueue) + " ");

            Message message = (Message) objMessage;
            if (message == null) {
                result.append("null");
            } else {
                for (; message != null; ) {
                    Handler handler = message.getTarget();
                    Handler.Callback callback = null;
                    // A message with no target handler skips the mCallback read and prints both
                    // target and target_callback as null.
                    if (handler != null) {
                        Field field_mCallback = Handler.class.getDeclaredField("mCallback");
                        field_mCallback.setAccessible(true);
                        Object objCallback = field_mCallback.get(handler);

                        if (objCallback != null) {
                            callback = (Handler.Callback) objCallback;
                        }
                    }

                    result.append(String.format("[what:%s, arg1:%s, target:%s, target_callback:%s]", message.what, message.arg1, handler, callback));

                    // Moves along the queue's singly linked list through the hidden next field;
                    // the loop ends when that field is null.
                    Field field_next = message.getClass().getDeclaredField("next");
                    field_next.setAccessible(true);
                    message = (Message) field_next.get(message);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            result.append(" Exception when getting all messages:" + e.getMessage());
        }
        result.append(')');
        return result.toString();
    }

    /**
     * For each root view in the global mViews list, from last to first, appends the output of
     * findNullChildViews in brackets. Unlike the first three builders, it adds no outer
     * parentheses.
     */
    public static String getNullChildViews() {
        StringBuilder result = new StringBuilder();

        try {
            result.append("WindowManagerGlobal.NullChildView:");
            WindowManager wm = (WindowManager) ContextHolder.getAppContext().getSystemService(Context.WINDOW_SERVICE);
            Field filed_mGlobal = wm.getClass().getDeclaredField("mGlobal");
            filed_mGlobal.setAccessible(true);
            Object mGlobal = filed_mGlobal.get(wm);
            Field field_mViews = mGlobal.getClass().getDeclaredField("mViews");
            field_mViews.setAccessible(true);
            ArrayList views = (ArrayList) field_mViews.get(mGlobal);

            for (int i = views.size() - 1; i >= 0; --i) {
                View rootView = (View) views.get(i);
                result.append('[').append(findNullChildViews(rootView)).append(']');
            }
        } catch (Throwable e) {
            e.printStackTrace();
            result.append(" Exception when findNullViewInWindowManagerGlobal:" + e.getMessage());
        }

        return result.toString();
    }

    /**
     * Breadth-first search of a ViewGroup tree for child slots where getChildAt returns null for
     * an index below getChildCount. Each such slot adds one record naming three ancestors, the
     * group itself and all of its children, so a group with two null slots gives two identical
     * records. For example, group F under P under Q with children [TextView, null] and no third
     * ancestor gives "[null-Q-P-F:TextView|null|]". A view that is not a ViewGroup gives "(v:No
     * ViewGroup)", and a null view gives "(null:No ViewGroup)".
     */
    public static String findNullChildViews(View v) {
        StringBuilder result = new StringBuilder();
        result.append('(').append(v).append(':');

        try {
            if (v instanceof ViewGroup) {
                ViewGroup sourceVG = (ViewGroup) v;

                LinkedList<ViewGroup> queue = new LinkedList<>();
                queue.add(sourceVG);
                while (!queue.isEmpty()) {
                    // The queue is checked as non-empty and only ever holds non-null groups, so
                    // poll never returns null here.
                    ViewGroup curVG = queue.poll();

                    for (int i = 0; i < curVG.getChildCount(); i++) {
                        View child = curVG.getChildAt(i);
                        if (child == null) {
                            // Ancestors are taken through getParent and become null once a parent
                            // is not a ViewGroup; getParentViewGroup accepts null, so the chain
                            // can run past the top.
                            ViewGroup parent = getParentViewGroup(curVG);
                            ViewGroup pParent = getParentViewGroup(parent);
                            ViewGroup ppParent = getParentViewGroup(pParent);

                            result.append('[')
                                    .append(getClassName(ppParent))
                                    .append('-')
                                    .append(getClassName(pParent))
                                    .append('-')
                                    .append(getClassName(parent))
                                    .append('-')
                                    .append(getClassName(curVG))
                                    .append(':');

                            // The whole child list is listed again here, so the record shows where
                            // the null slot sits among its siblings.
                            for (int j = 0; j < curVG.getChildCount(); j++) {
                                result.append(getClassName(curVG.getChildAt(j))).append('|');
                            }

                            result.append(']');
                        } else if (child instanceof ViewGroup) {
                            queue.offer((ViewGroup) child);
                        }
                    }
                }
            } else {
                result.append("No ViewGroup");
            }
        } catch (Throwable e) {
            e.printStackTrace();
            result.append(" Exception when find null view:" + e.getMessage());

        }

        result.append(')');
        return result.toString();
    }

    /**
     * Reads the same global mViews list as getNullChildViews, last root first, but describes every
     * tree with describeViewTree.
     */
    public static String getAllWindowViews() {

        StringBuilder result = new StringBuilder();
        try {
            result.append("WindowManagerGlobal.Views:");
            WindowManager wm = (WindowManager) ContextHolder.getAppContext().getSystemService(Context.WINDOW_SERVICE);
            Field filed_mGlobal = wm.getClass().getDeclaredField("mGlobal");
            filed_mGlobal.setAccessible(true);
            Object mGlobal = filed_mGlobal.get(wm);
            Field field_mViews = mGlobal.getClass().getDeclaredField("mViews");
            field_mViews.setAccessible(true);
            ArrayList views = (ArrayList) field_mViews.get(mGlobal);

            for (int i = views.size() - 1; i >= 0; --i) {
                View rootView = (View) views.get(i);
                result.append('[').append(describeViewTree(rootView)).append(']');
            }
        } catch (Throwable e) {
            e.printStackTrace();
            result.append(" Exception when getAllViewsInWindowManagerGlobal:" + e.getMessage());
        }

        return result.toString();
    }

    /**
     * Starts with the root's class name. A ViewGroup then gets appendViewTree output, a plain view
     * repeats its class name in brackets, and null prints null. For example, a lone TextView gives
     * "(android.widget.TextView:[android.widget.TextView])", while a group root also names itself
     * again inside its first bracket.
     */
    public static String describeViewTree(View v) {
        StringBuilder result = new StringBuilder();
        result.append('(').append(getClassName(v)).append(':');
        try {
            if (v instanceof ViewGroup) {
                ViewGroup sourceVG = (ViewGroup) v;

                appendViewTree(result, sourceVG);
            } else if (v != null) {
                result.append('[').append(getClassName(v)).append(']');
            } else {
                result.append("null");
            }
        } catch (Throwable e) {
            e.printStackTrace();
            result.append(" Exception when getting all views:" + e.getMessage());
        }
        result.append(')');
        return result.toString();
    }

    /**
     * Depth-first pre-order walk: each ViewGroup adds one bracket listing its direct children's
     * class names and then recurses into each child. Leaf views add nothing of their own and
     * appear only in their parent's list. The recursion depth equals the tree depth, and a child
     * that comes back null is skipped by the check at the top.
     */
    private static void appendViewTree(StringBuilder result, View v) {
        if (v == null) {
            return;
        }
        if (v instanceof ViewGroup) {
            result.append('[').append(getClassName(v)).append(':');

            ViewGroup vg = (ViewGroup) v;
            // The count is read once and used by both loops, so the listing and the recursion
            // cover the same index range.
            int childCount = vg.getChildCount();
            for (int i = 0; i < childCount; ++i) {
                result.append(getClassName(vg.getChildAt(i))).append('|');
            }
            result.append(']');

            for (int i = 0; i < childCount; ++i) {
                appendViewTree(result, vg.getChildAt(i));
            }
        }
    }

    /**
     * Gives the fully qualified runtime class name, or the text "null" for a null reference.
     */
    private static String getClassName(Object o) {
        return (o != null) ? o.getClass().getName() : "null";
    }

    /**
     * Returns null both for a null view and for a parent that is not a ViewGroup, which lets
     * callers chain it without checks.
     */
    private static ViewGroup getParentViewGroup(View v) {
        ViewGroup parent = null;
        if (v != null) {
            ViewParent viewParent = v.getParent();
            if (viewParent instanceof ViewGroup) {
                parent = (ViewGroup) viewParent;
            }
        }
        return parent;
    }

    /**
     * True only when the thread is named exactly "view-assit" and the non-empty stack text
     * contains the given run frame. A null thread or an empty stack returns false before any
     * further check.
     */
    public static boolean isViewAssistThreadStack(Thread t, String stackTrace) {
        return null != t
                && "view-assit".equals(t.getName())
                && !TextUtils.isEmpty(stackTrace)
                && stackTrace.contains("android.view.ViewInjector$AssitThread.run");
    }
}
