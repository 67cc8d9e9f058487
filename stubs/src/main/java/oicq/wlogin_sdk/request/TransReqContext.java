package oicq.wlogin_sdk.request;

/** Stand-in for the QQ sign-in SDK's context of a transport request (unused by the stand-in). */
public class TransReqContext {
    public byte[] _body;
}
