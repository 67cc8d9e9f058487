package com.tencent.mtt.video.browser.export.media;

/**
 * Stand-in for the DLNA module the app loads from its jdlna.jar dex (a UPnP media-renderer
 * client). It searches no network, so it never finds a renderer: the device list stays empty and
 * the playback requests, which address devices of that list, have nothing to act on.
 */
public class JDlnaUpnp implements IJDlnaUpnp {
    private boolean setup = false;

    @Override
    public void init() {
        setup = true;
    }

    @Override
    public int start() {
        return setup ? 0 : -1;
    }

    @Override
    public boolean hasSetup() {
        return setup;
    }

    @Override
    public void release() {
        setup = false;
    }

    @Override
    public void setIDlnaUpnpListener(IDlnaUpnpListener listener) {
    }

    @Override
    public String[] getDeviceList() {
        return new String[0];
    }

    @Override
    public void pepareConnectRender(int device, String uri) {
    }

    @Override
    public void setUri(String uri, String dlnaHeader, int device, int avtId, int play) {
    }

    @Override
    public void setLocalFileParam(long length, long lastModified, boolean isDirectory, boolean isReadable) {
    }

    @Override
    public void playUri(int device) {
    }

    @Override
    public void stopUri(int device) {
    }

    @Override
    public void seekUri(int device, int seekTime) {
    }

    @Override
    public void getPositionInfo(int device) {
    }

    @Override
    public void getMediaInfo(int device) {
    }
}
