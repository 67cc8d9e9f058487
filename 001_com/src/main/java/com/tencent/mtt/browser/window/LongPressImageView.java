/*
 * An image view that sends a click on a plain tap and repeated long clicks while a press is held.
 * A press starts a chain of handler messages: message 0 schedules the first long press at the
 * system long-press time, and each message 1 schedules another one and requeues itself every
 * longPressDelay milliseconds. Lifting, cancelling or leaving the view ends the chain, and a tap
 * click is sent only if no long click was consumed and the finger stayed inside.
 */
package com.tencent.mtt.browser.window;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

public class LongPressImageView extends ImageView
{

    private OnClickListener clickListener = null;

    private OnLongClickListener longClickListener = null;

    private LongPressTask longPressTask = null;

    Handler handler = null;

    /**
     * Gap between repeated long clicks; each press sets it to 50 or 200, and it keeps its last
     * value, 500 at first, when there is no current page.
     */
    int longPressDelay = 500;

    /**
     * moved, longPressed and released are all reset on every ACTION_DOWN.
     */
    private boolean moved = false;

    boolean longPressed = false;

    boolean released = false;

    public LongPressImageView(Context context)
    {
        super(context);

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what) {
                    case 0:
                        // With a 500 ms long-press and 100 ms tap timeout, the first long click is
                        // posted for 400 ms after the press and message 1 also fires at 400 ms;
                        // with a 50 ms delay, further long clicks follow at 450, 500 ms and so on.
                        if (!released) {
                            startLongPressTimer(ViewConfiguration.getTapTimeout());
                            handler.sendEmptyMessageDelayed(1, ViewConfiguration.getLongPressTimeout()
                                    - ViewConfiguration.getTapTimeout());
                        }
                        break;
                    case 1:
                        if (!released) {
                            startLongPressTimer(0);
                            handler.sendEmptyMessageDelayed(1, longPressDelay);
                        }
                        break;

                    default:
                        break;
                }
            }
        };
    }

    @Override
    public boolean performLongClick()
    {
        // Each long-press tick also runs the view's standard click handling before the long-click
        // listener; the result is false when no listener is set.
        super.performClick();
        return longClickListener != null ? longClickListener.onLongClick(this) : false;
    }

    void startLongPressTimer(int delayed)
    {
        if (longPressTask == null) {
            longPressTask = new LongPressTask();
        }

        if (!released && !moved) {
            if (delayed != 0) {
                // The same task instance can be queued more than once; cancelLongPressTask removes
                // every queued copy.
                postDelayed(longPressTask, ViewConfiguration.getLongPressTimeout() - delayed);
            } else {
                postDelayed(longPressTask, longPressDelay);
            }
        }
    }

    private void cancelLongPressTask()
    {
        if (longPressTask != null) {
            removeCallbacks(longPressTask);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                updateLongPressDelay();
                longPressed = false;
                moved = false;
                released = false;
                setPressedState(true);
                handler.sendEmptyMessage(0);

                break;
            case MotionEvent.ACTION_CANCEL:
                endPress();
                break;
            case MotionEvent.ACTION_UP:
                endPress();
                if (!longPressed && !moved)
                    dispatchClick();
                if (longPressed) {
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int x = (int) ev.getX();
                int y = (int) ev.getY();
                // The touch counts as leaving when x is outside 0 to the width or y is above the
                // top padding or below the height; after that the press cannot click.
                if (x < 0 || x > Math.abs(getRight() - getLeft()) || y < getPaddingTop()
                        || y > Math.abs(getBottom() - getTop())) {
                    moved = true;
                    endPress();
                }
                break;
            default:
                break;
        }

        // Every event is consumed, whatever its action.
        return true;
    }

    private void updateLongPressDelay()
    {
        BrowserWindow bw = BrowserWindowManager.getInstance().getBrowserWindow();
        PageFrame frame = null;
        if (bw != null) {
            frame = bw.getCurrentPage();
        }
        if (frame != null) {
            // The repeat is faster, 50 ms, when the current page is not a native page, and 200 ms
            // when it is.
            if (!frame.isNativePageShowing()) {
                longPressDelay = 50;
            } else {
                longPressDelay = 200;
            }
        }
    }

    private void endPress()
    {
        released = true;
        // released stops a message already being handled from rescheduling, and all queued
        // messages are dropped.
        handler.removeCallbacksAndMessages(null);
        cancelLongPressTask();
        setPressedState(false);
    }

    private void setPressedState(boolean isPressed)
    {
        setPressed(isPressed);
        this.invalidate();
    }

    private void dispatchClick()
    {
        // Taps reach only the listener from setClickListener, not the standard click listener.
        if (!longPressed && clickListener != null) {
            clickListener.onClick(LongPressImageView.this);
        }
    }

    public void setClickListener(OnClickListener l)
    {
        clickListener = l;
    }

    public void setLongClickListener(OnLongClickListener l)
    {
        longClickListener = l;
    }

    class LongPressTask implements Runnable
    {
        public void run()
        {
            if (performLongClick()) {
                // Only a consumed long click suppresses the tap click on release.
                longPressed = true;
            }
        }
    }

}
