package com.tencent.mtt.uifw2.base.ui.widget.flex;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayDeque;
import java.util.List;

/**
 * Places each child by expressions in its LayoutParams: its edges (left, top, right, bottom),
 * centre and size. An expression is postfix: numbers (pixels), ResourceValues, ViewRefs (an edge
 * of an earlier child) and the operators OP_ADD, OP_SUB and OP_PERCENT (a percent of the parent's
 * size along the axis). "100, OP_PERCENT, dp_8, OP_SUB" is the parent's far edge less 8 dp.
 */
public class FlexibleLayout extends ViewGroup {

    public static final String OP_ADD = "+";
    public static final String OP_SUB = "-";
    public static final String OP_PERCENT = "%";

    public static final int EDGE_LEFT = 0;
    public static final int EDGE_TOP = 1;
    public static final int EDGE_RIGHT = 2;
    public static final int EDGE_BOTTOM = 3;

    /** A dimension resource ("@dimen/name") resolved to pixels. */
    public static class ResourceValue {
        public final float value;

        public ResourceValue(float value) {
            this.value = value;
        }

        /** ref "@dimen/name" (the owner and type arguments are not needed to find it). */
        public static ResourceValue parse(Context context, Object owner, String ref, int type) {
            String name = ref.substring(ref.indexOf('/') + 1);
            int id = context.getResources().getIdentifier(name, "dimen", context.getPackageName());
            return new ResourceValue(id == 0 ? 0 : context.getResources().getDimension(id));
        }
    }

    /** An edge (EDGE_*) of the child back children before this one (1: the previous child). */
    public static class ViewRef {
        public final int back;
        public final int edge;

        public ViewRef(int back, int edge) {
            this.back = back;
            this.edge = edge;
        }
    }

    /** A postfix expression of pixels, ResourceValues, ViewRefs and operators. */
    public static class Expression {
        private final List<Object> tokens;

        public Expression(List<Object> tokens) {
            this.tokens = tokens;
        }

        float evaluate(FlexibleLayout layout, int childIndex, float parentSize) {
            ArrayDeque<Float> stack = new ArrayDeque<Float>();
            for (Object t : tokens) {
                if (t instanceof Number) {
                    stack.push(((Number) t).floatValue());
                } else if (t instanceof ResourceValue) {
                    stack.push(((ResourceValue) t).value);
                } else if (t instanceof ViewRef) {
                    stack.push(layout.edgeOf(childIndex - ((ViewRef) t).back, ((ViewRef) t).edge));
                } else if (OP_PERCENT.equals(t)) {
                    stack.push(stack.pop() * parentSize / 100f);
                } else if (OP_ADD.equals(t)) {
                    float b = stack.pop();
                    stack.push(stack.pop() + b);
                } else if (OP_SUB.equals(t)) {
                    float b = stack.pop();
                    stack.push(stack.pop() - b);
                }
            }
            return stack.isEmpty() ? 0 : stack.pop();
        }
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public Expression left;
        public Expression top;
        public Expression right;
        public Expression bottom;
        public Expression centerX;
        public Expression centerY;
        public Expression width;
        public Expression height;

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    /** Edges (left, top, right, bottom per child) placed while measuring; null otherwise. */
    private int[] mEdges;

    public FlexibleLayout(Context context) {
        super(context);
    }

    private float edgeOf(int index, int edge) {
        View child = index >= 0 && index < getChildCount() ? getChildAt(index) : null;
        if (child == null) {
            return 0;
        }
        if (mEdges != null) {
            return mEdges[index * 4 + (edge >= EDGE_LEFT && edge <= EDGE_RIGHT ? edge : EDGE_BOTTOM)];
        }
        switch (edge) {
            case EDGE_LEFT:
                return child.getLeft();
            case EDGE_TOP:
                return child.getTop();
            case EDGE_RIGHT:
                return child.getRight();
            default:
                return child.getBottom();
        }
    }

    private static float eval(Expression e, FlexibleLayout layout, int index, float size) {
        return e.evaluate(layout, index, size);
    }

    private int startOf(int i, float size, int extent, Expression start, Expression end, Expression center) {
        if (start != null) {
            return (int) eval(start, this, i, size);
        } else if (end != null) {
            return (int) eval(end, this, i, size) - extent;
        } else if (center != null) {
            return (int) eval(center, this, i, size) - extent / 2;
        }
        return 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        mEdges = new int[getChildCount() * 4];
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams p = child.getLayoutParams();
            int cw = MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST);
            int ch = MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST);
            if (p instanceof LayoutParams) {
                LayoutParams lp = (LayoutParams) p;
                if (lp.width != null) {
                    cw = MeasureSpec.makeMeasureSpec((int) eval(lp.width, this, i, w), MeasureSpec.EXACTLY);
                }
                if (lp.height != null) {
                    ch = MeasureSpec.makeMeasureSpec((int) eval(lp.height, this, i, h), MeasureSpec.EXACTLY);
                }
            }
            child.measure(cw, ch);
            int x = 0;
            int y = 0;
            if (p instanceof LayoutParams) {
                LayoutParams lp = (LayoutParams) p;
                x = startOf(i, w, child.getMeasuredWidth(), lp.left, lp.right, lp.centerX);
                y = startOf(i, h, child.getMeasuredHeight(), lp.top, lp.bottom, lp.centerY);
            }
            mEdges[i * 4 + EDGE_LEFT] = x;
            mEdges[i * 4 + EDGE_TOP] = y;
            mEdges[i * 4 + EDGE_RIGHT] = x + child.getMeasuredWidth();
            mEdges[i * 4 + EDGE_BOTTOM] = y + child.getMeasuredHeight();
        }
        mEdges = null;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        int h = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            int x = 0;
            int y = 0;
            ViewGroup.LayoutParams p = child.getLayoutParams();
            if (p instanceof LayoutParams) {
                LayoutParams lp = (LayoutParams) p;
                if (lp.left != null) {
                    x = (int) eval(lp.left, this, i, w);
                } else if (lp.right != null) {
                    x = (int) eval(lp.right, this, i, w) - cw;
                } else if (lp.centerX != null) {
                    x = (int) eval(lp.centerX, this, i, w) - cw / 2;
                }
                if (lp.top != null) {
                    y = (int) eval(lp.top, this, i, h);
                } else if (lp.bottom != null) {
                    y = (int) eval(lp.bottom, this, i, h) - ch;
                } else if (lp.centerY != null) {
                    y = (int) eval(lp.centerY, this, i, h) - ch / 2;
                }
            }
            child.layout(x, y, x + cw, y + ch);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p.width, p.height);
    }
}
