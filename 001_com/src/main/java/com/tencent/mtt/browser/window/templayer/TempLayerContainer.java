/*
 * Base class for a group of web pages shown on a temporary layer, backed by a NewPageFrame that is
 * the same object as the BrowserWindow2 passed in. Package code pushes in the list, current index
 * and adapter through updateList, updateCurrIndex and setPageAdapter. Navigation calls such as
 * addPage, back, forward, popUpWebview and gotoPage delegate to the frame, and most of them do
 * nothing while the frame is animating. Lifecycle calls report the current page's start or end
 * time to the business proxy when one exists, and otherwise to a WebExtension found through the
 * app manifest.
 */
package com.tencent.mtt.browser.window.templayer;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import com.tencent.common.manifest.AppManifest;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.webviewextension.WebExtension;

import java.util.Iterator;
import java.util.List;

public abstract class TempLayerContainer {
  
    private static final String TAG = "BaseNativeGroup";
    private Context mContext = null;
    private TempLayerPagerAdapter mPageAdapter = null;
    private List<WebPage> mList = null;
    /**
     * -1 means no current page, so getCurrentPage returns null and canGoBack returns false until
     * an index is set.
     */
    private int mCurrentIndex = -1;
    private NewPageFrame mNewPageFrame = null;
    private final BrowserWindow2 mWebViewClient;
    
    public TempLayerContainer(@NonNull Context context, @NonNull BrowserWindow2 webViewClient) {
        mContext = context;
        // Every BrowserWindow2 passed in must also be a NewPageFrame; any other type throws
        // ClassCastException at this cast.
        mNewPageFrame = (NewPageFrame) webViewClient;
        mWebViewClient = webViewClient;
    }
    
    public abstract WebPage buildEntryPage(WindowRequest request);
    
    public BrowserWindow2 getWebViewClient() {
        return mWebViewClient;
    }
    
    public final Context getContext() {
        return mContext;
    }
    
    void setPageAdapter(TempLayerPagerAdapter adapter) {
        mPageAdapter = adapter;
    }
    
    void updateList(List<WebPage> list) {
        mList = list;
    }
    
    List<WebPage> getList() {
        return mList;
    }
    
    public final boolean canGoBack() {
        // Index 0 is the first page, so going back needs an index of at least 1 and no running
        // animation.
        return mCurrentIndex > 0 && !isAnimating();
    }
    
    void updateCurrIndex(int currIndex) {
        mCurrentIndex = currIndex;
    }

    public final WebPage getCurrentPage() {
        // Returns null for an index outside [0, size); a null list entry also yields null through
        // the instanceof test. The list must already have been set through updateList.
        return (mCurrentIndex >= 0 && mCurrentIndex < mList.size()) ? mList.get(mCurrentIndex) instanceof WebPage ? mList.get(mCurrentIndex) : null : null;
    }
    
    @UiThread
    public final void replacePage(WebPage older, WebPage newer) {
        if (!isAnimating()) {
            // Nothing happens if older is not in the list.
            int index = mList.indexOf(older);
            if (index > -1) {
                mList.remove(index);
                // Only the current page gets preDeactive and deactive before it is destroyed, and
                // only its replacement gets preActive and active; pages in other slots are swapped
                // without lifecycle calls.
                if (index == mCurrentIndex) {
                    older.preDeactive();
                    older.deactive();
                }
                older.destroy();

                mList.add(index, newer);

                if (index == mCurrentIndex) {
                    newer.preActive();
                    newer.active();
                }
                // The adapter is notified after the edit so the pager rebuilds from the list; the
                // current index stays valid because newer takes older's slot.
                mPageAdapter.notifyDataSetChanged();
            }
        }
    }
    
    @UiThread
    public final void addPage(final WebPage page) {
        if (!isAnimating()) {
            // checkClearStack runs before the insert, and index -1 is passed through to the
            // frame's addPage.
            mNewPageFrame.checkClearStack();
            insertPage(page, -1);
        }
    }

    @UiThread
    public final void insertPage(final WebPage page, int index) {
        // Unlike addPage, this neither checks for animation nor clears the stack.
        mNewPageFrame.addPage(page, false, index);
    }
    
    @UiThread
    public final void forward() {
        forward(true);
    }
    
    @UiThread
    public final void forward(boolean needAniamtion) {
        // This path does not check isAnimating before delegating.
        mNewPageFrame.forward(needAniamtion);
    }
    
    @UiThread
    public final void back() {
        if (!isAnimating()) {
            back(true);
        }
    }
    
    @UiThread
    public final void back(boolean needAnimation) {
        if (!isAnimating()) {
            mNewPageFrame.back(false, needAnimation);
        }
    }
    
    public final void iterator(PageVisitor visitor) {
        if (null != mList) {
            Iterator<WebPage> itr = mList.iterator();
            while (itr.hasNext() && !visitor.accept(itr.next()));
        }
    }
    
    @CallSuper
    public void groupActive() {
        LogUtils.d(TAG, "groupActive this:" + this);
        WebPage curPage = getCurrentPage();
        // Both reporting paths are skipped when there is no current page or when needStatTime
        // returns false.
        if (curPage != null && needStatTime()) {
            if (mWebViewClient != null && mWebViewClient.getBussinessProxy() != null) {
                mWebViewClient.getBussinessProxy().statPageStart(curPage);
            } else {
                statNativePageTime(curPage, true);
            }
        }
    }
    
    /**
     * A subclass can return false here to turn off all page-time reporting for the group.
     */
    protected boolean needStatTime() {
        return true;
    }
    
    @CallSuper
    public void groupDeActive() {
        LogUtils.d(TAG, "groupDeActive this:" + this);
        WebPage curPage = getCurrentPage();
        if (curPage != null && needStatTime()) {
            if (mWebViewClient != null && mWebViewClient.getBussinessProxy() != null) {
                mWebViewClient.getBussinessProxy().statPageEnd(curPage);
            } else {
                statNativePageTime(curPage, false);
            }
        }
    }
    
    public void onStart() {
        if (needStatTime()) {
            if (mWebViewClient != null && mWebViewClient.getBussinessProxy() != null) {
                // Unlike groupActive, this passes the current page to the proxy even when it is
                // null; only the fallback path drops a null page.
                mWebViewClient.getBussinessProxy().statPageStart(getCurrentPage());
            } else {
                statNativePageTime(getCurrentPage(), true);
            }
        }
    }
    
    protected void statNativePageTime(WebPage page, boolean start) {
        if (page != null) {
            // The extension is looked up on every call, and if none is registered the time is not
            // recorded.
            WebExtension ex = AppManifest.getInstance().queryExtension(WebExtension.class, null);
            if (ex != null) {
                ex.statNativePageTime(page, start);
            }
        }
    }

    public void onStop() {
        if (needStatTime()) {
            if (mWebViewClient != null && mWebViewClient.getBussinessProxy() != null) {
                mWebViewClient.getBussinessProxy().statPageEnd(getCurrentPage());
            } else {
                statNativePageTime(getCurrentPage(), false);
            }
        }
    }
    
    @CallSuper
    public void destroy() {
    }
    
    @UiThread
    public final void popUpGroup() {
        if (!isAnimating()) {
            mNewPageFrame.popupGroup(this);
        }
    }
    
    public int getCurrentIndex() {
        return mCurrentIndex;
    }
    
    public int getPageCount() {
        return mList.size();
    }
    
    @UiThread
    public void removePage(WebPage page) {
        if (!isAnimating()) {
            mNewPageFrame.popUpWebview(page, true);
        }
    }
    
    @UiThread
    public final void popUpWebview(WebPage page) {
        if (!isAnimating()) {
            mNewPageFrame.popUpWebview(page);
        }
    }
    
    @UiThread
    public final void popUpStack(WebPage startPage, boolean onlyComputeIndex) {
        if (!isAnimating()) {
            // When true, the call delegates to popUpWebview with false. Otherwise the frame clears
            // the stack from startPage and the adapter is refreshed.
            if (onlyComputeIndex) {
                mNewPageFrame.popUpWebview(startPage, false);
            } else {
                mNewPageFrame.checkNeedClearStackFromThisView(startPage, false);
                mPageAdapter.notifyDataSetChanged();
            }
        }
    }
    
    @UiThread
    public final void gotoPage(WebPage page, boolean backIfNotExist) {
        // Pages that are not in this group's list are ignored, so the frame is only asked to move
        // within the group.
        if (!isAnimating() && mList.contains(page)) {
            mNewPageFrame.gotoPageInGroup(page, backIfNotExist);
        }
    }

    public boolean isAnimating() {
        // All animation checks read the frame's state, so the group and the frame agree on when
        // navigation is blocked.
        return mNewPageFrame.isAnimating();
    }
    
    public interface PageVisitor {
        boolean accept(WebPage page);
    }
}
