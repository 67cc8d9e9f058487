/*
 * Shows a titled block of search tags, split into pages of at most two rows that fit the screen
 * width. Construction builds a header with a title and a hidden clear button, then a content area,
 * and runs the layout pass. That pass takes items from the end of a copy of the list, sizes each
 * from its text, and packs them row by row into pages. Only page zero is then drawn into two
 * horizontal rows, and an exposure event is sent for its tags. Tapping a tag asks the owning
 * SearchPage to search its title.
 */
package com.tencent.mtt.browser.video.search;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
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
import app.resources.alias.ResourceAliasesD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import com.tencent.xiafan.R;

public class SearchHistoryView extends QBLinearLayout implements View.OnClickListener {

    /**
     * Maps a page number to its tags in placement order, each tag mapped to its row, 1 or 2. Every
     * layoutTags call rebuilds it.
     */
    private SparseArray<LinkedHashMap<SearchTagItem, Integer>> pages = new SparseArray<LinkedHashMap<SearchTagItem, Integer>>();
    private QBLinearLayout contentLayout;
    /**
     * Screen width minus the left and right padding. It is a row's full width and is also used to
     * tell a row start from a partly filled row.
     */
    protected int contentWidth = 0;
    /**
     * Width of twelve wide glyphs at the tag text size, which caps every tag's width; recomputed
     * in layoutTags.
     */
    protected int maxTagWidth = 0;
    protected int minTagWidth = 0;

    protected int textSize = ResourceUtils.getDimensionPixelSize(ResourceAliasesD.resAliasD015);
    protected int tagSpacing = ResourceUtils.getDimensionPixelSize(ResourceAliasesD.resAliasD009);
    protected int tagPadding = ResourceUtils.getDimensionPixelSize(ResourceAliasesD.resAliasD013);
    protected int tagHeight = ResourceUtils.getDimensionPixelSize(ResourceAliasesD.resAliasD033);
    protected int padding = ResourceUtils.getDimensionPixelSize(ResourceAliasesD.resAliasD017);

    /**
     * Page drawn by fillTagRows; layoutTags always resets it to 0.
     */
    int pageIndex;

    private SimpleImageTextView titleView;
    private QBCheckBox clearButton;
    private String title;
    private int style;
    private ArrayList<SmartBox_VerticalPageItem> items;

    AlphaAnimation fadeAnimation = null;
    private SearchPage callback;

    /**
     * The header is added first so it sits above the tag area in this vertical layout. items is
     * kept by reference and read by every layout pass.
     */
    public SearchHistoryView(Context context, SearchPage callback, ArrayList<SmartBox_VerticalPageItem> items, int style) {
        super(context);
        this.callback = callback;
        this.items = items;
        this.style = style;
        removeAllViews();
        setOrientation(QBLinearLayout.VERTICAL);
        initViews();
        setupLayout();
    }

    /**
     * A null or empty title falls back to a fixed label. Returns this for chaining.
     */
    public SearchHistoryView setTitle(String title) {
        this.title = title;
        if(titleView != null) {
            if(TextUtils.isEmpty(this.title)) {
                titleView.setText("热搜分类");
            } else {
                titleView.setText(this.title);
            }
        }
        return this;
    }

    protected void initViews() {
        QBFrameLayout headerLayout = new QBFrameLayout(getContext());
        LayoutParams headerLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        headerLp.bottomMargin = ResourceUtils.getDimensionPixelSize(ResourceAliasesD.resAliasD013);
        addView(headerLayout, headerLp);

        titleView = new SimpleImageTextView(getContext());
        FrameLayout.LayoutParams tlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        tlp.gravity = Gravity.LEFT;
        // Style 3 takes a different dimension resource for the header text size, and the clear
        // button below follows the same rule.
        if(style == 3) {
            titleView.setTextSize(ResourceUtils.getDimension(ResourceAliasesD.resAliasD175));
        } else {
            titleView.setTextSize(ResourceUtils.getDimension(ResourceAliasesD.resAliasD170));
        }
        titleView.setTextColorNormalPressIds(R.color.searchTitleNormal, R.color.searchTitlePressed);
        titleView.setSingleLine(true);
        titleView.setGravity(Gravity.CENTER);
        headerLayout.addView(titleView, tlp);

        clearButton = new QBCheckBox(getContext());
        // Hidden until showClearButton is called.
        clearButton.setVisibility(GONE);
        FrameLayout.LayoutParams clp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        clp.gravity = Gravity.RIGHT;
        if(style == 3) {
            clearButton.setLabelTextSize(ResourceUtils.getDimension(ResourceAliasesD.resAliasD175));
        } else {
            clearButton.setLabelTextSize(ResourceUtils.getDimension(ResourceAliasesD.resAliasD170));
        }
        clearButton.setLabelText("清空");
        clearButton.setLabelTextColorIds(R.color.searchTitleNormal, R.color.searchTitlePressed);
        clearButton.labelView.setSingleLine(true);
        clearButton.setGravity(Gravity.CENTER);
        headerLayout.addView(clearButton, clp);
    }

    /**
     * Clearing stores an empty JSON array ("[]") under the history setting key, then asks the
     * owning page to refresh its history.
     */
    public SearchHistoryView showClearButton() {
        clearButton.setVisibility(View.VISIBLE);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PublicSettingManager2.getInstance().putString("SEARCH_HISTORY_JSON", new JSONArray().toString());
                callback.refreshHistory();
            }
        });
        return this;
    }

    private void setupLayout() {
        // Padding is set on the top and both sides only; contentWidth subtracts the side padding
        // twice, once for each side.
        setPadding(padding, padding, padding, 0);
        QBFrameLayout relativeLayout = new QBFrameLayout(getContext());
        addView(relativeLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        contentLayout = new QBLinearLayout(getContext());
        contentLayout.setOrientation(QBLinearLayout.VERTICAL);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        relativeLayout.addView(contentLayout, lp);
        layoutTags();
    }

    /**
     * Screen width can change with the configuration, so the tags are packed again and page 0 is
     * redrawn.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        layoutTags();
    }

    public void layoutTags() {
        // With no items, nothing is laid out and the content area is left as it is.
        if(items == null || items.size() <= 0) {
            return;
        }
        pages.clear();
        int availableWidth = 0;
        // pageCreated is true when the next tag must start a new row. rowCreated counts the rows
        // in the page being filled, so it only takes the values 1 and 2.
        boolean pageCreated = true;
        int rowCreated = 0;
        LinkedHashMap<SearchTagItem, Integer> myHistogram = null;

        // Tags are taken from this copy, so items itself stays whole for later passes.
        ArrayList<SmartBox_VerticalPageItem> cloneItems = new ArrayList<SmartBox_VerticalPageItem>();
        cloneItems.addAll(items);
        // 分页
        contentWidth = ScreenUtils.getScreenWidth() - padding * 2;
        maxTagWidth = StringUtils.getStringWidth("国国国国国国国国国国国国", textSize);
        minTagWidth = StringUtils.getStringWidth("国国国", textSize);
        do {
            if (pageCreated) {
                // Starting a third row closes the current page: it is stored, and a fresh map
                // starts again at row 1.
                if (rowCreated >= 2) {
                    pages.put(pages.size(), myHistogram);
                    myHistogram = null;
                    rowCreated = 0;
                }
                rowCreated++;
                pageCreated = false;
                availableWidth = contentWidth;
            }
            if (myHistogram == null) {
                myHistogram = new LinkedHashMap<SearchTagItem, Integer>();
            }
            // 填充一行
            SearchTagItem tagItem = new SearchTagItem();
            // placeTag returns -1 when the last remaining item does not fit the rest of this row.
            // The row is then closed and the same item is tried at the start of the next row.
            int tagIndex = placeTag(tagItem, availableWidth, cloneItems);
            if ((tagIndex) != -1) {
                myHistogram.put(tagItem, rowCreated);
                // Subtracts the tag's full footprint, margin included. A row ends once the width
                // reaches zero or a tag fails to fit.
                availableWidth -= (tagItem.width + tagItem.leftMargin);
            } else {
                availableWidth = 0;
            }
            if (availableWidth <= 0) {
                availableWidth = contentWidth;
                pageCreated = true;
            }
        } while (cloneItems.size() > 0 && pages.size() <= 10);
        if (myHistogram != null && rowCreated > 0) {
            pages.put(pages.size(), myHistogram);
        }
        pageIndex = 0;
        // Only page 0 is drawn here.
        fillTagRows(contentLayout, pageIndex);
    }

    private int placeTag(SearchTagItem tagItem, int availableWidth, ArrayList<SmartBox_VerticalPageItem> cloneItems) {
        int candidate = -1;
        int placed = -1;
        // A tag at a row start gets no left margin; any other tag gets tagSpacing.
        int leftMargin = availableWidth == contentWidth ? 0 : tagSpacing;

        SmartBox_VerticalPageItem item = cloneItems.get(cloneItems.size() - 1);
        int alTextWidth = StringUtils.getStringWidth(item.title, textSize) + 1;
        // Example with text width 59, tagPadding 10 and tagSpacing 8: at a row start, width = 60 +
        // 20*1.2 = 84, stored as width 84 with margin 0. Mid-row, width = (int)(60 + 28*1.2) = 93,
        // stored as width 85 with margin 8, so the row loses 93.
        int width = (int) (alTextWidth + (tagPadding * 2 + leftMargin) * 1.2);
        // Long titles are capped at the twelve-glyph width and rely on the end ellipsis set in
        // SearchTagView.
        width = Math.min(width, maxTagWidth);
        if(width < Integer.MAX_VALUE) {
            candidate = cloneItems.size() - 1;
        }
        if(availableWidth >= width) {
            // The stored width excludes the margin, so width plus leftMargin equals the space
            // consumed.
            tagItem.set(item, width - leftMargin, leftMargin);
            placed = cloneItems.size() - 1;
        }

        // 行首也放不下时，让该标签占满整行
        if(placed == -1 && availableWidth == contentWidth) {
            // A row start therefore never leaves the item unplaced, which keeps the layout loop
            // moving forward.
            tagItem.set(cloneItems.get(candidate), availableWidth, leftMargin);
            placed = candidate;
        }

        if(placed != -1) {
            // Removing the placed item from the copy is what finally ends the layout loop.
            cloneItems.remove(placed);
        }
        return placed;
    }

    @Override
    public void onClick(View v) {
        // Tag views carry their item as the view tag, set in bindItem.
        if(v.getTag() instanceof SmartBox_VerticalPageItem) {
            SmartBox_VerticalPageItem item = (SmartBox_VerticalPageItem) v.getTag();
            callback.doSearch(item.title);
        }
    }

    private void fillTagRows(QBLinearLayout contentLayout, int pageIndex) {
        contentLayout.removeAllViews();
        int pageSize = pages.size();
        // An out-of-range page index falls back to page 0. If no page exists, both rows end up
        // hidden.
        int offset = pageIndex >= pageSize ? 0 : pageIndex;
        LinkedHashMap<SearchTagItem, Integer> tmpHistorgram = pages.get(offset);
        QBLinearLayout rlayout1 = new QBLinearLayout(getContext());
        QBLinearLayout rlayout2 = new QBLinearLayout(getContext());
        rlayout1.setFocusable(false);
        rlayout2.setFocusable(false);
        LinearLayout.LayoutParams rlayoutLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, tagHeight );
        rlayoutLp.bottomMargin = tagPadding;
        rlayout1.setOrientation(QBLinearLayout.HORIZONTAL);
        rlayout2.setOrientation(QBLinearLayout.HORIZONTAL);
        contentLayout.addView(rlayout1, rlayoutLp);
        contentLayout.addView(rlayout2, rlayoutLp);

        // Exposure is reported each time a page is drawn, including layouts run again after
        // configuration changes.
        if (null != tmpHistorgram) {
            reportExposure(tmpHistorgram);
        }

        if(tmpHistorgram != null) {
            for (Map.Entry<SearchTagItem, Integer> entry : tmpHistorgram.entrySet()) {
                SearchTagView item = new SearchTagView(getContext());
                item.bindItem(entry.getKey().item, entry.getKey().width, entry.getKey().leftMargin);
                item.setGravity(Gravity.CENTER);
                item.setOnClickListener(this);
                // Row numbers come from layoutTags, where only 1 and 2 occur.
                if(entry.getValue() == 1) {
                    rlayout1.addView(item);
                } else if(entry.getValue() == 2) {
                    rlayout2.addView(item);
                }
            }
        }

        // Empty rows are hidden so they take no height or margin.
        if(rlayout2.getChildCount() == 0) {
            rlayout2.setVisibility(GONE);
        }
        if(rlayout1.getChildCount() == 0) {
            rlayout1.setVisibility(GONE);
        }
        invalidate();
    }

    /**
     * For each tag, in placement order, builds a number, '*', the title (left out when empty) and
     * '#', then drops the trailing '#'. The page map is never empty here, since every stored page
     * holds at least the tag placed at its first row start.
     */
    private void reportExposure(LinkedHashMap<SearchTagItem, Integer> tmpHistorgram) {
        int count = 0;
        StringBuffer target = new StringBuffer();
        for (Map.Entry<SearchTagItem, Integer> entry : tmpHistorgram.entrySet()) {
            count++;
            target.append(count + 1);
            target.append("*");
            if (!TextUtils.isEmpty(entry.getKey().item.title)) {
                target.append(entry.getKey().item.title);
            }
            target.append("#");
        }
        String tTarget = target.toString();
        tTarget = tTarget.substring(0, tTarget.lastIndexOf('#'));

        int uType = 0;
        // Style maps to u_type: 2, 3, 8 and 9 give 3; 5, 6 and 7 give 1; any other style gives 0.
        switch (style) {
            case 0x002:
            case 0x003:
            case 0x008:
            case 0x009:
                uType = 3;
                break;
            case 0x005:
            case 0x006:
            case 0x007:
                uType = 1;
                break;
            default:
                break;
        }
        if(!TextUtils.isEmpty(tTarget)) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("action", "h-expose");
            params.put("entry", "" + style);
            params.put("target", tTarget);
            params.put("u_type", "" + uType);
            // Sent asynchronously as a beacon event, with the style as the entry.
            StatManager.getInstance().statBeaconEventAsync("v_search", params, null);
        }
    }

    /**
     * One tappable tag. Its item is also stored as the view tag for onClick.
     */
    public class SearchTagView extends QBTextView {
        public SmartBox_VerticalPageItem item;

        public SearchTagView(Context context) {
            super(context);
        }

        public void bindItem(SmartBox_VerticalPageItem item, int width, int leftMargin) {
            this.item = item;
            // The width comes from the layout pass and excludes the left margin, which is applied
            // here as a layout margin. The height is the shared tagHeight.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, SearchHistoryView.this.tagHeight);
            lp.gravity = Gravity.CENTER;
            lp.leftMargin = leftMargin;
            setEllipsize(TextUtils.TruncateAt.END);
            setPadding(ResourceUtils.getDimensionPixelSize(ResourceAliasesD.resAliasD011), 0, ResourceUtils.getDimensionPixelSize(ResourceAliasesD.resAliasD011), 0);
            setFocusable(true);
            setLayoutParams(lp);
            setTextSize(SearchHistoryView.this.textSize);
            setTextColorNormalPressIds(R.color.searchTagTextNormal,R.color.searchTagTextPressed);
            setBackgroundNormalPressIntIds(0, R.color.searchTagBgNormal,0, R.color.searchTagBgPressed);
            setText(item.title);
            setSingleLine();
            setTag(item);
        }
    }

    /**
     * Result of placing one item: its width without the margin, and the margin before it.
     */
    public class SearchTagItem {
        public SmartBox_VerticalPageItem item;
        public int width;
        public int leftMargin;

        public void set(SmartBox_VerticalPageItem item, int width, int leftMargin) {
            this.item = item;
            this.width = width;
            this.leftMargin = leftMargin;
        }
    }

}
