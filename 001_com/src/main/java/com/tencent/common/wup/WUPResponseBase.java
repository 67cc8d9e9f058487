package com.tencent.common.wup;

import com.taf.UniPacket;

/**
 * The decoded answer to a {@link WUPRequestBase}: the response packet's named values, the
 * server's return code (key "") and the packet context.
 */
public class WUPResponseBase {
    public static final String KEY_RETURN_CODE = "";
    public static final String CONTEXT_FEATURE = "feature";
    public static final String STATUS_ENV = "env";

    private final UniPacket mPacket;
    private final ClassLoader mClassLoader;
    private int mErrorCode = 0;
    protected byte[] mOrglResponseData;
    protected String mEncodeName;
    protected long mDecodeStartTime;
    protected long mDecodeEndTime;
    protected long mHandleStartTime;

    /** An answer with no values yet (subclasses fill their own). */
    public WUPResponseBase() {
        this(new UniPacket(), null);
    }

    public WUPResponseBase(UniPacket packet, ClassLoader loader) {
        mPacket = packet;
        mClassLoader = loader != null ? loader : WUPResponseBase.class.getClassLoader();
    }

    public UniPacket getPacket() {
        return mPacket;
    }

    public <T> T get(String name) {
        return get(name, mClassLoader);
    }

    /** The named value, or null when it is absent or doesn't decode (the error code then says why). */
    public <T> T get(String name, ClassLoader loader) {
        try {
            return mPacket.get(name, loader != null ? loader : mClassLoader);
        } catch (RuntimeException e) {
            mErrorCode = -1;
            return null;
        }
    }

    public Object getResponseData(String name) {
        return get(name);
    }

    public Integer getReturnCode() {
        Object code = get(KEY_RETURN_CODE);
        return code instanceof Integer ? (Integer) code : null;
    }

    /** 0 unless a value failed to decode. */
    public int getErrorCode() {
        return mErrorCode;
    }

    public boolean isSuccess() {
        Integer code = getReturnCode();
        return mErrorCode == 0 && code != null && code.intValue() == 0;
    }

    public String getContextFeature() {
        return mPacket.getContext().get(CONTEXT_FEATURE);
    }

    public boolean isRespFromTestEnvServer() {
        return "test".equals(mPacket.getStatus().get(STATUS_ENV));
    }

    public String getFuncName() {
        return mPacket.getFuncName();
    }

    public String getServantName() {
        return mPacket.getServantName();
    }

    /** Decodes the raw answer bytes (set with setOrglResponseData) into the packet. */
    public void decode() {
        if (mOrglResponseData == null) {
            return;
        }
        if (mEncodeName != null) {
            mPacket.setEncodeName(mEncodeName);
        }
        mPacket.decode(mOrglResponseData);
    }

    public void setOrglResponseData(byte[] data) {
        mOrglResponseData = data;
    }

    public void setEncodeName(String encodeName) {
        mEncodeName = encodeName;
    }

    public void setDecodeStartTime(long time) {
        mDecodeStartTime = time;
    }

    public void setDecodeEndTime(long time) {
        mDecodeEndTime = time;
    }

    public void setHandleStartTime(long time) {
        mHandleStartTime = time;
    }
}
