/*
 * Holds per-page metadata, from url and title to thumbnail, tags, cache location and window id,
 * and serves wherever a share bundle is expected. Builder-style setters fill the core identity
 * fields right after construction, and other code reads the rest through plain getters.
 */
package com.tencent.mtt.browser.window.data;

import MTT.LightReadInfo;

import android.graphics.Bitmap;

import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.share.ShareBundle;

/**
 * Page metadata, shared as the page's share bundle. Setters that return this can be chained, for
 * example new PageInfo(type).setUrl(u).setTitle(t). Fields with no setter here keep their starting
 * values.
 */
public class PageInfo extends ShareBundle {
    /**
     * -1 is the value before any type is stored; the no-argument constructor leaves it that way,
     * while PageInfo(int) stores the given value through setPageType.
     */
    private int pageType = -1;

    private String url = null;
    private String title = null;
    private String referrer = null;

    private String thumbnailUrl = null;
    private String description = null;
    private String subtitle = null;
    private String author = null;
    private Bitmap thumbnail = null;
    private String[] tags = null;
    private String extra = null;
    private int count = 0;
    private int priority = -1;
    private int level = -1;
    private String token = null;
    private LightReadInfo readInfo = null;
    /**
     * cacheKey and cachePath are public, so callers can assign them directly; getCacheKey and
     * getCachePath just read these fields back.
     */
    public String cacheKey = null;
    public String cachePath = null;
    /**
     * getData hands out this same array reference, not a copy, so a caller that writes into it
     * changes the data held here.
     */
    private byte[] data = null;
    private boolean fullscreen = false;
    private String sourceUrl = null;
    private int windowId = -1;

    private int navigationIndex = 0;

    /**
     * setViewFlags and getViewFlags store and return this int unchanged; this class gives no
     * meaning to individual bits.
     */
    private int viewFlags = 0;
    
    private WebPage page = null;
    
    private String originalUrl = null;
    
    private int sortOrder = 0;

    private String note      = null;
    private String comment   = null;
    /**
     * visible starts true and locked starts false, so a new instance reports isVisible true and
     * isLocked false.
     */
    private boolean visible     = true;
    private boolean locked      = false;
    /**
     * 生成一个空对象
     */
    public PageInfo() {
    }

    /**
     * Goes through setPageType so construction and chaining share one assignment path; the
     * returned this is not needed here.
     */
    public PageInfo(int pageType) {
        setPageType(pageType);
    }

    /**
     *
     *获取页面类型
     * @return 页面类型
     *
     */
    public int getPageType() {
        return pageType;
    }

    /**
     * Returns this so calls can chain; there is no range check, so any int, including -1, is
     * stored as given.
     */
    public PageInfo setPageType(int pageType) {
        this.pageType = pageType;
        return this;
    }

    /**
     *
     *获取页面优先级
     *
     * @return 页面优先级
     */
    public int getPriority() {
        return priority;
    }

    /**
     *
     *获取层级
     *
     * @return 层级
     */
    public int getLevel() {
        return level;
    }

    /**
     *
     *获取页面的url
     *
     * @return url地址
     */
    public String getUrl() {
        return url;
    }

    /**
     * Null is accepted and makes getUrl return null again; the string is stored without any
     * normalisation.
     */
    public PageInfo setUrl(String url) {
        this.url = url;
        return this;
    }

    public int getNavigationIndex() {
        return navigationIndex;
    }

    /**
     * 获取页面的referrer
     *
     * @return referrer
     */
    public String getReferrer() {
        return referrer;
    }

    public PageInfo setReferrer(String referrer) {
        this.referrer = referrer;
        return this;
    }

    /**
     *
     *获取页面的描述
     *
     * @return 描述
     */
    public String getDescription() {
        return description;
    }

    /**
     *
     *获取页面的子标题
     *
     * @return 子标题
     */
    public String getSubtitle() {
        return subtitle;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public String getToken() {
        return token;
    }

    /**
     * 获取页面标题
     *
     * @return 标题
     */
    public String getTitle() {
        return title;
    }

    public PageInfo setTitle(String title) {
        this.title = title;
        return this;
    }

    @Deprecated
    public LightReadInfo getReadInfo() {
        return readInfo;
    }

    /**
     * @return 是否全屏
     */
    public boolean isFullscreen() {
        return fullscreen;
    }

    /**
     * @return 源页面的url
     */
    public String getSourceUrl() {
        return sourceUrl;
    }

    /**
     *
     *获取作者信息
     *
     * @return 作者
     */
    public String getAuthor() {
        return author;
    }

    public PageInfo setAuthor(String author) {
        this.author = author;
        return this;
    }

    /**
     *获取次数
     *
     * @return 次数
     */
    public int getCount() {
        return count;
    }

    public int getWindowId() {
        return windowId;
    }

    public WebPage getPage() {
        return page;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public PageInfo setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
        return this;
    }

    /**
     * 获取原始url
     * @return 原始url
     */
    public String getOriginalUrl() {
        return originalUrl;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public String getCachePath() {
        return cachePath;
    }

    /**
     *获取保存的页面数据
     */
    public byte[] getData() {
        return data;
    }

    /**
     *获取备注
     *
     * @return 返回备注信息
     */
    public String getNote(){
      return note;
    }

    /**
     *设备注
     *
     * @param note 备注信息
     */
    public void setNote(String note){
       // Unlike the chained setters, setNote and setComment return void, so they cannot sit inside
       // a setUrl(...).setTitle(...) chain.
       this.note = note;
    }

    /**
     *获取备注信息
     *
     * @return  页面备注信息
     */
    public String getComment(){
        return comment;
    }

    /**
     * 添加备注
     *
     * @param comment 备注信息
     */
    public void setComment(String comment){
        this.comment = comment;
    }

    /**
     *
     *获取扩展信息
     * @return 扩展信息
     */
    public String getExtra() {
        return extra;
    }

    /**
     * 获取排序方式
     * @return 排序方式
     */
    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * 是否可见
     * @return 是否可见
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * 获取Tag标记
     * @return 标记
     */
    public String[] getTags() {
        // Returns the stored array itself, so editing its elements edits this object's tags.
        return tags;
    }

    /**
     *获取页面锁定状态
     *
     * @return 是否锁定页面
     */
    public boolean isLocked() {
        return locked;
    }

    public int getViewFlags() {
        return viewFlags;
    }

    /**
     * Returns void, so it has to be called on its own rather than at the end of a setter chain.
     */
    public void setViewFlags(int viewFlags) {
        this.viewFlags = viewFlags;
    }
}
