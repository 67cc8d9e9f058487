package com.tencent.mtt.browser.contextmenu;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.dialog.FrameworkDialog;
import com.tencent.mtt.uifw2.base.ui.widget.QBCheckBox;
import com.tencent.xiafan.R;

import java.util.ArrayList;

/**
 * A popup menu: a column of items, each an id, a text and a click action, shown at a point of the
 * screen. An item filter may keep items out. The menu is one light panel, its items' text dark.
 */
public class PopupDialog extends FrameworkDialog {
    /** Decides which item ids may be shown. */
    public interface ItemFilter {
        boolean isAllowed(int id);
    }

    protected Context mContext;
    protected int menuTextSize = 16;
    protected final boolean supportAd;
    private final LinearLayout menuLayout;
    private final ArrayList<View> items = new ArrayList<View>();
    private ItemFilter itemFilter;
    private Point showPoint;
    private int menuWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int itemWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private int gravity = Gravity.TOP | Gravity.LEFT;

    public PopupDialog(Context context) {
        this(context, true, false);
    }

    public PopupDialog(Context context, boolean cancelOnTouchOutside, boolean supportAd) {
        super(context);
        this.mContext = context;
        this.supportAd = supportAd;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(cancelOnTouchOutside);
        menuLayout = new LinearLayout(context);
        menuLayout.setOrientation(LinearLayout.VERTICAL);
        setContentView(menuLayout);
        getWindow().setBackgroundDrawable(new ColorDrawable(ResourceUtils.getColor(R.color.popup_menu_item_bg)));
    }

    public void setItemFilter(ItemFilter filter) {
        itemFilter = filter;
    }

    public ItemFilter getItemFilter() {
        return itemFilter;
    }

    /** Adds a text item; null when the filter keeps the id out. */
    public QBCheckBox addMenuItem(int id, String text, View.OnClickListener listener) {
        if (itemFilter != null && !itemFilter.isAllowed(id)) {
            return null;
        }
        QBCheckBox item = new QBCheckBox(mContext);
        item.textView.setText(text);
        item.setOnClickListener(listener);
        addMenuItemView(item, id);
        return item;
    }

    public void addItem(int id, String text, View.OnClickListener listener) {
        addMenuItem(id, text, listener);
    }

    public void addMenuItemView(View view, int id) {
        if (view instanceof QBCheckBox) {
            ((QBCheckBox) view).setTextColorNormalPressDisableIds(R.color.menu_item_text, 0, 0, 128);
        }
        view.setId(id);
        items.add(view);
        menuLayout.addView(view, new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void removeMenuItem(int id) {
        View view = findItem(id);
        if (view != null) {
            items.remove(view);
            menuLayout.removeView(view);
        }
    }

    public void setMenuItemEnabled(int id, boolean enabled) {
        View view = findItem(id);
        if (view != null) {
            view.setEnabled(enabled);
        }
    }

    public View findItem(int id) {
        for (View view : items) {
            if (view.getId() == id) {
                return view;
            }
        }
        return null;
    }

    public int getItemCount() {
        return items.size();
    }

    /** Lays the items out again after items were added while showing. */
    public void refreshMenu() {
        menuLayout.requestLayout();
    }

    public void setMenuGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setMenuWidth(int width) {
        menuWidth = width;
    }

    public void setItemWidth(int width) {
        itemWidth = width;
    }

    public void setShowPoint(Point point) {
        showPoint = point;
    }

    public void setPosition(Point point) {
        setShowPoint(point);
    }

    @Override
    public void show() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = menuWidth;
            if (showPoint != null) {
                lp.gravity = Gravity.TOP | Gravity.LEFT;
                lp.x = showPoint.x;
                lp.y = showPoint.y;
            } else {
                lp.gravity = gravity;
            }
            window.setAttributes(lp);
        }
        super.show();
    }
}
