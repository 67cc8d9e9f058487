package com.tencent.mtt.browser.video.facade;

import java.util.ArrayList;
import java.util.Map;

/**
 * The ad part of a feeds video: the urls reported on a click and the tracking urls by action.
 */
public class VideoAdInfo {
    public ArrayList<String> clickUrls = new ArrayList<String>();
    public Map<Integer, ArrayList<String>> trackInfo = null;
}
