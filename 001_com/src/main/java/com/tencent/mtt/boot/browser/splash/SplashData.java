/*
 * Mutable holder for one splash's display data: images, sizes, timing, show counts, buttons, URLs
 * and template settings. Package code reads and writes the fields directly, and the class has no
 * behaviour of its own.
 */
package com.tencent.mtt.boot.browser.splash;

import MTT.SplashButtonCtl;
import MTT.SplashRichButton;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class SplashData {
    public int showType = 0;
    public byte mode = 0;
    public Bitmap bitmap = null;
    public Bitmap backgroundBitmap = null;
    public String title = null;
    public ArrayList<SplashItem> items = null;
    public float scale = 1;
    public int viewWidth = 0;
    public int viewHeight = 0;
    public long startTime = 0;
    /**
     * A fresh object counts as shown 0 times out of 1 allowed, since maxShowTimes defaults to 1.
     */
    public int shownCount = 0;
    public int maxShowTimes = 1;
    public String cacheKey = null;
    public String imagePath = "";
    public int closeType=0;
    public int sortOrder=-1;
    public int clickAction=-1;

    SplashInfo splashInfo;

    SplashButtonCtl leftButton = null;
    SplashButtonCtl rightButton = null;
    SplashButtonCtl centerButton = null;
    SplashButtonCtl skipButton = null;
    SplashRichButton richButton = null;
    String imageUrl = null;

    String actionUrl = null;
    String shareUrl = null;
    boolean isVideo = false;
    boolean isSkippable = false;

    String subtitle = null;
    String description = null;
    String buttonText = null;
    String extra = null;
    int position = 1;
    String templateId = null;
    int templateType = 0;
}
