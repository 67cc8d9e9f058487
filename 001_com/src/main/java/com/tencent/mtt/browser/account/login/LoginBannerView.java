/*
 * Login prompt panel that adds a vertical block of logo, tip text and login button to the
 * bottomContainer inherited from LoginBasePanel. The block is built once in the constructor. The
 * button sends its clicks back to this panel with view id 14007, so the click handling lives in
 * the panel's inherited onClick.
 */
package com.tencent.mtt.browser.account.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.ui.image.AsyncImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.uifw2.base.ui.widget.StyledTextView;
import com.tencent.xiafan.R;

public class LoginBannerView extends LoginBasePanel{
	public LoginBannerView(Context context)
	{
		super(context);

        initViews();
	}
	
	private void initViews()
    {
		View view = createContentView();
		// Nothing is added when the base class provides no bottomContainer, which leaves the panel
		// empty.
		if(bottomContainer!=null)
           bottomContainer.addView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
	
	private View createContentView()
	{
		 // Uses the context held by the base panel, not a parameter.
		 QBLinearLayout layout = new QBLinearLayout(context);
		 layout.setOrientation(LinearLayout.VERTICAL);

		 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                          ViewGroup.LayoutParams.WRAP_CONTENT);
		 layout.setLayoutParams(params);
		 int layoutTopHeight = ResourceUtils.getDimension(R.dimen.loginLogoTopMargin);
		 
		
		 int logoWidth = ResourceUtils.getDimension(R.dimen.loginLogoSize);

		 
		 int textTopMargin = ResourceUtils.getDimension(R.dimen.loginTipTopMargin);

		 
		 int textSize = ResourceUtils.getDimension(R.dimen.loginTipTextSize);

		 
		 int btnTopMargin = ResourceUtils.getDimension(R.dimen.loginButtonTopMargin);
		 
		 int buttonHeight = ResourceUtils.getDimension(R.dimen.loginButtonHeight);
		 
		 
		 String toolTip = ResourceUtils.getString(R.string.loginTip);
		 String buttonTxt =  ResourceUtils.getString(R.string.loginButtonText);
		 Bitmap logoBmp = ResourceUtils.getBitmap(R.drawable.loginLogo);
		 
		 
		 AsyncImageView imageView = new AsyncImageView(context);
		 // The logo is square, logoWidth by logoWidth.
		 LinearLayout.LayoutParams imagePararms = new LinearLayout.LayoutParams(logoWidth, logoWidth);
		 imageView.setLayoutParams(imagePararms);
		 // Gravity and topMargin are set after setLayoutParams and still take effect, because the
		 // view holds this same params object and no layout has run yet.
		 imagePararms.gravity = Gravity.CENTER_HORIZONTAL;
         
		 imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		 imagePararms.topMargin = layoutTopHeight;
		 imageView.setImageBitmap(logoBmp);
		 imageView.setUseMaskForNightMode(true);
		 
		 layout.addView(imageView);
		 
		 
		 QBTextView tipView = new QBTextView(context);
		 tipView.setGravity(Gravity.CENTER);
		 LinearLayout.LayoutParams viewPararms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		 tipView.setLayoutParams(viewPararms);
		 tipView.setTextSize(textSize);
		 tipView.setText(toolTip);
		 
		 // Same pattern: the margin is written into params already attached to the tip view.
		 viewPararms.topMargin = textTopMargin;
    	 tipView.setTextColorNormalIds(R.color.loginTipText);
		 layout.addView(tipView);
				
		 
		 // Styled text view acting as the login button; it spans the full width and is
		 // loginButtonHeight tall.
		 StyledTextView textView = new StyledTextView(context, 4);
		 textView.setGravity(Gravity.CENTER);
		 LinearLayout.LayoutParams tviewPararms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, buttonHeight);
		 
		 tviewPararms.topMargin = btnTopMargin;
		 textView.setLayoutParams(tviewPararms);
		 textView.setText(buttonTxt);
		 // The id lets the inherited click handler tell this button apart from other views that
		 // use this panel as their listener.
		 textView.setId(14007);
		 textView.setOnClickListener(this);
		 layout.addView(textView);
		 


		 return layout;
	}
}
