/*
 * Runs an article editor in a light window: a ScrollView holds a vertical column of rows, with the
 * title row at index 0 followed by text rows and image rows. onShow calls loadDraft, which
 * rebuilds the rows from the current account's saved draft (a Base64 string of JCE bytes for a
 * FieldDetail) or adds a blank title and text row. createFieldDetail walks the rows back into a
 * FieldDetail, used both for saving drafts and for submission. The toolbar acts on
 * focusedContentView, which only updateToolbarState sets, so a text row must report focus through
 * it before any toolbar click. Picking images splits the focused text at the cursor and inserts
 * image and text row pairs.
 */
package com.tencent.mtt.external.circle.publisher;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.taf.JceUtil;
import com.tencent.common.utils.Base64;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.base.dialog.ListDialog;
import com.tencent.mtt.base.dialog.ListDialogListener;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.base.ui.image.AsyncImageView;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.browser.video.editor.facade.VideoEditResult;
import com.tencent.mtt.external.circle.publisher.imagePicker.ImagePicker;
import com.tencent.mtt.external.circle.publisher.richTextEditor.CircleRiceEditText;
import com.tencent.mtt.external.circle.publisher.richTextEditor.span.CPAbsoluteSizeSpan;
import com.tencent.mtt.lightwindow.framwork.LightWindowHost;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.xiafan.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import qb.circle.FieldDetail;
import qb.circle.FieldElement;
import qb.circle.ImageField;

/**
 * Editor whose state lives in the views of contentLayout2; every read and write of the article
 * walks those children in order.
 */
public class CirclePublisherEditor extends CircleBasePublisher implements View.OnClickListener {

	// 滚动拖动状态
	private static final int SCROLL_STATE_IDLE = 0;
	private static final int SCROLL_STATE_DRAGGING = 1;

	/**
	 * Title input, taken from child 0 of the title row by loadDraft; it stays null until onShow
	 * has run.
	 */
	CirclePublisherTitleTextView titleView;
	
	/**
	 * Draft storage shared by loadDraft (query), onCreate (insert) and onPublished (delete).
	 */
	com.tencent.mtt.external.circle.publisher.db.DraftDao publisherDao;
	/**
	 * Row column; the hint logic, hasContent and the tap-to-focus rule all assume index 0 is the
	 * title row and index 1 the first text row.
	 */
	QBLinearLayout contentLayout2;
	
	/**
	 * Both are created together on the first insert-image click and reused afterwards.
	 */
	PickedImageListener pickedImageListener;
	ImagePicker imagePicker;
    /**
     * Text row the font size, align and image buttons act on; it is assigned only in
     * updateToolbarState when a non-null row is passed.
     */
    CirclePublisherContentTextView focusedContentView;
    
    /**
     * Each button stays null when its feature id is not in selectedIds, so every use is
     * null-checked.
     */
    QBImageView fontSizeButton;
    QBImageView alignButton;
    QBImageView imageButton;
	
	/**
	 * Builds the draft DAO, sets the inherited pendingKey to the article label string and records
	 * a stat action.
	 */
	public CirclePublisherEditor(PublisherParams params, LightWindowHost window) {
		super(params, window);
		
		publisherDao = new com.tencent.mtt.external.circle.publisher.db.DraftDao();
	
		pendingKey = ResourceUtils.getString(R.string.circle_publisher_article_label);
		
		StatManager.getInstance().statAction("CCFBQ031");
		
	}

	@Override
	public QBLinearLayout createContentView() {
		QBLinearLayout view = super.createContentView();

		// ScrollView that hides the soft keyboard while the user drags, focuses the only text row
		// on a tap, and shows or hides image rows as they scroll in and out.
		final ScrollView scrollView = new ScrollView(this.lightWindow.getContainer()){
			
			// -1 means the slop has not been read yet; it is read from ViewConfiguration on the
			// first touch.
			private int touchSlop = -1;
			private int dragState = SCROLL_STATE_IDLE;
			private int lastY;
			private int activePointerId = -1;
			
			@Override
			public boolean onTouchEvent(MotionEvent e) {
				if (touchSlop == -1)
					touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
				int action = e.getActionMasked();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					dragState = SCROLL_STATE_IDLE;
					activePointerId = e.getPointerId(0);
					// Adding 0.5 before truncation rounds to the nearest pixel, e.g. 12.6 becomes
					// 13.
					lastY = (int) (e.getY() + 0.5f);
					break;
				case MotionEvent.ACTION_MOVE: {
					// A negative index means the tracked pointer is not in this event, so the move
					// is ignored.
					final int index = e.findPointerIndex(activePointerId);
					if (index < 0)
						break;
	
					final int y = (int) (e.getY(index) + 0.5f);
					if (dragState != SCROLL_STATE_DRAGGING) {
						// lastY is not updated on moves, so distance is measured from the down
						// point; with slop 8, down at 100 and a move to 109, 9 > 8 starts
						// dragging.
						final boolean isScrollingVertically = Math.abs(y - lastY) > touchSlop;
						if (isScrollingVertically) {
							dragState = SCROLL_STATE_DRAGGING;
						}
					} 
					
					// 拖动时收起输入法
					if(dragState == SCROLL_STATE_DRAGGING){
						InputMethodManager imm = (InputMethodManager)ContextHolder.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						if(null != imm && imm.isActive()){
							imm.hideSoftInputFromWindow(this.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						}
					}
					
				}
					break;
				case MotionEvent.ACTION_UP: 
					// A tap without a drag, with only the title and one row, focuses that row so
					// tapping the empty area starts typing; with a single child getChildAt(1) is
					// null and the instanceof check fails.
					if(dragState != SCROLL_STATE_DRAGGING && contentLayout2.getChildCount() <= 2){
						View lastView = contentLayout2.getChildAt(1);
						if(lastView instanceof CirclePublisherContentTextView){
							lastView.requestFocus();
						}
					}
					break;
				}

				// The event is always passed on so normal scrolling still happens.
				return super.onTouchEvent(e);
			}


			@Override
			protected void onScrollChanged(int l, int t, int oldl, int oldt) {
				super.onScrollChanged(l, t, oldl, oldt);
				
				// The visible window in content coordinates runs from the new scroll offset t to t
				// plus the view height.
				updateImageVisibility(t, t + getHeight());
			}

			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b) {
				super.onLayout(changed, l, t, r, b);
				Log.d("ZAYCP", "getScrollY():" + getScrollY());
				// Refreshing after layout shows the images already on screen when rows are first
				// laid out or added, before any scroll.
				updateImageVisibility(getScrollY(), getScrollY() + getHeight());
			}

			
		};
				

		// 创建内容框(带padding)
		contentLayout2 = new QBLinearLayout(this.lightWindow.getContainer()){
			@Override
			public void addView(View child, int index) {
				super.addView(child, index);
				// Two children means title plus one row, so the hint is shown; more children clear
				// the hint on index 1 so it does not appear between rows.
				if(contentLayout2.getChildCount() == 2){
					View lastView = contentLayout2.getChildAt(1);
					if(lastView instanceof CirclePublisherContentTextView){
						((CirclePublisherContentTextView)lastView).setHint(R.string.circle_publisher_content_hint);
					}
				}else if(contentLayout2.getChildCount() > 1){
					View lastView = contentLayout2.getChildAt(1);
					if(lastView instanceof CirclePublisherContentTextView){
						((CirclePublisherContentTextView)lastView).setHint("");
					}
				}
			}

			@Override
			public void removeView(View view) {
				super.removeView(view);
				if(contentLayout2.getChildCount() == 2){
					View lastView = contentLayout2.getChildAt(1);
					if(lastView instanceof CirclePublisherContentTextView){
						((CirclePublisherContentTextView)lastView).setHint(R.string.circle_publisher_content_hint);
					}
				}else if(contentLayout2.getChildCount() > 1){
					View lastView = contentLayout2.getChildAt(1);
					if(lastView instanceof CirclePublisherContentTextView){
						((CirclePublisherContentTextView)lastView).setHint("");
					}
				}
			}
			
		};
		contentLayout2.setOrientation(QBLinearLayout.VERTICAL);
		// Side padding uses sMarginSize, the same margin subtracted twice when sizing images to
		// the available width.
		contentLayout2.setPadding(sMarginSize, 0, sMarginSize, 0);
		contentLayout2.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));

		scrollView.addView(contentLayout2);
		view.addView(scrollView, new LinearLayout.LayoutParams(-1, -1));

		return view;
	}


	@Override
	public QBLinearLayout createToolbar() {
		// Feature ids 7, 8 and 2 from selectedIds give the font size, align and image buttons; the
		// first argument of each createImageView call (5, 6, 1) matches a case in onClick.
		QBLinearLayout toolbar = super.createToolbar();

		if (selectedIds.contains(7))
			toolbar.addView(fontSizeButton = createImageView(5, R.drawable.circle_toolbar_font_size, R.drawable.circle_toolbar_font_size_mask, 255));
		if (selectedIds.contains(8))
			toolbar.addView(alignButton = createImageView(6, R.drawable.circle_toolbar_align_left, 0, 64));
		if (selectedIds.contains(2))
			toolbar.addView(imageButton = createImageView(1, R.drawable.circle_toolbar_insert_image, 0, 64));
		// Two further entries are added with all-zero arguments and no click listener.
		toolbar.addView(createImageView(0, 0, 0, 255));
		toolbar.addView(createImageView(0, 0, 0, 255));

		if (fontSizeButton != null)
			fontSizeButton.setOnClickListener(this);
		if (alignButton != null)
			alignButton.setOnClickListener(this);
		if (imageButton != null)
			imageButton.setOnClickListener(this);
		
		return toolbar;
	}

	@Override
	public void onShow(ArrayList<String> imageIds,
			ArrayList<String> imagePaths, ArrayList<Long> scrollPositions,
			Bundle urlGroupData) {

		// Loads the file group manager when one is available, rebuilds rows from the draft, then
		// focuses the title.
		com.tencent.common.utils.FileGroupManager filegroupManager = com.tencent.mtt.browser.file.FileModule
				.getFileGroupManager();
		if (filegroupManager != null) {
			filegroupManager.load();
		}

		loadDraft();
		
		Handler handler = new Handler(Looper.getMainLooper());
		// Posted to the main looper with a 500 ms delay; it puts the cursor at the end of any
		// restored title and asks the input method to show.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(titleView != null){
			    //titleView.requestFoucus仍然可能导致不能弹出输入法，所以这里使用弹输入法
					titleView.requestFocus();
					
					titleView.setSelection(titleView.getText().length());
					
					InputMethodManager imm = (InputMethodManager) ContextHolder
							.getAppContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(titleView, 0);
				}
			}
		}, 500);
	}

	/**
	 * Draft lookup key: the QQ number for QQ accounts, the unionid for WX accounts, and an empty
	 * string when logged out or for other account types, matching the id onCreate stores.
	 */
	private void loadDraft(){
		List<com.tencent.mtt.external.circle.publisher.db.DraftRecord> result;
		String userID = "";
		
		AccountInfo loginInfo = QBContext.getInstance().getService(IAccountService.class).getCurrentUserInfo();
		if (loginInfo != null) {
			if (loginInfo.isQQAccount()) {
				userID= loginInfo.qq; //用户id
			}else if(loginInfo.isWXAccount()){
				userID = loginInfo.unionid;// 用户id
			}
		}
		
		result = publisherDao.queryByUser(userID);

		FieldDetail detail = null;
		try {
			// Only the first returned record is used; a parse failure leaves detail null and falls
			// through to a blank title and text row.
			if (result != null && result.size() > 0)
				detail = JceUtil.parseRawData(FieldDetail.class,
						Base64.decode(result.get(0).content));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		CirclePublisherContentTextView text;
		if(detail != null){
			PublishTextModel titleModel = new PublishTextModel();
			titleModel.text = detail.title;
			TitleCounterView titleview = createTitleRow(lightWindow.getContainer(), this);
			titleView = (CirclePublisherTitleTextView)titleview.getChildAt(0);
			titleView.setTextModel(titleModel);
			contentLayout2.addView(titleview);

			// Element type 1 becomes a text row and type 2 an image row; other types are skipped.
			// With no elements, one blank text row is added so there is somewhere to type.
			if(detail.elements.size() > 0){
				for(FieldElement element : detail.elements){
					if(1 == element.type){
						PublishTextModel model = new PublishTextModel();
						model.text = element.text;
						model.styles = element.styles;
						
						text = createContentRow(lightWindow.getContainer(), this);
						text.setTextModel(model);
						contentLayout2.addView(text);
					}else if(2 == element.type){
						PublishTextModel model = new PublishTextModel();
						String filePath = model.imagePath = element.image.url;
						// The local path is registered in the publisher's image cache as both key
						// and value, as for freshly picked images.
						publisher.getImageCache().put(filePath, filePath, null);
						
						BitmapFactory.Options newOpts = new BitmapFactory.Options();
						// A bounds-only decode fills outWidth and outHeight without loading
						// pixels.
						newOpts.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(filePath, newOpts);
						
						// 超出可用宽度时按比例缩放
						if(newOpts.outWidth > ScreenUtils.getScreenWidth() - sMarginSize * 2){
							// Scales to the available width keeping the aspect ratio: screen 1080
							// and margin 30 give 1020; a 2040x1000 image becomes 1020 wide and
							// 1000/2040*1020 = 500 high.
							int h = (int)((float)newOpts.outHeight / newOpts.outWidth * (ScreenUtils.getScreenWidth() - sMarginSize * 2));
							model.width = ScreenUtils.getScreenWidth() - sMarginSize * 2;
							model.height = h;
						}else{
							model.width = newOpts.outWidth;
							model.height = newOpts.outHeight;
						}
						
						ImageRowView page = createImageRow(lightWindow.getContainer(), this);
						page.setModel(model);
						contentLayout2.addView(page);
					}
				}
			}else{
				//当原来只有title获取之时需要添加正文输入框
				PublishTextModel contentModel = new PublishTextModel();
				text = createContentRow(lightWindow.getContainer(), this);
				text.setTextModel(contentModel);
				contentLayout2.addView(text);
			}
		}else{
			// No usable draft: a blank title row and one blank text row.
			PublishTextModel titleModel = new PublishTextModel();
			TitleCounterView titleview = createTitleRow(lightWindow.getContainer(), this);
			titleView = (CirclePublisherTitleTextView)titleview.getChildAt(0);
			titleView.setTextModel(titleModel);
			contentLayout2.addView(titleview);
			
			PublishTextModel contentModel = new PublishTextModel();
			text = createContentRow(lightWindow.getContainer(), this);
			text.setTextModel(contentModel);
			contentLayout2.addView(text);
		}
	}
	
	/**
	 * False before loadDraft has created the title or while its text is empty.
	 */
	public boolean hasTitle(){
		return titleView != null && !TextUtils.isEmpty(titleView.getText());
	}
	
	/**
	 * More than two children counts as content even if every row is empty, e.g. an image with its
	 * empty follower. With exactly two, it depends on row 1's model text, or is true when row 1 is
	 * not a text row. Fewer than two is false.
	 */
	public boolean hasContent(){
		boolean hasContent = false;
		//当容器中存在多个视图时认为有内容
		if(contentLayout2.getChildCount() > 2){
			hasContent = true;
		}
		//仅存在标题输入框和第一个正文输入框时判定正文框是否有输入内容
		else if(contentLayout2.getChildCount() == 2){
			View lastView = contentLayout2.getChildAt(1);
			if(lastView instanceof CirclePublisherContentTextView){
				CirclePublisherContentTextView tv = (CirclePublisherContentTextView)lastView;
				if(!TextUtils.isEmpty(tv.getTextModel().text))	
					hasContent = true;
			
			}else{
				hasContent = true;
			}
			
		}
		
		return hasContent;
	}
	
	@Override
	public void close(){
		// When anything was entered a dialog appears: item 0 saves a draft then closes the window,
		// item 1 deletes drafts through onPublished then closes, and item 2 only dismisses.
		if(hasTitle() || hasContent()){
			final ListDialog dialog = new ListDialog(this.lightWindow.getContainer());
	
			dialog.setTitle(ResourceUtils.getString(R.string.circle_publisher_save_draft_prompt));
			dialog.addItem(ResourceUtils.getString(R.string.circle_publisher_draft_save));
			dialog.addItem(ResourceUtils.getString(R.string.circle_publisher_draft_discard));
			dialog.addItem(ResourceUtils.getString(R.string.circle_publisher_cancel));
			dialog.setOnItemClickListener(new ListDialogListener() {
				@Override
				public void onItemClick(int index) {
					//index 对应在dialog传入的index
					switch (index) {
					case 0:
						
						onCreate();
						dialog.dismiss();
						
						CirclePublisherEditor.this.lightWindow.closeWindow();
						break;
						
					case 1:
						onPublished();
						
						dialog.dismiss();
						
						CirclePublisherEditor.this.lightWindow.closeWindow();
						break;
						
					case 2:
						dialog.dismiss();
						break;
						
					}
					
					
				}
			});
			
			dialog.show();
		}else{
			InputMethodManager imm = (InputMethodManager) ContextHolder
					.getAppContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				// With keyboardVisible set, toggleSoftInput flips the shown keyboard to hidden;
				// otherwise the hide request uses the title's window token.
				if(keyboardVisible)//hide keyboard
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				else
					imm.hideSoftInputFromWindow(titleView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					
			}
			super.close();
		}
	}

	@Override
	public void submit(int type) {
		// The publish stat for type 0 is recorded before validation, so rejected attempts are
		// counted too.
		if(type == 0){//发表
			// 增加发表动作统计
			StatManager.getInstance().statAction(CirclePublisher.STAT_PUBLISH);
		}
		// The combined message wins when both are missing; super.submit runs only when title and
		// content are both present.
		if(!hasTitle() && !hasContent())
			MttToaster.show(ResourceUtils.getString(R.string.circle_publisher_empty_title_and_content),Toast.LENGTH_SHORT);
		else if(!hasTitle())
			MttToaster.show(ResourceUtils.getString(R.string.circle_publisher_empty_title),Toast.LENGTH_SHORT);
		else if(!hasContent())
			MttToaster.show(ResourceUtils.getString(R.string.circle_publisher_empty_content),Toast.LENGTH_SHORT);
		else
			super.submit(type);
	}
	

	// 保存草稿
	@Override
	public void onCreate(){
		try {
			// Passing null keeps images as local paths, so loadDraft can later decode them from
			// disk.
			FieldDetail detail = createFieldDetail(null);
			byte[] rawBytes = JceUtil
					.jce2Bytes(detail);

			com.tencent.mtt.external.circle.publisher.db.DraftRecord draft = new com.tencent.mtt.external.circle.publisher.db.DraftRecord();
			draft.type = 0;
			
			// The user id follows the same rules as loadDraft, so a draft saved here is found
			// again for the same account.
			AccountInfo loginInfo = QBContext.getInstance().getService(IAccountService.class).getCurrentUserInfo();
			if (loginInfo!=null&&loginInfo.isQQAccount()) {
				draft.userId = loginInfo.qq; //用户id
			}
			else if(loginInfo!=null&&loginInfo.isWXAccount()){
				draft.userId = loginInfo.unionid;// 用户id
			}else{
				draft.userId = ""; //未登陆
			}
			
			
			draft.saveTime = new Date(System.currentTimeMillis());
			draft.content = Base64.encode(rawBytes);
			// Any failure while encoding or inserting is swallowed, so the close flow still goes
			// on without a saved draft.
			publisherDao.insert(draft);
		} catch (Exception e) {

		}
	}
	
	@Override
	protected FieldDetail createFieldDetail(PublishRequestProvider.RequestInfo provider) {
		FieldDetail detail = new FieldDetail();
		detail.type = 2;
		detail.elements = new ArrayList<FieldElement>();
		
		int childCount = contentLayout2.getChildCount();
		for(int i=0;i<childCount;i++){
			View v = contentLayout2.getChildAt(i);
			
			if(v instanceof ImageRowView){
				ImageRowView page = (ImageRowView)v;
				PublishTextModel model = page.getModel();
				
				
				FieldElement element = new FieldElement();
				element.type = 2;
				element.image = new ImageField();
				
				// A provider maps each local path through getUrl with the key "cdnUrl"; without
				// one the local path is stored.
				element.image.url = (provider == null) ? model.imagePath : provider.getUrl(model.imagePath, "cdnUrl");
				element.image.width = model.width;
				element.image.height = model.height;
				detail.elements.add(element);
				
			}else if(v instanceof CirclePublisherContentTextView){
				CirclePublisherContentTextView tv = (CirclePublisherContentTextView)v;
				PublishTextModel model = tv.getTextModel();
				
				FieldElement element = new FieldElement();
				element.type = 1;
				element.text = model.text;
				element.styles = model.styles;
				detail.elements.add(element);
			
			}else if(v instanceof TitleCounterView){
				TitleCounterView tv = (TitleCounterView)v;
				CirclePublisherTitleTextView titleText = tv.titleText;
				detail.title = titleText.getTextModel().text;
				
			}
		}
		
		return detail;
	}
	
	// 删除草稿
	@Override
	public void onPublished(){
		com.tencent.mtt.external.circle.publisher.db.DraftRecord draft = new com.tencent.mtt.external.circle.publisher.db.DraftRecord();
		draft.type = 0;
		publisherDao.delete(draft);
	}
	
	
	/**
	 * Text before the selection start stays in the focused row and text after the selection end
	 * moves to a new row just below; selected text is dropped. "hello world" with the cursor at 5
	 * gives "hello" and " world", focus moving to the start of the new row.
	 */
	public void splitContentAtCursor(){
		int start = focusedContentView.getSelectionStart();
		int end = focusedContentView.getSelectionEnd();
		String textString = focusedContentView.getText().toString();
		String top = textString.substring(0, start);
		String bottom = textString.substring(end, textString.length());
		
		PublishTextModel model = focusedContentView.getTextModel();
		model.text = top;
		focusedContentView.setTextModel(model);
		
		// The new row gets a fresh model with only its text set.
		PublishTextModel bottomModel = new PublishTextModel();
		bottomModel.text = bottom;
		
		CirclePublisherContentTextView text = createContentRow(this.lightWindow.getContainer(), this);
		text.setTextModel(bottomModel);
		
		int position = contentLayout2.indexOfChild(focusedContentView);
		
		contentLayout2.addView(text, position + 1);
		
		text.requestFocus();
		text.setSelection(0,0);
	}
	
	/**
	 * Merges only when isCursorAtStart holds: the focused text is appended to the previous row,
	 * the focused row is removed and the cursor sits at the join. "abc" plus "def" gives "abcdef"
	 * with the cursor at 3. Returns whether a merge happened.
	 */
	public boolean mergeWithPreviousContent(){
		if(isCursorAtStart()){
			int position = contentLayout2.indexOfChild(focusedContentView) - 1;
			if (position >= 0 && position < contentLayout2.getChildCount()) {
				CirclePublisherContentTextView text = (CirclePublisherContentTextView) contentLayout2.getChildAt(position);
				PublishTextModel model = text.getTextModel();
				int len = model.text.length();
				// The appended text is read from the view, not from the focused row's model.
				model.text += focusedContentView.getText();

				text.setTextModel(model);
				contentLayout2.removeView(focusedContentView);
				text.setSelection(len,len);
				text.requestFocus();
				return true;
			}
			
		}
		return false;
	}
	
	/**
	 * Checks only the selection start, and requires the previous sibling to be a text row, so text
	 * never merges into the title or across an image.
	 */
	private boolean isCursorAtStart(){
		if(focusedContentView.getSelectionStart() == 0){
			//EditText至少还有一个 
			int position = contentLayout2.indexOfChild(focusedContentView) - 1;
			if (position >= 0 && position < contentLayout2.getChildCount()) {
				View view = contentLayout2.getChildAt(position);
				if(view instanceof CirclePublisherContentTextView){
					return true;
				}
			}
		}
		return false;
	}
	
	
	/**
	 * Also removes the row just after the image when it is an empty text row, such as the empty
	 * row inserted with the image; a row with text is kept. A row not in the column gives index 0,
	 * the title row, which is never removed here.
	 */
	public void removeImageRow(ImageRowView row){
		
		int position = contentLayout2.indexOfChild(row) + 1;
		if (position >= 0 && position < contentLayout2.getChildCount()) {
			View view = contentLayout2.getChildAt(position);
			if(view instanceof CirclePublisherContentTextView){
				CirclePublisherContentTextView editView = (CirclePublisherContentTextView)view;
				if(TextUtils.isEmpty(editView.getText())){
					contentLayout2.removeView(editView);
				}
				
			}
		}
		contentLayout2.removeView(row);
		
	}
	
	
	@Override
	public CircleRiceEditText getRichEditor() {
		return null;
	}

	/**
	 * The title input is placed at index 0 of the counter view; loadDraft relies on that when it
	 * reads getChildAt(0).
	 */
	public static TitleCounterView createTitleRow(Context context, CirclePublisherEditor editor){
		//获取字数view
		final TitleCounterView counterView = new TitleCounterView(context);
		counterView.setLayoutParams(new LinearLayout.LayoutParams(-1, ResourceUtils.getDimensionPixelSize(R.dimen.title_row_height)));
		//获取标题输入框
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		CirclePublisherTitleTextView text = (CirclePublisherTitleTextView)inflater.inflate(R.layout.circle_publisher_title_text, null);
		text.counterView = counterView;
		text.inputHandler = editor;
		
		text.setSingleLine();
		text.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		text.setPadding(0, 0, ResourceUtils.getDimensionPixelSize(R.dimen.title_padding_right), 0);
		text.setTextSize(ResourceUtils.getDimension(R.dimen.title_text_size));
		text.setTextColor(ResourceUtils.getColor(R.color.text_primary));
		text.setHintTextColor(ResourceUtils.getColor(R.color.text_hint));
		text.setHint(R.string.circle_publisher_title_hint);
		text.setFocusable(true);
		text.setFocusableInTouchMode(true);
		text.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
		
		counterView.addView(text, 0);
		counterView.titleText = text;
		
		return counterView;
	}
	
	/**
	 * Inflates a text row bound to the editor as its input handler, with a transparent background
	 * and wrap-content height so it grows with its text.
	 */
	public static CirclePublisherContentTextView createContentRow(Context context, CirclePublisherEditor editor){
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		CirclePublisherContentTextView text = (CirclePublisherContentTextView)inflater.inflate(R.layout.circle_publisher_content_text, null);
		text.inputHandler = editor;
		
		text.setMinimumHeight(ResourceUtils.getDimensionPixelSize(R.dimen.content_min_height));
		text.setLineSpacing(ResourceUtils.getDimension(R.dimen.content_line_spacing), 1.0f);
		text.setGravity(Gravity.LEFT);
		text.setPadding(0, CircleBasePublisher.sMarginSize, 0, 0);
		text.setTextSize(ResourceUtils.getDimension(R.dimen.content_text_size));
		text.setTextColor(ResourceUtils.getColor(R.color.text_primary));
		text.setHintTextColor(ResourceUtils.getColor(R.color.text_hint));
		text.setFocusable(true);
		text.setFocusableInTouchMode(true);
		text.setBackgroundColor(0x00000000);
		text.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
		
		return text;
	}

	
	/**
	 * Builds an image row with its image view and a delete button in the top-right corner, both
	 * offset by the same top margin.
	 */
	public ImageRowView createImageRow(Context context, final CirclePublisherEditor editor){
		final ImageRowView page = new ImageRowView(context);
		page.editor = editor;
		
		AsyncImageView ai;
		
		ai = new AsyncImageView(context);
		ai.setUseMaskForNightMode(true);
		ai.setScaleType(ImageView.ScaleType.CENTER);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
		layoutParams.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.image_top_margin);
		layoutParams.gravity = Gravity.TOP;
		ai.setLayoutParams(layoutParams);
		
		page.imageView = ai;
		
		ai.setBackgroundNormalMaskPressIntIds(0, 0, 0, R.color.circle_image_press_mask);
		
		//删除按钮
		QBImageView deleteBtn = new QBImageView(context);
		deleteBtn.setUseMaskForNightMode(true);
		deleteBtn.setImageNormalIds(R.drawable.circle_image_delete);
		
		int padding =  ResourceUtils.getDimensionPixelSize(R.dimen.delete_button_padding);
		// Left and bottom padding are three times the rest, enlarging the touch area toward the
		// image.
		deleteBtn.setPadding(padding * 3, padding, padding, padding * 3); 
		layoutParams = new FrameLayout.LayoutParams(-2, -2);
		layoutParams.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.image_top_margin);
		layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
		deleteBtn.setLayoutParams(layoutParams);
		
		deleteBtn.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				// The same file can be inserted more than once, so the cache entry is dropped only
				// when this row is the last one with that path.
				PublishTextModel model = page.getModel();
				int imageCount = 0;
				String id = model.imagePath;
				int childCount = contentLayout2.getChildCount();
				for(int i=0;i<childCount;i++){
					View view = contentLayout2.getChildAt(i);
					if(view instanceof ImageRowView){
						ImageRowView imagePage = (ImageRowView)view;
						if(id.equals(imagePage.getModel().imagePath)){
							++imageCount;
						}
					}
				}
				//if only one
				if(imageCount == 1){
					//del from configured data
					publisher.getImageCache().remove(id);
				}
				removeImageRow(page);
			}
		});
		
		page.addView(deleteBtn);
		
		
		return page;
	}


	@Override
	public void onSoftInputStateChanged(boolean softInputStateChanged) {
		
	}


	/**
	 * Needs focusedContentView to be set. Id 1 opens the picker, 5 toggles large bold and small
	 * text, 6 toggles left and center alignment; the toolbar icons are then refreshed from the
	 * styles.
	 */
	@Override
	public void onClick(View v) {
		PublishTextModel model = focusedContentView.getTextModel();
		switch (v.getId()) {
		case 1:
			
			// 增加插入图片按钮统计
			StatManager.getInstance().statAction(CirclePublisher.STAT_INSERT_IMAGE);
			StatManager.getInstance().statAction(CirclePublisher.STAT_OPEN_IMAGE_PICKER);
			
			if(imagePicker == null){
				pickedImageListener = new PickedImageListener();
				imagePicker = new ImagePicker(pickedImageListener);
			}
			imagePicker.startPick("image/*",
					-90, circleDesc);
			break;

		case 5:
			// Any size other than "L" switches to large, so a missing or other value becomes "L"
			// on the first click.
			if (model.styles.get("FIELD_FONT_SIZE").equals("L")) {
				focusedContentView.setTextSize(CPAbsoluteSizeSpan.TEXT_SIZE_SMALL);
				focusedContentView.getPaint().setFakeBoldText(false);
				
				model.styles.put("FIELD_FONT_SIZE", "S");
				model.styles.put("FIELD_FONT_BOLD", "F");
			}
			else {
				focusedContentView.setTextSize(CPAbsoluteSizeSpan.TEXT_SIZE_LARGE);
				focusedContentView.getPaint().setFakeBoldText(true);
			
				model.styles.put("FIELD_FONT_SIZE", "L");
				model.styles.put("FIELD_FONT_BOLD", "T");
			}
			break;

		case 6:
			String fontAlign = model.styles.get("FIELD_FONT_ALIGN");
			
			// Align values other than "L" or "M" are left unchanged.
			if (fontAlign.equals("L")) {
				focusedContentView.setGravity(Gravity.CENTER_HORIZONTAL);
				model.styles.put("FIELD_FONT_ALIGN", "M");
			}else if (fontAlign.equals("M")) {
				focusedContentView.setGravity(Gravity.LEFT);
				model.styles.put("FIELD_FONT_ALIGN", "L");
			}
			break;
		}

		updateToolbarState(false, null);
	}


	/**
	 * Disabling turns off all three buttons; enabling first adopts a non-null contentView as the
	 * focused row, then picks icons from its FIELD_FONT_SIZE and FIELD_FONT_ALIGN styles.
	 */
	public void updateToolbarState(boolean isDisabled, CirclePublisherContentTextView contentView) {
		if (isDisabled) {
			if(fontSizeButton != null)
				fontSizeButton.setEnabled(false);
			if(alignButton != null)
				alignButton.setEnabled(false);
			if(imageButton != null)
				imageButton.setEnabled(false);
		} else {
			if(contentView!=null)
				focusedContentView = contentView;
			
			PublishTextModel model = focusedContentView.getTextModel();
			String fontSize = model.styles.get("FIELD_FONT_SIZE");
			String fontAlign = model.styles.get("FIELD_FONT_ALIGN");
			
			if (fontSize.equals("L")){
				if(fontSizeButton != null)
					fontSizeButton.setImageNormalPressDisableIds(R.drawable.circle_toolbar_font_size_large, 0, 0, 0,  R.drawable.circle_toolbar_font_size_mask, 255);
			}
			else{
				if(fontSizeButton != null)
					fontSizeButton.setImageNormalPressDisableIds(R.drawable.circle_toolbar_font_size, 0, 0, 0,  R.drawable.circle_toolbar_font_size_mask, 255);
			}
			
			if (fontAlign.equals("L")){
				if(alignButton != null)
					alignButton.setImageNormalPressDisableIds(R.drawable.circle_toolbar_align_left, 0, 0, 0, 0, 64);
			}
			else if (fontAlign.equals("M")){
				if(alignButton != null)
					alignButton.setImageNormalPressDisableIds(R.drawable.circle_toolbar_align_center, 0, 0, 0, 0, 64);
			}
			
			if(fontSizeButton != null)
				fontSizeButton.setEnabled(true);
			if(alignButton != null)
				alignButton.setEnabled(true);
			if(imageButton != null)
				imageButton.setEnabled(true);
		}
	}
	
	// 只为可见区域内的图片加载内容
	private void updateImageVisibility(int top, int bottom){
		int childCount = contentLayout2.getChildCount();
		for(int i=0;i<childCount;i++){
			View view = contentLayout2.getChildAt(i);
			if(view instanceof ImageRowView){
				if(view.getTop() >= top && view.getTop() <= bottom){
					((ImageRowView)view).showImage();
				}else if(view.getBottom() >= top && view.getBottom() <= bottom){
					((ImageRowView)view).showImage();
				}else if(view.getTop() <= top && view.getBottom() >= bottom){
					((ImageRowView)view).showImage();
				}else{
					((ImageRowView)view).hideImage();
				}
			}
		}
		
	}
	
	/**
	 * Splits the focused text at the selection and inserts an image row plus an empty text row for
	 * each path. With "abXcd", the cursor at 2 and two images, the rows become "ab", image, empty,
	 * image, empty, "Xcd", and focus goes to the end of "Xcd".
	 */
	class PickedImageListener implements ImagePicker.Callback {
		PickedImageListener() {
		}

		@Override
		public void onImagesPicked(ArrayList<String> list) {
			// 增加成功后的统计
			StatManager.getInstance().statAction(CirclePublisher.STAT_IMAGE_PICKED);
			if (list != null && list.size() > 0) {
				int start = focusedContentView.getSelectionStart();
				int end = focusedContentView.getSelectionEnd();
				String textString = focusedContentView.getText().toString();
				String top = textString.substring(0, start);
				String bottom = textString.substring(end, textString.length());
				
				PublishTextModel model = focusedContentView.getTextModel();
				model.text = top;
				focusedContentView.setTextModel(model);
				focusedContentView.setSelection(top.length(), top.length());
				
				CirclePublisherContentTextView containEdit = null;
				int count = list.size();
				// Starts right after the focused row and moves on by two per image, keeping each
				// image paired with its empty follower.
				int position = contentLayout2.indexOfChild(focusedContentView) + 1;
				for (int i = 0; i < count; i++) {
					
					
					PublishTextModel imageModel = new PublishTextModel();
					String filePath = imageModel.imagePath = list.get(i);
					
					
					BitmapFactory.Options newOpts = new BitmapFactory.Options();
					newOpts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(filePath, newOpts);
					
					if(newOpts.outWidth > ScreenUtils.getScreenWidth() - sMarginSize * 2){
						int h = (int)((float)newOpts.outHeight / newOpts.outWidth * (ScreenUtils.getScreenWidth() - sMarginSize * 2));
						imageModel.width = ScreenUtils.getScreenWidth() - sMarginSize * 2;
						imageModel.height = h;
					}else{
						imageModel.width = newOpts.outWidth;
						imageModel.height = newOpts.outHeight;
					}
					
					
					
					ImageRowView page = createImageRow(lightWindow.getContainer(), CirclePublisherEditor.this);
					page.setModel(imageModel);
					
					
					contentLayout2.addView(page, position++);
					
					PublishTextModel contentModel = new PublishTextModel();
					containEdit = createContentRow(lightWindow.getContainer(), CirclePublisherEditor.this);
					containEdit.setTextModel(contentModel);
					contentLayout2.addView(containEdit, position++);
					publisher.getImageCache().put(
							list.get(i),
							list.get(i), null);
					
				}
				
				// Text after the selection gets its own row after the last pair only when
				// non-empty.
				if(!TextUtils.isEmpty(bottom)){
					PublishTextModel bottomModel = new PublishTextModel();
					bottomModel.text = bottom;
					containEdit = createContentRow(lightWindow.getContainer(), CirclePublisherEditor.this);
					containEdit.setTextModel(bottomModel);
					contentLayout2.addView(containEdit, position);
				}
				
				// containEdit is set inside the loop, which runs at least once because the list is
				// non-empty.
				containEdit.setSelection(containEdit.length(),containEdit.length());
				containEdit.requestFocus();
				
				
			}
		}


		/**
		 * Media and video results are ignored by this editor.
		 */
		@Override
		public void onMediaPicked(ArrayList<String> ids,
				ArrayList<String> paths,
				ArrayList<Long> positions, Bundle group) {
		}

		@Override
		public void onVideoEdited(VideoEditResult result) {
		}
	}

}
