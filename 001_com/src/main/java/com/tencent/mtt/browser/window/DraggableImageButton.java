/*
 * Lets the user drag an image button inside a rectangle, then either reports a click or snaps the
 * button to an edge of that rectangle. dispatchTouchEvent records the press position and starts a
 * VelocityTracker on down. Each move shifts the button by the raw-coordinate delta through moveTo,
 * which clamps to the bounds given by setMoveBounds. On release it calls onClick for a short
 * movement, or settle for a longer one; settle animates toward an edge chosen from the fling
 * velocity or from the nearest edge. While attached, the button is registered as a rotate window
 * with the window-component extension.
 */
package com.tencent.mtt.browser.window;

import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.tencent.common.manifest.AppManifest;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.WindowComponent;
import com.tencent.mtt.WindowComponentExtension;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.settings.BaseSettings;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimator;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;

public abstract class DraggableImageButton extends QBImageView implements WindowComponent {
    /**
     * Raw screen position of the previous touch event; move deltas are measured from it.
     */
    protected int lastX;
    protected int lastY;
    /**
     * Raw screen position at ACTION_DOWN, used on release to tell a click from a drag.
     */
    protected int downX;
    protected int downY;
    /**
     * Allowed translation area; right and bottom are exclusive limits for the view's far edge, as
     * set by setMoveBounds.
     */
    protected Rect bounds = new Rect();
    /**
     * Result of the manual hit test on SDK versions below 11, checked again by MOVE and UP.
     */
    boolean downInside = false;
    /**
     * Lives from one ACTION_DOWN to the next; settle reads the velocity computed at ACTION_UP.
     */
    private VelocityTracker velocityTracker;

    /**
     * Called from ACTION_UP when the finger ended close to where it went down.
     */
    protected abstract void onClick();

    public DraggableImageButton(Context context) {
        super(context);
        LogUtils.d("HoverButton", "create");
        // Starts fully opaque, matching the state restored on release; a press dims the background
        // to 128.
        if (getBackground() != null) {
            getBackground().setAlpha(255);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Without the extension the button is simply not registered.
        WindowComponentExtension windowComponentExtension = AppManifest.getInstance().queryExtension(WindowComponentExtension.class, null);
        if (windowComponentExtension != null) {
            windowComponentExtension.addRotateWindow(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters before the superclass detach runs.
        WindowComponentExtension windowComponentExtension = AppManifest.getInstance().queryExtension(WindowComponentExtension.class, null);
        if (windowComponentExtension != null) {
            windowComponentExtension.removeRotateWindow(this);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Takes origin plus size, e.g. (10, 20, 100, 200) gives a rect from 10,20 to 110,220.
     */
    public void setMoveBounds(int left, int top, int width, int height) {
        this.bounds.left = left;
        this.bounds.top = top;
        this.bounds.right = left + width;
        this.bounds.bottom = top + height;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        LogUtils.d("HoverButton", "dispatchTouchEvent");
        LogUtils.d("HoverButton", "evX:" + motionEvent.getX() + " evY:" + motionEvent.getY() + " left:" + getTranslationX() + " top:" + getTranslationY() + " right:" + (getTranslationX() + ((float) getWidth())) + " bottom:" + (getTranslationY() + ((float) getHeight())));
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                LogUtils.d("HoverButton", "ACTION_DOWN");
                // On old SDKs the event is hit-tested by hand against the translated view
                // rectangle, shifted down by the status bar height.
                if (ScreenUtils.getSdkVersion() < 11) {
                    int o = BaseSettings.getInstance().getStatusBarHeight();
                    if (!(motionEvent.getX() > getTranslationX()) || !(motionEvent.getX() < getTranslationX() + ((float) getWidth())) || !(motionEvent.getY() > getTranslationY() + ((float) o)) || !(motionEvent.getY() < ((float) o) + getTranslationY() + ((float) getHeight()))) {
                        this.downInside = false;
                        return false;
                    }
                    this.downInside = true;
                }
                // Recycles any tracker left from an earlier gesture before obtaining a fresh one.
                if (this.velocityTracker != null) {
                    this.velocityTracker.recycle();
                    this.velocityTracker = null;
                }
                this.velocityTracker = VelocityTracker.obtain();
                this.velocityTracker.addMovement(motionEvent);
                // Raw screen coordinates are used so the deltas do not shift as the view's own
                // translation changes under the finger.
                this.lastX = this.downX = (int) motionEvent.getRawX();
                this.lastY = this.downY = (int) motionEvent.getRawY();
                if (getBackground() != null) {
                    getBackground().setAlpha(128);
                }
                break;
            case MotionEvent.ACTION_UP: {
                LogUtils.d("HoverButton", "ACTION_UP");
                if (ScreenUtils.getSdkVersion() < 11 && !this.downInside) {
                    return false;
                }
                // computeCurrentVelocity(1000) yields pixels per second, the unit settle compares
                // against.
                if (this.velocityTracker != null) {
                    this.velocityTracker.addMovement(motionEvent);
                    this.velocityTracker.computeCurrentVelocity(1000);
                }
                if (getBackground() != null) {
                    getBackground().setAlpha(255);
                }
                this.lastX = (int) motionEvent.getRawX();
                this.lastY = (int) motionEvent.getRawY();
                // Squared distance avoids a square root: dx 8, dy 8 gives 128 and a click; dx 9,
                // dy 9 gives 162 and a settle.
                int dx = this.downX - this.lastX;
                int dy = this.downY - this.lastY;
                // a movement shorter than 12 px counts as a click
                if ((dx * dx) + (dy * dy) < 144) {
                    onClick();
                    break;
                }
                settle();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                LogUtils.d("HoverButton", "ACTION_MOVE");
                if (ScreenUtils.getSdkVersion() < 11 && !this.downInside) {
                    return false;
                }
                if (this.velocityTracker != null) {
                    this.velocityTracker.addMovement(motionEvent);
                }
                // The delta since the last event is added to the current translation: translationX
                // 100, lastX 300, rawX 310 gives moveTo(110, ...).
                int rawX = (int) motionEvent.getRawX();
                int rawY = (int) motionEvent.getRawY();
                moveTo(((int) getTranslationX()) + (rawX - this.lastX), ((int) getTranslationY()) + (rawY - this.lastY));
                this.lastX = rawX;
                this.lastY = rawY;
                break;
            }
            default:
                break;
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    // moves the button to an edge of the bounds, along the fling direction if the fling is fast enough
    protected void settle() {
        // Velocities are zero when no tracker exists, so settle then takes the nearest-edge path.
        int velocityY = 0;
        int velocityX;
        int speed;
        if (this.velocityTracker != null) {
            velocityX = (int) this.velocityTracker.getXVelocity();
            velocityY = (int) this.velocityTracker.getYVelocity();
            speed = (int) Math.sqrt(velocityX * velocityX + velocityY * velocityY);
        } else {
            velocityX = 0;
            speed = 0;
        }
        int width = getWidth();
        int height = getHeight();
        // Layout param sizes are preferred over the measured size when layout params exist.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams != null) {
            width = layoutParams.width;
            height = layoutParams.height;
        }
        int translationX = (int) getTranslationX();
        int translationY = (int) getTranslationY();
        // A speed above 1300 px/s counts as a fling and picks an edge along the fling direction.
        if (speed > 1300) {
            if (velocityX == 0) {
                translationY = velocityY > 0 ? this.bounds.bottom - height : this.bounds.top;
            } else if (velocityY == 0) {
                translationX = velocityX > 0 ? this.bounds.right - width : this.bounds.left;
            } else {
                // distanceX is the gap to the side edge the fling heads toward; travelX is the
                // sideways travel needed to reach the top or bottom edge, and travelY the vertical
                // travel needed to reach the side edge.
                int distanceX;
                if (velocityX > 0) {
                    distanceX = this.bounds.right - width - translationX;
                } else {
                    distanceX = translationX - this.bounds.left;
                }
                int travelX = (int) Math.abs((velocityY > 0 ? this.bounds.bottom - height - translationY : translationY - this.bounds.top) * ((float) velocityX / velocityY));
                int travelY = (int) Math.abs(distanceX * ((float) velocityY / velocityX));
                // The edge reached first wins. Example: at (50,50), side edge 400 and bottom edge
                // 500, velocity (2000,1000): distanceX 350, travelX 900 > 350, so x becomes 400
                // and y becomes 50 + 175 = 225.
                if (travelX > distanceX) {
                    translationX = velocityX > 0 ? this.bounds.right - width : this.bounds.left;
                    translationY = velocityY > 0 ? translationY + travelY : translationY - travelY;
                } else {
                    translationX = velocityX > 0 ? translationX + travelX : translationX - travelX;
                    translationY = velocityY > 0 ? this.bounds.bottom - height : this.bounds.top;
                }
            }
        } else if (Math.min(translationX - this.bounds.left, this.bounds.right - width - translationX)
                > Math.min(translationY - this.bounds.top, this.bounds.bottom - height - translationY)) {
            // A slow release snaps to the closest edge: at x 200 in 0..400 and y 30 in 0..500, the
            // horizontal gap 200 exceeds the vertical gap 30, so y goes to the top.
            translationY = translationY - this.bounds.top < this.bounds.bottom - height - translationY ? this.bounds.top : this.bounds.bottom - height;
        } else {
            translationX = translationX - this.bounds.left < this.bounds.right - width - translationX ? this.bounds.left : this.bounds.right - width;
        }
        // The 200 ms decelerating animation only starts on a thread with a Looper; settle does not
        // call onPositionChanged.
        if (Looper.myLooper() != null) {
            ViewAnimator.animate(this).translationY(translationY).translationX((float) translationX).setDuration(200L).setInterpolator(new DecelerateInterpolator()).start();
        }
    }

    /**
     * Hook called by moveTo with the clamped position.
     */
    protected void onPositionChanged(int x, int y) {
    }

    protected void onMoveStarted() {
    }

    /**
     * Clamps with the measured size so the view stays inside bounds: bounds 0..500, width 100, x
     * 450 becomes 400.
     */
    protected void moveTo(int x, int y) {
        if (x < this.bounds.left) {
            x = this.bounds.left;
        } else if (getWidth() + x > this.bounds.right) {
            x = this.bounds.right - getWidth();
        }
        if (y < this.bounds.top) {
            y = this.bounds.top;
        } else if (getHeight() + y > this.bounds.bottom) {
            y = this.bounds.bottom - getHeight();
        }
        setTranslationX((float) x);
        setTranslationY((float) y);
        onPositionChanged(x, y);
        invalidate();
    }
}
