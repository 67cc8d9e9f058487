package com.tencent.common.http;

import com.tencent.common.manifest.AppManifest;
import com.tencent.common.manifest.annotation.Extension;

/**
 * Hands out requesters. NetworkConfig.init() installs the factory that picks OkHttpRequester by
 * request type and network mode; where it has none for a type (or before init), the plain
 * OkHttpRequester over the platform's HTTP stack is used.
 */
public class RequesterFactory {
    public interface IRequesterFactory {
        Requester getRequester(int type);

        Requester getRequesterBase(int type);
    }

    /** Gives the cookie store requesters save response cookies in. */
    @Extension
    public interface ICookieManagerFactory {
        IHttpCookieManager getCookieManager();
    }

    public interface IFlowObsever {
        void onRequestFlow(MttRequestBase request, int bytes, int connType);
    }

    public interface IRequestObsever {
        void onRequestComplete(MttRequestBase request);
    }

    private static IRequesterFactory sFactory;
    private static IFlowObsever sFlowObsever;
    private static IRequestObsever sRequestObsever;

    public static void setRequesterFactory(IRequesterFactory factory) {
        sFactory = factory;
    }

    public static Requester getRequester() {
        return getRequester(0);
    }

    public static Requester getRequester(int type) {
        Requester r = sFactory == null ? null : sFactory.getRequester(type);
        return r != null ? r : new OkHttpRequester();
    }

    /** type 1: the Apache HttpClient requester; others as the installed factory decides. */
    public static Requester getRequesterBase(int type) {
        if (type == 1) {
            return new HttpClientRequesterBase();
        }
        Requester r = sFactory == null ? null : sFactory.getRequesterBase(type);
        return r != null ? r : new OkHttpRequester();
    }

    public static MttRequestBase getMttRequestBase() {
        return new MttRequestBase();
    }

    public static ICookieManagerFactory getICookieManagerFactory() {
        return AppManifest.getInstance().queryExtension(ICookieManagerFactory.class, null);
    }

    public static void setFlowObsever(IFlowObsever observer) {
        sFlowObsever = observer;
    }

    public static IFlowObsever getFlowObsever() {
        return sFlowObsever;
    }

    public static void setRequestObsever(IRequestObsever observer) {
        sRequestObsever = observer;
    }

    public static IRequestObsever getRequestObsever() {
        return sRequestObsever;
    }
}
