/*
 * Hosts a window's prebuilt content view as a fragment and reports when that window has become
 * visible. The view is handed in through setRootView and returned from both onCreateView and
 * getView, so the fragment never inflates its own layout. activate and deactivate record the
 * active flag and tell the shared AppWindowController about the window by its name. The show
 * signal reaches onWindowShow either from the end of an enter animation built in onCreateAnimator
 * or from postWindowShow, and the shared showPosted flag keeps postWindowShow from posting once an
 * animator has been made.
 */
package com.tencent.mtt.browser.window;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.ActivityBase;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.functionwindow.AppWindowController;
import com.tencent.mtt.settings.BaseSettings;
import com.tencent.mtt.uifw2.base.ui.animation.AnimationInterpolator;

public class BaseFragment extends Fragment
{
    /**
     * Starts as an empty intent, so getIntent returns null only if setIntent was given null.
     */
    private Intent intent = new Intent();

    private View rootView;

    /**
     * Created on the main looper the first time an enter animation ends, then reused for later
     * ones.
     */
    Handler handler = null;

    /**
     * Key passed to AppWindowController on activate and deactivate.
     */
    protected String windowName;

    protected boolean animationEnabled = true;

    /**
     * Set by the first postWindowShow that posts, or by any animator creation; nothing in this
     * class clears it, so after that postWindowShow does nothing for this instance.
     */
    private boolean showPosted = false;

    private boolean active = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        // The saved state is not forwarded, so the superclass restores nothing from it when the
        // fragment is recreated.
        super.onCreate(null);
    }

    public void setRootView(View v)
    {
        rootView = v;
    }

    @Override
    public View getView()
    {
        return rootView;
    }

    public void onAttachActivity(ActivityBase activity)
    {
    }

    @Override
    public void onResume()
    {
        super.onResume();

        LogUtils.d("BaseFragment", toString() + "onresume:");
    }

    public void activate(boolean isDeskTopAnim)
    {
        LogUtils.d("BaseFragment", toString() + "active:" + isDeskTopAnim);
        active = true;
        AppWindowController.getInstance().onFragmentActive(getActivity(), windowName, isDeskTopAnim);

    }

    public void deactivate(boolean isDeskTopAnim)
    {
        LogUtils.d("BaseFragment", toString() + "deActive");
        active = false;
        AppWindowController.getInstance().onFragmentDeactive(getActivity(), windowName, isDeskTopAnim);
    }

    public boolean isActive()
    {
        return active;
    }

    public void onWindowShow()
    {
        LogUtils.d("BaseFragment", toString() + "onWindowShow");

    }

    @Override
    public void onAttach(Activity activity)
    {
        // Any other host is rejected before super runs, so the cast in getBaseActivity holds for
        // an attached fragment.
        if (!(activity instanceof ActivityBase)) {
            throw new RuntimeException("BaseFragment must attach QbActivityBase");
        }
        super.onAttach(activity);
    }

    public void setIntent(Intent intent)
    {
        this.intent = intent;
    }

    public Intent getIntent()
    {
        return intent;
    }

    public void postWindowShow(boolean bSyncWindowAnimationDone)
    {
        // Posts only when the caller reports its window animation done and no show was posted or
        // animator created yet; onWindowShow then runs 50 ms later on the calling thread's looper.
        if (bSyncWindowAnimationDone && (!showPosted)) {
            showPosted = true;
            new Handler().postDelayed(new Runnable() {

                public void run()
                {
                    onWindowShow();
                }
            }, 50);
        }
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim)
    {
        Animator ret = null;

        // Loading throws for an invalid resource id such as 0; the exception is swallowed and a
        // null result means the transaction runs without animation.
        if (animationEnabled) {
            try {
                ret = AnimatorInflater.loadAnimator(getActivity(), nextAnim);
            } catch (Exception e) {
            }
        }
        if (ret != null) {
            // Marks the show as handled so a later postWindowShow cannot fire onWindowShow a
            // second time.
            showPosted = true;
            // Drops listeners that came with the inflated animator so only the ones added below
            // run.
            ret.removeAllListeners();
            // on phone layout the first child animation drives the horizontal slide of the view
            if (BaseSettings.getInstance().isPhoneLayout() && ret instanceof AnimatorSet) {
                // Assumes the set's first child is a ValueAnimator with a Float value, used as a
                // fraction of the view width: 0.25 on a 1080-pixel-wide view shifts it 270 pixels
                // to the right.
                final ValueAnimator valueAnimator = (ValueAnimator) (((AnimatorSet) ret).getChildAnimations().get(0));
                // The view is captured now; if there is none yet, no slide listener is attached
                // and the set runs without it.
                final View view = getView();
                if (view != null) {
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueanim)
                        {
                            final float value = (Float) valueanim.getAnimatedValue();
                            Log.d("FRAG", "value=" + value + ",getWidth=" + view.getWidth());
                            view.setTranslationX(value * view.getWidth());
                        }
                    });
                }
            }
            ret.setInterpolator(new AnimationInterpolator(1));

            // Only enter animations lead to the show signal; exit animations just play.
            if (enter) {
                ret.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        super.onAnimationEnd(animation);
                        LogUtils.d("performance test", "window onAnimationEnd");
                        if (handler == null) {

                            // Posting defers onWindowShowAfterAnimation until the animation-end
                            // callback has returned; the handler is bound to the app's main
                            // looper.
                            handler = new Handler(ContextHolder.getAppContext().getMainLooper());
                        }
                        handler.post(new Runnable() {

                            @Override
                            public void run()
                            {
                                onWindowShowAfterAnimation();
                            }
                        });
                    }
                });
            }
        }
        return ret;
    }

    void onWindowShowAfterAnimation()
    {

        // All show work is skipped when the fragment is no longer attached to an activity.
        ActivityBase activity = getBaseActivity();
        if (activity != null) {
            onWindowShow();
            // A subclass returning false keeps the activity's front-window follow-up from running,
            // while onWindowShow still runs.
            if (isFrontWindowShowNeeded()) {
                activity.doAfterOnFrontWindowShow();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LogUtils.d("BaseFragment", toString() + "oncreateview");
        // Returns whatever setRootView supplied, possibly null; the container is not used, so the
        // view is not attached to it here.
        return rootView;
    }

    public void onPrepare(Bundle params)
    {
    }

    public void onReset()
    {
    }

    @Override
    public void onStart()
    {
        super.onStart();
        LogUtils.d("BaseFragment", toString() + "onstart:");
    }

    /**
     * The key, touch and search hooks return false by default, meaning the fragment did not
     * consume the event.
     */
    public boolean onKeyPressed(int keyCode, KeyEvent event)
    {
        return false;
    }

    public boolean onKeyReleased(int keyCode, KeyEvent event)
    {
        return false;
    }

    @SuppressWarnings("unchecked")
    public <T extends ActivityBase> T getBaseActivity()
    {
        // The unchecked cast to T is only checked where the caller assigns the result, so a wrong
        // T throws ClassCastException there; a detached fragment yields null.
        ActivityBase ret = null;
        try {
            ret = (ActivityBase) getActivity();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return (T) ret;
    }

    public String getWindowName()
    {
        return windowName;
    }

    public void setWindowName(String windowName)
    {
        this.windowName = windowName;
    }

    public boolean onTouchDispatch(MotionEvent ev)
    {
        return false;
    }

    public boolean onSearchRequested()
    {
        return false;
    }

    public boolean onKeyEvent(KeyEvent event)
    {
        return false;
    }

    public boolean isBackIntercepted()
    {
        return false;
    }

    public void setAnimationEnabled(boolean enabled)
    {
        animationEnabled = enabled;
    }

    public boolean isAnimationEnabled()
    {
        return animationEnabled;
    }

    /**
     * Default true; read only by onWindowShowAfterAnimation.
     */
    protected boolean isFrontWindowShowNeeded()
    {
        return true;
    }
}
