package oicq.wlogin_sdk.request;

import java.util.HashMap;

/** Stand-in for the QQ sign-in SDK's ticket holder: the account and its tickets by ticket type. */
public class WUserSigInfo {
    public String uin;
    /** Tickets by type (the sigMap bits); filled only by a real sign-in. */
    public HashMap<Integer, byte[]> tickets = new HashMap<Integer, byte[]>();

    public WUserSigInfo() {
    }
}
