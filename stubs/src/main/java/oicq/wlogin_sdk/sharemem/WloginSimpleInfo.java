package oicq.wlogin_sdk.sharemem;

/** Stand-in for the QQ sign-in SDK's basic profile of a signed-in account. */
public class WloginSimpleInfo {
    public long _uin;
    public byte[] _nick = new byte[0];
    public byte[] _img_url = new byte[0];
    public byte[] _gender = new byte[0];

    public WloginSimpleInfo() {
    }
}
