/*
 * Static holder for the camera photo output path, set before capture.
 */
package com.tencent.mtt.browser.webui;

public class CaptureHolder
{
    /**
     * 保存相机拍照时候的filepath路径
     */
    public static String path          = null;
}
