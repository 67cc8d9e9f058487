/*
 * Request subclass for bytes the caller has already encoded: encodeRawData wraps them in a
 * UniPacket with this request's encode name, function name, servant name and request id, and sets
 * the encoded packet as post data.
 */
package com.tencent.mtt.base.wup;

import android.text.TextUtils;

import com.taf.UniPacket;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;

public class RawWupRequest extends WUPRequestBase {

    
    public RawWupRequest() {
        super();
    }

    public RawWupRequest(String moduleName, String mtdName) {
        super(moduleName, mtdName);
    }
    
    public RawWupRequest(String moduleName, String mtdName, IWUPRequestCallBack listener) {
        super(moduleName, mtdName, listener);
    }

    public void encodeRawData(String moduleName, String mtdName, byte[] rawData) {
        // Any empty input returns before the post data is touched, leaving whatever was set
        // earlier.
        if (rawData == null || rawData.length == 0 || TextUtils.isEmpty(mtdName)
                || TextUtils.isEmpty(moduleName))
            return;

        byte[] output = null;
        try {
            UniPacket unipacket = new UniPacket();
            unipacket.setEncodeName(mEncodeName);
            // Integer.MIN_VALUE means no id yet: the packet gets 0, and the id it then reports is
            // kept in mRequestID.
            if (getRequstID() != Integer.MIN_VALUE) {
                unipacket.setRequestId(mRequestID);
            } else {
                unipacket.setRequestId(0);
                mRequestID = unipacket.getRequestId();
            }
            unipacket.setFuncName(mFuncName);
            unipacket.setServantName(mServerName);
            
            unipacket.putRawRequestData(moduleName, mtdName, rawData);
            
            output = unipacket.encode();
        } catch (Exception ex) {
            setFailedReason(ex);
            ex.printStackTrace();
        }

        // After an exception the output is still null, and null is what gets set here once the
        // failure reason is recorded.
        setPostData(output);
    }
    
}
