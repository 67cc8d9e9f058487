/*
 * Lays out a list of search hotwords as a header (title plus a switch control) over pages of two
 * width-packed rows, and cycles through those pages with a short fade. buildPages greedily packs a
 * copy of the items into rows using pickItem and stores each page as an ordered item-to-row map in
 * pages. showPage turns one stored page into row views; the visible page and the following one are
 * kept in two stacked layouts, and switchPage swaps them when the fade ends. Tapping a word passes
 * its title to the SearchPage callback, and each page that showPage renders is reported as a
 * "v_search" exposure event.
 */
package com.tencent.mtt.browser.video.search;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.browser.video.search.MTT.SmartBox_VerticalPageItem;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.mtt.uifw2.base.ui.widget.QBCheckBox;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.uifw2.base.ui.widget.SimpleImageTextView;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import com.tencent.xiafan.R;

/**
 * Panel whose currentLayout holds the shown page and whose hidden nextLayout is pre-filled with
 * the page that the next switch reveals.
 */
public class HotwordPanel extends QBLinearLayout implements View.OnClickListener {
    /**
     * Set by buildPages from the screen width minus the left and right padding; pickItem compares
     * the remaining row width against it to tell whether a row is still empty.
     */
    protected int pageWidth = 0;
    /**
     * Set by buildPages to 70% of pageWidth; pickItem caps each item's width at this value.
     */
    protected int maxItemWidth = 0;
    protected int ellipsisWidth = 0;
    protected int textSize = ResourceUtils.getDimensionPixelSize(R.dimen.hotwordTextSize);
    protected int itemGap = ResourceUtils.getDimensionPixelSize(R.dimen.itemGap);
    protected int rowSpacing = ResourceUtils.getDimensionPixelSize(R.dimen.rowSpacing);
    protected int rowHeight = ResourceUtils.getDimensionPixelSize(R.dimen.rowHeight);
    protected int padding = ResourceUtils.getDimensionPixelSize(R.dimen.panelPadding);

    /**
     * Swapped with nextLayout after every fade, so these two fields always point at the two
     * children of the content frame, whichever one is showing.
     */
    private QBLinearLayout currentLayout;
    private QBLinearLayout nextLayout;
    private SimpleImageTextView titleView;
    private QBCheckBox switchButton;
    private String title;
    private SearchPage callback;
    private ArrayList<SmartBox_VerticalPageItem> items;
    private int entryId;


    /**
     * Page number to ordered map of item to row number (1 or 2); LinkedHashMap keeps pick order,
     * which is also the left-to-right order in each row.
     */
    private SparseArray<LinkedHashMap<PageItem, Integer>> pages = new SparseArray<LinkedHashMap<PageItem, Integer>>();
    /**
     * Index of the page in currentLayout; buildPages resets it to 0 and switchPage advances it
     * with wrap-around.
     */
    int pageIndex;

    /**
     * entryId must be assigned before initViews, which reads it, and callback and items before
     * initContainers, whose buildPages fills both layouts.
     */
    public HotwordPanel(Context context, SearchPage callback, ArrayList<SmartBox_VerticalPageItem> items, int entryId) {
        super(context);
        this.callback = callback;
        this.items = items;
        this.entryId = entryId;
        removeAllViews();
        setOrientation(VERTICAL);
        initViews();
        initContainers();
    }

    /**
     * Falls back to a fixed default label when the title is null or empty; returns this so calls
     * can be chained after construction.
     */
    public HotwordPanel setTitle(String title) {
        this.title = title;
        if (this.titleView != null) {
            if (TextUtils.isEmpty(this.title)) {
                this.titleView.setText("热搜分类");
            } else {
                this.titleView.setText(this.title);
            }
        }

        return this;
    }

    /**
     * Builds the header row: the title pinned left and the switch control pinned right inside one
     * frame.
     */
    protected void initViews() {
        QBFrameLayout headerLayout = new QBFrameLayout(getContext());
        LayoutParams headerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerParams.bottomMargin = ResourceUtils.getDimensionPixelSize(R.dimen.rowSpacing);
        addView(headerLayout, headerParams);

        titleView = new SimpleImageTextView(getContext());
        QBFrameLayout.LayoutParams titleViewParams = new QBFrameLayout.LayoutParams(QBFrameLayout.LayoutParams.WRAP_CONTENT, QBFrameLayout.LayoutParams.WRAP_CONTENT);
        titleViewParams.gravity = Gravity.LEFT;
        // Entry id 3 gets the smaller hotword text size for the title; every other id uses the
        // title size.
        if (entryId == 3) {
            titleView.setTextSize(ResourceUtils.getDimensionPixelOffset(R.dimen.hotwordTextSize));
        } else {
            titleView.setTextSize(ResourceUtils.getDimensionPixelOffset(R.dimen.titleTextSize));
        }
        titleView.setTextColorNormalPressIds(R.color.titleText, R.color.titleTextPressed);
        titleView.setSingleLine(true);
        titleView.setGravity(Gravity.CENTER);
        // 添加至UI
        headerLayout.addView(titleView, titleViewParams);

        // 创建切换
        switchButton = new QBCheckBox(getContext(), 1);
        switchButton.setImageNormalPressIds(R.drawable.switchIcon, 0, R.drawable.switchIconPressed, 0);
        switchButton.setText(ResourceUtils.getString(R.string.switchLabel));
        switchButton.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.switchTextSize));
        switchButton.setTextColorNormalPressIds(R.color.switchTextColor, R.color.switchTextPressed);
        // Gives the switch control's label a left margin of one item gap.
        LinearLayout.LayoutParams mtxtParam = (LinearLayout.LayoutParams) switchButton.textView.getLayoutParams();
        mtxtParam.leftMargin = ResourceUtils.getDimensionPixelOffset(R.dimen.itemGap);

        QBFrameLayout.LayoutParams switchButtonParams = new QBFrameLayout.LayoutParams(QBFrameLayout.LayoutParams.WRAP_CONTENT, QBFrameLayout.LayoutParams.WRAP_CONTENT);
        switchButtonParams.gravity = Gravity.RIGHT;
        switchButton.setLayoutParams(switchButtonParams);
        switchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchPage();
            }
        });
        headerLayout.addView(switchButton, switchButtonParams);
    }

    /**
     * Padding is applied on the left, top and right only, so the rows' own bottom margins provide
     * the bottom spacing.
     */
    private void initContainers() {
        setPadding(padding, padding, padding, 0);

        QBFrameLayout contentFrame = new QBFrameLayout(getContext());
        addView(contentFrame, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        currentLayout = new QBLinearLayout(getContext());
        currentLayout.setOrientation(LinearLayout.VERTICAL);
        nextLayout = new QBLinearLayout(getContext());
        nextLayout.setOrientation(LinearLayout.VERTICAL);
        // Both layouts fill the same frame position; only one is visible except during a fade,
        // when the next page is shown under the fading one.
        nextLayout.setVisibility(View.GONE);
        contentFrame.addView(currentLayout, new QBFrameLayout.LayoutParams(QBFrameLayout.LayoutParams.MATCH_PARENT, QBFrameLayout.LayoutParams.WRAP_CONTENT));
        contentFrame.addView(nextLayout, new QBFrameLayout.LayoutParams(QBFrameLayout.LayoutParams.MATCH_PARENT, QBFrameLayout.LayoutParams.WRAP_CONTENT));

        // Must run after both layouts exist because it fills each of them.
        buildPages();
    }

    /**
     * Created on the first switch and reused afterwards, so one listener handles every swap.
     */
    AlphaAnimation switchAnimation = null;

    void switchPage() {

        // Ignored unless the current page is visible.
        if (currentLayout.getVisibility() == VISIBLE) {
            // A fade that is already running is cancelled before the same instance is restarted on
            // the current layout below.
            if (switchAnimation != null) {
                switchAnimation.cancel();
            } else {
                switchAnimation = new AlphaAnimation(1, 0f);
                switchAnimation.setDuration(100);
                switchAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Reveals the next page as the fade starts, so the fade shows it gradually
                        // rather than a blank area.
                        if (nextLayout != null) {
                            nextLayout.setVisibility(View.VISIBLE);

                        }

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        if (currentLayout != null) {
                            // The animation does not keep its end alpha, so this layout is fully
                            // opaque again when it is later reused as the next page.
                            currentLayout.setVisibility(View.GONE);
                        }
                        if (nextLayout != null) {
                            QBLinearLayout tmp = currentLayout;
                            currentLayout = nextLayout;
                            nextLayout = tmp;
                            // Advances to the page just revealed, wrapping to 0 past the last one;
                            // e.g. with 3 pages the index goes 0, 1, 2, 0.
                            pageIndex++;
                            if ((pageIndex >= pages.size() || pageIndex < 0)) {
                                pageIndex = 0;
                            }
                            // Pre-fills the hidden layout with the following page, wrapping to
                            // page 0 after the last; with a single page both layouts show page 0.
                            if (pageIndex >= pages.size() - 1)
                                showPage(nextLayout, 0);
                            else
                                showPage(nextLayout, pageIndex + 1);
                            // Stores the shown page as a 1-based number, keyed per entry id.
                            PublicSettingManager2.getInstance().putPreferenceInt("key_search_vertical_hotword_last_index_" + entryId, pageIndex + 1);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

            }
            currentLayout.startAnimation(switchAnimation);
        }
    }

    /**
     * Rebuilds because pageWidth depends on the screen width; this also returns the panel to the
     * first page.
     */
    @Override
    protected void onConfigurationChanged(Configuration config) {
        buildPages();
    }


    /**
     * Packs every item into pages of at most two rows, then shows page 0 and pre-fills the next
     * layout with page 1, or with page 0 if only one page exists.
     */
    public void buildPages() {

        // With no items the previous pages and views are left unchanged.
        if (items == null || items.size() <= 0) {
            return;
        }
        pages.clear();
        // Works on a copy because pickItem removes each placed item, leaving items intact for
        // later rebuilds.
        ArrayList<SmartBox_VerticalPageItem> hotwordItems = new ArrayList<SmartBox_VerticalPageItem>();
        hotwordItems.addAll(items);

        pageWidth = ScreenUtils.getScreenWidth() - padding * 2;
        maxItemWidth = (int) (pageWidth * 0.7);
        ellipsisWidth = StringUtils.getStringWidth("国国国", textSize);

        int currentRestWidth = pageWidth;

        // Starts true so the first pass opens row 1 of page 0 with the full width.
        boolean nextPage = true;
        int rowIndex = 0;
        int currentPageIndex = 0;

        LinkedHashMap<PageItem, Integer> currentPage = new LinkedHashMap<>();

        do {

            if (nextPage) {
                // A third row is needed: the filled page is stored and the new row becomes row 1
                // of a fresh page.
                if (rowIndex >= 2) {
                    pages.put(currentPageIndex++, currentPage);
                    rowIndex = 0;
                    currentPage = new LinkedHashMap<>();
                }
                currentRestWidth = pageWidth;
                rowIndex++;
                nextPage = false;
            }
            PageItem item = new PageItem();
            int index = pickItem(item, currentRestWidth, hotwordItems);
            if (index != -1) {
                // The value 1 or 2 tells showPage which row the item goes into.
                currentPage.put(item, rowIndex);
                // Subtracts the item's whole footprint, view width plus left margin, which equals
                // the width pickItem measured.
                currentRestWidth = currentRestWidth - (item.width + item.leftMargin);
            } else {
                // Nothing fits the remaining space of a partly used row, so the row is closed and
                // a new one begins.
                currentRestWidth = 0;
            }

            if (currentRestWidth <= 0) {
                currentRestWidth = pageWidth;
                nextPage = true;
            }
            // Stops once more than ten pages are stored; items still unplaced at that point are
            // not shown.
            if (pages.size() > 10) {
                break;
            }

        } while (hotwordItems.size() > 0);

        // Stores the last, possibly one-row, page; the loop runs at least once, so rowIndex is at
        // least 1 here.
        if (rowIndex > 0) {
            pages.put(currentPageIndex, currentPage);
        }

        pageIndex = 0;

        if (pageIndex >= pages.size() || pageIndex < 0) {
            pageIndex = 0;
        }

        // Records page 0 as the 1-based number 1 under the same key that switchPage updates.
        PublicSettingManager2.getInstance().putPreferenceInt("key_search_vertical_hotword_last_index_" + entryId, pageIndex + 1);
        showPage(currentLayout, pageIndex);
        if (pageIndex >= pages.size() - 1)
            showPage(nextLayout, 0);
        else
            showPage(nextLayout, pageIndex + 1);

    }

    /**
     * Takes the first item in list order whose measured width fits restWidth, fills item with it
     * and removes it from the list; returns its former index, or -1 when nothing fits a row that
     * already has items.
     */
    private int pickItem(PageItem item, int restWidth, ArrayList<SmartBox_VerticalPageItem> items) {
        int index = -1;

        int textLeftPadding = 1;
        int textEnd = (rowSpacing * 2);
        int textWidth = 0;
        int itemLeftMargin = 0;
        // restWidth equals pageWidth only at the start of a row, so the first item in a row gets
        // no left gap.
        if (restWidth == pageWidth) {
            itemLeftMargin = 0;
        } else {
            itemLeftMargin = itemGap;
        }
        // Tracks the narrowest item for the empty-row fallback below.
        int perfectFit = Integer.MAX_VALUE;
        int perfectFitIndex = -1;

        for (int i = 0; i < items.size(); i++) {

            SmartBox_VerticalPageItem hotwordItem = items.get(i);
            textWidth = StringUtils.getStringWidth(hotwordItem.title, textSize);
            // Width is text plus 1 pixel plus 1.2 times (two row spacings plus the left gap); e.g.
            // text 100, rowSpacing 10, gap 20 gives 100 + 1 + 48 = 149.
            int itemWidth = (int) (textWidth + textLeftPadding + (textEnd + itemLeftMargin) * 1.2);

            // Long titles are capped here; the view ellipsizes text that does not fit the capped
            // width.
            itemWidth = Math.min(itemWidth, maxItemWidth);
            if (itemWidth < perfectFit) {
                perfectFitIndex = i;
                perfectFit = itemWidth;
            }
            if (restWidth >= itemWidth) {
                index = i;
                // The stored view width excludes the margin; in the example above width 129 plus
                // margin 20 makes up the 149 measured.
                item.assign(hotwordItem, itemWidth - itemLeftMargin, itemLeftMargin);
                break;
            }
        }


        // Nothing fits an empty row: take the narrowest item and give it the whole row
        if (index == -1 && restWidth == pageWidth) {
            index = perfectFitIndex;
            item.assign(items.get(index), restWidth, itemLeftMargin);
        }

        if (index != -1) {
            // Removing the picked item ensures each item is placed once and that the packing loop
            // eventually empties the list.
            items.remove(index);
        }
        return index;
    }


    /**
     * Each hotword view is tagged with its item in bind, so only those views start a search with
     * the item title.
     */
    public void onClick(View clickedView) {

        if (clickedView.getTag() instanceof SmartBox_VerticalPageItem) {
            SmartBox_VerticalPageItem item = (SmartBox_VerticalPageItem) clickedView.getTag();
            callback.doSearch(item.title);
        }
    }

    /**
     * Clears container and rebuilds its two rows from the stored page; an index past the last page
     * falls back to page 0.
     */
    private void showPage(QBLinearLayout container, int pageIndex) {
        container.removeAllViews();
        if (pageIndex >= pages.size()) {
            pageIndex = 0;
        }
        LinkedHashMap<PageItem, Integer> page = pages.get(pageIndex);
        QBLinearLayout firstRow = new QBLinearLayout(getContext());
        QBLinearLayout secondRow = new QBLinearLayout(getContext());
        firstRow.setFocusable(false);
        secondRow.setFocusable(false);
        // One params object serves both rows: fixed rowHeight and a rowSpacing gap below each row.
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight);
        rowParams.bottomMargin = rowSpacing;
        firstRow.setOrientation(LinearLayout.HORIZONTAL);
        secondRow.setOrientation(LinearLayout.HORIZONTAL);
        container.addView(firstRow, rowParams);
        container.addView(secondRow, rowParams);
        // Runs for the hidden next layout too, so a page is reported when it is prepared, not when
        // it becomes visible.
        if (page != null) {
            reportExpose(page);
        }
        if (page != null) {
            for (Map.Entry<PageItem, Integer> item : page.entrySet()) {
                HotwordItemView hotwordView = new HotwordItemView(getContext());
                hotwordView.bind(item.getKey().item, item.getKey().width, item.getKey().leftMargin);
                hotwordView.setGravity(Gravity.CENTER);
                hotwordView.setOnClickListener(this);
                // Row number 1 goes in the first row; any other value goes in the second.
                if (item.getValue() == 1) {
                    firstRow.addView(hotwordView);
                } else {
                    secondRow.addView(hotwordView);
                }
            }
        }
        invalidate();
    }

    /**
     * Builds a target string of position*title entries joined by '#', with positions starting at
     * 2; titles "a" and "b" give "2*a#3*b".
     */
    private void reportExpose(LinkedHashMap<PageItem, Integer> page) {
        int position = 0;
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<PageItem, Integer> item : page.entrySet()) {
            sb.append(++position + 1).append("*");
            if (!TextUtils.isEmpty(item.getKey().item.title)) {
                sb.append(item.getKey().item.title);
            }
            sb.append("#");
        }
        String strTarget = sb.toString();
        // Cuts the trailing '#'; this relies on the page having at least one entry so that a '#'
        // is found.
        strTarget = strTarget.substring(0, strTarget.lastIndexOf('#'));

        int user_type = 0;

        // Maps entry ids to the u_type value sent with the event; ids not listed send 0.
        switch (entryId) {
            case 2:
            case 3:
            case 8:
            case 9:
                user_type = 3;
                break;
            case 5:
            case 6:
            case 7:
                user_type = 1;
                break;
            default:
                break;
        }

        // The event is sent only when the target string is not empty.
        if (!TextUtils.isEmpty(strTarget)) {

            HashMap<String, String> params = new HashMap<>();
            params.put("action", "h-expose");
            params.put("entry", entryId + "");
            params.put("target", strTarget);
            params.put("u_type", user_type + "");

            StatManager.getInstance().reportEvent("v_search", params, null);
        }

    }


    /**
     * Text view for one hotword, sized by bind from the layout computed in buildPages.
     */
    public class HotwordItemView extends QBTextView {
        public SmartBox_VerticalPageItem item = null;

        public HotwordItemView(Context context) {
            super(context);
        }

        /**
         * Width and left margin come from PageItem; height is the shared rowHeight so every item
         * fills its row.
         */
        public void bind(SmartBox_VerticalPageItem item, int itemWidth, int itemLeftMargin) {
            this.item = item;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, rowHeight);
            params.gravity = Gravity.CENTER;
            params.leftMargin = itemLeftMargin;
            // Text wider than the fixed width is cut with an ellipsis at the end on a single line.
            setEllipsize(TextUtils.TruncateAt.END);
            setPadding(ResourceUtils.getDimensionPixelSize(R.dimen.itemPadding), 0, ResourceUtils.getDimensionPixelSize(R.dimen.itemPadding), 0);
            setFocusable(true);
            setLayoutParams(params);
            setTextSize(textSize);
            setTextColorNormalPressIds(R.color.hotwordText, R.color.hotwordTextPressed);
            setBackgroundNormalPressIntIds(0, R.color.hotwordBackground, 0, R.color.hotwordBackgroundPressed);
            setText(item.title);
            setSingleLine();
            // The tag is what the panel's onClick reads to find the word to search.
            setTag(item);

        }

    }

    /**
     * One placed hotword with its view width and left gap; it has no equals override, so each
     * instance is a separate key in a page map.
     */
    public class PageItem {
        public SmartBox_VerticalPageItem item;
        /**
         * View width in pixels, not counting leftMargin.
         */
        public int width;
        public int leftMargin;

        public void assign(SmartBox_VerticalPageItem item, int width, int leftMargin) {
            this.item = item;
            this.width = width;
            this.leftMargin = leftMargin;
        }

    }

}
