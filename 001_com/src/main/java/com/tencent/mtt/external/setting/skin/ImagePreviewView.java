/*
 * Shows a full-screen window that previews an image file inside a masked frame, and on apply draws
 * the zoomable preview into a bitmap that is handed to SkinManager. The constructor computes
 * sizes, then start locks rotation, builds the view tree, fades the frame in and posts a delayed
 * load to workerHandler. Decoding runs off the main thread in loadImage. Its results return as
 * messages to uiHandler on the main looper, which sets the bitmap, enables apply and stops the
 * spinner. Apply blocks touches, captures after 100 ms and dismisses after 500 ms. dismiss removes
 * the window, releases rotation and calls closeCallback only after apply.
 */
package com.tencent.mtt.external.setting.skin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.base.resource.ImageRegions;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.base.ui.zoom.ZoomImageView;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.mtt.external.setting.facade.IRotateScreenManagerService;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.BaseSettings;
import com.tencent.mtt.uifw2.base.ui.animation.compat.QBViewPropertyAnimator;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewHelper;
import com.tencent.mtt.uifw2.base.ui.gfw.effect.RippleEffect;
import com.tencent.mtt.uifw2.base.ui.widget.ImageResIds;
import com.tencent.mtt.uifw2.base.ui.widget.BottomShadowView;
import com.tencent.mtt.uifw2.base.ui.widget.QBCheckBox;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBLoadingView;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import com.tencent.xiafan.R;

public final class ImagePreviewView extends QBRelativeLayout {
    /**
     * Called by dismiss with an empty Message, and only when the apply button set closeRequested;
     * closing with back or the back key skips it.
     */
    public Handler.Callback closeCallback;
    /**
     * Handles only the image-load message on a background looper; start creates it and
     * onDetachedFromWindow clears it, so any later use must check for null.
     */
    Handler workerHandler;
    private Context context;
    ZoomImageView previewImage;
    private String imagePath;
    private QBImageView topImage;
    private QBImageView bottomImage;
    private QBRelativeLayout imageOverlay;
    private QBLinearLayout imageColumn;
    private QBLinearLayout middleRow;
    private QBLinearLayout rootLayout;
    private BottomShadowView topBar;
    private BottomShadowView leftStrip;
    private BottomShadowView rightStrip;
    private BottomShadowView bottomBar;
    private QBRelativeLayout footer;
    private QBRelativeLayout footerRow;
    private QBRelativeLayout loadingHolder;
    private QBLoadingView loadingView;
    private QBCheckBox backButton;
    private QBCheckBox titleView;
    private QBCheckBox closeButton;
    private Drawable topDrawable;
    private Drawable bottomDrawable;
    /**
     * While true, requestLayout calls on this view are dropped.
     */
    private boolean layoutFrozen;
    /**
     * Cleared on the first touch of previewImage, so the zoom hint toast appears at most once per
     * view.
     */
    private Boolean showTouchHint = true;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private int imageWidth = 0;
    private int contentHeight = 0;
    private int topImageHeight;
    private int bottomImageHeight;
    private int topOffset = 0;
    private int titleTopPadding = 0;
    private int buttonPadding = 0;
    /**
     * Set to false by the apply click; dispatchTouchEvent then swallows every touch until the
     * window closes.
     */
    boolean interactive = true;
    boolean overlayVisible = false;
    boolean closeRequested = false;
    boolean reported = false;
    /**
     * Assigned by loadImage on the worker looper before the show message is posted, read by
     * UiHandler, and recycled on detach.
     */
    Bitmap previewBitmap = null;
    Handler uiHandler = new UiHandler();

    public ImagePreviewView(Context context, String imagePath) {
        super(context);
        this.context = context;
        this.imagePath = imagePath;

        // When ScreenUtils reports landscape, its width and height are swapped before initSizes
        // uses them.
        if (!ScreenUtils.isLandscape()) {
            screenWidth = ScreenUtils.getScreenWidth();
            screenHeight = ScreenUtils.getScreenHeight();
        } else {
            screenWidth = ScreenUtils.getScreenHeight();
            screenHeight = ScreenUtils.getScreenWidth();
        }

        // initSizes must run before start, because buildViews reads every size field and both
        // frame drawables.
        initSizes();
        start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Removing pending messages keeps a load that has not started yet from running after the
        // window is gone.
        if (workerHandler != null) {
            workerHandler.removeCallbacksAndMessages(null);
            workerHandler = null;
        }

        // Only a live bitmap is recycled, and the field is cleared so a later detach does nothing.
        if (previewBitmap != null) {
            if (!previewBitmap.isRecycled()) {
                previewBitmap.recycle();
            }
            previewBitmap = null;
        }
    }

    public void requestLayout() {
        if (layoutFrozen)
            return;
        super.requestLayout();
    }

    private void initSizes() {
        // Example with a 1080 x 1920 screen and a 60 px status bar: height becomes 1860, topOffset
        // = 372 - 108 = 264, imageWidth = 864 and contentHeight = 1488.
        screenHeight -= BaseSettings.getInstance().getStatusBarHeight();
        topOffset = screenHeight * 2 / 10 - screenWidth / 10;
        buttonPadding = ResourceUtils.getDimensionPixelSize(R.dimen.preview_button_padding);
        imageWidth = screenWidth * 8 / 10;
        contentHeight = screenHeight * 8 / 10;

        // topOffset is negative only when screenWidth exceeds twice the usable height; it is
        // clamped because it is used as a view height and a margin.
        if (topOffset < 0) {
            topOffset = 0;
        }

        titleTopPadding = (topOffset - ResourceUtils.getDimensionPixelOffset(R.dimen.preview_bar_height)) / 2;
        if (titleTopPadding < 0) {
            titleTopPadding = 0;
        }

        // Both frame regions are 480 units wide, so heights scale by imageWidth / 480 with integer
        // division. Continuing the example: 1488 * 480 / 864 = 826, minus 64 gives 762, below the
        // cap; topImageHeight = 864 * 762 / 480 = 1371 and bottomImageHeight = 115, which together
        // come close to contentHeight.
        int imageHeightNormal = contentHeight * 480 / imageWidth - 64;
        // The cap keeps the top region from going past 789, the offset at which the bottom region
        // is cut.
        if (imageHeightNormal > 789) {
            imageHeightNormal = 789;
        }

        topImageHeight = imageWidth * imageHeightNormal / 480;
        bottomImageHeight = imageWidth * 64 / 480;

        // Top and bottom parts of the frame are cut as regions of one drawable
        ImageRegions.regions.put(34334909, new int[]{R.drawable.preview_frame, 0, 0, 480, imageHeightNormal});
        ImageRegions.regions.put(34334910, new int[]{R.drawable.preview_frame, 0, 789, 480, 64});

        // The regions are registered just above under these ids, so the put calls must come before
        // these lookups.
        topDrawable = ResourceUtils.getDrawable(34334909);
        bottomDrawable = ResourceUtils.getDrawable(34334910);
    }

    /**
     * Builds a mask of four strips around an imageWidth x contentHeight hole, the two frame images
     * inside the hole, a title bar with back and apply buttons, a loading spinner, and
     * previewImage. previewImage is added to this view first, so the mask and the title bar draw
     * over it.
     */
    private void buildViews() {
        setBackgroundColor(ResourceUtils.getColor(R.color.preview_background));

        int stripColor = ResourceUtils.getColor(R.color.preview_mask);

        // Root layout (vertical) containing top bar, middle row, bottom bar
        rootLayout = new QBLinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        // Top spacer
        topBar = new BottomShadowView(context);
        topBar.setBackgroundColor(stripColor);
        rootLayout.addView(topBar, new RelativeLayout.LayoutParams(-1, topOffset));

        // Middle row (horizontal)
        middleRow = new QBLinearLayout(context);
        middleRow.setOrientation(LinearLayout.HORIZONTAL);
        rootLayout.addView(middleRow, new RelativeLayout.LayoutParams(-1, contentHeight));

        // Left spacer
        leftStrip = new BottomShadowView(context);
        leftStrip.setBackgroundColor(stripColor);
        // The left strip takes screenWidth / 10, so the hole starts at that x, which is the same
        // left margin previewImage gets below.
        middleRow.addView(leftStrip, new RelativeLayout.LayoutParams(screenWidth / 10, -1));

        // Image container (vertical)
        imageColumn = new QBLinearLayout(context);
        imageColumn.setOrientation(LinearLayout.VERTICAL);
        middleRow.addView(imageColumn, new RelativeLayout.LayoutParams(imageWidth, contentHeight));

        // Top overlay image
        topImage = new QBImageView(context);
        topImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (topDrawable != null) {
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(imageWidth, topImageHeight);
            topImage.setLayoutParams(p);
            topImage.setImageDrawable(topDrawable);
        }
        imageColumn.addView(topImage);

        // Image overlay layout
        imageOverlay = new QBRelativeLayout(context);
        // imageOverlay fills the space in imageColumn below topImage, so the bottom rule on
        // bottomImage applies within that overlay.
        imageColumn.addView(imageOverlay, new RelativeLayout.LayoutParams(-1, -1));

        // Bottom overlay image
        bottomImage = new QBImageView(context);
        bottomImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (bottomDrawable != null) {
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(imageWidth, bottomImageHeight);
            // ALIGN_PARENT_BOTTOM pins the bottom frame to the bottom of the window.
            p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomImage.setLayoutParams(p);
            bottomImage.setImageDrawable(bottomDrawable);
            bottomImage.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        imageOverlay.addView(bottomImage);

        // Hide overlays initially
        topImage.setVisibility(INVISIBLE);
        bottomImage.setVisibility(INVISIBLE);

        // Right spacer
        rightStrip = new BottomShadowView(context);
        rightStrip.setBackgroundColor(stripColor);
        // MATCH_PARENT here and for bottomBar takes whatever width or height is left, so rounding
        // in the size math leaves no unmasked gap.
        middleRow.addView(rightStrip, new RelativeLayout.LayoutParams(-1, -1));

        // Bottom spacer
        bottomBar = new BottomShadowView(context);
        bottomBar.setBackgroundColor(stripColor);
        rootLayout.addView(bottomBar, new RelativeLayout.LayoutParams(-1, -1));

        // Overlay holding the title bar and the loading view
        footer = new QBRelativeLayout(context);

        // Title bar (back, title, apply)
        footerRow = new QBRelativeLayout(context);
        RelativeLayout.LayoutParams footerParams = new RelativeLayout.LayoutParams(-1, ResourceUtils.getDimensionPixelOffset(R.dimen.preview_bar_height));
        footerRow.setLayoutParams(footerParams);
        footerRow.setBackgroundColor(ResourceUtils.getColor(R.color.preview_bar_background));
        footer.addView(footerRow);

        // Loading view container
        loadingHolder = new QBRelativeLayout(context);
        footer.addView(loadingHolder, new RelativeLayout.LayoutParams(-1, -1));

        // Loading spinner
        loadingView = new QBLoadingView(context, (byte) 2, (byte) 2, (byte) 2, false);
        RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(-2, -2);
        // The spinner is centered in the holder. It spins until the load finishes.
        loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingView.setLayoutParams(loadingParams);
        loadingHolder.addView(loadingView);
        // The spinner starts as soon as it exists and stops only when uiHandler gets the hide
        // message that loadImage posts.
        showLoading();

        // Back button
        backButton = new QBCheckBox(context);
        backButton.setFocusable(true);
        backButton.setContentDescription(ResourceUtils.getString(R.string.back_description));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back dismisses after 100 ms without setting closeRequested, so no bitmap is
                // captured and closeCallback is not called.
                uiHandler.sendEmptyMessageDelayed(327683, 100L);
            }
        });
        backButton.setImageNormalPressDisableIds(R.drawable.back_icon, R.color.preview_back_icon, 0, R.color.preview_button);
        backButton.setFocusable(true);
        RelativeLayout.LayoutParams backButtonParams = new RelativeLayout.LayoutParams(ResourceUtils.getDimensionPixelSize(R.dimen.preview_button_width), ResourceUtils.getDimensionPixelSize(R.dimen.preview_bar_height));
        // The back button sits at the left, centered vertically; the apply button below mirrors it
        // on the right.
        backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backButton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        backButton.setLayoutParams(backButtonParams);
        backButton.setPadding(buttonPadding, 0, 0, 0);
        footerRow.addView(backButton);

        RippleEffect backButtonAnim = new RippleEffect(653324528);
        backButtonAnim.attachToView(backButton, false, ScreenUtils.getSdkVersion() > 10);

        // Title text
        titleView = new QBCheckBox(context);
        titleView.setText(ResourceUtils.getString(R.string.preview_title));
        titleView.setTextColorNormalIds(R.color.title_text);
        titleView.setTextSize(ResourceUtils.getDimensionPixelOffset(R.dimen.title_text_size));
        titleView.setFocusable(true);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ResourceUtils.getDimensionPixelOffset(R.dimen.preview_title_width), ResourceUtils.getDimensionPixelOffset(R.dimen.preview_bar_height));
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleView.setLayoutParams(titleParams);
        footerRow.addView(titleView);

        // Apply button, clickable once the image is loaded
        closeButton = new QBCheckBox(context);
        closeButton.setFocusable(true);
        closeButton.setContentDescription(ResourceUtils.getString(R.string.apply_description));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Touches are blocked at once, the preview is drawn into the skin bitmap after 100
                // ms, and the window closes after 500 ms, so the capture runs while the view is
                // still attached and sized.
                interactive = false;
                closeRequested = true;
                MttToaster.show(ResourceUtils.getString(R.string.preview_applied), 0);
                uiHandler.sendEmptyMessageDelayed(327682, 100L);
                uiHandler.sendEmptyMessageDelayed(327683, 500L);
            }
        });
        closeButton.setText(ResourceUtils.getString(R.string.apply_text));
        closeButton.setTextColorNormalPressDisableIds(R.color.preview_button, R.color.preview_button, ImageResIds.DISABLED_TEXT_COLOR, 102);
        closeButton.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.button_text_size));
        closeButton.setFocusable(true);
        // setOnClickListener makes a view clickable, so this call must come after it; apply stays
        // disabled until the show message re-enables it along with the decoded bitmap.
        closeButton.setClickable(false);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(ResourceUtils.getDimensionPixelSize(R.dimen.preview_button_width), ResourceUtils.getDimensionPixelOffset(R.dimen.preview_bar_height));
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButton.setLayoutParams(closeParams);
        closeButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        closeButton.setPadding(0, 0, buttonPadding, 0);
        footerRow.addView(closeButton);

        RippleEffect closeButtonAnim = new RippleEffect(653324528);
        closeButtonAnim.attachToView(closeButton, false, ScreenUtils.getSdkVersion() > 10);

        // Zoomable image preview below the mask
        setClipChildren(false);
        previewImage = new ZoomImageView(context) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                if (showTouchHint) {
                    MttToaster.show(ResourceUtils.getString(R.string.preview_zoom_hint), 0);
                    showTouchHint = false;
                }
                return super.onTouchEvent(event);
            }
        };
        previewImage.setScaleType(ImageView.ScaleType.MATRIX);
        RelativeLayout.LayoutParams previewParams = new RelativeLayout.LayoutParams(imageWidth, contentHeight);
        // The margins equal the left strip width and the topBar height, and the size equals the
        // hole, so the zoomable image lies exactly under the unmasked area.
        previewParams.setMargins(screenWidth * 1 / 10, topOffset, 0, 0);
        addView(previewImage, previewParams);

        // Add root layout and overlay to main container
        addView(rootLayout, new RelativeLayout.LayoutParams(-1, -1));
        // footer is added last, so the title bar and spinner draw above both the mask and the
        // preview.
        addView(footer, new RelativeLayout.LayoutParams(-1, -1));
    }

    public void start() {
        // Rotation is requested only for an Activity context; unlockOrientation releases it with
        // the same arguments.
        if (context instanceof Activity) {
            IRotateScreenManagerService service = QBContext.getInstance().getService(IRotateScreenManagerService.class);
            if (service != null) {
                service.requestRotate((Activity) context, 3, 1);
            }
        }

        if (workerHandler == null) {
            workerHandler = new WorkerHandler();
        }

        buildViews();
        // overlayVisible starts false, so this first toggle makes it true and fades the frame in.
        toggleOverlay();
        // The 300 ms delay lets the window and spinner appear before decoding begins on the worker
        // looper.
        workerHandler.sendEmptyMessageDelayed(327681, 300L);
    }

    public void unlockOrientation() {
        if (context instanceof Activity) {
            IRotateScreenManagerService service = QBContext.getInstance().getService(IRotateScreenManagerService.class);
            if (service != null) {
                service.cancelRotate((Activity) context, 3, 1);
            }
        }
    }

    public void captureBackground() {
        try {
            // Draws previewImage into an RGB_565 bitmap of the view's current size and passes it
            // to SkinManager. The drawing cache is turned off during the draw and then restored to
            // its earlier state. An out-of-memory error skips the skin update without notice.
            Bitmap bitmap = Bitmap.createBitmap(previewImage.getWidth(), previewImage.getHeight(), Bitmap.Config.RGB_565);
            if (bitmap != null && !bitmap.isRecycled()) {
                Canvas canvas = new Canvas(bitmap);
                boolean cache = previewImage.isDrawingCacheEnabled();
                previewImage.setDrawingCacheEnabled(false);
                previewImage.draw(canvas);
                previewImage.setDrawingCacheEnabled(cache);
                SkinManager.getInstance().applySkinBitmap(bitmap);
            }
        } catch (OutOfMemoryError e) {
        }
    }

    /**
     * Runs on the worker looper. Example: a 4000 x 3000 image goes through getZoomImage with a
     * limit of 2048, and the original is recycled; a 2048 x 1536 image is used as decoded, since
     * only sides above 2048 trigger scaling.
     */
    void loadImage() {
        if (!TextUtils.isEmpty(imagePath)) {
            Bitmap bitmap = null;
            InputStream inputStream = null;
            try {
                inputStream = FileUtils.openInputStream(new File(imagePath));
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
            } finally {
                // Without an opened stream there is nothing to show
                if (inputStream == null) {
                    MttToaster.show(ResourceUtils.getString(R.string.preview_load_failed), 0);
                    return;
                }
            }

            if (bitmap != null) {
                if (bitmap.getWidth() > 2048 || bitmap.getHeight() > 2048) {
                    try {
                        previewBitmap = BitmapUtils.getZoomImage(bitmap, 2048, imagePath);
                        bitmap.recycle();
                    } catch (OutOfMemoryError e) {
                        MttToaster.show(ResourceUtils.getString(R.string.preview_load_failed), 0);
                    }
                } else {
                    previewBitmap = bitmap;
                }
            }

            // The show message goes out before the hide message on the same main-looper queue, and
            // the hide message is sent whether or not decoding worked.
            if (previewBitmap != null) {
                uiHandler.sendEmptyMessage(327686);
            } else {
                MttToaster.show(ResourceUtils.getString(R.string.preview_load_failed), 0);
            }

            uiHandler.sendEmptyMessage(327685);

            // The stream is closed only after both messages are posted.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(VISIBLE);
            loadingView.startLoading();
        }
    }

    void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(INVISIBLE);
            loadingView.stopLoading();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning true consumes the event without passing it to any child, so after apply
        // neither the buttons nor the zoom view react.
        if (!interactive)
            return true;
        return super.dispatchTouchEvent(event);
    }

    public void show() {
        // A full-screen, centered, translucent application window.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        params.format = PixelFormat.TRANSLUCENT;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.windowAnimations = R.style.preview_window_animation;
        // "window" is the value of Context.WINDOW_SERVICE.
        WindowManager wm = (WindowManager) context.getSystemService("window");
        try {
            if (getParent() != null) {
                wm.updateViewLayout(this, params);
            } else {
                wm.addView(this, params);
            }
        } catch (Exception e) {
        }
    }

    public void dismiss() {
        if (reported) {
            StatManager.getInstance().statUserBehavior("N446");
        }

        // Rotation is released first. Removing the view then leads to onDetachedFromWindow, which
        // drops pending loads and recycles previewBitmap. The callback runs last.
        unlockOrientation();

        // The parent check keeps a repeated call, such as one each for the back key's down and up
        // events, from removing the window twice.
        if (getParent() != null) {
            WindowManager wm = (WindowManager) context.getSystemService("window");
            wm.removeView(this);
        }

        if (closeCallback != null && closeRequested) {
            closeCallback.handleMessage(new Message());
        }
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            // dismiss runs for each back key event that reaches this view, and the event is still
            // passed on to super.
            case KeyEvent.KEYCODE_BACK:
                dismiss();
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    void toggleOverlay() {
        // Each call flips overlayVisible. Showing makes the frames visible before the fade so it
        // can be seen, while hiding waits for the fade to end before making them invisible.
        overlayVisible = !overlayVisible;
        if (overlayVisible) {
            bottomImage.setVisibility(VISIBLE);
            topImage.setVisibility(VISIBLE);
            fadeIn(bottomImage);
            fadeIn(topImage);
            // The stat event is logged each time the frame is shown, never on hide.
            StatManager.getInstance().statUserBehavior("N445");
        } else {
            fadeOut(bottomImage);
            fadeOut(topImage);
        }
    }

    private void fadeIn(final View view) {
        // Alpha is reset to 0 first so the 300 ms fade always starts from transparent, even if a
        // fade-out stopped partway.
        ViewHelper.setAlpha(view, 0.0f);
        QBViewPropertyAnimator.animate(view).alpha(1.0f).setDuration(300).withStartAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(VISIBLE);
            }
        }).start();
    }

    void fadeOut(final View view) {
        QBViewPropertyAnimator.animate(view).alpha(0.0f).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(INVISIBLE);
            }
        }).start();
    }

    /**
     * Bound to the main looper, so the capture, dismiss, spinner and bitmap work posted from click
     * listeners and from loadImage touches views only on the UI thread.
     */
    private class UiHandler extends Handler {
        public UiHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 327682:
                    captureBackground();
                    break;
                case 327683:
                    dismiss();
                    break;
                case 327685:
                    hideLoading();
                    break;
                case 327686:
                    // Zoom is enabled and the bitmap set before apply becomes clickable, so apply
                    // can only capture a loaded preview.
                    previewImage.setZoomEnabled(true);
                    previewImage.setImageBitmap(previewBitmap);
                    closeButton.setClickable(true);
                    break;
            }
        }
    }

    private class WorkerHandler extends Handler {
        public WorkerHandler() {
            // Uses the short-task looper from BrowserExecutorSupplier so decoding stays off the
            // main thread; only the load message is handled.
            super(BrowserExecutorSupplier.getLooperForRunShortTime());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 327681:
                    loadImage();
                    break;
            }
        }
    }
}
