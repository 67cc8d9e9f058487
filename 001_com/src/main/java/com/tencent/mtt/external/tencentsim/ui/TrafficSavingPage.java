/*
 * Builds a page that shows a saved-flow figure inside a drawn ring-and-circle badge, with two
 * captions below it. It can add a row showing a stored phone number, then a filler and a tappable
 * FAQ label. The whole view tree is built once from the constructor, so the flow value, the
 * settings and the skin flag are read only at construction and are not refreshed later. The page
 * itself is the click listener, and onClick tells the FAQ label apart by its view id, so faqViewId
 * and the case label in onClick have to stay equal.
 */
package com.tencent.mtt.external.tencentsim.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;


import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.nativeframework.NativePage;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.browser.window.templayer.TempLayerContainer;
import com.tencent.mtt.debug.FlowMonitor;
import com.tencent.mtt.external.tencentsim.TencentSimUtils;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.mtt.uifw2.base.ui.widget.BottomShadowView;
import com.tencent.mtt.uifw2.base.ui.widget.ImageResIds;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;

import java.util.Locale;
import com.tencent.xiafan.R;

public class TrafficSavingPage extends NativePage {

    /**
     * Id given to the FAQ label; onClick matches the literal 2 rather than this field, so changing
     * one means changing the other.
     */
    final int faqViewId = 2;
    /**
     * Field initializers run after the superclass constructor returns and before buildLayout, so
     * every dimension below is already resolved when the layout is built.
     */
    final int defaultSpacing = ResourceUtils
	    .getDimension(R.dimen.defaultSpacing);
    final int smallMargin = ResourceUtils
	    .getDimension(R.dimen.smallMargin);
    final int rowHeight = ResourceUtils
	    .getDimension(R.dimen.rowHeight);
    final int sidePadding = ResourceUtils
	    .getDimension(R.dimen.sidePadding);
    final int circleSize = ResourceUtils
	    .getDimension(R.dimen.circleSize);
    final int ringStrokeWidth = ResourceUtils
	    .getDimension(R.dimen.ringStrokeWidth);
    final int circleRadius = ResourceUtils
	    .getDimension(R.dimen.circleRadius);
    final int titleTopMargin = ResourceUtils
	    .getDimension(R.dimen.titleTopMargin);
    final int detailBottomMargin = ResourceUtils
	    .getDimension(R.dimen.detailBottomMargin);
    final int summaryTopMargin = ResourceUtils
	    .getDimension(R.dimen.summaryTopMargin);
    final int summaryBottomMargin = ResourceUtils
	    .getDimension(R.dimen.summaryBottomMargin);
    final int noteBottomMargin = ResourceUtils
	    .getDimension(R.dimen.noteBottomMargin);
    final int faqBottomMargin = ResourceUtils
	    .getDimension(R.dimen.faqBottomMargin);

    final int noteTextSize = ResourceUtils
	    .getDimension(R.dimen.noteTextSize);
    final int titleTextSize = ResourceUtils
	    .getDimension(R.dimen.titleTextSize);
    final int smallTextSize = ResourceUtils
	    .getDimension(R.dimen.smallTextSize);
    final int valueTextSize = ResourceUtils
	    .getDimension(R.dimen.valueTextSize);

    @Override
    public boolean coverToolbar() {
	return true;
    }

    /**
     * Passes the layout params and container to the base page, then builds the full view tree at
     * once.
     */
    public TrafficSavingPage(Context context, FrameLayout.LayoutParams lp,
	    TempLayerContainer parentContainer) {
	super(context, lp, parentContainer);
	buildLayout();
    }

    private void buildLayout() {
	final Context context = getContext();
	// Read once, so the choice between the inverse and pageBackground color ids is fixed for this
	// page's lifetime; only the colors those ids resolve to can change with a later skin switch.
	boolean wallpaperSkin = SkinManager.getInstance().isWallpaperSkin();

	// Vertical root that fills the page; children are added in order: title card, badge area,
	// optional phone row, filler, FAQ label.
	QBLinearLayout stage = new QBLinearLayout(context, false);
	stage.setLayoutParams(new ViewGroup.LayoutParams(
		ViewGroup.LayoutParams.MATCH_PARENT,
		ViewGroup.LayoutParams.MATCH_PARENT));
	stage.setOrientation(LinearLayout.VERTICAL);
	addView(stage);

	SimCardView simCardView = new SimCardView(context,
		ResourceUtils.getString(R.string.simPageTitle));
	if (wallpaperSkin)
	    simCardView.setBackgroundNormalIds(ImageResIds.DEFAULT_IMAGE,
		    R.color.inverse);
	else
	    simCardView.setBackgroundNormalIds(ImageResIds.DEFAULT_IMAGE,
		    R.color.pageBackground);
	stage.addView(simCardView);

	QBLinearLayout canvas = new QBLinearLayout(context);
	canvas.setLayoutParams(new LinearLayout.LayoutParams(
		ViewGroup.LayoutParams.MATCH_PARENT,
		ViewGroup.LayoutParams.WRAP_CONTENT));
	canvas.setOrientation(LinearLayout.VERTICAL);
	if (wallpaperSkin)
	    canvas.setBackgroundNormalIds(ImageResIds.DEFAULT_IMAGE,
		    R.color.inverse);
	else
	    canvas.setBackgroundNormalIds(ImageResIds.DEFAULT_IMAGE,
		    R.color.pageBackground);
	stage.addView(canvas);

	// Local copies captured by the anonymous frame subclass below.
	final int strokeWidth = ringStrokeWidth;
	final int radius = circleRadius;
	// ring with a filled circle inside, holding the saved traffic texts
	QBFrameLayout frame = new QBFrameLayout(context) {
	    Paint ring = new Paint();
	    Paint circle = new Paint();
	    // Inset by the stroke width on every side because a stroke is centered on its path: with
	    // circleSize 200 and stroke 10 the oval spans 10 to 190, and the stroke reaches 5 to 195,
	    // inside the 200-pixel frame.
	    RectF oval = new RectF(strokeWidth, strokeWidth, circleSize
		    - strokeWidth, circleSize - strokeWidth);
	    {
		ring.setColor(ResourceUtils.getColor(R.color.ringColor));
		ring.setAntiAlias(true);
		ring.setStyle(Paint.Style.STROKE);
		ring.setStrokeWidth(strokeWidth);

		circle.setColor(ResourceUtils
			.getColor(R.color.accent));
		circle.setAntiAlias(true);
	    }

	    // Shapes are painted before super.dispatchDraw so the child text views are drawn on top;
	    // the fill is centered at circleSize >> 1, for example 100 when circleSize is 200.
	    @Override
	    protected void dispatchDraw(Canvas canvas) {
		canvas.drawArc(oval, 0, 360, false, ring);
		canvas.drawCircle(circleSize >> 1, circleSize >> 1, radius,
			circle);
		super.dispatchDraw(canvas);
	    }

	    // Paint holds resolved color values rather than resource ids, so both colors must be
	    // looked up again here or the badge would keep the old skin's colors.
	    @Override
	    public void switchSkin() {
		ring.setColor(ResourceUtils.getColor(R.color.ringColor));
		circle.setColor(ResourceUtils
			.getColor(R.color.accent));
		super.switchSkin();
	    }
	};
	// Square frame of circleSize on each side, which matches the oval and circle geometry above.
	LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
		circleSize, circleSize);
	llp.topMargin = sidePadding;
	llp.gravity = Gravity.CENTER_HORIZONTAL;
	frame.setLayoutParams(llp);
	canvas.addView(frame);

	// Title sits at the top of the frame and the value row sits at its bottom, both centered
	// horizontally over the drawn circle.
	QBTextView usedTitle = new QBTextView(context);
	FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
		LinearLayout.LayoutParams.WRAP_CONTENT,
		LinearLayout.LayoutParams.WRAP_CONTENT);
	flp.topMargin = titleTopMargin;
	flp.gravity = Gravity.CENTER_HORIZONTAL;
	usedTitle.setLayoutParams(flp);
	usedTitle.setGravity(Gravity.CENTER);
	usedTitle.setTextSize(titleTextSize);
	usedTitle.setTextColorNormalIds(R.color.inverse);
	usedTitle.setText("已省");
	frame.addView(usedTitle);

	QBLinearLayout detail = new QBLinearLayout(context);
	flp = new FrameLayout.LayoutParams(
		LinearLayout.LayoutParams.WRAP_CONTENT,
		LinearLayout.LayoutParams.WRAP_CONTENT);
	flp.bottomMargin = detailBottomMargin;
	flp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
	detail.setLayoutParams(flp);
	detail.setOrientation(LinearLayout.HORIZONTAL);
	frame.addView(detail);

	// formatFlowSize returns the number and the unit as two entries, so they can be shown in
	// separate views at different text sizes, aligned on their bottoms.
	String[] usedText = formatFlowSize(FlowMonitor.getInstance()
		.getQueenFlow());
	QBTextView usedFlow = new QBTextView(context);
	llp = new LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.WRAP_CONTENT,
		LinearLayout.LayoutParams.WRAP_CONTENT);
	// Small gap between the number and its unit.
	llp.rightMargin = smallMargin;
	llp.gravity = Gravity.BOTTOM;
	usedFlow.setLayoutParams(llp);
	usedFlow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
	usedFlow.setTextSize(valueTextSize);
	usedFlow.setTextColorNormalIds(R.color.inverse);
	usedFlow.setText(usedText[0]);
	detail.addView(usedFlow);

	QBTextView usedFlowUnit = new QBTextView(context);
	llp = new LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.WRAP_CONTENT,
		LinearLayout.LayoutParams.WRAP_CONTENT);
	llp.gravity = Gravity.BOTTOM;
	usedFlowUnit.setLayoutParams(llp);
	usedFlowUnit.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
	usedFlowUnit.setTextSize(smallTextSize);
	usedFlowUnit.setTextColorNormalIds(R.color.inverse);
	usedFlowUnit.setText(usedText[1]);
	detail.addView(usedFlowUnit);

	QBTextView summary = new QBTextView(context);
	llp = new LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.WRAP_CONTENT,
		LinearLayout.LayoutParams.WRAP_CONTENT);
	llp.setMargins(0, summaryTopMargin, 0, summaryBottomMargin);
	llp.gravity = Gravity.CENTER_HORIZONTAL;
	summary.setLayoutParams(llp);
	summary.setGravity(Gravity.CENTER);
	summary.setTextColorNormalIds(R.color.primaryText);
	summary.setTextSize(smallTextSize);
	summary.setText("本月在下饭视频已省流量");
	canvas.addView(summary);

	QBTextView note = new QBTextView(context);
	llp = new LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.WRAP_CONTENT,
		LinearLayout.LayoutParams.WRAP_CONTENT);
	llp.bottomMargin = noteBottomMargin;
	llp.gravity = Gravity.CENTER_HORIZONTAL;
	note.setLayoutParams(llp);
	note.setGravity(Gravity.CENTER);
	note.setTextColorNormalIds(R.color.hintText);
	note.setTextSize(noteTextSize);
	note.setText("流量数据仅供参考，实际以联通统计为准");
	canvas.addView(note);

	// The phone row is built only when the stored order status passes isValidOrderStatus and the
	// last-check marker equals 0; both reads default to -1, so a missing marker never matches.
	if (TencentSimUtils
		.isValidOrderStatus(PublicSettingManager2.getInstance().getInt(
			"key_sim_order_status", -1))
		&& PublicSettingManager2.getInstance().getInt(
			"key_sim_last_check_by", -1) == 0) {
	    String simPhoneNumber = PublicSettingManager2.getInstance()
		    .getString("key_sim_phone_check", "");
	    // The stored number, which defaults to an empty string, must also pass isPhoneNumber
	    // before the row appears.
	    if (TencentSimUtils.isPhoneNumber(simPhoneNumber)) {
		QBLinearLayout line = new QBLinearLayout(context) {
		    Paint p = new Paint();
		    {
			p.setColor(ResourceUtils
				.getColor(R.color.divider));
		    }

		    public void switchSkin() {
			super.switchSkin();
			p.setColor(ResourceUtils
				.getColor(R.color.divider));
		    }

		    // Draws after the children, from x = sidePadding at the top edge to the full view
		    // width, in the divider color.
		    @Override
		    public void dispatchDraw(android.graphics.Canvas canvas) {
			super.dispatchDraw(canvas);
			canvas.drawLine(sidePadding, 0, getWidth(), 1, p);
		    };
		};
		line.setLayoutParams(new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
		line.setPadding(sidePadding, 0, sidePadding, 0);
		line.setOrientation(LinearLayout.HORIZONTAL);
		if (wallpaperSkin)
		    line.setBackgroundNormalIds(ImageResIds.DEFAULT_IMAGE,
			    R.color.inverse);
		else
		    line.setBackgroundNormalIds(ImageResIds.DEFAULT_IMAGE,
			    R.color.pageBackground);
		stage.addView(line);

		QBTextView simed = new QBTextView(context);
		// Zero width with weight 1 takes all leftover width, which pushes the number view to the
		// end of the row.
		simed.setLayoutParams(new LinearLayout.LayoutParams(0,
			ViewGroup.LayoutParams.MATCH_PARENT, 1f));
		simed.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
		simed.setTextColorNormalIds(R.color.primaryText);
		simed.setTextSize(smallTextSize);
		simed.setText("开通手机号码");
		line.addView(simed);

		QBTextView trafficType = new QBTextView(context);
		llp = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
		trafficType.setLayoutParams(llp);
		trafficType.setGravity(Gravity.CENTER);
		trafficType.setTextColorNormalIds(R.color.secondaryText);
		trafficType.setTextSize(titleTextSize);
		trafficType.setText(simPhoneNumber);
		line.addView(trafficType);
	    }
	}

	// Zero height with weight 1 soaks up the remaining vertical space, so the FAQ label is held at
	// the bottom of the page.
	BottomShadowView shadow = new BottomShadowView(context);
	shadow.setLayoutParams(new LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.WRAP_CONTENT, 0, 1f));
	stage.addView(shadow);

	QBTextView FAQ = new QBTextView(context);
	FAQ.setId(faqViewId);
	llp = new LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.WRAP_CONTENT,
		LinearLayout.LayoutParams.WRAP_CONTENT);
	llp.gravity = Gravity.CENTER_HORIZONTAL;
	llp.bottomMargin = faqBottomMargin;
	FAQ.setLayoutParams(llp);
	FAQ.setGravity(Gravity.CENTER);
	FAQ.setTextSize(titleTextSize);
	FAQ.setTextColorNormalIds(R.color.accent);
	FAQ.setText("常见问题");
	// Clicks go to this page's onClick, which picks the action by view id.
	FAQ.setOnClickListener(this);
	stage.addView(FAQ);
    }

    @Override
    public boolean isForcePortalScreen() {
	return true;
    }

    @Override
    public void destroy() {
    }

    /**
     * Picks the largest unit below which the value falls and divides by its size; for example 1536
     * gives 1536 / 1024 = 1.5, returned as "1.5" and "KB".
     */
    private String[] formatFlowSize(long flow) {
	// Zero and negative inputs both show as "0" B.
	if (flow <= 0)
	    return new String[] { "0", "B" };
	// Values under 1024 are shown as whole bytes with no decimal place.
	if (flow < 1024)
	    return new String[] { String.valueOf(flow), "B" };
	if (flow < 1048576)
	    return new String[] {
		    String.format(Locale.ENGLISH, "%.1f", flow
			    / (float) 1024), "KB" };
	// 1073741824 is 1024 to the third power; anything at or above it is shown in GB, the largest
	// unit used here.
	if (flow < 1073741824)
	    return new String[] {
		    String.format(Locale.ENGLISH, "%.1f", flow
			    / (float) 1048576), "MB" };
	else
	    return new String[] {
		    String.format(Locale.ENGLISH, "%.1f", flow
			    / (float) 1073741824), "GB" };
    }

    /**
     * Only id 2, the FAQ label, is handled: it dispatches a window request for the QA route with
     * the flag set to true, then records a stat event; clicks on any other id do nothing.
     */
    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case 2:
	    new WindowRequest("xf://tencentsim/qa").setFlag(true).dispatch();
	    StatManager.getInstance().record("CANK04_1");
	    break;
	}
    }
}
