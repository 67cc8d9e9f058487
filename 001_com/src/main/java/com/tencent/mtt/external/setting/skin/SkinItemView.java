/*
 * Implements one cell of the skin picker: a rounded preview image, a title below it, and an
 * overlay with a size label, a selected-state icon and a download progress view. Selection is kept
 * in `selected` and synced with the skin manager's current skin and the owning list's
 * `selectedSkin`. A download is tracked by a TaskObserver on the download service. A Timer polls
 * the task every 50 ms and advances a partly simulated `downloadedSize`. Visibility changes from
 * these background paths reach a main-looper Handler as numeric messages. `skinInfo` and
 * `skinListView` must be set before refresh, download or selection calls.
 */
package com.tencent.mtt.external.setting.skin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.common.imagecache.imagepipeline.producers.SpareBitmapSupplierCallback;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.task.TaskObserver;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.base.ui.image.AsyncImageView;
import com.tencent.mtt.browser.db.pub.SkinDownloadRecord;
import com.tencent.mtt.browser.download.engine.DownloadTask;
import com.tencent.mtt.browser.download.facade.IBussinessDownloadService;
import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimator;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;

import java.util.Timer;
import java.util.TimerTask;
import com.tencent.xiafan.R;


/**
 * 皮肤条目
 */
public final class SkinItemView extends QBFrameLayout {

    /**
     * The view for the skin image being displayed
     */
    public AsyncImageView skinImage;


    PublicSettingManager2 skinSettings;
    /**
     * A progress bar for displaying the downloading progress of the skin
     */
    SkinProgressView progressView;
    /**
     * Skin manager used to look up skin images and names
     */
    SkinManager skinManager;
    /**
     * Owning list. This cell reads its `selectionHidden`, `selectedSkin`, `pendingSkinName` and
     * the parent recycler's `mMode`, and writes `selectedSkin` and `pendingSkinName`. It must be
     * assigned before `refresh`, `markSelected` or `restoreDownloadState` run, because they
     * dereference it.
     */
    public SkinListView skinListView;
    /**
     * Record behind this cell. Its name is compared with the current skin, the list's selected
     * skin and the base name of finished `.qbs` downloads. Its size string is parsed as an int
     * byte count.
     */
    public SkinDownloadRecord skinInfo;
    /**
     * Used to handle messages in the UI thread
     */
    Handler handler = new SkinMessageHandler();
    /**
     * Timer for timing the progress update
     */
    public Timer downloadTimer = null;
    /**
     * Whether this skin is being downloaded
     */
    public boolean skinDownloading = false;
    /**
     * A flag variable to see if this skin is selected
     */
    public boolean selected = false;
    private Context context;

    // Layout related sizes

    /**
     * Height of the container
     */
    private static final int containerHeight =
            ResourceUtils.getDimensionPixelSize(R.dimen.skin_item_container_height);
    private static final int sizeRightMargin =
            ResourceUtils.getDimensionPixelSize(R.dimen.skin_item_size_right_margin);
    private static final int sizeBottomMargin =
            ResourceUtils.getDimensionPixelSize(R.dimen.skin_item_size_bottom_margin);
    /**
     * Text size of the downloading size
     */
    private static final int sizeTextSize =
            ResourceUtils.getDimensionPixelSize(R.dimen.size_text_size);
    /**
     * Text size of the title
     */
    private static final int titleTextSize =
            ResourceUtils.getDimensionPixelSize(R.dimen.title_text_size);
    /**
     * Icon size
     */
    private static final int iconSize =
            ResourceUtils.getDimensionPixelSize(R.dimen.skin_item_icon_size);

    private static final int iconRightMargin =
            ResourceUtils.getDimensionPixelSize(R.dimen.icon_right_margin);
    /**
     * Progress bar size
     */
    private static final int progressWidth =
            ResourceUtils.getDimensionPixelSize(R.dimen.skin_item_progress_width);
    private static final int progressHeight =
            ResourceUtils.getDimensionPixelSize(R.dimen.skin_item_progress_height);
    private static final int progressRightMargin =
            ResourceUtils.getDimensionPixelSize(R.dimen.skin_item_progress_right_margin);
    private static final int progressBottomMargin =
            ResourceUtils.getDimensionPixelSize(R.dimen.skin_item_progress_bottom_margin);
    /**
     * Left margin of the item title
     */
    private static final int titleLeftMargin =
            ResourceUtils.getDimensionPixelSize(R.dimen.skin_item_title_left_margin);
    private static final int iconTopMargin =
            ResourceUtils.getDimensionPixelSize(R.dimen.icon_right_margin);
    /**
     * Text view for displaying the title of the skin
     */
    private QBTextView titleView;
    /**
     * Text view site of downloading size
     */
    public QBTextView sizeView;
    /**
     * A container of elements
     */
    private QBFrameLayout container;
    /**
     * An icon that shows when a skin is selected
     */
    private QBImageView selectedIcon;
    /**
     * Byte count treated as 100% of the download. `setSkinSize` only accepts positive values, so
     * otherwise it keeps its previous value.
     */
    public long skinSize = 0;
    /**
     * Shown progress in bytes. It is partly simulated: `updateDownloadProgress` advances it in
     * fixed steps until the real task passes 80% of `skinSize`.
     */
    public long downloadedSize = 0;
    public SkinItemView(Context context) {
        super(context);
        this.context = context;
        skinSettings = PublicSettingManager2.getInstance();
        // Get the skin manager instance
        skinManager = SkinManager.getInstance();
        // Initialize views
        skinImage = new AsyncImageView(context, true);
        skinImage.setEnableLoadImg(true);
        skinImage.setImageMaskColorId(R.color.skin_item_image_mask);
        skinImage.setRadius(5f);
        skinImage.forceDisableFadeAnimation();
        // 图片无法加载时，从皮肤管理器取皮肤图片
        skinImage.setSpareSupplier(new SpareBitmapSupplierCallback() {
            @Override
            public Bitmap getBitmapFromOtherSource(String url, String extra) {
                Bitmap b = null;
                if (SkinItemView.this == null || SkinItemView.this.skinInfo == null) {
                    return null;
                }
                // The cached image is tried first. Only a null result falls back to the skin
                // drawable. That drawable is cast to `BitmapDrawable`, so a drawable of another
                // type throws `ClassCastException`.
                b = SkinManager.getInstance().loadCachedImage(SkinItemView.this.skinInfo.name);
                if (b == null) {
                    BitmapDrawable bd = ((BitmapDrawable) SkinManager.getInstance()
                            .getSkinDrawable(SkinItemView.this.skinInfo.name));
                    if (bd != null) {
                        b = bd.getBitmap();
                    } else {
                        b = null;
                    }
                }
                return b;
            }

        });
        container = new QBFrameLayout(context);
        titleView = new QBTextView(context);
        // Anonymous subclass that only adds debug logging of visibility and int alpha changes
        // before delegating to `QBImageView`.
        selectedIcon = new QBImageView(context) {
            public void setVisibility(int visibility) {
                super.setVisibility(visibility);

                LogUtils.d("SkinItemView", "QBImageView visibility=" + visibility);
            }

            public void setAlpha(int alphaValue) {
                super.setAlpha(alphaValue);

                LogUtils.d("SkinItemView", "QBImageView setAlpha=" + alphaValue);
            }
        };
        sizeView = new QBTextView(context);
        progressView = new SkinProgressView(context);
        progressView.source = this;

        // Must run after every child view above is constructed, since it configures and attaches
        // each of them.
        initViews();
    }

    public void setSkinInfo(SkinDownloadRecord skinInfo) {
        this.skinInfo = skinInfo;
    }

    /**
     * Rebuilds the cell from `skinInfo`. It resets selection first, then binds the image URL and
     * title. The size label shows only while a download is active with status 5 or 4. The cell is
     * re-marked selected when its name equals the skin manager's current skin, which is also
     * recorded as the list's `selectedSkin`.
     */
    public void refresh() {
        selectedIcon.setVisibility(View.INVISIBLE);
        selected = false;

        String currentSkin = SkinManager.getInstance().getCurrentSkinName();

        if (skinInfo != null) {
            if (this.skinImage != null) {
                this.skinImage.setUrl(skinInfo.imageUrl);
            }
            titleView.setText(skinInfo.title);
            if (skinDownloading && (skinInfo.status == 5
                    || skinInfo.status == 4)) {
                // `skinInfo.size` must parse as a decimal int, or `parseInt` throws
                // `NumberFormatException`.
                String sizeString = StringUtils.getSkinSizeString(
                        Integer.parseInt(skinInfo.size));
                // If the formatted text ends with "B", that final character is removed before
                // display.
                if (sizeString.endsWith("B")) {
                    sizeString = sizeString.substring(0, sizeString.length() - 1);
                }
                sizeView.setText(sizeString);
                sizeView.setVisibility(VISIBLE);
            } else {
                sizeView.setVisibility(INVISIBLE);
            }
        }

        // `selected` becomes true here even when `selectionHidden` keeps the icon invisible. Later
        // window and selection events therefore still treat this cell as selected.
        if (skinInfo != null && skinInfo.name.equals(currentSkin)) {
            if (skinListView.selectionHidden == false) {
                selectedIcon.setVisibility(View.VISIBLE);
                // An earlier `fadeOut` leaves alpha at 0. Restoring full alpha keeps the
                // now-visible icon from staying transparent.
                if (selectedIcon.getAlpha() < 1)
                    ViewHelper.setAlpha(selectedIcon, 1f);
            }

            selected = true;

            if (skinListView != null) {
                skinListView.selectedSkin = skinInfo;
            }
        }

    }

    /**
     * Lays out the cell in a FrameLayout. The preview image sits at the top and the title is
     * anchored to the bottom. An overlay container as wide as the image holds the size label
     * (bottom-end), the selected icon (top-end) and the progress view (bottom-end). The icon, the
     * size label and the progress view all start invisible.
     */
    private void initViews() {
        int itemWidth = SkinLayoutSizes.itemWidth;
        int ml = SkinLayoutSizes.smallPadding;
        int itemHeight = SkinLayoutSizes.itemHeight;

        int tvHeight = SkinLayoutSizes.mediumPadding;
        setBackgroundNormalPressIntIds(0, R.color.item_pressed_background, 0, 0);

        // Skin image
        FrameLayout.LayoutParams skinimageParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
        skinimageParams.setMargins(ml, ml, ml, 0);
        skinimageParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        skinImage.setLayoutParams(skinimageParams);
        addView(skinImage);

        // Skin title
        titleView.setTextSize(titleTextSize);
        titleView.setTextColorNormalIds(R.color.title_text);
        titleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(itemWidth, tvHeight);
        titleParams.setMargins(titleLeftMargin, 0, 0, SkinLayoutSizes.topMargin);
        titleParams.gravity = Gravity.START | Gravity.BOTTOM;
        addView(titleView, titleParams);

        // Download progress
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(itemWidth, containerHeight);
        containerParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        // A bottom margin of `ml + tvHeight + ml` lifts the container above the title strip, so
        // its overlays sit over the image rather than the title.
        containerParams.setMargins(ml, 0, ml, ml + tvHeight + ml);
        container.setPadding(0, 0, 0, 0);
        addView(container, containerParams);

        sizeView.setTextSize(sizeTextSize);
        sizeView.setTextColorNormalIds(R.color.skin_item_size_text);
        sizeView.setGravity(Gravity.END | Gravity.BOTTOM);
        sizeView.setVisibility(INVISIBLE);

        // -2 is `LayoutParams.WRAP_CONTENT`, so the label's height follows its text.
        FrameLayout.LayoutParams sizeParams = new FrameLayout.LayoutParams(itemWidth, -2);
        sizeParams.setMargins(0, 0, sizeRightMargin, sizeBottomMargin);
        container.addView(sizeView, sizeParams);

        // Selection marker
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(iconSize, iconSize);
        layoutParams.gravity = Gravity.END | Gravity.TOP;
        layoutParams.rightMargin = iconRightMargin;
        layoutParams.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.item_margin);
        selectedIcon.setImageNormalIntIds(R.drawable.skin_selected_icon);
        selectedIcon.setUseMaskForNightMode(true);
        selectedIcon.setVisibility(View.INVISIBLE);
        container.addView(selectedIcon, layoutParams);

        // Progress view
        layoutParams = new FrameLayout.LayoutParams(progressWidth, progressHeight);
        layoutParams.setMargins(0, 0, progressRightMargin, progressBottomMargin);
        layoutParams.gravity = Gravity.END | Gravity.BOTTOM;
        progressView.setVisibility(View.INVISIBLE);
        container.addView(progressView, layoutParams);
    }

    /**
     * Mark this item as selected
     */
    public void markSelected() {
        // Acts only on a change from unselected, so repeated calls post no duplicate fade-ins.
        // `selected` is set regardless, but the icon is animated only when the parent recycler's
        // `mMode` is 0.
        if (!selected) {
            selected = true;
            if (skinListView.listAdapter.mParentRecyclerView.mMode == 0)
                handler.sendEmptyMessage(8193);
        }
    }

    /**
     * Update whether the item is being selected
     */
    public void updateSelection() {
        // Matches by skin name against the list's `selectedSkin`. A match marks the cell selected.
        // A mismatch posts 8194 (unselect) only if this cell was selected, so unselected cells do
        // nothing.
        if (skinInfo != null && skinListView != null && skinListView.selectedSkin != null
                && skinInfo.name.equals(skinListView.selectedSkin.name)) {
            markSelected();
        } else if (selected) {
            selected = false;

            handler.sendEmptyMessage(8194);
        }
    }

    public void onWindowHidden() {

        // Hides the icon with a fade, and the progress view while downloading. `onWindowShown`
        // reverses both from the same flags, and neither method changes `selected` or
        // `skinDownloading`.
        if (selected) {
            hideSelectedIcon();
        }
        if (skinDownloading) {
            if (progressView != null)
                progressView.setVisibility(INVISIBLE);
        }
    }

    public void onWindowShown() {
        if (selected) {
            showSelectedIcon();
        }
        if (skinDownloading) {
            if (progressView != null)
                progressView.setVisibility(VISIBLE);
        }
    }

    public void showSelectedIcon() {
        if (selectedIcon != null) {
            // A visible progress bar is hidden first, so the icon never appears together with it.
            if (progressView.getVisibility() == View.VISIBLE)
                progressView.setVisibility(View.INVISIBLE);
            fadeIn(selectedIcon);
        }
    }

    public void hideSelectedIcon() {
        fadeOut(selectedIcon);
    }

    public void startDownload() {
        // Prepares a new download: marks it active, records the size, seeds `downloadedSize` at
        // one eighth of it and registers the observer. For example, size 200000 seeds 25000. The
        // timer is only created here; `onTaskStarted` schedules it through `startProgressTimer`.
        int mSkinSize = Integer.parseInt(skinInfo.size);
        skinDownloading = true;
        setSkinSize(mSkinSize);
        downloadedSize = mSkinSize / 8;
        QBContext.getInstance().getService(IBussinessDownloadService.class).addTaskObserver(taskObserver);
        // The second argument makes the timer thread a daemon, so it does not keep the process
        // alive.
        downloadTimer = new Timer(skinInfo.toString(), true);
    }

    public void setSkinSize(long size) {
        // Zero or negative sizes are ignored, leaving the previous `skinSize`.
        if (size > 0) {
            skinSize = size;
        }
    }

    /**
     * Runs every 50 ms on the timer thread. While both the real and the shown size are below 80%
     * of `skinSize`, the shown size grows by a fixed step whatever the real progress. Once the
     * real size reaches 80% but is still below `skinSize`, the shown size jumps up to it and never
     * moves back. A real size at or past `skinSize` changes nothing.
     */
    public void updateDownloadProgress(long downloadedSize_tmp) {
        long mSkinBufferSize = skinSize * 8 / 10;
        // Download progress will grow from 1/8 of skin size to mSkinBufferSize
        long sizeIncrement = skinSize / 100;
        if (skinSize > 512 * 1024) {
            // Example: `skinSize` 1048576 gives a step of 10485, scaled to 524288*10485/2/1048576
            // = 2621. A 200000-byte skin keeps its step of 2000 and needs about 68 ticks to climb
            // from 25000 to 160000. The product is evaluated as long because `sizeIncrement` is
            // long.
            sizeIncrement = 512 * 1024 * sizeIncrement / 2 / skinSize;
            // 大于512K的皮肤，将每次增长的尺寸调小
        }

        if (downloadedSize_tmp < mSkinBufferSize && downloadedSize < mSkinBufferSize) {
            downloadedSize += sizeIncrement;
        } else if (downloadedSize_tmp >= mSkinBufferSize && downloadedSize_tmp < skinSize) {
            if (downloadedSize < downloadedSize_tmp) {
                downloadedSize = downloadedSize_tmp;
            }
        }

        LogUtils.d("SkinItemView", "setDownloadSize"
                + downloadedSize + " " + downloadedSize_tmp);
    }

    public void startProgressTimer(final DownloadTask task) {
        // Schedules a repeating task with a 50 ms delay and 50 ms period on `downloadTimer`'s
        // thread. Each run feeds the task's real size into `updateDownloadProgress` and asks the
        // UI thread to redraw with 8198. Nothing is scheduled when no timer exists, which is the
        // case before `startDownload` or after `stopProgressTimer`.
        if (downloadTimer != null) {
            downloadTimer.schedule(new TimerTask() {
                public void run() {
                    SkinItemView.this.updateDownloadProgress(task.getDownloadedSize());
                    handler.sendEmptyMessage(8198);
                }
            }, 50, 50);
        }
    }

    public void stopProgressTimer() {
        // `cancel` ends the timer thread and its scheduled tasks. Nulling the field turns later
        // `startProgressTimer` calls into no-ops until a new Timer is made.
        if (downloadTimer != null) {
            downloadTimer.cancel();
            downloadTimer = null;
        }
    }

    /**
     * Restores the downloading state of this item from an existing download task.
     */
    public void restoreDownloadState() {
        byte state;

        // Get the state of the downloading
        final DownloadTask task = QBContext.getInstance().getService(IBussinessDownloadService.class).getSkinTask(
                skinInfo.name);

        // No task associated with the skin, meaning it is not being downloaded.
        if (task == null) {
            return;
        }

        state = task.getStatus();
        // Takes the task's real downloaded size directly instead of the one-eighth seed used by
        // `startDownload`.
        downloadedSize = task.getDownloadedSize();
        LogUtils.d("SkinItemView",
                "initProgress name=" + skinInfo.name + " state=" + state + " size=" + downloadedSize);

        // For these states, keep tracking the downloading progress.
        if (state == 2 || state == 1) {
            // For task status 2 or 1, this skin becomes the list's pending skin. The observer is
            // re-registered, 8195 shows the progress view, and a fresh timer is created and
            // scheduled at once rather than from `onTaskStarted`.
            skinListView.pendingSkinName = skinInfo.name;
            skinDownloading = true;
            setSkinSize(Integer.parseInt(skinInfo.size));
            QBContext.getInstance().getService(IBussinessDownloadService.class).addTaskObserver(taskObserver);
            LogUtils.d("SkinItemView",
                    "initProgress start mSkinSize=" + state + " size=" + downloadedSize);

            handler.sendEmptyMessage(8195);
            downloadTimer = new Timer(skinInfo.toString(), true);
            startProgressTimer(task);
        }

    }

    /**
     * Sets alpha to 0 and animates it to 1 over 100 ms. Visibility is set to VISIBLE only in the
     * end action.
     */
    private void fadeIn(final View view) {

        ViewHelper.setAlpha(view, 0f);
        ViewAnimator.animate(view).alpha(1f).setDuration(100)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.VISIBLE);

                    }
                }).start();
    }

    /**
     * Animates alpha to 0 over 100 ms and sets INVISIBLE at the end. Alpha stays at 0 until
     * `fadeIn` or `refresh` restores it.
     */
    private void fadeOut(final View view) {

        ViewAnimator.animate(view).alpha(0f).setDuration(100).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.INVISIBLE);
            }
        }).start();
    }

    /**
     * Receives events for every task of the download service and keeps only DownloadTasks whose
     * URL ends in ".qbs". The URL minus those four characters is reduced by `getSkinBaseName` and
     * compared with `skinInfo.name`, so only this cell's own skin download reacts. Only start,
     * completion and failure are handled.
     */
    TaskObserver taskObserver = new TaskObserver() {
        @Override
        public void onTaskCompleted(Task task) {
            if (task == null || !(task instanceof DownloadTask)) {
                return;
            }

            String url = ((DownloadTask) task).getTaskUrl();
            if (TextUtils.isEmpty(url) || !url.endsWith(".qbs")) {
                return;
            }

            // Once there's a downloading task completed, verify whether it's the action the item is
            // waiting for. If it is, stop updating the progress bar, remove the observer and reset
            // the state of this skin item.
            String compName = skinManager.getSkinBaseName(url.substring(0, url.length() - 4));
            // On completion this stops the timer, clears `skinDownloading`, sets status 2 and
            // posts 8197. Removing the observer is deferred to the view's message queue, outside
            // this callback.
            if (skinInfo != null && skinInfo.name.equals(compName)) {
                stopProgressTimer();
                skinDownloading = false;
                skinInfo.status = 2;
                SkinItemView.this.post(new Runnable() {
                    public void run() {
                        QBContext.getInstance().getService(IBussinessDownloadService.class).removeTaskObserver(
                                taskObserver);
                    }
                });
                handler.sendEmptyMessage(8197);
            }
        }

        @Override
        public void onTaskCreated(Task task) {
        }

        @Override
        public void onTaskExtEvent(Task task) {
        }

        @Override
        public void onTaskFailed(Task task) {
            if (task == null || !(task instanceof DownloadTask)) {
                return;
            }

            String url = ((DownloadTask) task).getTaskUrl();
            if (TextUtils.isEmpty(url) || !url.endsWith(".qbs")) {
                return;
            }

            String compName = skinManager.getSkinBaseName(url.substring(0, url.length() - 4));
            // On failure it also resets `downloadedSize` to 0, restores the size label through
            // 8196 and shows a failure toast. Observer removal is deferred as on completion.
            if (skinInfo != null && skinInfo.name.equals(compName)) {
                stopProgressTimer();
                skinDownloading = false;
                downloadedSize = 0;
                handler.sendEmptyMessage(8196);
                SkinItemView.this.post(new Runnable() {
                    public void run() {
                        QBContext.getInstance().getService(IBussinessDownloadService.class).removeTaskObserver(
                                taskObserver);

                    }
                });

                MttToaster.show(ResourceUtils.getString(R.string.skin_download_failed), 0);
            }
        }

        @Override
        public void onTaskProgress(Task task) {
        }

        @Override
        public void onTaskStarted(Task task) {

            if (task == null || !(task instanceof DownloadTask)) {
                return;
            }

            String url = ((DownloadTask) task).getTaskUrl();
            if (TextUtils.isEmpty(url) || !url.endsWith(".qbs")) {
                return;
            }

            String compName = skinManager.getSkinBaseName(url.substring(0, url.length() - 4));
            // On start it posts 8195 to show the progress view and begins polling this task. The
            // timer must already exist from `startDownload`, or nothing is scheduled.
            if (skinInfo != null && skinInfo.name.equals(compName)) {
                handler.sendEmptyMessage(8195);
                startProgressTimer((DownloadTask) task);
            }
        }
    };

    /**
     * Bound to the main looper, so messages sent from the timer thread and observer callbacks
     * touch views only on the UI thread.
     */
    private class SkinMessageHandler extends Handler {
        public SkinMessageHandler() {
            super(Looper.getMainLooper());
        }

        public void handleMessage(Message m) {
            LogUtils.d("SkinItemView", "handleMessage code=" + m.what);
            switch (m.what) {
                case 8193: // select item
                    showSelectedIcon();
                    break;
                case 8194: // unselect item
                    hideSelectedIcon();
                    break;
                case 8195: // download started, show progress
                    sizeView.setVisibility(View.INVISIBLE);
                    progressView.setVisibility(View.VISIBLE);
                    break;
                case 8196: // download failed
                    // After a failure the size label returns only when the parent recycler's
                    // `mMode` is 0. The progress view is hidden in every case.
                    if (skinListView.listAdapter.mParentRecyclerView.mMode == 0) {
                        LogUtils.d("SkinItemView", "MSG_DOWNLOAD_FAIL");
                        sizeView.setVisibility(View.VISIBLE);
                    }
                    progressView.setVisibility(View.INVISIBLE);
                    break;
                case 8197: // download completed
                    sizeView.setVisibility(View.INVISIBLE);
                    // The progress view stays visible when this skin is the list's
                    // `pendingSkinName`.
                    if (!skinInfo.name.equals(skinListView.pendingSkinName)) {
                        progressView.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 8198: // redraw progress
                    progressView.invalidate();
                    break;
            }
        }
    }
}
