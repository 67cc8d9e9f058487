/*
 * Shows six price tiles under a title, with a loading spinner, and turns a tile tap into a wallet
 * payment. Price data arrives through onSuccess or onFailure, from whatever thread the caller
 * uses. Both post a message to a main-looper Handler, whose handleMessage binds either the
 * response or a built-in default list to the tiles and hides the spinner. onSuccess also keeps the
 * response as the signature when its retCode is 0. onClick starts a payment only when the tapped
 * tile has bound info and that signature is present, and it passes payment results to the callback
 * given to the constructor.
 */
package com.tencent.mtt.browser.openplatform.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.browser.openplatform.MTT.GQBInfo;
import com.tencent.mtt.browser.openplatform.MTT.PaymentCreateSigRsp;
import com.tencent.mtt.browser.openplatform.WalletPayer;
import com.tencent.mtt.browser.openplatform.pay.PayResultImpl;
import com.tencent.mtt.browser.openplatform.facade.RechargeDialogResult;
import com.tencent.mtt.browser.openplatform.facade.RechargeResult;
import com.tencent.mtt.browser.openplatform.recharge.PaymentRecharge;
import com.tencent.mtt.uifw2.base.ui.widget.QBLoadingView;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.uifw2.base.ui.widget.layout.QBAutoLayout;


import java.util.ArrayList;
import com.tencent.xiafan.R;

public class OpenPlatformRechargeView extends QBAutoLayout implements Handler.Callback ,View.OnClickListener, PaymentRecharge.RechargeCallback
{
    /**
     * RechargeDialog uses this height for both the native view and the web page container.
     */
    public static final int itemHeight = ResourceUtils.getDimensionPixelSize(R.dimen.rechargeViewHeight);
    /**
     * initViews pairs these with tiles 0 to 5 by position, so their order decides where each tile
     * is laid out.
     */
    public QBAutoLayout.Params firstItemParams, secondItemParams, thirdItemParams, fourthItemParams, fifthItemParams, sixthItemParams;
    public QBAutoLayout.Params titleParams;

    QBTextView titleView;
    public QBAutoLayout.Params loadingParams;
    QBLoadingView loadingView;
	ArrayList<PriceItemView> items = new ArrayList<>();

	private final int initialState = 1;
	private final int loadedState = 2;
	private int state = loadedState;

	/**
	 * Set on every click and not cleared anywhere in this class.
	 */
	public boolean clicked = false;
	View.OnClickListener clickListener = null;
	/**
	 * Null until onSuccess runs, and again whenever the latest response had a nonzero retCode;
	 * onClick refuses to pay while it is null.
	 */
	private PaymentCreateSigRsp signature = null;
	/**
	 * Bound to the main looper so handleMessage touches views on the UI thread, whatever thread
	 * delivers the recharge callbacks.
	 */
	private Handler handler = new Handler(Looper.getMainLooper(), this);
	private ValueCallback<RechargeDialogResult> resultCallback;

	public OpenPlatformRechargeView(Context context, ValueCallback<RechargeDialogResult> callback)
	{
		super(context);
		QBAutoLayout.applyLayout(context, this, "com.tencent.mtt.browser.account");
		resultCallback = callback;
        initViews();
	}

	private void initViews()
	{
		// The array is built from the fields' values at call time, and the constructor calls
		// applyLayout before initViews.
		QBAutoLayout.Params[] arrs = new QBAutoLayout.Params[]{firstItemParams, secondItemParams, thirdItemParams,
		fourthItemParams,fifthItemParams, sixthItemParams};

		// Exactly six tiles, matching the six params and the six default entries; items.size()
		// later caps how many infos get bound.
		for (int i = 0; i < 6; ++i)
		{
			PriceItemView item = new PriceItemView(getContext(), i);
			items.add(item);
			addView(item, arrs[i]);
			item.setOnClickListener(this);
		}

        loadingView = new QBLoadingView(getContext(), (byte)2, (byte)3, (byte)2);
		loadingView.setVisibility(View.GONE);
        addView(loadingView, loadingParams);

		titleView = new QBTextView(getContext());
		titleView.setTextSize(ResourceUtils.getDimensionPixelOffset(R.dimen.rechargeTitleTextSize));
		titleView.setTextColorNormalIds(R.color.rechargeTitleTextColor);
		titleView.setText(ResourceUtils.getString(R.string.rechargeTitle));
		addView(titleView, titleParams);
	}

	public void setOnItemClickListener(View.OnClickListener listener)
	{
		clickListener = listener;
	}
    
    public void showItems(PaymentCreateSigRsp rsp)
    {
		ArrayList<GQBInfo> infos = rsp.infoList;
		// Binds only as many tiles as both lists allow: with 4 infos the last two tiles keep their
		// earlier text, and with 8 infos the extra two are ignored.
		int size = Math.min(infos.size(), items.size());
		for (int i = 0; i < size; ++i)
		{
			items.get(i).bindInfo(infos.get(i));
		}
    }

	/**
	 * Only loadedState has a visible effect, showing the spinner; handleMessage hides it again
	 * once prices or the default list are bound.
	 */
	public void setState(int stat)
	{
		state = stat;
		if (state == initialState)
        {

        }
        else if (state == loadedState)
        {
            loadingView.setVisibility(View.VISIBLE);
        }
	}

	public void clear()
	{

	}

	@Override
	public void onClick(View v)
	{
		clicked = true;
		// Only tiles can start a payment; any other view just reaches the outer listener below.
		if (v instanceof PriceItemView)
		{
			GQBInfo info = ((PriceItemView)v).info;
			// Tiles bound from the default list have info but no signature, so tapping them shows
			// the toast instead of paying.
			if (info != null && signature != null)
			{
				LogUtils.d("OpenPlatformRechargeView", "the price is :" + (info.price * 10L));

                WalletPayer payer = new WalletPayer(getContext());
                // The amount goes to the payer as a decimal string of ten times the price, so
                // price 6 becomes "60".
                long price = info.price * 10L;
                payer.pay("YOUR_APP_ID", signature.openId, signature.sig,
                        "YOUR_OFFER_ID", "" + price, "https://wallet.example/pay?from=center", new ValueCallback<RechargeResult>()
                        {
                            @Override
                            public void onReceiveValue(RechargeResult result)
                            {
                                // A null result is dropped, and the dialog callback is not told
                                // about it.
                                if (result != null && resultCallback != null)
                                {
                                    LogUtils.d("OpenPlatformRechargeView", "onReceiveValue :" + result.code + "  " + result.appId);
                                    resultCallback.onReceiveValue(new PayResultImpl(result.code, result.appId));
                                }
                            }
                        }, null);
			}
			else
			{
                MttToaster.show("网络异常", Toast.LENGTH_SHORT);
			}
		}

		// Runs after the payment branch on every click, including clicks that only showed the
		// toast.
		if (clickListener != null)
			clickListener.onClick(v);
	}

	// Default price list shown when the price request fails
	private PaymentCreateSigRsp buildMockItems()
    {
        ArrayList<GQBInfo> infoArrayList = new ArrayList<>();
		// Builds six entries priced 6, 12, up to 36, each with count ten times its price (60 to
		// 360) and a name built from that count; all share one product id and pay item.
		for (int i = 1; i <= 6; ++i)
		{
			GQBInfo info = new GQBInfo();
			info.productId = "com.tencent.mtt.GQB__60";
			info.price = (i * 6);
			info.payItem = "com.tencent.mttlite.GQB__60*1*60";
			info.count = info.price * 10L;
			info.name = info.count + "*" + "Q米";
			infoArrayList.add(info);
		}

		return new PaymentCreateSigRsp(0, "", "", "", infoArrayList);
    }

	@Override
	public void onSuccess(PaymentCreateSigRsp rsp)
	{
		// The `what` value 1 marks a success and matches case 1 in handleMessage.
		Message message = handler.obtainMessage(1);
		message.obj = rsp;
		// Set before the message is sent, so it is in place before the tiles are bound. It is kept
		// only when the retCode is 0.
		signature = rsp.retCode == 0 ? rsp : null;
		message.sendToTarget();
	}

	@Override
	public void onFailure(int errorCode)
	{
		// The `what` value 2 marks a failure; it carries no data, so errorCode goes no further.
		handler.sendEmptyMessage(2);
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case 1:
				PaymentCreateSigRsp rsp = (PaymentCreateSigRsp)msg.obj;
                // A response with a nonzero retCode is treated like a failure and gets the default
                // list.
                if (rsp.retCode == 0)
					showItems(rsp);
				else
					showItems(buildMockItems());
                loadingView.setVisibility(View.GONE);
                break;

			case 2:
                showItems(buildMockItems());
                loadingView.setVisibility(View.GONE);
				break;
		}
		// Returning false lets the Handler's own handleMessage run too, which does nothing because
		// the Handler is not subclassed.
		return false;
	}
}
