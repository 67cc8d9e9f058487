/*
 * Single-column dialog with a cyclic wheel offering three fixed string options. createContentView
 * builds the wheel with the colours and start index set beforehand, at a width equal to the
 * shorter screen side. Turning the wheel updates selectedIndex, and on confirm the listener gets
 * that index and its text when it is within range.
 */
package com.tencent.mtt.wheelpicker;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.picker.PickerDialog;
import com.tencent.mtt.picker.WheelView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;

import java.util.ArrayList;
import com.tencent.xiafan.R;

public class WheelPickerDialog extends PickerDialog {

    private int selectedIndex;
    private OnItemSelectedListener listener = null;
    private ArrayList<String> items = null;

    /**
     * Kept so createContentView can resolve it through ResourceUtils.getColor for the wheel
     * background.
     */
    private int backColor = 0;

    public WheelPickerDialog(Activity context) {
        super(context);
    	items = new ArrayList<String>();
        items.add(ResourceUtils.getString(R.string.picker_option_first));
        items.add(ResourceUtils.getString(R.string.picker_option_second));
        items.add(ResourceUtils.getString(R.string.picker_option_third));
    }

    @Override
    public void setTextColor(int color) {
        // Only stores the base class field; it takes effect when the content view is next built.
        textColor = color;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener l) {
        this.listener = l;
    }

    @Override
    public void setBackColor(int color) {
        super.setBackColor(color);
        this.backColor = color;
    }

    /**
     * Sets the wheel's start position if called before the view is built. In any case it is the
     * index onConfirm reports unless the wheel moves.
     */
    public void setSelectedIndex(int i) {
        selectedIndex = i;
    }

    @Override
    protected View createContentView() {
        QBLinearLayout mainLayout = new QBLinearLayout(activity);
        int hor = ScreenUtils.getScreenWidth();
        int ver = ScreenUtils.getScreenHeight();
        // Width is the shorter screen side, so 1080x2340 gives 1080 in either orientation.
        int w = hor < ver ? hor : ver;
        // -2 is WRAP_CONTENT for the height.
        LinearLayout.LayoutParams lpp = new LinearLayout.LayoutParams(w, -2);
        lpp.gravity = Gravity.CENTER;
        mainLayout.setLayoutParams(lpp);
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);
        mainLayout.setGravity(Gravity.CENTER);

        int backColor = ResourceUtils.getColor(this.backColor, false);
        
        WheelView wheelView = createWheelView();
        // With three items and five visible rows, the cyclic wheel repeats items to fill the view.
        wheelView.setCyclic(true);
        wheelView.setTextColor(textColor);
        wheelView.setBackgroundColor(backColor);
        wheelView.setItems(items);
        wheelView.setVisibleItemCount(5);
        wheelView.setSelectedIndex(selectedIndex);
        // -1 is MATCH_PARENT, so the wheel fills the row.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -1);
        mainLayout.addView(wheelView, lp);

        wheelView.setOnWheelChangedListener(new WheelView.OnWheelChangedListener() {
            @Override
            public void onChanged(int selectedIndex) {
                WheelPickerDialog.this.selectedIndex = selectedIndex;
            }

        });

        return mainLayout;
    }

    @Override
    protected void onConfirm() {
        super.onConfirm();
        // Bounds check, since setSelectedIndex accepts any int. For example, index 3 with three
        // items reports nothing.
        if(selectedIndex >= 0 && selectedIndex < items.size()) {
            String selectedItem = items.get(selectedIndex);
            if(listener != null) {
                listener.onItemSelected(selectedIndex, selectedItem);
            }
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int selectedIndex, String selectedTxt);
    }

}
