/*
 * Pager adapter with one page per ProfileHolder. Pages are FeedsVideoTabContent views cached by
 * profile name. Each is created lazily with its own FeedsVideoDataRequester (built without init
 * params) and is re-added to the container whenever the pager instantiates it. Tab headers are
 * CircleTabView instances made lazily per position, in an array sized by setProfiles. Selecting a
 * tab retries that page's load, and refreshAllPages releases every cached page's adapter. Profiles
 * with the same name share one page.
 */
package com.tencent.mtt.browser.video.feedsvideo.autoplay;

import android.view.View;
import android.view.ViewGroup;

import com.tencent.common.utils.GdiMeasureImpl;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.browser.video.feedsvideo.FeedsVideoUtils;
import com.tencent.mtt.browser.video.feedsvideo.page.VideoPageParams;
import com.tencent.mtt.uifw2.base.ui.viewpager.TabHostView;
import com.tencent.mtt.uifw2.base.ui.viewpager.TabPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FeedsVideoTabAdapter extends TabPagerAdapter implements TabHostView.OnTabSelectedListener
{

    private VideoPageParams hostPage;
    /**
     * Replaced only when setProfiles receives a non-empty list; otherwise the previous profiles
     * stay.
     */
    ArrayList<ProfileHolder> profileItems = new ArrayList<ProfileHolder>();
    /**
     * Keyed by profile.name. Entries are not removed, so pages keep their loaded lists after
     * destroyItem.
     */
    private HashMap<String, FeedsVideoTabContent> contentByProfileId = new HashMap<String, FeedsVideoTabContent>();
    private int tabWidth;
    private CircleTabView[] tabViews;

    public FeedsVideoTabAdapter(VideoPageParams params)
    {
        hostPage = params;
    }

    public void setProfiles(ArrayList<ProfileHolder> profiles)
    {
        if(profiles != null && profiles.size() > 0)
        {
            profileItems = profiles;
        }

        int screenWidth = GdiMeasureImpl.getScreenWidth(hostPage.context);


        // The screen is split over at most five tabs. A 1080 px screen gives 360 with 3 profiles
        // and 216 with 8 (clamped to 5). An empty list gives a divisor of 1 and the full width.
        tabWidth = screenWidth / Math.max(1, Math.min(profileItems.size(), 5));
        // Re-created on each call, so tab views made earlier are discarded and getTab builds new
        // ones.
        tabViews = new CircleTabView[profileItems.size()];

        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return profileItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object obj)
    {
        // Page objects are the views that instantiateItem returns.
        return view == obj;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {

        String title = "";
        // Positions past the end give an empty title.
        if(null != profileItems && position < profileItems.size())
        {
            ProfileHolder profileInfo = profileItems.get(position);
            if(null != profileInfo)
                title = profileInfo.profile.name;
        }
        return title;
    }

    @Override
    public View getTab(int position)
    {
        // Builds the tab view for a position the first time it is asked for and returns the same
        // view afterwards.
        if(tabViews != null && position < tabViews.length && position < profileItems.size())
        {
            CircleTabView view = tabViews[position];
            if(view == null)
            {
                ProfileHolder holder = profileItems.get(position);
                view = new CircleTabView(hostPage.context, holder);
                tabViews[position] = view;
            }

            return view;
        }

        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        LogUtils.d("FeedsVideoTabAdapter", "instantiateItem position = " + position);
        if(position >= getCount())
            return null;
        if(contentByProfileId == null)
            return null;
        if(position < profileItems.size())
        {
            ProfileHolder holder = profileItems.get(position);
            FeedsVideoTabContent tabContent = contentByProfileId.get(holder.profile.name);
            if(tabContent == null)
            {
                // init is false, so the page's own title, url and videos are not loaded into this
                // helper. attachView hands the requester to the page, which builds the page's
                // adapter.
                FeedsVideoDataRequester presenter = new FeedsVideoDataRequester(hostPage, holder, false);
                tabContent = new FeedsVideoTabContent(hostPage, holder, presenter.getDataSource());
                presenter.attachView(tabContent);
                contentByProfileId.put(holder.profile.name, tabContent);
            }
            View view = tabContent.asView();
            // A cached view may still sit in an old parent; detaching it first lets it be added
            // here at full size (-1 is match_parent).
            FeedsVideoUtils.removeFromParent(view);
            if(view.getParent() == null)
                container.addView(view, new ViewGroup.LayoutParams(-1, -1));
            return view;
        }

        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        if(position >= getCount())
            return;
        if(contentByProfileId == null)
            return;
        if(position < profileItems.size())
        {
            ProfileHolder holder = profileItems.get(position);
            if(holder == null)
                return;
            FeedsVideoTabContent tabContent = contentByProfileId.get(holder.profile.name);
            if(null != tabContent)
            {
                View view = tabContent.asView();
                // Removes the view only while this container is still its parent. The page itself
                // stays cached.
                if(view != null && view.getParent() == container)
                    container.removeView(view);
            }
        }
    }

    @Override
    public void onSelected(int position)
    {
        ProfileHolder holder = profileItems.get(position);
        FeedsVideoTabContent tabContent = contentByProfileId.get(holder.profile.name);
        // Hides the page's error overlay and restarts its list refresh with false.
        tabContent.retryLoad(false);
    }

    /**
     * Lets a page built elsewhere take the slot for a profile name, so instantiateItem reuses it
     * instead of creating a requester.
     */
    public void registerPage(ProfileHolder holder, FeedsVideoTabContent page)
    {
        if(holder != null)
            contentByProfileId.put(holder.profile.name, page);
    }

    public void updateTabSelection(int newIdx, int oldIdx)
    {
        // Indexes outside the array are ignored, so -1 can stand for no previous tab. The tab
        // views at the given indexes must already exist, since getTab creates them.
        if(oldIdx >= 0 && oldIdx < tabViews.length)
        {
            CircleTabView tabView = tabViews[oldIdx];
            tabView.setTabSelected(false);
        }

        if(newIdx >= 0 && newIdx < tabViews.length)
        {
            CircleTabView tabView = tabViews[newIdx];
            tabView.setTabSelected(true);
        }
    }

    public void refreshAllPages()
    {
        // Calls reloadData on every cached page, which releases that page's adapter.
        Iterator iterator = contentByProfileId.entrySet().iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            Map.Entry entry = (Map.Entry)iterator.next();
            FeedsVideoTabContent tabContent = (FeedsVideoTabContent)entry.getValue();
            tabContent.reloadData();
        } while(true);
    }


}
