/*
 * Drives one row of the download list: a recyclable view holder that shows a download task's icon,
 * name, size and status text, safety and appointment badges, and a circular progress view, and
 * that turns a tap into open, pause, resume or retry. The holder is tied to a task only by taskId;
 * bindTaskId resets the per-task state and builds every part of the row, while refresh repeats the
 * name, status and progress steps each time inTraversals reports an event for that id. Task
 * lookups, URL security checks, icon loading and pauses run on background executors or the host's
 * worker handler, and their results are posted back to the main thread before views are touched.
 * Status text and the progress view both come from updateStatus, which sets the
 * finished/failed/queued/pending flags that updateProgress, onItemClick and getStatusType read
 * afterwards.
 */
package com.tencent.mtt.browser.download.bt;

import MTT.SoftAnalyseInfo;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.taf.JceInputStream;
import com.tencent.common.data.FileTypeHelper;
import com.tencent.common.http.Apn;
import com.tencent.common.http.QueenConfig;
import com.tencent.common.imagecache.ImageCacheManager;
import com.tencent.common.imagecache.QImage;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.QSize;
import com.tencent.common.utils.SdCardInfo;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.downloadprovider.DownloadproviderHelper;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.dialog.AlertDialog2;
import com.tencent.mtt.base.dialog.DialogBuilder;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.base.utils.DLMttFileUtils;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.browser.download.business.DownloadIconHelper;
import com.tencent.mtt.browser.download.engine.DownloadTask;
import com.tencent.mtt.browser.download.notification.DownloadTaskManager;
import com.tencent.mtt.browser.download.notification.DownloadUiCallback;
import com.tencent.mtt.browser.file.facade.IFileManagerOpenParamFactory;
import com.tencent.mtt.browser.file.facade.IFilePageParamFactory;
import com.tencent.mtt.browser.file.facade.IFileThumbnailLoader;
import com.tencent.mtt.browser.security.facade.ISecurityManager;
import com.tencent.mtt.browser.security.facade.SecurityCheckResult;
import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.businesscenter.facade.IHostFileServer;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.uifw2.base.ui.animation.compat.AnimationCompat;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ItemViewHolder;
import com.tencent.mtt.uifw2.base.ui.widget.CircularProgressView;
import com.tencent.mtt.uifw2.base.ui.widget.CircularProgressView.ProgressState;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.uifw2.base.ui.widget.SizeHolder;
import com.tencent.mtt.uifw2.base.ui.widget.SlotLayout;
import com.tencent.xiafan.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class DownloadBTFileItem extends ItemViewHolder {
	QBImageView fileIconView = null;
	QBImageView pauseIconView = null;
	protected Drawable defaultIcon = null;
	QBLinearLayout contentLayout = null;
	protected QBLinearLayout bottomLayout = null;
	// 圆形进度条
	CircularProgressView progressView = null;
	QBLinearLayout topRowLayout = null;
	QBTextView statusText = null;

	/**
	 * The whole status line as last set on statusText: sizeText, then flowHint, then statusSuffix.
	 */
	String fullText = "";
	/**
	 * Left part of the status line: "downloaded/total" while running, the total size once
	 * finished, plus an install or version note for APK files.
	 */
	protected String sizeText = "";
	/**
	 * Non-empty only in the save-flow case chosen in updateStatus; while it is non-empty,
	 * statusText's onDraw draws and keeps spinning the loading drawable.
	 */
	protected String flowHint = "";
	/**
	 * Right part of the status line (speed, waiting, failed and so on); updateStatus passes it to
	 * hightLight so this part alone gets the status colour.
	 */
	String statusSuffix = "";
	QBTextView nameText = null;
	QBImageView safeIcon = null;
	QBImageView appointmentIcon = null; // 预约任务icon
	SlotLayout itemLayout = null;
	protected String waitingText = ResourceUtils.getString(R.string.download_status_waiting);
	protected String failedText = ResourceUtils.getString(R.string.download_status_failed);
	protected String downloadingText = ResourceUtils.getString(R.string.download_status_downloading);
	protected String pausedWritingText = ResourceUtils.getString(R.string.download_status_writing);
	protected String errorCodeText = ResourceUtils.getString(R.string.download_status_failed);
	protected String sdcardFailText = ResourceUtils.getString(R.string.download_status_sdcard_error);
	protected int textPadding = ResourceUtils.getDimensionPixelSize(R.dimen.download_text_padding);
	protected int horizontalPadding = 0; // 水平左右各留白，单位像素
	protected int itemMargin = 0;
	protected int leftSpacing = 0;
	protected int rightSpacing = 0;
	protected boolean visible = true;
	protected Drawable fileIcon = null;
	protected int iconWidth = DLMttFileUtils.getDownloadFileTypeIconSize(ContextHolder.getAppContext()).mWidth;
	protected int iconHeight = DLMttFileUtils.getDownloadFileTypeIconSize(ContextHolder.getAppContext()).mHeight;
	/**
	 * Assigned from outside this class; while it is null or shut down, loadFileIcon never tries a
	 * thumbnail and keeps the file-type icon.
	 */
	public ExecutorService iconExecutor = null;  // 线程池

	protected String speedText = "";
	protected int completedPercent = 0;
	/**
	 * Total size in bytes; 0 or less means not yet known, and refresh re-reads it from the task in
	 * that case.
	 */
	long totalSize = 0;
	protected CircularProgressView.ProgressState progressState;
	/**
	 * These four flags are cleared at the start of every updateStatus and in bindTaskId, and then
	 * set from the task status; at most one is true after updateStatus.
	 */
	protected boolean finished = false;
	protected boolean queued = false;
	protected boolean failed = false;
	protected boolean pending = false;
	DownloadItemHolder host = null;
	Context context = null;
	String separator = " | ";
	/**
	 * Downloaded size seen at the previous update; calcSpeed reads it as the old value before
	 * updateStatus overwrites it with the new one.
	 */
	protected long downloadedBytes = 0;
	DownloadTaskManager taskManager = null;

	long lastClickTime = 0;// 上次单击的时间
	String installSuffix = "  " + ResourceUtils.getString(R.string.download_click_to_install);// 文本后面拼接的"点击安装"
    /**
     * Read by getCurrentTask for every lookup and compared by the security-check callback so that
     * a late result for a task that is no longer bound is dropped.
     */
    int taskId;  // 对应DownloadTask中的唯一ID

	protected int textHeight = ResourceUtils.getDimensionPixelSize(R.dimen.item_text_height);

	/**
	 * Rotation in degrees of the save-flow spinner; it grows by 8 on each frame and wraps at 360,
	 * so one turn takes 45 frames.
	 */
	protected float spinAngle = 0;
    /**
     * Set only by setTask; refresh copies the fresh status into this object while its id still
     * matches the refreshed task.
     */
    private DownloadTask currentTask;
    String showName; // 只用于临时显示文件名
    /**
     * True while the row shows a fallback or missing icon, so each refresh asks for the icon
     * again; it becomes false once DownloadIconHelper supplies a bitmap.
     */
    boolean needsIcon = true;

	/**
	 * While true, requestLayout on itemLayout does nothing, so the many text and visibility
	 * changes in refresh do not each trigger a layout pass.
	 */
	protected boolean layoutLocked = false;

	protected int hintColorId ;

	/**
	 * Main-looper handler used to bring icon work back from background threads to the views.
	 */
	Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Fetches the bound task on the database executor, then runs handleTaskEvent on the main
	 * thread, so the database lookup never blocks the UI while views are still only touched on the
	 * main thread.
	 */
	@Override
	public void inTraversals(final int code, final int position) {

		BrowserExecutorSupplier.postForDbTasks(new BrowserExecutorSupplier.BackgroundRunable() {
			@Override
			public void doRun() {
				final DownloadTask task = getCurrentTask();
				BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
					@Override
					public void run() {
						handleTaskEvent(code, position, task);
					}
				});
			}
		});

	}
	/**
	 * Looks the task up in the download provider by taskId on the calling thread; bindTaskId,
	 * onItemClick and onExitEditMode call it on the thread they run on, not on a background one.
	 */
	protected DownloadTask getCurrentTask(){
		return DownloadproviderHelper.getDownloadTask(taskId);
	}
	/**
	 * Builds the view tree once per holder: the icon goes in slot 1, a vertical block of the name
	 * row and status text goes in slot 2, and the progress view goes in slot 4 of itemLayout. No
	 * task is bound here; bindTaskId or setTask must be called before the row shows anything.
	 */
	public DownloadBTFileItem(final Context context, DownloadTaskManager taskManager,
			DownloadItemHolder parent) {
		super();
		this.context = context;
		this.taskManager = taskManager;
		this.host = parent;

		horizontalPadding = ResourceUtils.getDimensionPixelOffset(R.dimen.download_item_padding);
		itemMargin = ResourceUtils.getDimensionPixelSize(R.dimen.download_item_padding);
		itemLayout = new SlotLayout(context) {
			// 批量刷新期间跳过重新布局
			@Override
			public void requestLayout() {
				if (!layoutLocked)
					super.requestLayout();
			}
		};
		itemLayout.setPadding(horizontalPadding, 0, horizontalPadding, 0);
		QSize iconSize = DLMttFileUtils.getDownloadFileTypeIconSize(ContextHolder.getAppContext());
		this.iconWidth = iconSize.mWidth;
		this.iconHeight = iconSize.mHeight;
		LinearLayout.LayoutParams fileIconViewLp = new LinearLayout.LayoutParams(iconWidth,
				iconHeight);
		fileIconViewLp.gravity = Gravity.CENTER_VERTICAL;
		fileIconViewLp.setMargins(0, 0, ResourceUtils.getDimensionPixelOffset(R.dimen.download_icon_margin), 0);

		fileIconView = new QBImageView(context);
		fileIconView.setUseMaskForNightMode(true);

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(iconWidth, iconHeight);

		lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		lp.setMargins(0, 0, 0, 0);
		fileIconView.setLayoutParams(lp);

		// The LinearLayout params passed here carry the icon size and the right margin used inside
		// the slot.
		itemLayout.addSlotView(fileIconView, fileIconViewLp, 1);

		contentLayout = new QBLinearLayout(context);
		LinearLayout.LayoutParams contentLayoutLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		contentLayoutLp.setMargins(0, 0, 0, 0);
		itemLayout.addSlotView(contentLayout, contentLayoutLp, 2);

		contentLayout.setOrientation(QBLinearLayout.VERTICAL);

		topRowLayout = new QBLinearLayout(context);
		topRowLayout.setOrientation(QBLinearLayout.HORIZONTAL);

		nameText = new QBTextView(context);
		nameText.setMaxLines(2);
		nameText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		nameText.setGravity(Gravity.LEFT);
		nameText.setTextColorNormalIntIds(R.color.text_primary);
		nameText.setTextSize(ResourceUtils.getTextSize(R.dimen.text_size_title));
		LinearLayout.LayoutParams nameTextLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		nameTextLp.bottomMargin = ResourceUtils.getDimensionPixelSize(R.dimen.download_name_margin_bottom);
		nameTextLp.weight = 1;
		nameTextLp.gravity = Gravity.CENTER_VERTICAL;
		topRowLayout.addView(nameText, nameTextLp);
		// 预约任务的icon

		appointmentIcon = new QBImageView(context);
		LinearLayout.LayoutParams appointLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		appointLayoutParams.setMargins(horizontalPadding, 0,  0, 0);
		appointLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		appointmentIcon.setLayoutParams(appointLayoutParams);
		appointmentIcon.setUseMaskForNightMode(true);
		appointmentIcon.setImageNormalIntIds(R.drawable.download_appointment);
		appointmentIcon.setVisibility(View.GONE);
		topRowLayout.addView(appointmentIcon);

		// 安全图标
		safeIcon = new QBImageView(context);
		LinearLayout.LayoutParams safeIconLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		safeIconLp.gravity = Gravity.RIGHT;
		safeIcon.setLayoutParams(safeIconLp);
		safeIcon.setUseMaskForNightMode(true);
		safeIcon.setImageNormalIntIds(R.drawable.skin_download_icon_safe);
		safeIcon.setVisibility(View.GONE);
		topRowLayout.addView(safeIcon);

		contentLayout.addView(topRowLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// TextView whose onDraw also draws a rotating loading drawable at its left edge while
		// flowHint is non-empty, and asks for the next animation frame each time, so the spinner
		// runs only for as long as the save-flow hint is shown.
		statusText = new QBTextView(context) {
			Drawable spinnerDrawable = ResourceUtils.getDrawable(R.drawable.download_loading, 0.5f);
			@Override
			protected void onDraw(Canvas canvas) {
				super.onDraw(canvas);
				if (!TextUtils.isEmpty(flowHint)) {
					// Centres the drawable vertically: with a view height of 40 and a drawable
					// height of 16, the bounds run from top 12 to bottom 28.
					spinnerDrawable.setBounds(0, (getHeight() - spinnerDrawable.getIntrinsicHeight()) / 2, spinnerDrawable.getIntrinsicWidth(),
							(getHeight() - spinnerDrawable.getIntrinsicHeight())/2 + spinnerDrawable.getIntrinsicHeight());
					canvas.save();
					canvas.rotate(spinAngle, spinnerDrawable.getIntrinsicWidth()/2, getHeight()/2);
					spinnerDrawable.draw(canvas);
					canvas.restore();
					spinAngle += 8;
					spinAngle = spinAngle%360;
					// Invalidating on every draw keeps the spinner turning; when flowHint is
					// emptied, the next draw skips this block and the loop stops.
					AnimationCompat.postInvalidateOnAnimation(this);
				}
			}

			@Override
			public void switchSkin() {
				super.switchSkin();
				// Reloads the drawable so the spinner follows the new skin.
				spinnerDrawable = ResourceUtils.getDrawable(R.drawable.download_loading, 0.5f);
			}
		};

		statusText.setTextColorNormalIntIds(R.color.text_secondary);
		statusText.setTextSize(ResourceUtils.getTextSize(R.dimen.text_size_subtitle));
		contentLayout.addView(statusText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		hintColorId = R.color.download_hint_text;

		bottomLayout = new QBLinearLayout(context);
		LinearLayout.LayoutParams bottomLayoutLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		bottomLayoutLp.setMargins(0, 0, 0, 0);
		itemLayout.addSlotView(bottomLayout, bottomLayoutLp, 4);

		bottomLayout.setOrientation(QBLinearLayout.HORIZONTAL);

		progressView = new CircularProgressView(this.context);
		LinearLayout.LayoutParams progressViewLp = new LinearLayout.LayoutParams(
				ResourceUtils.getDimensionPixelSize(R.dimen.download_progress_size), ResourceUtils.getDimensionPixelSize(R.dimen.download_progress_size));

		progressViewLp.setMargins(ResourceUtils.getDimensionPixelSize(R.dimen.download_item_padding), 0, 0, 0);
		progressView.setLayoutParams(progressViewLp);
		bottomLayout.addView(progressView);

		// The whole slot layout becomes the holder's content view.
		mContentView = itemLayout;
	}

	/**
	 * Shows the task name, falling back to the default file-name string when it is empty, and
	 * starts the badge updates. A null task leaves the row as it was.
	 */
	public void bindTask(DownloadTask downloadTask) {
		if (downloadTask != null) {
			String taskName = downloadTask.getShowFileName();
			if (TextUtils.isEmpty(taskName)) {
				taskName = ResourceUtils.getString(R.string.download_default_file_name);
			}

			showName = taskName;
			nameText.setText(showName);

			topRowLayout.invalidate();
			// Hides the safe badge first, so a badge from a task that was bound before on this
			// recycled holder is not shown while the new check runs.
			safeIcon.setVisibility(View.GONE);

			String url = downloadTask.getTaskUrl();
			if (!TextUtils.isEmpty(url)) {

				// The URL check runs on the host's worker thread. The safe icon is shown only when
				// the decoded resultType is 3; an empty or absent result leaves it hidden.
				host.getWorkerHandler().post(new Runnable() {
					@Override
					public void run() {
						int resultCode;
						SecurityCheckResult UrlCheckResult = QBContext.getInstance()
								.getService(ISecurityManager.class).getSecurityLevel(url, 3);
						// Every path other than a successfully decoded resultType of 3 sets
						// resultCode to 1, and only resultCode 0 posts anything back to the main
						// thread.
						if (null == UrlCheckResult || null == UrlCheckResult.softAnalyseData
								|| 0 >= UrlCheckResult.softAnalyseData.length) {
							resultCode = 1;
						} else {
							SoftAnalyseInfo analyseInfo = null;
							if (UrlCheckResult.softAnalyseData == null || UrlCheckResult.softAnalyseData.length <= 0) {
								analyseInfo = null;
							} else {
								JceInputStream isoStream = new JceInputStream(UrlCheckResult.softAnalyseData);
								isoStream.setServerEncoding("UTF-8");
								analyseInfo = new SoftAnalyseInfo();
								analyseInfo.readFrom(isoStream);
							}

							if (analyseInfo != null && 0 <= analyseInfo.resultType) {
								switch (analyseInfo.resultType) {
								case 0:
									resultCode = 1;
									break;
								case 1:
									resultCode = 1;
									break;
								case 2:
									resultCode = 1;
									break;
								case 3:
									resultCode = 0;
									break;
								default:
									resultCode = 1;
									break;
								}
							} else {
								resultCode = 1;
							}
						}
						if (resultCode == 0) {
							final int checkedTaskId = downloadTask.getDownloadTaskId();
							host.getMainHandler().post(new Runnable() {
								@Override
								public void run() {
									// Checks the id again on the main thread because the holder
									// may have been bound to another task while the check was
									// running.
									if (checkedTaskId == taskId) {
										safeIcon.setVisibility(View.VISIBLE);
									}
								}
							});
						}
					}
				});

				// This badge is updated only inside the non-empty URL branch; when the task has no
				// URL, the appointment icon keeps whatever visibility it had before.
				if (downloadTask.isAppointmentTask() && !downloadTask.hasInstalled()) {  //没有安装的预约任务，显示预约icon
					appointmentIcon.setVisibility(View.VISIBLE);
				} else {
					appointmentIcon.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Sets the icon to half transparency (alpha 128) on the default skin and fully opaque (255) on
	 * other skins, posting to the main thread because loadFileIcon calls it from background
	 * threads.
	 */
	void updateIconAlpha() {

		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (fileIcon != null) {
					if (SkinManager.getInstance().isDefaultSkin()) {
						fileIcon.setAlpha(128);
					} else {
						fileIcon.setAlpha(255);
					}
				}
			}
		});

	}

	/**
	 * 获取当前任务对应的图标
	 * 
	 * @param downloadTask
	 *            当前任务
	 */
	void loadFileIcon(final DownloadTask downloadTask) {
		// Runs on an IO thread and only updates the fileIcon field; applyFileIcon puts it on the
		// view. The order of choice is the helper bitmap, then the type icon, then, for completed
		// tasks with flag 262144, a cached or freshly loaded thumbnail.
		if (downloadTask != null) {
			Bitmap bitmap = DownloadIconHelper.getDownloadIcon(downloadTask);
			if (bitmap != null) {
				needsIcon = false;
				// If the helper returned the bitmap already shown, only the alpha is refreshed and
				// the method returns early, which also skips the thumbnail step.
				if (!(fileIcon instanceof BitmapDrawable && ((BitmapDrawable) fileIcon).getBitmap() == bitmap)) {
					fileIcon = BitmapUtils.getBmpDrawable(			ResourceUtils.getResources(), bitmap);
				}
				else {
					updateIconAlpha();
					return;
				}
			} else {
				String fileName = downloadTask.getFileName();
				int defaultIconId = R.drawable.file_icon_default;
				// Picks the BT icon for a BT task whose file name has no valid extension;
				// otherwise the icon follows the file type. needsIcon stays true so later
				// refreshes try the helper again.
				int iconId = !QBContext.getInstance().getService(IHostFileServer.class).isValidExtensionFileName(fileName)
						&& downloadTask != null && downloadTask.isBTTask() ? R.drawable.file_icon_bt
						: FileTypeHelper.DownloadFileTypeUtils.getFileIconId(fileName);
				fileIcon = ResourceUtils.getSizedDrawable(iconId, iconWidth, iconHeight);
				needsIcon = true;
			}

			if (fileIcon == null ) {
				needsIcon = true;
			}else{
				updateIconAlpha();
				// The thumbnail is only tried for completed tasks with flag 262144 and a live
				// iconExecutor.
				if (downloadTask.getStatus() == Task.STATUS_COMPLETED
						&& downloadTask.hasFlag(262144)
						&& iconExecutor != null && !iconExecutor.isShutdown() && !iconExecutor.isShutdown()) {

					iconExecutor.execute(new Runnable() {
						@Override
						public void run() {
							Bitmap fileTypeBmp = null;

							ImageCacheManager imc = ImageCacheManager.getInstance();
							// Cache key is the full file path with "icon" appended, so the
							// thumbnail for one path is loaded once and then taken from the image
							// cache.
							String key = downloadTask.getFileFolderPath() + "/" + downloadTask.getFileName() + "icon";
							if (imc.hasCached(key)) {
								QImage cachedImage = imc.get(key, iconWidth, iconHeight);
								if (cachedImage != null) {
									fileTypeBmp = cachedImage.getBitmap();
								}
								if (fileTypeBmp != null){
									fileIcon = BitmapUtils.getBmpDrawable(ResourceUtils.getResources(), fileTypeBmp);
								}
							} else {
								IFileThumbnailLoader ftl = QBContext.getInstance().getService(
										IFileThumbnailLoader.class);
								if (ftl != null){
									SizeHolder sh = new SizeHolder(iconWidth, iconHeight);
									fileTypeBmp = ftl.loadThumbnail(downloadTask.getFileFolderPath() + "/" + downloadTask.getFileName(),
											sh);
								}
								if (fileTypeBmp != null) {
									if (!(fileIcon instanceof BitmapDrawable && ((BitmapDrawable)fileIcon).getBitmap() == fileTypeBmp )) {
										fileIcon = BitmapUtils.getBmpDrawable(ResourceUtils.getResources(), fileTypeBmp);
										// The new thumbnail is stored as lossless PNG bytes under
										// the key above. This runnable posts nothing to the view,
										// so the new drawable appears the next time applyFileIcon
										// runs.
										ByteArrayOutputStream stream = new ByteArrayOutputStream();
										fileTypeBmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
										byte[] byteArray = stream.toByteArray();
										imc.put(key, byteArray);
									} else{
										updateIconAlpha();
									}
								}
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Puts the current fileIcon into the view at the configured icon size; it must run on the main
	 * thread, which updateFileIcon makes sure of.
	 */
	void applyFileIcon() {
		try{
		fileIconView.setImageSize(iconWidth, iconHeight);
		fileIconView.setImageDrawable(fileIcon);
		}catch (NullPointerException e){

		}
	}

	/**
	 * 在后台获取图标，完成后刷新图标控件。
	 * 
	 * @param downloadTask
	 *            当前任务
	 */

	public void updateFileIcon(final DownloadTask downloadTask) {
		// Loads on the IO executor first and only then posts applyFileIcon, so the view gets the
		// drawable chosen by loadFileIcon, not the one from before.
		BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable() {
			@Override
			public void doRun() {
				loadFileIcon(downloadTask);
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						applyFileIcon();
					}
				});
			}
		});

	}

	/**
	 * Formats bytes into the speed string with one decimal place; updateStatus shows it only while
	 * the task is downloading.
	 */
	public void setSpeed(float s) {
		// 速度显示
		speedText = StringUtils.getSpeedString(s, 1);
	}

	protected void setTotalSize(long totalSize) {
		// 设置文件大小显示总大小
		this.totalSize = totalSize;
	}

	/**
	 * 根据下载状态更改显示文字
	 * 
	 * @param task
	 *            当前下载任务
	 */
	void updateStatus(DownloadTask task) {
		// Turns the task status into the flags, the progress view state and the status text.
		// Status 0 is pending; 1, 2 and 4 are downloading; 3 is finished; 5 is failed; 6 and 11
		// are queued. For any other status the flags stay cleared and statusSuffix keeps its
		// previous text.
		if (task != null) {
			byte status = task.mStatus;
			float speed = 0.0f;
			queued = false;
			failed = false;
			pending = false;
			finished = false;
			switch (status) {
			default: {
				break;
			}
			case 0: {
				pending = true;
				statusSuffix = separator + downloadingText;
				if (progressView.getState() != ProgressState.STATE_ONGING) {
					progressView.setImageNormalIds(R.drawable.download_progress_ongoing);
					progressState = ProgressState.STATE_ONGING;
					progressView.setState(progressState);
				}
				break;
			}
			case 1:
			case 2:
			case 4: {
				speed = calcSpeed(task);
				setSpeed(speed);
				// Once every byte is downloaded but not yet written, the writing text is shown in
				// place of a speed.
				if (task.getDownloadedSize() == task.getTotalSize()) {
					if (task.getWrittenSize() < task.getTotalSize()) {
						statusSuffix = separator + pausedWritingText;
					} else {
						statusSuffix = separator + downloadingText;
					}
				} else {
					if (TextUtils.isEmpty(speedText)) {
						statusSuffix = separator + downloadingText;
					} else {
						statusSuffix = separator + speedText;
					}
				}

				if (progressView.getState() != ProgressState.STATE_ONGING) {
					progressView.setImageNormalIds(R.drawable.download_progress_ongoing);
					progressState = ProgressState.STATE_ONGING;
					progressView.setState(progressState);
				}
				break;
			}
			case 3: {
				finished = true;
				break;
			}
			case 5: {
				failed = true;
                // Error code 12 picks errorCodeText, flag 262144 picks sdcardFailText, and any
                // other failure picks failedText; failures use a space before the text, not the
                // separator.
                if (task.getErrorCode() == 12){
                    statusSuffix = " " +this. errorCodeText;
				}else if(task.hasFlag(262144)){
					statusSuffix = " " + sdcardFailText;
				}else {
                    statusSuffix = " " + this.failedText;
                }

				if (progressView.getState() != ProgressState.STATE_PAUSED) {

					progressView.setImageNormalIds(R.drawable.download_progress_paused);
					progressState = ProgressState.STATE_PAUSED;
					progressView.setState(progressState);
				}
				break;
			}
			case 6:
			case 11: {
				// 排队中或等待中
				queued = true;
				// Example: an appointment task with 500 bytes downloaded shows the queued text,
				// while the same task with 2048 bytes shows the waiting text.
				if ((task.isAppointmentTask() || task.isStartOnWifiTask()) && task.getDownloadedSize() < 1024) { // 预约任务或流量下暂停任务
					// 排队中
					statusSuffix = separator + ResourceUtils.getString(R.string.download_status_queued);
				} else {
					statusSuffix = separator + waitingText;
				}

				if (progressView.getState() != ProgressState.STATE_PAUSED) {
					progressView.setImageNormalIds(R.drawable.download_progress_paused);
					progressState = ProgressState.STATE_PAUSED;
					progressView.setState(progressState);
				}
				break;
			}
			}

			// Updated only after calcSpeed has used the old value, so the speed is worked out from
			// the difference between the two updates.
			downloadedBytes = task.getDownloadedSize();
			if (finished){
				// A finished task shows only its total size, with "0KB" when the size is unknown;
				// otherwise the row shows the downloaded size, a slash, and the total or the
				// unknown-size string.
				sizeText = (totalSize == 0) ? "0KB" : StringUtils.getDownloadSizeString(totalSize);
			} else {
				final String kUnKnownDownloadSize = ResourceUtils.getString(R.string.download_unknown_size);// 未知
				String totalSize = kUnKnownDownloadSize;
				if (this.totalSize > 0) {
					totalSize = (StringUtils.getDownloadSizeString(this.totalSize));
				}
				sizeText = StringUtils.getSizeString(downloadedBytes) + "/" + totalSize;
			}
			// Install hints are added only for finished APK tasks: "click to install" when not
			// installed, with the appointment-finished text before it for appointment tasks, or
			// the version name and the installed text once installed.
			if (ScreenUtils.getSdkVersion() > 5){
				if (finished && task != null && task.isApkFile()){
					if (!task.hasInstalled()){
						if (task.isAppointmentTask()){
							// 已完成 10.84M |  点击安装
							sizeText += "  " + ResourceUtils.getString(R.string.download_appointment_finished) + installSuffix;
						}
						else {
							sizeText += installSuffix;
						}
					}
					else { // 都已安装
						sizeText += "  V" + task.getVersionName() + " " + ResourceUtils.getString(R.string.download_installed);
					}
				}
			}


			// When a save-flow task has all its bytes while still downloading, the size and suffix
			// are replaced by the save-flow hint, which also starts the spinner in statusText.
			if (!finished && !failed && !queued && task != null && task.getSaveFlowSize() > 0
					&& downloadedBytes >= task.getTotalSize()){
				flowHint = "    " + ResourceUtils.getString(R.string.download_save_flow_hint);
				sizeText = "";
				statusSuffix = "";
			}
			else {
				flowHint = "";
			}

			// Finished rows have no suffix, so the size and install hint stand alone.
			if (finished){
				statusSuffix = "";
			}
			fullText = sizeText + flowHint + statusSuffix;
			statusText.setText(fullText);
			// Colours only the suffix part of the text: the failed colour for failed tasks and the
			// secondary text colour otherwise.
			if (failed) {
				statusText.hightLight(statusSuffix, R.color.download_failed_text);
			} else {
				statusText.hightLight(statusSuffix, R.color.text_secondary);
			}
		}
	}

	/**
	 * Speed is the byte difference since the previous update, or the task's own speed if that is
	 * larger. When the stored value is 0 the difference equals the current size and is set to 0;
	 * for example, previous 1000, current 5000 and task speed 3000 gives 4000.
	 */
	float calcSpeed(DownloadTask task) {
		long lastSize = downloadedBytes;
		long currentSize = task.getDownloadedSize();
		float currentSpeed = (float) ((currentSize - lastSize));
		if (currentSpeed == currentSize)
			currentSpeed = 0;
		currentSpeed = Math.max(currentSpeed, task.getSpeed());
		return currentSpeed;
	}

	/**
	 * 更新进度条
	 * 
	 * @param task
	 *            当前任务
	 * @param enableAnimation
	 *            是否允许动画
	 */
	void updateProgress(DownloadTask task, boolean enableAnimation) {

		// Hides the progress view in edit mode. Otherwise M3U8 tasks use the task's percentage and
		// other tasks use the byte counts that updateStatus has just set, so updateStatus must run
		// first.
		if (task != null) {
			if (host.isEditMode()) {
				progressView.setVisibility(View.GONE);
				progressView.invalidate();

			} else {
					// Task progress times 10 gives a per-mille value; 45 becomes 450, which is
					// clamped to 0–1000 and shown as 45 while the task is below 1000 and not
					// finished.
					if (task.isM3U8()) {
					setProgressLevel(task.getProgress()*10);				
						if (progressValue < 0) 
						 progressValue = 0;

						if (progressValue > 1000) {
						 progressValue = 1000;
						}
						if((progressValue < 1000)&&(!finished)){
						progressView.setVisibility(View.VISIBLE);
						progressView.setProgress(progressValue/10);
						progressView.invalidate();
						}
						else{
							progressView.setVisibility(View.GONE);
						}

				} else {
					updateProgressBar(enableAnimation, downloadedBytes, totalSize);
				}
			}
		}
	}

	/**
	 * Progress in tenths of a percent, 0 to 1000; the view receives it divided by 10, and
	 * onItemClick reads 1000 or more as complete.
	 */
	protected int progressValue = 0;

	void setProgressLevel(int progress) {
		progressValue = progress;
	}

	/**
	 * Hides the progress view once finished; otherwise it shows the clamped per-mille value as a
	 * percentage, for example 250 is shown as 25.
	 */
	void updateProgressBar(boolean enableAnimation, long downloadedBytes, long totalSize) {
		if (finished) {
			LogUtils.d("DownloadBTFileItem", "getProgressLevel() Gone");
			progressView.setVisibility(View.GONE);
		} else {
			progressView.setVisibility(View.VISIBLE);

			progressValue = calcProgressLevel(enableAnimation, downloadedBytes, totalSize);

			if (progressValue < 0) {
				progressValue = 0;
			}

			if (progressValue > 1000) {
				progressValue = 1000;
			}

			progressView.setProgress(progressValue/10);
			progressView.invalidate();
		}
	}

	/**
	 * With a known size the result is the per-mille share, e.g. 512 of 2048 bytes gives 250. With
	 * an unknown size every 3072 bytes counts as one step, e.g. 30720 bytes gives 10; that path is
	 * capped at 95000 here and then clamped to 1000 by the caller. A known size with 0 bytes
	 * downloaded gives 0.
	 */
	int calcProgressLevel(boolean enableAnimation, long downloadedBytes, long totalSize) {
		int progress = 0;
		if (totalSize > 0 && downloadedBytes > 0) {
			progress = (int) (1000L * downloadedBytes / totalSize);
		} else if (totalSize <= 0) {
			progress = (int) downloadedBytes / (1024 * 3);
			if (progress > 1000 * 95) {
				progress = 1000 * 95;
			}
		}
		return progress;
	}
	/**
	 * Updates an already bound row in place for a fresher task object: name, icon if still needed,
	 * size, status and progress. Unlike bindTaskId it does not reset the flags or the byte counts,
	 * so speed keeps working from the previous update.
	 */
	public void refresh(DownloadTask task){
		if(task != null) {
			// The lock covers every view change below and is released before the listener runs, so
			// one layout pass covers the whole update.
			layoutLocked = true;
			String taskName = task.getShowFileName();
			if (TextUtils.isEmpty(taskName)) {
				taskName = ResourceUtils.getString(R.string.download_default_file_name);
			}
			showName = taskName;
			nameText.setText(showName);
			topRowLayout.invalidate();

			if (needsIcon) {
				updateFileIcon(task);
			}
			// Total size is read again only while it is unknown, so a size learned once is kept
			// for later refreshes.
			if (totalSize <= 0) {
				// 先前任务没有获取到大小时，重新取大小
				setTotalSize(task.getTotalSize());
			}
			updateStatus(task);
			updateProgress(task, false);

			contentLayout.invalidate();
			layoutLocked = false;
			// This writes into the task passed to setTask, only while it is the one bound by id.
			// currentTask is only assigned in setTask.
			if (currentTask != null && currentTask.getDownloadTaskId() == task.getDownloadTaskId()) {
				currentTask.mStatus = task.mStatus;
			}
			// Tells the host that a row has changed after all of its views are updated.
			if (host != null) {
				host.refreshListener.onItemRefreshed();

			}
		}
	}
	/**
	 * Code -2 rebinds this holder to the task two positions before the given position when that
	 * task has a different id; -1 refreshes without condition; any other code is a task id and
	 * refreshes only when it equals the fetched task's id.
	 */
	void handleTaskEvent(int code, int position, final DownloadTask task){
		switch (code) {

			case -2: {
				int nextIndex = position - 2; //下个item的索引
				List<DownloadTask> tasks = host.getTaskListProvider().getTaskList();
				// The index must lie inside the host's current task list and the fetched task must
				// be non-null before the rebind.
				if (tasks != null && tasks.size() > 0 && task != null && nextIndex != Integer.MIN_VALUE  && nextIndex < tasks.size() && nextIndex >= 0){
					DownloadTask nextTask = tasks.get(nextIndex);
					if (nextTask != null && nextTask.getDownloadTaskId() != task.getDownloadTaskId()){
						bindTaskId(nextTask.getDownloadTaskId());
					}
				}
				break;
			}
			case -1:
				refresh(task);
				break;
			default:

				if (task == null) {
					break;
				}
				if (code == task.getDownloadTaskId() ) {

						refresh(task);

				}
				break;
		}
	}
	/**
	 * Keeps this task object for refresh to update and binds by its id; the task must not be null,
	 * because its id is read directly.
	 */
	public void setTask(DownloadTask task) {
		currentTask = task;
		bindTaskId(task.getDownloadTaskId());
	}

	/**
	 * An id of -1 is ignored. Any other id replaces the bound task: all per-task state is reset so
	 * nothing from the holder's previous task is carried over, and then the row is rebuilt from a
	 * fresh lookup.
	 */
	public void bindTaskId(int taskId){
		if(taskId != -1) {
			this.taskId = taskId;
            queued = false;
            failed = false;
            pending = false;
            finished = false;
			totalSize = 0;
			if (pauseIconView != null){
				pauseIconView.setVisibility(View.GONE);
			}
			needsIcon = true;
			downloadedBytes = 0;
			showName = null;

			// Order matters: totalSize is set before updateStatus builds the size text, and
			// downloadedBytes is 0 here, so calcSpeed falls back to the task's own speed.
			final DownloadTask task = getCurrentTask();
			// 设置文件图标
			updateFileIcon(task);
			// 绑定任务与UI
			bindTask(task);

			if (task != null) {
				setTotalSize(task.getTotalSize());
				setSpeed(calcSpeed(task));
			}
			updateStatus(task);
			updateProgress(task, true);

			contentLayout.invalidate();
		}
	}

	/**
	 * Runs the lookup on the IO executor and then handles three cases: a BT task that is not a
	 * single file opens the file manager, an existing single file is opened or installed after 50
	 * ms, and a missing file offers a re-download.
	 */
	void openDownloadedFile() {
		BrowserExecutorSupplier.forIoTasks().execute(new Runnable() {
			@Override
			public void run() {
				final DownloadTask task = getCurrentTask();
				if (task != null) {
					if (task.isBTTask() && !task.isFile()) {
						BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {

							@Override
							public void run() {
								File file = new File(task.getFileFolderPath() + "/" + task.getFileName());
								// Opens the path itself when it is a directory; if not, the task's
								// folder is opened.
								if(file!= null && !file.isDirectory()){
									file = new File(task.getFileFolderPath());
								}
								IFileManagerOpenParamFactory openParamFactory =
										QBContext.getInstance().getService(IFileManagerOpenParamFactory.class);
								IFilePageParamFactory pageParamFactory =
										QBContext.getInstance().getService(IFilePageParamFactory.class);
								if (openParamFactory != null && pageParamFactory != null) {
									Bundle initParams = new Bundle();
									initParams.putString("key:filepath", file.getAbsolutePath());
									initParams.putBoolean("key:animation",true);
									// Builds the file page parameters with the path and animation
									// flags, adds the open parameters and the 13 source marker,
									// and loads the "function/file" window through the framework
									// delegate.
									Bundle extra = pageParamFactory.createPageParams(3, initParams);
									extra = openParamFactory.createOpenParams(extra,true);
									extra.putInt("filefromwhere", 13);
									WindowRequest activityRequest = new WindowRequest("function/file").
											setLoadType(2).setExtras(extra).setAnimated(true);
									QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(activityRequest);
								}

							}
						});
					} else {

						if (task.isDownloadFileExist() && task.isFile()) {

							// Records the user-behaviour stat only for files that are neither APK
							// nor archive.
							if ((!FileTypeHelper.DownloadFileTypeUtils.isApkFile(task.getFileName())) && (!FileTypeHelper.DownloadFileTypeUtils.isArchiveFile(task.getFileName()))) {
								StatManager.getInstance().statUserBehavior("N107");
							}
							mainHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									// When the task's package name equals the specific package
									// string checked here, the APK is opened with the package
									// installer through a file URI in a new activity task; any
									// other task is handed to DownloadUiCallback.logTask.
									if (!TextUtils.isEmpty(task.getPackageName()) && task.getPackageName().equals("com.tencent.mtt")){
										Log.d("ZAYDOWN", "install qb");
										Intent intent = new Intent();
										intent.setAction(Intent.ACTION_VIEW);
										intent.setDataAndType(Uri.parse("file://" + task.getFullFilePath()),"application/vnd.android.package-archive");
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										ContextHolder.getAppContext().startActivity(intent);
										try {
											int systemVersion = Build.VERSION.SDK_INT;
											// On API 21 and 22 only, after starting the installer,
											// every other running process whose name starts with
											// that package prefix is killed, and then this
											// process; any exception in this step is swallowed.
											if (21 == systemVersion || 22 == systemVersion ){
												ActivityManager am = (ActivityManager) ContextHolder.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
												List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();
												if (l != null){
													int curProcessId = android.os.Process.myPid();
													for (ActivityManager.RunningAppProcessInfo infos: l){
														if (infos == null || TextUtils.isEmpty(infos.processName)){
															continue;
														}
														if (infos.processName.startsWith("com.tencent.mtt") && infos.pid != curProcessId){
															android.os.Process.killProcess(infos.pid);
														}
													}
													android.os.Process.killProcess(curProcessId);
												}
											}

										}catch (Exception e) {

										}
									}else {
										Log.d("ZAYDOWN", "install not qb");
										DownloadUiCallback.logTask(task);
									}
									if (task.isApkFile()) {

									}
								}
							}, 50);
						} else { // 文件不存在,打开对话框提示
							// Without an SD card the toast is shown and no dialog is offered.
							if (!SdCardInfo.Utils.hasSdcard(ContextHolder.getAppContext())) { // 如果系统目前没有sd卡提示没有sd卡插入
								MttToaster.show(R.string.download_no_sdcard, 1);
								return;
							}

							BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
								@Override
								public void run() {
									DialogBuilder builder = new DialogBuilder();
									builder.setPositiveButton(ResourceUtils.getString(R.string.download_redownload),
											1);
									builder.setNegativeButton(ResourceUtils.getString(R.string.cancel),
											3);

									final AlertDialog2 dialog = builder.create();
									if (dialog != null) {
										dialog.setMessage(ResourceUtils.getString(R.string.download_file_not_exist));
										dialog.setOnButtonClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												// Button id 100 restarts the task by id and tells
												// the list that its data changed, warning first when
												// on a charged network without the Queen config; id
												// 101 only closes the dialog.
												switch (v.getId()) {
												case 100: {
													if (task != null){
														if (Apn.isCharge() && !QueenConfig.isQueenEnable()) {
															MttToaster
																	.show(ResourceUtils.getString(R.string.download_mobile_network_tip), 0);
														}
														taskManager.restartTaskById(task.getDownloadTaskId());
														host.getTaskListProvider().notifyDataChanged(true);

													}
													dialog.dismiss();
													break;
												}
												case 101: {
													dialog.dismiss();
													break;
												}

												default:
													break;
												}
											}

										});
										dialog.show();

									}
								}
							});

						}
					}
				}
			}
		});
	}

    /**
     * 点击item, 分多中情况分别处理: 完成的 : 打开文件 失败的和暂停的 : 重新下载 下载中的 : 暂停任务
     */

    public void onItemClick() {
			// Taps are ignored within 500 ms of the previous tap. A finished row opens its file,
			// and other rows act on the task's status: 0–2 pause, 3 rebinds, 4–6 resume or retry,
			// 11 repairs the status.
			LogUtils.d("DownloadBTFileItem", "onClickItem");
			final DownloadTask task = getCurrentTask();
			if (task != null && taskManager != null) {

				long now = System.currentTimeMillis();
				// lastClickTime is also updated when a tap is ignored, so a fast series keeps
				// being ignored: taps at 0, 400 and 800 ms act only on the first.
				if ((now - lastClickTime) <= 500) {
					lastClickTime = now;
					return;
				}
				lastClickTime = now;
				if (finished) {
					openDownloadedFile();
					return;
				}
				switch (task.mStatus) {
				case 0:
				case 1:
				case 2: {
					// This dialog appears only when the stored status is STATUS_RUNNING and the task cannot
					// resume. Otherwise the pause happens without asking.
					if (task.getStatus() == Task.STATUS_RUNNING
							&& !task.getIsSupportResume()) {
						DialogBuilder builder = new DialogBuilder();
						builder.setPositiveButton(ResourceUtils.getString(R.string.pause),
								1);
						builder.setNegativeButton(ResourceUtils.getString(R.string.cancel),
								3);

						final AlertDialog2 dialog = builder.create();
						dialog.setMessage(ResourceUtils.getString(R.string.download_pause_not_resumable));

						if (Apn.isCharge() && !QueenConfig.isQueenEnable()) {
							dialog.addTip(ResourceUtils.getString(R.string.download_mobile_network_hint), R.color.download_mobile_network_hint_text,
									ResourceUtils.getDimensionPixelSize(R.dimen.dialog_tip_text_size));
						}

						dialog.setOnButtonClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								switch (v.getId()) {
								case 100: {
									// The dialog may be answered after the status has changed, so
									// the status is checked again and the pause runs only if it is
									// still 0, 1 or 2.
									final DownloadTask tempTask = task;
									if (tempTask != null) {
										switch (tempTask.mStatus) {
										case 0:
										case 1:
										case 2: {
											String url = (tempTask.isBTTask()) ? (tempTask
													.getFileFolderPath()
													+ "/" + tempTask.getFileName())
													: tempTask.getTaskUrl();

											boolean canPause = true;
											if (tempTask.isXunleiTask()) {
												if (false == taskManager
														.showPluginInstallDialog(url)) {
													canPause = false;
												}
											}

											if (false == canPause) {
												break;
											}
											if (tempTask.isQQMarketTask()) {
											}
											// 用户主动暂停
											tempTask.setPausedByUser(true, true);

											taskManager.cancelTaskById(tempTask.getDownloadTaskId());
											setSpeed(0);
											refresh(tempTask);
											break;
										}
										default:
											break;
										}
									}
									dialog.dismiss();
									break;
								}
								case 101: {
									dialog.dismiss();
									break;
								}

								default:
									break;
								}
							}

						});
						dialog.show();
					} else {
						// A save-flow task whose progress is already complete is not paused by a
						// tap.
						if (task != null && task.getSaveFlowSize() > 0 && progressValue >= 1000){
							return;
						}
						String url = (task.isBTTask()) ? (task.getFileFolderPath() + "/" + task
								.getFileName()) : task.getTaskUrl();

						// For tasks that isXunleiTask marks, a false result from
						// showPluginInstallDialog stops the pause and the tap does nothing more.
						boolean canPause = true;
						if (task.isXunleiTask()) {
							if (false == taskManager.showPluginInstallDialog(url)) {
								canPause = false;
							}
						}

						if (false == canPause) {
							break;
						}
						if (task.isQQMarketTask()) {
						}

						// The pause is saved on the database executor, while the row changes at
						// once below.
						BrowserExecutorSupplier.postForDbTasks(new BrowserExecutorSupplier.BackgroundRunable() {
							@Override
							public void doRun() {
								// 用户主动暂停
								task.setPausedByUser(true, true);

								taskManager.cancelTaskById(task.getDownloadTaskId());
							}
						});
						// Setting status 6 in memory only, before refresh, makes updateStatus show
						// the waiting or queued text and the paused icon without waiting for the
						// database.
						task.setStatusWithoutDB((byte) 6);
						refresh(task);
						setSpeed(0);
					}

					break;
				}
				case 3: {
					// bindTaskId resets finished and sets it again from the stored status, so the
					// row is rebuilt from a fresh lookup of this task.
					finished = true;
					bindTaskId(task.getDownloadTaskId());
					break;
				}
				case 4:
				case 5:
				case 6: {
					// Tasks stored in the app's data directory can resume without an SD card; any
					// others stop here with a toast.
					if (!SdCardInfo.Utils.hasSdcard(ContextHolder.getAppContext())
							&& !task.isInDataDir()) { // 如果系统目前没有sd卡提示没有sd卡插入
						MttToaster.show(R.string.download_no_sdcard, 1);
						return;
					}

					// A failed task whose delta update failed offers a full download instead,
					// showing the size returned by getResumeSize in the dialog message.
					if (task.mStatus == 5
							&& task.hasDeltaUpdateFailed()) {
						final String sizeStr = StringUtils.getSizeString(taskManager.getResumeSize(task));
						final String msgText = ContextHolder.getAppContext().getString(
								R.string.download_full_update_message, sizeStr);

						DialogBuilder builder = new DialogBuilder();
						builder.setTitle(ResourceUtils.getString(R.string.download_full_update_title));
						builder.setPositiveButton(ResourceUtils.getString(R.string.retry),
								1);
						builder.setNegativeButton(ResourceUtils.getString(R.string.cancel),
								3);

						final AlertDialog2 dialog = builder.create();
						dialog.addTip(msgText, R.color.dialog_text_color,
								ResourceUtils.getDimensionPixelOffset(R.dimen.dialog_content_text_size));

						dialog.setOnButtonClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								switch (v.getId()) {
								case 100: {

									final DownloadTask tempTask = task;
									if (tempTask != null) {
										switch (tempTask.mStatus) {
										case 5: {
											// Retry clears the delta flag, starts the file
											// security check, saves the task and restarts it, but
											// only if the task is still in status 5 when the
											// button is pressed.
											tempTask.setDeltaUpdateFailed(false);
											QBContext.getInstance().getService(ISecurityManager.class).checkFileSecurity(0,
													tempTask.getTaskUrl(), null, tempTask.getFileName(),
													1, null, false);
											DownloadproviderHelper.updateTask(tempTask);
											taskManager.restartTaskById(task
													.getDownloadTaskId());
											refresh(tempTask);
											break;
										}
										default:
											break;
										}
									}
									dialog.dismiss();
									break;
								}
								case 101: {
									dialog.dismiss();
									break;
								}

								default:
									break;
								}
							}

						});
						dialog.show();
					} else {

						// Other paused, failed or queued tasks resume only when a network is
						// connected; otherwise a network-unavailable toast is shown.
						if (Apn.isNetworkConnected()) {
							taskManager.resumeTaskById(task.getDownloadTaskId());
							refresh(task);
						} else {
							MttToaster.show(R.string.download_network_unavailable, 1);
						}
					}
					break;
				}
				case 11: {
					LogUtils.d("DownloadBTFileItem", "TASK_STATUS_CANCELING");
					// Status 11 only asks the task to correct its own status; nothing on the row
					// changes here.
					task.fixDownloadStatus();
					break;
				}
				default: {
					LogUtils.d("DownloadBTFileItem", "TASK_STATUS:" + task.mStatus);
					break;
				}
				}
			}
        }


	/**
	 * Maps the flags to a type in priority order: finished gives 4, then failed 3, then queued 2,
	 * and anything else, including pending and downloading, gives 1.
	 */
	public int getStatusType(){
		int statusType = 1; // 1为待下参数
		if (finished) {
			statusType = 4;
		} else if (failed) {
			statusType = 3;
		} else if (queued) {
			statusType = 2;
		}
		return statusType;
	}

	@Override
	public void onEnterEditMode() {
		super.onEnterEditMode();
		progressView.setVisibility(View.GONE);
	}

	@Override
	public void onExitEditMode() {
		// Rebuilds the row from a fresh lookup, which makes the progress view visible again where
		// its state allows.
		super.onExitEditMode();
		// 还原被选中的item
		refresh(getCurrentTask());
	}
}
