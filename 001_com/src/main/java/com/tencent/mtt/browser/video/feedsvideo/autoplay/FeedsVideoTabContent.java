/*
 * Frame layout for one profile tab: a recycler list with an error overlay stacked on top. It
 * serves as the requester's FeedsListLoader: setListener builds the FeedsVideoAdapter and starts a
 * refresh, and loadVideos passes results into it. Shown, selected, resumed and foreground
 * callbacks activate playback and start a duration report keyed by the profile. Hide, pause, stop
 * and detach end the report, deactivate playback, and flush praise records and the stats fail
 * list. Since adapter is null until setListener runs, loadVideos, reloadData and retry must not
 * come before it.
 */
package com.tencent.mtt.browser.video.feedsvideo.autoplay;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.wup.extension.WUPStatClient;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.video.feedsvideo.FeedsVideoReporter;
import com.tencent.mtt.browser.video.feedsvideo.MTT.AppFeedsRecommendedVideo;
import com.tencent.mtt.browser.video.feedsvideo.MTT.AppProfile;
import com.tencent.mtt.browser.video.feedsvideo.data.FeedsVideoDataHelper;
import com.tencent.mtt.browser.video.feedsvideo.data.VideoPraiseManager;
import com.tencent.mtt.browser.video.feedsvideo.page.VideoPageParams;
import com.tencent.mtt.browser.video.feedsvideo.view.LoadErrorView;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerView;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;

import java.util.ArrayList;
import com.tencent.xiafan.R;

public class FeedsVideoTabContent extends QBFrameLayout implements FeedsListLoader {

    FeedsVideoAdapter adapter = null;
    VideoPageParams hostPage = null;
    ProfileHolder currentTab = null;
    FeedsVideoDataHelper dataSource = null;
    private FeedsDataSource presenter;
    /**
     * Set when a report is tried before the helper has response extras.
     */
    private boolean pendingRecord = false;
    private boolean recordingActive = false;
    private boolean autoPlay = false;
    EditableRecyclerView listView = null;
    LoadErrorView errorView = null;

    public FeedsVideoTabContent(VideoPageParams hostPage, ProfileHolder holder, FeedsVideoDataHelper dataSource)
    {
        super(hostPage.context);
        this.hostPage = hostPage;
        currentTab = holder;
        this.dataSource = dataSource;
        setBackgroundColor(ResourceUtils.getColor(R.color.feeds_background));
        // Passes each fling's velocities to the adapter before the list runs its normal fling.
        listView = new EditableRecyclerView(hostPage.context) {

            @Override
            public boolean fling(int velocityX, int velocityY) {
                if (adapter != null) {
                    adapter.setVelocityY(velocityX, velocityY);
                }
                return super.fling(velocityX, velocityY);
            }
        };
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        addView(listView, params);
        errorView = new LoadErrorView(hostPage.context);
        errorView.setRetryListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks the adapter to retry first, then hides the overlay.
                adapter.onClickRetry();
                errorView.setVisibility(GONE);
            }
        });
        errorView.setBackgroundColor(ResourceUtils.getColor(R.color.feeds_background));
        errorView.setVisibility(View.GONE);
        errorView.setGravity(Gravity.CENTER);
        params = new FrameLayout.LayoutParams(-1, -1);
        // Added after the list, so when visible it is drawn over the list and covers it.
        addView(errorView, params);
    }

    public FeedsVideoDataHelper getDataSource() {
        return dataSource;
    }

    public AppProfile getCurrentProfile()
    {
        return currentTab != null ? currentTab.profile : null;
    }

    @Override
    public void loadVideos(final ArrayList<AppFeedsRecommendedVideo> videos, final boolean refresh)
    {
        adapter.loadList(videos, refresh, FeedsVideoTabContent.this);
    }

    @Override
    public void setListener(FeedsDataSource res) {
        presenter = res;
        // presenter must be a FeedsVideoDataRequester. Each call builds a new adapter and restarts
        // the refresh, and the requester calls this from both attachView and setResultListener.
        final FeedsVideoDataRequester requester = (FeedsVideoDataRequester)presenter;
        adapter = new FeedsVideoAdapter(FeedsVideoTabContent.this)
        {
            @Override
            public String getProfileName()
            {
                // Reads the requester's current tab on every call, so it follows the changes
                // handleMessage makes. Gives an empty string when there is none.
                return requester!=null&&null != requester.getCurrentTab() && null != requester.getCurrentTab().profile ?requester.getCurrentTab().profile.name:"";
            }
        };
        listView.setAdapter(adapter);
        adapter.setLoadingStatus(1);
        listView.startRefresh(true);
        // autoPlay is read only here, so setAutoPlay must run before setListener to take effect.
        if (autoPlay) {
            adapter.activate();
        }
    }

    /** An auto-playing page starts its list's playback as soon as the list is made. */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public VideoPageParams getHostPage()
    {
        return hostPage;
    }



    public FeedsDataSource getPresenter()
    {
        return presenter;
    }

    /**
     * Both branches do nothing until setListener has built the adapter.
     */
    public void onVisibilityChanged(boolean isVisible)
    {
        if(isVisible)
        {
            if(adapter != null)
                adapter.activate();
        }
        else if(adapter != null)
            adapter.deactivate();
    }

    public void reloadData()
    {
        // Requires the adapter to exist; refreshAllPages calls this for every cached page.
        adapter.release();
    }

    public View asView()
    {
        return this;
    }

    public void onPause()
    {
        // Ends the duration report before deactivating playback, then flushes praise records and
        // saves the stats fail list.
        recordingActive = false;
        stopRecord();
        if(adapter != null)
            adapter.deactivate();
        VideoPraiseManager.getInstance().reportRecords();
        WUPStatClient.getDefault().saveCurrentFailList(true);
    }

    public void onSelected(int position)
    {
        recordingActive = true;
        startRecord();
        if(adapter != null)
        {
            // Unlike onShown, this tells the adapter about the tab switch before activating it.
            adapter.onTabSwitch();
            adapter.activate();
        }
    }

    public void onHide()
    {
        recordingActive = false;
        stopRecord();
        if(adapter != null)
            adapter.deactivate();
        VideoPraiseManager.getInstance().reportRecords();
        WUPStatClient.getDefault().saveCurrentFailList(true);
    }

    public void onShown()
    {
        recordingActive = true;
        startRecord();
        if(adapter != null)
            adapter.activate();
    }

    public void onEnterForeground()
    {
        recordingActive = true;
        startRecord();
        if(adapter != null)
            adapter.activate();
    }

    public void onDetach()
    {
        // Ends the report, deactivates playback and flushes the same records as onStop.
        recordingActive = true;
        stopRecord();
        if(adapter != null)
            adapter.deactivate();
        VideoPraiseManager.getInstance().reportRecords();
        WUPStatClient.getDefault().saveCurrentFailList(true);
    }

    public void onStop()
    {
        recordingActive = false;
        stopRecord();
        if(adapter != null)
            adapter.deactivate();
        VideoPraiseManager.getInstance().reportRecords();
        WUPStatClient.getDefault().saveCurrentFailList(true);
    }

    public void onResumed()
    {
        recordingActive = true;
        startRecord();
        if(adapter != null)
            adapter.activate();
    }

    public void showErrorView()
    {
        errorView.setVisibility(VISIBLE);
    }

    public void retryLoad(boolean isRefresh)
    {
        errorView.setVisibility(GONE);
        // The tab adapter's selection calls this with false.
        listView.startRefresh(isRefresh);
    }



    private void startRecord()
    {
        // The report key joins name, avatarUrl and version with dashes: name "a", avatarUrl "b"
        // and version 3 give "a-b-3". Without a profile a fixed default key is used. With no
        // response extras nothing is reported and pendingRecord is set.
        if(null != currentTab && currentTab.profile != null && dataSource.getResponseExtras() != null)
        {
            LogUtils.d(FeedsVideoTabContent.class.getSimpleName(), "---===startRecord : "+currentTab.profile.name+"-"+currentTab.profile.avatarUrl+"-"+currentTab.profile.version+"-"+dataSource.getResponseExtras());
            FeedsVideoReporter.getInstance().startDuration(currentTab.profile.name+"-"+currentTab.profile.avatarUrl+"-"+currentTab.profile.version, 2, dataSource.getResponseExtras());
        }
        else if(dataSource.getResponseExtras() != null){
            LogUtils.d(FeedsVideoTabContent.class.getSimpleName(), "---===startRecord : 11111-推荐-1111-"+dataSource.getResponseExtras());
            FeedsVideoReporter.getInstance().startDuration("0000-推荐-0000", 2, dataSource.getResponseExtras());
        }
        else
        {
            pendingRecord = true;
        }
    }

    private void stopRecord()
    {
        if(null != currentTab && currentTab.profile != null && dataSource.getResponseExtras() != null)
        {
            LogUtils.d(FeedsVideoTabContent.class.getSimpleName(), "===---stopRecord : "+currentTab.profile.name+"-"+currentTab.profile.avatarUrl+"-"+currentTab.profile.version+"-"+dataSource.getResponseExtras());
            // Ends the duration under the same key startRecord builds, so start and end pair up
            // while the profile fields are unchanged.
            FeedsVideoReporter.getInstance().endDuration(currentTab.profile.name+"-"+currentTab.profile.avatarUrl+"-"+currentTab.profile.version);
        }
        else if(dataSource.getResponseExtras() != null){
            LogUtils.d(FeedsVideoTabContent.class.getSimpleName(), "===---stopRecord : 11111-推荐-1111-"+dataSource.getResponseExtras());
            FeedsVideoReporter.getInstance().endDuration("0000-推荐-0000");
        }
        else
        {
            pendingRecord = true;
        }
    }
}
