package oicq.wlogin_sdk.tools;

/** Stand-in for the QQ sign-in SDK's error description handed to listeners. */
public class ErrMsg {
    private int type;
    private String title;
    private String message;
    private String otherinfo;

    public ErrMsg() {
        this(0, "", "", "");
    }

    public ErrMsg(int type, String title, String message, String otherinfo) {
        this.type = type;
        this.title = title;
        this.message = message;
        this.otherinfo = otherinfo;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getOtherinfo() {
        return otherinfo;
    }

    @Override
    public String toString() {
        return "ErrMsg[" + type + ", " + title + ", " + message + ", " + otherinfo + "]";
    }
}
