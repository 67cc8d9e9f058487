package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * One splash as the server describes it. Times are in seconds; mode is its content (0 picture, 1 web page, 2 video); launchType the boot type it shows on (0 any).
 */
public final class SplashBaseRsp extends JceStruct {
    public int splashId = 0;
    public int iVersion = 0;
    public int mode = 0;
    public int splashType = 0;
    public int launchType = 0;
    public long startTime = 0;
    public long endTime = 0;
    public int duration = 0;
    public int intervalTime = 0;
    public int maxShowTimes = 0;
    public int closeType = 0;
    public int position = 1;
    public String title = "";
    public String subtitle = "";
    public String buttonText = "";
    public String extra = "";
    public String imageUrl = "";
    public String imagePath = "";
    public String actionUrl = "";
    public SplashButtonCtl leftButton = null;
    public SplashButtonCtl centerButton = null;
    public SplashButtonCtl rightButton = null;
    public SplashButtonCtl skipButton = null;
    public SplashRichButton richButton = null;
    public String sClickButtonUrl = "";
    public String sVideoId = "";
    public String sVideoUrl = "";
    public int iNeedReqFlowControlServer = 0;

    static SplashButtonCtl proto_leftButton = new SplashButtonCtl();
    static SplashButtonCtl proto_centerButton = new SplashButtonCtl();
    static SplashButtonCtl proto_rightButton = new SplashButtonCtl();
    static SplashButtonCtl proto_skipButton = new SplashButtonCtl();
    static SplashRichButton proto_richButton = new SplashRichButton();

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(splashId, 0);
        out.write(iVersion, 1);
        out.write(mode, 2);
        out.write(splashType, 3);
        out.write(launchType, 4);
        out.write(startTime, 5);
        out.write(endTime, 6);
        out.write(duration, 7);
        out.write(intervalTime, 8);
        out.write(maxShowTimes, 9);
        out.write(closeType, 10);
        out.write(position, 11);
        if (title != null) {
            out.write(title, 12);
        }
        if (subtitle != null) {
            out.write(subtitle, 13);
        }
        if (buttonText != null) {
            out.write(buttonText, 14);
        }
        if (extra != null) {
            out.write(extra, 15);
        }
        if (imageUrl != null) {
            out.write(imageUrl, 16);
        }
        if (imagePath != null) {
            out.write(imagePath, 17);
        }
        if (actionUrl != null) {
            out.write(actionUrl, 18);
        }
        if (leftButton != null) {
            out.write(leftButton, 19);
        }
        if (centerButton != null) {
            out.write(centerButton, 20);
        }
        if (rightButton != null) {
            out.write(rightButton, 21);
        }
        if (skipButton != null) {
            out.write(skipButton, 22);
        }
        if (richButton != null) {
            out.write(richButton, 23);
        }
        if (sClickButtonUrl != null) {
            out.write(sClickButtonUrl, 24);
        }
        if (sVideoId != null) {
            out.write(sVideoId, 25);
        }
        if (sVideoUrl != null) {
            out.write(sVideoUrl, 26);
        }
        out.write(iNeedReqFlowControlServer, 27);
    }

    @Override
    public void readFrom(JceInputStream in) {
        splashId = in.read(splashId, 0, false);
        iVersion = in.read(iVersion, 1, false);
        mode = in.read(mode, 2, false);
        splashType = in.read(splashType, 3, false);
        launchType = in.read(launchType, 4, false);
        startTime = in.read(startTime, 5, false);
        endTime = in.read(endTime, 6, false);
        duration = in.read(duration, 7, false);
        intervalTime = in.read(intervalTime, 8, false);
        maxShowTimes = in.read(maxShowTimes, 9, false);
        closeType = in.read(closeType, 10, false);
        position = in.read(position, 11, false);
        title = in.readString(12, false);
        subtitle = in.readString(13, false);
        buttonText = in.readString(14, false);
        extra = in.readString(15, false);
        imageUrl = in.readString(16, false);
        imagePath = in.readString(17, false);
        actionUrl = in.readString(18, false);
        leftButton = (SplashButtonCtl) in.read(proto_leftButton, 19, false);
        centerButton = (SplashButtonCtl) in.read(proto_centerButton, 20, false);
        rightButton = (SplashButtonCtl) in.read(proto_rightButton, 21, false);
        skipButton = (SplashButtonCtl) in.read(proto_skipButton, 22, false);
        richButton = (SplashRichButton) in.read(proto_richButton, 23, false);
        sClickButtonUrl = in.readString(24, false);
        sVideoId = in.readString(25, false);
        sVideoUrl = in.readString(26, false);
        iNeedReqFlowControlServer = in.read(iNeedReqFlowControlServer, 27, false);
    }
}
