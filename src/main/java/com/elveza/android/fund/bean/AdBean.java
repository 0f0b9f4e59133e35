/*
 * Holds one advertisement or activity entry as a serializable value object. It stores image, link,
 * share, lottery and interface addresses, a title, content and a display type, with a getter and
 * setter per field and no logic beyond building text in toString.
 */
package com.elveza.android.fund.bean;

import java.io.Serializable;

/**
 * 广告数据类
 */
public class AdBean implements Serializable {
    /**
     * A fixed serialization version. Changing it makes previously serialized AdBean instances fail
     * to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 广告图片Url
     */
    private String imageUrl = "";

    /**
     * 图片点击后跳转到网站广告具体的URL
     */
    private String netUrl = "";

    /**
     * 客戶端生成jpg分享圖URl
     */
    private String shareJpgUrl = "";

    /**
     * 广告的标题
     */
    private String title = "";

    /**
     * 广告内容
     */
    private String content = "";

    /**
     * 广告点击的URl（消息中心）
     */
    private String clickUrl = "";

    /**
     * 分享的url
     */
    private String webShareUrl = "";

    /**
     * 抽奖URl
     */
    private String lotteryUrl = "";

    /**
     * 消息弹窗广告的样式类型
     */
    private String type = "";

    /**
     * 请求JPG对比根路径
     */
    private String saveJpgRoot = "";

    /**
     * 活动标题
     */
    private String activityTitle = "";

    /**
     * 接口URL
     */
    private String jieKouURL = "";

    /**
     * Leaves all twelve fields at their empty-string defaults.
     */
    public AdBean() {

    }

    /**
     * Fills only the image and target addresses, and the other ten fields keep "". Arguments are
     * stored as given, so a null argument stays null.
     */
    public AdBean(String imageUrl, String netUrl) {
        this.imageUrl = imageUrl;
        this.netUrl = netUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getNetUrl() {
        return netUrl;
    }

    public void setNetUrl(String netUrl) {
        this.netUrl = netUrl;
    }

    /**
     * Prints only the first seven fields, from imageUrl through webShareUrl. lotteryUrl, type,
     * saveJpgRoot, activityTitle and jieKouURL never appear in the output, and a null field prints
     * as "null".
     */
    @Override
    public String toString() {
        return "AdBean [imageUrl=" + imageUrl + ", netUrl=" + netUrl + ", shareJpgUrl="
                + shareJpgUrl + ", title=" + title + ", content=" + content + ", clickUrl=" + clickUrl
                + ", webShareUrl=" + webShareUrl
                + "]";
    }

    public String getShareJpgUrl() {
        return shareJpgUrl;
    }

    public void setShareJpgUrl(String shareJpgUrl) {
        this.shareJpgUrl = shareJpgUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getWebShareUrl() {
        return webShareUrl;
    }

    public void setWebShareUrl(String webShareUrl) {
        this.webShareUrl = webShareUrl;
    }

    public String getLotteryUrl() {
        return lotteryUrl;
    }

    public void setLotteryUrl(String lotteryUrl) {
        this.lotteryUrl = lotteryUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSaveJpgRoot() {
        return saveJpgRoot;
    }

    public void setSaveJpgRoot(String saveJpgRoot) {
        this.saveJpgRoot = saveJpgRoot;
    }

    public String getActivityTitle() {
        return activityTitle;
    }

    public void setActivityTitle(String activityTitle) {
        this.activityTitle = activityTitle;
    }

    public String getJieKouURL() {
        return jieKouURL;
    }

    public void setJieKouURL(String jieKouURL) {
        this.jieKouURL = jieKouURL;
    }

}
