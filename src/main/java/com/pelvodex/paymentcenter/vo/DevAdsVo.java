/*
 * Carries one promoted app or sign-in entry for display: download and package details, button and
 * score text, sign-in status, and the images and image URLs used by pop-up and interactive views.
 * The class is a mutable bean. Apart from getSoftDiyImages, which hides an array with no image in
 * its first two slots, every getter returns its field as stored. Image fields hold Android Bitmap
 * or Drawable references next to the URL strings for them, and each of the two is set
 * independently of the other.
 */
package com.pelvodex.paymentcenter.vo;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class DevAdsVo {

    // 软件是否安装
    private int installState = 0;
    // 软件基本信息
    private int softID = -1;
    private String softDown = null;
    /**
     * Like every int field here except installState, this defaults to -1, so an unset value reads
     * as -1 rather than 0.
     */
    private int softUrlType = -1;
    private Bitmap softIcon = null;
    private String softIconUrl = null;
    private String softIntroduce = null; // 软件介绍
    private String imageType = null; // 图设
    /**
     * The setter stores the caller's array reference, not a copy, so later writes into that array
     * show up here. getSoftDiyImages can still report null for a non-null array.
     */
    private Drawable[] softDiyImages = null; // 软件自定义图设
    /**
     * Kept separately from softDiyImages; nothing in this class keeps the URL array and the
     * Drawable array the same length or in step.
     */
    private String[] softDiyImageUrl = null;
    private String softVersion = null;
    private String softName = null;

 
    /**
     * Read and written through getSoftComm and setSoftComm, not through accessors named after the
     * field.
     */
    private String softRecomment = null;

    private String softBtnActi = null;// 下载（national.btn_action）

    private String softBtnUnit = null;

    private String softPack = null;
    private String softScore = null;
    private String softSize = null;

    private int softScoreState = -1; // 高级推广软件的自定义
    private int signType = -1; // 签到类型
    private int signmark = -1; // 签到标记 签到为0 已签到为1
    private String signid = null; // 软件推广是的值为下载id ；签到是为签到id
    private String signMess = null;// 签到提示信息
    private String signDays = null;// 签到连续次数 例如签到获得积分X积分并连续签到x天
    private int signStatus = -1;// 签到状态 成功为1

    private int signinterval = -1;// 签到间隔时间;单位为天

    // 精品游戏弹出框图片
    private Bitmap softPopImages;
    /**
     * Paired with softPopImages by name only; setting one does not change the other.
     */
    private String softPopImageUrl;

    /**
     * Exposes installState under the name getInstalled; until setInstalled is called it returns 0,
     * not -1 like the other int fields.
     */
    public int getInstalled() {
        return this.installState;
    }

    public void setInstalled(int isInstall) {
        this.installState = isInstall;
    }

    public int getSoftID() {
        return softID;
    }

    public void setSoftID(int softID) {
        this.softID = softID;
    }

    public String getSoftDown() {
        return softDown;
    }

    public void setSoftDown(String softDown) {
        this.softDown = softDown;
    }

    public Bitmap getSoftIcon() {
        return softIcon;
    }

    public void setSoftIcon(Bitmap softIcon) {
        this.softIcon = softIcon;
    }

    public String getSoftIconUrl() {
        return softIconUrl;
    }

    public void setSoftIconUrl(String softIconUrl) {
        this.softIconUrl = softIconUrl;
    }

    public String getSoftName() {
        return softName;
    }

    public void setSoftName(String softName) {
        this.softName = softName;
    }

    public String getSoftComm() {
        return softRecomment;
    }

    public void setSoftComm(String softComm) {
        this.softRecomment = softComm;
    }

    public String getSoftBtnActi() {
        return softBtnActi;
    }

    public void setSoftBtnActi(String softBtnActi) {
        this.softBtnActi = softBtnActi;
    }

    public String getSoftBtnUnit() {
        return softBtnUnit;
    }

    public void setSoftBtnUnit(String softBtnUnit) {
        this.softBtnUnit = softBtnUnit;
    }

    public String getSoftPack() {
        return softPack;
    }

    public void setSoftPack(String softPack) {
        this.softPack = softPack;
    }

    public String getSoftScore() {
        return softScore;
    }

    public void setSoftScore(String softScore) {
        this.softScore = softScore;
    }

    public int getSignType() {
        return signType;
    }

    public void setSignType(int signType) {
        this.signType = signType;
    }

    public int getSignmark() {
        return signmark;
    }

    public void setSignmark(int signmark) {
        this.signmark = signmark;
    }

    public String getSignid() {
        return signid;
    }

    public void setSignid(String signid) {
        this.signid = signid;
    }

    public String getSignMess() {
        return signMess;
    }

    public void setSignMess(String signMess) {
        this.signMess = signMess;
    }

    public String getSignDays() {
        return signDays;
    }

    public void setSignDays(String signDays) {
        this.signDays = signDays;
    }

    public int getSignStatus() {
        return signStatus;
    }

    public void setSignStatus(int signStatus) {
        this.signStatus = signStatus;
    }

    public int getSigninterval() {
        return signinterval;
    }

    public void setSigninterval(int signinterval) {
        this.signinterval = signinterval;
    }

    public Bitmap getSoftPopImages() {
        return softPopImages;
    }

    public void setSoftPopImages(Bitmap softPopImages) {
        this.softPopImages = softPopImages;
    }

    public String getSoftIntroduce() {
        return softIntroduce;
    }

    public void setSoftIntroduce(String softIntroduce) {
        this.softIntroduce = softIntroduce;
    }

    public String getImageType() {
        return imageType;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }

    /**
     * Worked cases: {d} of length 1 is returned as is, {null, d} is returned because index 1 holds
     * an image, and an empty array or {null} gives null.
     */
    public Drawable[] getSoftDiyImages() {
        // Null when unset or when indexes 0 and 1 hold no image (a missing index counts as empty).
        // Only indexes 0 and 1 are checked, so {null, null, d} returns null even though index 2 is set.
        if (softDiyImages == null || ((softDiyImages.length < 1 || softDiyImages[0] == null)
                && (softDiyImages.length < 2 || softDiyImages[1] == null))) {
            return null;
        }
        return softDiyImages;

    }

    /**
     * Stores the array as given. Passing null, or an array with no image at indexes 0 and 1, makes
     * getSoftDiyImages return null.
     */
    public void setSoftDiyImages(Drawable[] softDiyImages) {
        this.softDiyImages = softDiyImages;
    }

    public String[] getSoftDiyImageUrl() {
        return softDiyImageUrl;
    }

    public void setSoftDiyImageUrl(String[] softDiyImageUrl) {
        this.softDiyImageUrl = softDiyImageUrl;
    }

    public String getSoftVersion() {
        return softVersion;
    }

    public void setSoftVersion(String softVersion) {
        this.softVersion = softVersion;
    }

    public String getSoftSize() {
        return softSize;
    }

    public void setSoftSize(String softSize) {
        this.softSize = softSize;
    }

    public int getSoftUrlType() {
        return softUrlType;
    }

    public void setSoftUrlType(int softUrlType) {
        this.softUrlType = softUrlType;
    }

    public int getSoftScoreState() {
        return softScoreState;
    }

    public void setSoftScoreState(int softScoreState) {
        this.softScoreState = softScoreState;
    }

    /**
     * Starts false, so isCanGetScore reports false until setCanGetScore(true) is called.
     */
    private boolean isCanGetScore = false;

    public boolean isCanGetScore() {
        return isCanGetScore;
    }

    public void setCanGetScore(boolean isCanGetScore) {
        this.isCanGetScore = isCanGetScore;
    }

    /**
     * Holds a decoded Bitmap. iteractiveBgUrl is a separate field that holds a background URL
     * string and is set independently.
     */
    private Bitmap interactiveBg;

    public Bitmap getInteractiveBg() {
        return interactiveBg;
    }

    public void setInteractiveBg(Bitmap interactiveBg) {
        this.interactiveBg = interactiveBg;
    }
    
    //app通用弹出框图标
    private Drawable miniIcon;
    //app通用弹出框背景
    private String iteractiveBgUrl;
    public Drawable getMiniIcon() {
        return miniIcon;
    }

    public void setMiniIcon(Drawable miniIcon) {
        this.miniIcon = miniIcon;
    }

    /**
     * Returns iteractiveBgUrl, spelled as declared; it is not derived from interactiveBg or kept
     * in step with it.
     */
    public String getIteractiveBgUrl() {
        return iteractiveBgUrl;
    }

    public void setIteractiveBgUrl(String iteractiveBgUrl) {
        this.iteractiveBgUrl = iteractiveBgUrl;
    }

    public String getSoftPopImageUrl() {
        return softPopImageUrl;
    }

    public void setSoftPopImageUrl(String softPopImageUrl) {
        this.softPopImageUrl = softPopImageUrl;
    }
    
    
}
