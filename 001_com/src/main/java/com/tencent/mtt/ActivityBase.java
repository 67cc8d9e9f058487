package com.tencent.mtt;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import com.tencent.mtt.browser.window.BaseFragment;

import java.util.ArrayList;

/**
 * Activity that stacks BaseFragment windows in its content view. Each window added is one entry
 * of the fragment back stack, named after the window, so index i of the stack list matches back
 * stack entry i.
 */
public class ActivityBase extends Activity implements FragmentManager.OnBackStackChangedListener {

    private final ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();
    private boolean listening = false;

    protected int[] getDefaultAnimation(boolean canGoback) {
        return new int[]{0, 0, 0, 0};
    }

    public void addFragment(BaseFragment page, boolean canGoback) {
        addFragement(page, getDefaultAnimation(canGoback));
    }

    /**
     * Adds page on top of the current window, which is deactivated; the page is activated once its
     * view exists. anims holds {enter, exit, popEnter, popExit}.
     */
    public void addFragement(BaseFragment page, int[] anims) {
        // The stack's own top, not getCurFragment(), which subclasses may answer otherwise.
        BaseFragment current = fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
        if (page == null || page == current) {
            return;
        }
        FragmentManager fm = getFragmentManager();
        if (!listening) {
            listening = true;
            fm.addOnBackStackChangedListener(this);
        }
        page.onAttachActivity(this);
        FragmentTransaction ft = fm.beginTransaction();
        if (anims != null && anims.length >= 4) {
            ft.setCustomAnimations(anims[0], anims[1], anims[2], anims[3]);
        }
        ft.add(android.R.id.content, page, page.getWindowName());
        ft.addToBackStack(page.getWindowName());
        fragments.add(page);
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
        if (current != null) {
            current.deactivate(true);
        }
        page.activate(false);
    }

    public BaseFragment getCurFragment() {
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    public int getFragmentCount() {
        return fragments.size();
    }

    public boolean canBack() {
        return fragments.size() > 1;
    }

    /**
     * Closes the top window and shows and activates the one below it.
     */
    public void back(boolean anim) {
        if (!canBack()) {
            return;
        }
        BaseFragment top = getCurFragment();
        top.setAnimationEnabled(anim);
        top.deactivate(false);
        getFragmentManager().popBackStackImmediate();
        BaseFragment current = getCurFragment();
        if (current != null) {
            showFragment(current);
            current.activate(false);
        }
    }

    public void showFragment(BaseFragment fragment) {
        if (fragment != null && fragment.isHidden()) {
            getFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
            getFragmentManager().executePendingTransactions();
        }
    }

    /**
     * Once the front window has finished showing, the windows under it are hidden so they are
     * not drawn.
     */
    public void doAfterOnFrontWindowShow() {
        BaseFragment current = getCurFragment();
        FragmentTransaction ft = null;
        for (BaseFragment f : fragments) {
            if (f != current && f.isAdded() && !f.isHidden()) {
                if (ft == null) {
                    ft = getFragmentManager().beginTransaction();
                }
                ft.hide(f);
            }
        }
        if (ft != null) {
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Closes every window above the first one.
     */
    public void onCloseAllFragment() {
        if (!fragments.isEmpty()) {
            boolean closed = fragments.size() > 1;
            if (closed) {
                fragments.get(fragments.size() - 1).deactivate(false);
            }
            showFragment(fragments.get(0));
            getFragmentManager().popBackStackImmediate(fragments.get(0).getWindowName(), 0);
            if (closed) {
                fragments.get(0).activate(false);
            }
        }
    }

    @Override
    public void onBackStackChanged() {
        int count = getFragmentManager().getBackStackEntryCount();
        while (fragments.size() > count) {
            fragments.remove(fragments.size() - 1);
        }
    }
}
