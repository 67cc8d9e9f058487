/*
 * Builds a scrolling debug view for one OperationInfo. bindOperation stores the operation and,
 * based on its type, fills the panel with either one selectable text block or a list of items,
 * each holding its recorded events. The contentAdded flag ensures the text block or the item list
 * is added at most once per panel, so a later bind leaves the existing views in place. For the
 * Splash business, two switch rows tied to booleans in BaseSettings are placed ahead of the items.
 * getOperationKey lets callers identify which operation is bound.
 */
package com.tencent.mtt.operation;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.setting.item.SettingItemConfig;
import com.tencent.mtt.browser.setting.item.SettingItemView;
import com.tencent.mtt.operation.event.EventRecord;
import com.tencent.mtt.operation.facade.OperationInfo;
import com.tencent.mtt.operation.facade.OperationItem;
import com.tencent.mtt.settings.BaseSettings;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ScrollNotifyFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SwitchView;

import java.text.SimpleDateFormat;
import java.util.List;
import com.tencent.xiafan.R;

public class OperationPanel extends ScrollNotifyFrameLayout {
	
	/**
	 * Shared by all panels to render record timestamps; format receives the long millisecond value
	 * as a Number.
	 */
	static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Set once the text or the items have been added; both add methods then return without
	 * changing the panel.
	 */
	boolean contentAdded = false;
	
	QBTextView messageView;
	
	OperationInfo operation;
	
	public OperationPanel(Context c) {
		super(c);
		setMode((byte)1);
	}
	
	public void bindOperation(OperationInfo operation){
		this.operation = operation;
		// type 0 shows plain text, type 1 shows the recorded events
		if(this.operation.type == 0){
			addTextView(this.operation.getText());
			
		}else if(this.operation.type == 1){
			addItems(this.operation.business, this.operation.getItems());
		}
	}
	
	void addTextView(String msg){
        
        // Null or empty text adds nothing and leaves contentAdded false, so a later call with real
        // text can still add it.
        if(!contentAdded && !TextUtils.isEmpty(msg)){
        	
        	messageView = new QBTextView(getContext());
        	messageView.setTextIsSelectable(true);
        	messageView.setTextColorNormalIds(R.color.textColor);
        	messageView.setTextSize(ResourceUtils.getFontSize(R.dimen.textSize));
        	
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the text spans the full width and is
            // only as tall as its content.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(-1, -2);
        	
        	messageView.setPadding(ResourceUtils.getDimensionPixelSize(R.dimen.horizontalPadding), 0, ResourceUtils.getDimensionPixelSize(R.dimen.horizontalPadding), 0);
        	addView(messageView,lp);
        	messageView.setText(msg);
            contentAdded = true;
        }
	}

	void addItems(String businessName, List<OperationItem> items){
		if(!contentAdded){
			// The switch rows are added before the items so they stay at the top. Clicking a row
			// toggles its switch, the switch listener stores the new state, and the initial state
			// is read back from the same key with false as the default.
			if(operation.business.equals("Splash")){
				final SettingItemView splashItem = new SettingItemView(getContext() , 100, SettingItemConfig.getInstance());
				splashItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						splashItem.toggleSwitch();
					}
				});			
		    	splashItem.showSwitch(true, new SwitchView.OnSwitchListener(){
					@Override
					public void onSwitch(View v, boolean status) {
		            	BaseSettings.getInstance().setBoolean("splash_disable_merchant", status);
					}
		        });
		    	splashItem.setText("屏蔽商业闪屏限制开关");
		    	splashItem.setSwitchOn(BaseSettings.getInstance().getBoolean("splash_disable_merchant", false));
		    	addView(splashItem);
		    	
				final SettingItemView omgItem = new SettingItemView(getContext() , 102, SettingItemConfig.getInstance());
				omgItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						omgItem.toggleSwitch();
					}
				});			
		    	omgItem.showSwitch(true, new SwitchView.OnSwitchListener(){
					@Override
					public void onSwitch(View v, boolean status) {
		            	BaseSettings.getInstance().setBoolean("splash_omg_first", status);
					}
		        });
		    	omgItem.setText("优先展示OMG闪屏(仅供OMG截单用)");
		    	omgItem.setSwitchOn(BaseSettings.getInstance().getBoolean("splash_omg_first", false));
		    	addView(omgItem);

			}
			// contentAdded becomes true only when at least one item exists; a null or empty list
			// adds no item views.
			if(items != null && items.size() > 0){
				
				QBLinearLayout itemContent;
				LinearLayout.LayoutParams lp1;
				OperationItemView recordView;
				for(OperationItem item : items){
					final OperationItemView itemView = new OperationItemView(getContext());
					addView(itemView,new LinearLayout.LayoutParams(-1,-2));
					itemView.setTextWithColor(item.title, -999);
					// The records of each item go into their own vertical layout, which is then
					// handed to the item's header view through setContent.
					itemContent = new QBLinearLayout(this.getContext());
					itemContent.setOrientation(LinearLayout.VERTICAL);
					
					for(EventRecord r : item.records){
						recordView = new OperationItemView(this.getContext());
						lp1 = new LinearLayout.LayoutParams(-1,-2);
						lp1.leftMargin = ResourceUtils.getDimensionPixelSize(R.dimen.itemIndent);
						lp1.bottomMargin = ResourceUtils.getDimensionPixelSize(R.dimen.itemSpacing);
						itemContent.addView(recordView,lp1);
						recordView.setTextWithColor(r.summary, r.type);
						// The body text has an owner line and a time line, plus the detail on
						// separate lines when it is not empty, all joined with \r\n.
						StringBuilder sb = new StringBuilder();
						sb.append("责任人:").append(r.owner);
						sb.append("\r\n").append("时间:").append(dateFormat.format(r.timestamp));
						if(!TextUtils.isEmpty(r.detail)){
							sb.append("\r\n").append("详情:").append("\r\n").append(r.detail);
						}
						recordView.setText(sb.toString());
						recordView.toggleSwitch();
					}
					itemView.setContent(itemContent);
				}
			    contentAdded = true;
			}
		}
	}
	
	public String getOperationKey(){
		// Returns an empty string until an operation has been bound.
		return operation != null ? operation.getKey() : "";
	}
}
