/*
 * Routes account actions called from page JavaScript through exec, which picks a handler by action
 * name. Before dispatch, exec looks up a domain for the action in domainMap2 and, when one is
 * found, drops the call if the helper's login-domain check fails. Most actions go to a
 * JsAccountExtension created on first use and kept for later calls. showLoginPanel goes to a
 * lazily created WebAppJsExtensions, and the two page-opening actions go to the last entry of a
 * list of user-center extensions that callers fill through the add and remove methods. Synchronous
 * queries return a JSON string; the other actions return null and answer through callback names
 * taken from args.
 */
package com.tencent.mtt.browser.jsextension.api;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.account.facade.UserCenterJsExtension;
import com.tencent.mtt.browser.jsextension.JsHelper;
import com.tencent.mtt.browser.jsextension.WebAppJsExtensions;
import com.tencent.mtt.browser.jsextension.facade.JsApiWebCallback;
import com.tencent.mtt.browser.jsextension.open.OpenJsApiBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountJsApi extends OpenJsApiBase {
	public static final String KEY_ACCOUNT_TYPE = "type";
	public static final String KEY_ACCOUNT_UIN = "uin";
	public static final String KEY_ACCOUNT_QBID = "qbid";
	public static final String KEY_ACCOUNT_NICKNAME = "nickname";
	public static final String KEY_ACCOUNT_SKEY = "skey";
	public static final String KEY_ACCOUNT_STWEB = "stweb";
	public static final String KEY_ACCOUNT_TOKEN = "token";
	public static final String KEY_ACCOUNT_A2 = "A2";
	public static final String KEY_ACCOUNT_HEAD = "head";
	private static final String TAG = "OpenjsapiAccount";

	/**
	 * Read once when the class loads, so every instance shares the same application context.
	 */
	private static Context appContext = ContextHolder.getAppContext();
	/**
	 * protect jsExtensions
	 */
	private static final Object listLock = new Object();

	protected JsHelper helper;
	private JsApiWebCallback  jsExtensionHost;

	// jsExtensions容器
	private List<UserCenterJsExtension> jsExtensions = null;

	/**
	 * Created by exec on the first call that passes the domain check, then reused by every later
	 * account action of this instance.
	 */
	JsAccountExtension accountBackend = null;
	/**
	 * Created only when showLoginPanel is first called, then reused.
	 */
	WebAppJsExtensions loginPanel = null;
	/**
	 * Maps an action name to the domain that exec passes to checkLoginDomain; an action with no
	 * entry, or an empty one, skips the check.
	 */
	private HashMap<String, String>domainMap2;
	    String defaultDomain = "qb.qqmarket";
	    
	public AccountJsApi(JsHelper helper, JsApiWebCallback  JSExtensionCallBack)
	{
		this.helper = helper;
		jsExtensionHost = JSExtensionCallBack;

    	domainMap2 = new HashMap<String, String>();
    	
		// Created here, so add and remove start from an empty list.
		jsExtensions = new ArrayList<UserCenterJsExtension>();
	}

    @Override
    @JavascriptInterface
    public String exec(String actionName, String callbackID, JSONObject args) {
    	String resultJson = null;
    	
    	JsHelper.statJsApiCall(TAG, actionName);
    	
    	String domain = this.domainMap2.get(actionName);
    	LogUtils.d(TAG, "exec action:" + actionName+"  callbackId:" + callbackID+" argsJson:"+args);
    	// A failed check only records a statistic and logs; no action runs and the page gets null.
    	if (!TextUtils.isEmpty(domain) && !this.helper.checkLoginDomain(domain))
    	{
    		JsHelper.statJsApiCheckDomainFail(TAG, actionName);
    		LogUtils.d(TAG, "Domain check failed!");
    	}
    	else
    	{
    		if (this.accountBackend == null) {
    			this.accountBackend = new JsAccountExtension(this.helper, "x5mtt.acount()");
    		}
            if ("authorize".equals(actionName)) {
            	String succCallBack = null;
            	// A missing succCallback makes getString throw; the exception is printed and a
            	// null callback name is passed on, so the action still runs.
            	try {
    				succCallBack = args.getString("succCallback");
    			} catch (JSONException e1) {
    				e1.printStackTrace();
    			}
            	String failCallBack = null;
            	try {
    				failCallBack = args.getString("failCallback");
    			} catch (JSONException e1) {
    				e1.printStackTrace();
    			}
            	// The full args object goes along as a JSON string, so the backend sees the
            	// callback names again beside the other fields.
            	this.accountBackend.authorize(succCallBack, failCallBack, args.toString());
			}
            else if ("showLoginPanel".equals(actionName)) {
            	if (this.loginPanel == null) {
            		this.loginPanel = new WebAppJsExtensions(helper);
            	}
            	String succCallBack = null;
            	try {
    				succCallBack = args.getString("succCallback");
    			} catch (JSONException e1) {
    				e1.printStackTrace();
    			}
            	this.loginPanel.callLogin(succCallBack, args.toString());
            }
            else if ("getAuthorizeInfo".equals(actionName))	//同步API
            {
            	// Synchronous: the backend's JSON string becomes exec's return value, read
            	// directly by the page.
            	resultJson = this.accountBackend.getAuthorizeInfo(args.toString());
            }
            else if ("getLoginInfo".equals(actionName))	//同步API
            {
            	resultJson = this.accountBackend.getLoginInfo();
            }
            else if ("getAccountInfo".equals(actionName))	//同步API
            {
            	resultJson = this.accountBackend.getAccountInfo(args.toString());
            }
            else if ("logoutAuthorizeInfo".equals(actionName))	//同步API
            {
            	this.accountBackend.logoutAuthorizeInfo(args.toString());
            }
            else if ("refreshToken".equals(actionName)) {
            	String succCallBack = null;
            	try {
    				succCallBack = args.getString("succCallback");
    			} catch (JSONException e1) {
    				e1.printStackTrace();
    			}
            	// Argument order here is args string first and callback name second, the reverse
            	// of authorize.
            	this.accountBackend.refershToken(args.toString(), succCallBack);
            }
            else if ("cpAuthorize".equals(actionName)) {
            	String succCallBack = null;
            	try {
    				succCallBack = args.getString("succCallback");
    			} catch (JSONException e1) {
    				e1.printStackTrace();
    			}
            	this.accountBackend.cpAuthorize(args.toString(), succCallBack);
            }
            else if ("getCpOpenid".equals(actionName)) {
            	handleGetCpOpenid(args);
            }
            else if ("openInBrowserWindow".equals(actionName)) {
            	openInBrowserWindow(args.toString());
            }
            else if ("openInNewPage".equals(actionName)) {
            	openInNewPage(args.toString());
            }
            else if ("enableAccountCookie".equals(actionName)) {
            	// The only action that passes the page's callbackID, and it passes the JSONObject
            	// itself rather than its string form.
            	this.accountBackend.enableAccountCookie(callbackID, args);
            }
    	}
    	return resultJson;
    }
    
    /**
     * Adds the host of the page's current URL as appDomain before handing args to the backend, so
     * the caller's args object is changed in place; if the put fails, the call still goes ahead
     * without that field.
     */
    private void handleGetCpOpenid(JSONObject args){
    	String succCallBack = null;
    	try {
			succCallBack = args.getString("succCallback");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
    	
    	try {
			args.put("appDomain", UrlUtils.getHost(this.helper.getUrl()));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
    	
    	this.accountBackend.getCpOpenid(args != null ? args.toString() : null, succCallBack);
    }
    
    /**
     * 增加对应的jsExtension，这里是userCenter component
     * 
     * @param object
     */
    public void addUserCenterJsExtention(Object object)
    {
    	if (object == null) {
    		return;
    	}
    	
    	// Creates an empty list first if it is null, so the add below always has a list to append
    	// to.
    	if(jsExtensions  == null){
    		jsExtensions  = new ArrayList<UserCenterJsExtension>();
    	}
        // Objects of any other type are ignored. An extension already in the list is not added
        // again, so each appears at most once.
        if (object instanceof UserCenterJsExtension)
        {        	
        	synchronized(listLock)
            {
        		UserCenterJsExtension jsExtension = (UserCenterJsExtension) object;
                if (!jsExtensions.contains(jsExtension))
                {
    	        	LogUtils.d(TAG, "addUserCenterJsExtention object:"+object);
                	jsExtensions.add(jsExtension);
                }
            }
        }
    }
    /**
     * 删除相关JS扩展
     * @param object
     */
    public void removeUserCenterJsExtention(Object object)
    {
    	if (object == null)
    		return;
    	
    	// Returns without taking the lock when the list is null or empty or the object is not a
    	// UserCenterJsExtension.
    	if(jsExtensions != null && jsExtensions.size()>0 && object instanceof UserCenterJsExtension)
        {
    		synchronized(listLock)
            {
                UserCenterJsExtension jsExtension = (UserCenterJsExtension) object;
                if (jsExtensions.contains(jsExtension)) {
        	        	LogUtils.d(TAG, "removeUserCenterJsExtention object:"+object);
                	jsExtensions.remove(jsExtension);
                }
            }
        }
    }
    
    private void openInBrowserWindow(String args)
    {
    	// Only the last element gets the call, which is the most recently added extension still
    	// registered; with an empty list the request is dropped.
    	if (jsExtensions != null) {
			int size = jsExtensions.size();
			if (size > 0) {
				jsExtensions.get(size - 1).openInBrowserWindow(args);
			}
		}
    }
    
    private void openInNewPage(String args)
    {
    	if (jsExtensions != null) {
			int size = jsExtensions.size();
			if (size > 0) {
				jsExtensions.get(size - 1).openInNewPage(args);
			}
		}
    }
    
    /**
     * 释放对象
     */
    @Override
    public void destroy() {
    	super.destroy();
    }
}
