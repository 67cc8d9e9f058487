/*
 * Exposes a GroupList of pages to a QBViewPager, where each item is either a TempLayerWebPage,
 * shown through its content view, or a plain View. The View added in instantiateItem is the
 * pager's key object. So isViewFromObject compares by identity, and getItemPosition matches either
 * the item or a web page's content view.
 */
package com.tencent.mtt.browser.window.templayer;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.tencent.mtt.base.nativeframework.GroupList;
import com.tencent.mtt.uifw2.base.ui.viewpager.QBPagerAdapter;

public class TempLayerPagerAdapter extends QBPagerAdapter
{
    private GroupList items = new GroupList<>();

    public TempLayerPagerAdapter(GroupList items)
    {
        this.items = items;
    }

    @Override
    public int getCount()
    {
        return items.count();
    }

    @Override
    public int getItemPosition(Object cur)
    {
        // A TempLayerPlaceHolder always reports -2, even when it is in the list.
        if (!(cur instanceof TempLayerPlaceHolder))
        {
            for (int i = 0; i < items.count(); i++)
            {
                Object oitem = items.get(i);
                if (oitem == cur)
                    return i;
                else if (oitem instanceof TempLayerWebPage && ((TempLayerWebPage)oitem).getContentView() == cur)
                    return i;
            }
            return -2;
        } else
            return -2;
    }

    @Override
    public Object instantiateItem(ViewGroup view, int pos)
    {

        Object obj = items.get(pos);
        View iobj = null;
        if (obj != null)
        {
            if (obj instanceof TempLayerWebPage)
            {
                iobj = ((TempLayerWebPage)obj).getContentView();
            } else if (obj instanceof View)
            {
                iobj = (View)obj;
            }

            if (iobj != null)
            {
                // A View can have only one parent, so it is detached from any earlier container
                // before being added here.
                ViewParent parent = iobj.getParent();
                if (parent != null)
                    ((ViewGroup)parent).removeView(iobj);
                view.addView(iobj);

            }
        }
        // Returns null, and adds nothing, for a null item or an item of another type.
        return iobj;
    }

    @Override
    public void destroyItem(ViewGroup pager, int pos, Object view)
    {
        pager.removeView(view instanceof TempLayerWebPage ? ((TempLayerWebPage)view).getContentView()
                : view instanceof View ? (View)view : null);
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }

}
