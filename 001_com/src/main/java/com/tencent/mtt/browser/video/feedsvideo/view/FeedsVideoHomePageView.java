/*
 * Builds a vertical screen with a gradient title bar on top and, below it, a pager holding two
 * feed pages. The title bar has an avatar, two text tabs and a search icon. Swiping is turned off,
 * so pages change only when a tab is tapped. A tab tap moves the pager and records the shown page
 * in currentPage. The pager's page-selected callback then deactivates the other page, activates
 * the chosen one and dims the unselected tab label. Window, pause, resume and back events go only
 * to currentPage, destroy reaches every page, and the title bar redraws the avatar when the login
 * state changes.
 */
package com.tencent.mtt.browser.video.feedsvideo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.facade.AccountUIListener;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.video.feedsvideo.page.FeedsItemView;
import com.tencent.mtt.browser.video.feedsvideo.page.VideoPageParams;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.mtt.uifw2.base.ui.viewpager.QBPagerAdapter;
import com.tencent.mtt.uifw2.base.ui.viewpager.QBViewPager;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;


import java.util.ArrayList;
import java.util.List;
import com.tencent.xiafan.R;

public class FeedsVideoHomePageView extends QBLinearLayout implements FeedsItemView {
    private View currentPage;
    /**
     * Horizontal padding unit for the tab labels; the outer edge of the first and last tab gets
     * twice this value.
     */
    final int P = ResourceUtils.getDimensionPixelSize(R.dimen.tab_padding);
    /**
     * Used by the title bar as the outer margin of the avatar and search icon slots, not as a
     * width.
     */
    final int W = ResourceUtils.getDimensionPixelSize(R.dimen.icon_margin);
    final int tabTextSize = ResourceUtils.getDimensionPixelSize(R.dimen.tab_text_size);
    /**
     * Used as the pixel size of the avatar and search images and of the avatar bitmap requested
     * from the account service.
     */
    final int tabHeight = ResourceUtils.getDimensionPixelSize(R.dimen.video_page_topbar_height);
    /**
     * Used as both width and height of the two icon slots in the title bar.
     */
    final int tabSidePadding = ResourceUtils.getDimensionPixelSize(R.dimen.icon_size);
    final int titleBarHeight = ResourceUtils.getDimensionPixelSize(R.dimen.title_bar_height);
    private HomePagerAdapter pagerAdapter;
    private NoSwipeViewPager viewPager;
    private FeedsVideoTitleBar pageContext;
    /**
     * Index order must match the pages added in initViews, so label 0 drives page 0; the array
     * length sets how many tab labels are built.
     */
    private final String[] tabTitles = {"推荐", "关注"};
    /**
     * View IDs for the tab labels, read in step with tabTitles, so it must be at least as long.
     */
    private final int[] tabIds = {1, 2};
    /**
     * Starting page and tab, read during construction to set the pager, currentPage and the first
     * tab alpha.
     */
    private int selectedIndex = 0;
    private Context context;
    private OnClickListener titleClickListener;
    private VideoPageParams host;

    /**
     * Sets host.container to this view before initViews builds the pages, so each page receives a
     * host whose container is already filled in.
     */
    public FeedsVideoHomePageView(VideoPageParams host) {
        super(host.context);
        this.host = host;
        this.host.container = this;
        this.context = host.context;

        initViews();
    }

    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        // The title bar is built before viewPager is assigned; it reads viewPager only inside its
        // click handler, so by the time a tab is tapped the pager exists.
        pageContext = new FeedsVideoTitleBar(context);
        addView(pageContext);

        viewPager = new NoSwipeViewPager(context);
        // Adding order fixes the tab mapping: position 0 is the H5 feed view and position 1 is the
        // follow view.
        List<View> children = new ArrayList<View>(tabTitles.length);
        children.add(new H5FeedsVideoRootView(host));
        children.add(new FollowVideoView(host));
        pagerAdapter = new HomePagerAdapter(children);
        viewPager.setAdapter(pagerAdapter);
        // Page changes come only from setCurrentItem calls in the title bar, because the pager
        // ignores touch gestures.
        viewPager.setOnPageChangeListener(new QBViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                LogUtils.d("fvdev-VideoHomePageView", "onPageSelected|" + i);
                // Switches the active state first and then updates the tab alpha, so the labels
                // follow the page that was actually selected.
                selectPage(i);
                pageContext.updateTabAlpha(i);
            }

            @Override
            public void onPageScrollStateChanged(int i, int i1) {
            }
        });
        // currentPage is assigned directly here rather than left to the listener, because the
        // lifecycle forwarding methods rely on it from the start.
        viewPager.setCurrentItem(selectedIndex);
        currentPage = pagerAdapter.getViewAt(selectedIndex);
        pageContext.updateTabAlpha(selectedIndex);

        addView(viewPager);
    }

    /**
     * The title bar reads this field once, in its constructor, to pick the avatar's click
     * listener.
     */
    public void setTitleClickListener(OnClickListener titleClickListener) {
        this.titleClickListener = titleClickListener;
    }

    /**
     * Deactivates every page except index, then activates index, so at most one page is active. An
     * out-of-range index leaves all pages deactivated. Views that are not FeedsItemView are
     * skipped.
     */
    private void selectPage(int index) {
        List<View> views = pagerAdapter.getViews();
        if (views != null) {
            int size = views.size();
            for (int i = 0; i < size; i++) {
                if (views.get(i) instanceof FeedsItemView) {
                    if (index != i) {
                        ((FeedsItemView) views.get(i)).deactivate();
                    }
                }
            }
            // Range check keeps views.get from throwing when the pager reports a position outside
            // the list.
            if (index >= 0 && index < size) {
                if (views.get(index) instanceof FeedsItemView) {
                    ((FeedsItemView) views.get(index)).activate();
                }
            }
        }
    }

    @Override
    public View getView() {
        return null;
    }

    /**
     * Destroys every page in the adapter, not only currentPage; the list itself is left in place.
     */
    @Override
    public void destroy() {
        LogUtils.d("fvdev-VideoHomePageView", "destroy");
        if (pagerAdapter != null) {
            List<View> views = pagerAdapter.getViews();
            if (views != null && !views.isEmpty()) {
                for (View view : views) {
                    if (view instanceof FeedsItemView) {
                        ((FeedsItemView) view).destroy();
                    }
                }
            }
        }
    }

    /**
     * These forwarding methods reach only currentPage, so the page that is not shown gets no
     * window, pause or resume events.
     */
    @Override
    public void onWindowDeActive() {
        LogUtils.d("fvdev-VideoHomePageView", "onWindowDeActive");
        if (currentPage instanceof FeedsItemView) {
            ((FeedsItemView) currentPage).onWindowDeActive();
        }
    }

    @Override
    public void onWindowActive() {
        LogUtils.d("fvdev-VideoHomePageView", "onWindowActive");
        if (currentPage instanceof FeedsItemView) {
            ((FeedsItemView) currentPage).onWindowActive();
        }
    }

    @Override
    public void deactivate() {
        LogUtils.d("fvdev-VideoHomePageView", "deActive");
        if (currentPage instanceof FeedsItemView) {
            ((FeedsItemView) currentPage).deactivate();
        }
    }

    @Override
    public void activate() {
        LogUtils.d("fvdev-VideoHomePageView", "active");
        if (currentPage instanceof FeedsItemView) {
            ((FeedsItemView) currentPage).activate();
        }
    }

    @Override
    public void onPause() {
        if (currentPage instanceof FeedsItemView) {
            ((FeedsItemView) currentPage).onPause();
        }
    }

    @Override
    public void onResume() {
        if (currentPage instanceof FeedsItemView) {
            ((FeedsItemView) currentPage).onResume();
        }
    }

    /**
     * 将返回键交给当前页面处理
     */
    @Override
    public boolean handleBackPressed() {
        // When currentPage is not a FeedsItemView (including when it is null), this returns false
        // so the caller handles back itself.
        if (currentPage instanceof FeedsItemView) {
            return ((FeedsItemView) currentPage).handleBackPressed();
        }
        return false;
    }

    @Override
    public int getPreferredHeight() {
        return ResourceUtils.getColor(R.color.home_page_color);
    }

    // touchEnabled 始终为 false，禁止手势滑动切换页面
    class NoSwipeViewPager extends QBViewPager {
        /**
         * Never set to true in this class, so both touch hooks below always take the early return.
         */
        private boolean touchEnabled = false;

        public NoSwipeViewPager(Context context) {
            super(context);
        }

        /**
         * Returning false from both hooks means the pager neither consumes nor intercepts
         * gestures. Child pages still receive touches, and pages change only through
         * setCurrentItem.
         */
        @Override
        public boolean onTouchEvent(MotionEvent arg0) {
            if (!touchEnabled)
                return false;
            return super.onTouchEvent(arg0);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent arg0) {
            if (!touchEnabled)
                return false;
            return super.onInterceptTouchEvent(arg0);
        }
    }

    /**
     * Serves a fixed list of prebuilt page views. instantiateItem returns the view itself as the
     * page key, which is why isViewFromObject compares by identity.
     */
    class HomePagerAdapter extends QBPagerAdapter {

        private List<View> views;

        public HomePagerAdapter(List<View> children) {
            views = children;
        }

        public List<View> getViews() {
            return views;
        }

        /**
         * Returns null for a null list or an out-of-range index; for example, getViewAt(2) with
         * two pages gives null.
         */
        public View getViewAt(int index) {
            return (views != null && index >= 0 && index < views.size()) ? views.get(index) : null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view from the container; it stays in the list, so the same
            // instance is added again when the page comes back.
            if (views != null && position >= 0 && position < views.size()) {
                container.removeView(views.get(position));
            } else {
                super.destroyItem(container, position, object);
            }
        }

        @Override
        public int getCount() {
            return views != null ? views.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object result;
            if (views != null && position >= 0 && position < views.size()) {
                container.addView(views.get(position));
                result = views.get(position);
            } else {
                // Positions outside the list fall back to the superclass behaviour.
                result = super.instantiateItem(container, position);
            }
            return result;
        }
    }

    /**
     * Lays children out left to right as avatar, weighted spacer, tab labels, weighted spacer and
     * search icon. The two equal spacers keep the tabs centred between the icons.
     */
    class FeedsVideoTitleBar extends QBLinearLayout implements OnClickListener, AccountUIListener {
        private List<QBTextView> tabViews;
        private final int titleSidePadding = FeedsVideoHomePageView.this.tabSidePadding;
        private final int avatarSizePx = FeedsVideoHomePageView.this.tabHeight;
        private QBImageView avatarView;
        private QBImageView settingsView;
        private boolean isLoggedIn;

        public FeedsVideoTitleBar(Context context) {
            super(context);
            // Registers as an account UI listener so that onLoginSuccess can refresh the avatar.
            QBContext.getInstance().getService(IAccountService.class).addUIListener(this);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, titleBarHeight);
            params.gravity = Gravity.TOP;
            this.setLayoutParams(params);
            this.setOrientation(LinearLayout.HORIZONTAL);
            this.setGravity(Gravity.CENTER_VERTICAL);
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BR_TL, new int[]{0xffdd2452, 0xfff42c3b});
            this.setBackgroundDrawable(gradientDrawable);

            // These local names shadow the outer fields with different meanings: W is the icon
            // slot size (outer tabSidePadding), BP is the image size (outer tabHeight), and BS is
            // the side margin (outer W).
            int W = titleSidePadding;
            int P = FeedsVideoHomePageView.this.P;
            int BP = avatarSizePx;
            int BS = FeedsVideoHomePageView.this.W;
            // Avatar view that, while isLoggedIn is true, strokes a light ring over the normal
            // image draw.
            avatarView = new QBImageView(context) {
                Paint mRingPaint;
                float centerX = 0;
                float centerY = 0;
                float radius = 0;
                float mRingWidth = 3;
                int ringGap = 6;
                Path mPath;

                {
                    mRingPaint = new Paint();
                    mRingPaint.setAntiAlias(true);
                    mRingPaint.setColor(0xffe1e6ef);
                    mRingPaint.setStyle(Paint.Style.STROKE);
                    mRingPaint.setStrokeWidth(mRingWidth);
                    mPath = new Path();
                }

                @Override
                protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                    super.onSizeChanged(w, h, oldw, oldh);
                    centerX = w / 2.0f;
                    centerY = h / 2.0f;
                    // For a square 96 by 96 view, w < h is false, so radius = 48 - 1.5 - 6 = 40.5
                    // and the ring sits inside the bounds. A view taller than it is wide takes
                    // half its width as the radius.
                    radius = w < h ? centerX : centerY - mRingWidth / 2 - ringGap;
                }

                @Override
                protected void onDraw(Canvas canvas) {
                    if (isLoggedIn) {
                        super.onDraw(canvas);
                        canvas.drawCircle(centerX, centerY, radius, mRingPaint);
                        // Requests another draw after every draw while logged in, so the view
                        // keeps redrawing as long as it is shown.
                        this.invalidate();
                    } else {
                        super.onDraw(canvas);
                    }

                }
            };
            // The dot stays on until onClick copies key_new_version_md5 into
            // key_new_version_md5_icon, which makes the two strings equal.
            boolean isNewVersion = PublicSettingManager2.getInstance().getBoolean("key_is_new_version", false);
            String newVersion = PublicSettingManager2.getInstance().getString("key_new_version_md5", "");
            String md5 = PublicSettingManager2.getInstance().getString("key_new_version_md5_icon", "");
            if (isNewVersion && !newVersion.equals(md5)) { // 有新版本且尚未点击查看，显示小红点
                avatarView.setNeedTopRightIcon(true);
            } else {
                avatarView.setNeedTopRightIcon(false);
            }
            avatarView.setImageSize(BP, BP);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(W, W);
            params1.leftMargin = BS;
            avatarView.setLayoutParams(params1);
            avatarView.setScaleType(ImageView.ScaleType.CENTER);
            // The listener is chosen once, here; a listener passed to setTitleClickListener after
            // this point is not applied to the avatar.
            if (titleClickListener != null) {
                avatarView.setOnClickListener(titleClickListener);
            } else {
                avatarView.setOnClickListener(this);
            }
            this.addView(avatarView);

            // Both spacers share this weight-1 params object, so they split the leftover width
            // equally.
            LinearLayout.LayoutParams sideParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            View sideSpace1 = new View(context);
            sideSpace1.setLayoutParams(sideParams);
            this.addView(sideSpace1);

            LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            tabViews = new ArrayList<>(FeedsVideoHomePageView.this.tabTitles.length);
            for (int i = 0; i < FeedsVideoHomePageView.this.tabTitles.length; i++) {
                QBTextView textView = new QBTextView(context);
                textView.setId(FeedsVideoHomePageView.this.tabIds[i]);
                textView.setLayoutParams(tabParams);
                textView.setTextSize(FeedsVideoHomePageView.this.tabTextSize);
                textView.setGravity(Gravity.CENTER);
                // Only the outer edges get P << 1. With two tabs, the first tab gets 2P left and P
                // right, and the second gets P left and 2P right; a single tab would get 2P on
                // both sides.
                if (i == 0 && i == FeedsVideoHomePageView.this.tabTitles.length - 1) {
                    textView.setPadding(P << 1, 0, P << 1, 0);
                } else if (i == 0) {
                    textView.setPadding(P << 1, 0, P, 0);
                } else if (i == FeedsVideoHomePageView.this.tabTitles.length - 1) {
                    textView.setPadding(P, 0, P << 1, 0);
                } else {
                    textView.setPadding(P, 0, P, 0);
                }
                textView.setTextColorNormalIds(R.color.title_bar_text);

                // Initial alpha mirrors updateTabAlpha: full for the selected tab and half for the
                // others.
                if (FeedsVideoHomePageView.this.selectedIndex == i) {
                    textView.setAlpha(1f);
                } else {
                    textView.setAlpha(0.5f);
                }

                textView.setText(FeedsVideoHomePageView.this.tabTitles[i]);
                // Tab taps go to onClick, which finds the tab's position with tabViews.indexOf.
                textView.setOnClickListener(this);
                this.addView(textView);
                tabViews.add(textView);
            }

            View sideSpace2 = new View(context);
            sideSpace2.setLayoutParams(sideParams);
            this.addView(sideSpace2);

            settingsView = new QBImageView(context);
            settingsView.setImageSize(BP, BP);
            settingsView.setImageBitmap(ResourceUtils.getBitmap(R.drawable.search_icon));
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(W, W);
            params2.rightMargin = BS;
            settingsView.setLayoutParams(params2);
            settingsView.setScaleType(ImageView.ScaleType.CENTER);
            settingsView.setOnClickListener(this);

            this.addView(settingsView);

            // Login state is read in a task posted to the main-thread executor, so no avatar image
            // is set until that task runs.
            refreshLoginState();
        }

        /**
         * 更新Tab的透明度
         */
        public List<QBTextView> updateTabAlpha(int index) {
            // Sets every tab except index to alpha 0.5, then sets index to 1. An out-of-range
            // index leaves all tabs dimmed. Returns the list the bar itself uses.
            if (tabViews != null) {
                int size = tabViews.size();
                for (int i = 0; i < size; i++) {
                    if (index != i) {
                        tabViews.get(i).setAlpha(0.5f);
                    }
                }

                // Without this check, an index such as -1 would make tabViews.get throw.
                if (index >= 0 && index < size) {
                    tabViews.get(index).setAlpha(1f);
                }
            }

            return tabViews;
        }

        /**
         * When logged in, asks the account service for the user's large icon at avatarSizePx
         * square, crops it to a circle, and shows the default avatar if no usable bitmap results.
         * When logged out, it shows the default avatar directly.
         */
        private void updateAvatar(boolean loginSuccess) {
            if (loginSuccess) {
                if (avatarView != null) {
                    IAccountService mService = QBContext.getInstance().getService(
                            IAccountService.class);
                    Bitmap userIcon = null;
                    if (mService != null) {
                        userIcon = mService.getCurrentUserBigIcon(false, avatarSizePx, avatarSizePx, 0);
                        userIcon = toCircleBitmap(userIcon);
                    }
                    // A recycled bitmap cannot be drawn, so it is treated like a missing icon.
                    if (userIcon == null || userIcon.isRecycled()) {
                        avatarView.setImageBitmap(ResourceUtils.getBitmap(R.drawable.default_avatar));
                    } else {
                        avatarView.setImageBitmap(userIcon);
                    }
                }
            } else {
                avatarView.setImageBitmap(ResourceUtils.getBitmap(R.drawable.default_avatar));
            }
            invalidate();
        }

        /**
         * Returns without any change if the account service is absent. Otherwise it updates
         * isLoggedIn and the avatar on the main thread.
         */
        private void refreshLoginState() {
            final IAccountService service = QBContext.getInstance().getService(IAccountService.class);
            if (service == null) return;
            BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
                @Override
                public void run() {
                    if (service != null) {
                        AccountInfo info = service.getCurrentUserInfo();
                        if (info != null && info.isLogined()) {
                            // isLoggedIn is set before updateAvatar, so the ring drawn in onDraw
                            // matches the new picture.
                            isLoggedIn = true;
                            updateAvatar(true);
                        } else {
                            isLoggedIn = false;
                            updateAvatar(false);
                        }
                    }
                }
            });
        }

        @Override
        public void onLoginSuccess() {
            LogUtils.d("fvdev-VideoHomePageView.FeedsVideoTitleBar", "onLoginSuccess");
            refreshLoginState();
        }

        @Override
        public void onLoginFailed(int i, String s) {

        }

        /**
         * Returns a new ARGB_8888 bitmap the same size as the source, showing only a centred
         * circle whose radius is half the shorter side. For example, a 120 by 80 icon gives centre
         * (60, 40) and radius 40.
         */
        private Bitmap toCircleBitmap(Bitmap bitmap) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int h = width >> 1;
            int v = height >> 1;
            int r = h < v ? h : v;

            Bitmap circleBitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(circleBitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            Rect rect = new Rect(0, 0, width, height);
            // Clears the canvas to transparent so that everything outside the circle stays
            // see-through.
            canvas.drawARGB(0, 0, 0, 0);
            canvas.drawCircle(h, v, r, paint);

            // SRC_IN keeps source pixels only where the circle was already painted, which crops
            // the icon to that circle.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
            return circleBitmap;
        }

        /**
         * Avatar: marks the new-version dot as seen by copying the version key, then opens the
         * user centre. Search icon: opens search. Any other view: treated as a tab that moves the
         * pager.
         */
        @Override
        public void onClick(View v) {
            if (v == avatarView) {// 跳转到用户中心
                PublicSettingManager2.getInstance().setString("key_new_version_md5_icon",
                        PublicSettingManager2.getInstance().getString("key_new_version_md5", ""));
                new WindowRequest("qb://usercenter").setOpenType(1).setSource((byte) 0).setAnimated(true).open();
            } else if (v == settingsView) { // 搜索按钮
                new WindowRequest("xf://search").setOpenType(1).setSource((byte) 0).setAnimated(true).open();
            } else {
                // indexOf returns -1 for a view that is not in tabViews, and such a click is
                // ignored.
                int i = tabViews.indexOf(v);
                LogUtils.d("fvdev-VideoHomePageView.FeedsVideoTitleBar", "onClick|idx:" + i);
                if (i >= 0) {
                    if (viewPager != null) {
                        // currentPage is set here, on the tab tap path; selectPage and the tab
                        // alpha update follow from onPageSelected.
                        viewPager.setCurrentItem(i);
                        currentPage = pagerAdapter.getViewAt(i);
                    }
                }
            }
        }
    }
}
