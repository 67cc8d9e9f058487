package com.tencent.mtt.video.browser.export.media;

/**
 * The DLNA module (loaded from its own dex): finds renderers on the network and plays a url on
 * one of them (devices are addressed by their index in getDeviceList).
 */
public interface IJDlnaUpnp {
    void init();

    /** Starts the device search; 0 on success. */
    int start();

    boolean hasSetup();

    void release();

    void setIDlnaUpnpListener(IDlnaUpnpListener listener);

    String[] getDeviceList();

    void pepareConnectRender(int device, String uri);

    void setUri(String uri, String dlnaHeader, int device, int avtId, int play);

    void setLocalFileParam(long length, long lastModified, boolean isDirectory, boolean isReadable);

    void playUri(int device);

    void stopUri(int device);

    void seekUri(int device, int seekTime);

    void getPositionInfo(int device);

    void getMediaInfo(int device);
}
