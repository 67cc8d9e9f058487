/*
 * Holds a list of menu rows and turns them into a sized panel whose look and size depend on a
 * numeric style code. Callers add rows with addItem, and nothing is attached as a child until
 * ensureBuilt runs. The build clears the children, picks a width and a starting height (the
 * vertical padding) for the style, then walks the rows. It attaches each visible row plus any
 * divider and adds row heights until a cap derived from maxHeight is reached. rebuild clears the
 * built flag to force another pass. The result is written into the panel's own layout params, so
 * those must already exist when building.
 */
package com.tencent.mtt.browser.contextmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.uifw2.QBUIAppEngine;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ScrollNotifyFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.BottomShadowView;
import com.tencent.mtt.uifw2.base.ui.widget.ImageResIds;

import java.util.ArrayList;
import com.tencent.xiafan.R;
import com.tencent.mtt.base.res.ResourceUtils;

public class MenuPanel extends ScrollNotifyFrameLayout {
    public static final Integer DEFAULT_STYLE = 0;

    private ArrayList<QBLinearLayout> items;
    /**
     * Set to true by ensureBuilt so the costly build runs once; rebuild clears it to allow another
     * pass.
     */
    private int selectedIndex = 0;
    private boolean laidOut = false;
    /**
     * The constructor always overwrites this default before init reads it.
     */
    private int style = 200;
    /**
     * Pixel sizes filled in by applyStyleSizes; panelHeight starts as the padding and grows in
     * layoutItems as rows are counted.
     */
    int panelWidth;
    int panelHeight;
    int maxHeight;
    /**
     * Field copies of the padding, reapplied whenever a background is set. Styles 210 and 211 zero
     * the vertical ones, and a single-row build may zero them too.
     */
    private int paddingTop = ResourceUtils.dpToPx(4.0f);
    private int paddingBottom = ResourceUtils.dpToPx(4.0f);
    private int paddingLeft = 0;
    private int paddingRight = 0;
    private boolean showDividers = true;
    Paint paint = new Paint();
    int borderColor = ResourceUtils.getColor(R.color.image_menu_border);
    private ColorDrawable background = new ColorDrawable(ResourceUtils.getColor(R.color.menu_item_highlight));

    public MenuPanel(Context context, int maxHeight, int style) {
        super(context);

        // Style must be stored before init, because init chooses padding, dividers and background
        // from it.
        this.style = style;
        init(maxHeight);
    }

    private void init(int maxHeight) {
        items = new ArrayList<QBLinearLayout>();
        this.maxHeight = maxHeight;
        setScrollbarEnabled(false);
        setOverScrollEnabled(false);

        // Only style 210 leaves dividers on here. Every other style turns them off unless
        // setShowDividers is called before the build.
        if (style == 210) {
            paddingTop = 0;
            paddingBottom = 0;
            setShowDividers(true);
        } else if (style == 211) {
            paddingTop = 0;
            paddingBottom = 0;
            setShowDividers(false);
        } else {
            setShowDividers(false);
        }

        setStyleBackground(style);
    }

    /**
     * Colours for the two-tone dividers of styles 205, 206 and 208. The divider views read them
     * when they draw.
     */
    int topDividerColor = ResourceUtils.getColor(R.color.shadow_divider_top);
    int bottomDividerColor = ResourceUtils.getColor(R.color.shadow_divider_bottom);

    /**
     * Styles 210 and 211 pass a colour resource in the second slot; the rest pass a drawable in
     * the first slot.
     */
    private void setStyleBackground(int style) {
        switch (style) {
            case 210:
                setBackgroundNormalIds(0, R.color.modern_menu_bg);
                break;
            case 211:
                setBackgroundNormalIds(0, R.color.image_menu_bg);
                break;
            default:
                setBackgroundNormalIds(R.drawable.menu_bg, 0);
                break;
        }
    }

    public void addItem(QBLinearLayout item) {
        items.add(item);
    }

    public ArrayList<QBLinearLayout> getItems() {
        return items;
    }

    /**
     * Setting a background on an Android view can replace its padding with the drawable's own, so
     * the stored padding is put back right after.
     */
    public void setBackgroundDrawable(Drawable d) {
        super.setBackgroundDrawable(d);
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Style 211 draws a 2px stroked border. Because the clip starts one pixel down, the stroke
        // along the top edge is cut away, leaving the sides and bottom.
        if (style == 211) {
            paint.setColor(borderColor);
            paint.setStrokeWidth(2);
            paint.setStyle(Paint.Style.STROKE);
            int h = getHeight();
            canvas.clipRect(0, 1, getWidth(), h);
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int value) {
        style = value;
    }

    /**
     * Must run after all addItem calls; items added later show only after rebuild.
     */
    public void ensureBuilt() {
        if (!laidOut) {
            laidOut = true;
            applyStyleSizes();
        }
    }

    public void rebuild() {
        laidOut = false;
        ensureBuilt();
    }

    public int getPanelWidth() {
        return panelWidth;
    }

    public int getPanelHeight() {
        return panelHeight;
    }

    /**
     * Clears the old children first so a rebuild does not attach rows and dividers twice. It then
     * sets the width and the starting height for the style before layoutItems adds the rows.
     */
    private void applyStyleSizes() {
        removeAllViews();

        if (style == 200) {
            panelWidth = ResourceUtils.dpToPx(160f);
            int pTop = getPaddingTop();
            int pBottom = getPaddingBottom();
            // For styles 200 and 204, any existing padding is replaced by 16dp top and bottom and
            // 8dp sides, and the height starts from those 32dp. With zero padding, the height
            // starts from the field values instead.
            if (pTop > 0 || pBottom > 0) {
                pTop = ResourceUtils.dpToPx(16f);
                pBottom = ResourceUtils.dpToPx(16f);
                setPadding(ResourceUtils.dpToPx(8f), pTop, ResourceUtils.dpToPx(8f), pBottom);
                panelHeight = pTop + pBottom;
            } else {
                panelHeight = paddingTop + paddingBottom;
            }
        } else if (style == 210 || style == 211) {
            panelWidth = ResourceUtils.dpToPx(192f);
            panelHeight = paddingTop + paddingBottom;
        } else if (style == 203) {
            panelWidth = ResourceUtils.dpToPx(144f);
            panelHeight = paddingTop + paddingBottom;
        } else if (style == 204) {
            panelWidth = ResourceUtils.dpToPx(160f);
            int pTop = getPaddingTop();
            int pBottom = getPaddingBottom();
            if (pTop > 0 || pBottom > 0) {
                pTop = ResourceUtils.dpToPx(16f);
                pBottom = ResourceUtils.dpToPx(16f);
                setPadding(ResourceUtils.dpToPx(8f), pTop, ResourceUtils.dpToPx(8f), pBottom);
                panelHeight = pTop + pBottom;
            } else {
                panelHeight = paddingTop + paddingBottom;
            }
        } else if (style == 205) {
            panelWidth = ResourceUtils.dpToPx(100f);
            panelHeight = paddingTop + paddingBottom;
        } else if (style == 206) {
            panelWidth = ResourceUtils.dpToPx(75f);
            panelHeight = paddingTop + paddingBottom;
        } else if (style == 207) {
            panelWidth = ResourceUtils.dpToPx(126f);
            panelHeight = paddingTop + paddingBottom;
        } else if (style == 208) {
            panelWidth = ResourceUtils.dpToPx(100f);
            panelHeight = paddingTop + paddingBottom;
        } else if (style == 209) {
            panelWidth = ResourceUtils.dpToPx(144f);
            panelHeight = paddingTop + paddingBottom;
        } else {
            // Unknown styles start at 11dp + 8dp, the same padding the row cap below adds for
            // these styles.
            panelWidth = ResourceUtils.dpToPx(175f);
            panelHeight = ResourceUtils.dpToPx(11f) + ResourceUtils.dpToPx(8f);
        }

        layoutItems();
    }

    /**
     * Attaches the rows and dividers and accumulates panelHeight under a height cap. It then
     * writes the final width and height into the panel's layout params.
     */
    private void layoutItems() {
        boolean dayNightMode = QBUIAppEngine.sIsDayMode;

        int paddingHeight = ResourceUtils.dpToPx(11f);

        int dividerHeight = ResourceUtils.dpToPx(0.5f);

        int limitHeight = 0;
        if (items != null) {
            boolean everyItemVisible = true;
            int count = items.size();

            //如果只有一项，去掉padding
            if (count == 1) {
                if (style == 204 || style == 200) {
                    int pTop = ResourceUtils.dpToPx(16f);
                    int pBottom = ResourceUtils.dpToPx(16f);
                    setPadding(ResourceUtils.dpToPx(8f), pTop, ResourceUtils.dpToPx(8f), 0);
                } else {
                    panelHeight = panelHeight - paddingTop - paddingBottom;
                    paddingTop = 0;
                    paddingBottom = 0;
                    setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                }
            }

            for (int index = 0; index < count; index++) {
                QBLinearLayout item = items.get(index);
                // Hidden rows are skipped completely: they are not attached, not counted and get
                // no divider.
                if (item.getVisibility() == View.VISIBLE) {
                    item.setBackgroundNormalPressIntIds(0, R.color.menu_item_bg, 0, R.color.menu_item_bg_pressed);

                    // Styles 200, 204 and 209 indent rows by 16dp. Styles 210 and 211 remove row
                    // padding and use their own pressed colours.
                    if (style == 209 || style == 200 || style == 204) {
                        item.setPadding(ResourceUtils.dpToPx(16f), 0, 0, 0);
                    }
                    if (style == 205) {
                        setOverScrollEnabled(false);
                        item.setBackgroundNormalPressIds(ImageResIds.NONE, ImageResIds.NONE, ImageResIds.NONE, R.color.menu_item_highlight);
                    } else if (style == 210) {
                        item.setPadding(0, 0, 0, 0);
                        item.setBackgroundNormalPressIds(ImageResIds.NONE, ImageResIds.NONE, ImageResIds.NONE, R.color.modern_menu_item_pressed);
                    } else if (style == 211) {
                        item.setPadding(0, 0, 0, 0);
                        item.setBackgroundNormalPressIds(ImageResIds.NONE, ImageResIds.NONE, ImageResIds.NONE, R.color.image_menu_item_pressed);
                    }

                    ViewGroup.LayoutParams lp = item.getLayoutParams();
                    // The row's layout params must hold a fixed pixel height, because that value
                    // feeds the cap and the height sum.
                    int itemHeight = lp.height;
                    // the height limit is computed once, from the first visible item
                    if (limitHeight == 0) {
                        if (style == 200 || style == 209) {
                            if (dayNightMode)
                                limitHeight = (int) (maxHeight * 0.9) / (itemHeight + dividerHeight) * (itemHeight + dividerHeight) + paddingTop + paddingBottom;
                            else
                                limitHeight = (int) (maxHeight * 0.9) / (itemHeight + dividerHeight) * (itemHeight + dividerHeight) + ResourceUtils.dpToPx(1f) + ResourceUtils.dpToPx(1f);
                        } else
                            limitHeight = (int) (maxHeight * 0.9) / (itemHeight + dividerHeight) * (itemHeight + dividerHeight) + paddingHeight + ResourceUtils.dpToPx(8f);

                    }

                    // After the first row that does not fit, the height stops growing. Later rows
                    // are still attached but no longer counted.
                    if (everyItemVisible) {
                        if (showDividers) {
                            // With dividers, each row counts its height plus one divider. On
                            // overflow, the last counted divider is taken off again, so the panel
                            // does not end on a divider.
                            if (panelHeight + itemHeight + dividerHeight <= limitHeight) {
                                panelHeight += itemHeight + dividerHeight;
                                everyItemVisible = true;
                            } else {
                                //取消最后的分隔线高度
                                panelHeight -= (dividerHeight);
                                everyItemVisible = false;
                            }
                        } else {
                            if (panelHeight + itemHeight <= limitHeight) {
                                panelHeight += itemHeight;
                                everyItemVisible = true;
                            } else {
                                everyItemVisible = false;
                            }
                        }
                    }
                    addView(item);

                    if (showDividers && index < count - 1) {
                        if (style == 205 || style == 206 || style == 208) {
                            // A two-tone divider twice the divider height: a top strip in one
                            // colour, then the other colour below it. Both are inset 2px on the
                            // left and end 4px before panelWidth, read at draw time.
                            BottomShadowView sub = new BottomShadowView(getContext()) {
                                Paint dividerPaint = new Paint();

                                @Override
                                protected void onDraw(Canvas canvas) {
                                    super.onDraw(canvas);
                                    dividerPaint.setColor(topDividerColor);
                                    canvas.drawRect(2, 0, panelWidth - 4, dividerHeight, dividerPaint);
                                    dividerPaint.setColor(bottomDividerColor);
                                    canvas.drawRect(2, dividerHeight, panelWidth - 4, panelHeight, dividerPaint);
                                }
                            };
                            // -1 is MATCH_PARENT, so the divider spans the panel width.
                            sub.setLayoutParams(new ViewGroup.LayoutParams(-1, dividerHeight * 2));
                            sub.setBackgroundNormalIds(ImageResIds.NONE, R.color.shadow_divider_bg);
                            addView(sub);
                        } else if (style == 210) {
                            BottomShadowView sub = new BottomShadowView(getContext());
                            sub.setLayoutParams(new ViewGroup.LayoutParams(-1, 1));
                            sub.setBackgroundNormalIds(ImageResIds.NONE, R.color.modern_menu_divider);
                            addView(sub);
                        } else if (style == 211) {
                            BottomShadowView sub = new BottomShadowView(getContext());
                            sub.setLayoutParams(new ViewGroup.LayoutParams(-1, 1));
                            sub.setBackgroundNormalIds(ImageResIds.NONE, R.color.image_menu_border);
                            addView(sub);
                        } else {
                            BottomShadowView sub = new BottomShadowView(getContext());
                            sub.setLayoutParams(new ViewGroup.LayoutParams(-1, dividerHeight));
                            if (style == 207 || style == 208)
                                sub.setBackgroundNormalIds(ImageResIds.NONE, R.color.share_menu_divider);
                            else
                                sub.setBackgroundNormalIds(ImageResIds.NONE, R.color.menu_divider);
                            addView(sub);
                        }
                    }
                }
            }

            // The panel must already have layout params here; the computed size only takes effect
            // on the next layout pass.
            ViewGroup.LayoutParams lp = getLayoutParams();
            lp.width = panelWidth;
            lp.height = panelHeight;
        }
    }

    public void setShowDividers(boolean showDividers) {
        this.showDividers = showDividers;
    }

}
