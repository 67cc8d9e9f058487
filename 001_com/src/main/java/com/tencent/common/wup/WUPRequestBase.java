package com.tencent.common.wup;

import com.taf.UniPacket;
import com.tencent.common.serverconfig.WupServerConfigsWrapper;
import com.tencent.mtt.base.task.Task;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One call to a WUP servant function: named request values encoded as a UniPacket and posted over
 * HTTP by {@link WUPTaskProxy}; the answer or the failure goes back to the request callback.
 */
public class WUPRequestBase {
    protected String mServerName = "";
    protected String mFuncName = "";
    protected int mRequestID = Integer.MIN_VALUE;
    protected String mEncodeName = "UTF-8";
    protected String mUrl = null;
    protected byte[] mPostData = null;
    protected String mRequestName = null;

    private final ArrayList<String> mParamNames = new ArrayList<String>();
    private final ArrayList<Object> mParams = new ArrayList<Object>();
    private IWUPRequestCallBack mCallBack;
    private INetworkDetectCallback mDetectCallback;
    private Object mBindObject;
    private ClassLoader mClassLoader;
    private byte mType = 0;
    private Task.Priority mPriority = Task.Priority.NORMAL;
    private boolean mIsFromService = false;
    private boolean mIsBackgroundTask = false;
    private boolean mNeedEncrypt = false;
    private boolean mNeedStatFlow = true;
    private boolean mNeedCloseConnection = false;
    private int mErrorCode = 0;
    private Throwable mFailedReason;
    private byte mExecuteRes = -1;
    private String mCurrentIP = "";
    private int mNetworkStatus = 0;
    private final ArrayList<String> mPaths = new ArrayList<String>();
    private final ArrayList<Long> mNetTimes = new ArrayList<Long>();
    private long mThreadWaitTime = 0;
    private long mReqFlowForeground;
    private long mRspFlowForeground;
    private long mReqFlowBackground;
    private long mRspFlowBackground;

    public WUPRequestBase() {
    }

    public WUPRequestBase(String serverName, String funcName) {
        mServerName = serverName;
        mFuncName = funcName;
    }

    public WUPRequestBase(String serverName, String funcName, IWUPRequestCallBack callBack) {
        this(serverName, funcName);
        mCallBack = callBack;
    }

    public void put(String name, Object value) {
        if (name == null || value == null) {
            return;
        }
        int at = mParamNames.indexOf(name);
        if (at >= 0) {
            mParams.set(at, value);
        } else {
            mParamNames.add(name);
            mParams.add(value);
        }
    }

    public void putRequestParam(String name, Object value) {
        put(name, value);
    }

    public ArrayList<String> getRequestParamNames() {
        return mParamNames;
    }

    public ArrayList<Object> getRequestParams() {
        return mParams;
    }

    /** The packet bytes posted: what setPostData gave, else the named values encoded now. */
    public byte[] getPostData() {
        if (mPostData != null) {
            return mPostData;
        }
        UniPacket packet = new UniPacket();
        packet.setEncodeName(mEncodeName);
        packet.setServantName(mServerName);
        packet.setFuncName(mFuncName);
        packet.setRequestId(mRequestID == Integer.MIN_VALUE ? 0 : mRequestID);
        for (int i = 0; i < mParamNames.size(); i++) {
            packet.put(mParamNames.get(i), mParams.get(i));
        }
        return packet.encode();
    }

    public void setPostData(byte[] postData) {
        mPostData = postData;
    }

    /** The URL a request set for itself is kept for its own reading; WUP posts go to the configured server. */
    public String getUrl() {
        return WupServerConfigsWrapper.getWupServerAddress();
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getServerName() {
        return mServerName;
    }

    public void setServerName(String serverName) {
        mServerName = serverName;
    }

    public String getFuncName() {
        return mFuncName;
    }

    public void setFuncName(String funcName) {
        mFuncName = funcName;
    }

    public int getRequstID() {
        return mRequestID;
    }

    public void setRequestID(int requestID) {
        mRequestID = requestID;
    }

    public String getEncodeName() {
        return mEncodeName;
    }

    public void setEncodeName(String encodeName) {
        mEncodeName = encodeName;
    }

    public String getRequestName() {
        return mRequestName;
    }

    public void setRequestName(String requestName) {
        mRequestName = requestName;
    }

    public IWUPRequestCallBack getRequestCallBack() {
        return mCallBack;
    }

    public void setRequestCallBack(IWUPRequestCallBack callBack) {
        mCallBack = callBack;
    }

    public INetworkDetectCallback getNetworkDetectCallback() {
        return mDetectCallback;
    }

    public void setNetworkDetectCallback(INetworkDetectCallback callback) {
        mDetectCallback = callback;
    }

    public Object getBindObject() {
        return mBindObject;
    }

    public void setBindObject(Object bindObject) {
        mBindObject = bindObject;
    }

    public ClassLoader getClassLoader() {
        return mClassLoader;
    }

    public void setClassLoader(ClassLoader classLoader) {
        mClassLoader = classLoader;
    }

    public byte getType() {
        return mType;
    }

    public void setType(byte type) {
        mType = type;
    }

    public Task.Priority getPriority() {
        return mPriority;
    }

    /** LOW requests (background reports) are sent after the others waiting. */
    public void setPriority(Task.Priority priority) {
        mPriority = priority;
    }

    public boolean isFromService() {
        return mIsFromService;
    }

    public void setIsFromService(boolean fromService) {
        mIsFromService = fromService;
    }

    public boolean getIsBackGroudTask() {
        return mIsBackgroundTask;
    }

    public void setIsBackgroudTask(boolean background) {
        mIsBackgroundTask = background;
    }

    public boolean getNeedEncrypt() {
        return mNeedEncrypt;
    }

    public void setNeedEncrypt(boolean needEncrypt) {
        mNeedEncrypt = needEncrypt;
    }

    public boolean getNeedStatFlow() {
        return mNeedStatFlow;
    }

    public void setNeedStatFlow(boolean needStatFlow) {
        mNeedStatFlow = needStatFlow;
    }

    public boolean getNeedCloseConnection() {
        return mNeedCloseConnection;
    }

    public void setNeedCloseConnection(boolean needClose) {
        mNeedCloseConnection = needClose;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getFailedCode() {
        return mErrorCode;
    }

    public Throwable getFailedReason() {
        return mFailedReason;
    }

    public void setFailedReason(Throwable reason) {
        mFailedReason = reason;
    }

    /** 1 after a success, 0 after a failure, -1 before the request ran. */
    public byte getWupExecResult() {
        return mExecuteRes;
    }

    public void setExecuteRes(byte res) {
        mExecuteRes = res;
    }

    public void setCurrentIP(String ip) {
        mCurrentIP = ip;
    }

    public String getCurrentIP() {
        return mCurrentIP;
    }

    public int getNetworkStatus() {
        return mNetworkStatus;
    }

    public void setNetworkStatus(int status) {
        mNetworkStatus = status;
    }

    public void addPath(String path) {
        mPaths.add(path);
    }

    public void addTaskPaths(ArrayList<String> paths) {
        if (paths != null) {
            mPaths.addAll(paths);
        }
    }

    public ArrayList<String> getPaths() {
        return mPaths;
    }

    public void addNetTime(ArrayList<Long> times) {
        if (times != null) {
            mNetTimes.addAll(times);
        }
    }

    public void addThreadWaitTime(long waitTime) {
        mThreadWaitTime += waitTime;
    }

    public void setFlowInfo(long reqForeground, long rspForeground, long reqBackground, long rspBackground) {
        mReqFlowForeground = reqForeground;
        mRspFlowForeground = rspForeground;
        mReqFlowBackground = reqBackground;
        mRspFlowBackground = rspBackground;
    }

    /** What a WUP watch stat reports about this request. */
    public HashMap<String, String> toBeaconStatMap(String qua2, String serverName, String funcName, int detectResult) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("qua2", qua2 == null ? "" : qua2);
        map.put("server_name", serverName == null ? "" : serverName);
        map.put("func_name", funcName == null ? "" : funcName);
        map.put("request_type", String.valueOf(mType));
        map.put("exec_res", String.valueOf(mExecuteRes));
        map.put("error_code", String.valueOf(mErrorCode));
        map.put("net_detect", String.valueOf(detectResult));
        map.put("current_ip", mCurrentIP);
        map.put("paths", mPaths.toString());
        map.put("net_time", mNetTimes.toString());
        map.put("thread_wait", String.valueOf(mThreadWaitTime));
        map.put("flow", mReqFlowForeground + "," + mRspFlowForeground + "," + mReqFlowBackground + "," + mRspFlowBackground);
        return map;
    }
}
