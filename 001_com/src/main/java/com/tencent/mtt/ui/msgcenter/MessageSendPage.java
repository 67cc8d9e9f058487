/*
 * Builds a message-center delivery request from two JSON text boxes and sends it over WUP. The
 * constructor inflates the form into a scroll view and routes three buttons to onClick, which
 * calls deliverMessage with 1, 2 or 3. deliverMessage reads the receiver and summary from the
 * user-info JSON and the card payload from the message JSON. It serializes the chosen MCMessageUI
 * class with JceUtil into MCMessage.uiData and hands a RawWupRequest to WUPTaskProxy. The reply
 * arrives in onWUPTaskSuccess, which posts message 10 or 11 on the handler so that handleMessage
 * shows a toast.
 */
package com.tencent.mtt.ui.msgcenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.taf.JceUtil;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mtt.base.MTT.DeliverMsgReq;
import com.tencent.mtt.base.MTT.DeliverMsgRsp;
import com.tencent.mtt.base.MTT.MCAticcleComponent;
import com.tencent.mtt.base.MTT.MCBusInfo;
import com.tencent.mtt.base.MTT.MCButton;
import com.tencent.mtt.base.MTT.MCChannel;
import com.tencent.mtt.base.MTT.MCContextCookie;
import com.tencent.mtt.base.MTT.MCHeaderInfoComponent;
import com.tencent.mtt.base.MTT.MCMessage;
import com.tencent.mtt.base.MTT.MCMessageUI1;
import com.tencent.mtt.base.MTT.MCMessageUI2;
import com.tencent.mtt.base.MTT.MCMessageUI3;
import com.tencent.mtt.base.MTT.MCMessageUI4;
import com.tencent.mtt.base.MTT.MCMessageUI5;
import com.tencent.mtt.base.MTT.MCMessageUI6;
import com.tencent.mtt.base.MTT.MCMessageUI7;
import com.tencent.mtt.base.MTT.MCMessageUI8;
import com.tencent.mtt.base.MTT.MCMessageUI9;
import com.tencent.mtt.base.MTT.MCPicturePreviewComponent;
import com.tencent.mtt.base.MTT.MCReceiver;
import com.tencent.mtt.base.MTT.MCSender;
import com.tencent.mtt.base.MTT.MCTextComponent;
import com.tencent.mtt.base.MTT.MCTextPreviewComponent;
import com.tencent.mtt.base.MTT.MCUserInfo;
import com.tencent.mtt.base.account.QBAccountService;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.browser.window.WindowPage;
import com.tencent.mtt.browser.window.templayer.TempLayerContainer;
import com.tencent.mtt.ui.base.BasePage;
import com.tencent.mtt.ui.utils.MCenterUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.tencent.xiafan.R;


public class MessageSendPage extends BasePage implements
		com.tencent.common.wup.IWUPRequestCallBack {
	/**
	 * Both boxes hold raw JSON typed by the user and are read only when a button is clicked, so
	 * their text at click time decides the request.
	 */
	EditText messageEdit, userInfoEdit;

	public MessageSendPage(Context context, FrameLayout.LayoutParams lp,
			TempLayerContainer tempLayerContainer, MsgCenterEnv outEnv, Bundle bundle) {
		super(context, lp, tempLayerContainer, outEnv, bundle);
		// The form is wrapped in a ScrollView so that long JSON input can scroll; the inflated
		// layout fills it and is pushed down by the page top margin dimension.
		ScrollView layout = new ScrollView(context);
		addView(layout);
		LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.msg_send_page, null);
		FrameLayout.LayoutParams liParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		liParams.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.page_top_margin);
		layout.addView(linearLayout, liParams);
		messageEdit = (EditText) linearLayout.findViewById(R.id.message_edit);
		userInfoEdit = (EditText) linearLayout.findViewById(R.id.user_info_edit);
		// All three buttons share this page as their listener, and onClick tells them apart by
		// view id.
		linearLayout.findViewById(R.id.deliver_type3_button)
				.setOnClickListener(this);
		linearLayout.findViewById(R.id.deliver_type1_button)
				.setOnClickListener(this);
		linearLayout.findViewById(R.id.deliver_type2_button)
				.setOnClickListener(this);
	}

	@Override
	public void destroy() {
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Codes 10 and 11 are posted by onWUPTaskSuccess: 10 for accepted result codes and 11 for
		// any other code. Other what values show nothing.
		if (msg.what == 10) {
			MttToaster.show("\u53d1\u9001\u6210\u529f", Toast.LENGTH_SHORT);
		} else if (msg.what == 11) {
			MttToaster.show("\u53d1\u9001\u5931\u8d25", Toast.LENGTH_SHORT);
		}
		// Returns false in every case, whether or not a toast was shown.
		return false;
	}

	@Override
	public void onEvent(int what, Object data, int extra) {
	}

	@Override
	public String getPageUrl() {
		return getUrl();
	}

	/**
	 * The type argument selects the card family. Types 1 and 2 set req.type to match and choose a
	 * UI2 or UI3 card by imageurl. Type 3 leaves req.type at 3 and picks the card by the numeric
	 * type key in the message JSON.
	 */
	private void deliverMessage(int type) {
		DeliverMsgReq req = new DeliverMsgReq();
		req.type = 3;
		MCSender mcSender = new MCSender();
		// The sender is the current user, tagged with bus type 1001; the receiver info is filled
		// from the user-info box below.
		mcSender.userInfo = MCenterUtils.getCurrentUserInfo();
		MCBusInfo busInfo = new MCBusInfo();
		busInfo.busType = 1001;
		mcSender.busInfo = busInfo;
		req.sender = mcSender;
		MCReceiver mcReceiver = new MCReceiver();
		MCUserInfo mcUserInfo = new MCUserInfo();
		mcReceiver.userInfo = mcUserInfo;
		req.receiver = mcReceiver;
		MCMessage message = new MCMessage<>();
		// The expected keys are jianjie, uid, guid, nichen and touxiang. getString throws on the
		// first missing key, so fields after it keep their defaults, yet the request is still
		// sent.
		String userInfoJson = userInfoEdit.getText().toString();
		try {
			JSONObject userObject = new JSONObject(userInfoJson);
			message.summary = userObject.getString("jianjie");
			mcUserInfo.uid = userObject.getString("uid");
			mcUserInfo.guid = userObject.getString("guid");
			mcUserInfo.nickName = userObject.getString("nichen");
			mcUserInfo.iconUrl = userObject.getString("touxiang");
			// homeUrl and qua are fixed values and are not taken from the input.
			mcUserInfo.homeUrl = "www.baidu.com";
			mcUserInfo.qua = "QV=3&PL=ADR&PR=QB&PP=com.tencent.mtt&PPVN=7.9.0.3600&TBSVC=26001&CO=BK&COVC=037803&PB=GE&VE=P&DE=PHONE&CHID=0&LCID=9397&MO= PixelXL &RL=1440*2392&OS=7.1.2&API=25";
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String messageJson = messageEdit.getText().toString();
		try {
			// The message text must look like {"type": n, "content": [...]}. getInt throws if type
			// is absent, even for buttons 1 and 2, and that skips all payload building below.
			JSONObject msgObject = new JSONObject(messageJson);
			int msgType = msgObject.getInt("type");
			JSONArray jsonArray = new JSONArray(msgObject.getString("content"));
			// Only the first array element feeds the card, except for msgType 9, which walks the
			// whole array.
			JSONObject content = jsonArray.getJSONObject(0);
			if (type == 1) {
				req.type = 1;
				String imageUrl = content.optString("imageurl");
				String previewContent = content.optString("previewcontent");
				// Worked case: imageurl "a.png" yields an MCMessageUI2 with a picture preview and
				// uiType 2. An empty or absent imageurl makes optString return "" and yields an
				// MCMessageUI3 whose text preview is previewcontent, with uiType 3.
				if (!TextUtils.isEmpty(imageUrl)) {
					MCMessageUI2 ui2 = new MCMessageUI2();
					ui2.title = content.optString("title");
					ui2.content = content.optString("content");
					MCHeaderInfoComponent infoComponent = new MCHeaderInfoComponent();
					infoComponent.homeUrl = content.optString("homeurl");
					infoComponent.iconUrl = content.optString("head");
					infoComponent.name = content.optString("name");
					ui2.header = infoComponent;
					MCPicturePreviewComponent picComp = new MCPicturePreviewComponent();
					picComp.imageUrl = imageUrl;
					ui2.preview = picComp;
					ui2.jumpUrl = content.optString("jumpurl");
					message.uiType = 2;
					// uiData carries the JCE bytes of the card, and uiType tells the receiver
					// which class to decode them as, so the two must stay paired.
					message.uiData = JceUtil.jce2Bytes(ui2);
				} else {
					MCMessageUI3 ui3 = new MCMessageUI3();
					ui3.title = content.optString("title");
					ui3.content = content.optString("content");
					MCHeaderInfoComponent infoComponent = new MCHeaderInfoComponent();
					infoComponent.homeUrl = content.optString("homeurl");
					infoComponent.iconUrl = content.optString("head");
					infoComponent.name = content.optString("name");
					ui3.header = infoComponent;
					MCTextPreviewComponent textComp = new MCTextPreviewComponent();
					textComp.text = previewContent;
					ui3.preview = textComp;
					ui3.jumpUrl = content.optString("jumpurl");
					message.uiType = 3;
					message.uiData = JceUtil.jce2Bytes(ui3);
				}
			} else if (type == 2) {
				// This is the same as type 1, except that the card content field is left unset on
				// both UI2 and UI3.
				req.type = 2;
				String imageUrl = content.optString("imageurl");
				String previewContent = content.optString("previewcontent");
				if (!TextUtils.isEmpty(imageUrl)) {
					MCMessageUI2 ui2 = new MCMessageUI2();
					ui2.title = content.optString("title");
					MCHeaderInfoComponent infoComponent = new MCHeaderInfoComponent();
					infoComponent.homeUrl = content.optString("homeurl");
					infoComponent.iconUrl = content.optString("head");
					infoComponent.name = content.optString("name");
					ui2.header = infoComponent;
					MCPicturePreviewComponent picComp = new MCPicturePreviewComponent();
					picComp.imageUrl = imageUrl;
					ui2.preview = picComp;
					ui2.jumpUrl = content.optString("jumpurl");
					message.uiType = 2;
					message.uiData = JceUtil.jce2Bytes(ui2);
				} else {
					MCMessageUI3 ui3 = new MCMessageUI3();
					ui3.title = content.optString("title");
					MCHeaderInfoComponent infoComponent = new MCHeaderInfoComponent();
					infoComponent.homeUrl = content.optString("homeurl");
					infoComponent.iconUrl = content.optString("head");
					infoComponent.name = content.optString("name");
					ui3.header = infoComponent;
					MCTextPreviewComponent textComp = new MCTextPreviewComponent();
					textComp.text = previewContent;
					ui3.preview = textComp;
					ui3.jumpUrl = content.optString("jumpurl");
					message.uiType = 3;
					message.uiData = JceUtil.jce2Bytes(ui3);
				}
			} else if (type == 3) {
				// msgType values other than 1, 4, 5, 6, 7, 8 and 9 match no branch, which leaves
				// uiType and uiData unset.
				if (msgType == 1) {
					// Unlike the other cards, message is read with getString, so a missing key
					// throws and no payload is built.
					String str = content.getString("message");
					MCTextComponent textComp = new MCTextComponent();
					textComp.text = str;
					ArrayList<MCTextComponent> textComps = new ArrayList<MCTextComponent>();
					textComps.add(textComp);
					MCMessageUI1 mcMessageUI1 = new MCMessageUI1();
					mcMessageUI1.textList = textComps;
					message.uiType = 1;
					message.uiData = JceUtil.jce2Bytes(mcMessageUI1);
				} else if (msgType == 5) {
					MCMessageUI5 ui5 = new MCMessageUI5();
					ui5.title = content.optString("title");
					ui5.author = content.optString("author");
					ui5.content = content.optString("content");
					ui5.imageUrl = content.optString("imageurl");
					ui5.jumpUrl = content.optString("jumpurl");
					message.uiType = 5;
					message.uiData = JceUtil.jce2Bytes(ui5);
				} else if (msgType == 6) {
					MCMessageUI6 ui6 = new MCMessageUI6();
					ui6.title = content.optString("title");
					ui6.content = content.optString("content");
					ui6.imageUrl = content.optString("imageurl");
					ui6.jumpUrl = content.optString("jumpurl");
					message.uiType = 6;
					message.uiData = JceUtil.jce2Bytes(ui6);
				} else if (msgType == 7) {
					MCMessageUI7 ui7 = new MCMessageUI7();
					ui7.previewImageUrl = content.optString("previewimageurl");
					// optInt gives 0 when the width or height key is missing or not numeric.
					ui7.previewWidth = content.optInt("previewwidth");
					ui7.previewHeight = content.optInt("previewheight");
					ui7.bigImageUrl = content.optString("bigimageurl");
					message.uiType = 7;
					message.uiData = JceUtil.jce2Bytes(ui7);
				} else if (msgType == 8) {
					MCMessageUI8 ui8 = new MCMessageUI8();
					ui8.title = content.optString("title");
					ui8.imageUrl = content.optString("imageurl");
					ui8.content = content.optString("content");
					ui8.jumpUrl = content.optString("jumpurl");
					message.uiType = 8;
					message.uiData = JceUtil.jce2Bytes(ui8);
				} else if (msgType == 9) {
					MCMessageUI9 ui9 = new MCMessageUI9();
					ArrayList<MCAticcleComponent> articleArray = new ArrayList<MCAticcleComponent>();
					// Example: a content array of three objects produces three articles in the
					// same order.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject articleObject = jsonArray.getJSONObject(i);
						MCAticcleComponent article = new MCAticcleComponent();
						article.title = articleObject.optString("title");
						article.imageUrl = articleObject.optString("imageurl");
						article.url = articleObject.optString("jumpurl");
						articleArray.add(article);
					}
					ui9.articleList = articleArray;
					message.uiType = 9;
					message.uiData = JceUtil.jce2Bytes(ui9);
				} else if (msgType == 4) {
					MCMessageUI4 ui4 = new MCMessageUI4();
					MCButton button = new MCButton();
					button.state = content.optInt("state");
					button.text = content.optString("buttontxt");
					button.interactId = content.optString("sInteractId");
					// The button cookie is sent with an empty data map.
					HashMap<String, String> extraData = new HashMap<String, String>();
					MCContextCookie cookie = new MCContextCookie();
					cookie.data = extraData;
					button.cookie = cookie;
					ui4.button = button;
					MCTextComponent textComp = new MCTextComponent();
					textComp.text = content.optString("content");
					ArrayList<MCTextComponent> textArray = new ArrayList<MCTextComponent>();
					textArray.add(textComp);
					ui4.textList = textArray;
					message.uiType = 4;
					MCHeaderInfoComponent infoComponent = new MCHeaderInfoComponent();
					infoComponent.iconUrl = content.optString("face");
					infoComponent.name = content.optString("name");
					infoComponent.homeUrl = content.optString("homeurl");
					ui4.header = infoComponent;
					message.uiData = JceUtil.jce2Bytes(ui4);
					// interactAppId is set only for this interactive card; the other cards keep
					// the default.
					message.interactAppId = 1001;
				}

			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// These fields are set after the catch, so they go out even when the message JSON failed
		// to parse.
		message.extInfo = "{}";
		message.appId = "1001";
		req.message = message;

		MCChannel channel = new MCChannel();

		// The page itself is the callback, so the reply lands in onWUPTaskSuccess or
		// onWUPTaskFail.
		RawWupRequest wupRequest = new RawWupRequest("msgcenterservice",
				"deliverMsg", this);
		wupRequest.putRequestParam("req", req);
		wupRequest.setClassLoader(QBAccountService.getInstance()
				.getAccountClassLoader());
		wupRequest.setType((byte) 103);
		WUPTaskProxy.send(wupRequest);
	}

	@Override
	public void onClick(View v) {
		// super.onClick runs first for every click. Any id other than the first two buttons,
		// including the third button, sends type 3.
		super.onClick(v);
		if (v.getId() == R.id.deliver_type1_button)
			deliverMessage(1);
		else if (v.getId() == R.id.deliver_type2_button) {
			deliverMessage(2);
		} else
			deliverMessage(3);
	}

	@Override
	// interface IWUPRequestCallBack
	public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
		// A null request or response is dropped without any toast.
		if (request == null || response == null)
			return;
		// The reply is read under the key rsp with this page's class loader; an object that is not
		// a DeliverMsgRsp is ignored without a toast.
		Object rsp = response.get("rsp", this.getClass().getClassLoader());
		if (rsp == null) {
			LogUtils.d("TestSendPage", "getMCListReq return obj is null!");
			return;
		}
		if (rsp instanceof DeliverMsgRsp) {

			DeliverMsgRsp getRsp = (DeliverMsgRsp) rsp;
			LogUtils.d("TestSendPage", "deliverMsgRsp ret: " + getRsp.result);
			// 0 and -1400 through -1403 all count as success, and any other result posts 11. The
			// toast is raised through the handler rather than inside this callback.
			if (getRsp.result == 0 || getRsp.result == -1402 || getRsp.result == -1400
					|| getRsp.result == -1401 || getRsp.result == -1403) {
				handler.obtainMessage(10).sendToTarget();
			} else {
				handler.obtainMessage(11).sendToTarget();
			}
		}

	}

	@Override
	public void onWUPTaskFail(WUPRequestBase request) {
		// A transport failure is only logged, and no toast is shown.
		LogUtils.d("TestSendPage", "getMCListReq onWUPTaskFail!");
	}

	@Override
	public WindowPage.LaunchMode getInstType() {
		return WindowPage.LaunchMode.SIGLE_IN_GLOBAL;
	}

	@Override
	public boolean coverToolbar() {
		// Returns true in every case, so the page always reports that it covers the toolbar.
		return true;
	}
}
