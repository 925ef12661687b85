/*
 * Holds one user's profile: contact and area code, level and score progress, identity numbers of
 * the user and their introducer, a token, receiving info, binding flags and verification state. It
 * implements Serializable, and SummaryData extends it, so its fields travel with those objects
 * too. The accessors only read and write fields.
 */
package com.pelvevia.tdd.data;

import java.io.Serializable;

public class UserData implements Serializable{

    private String areaCode;
    private String phone;
    private String status;
    /**
     * Level data mixes types: level, nextLevel and needScore are ints, while score, exp and
     * needExp are Strings. Comparing progress needs the strings parsed first.
     */
    private int nextLevel;
    private String score;
    private int needScore;
    private int level;
    private String exp;
    private String needExp;
    private String name;
    private String avatar;
    /**
     * The meaning of each int value is not set by this class, and it defaults to 0 when unset.
     */
    private int sex;
    private String introducerNo;
    private String introducerId;
    private String introducer;
    private String promoterNo;
    private String promoterId;
    /**
     * Not marked transient, so Java serialization writes the token together with the rest of the
     * object.
     */
    private String token;
    /**
     * Null until setRecvInfo is called. For Java serialization to succeed when it is non-null,
     * RecvInfo must be serializable.
     */
    private RecvInfo recvInfo;

    private boolean rob; //true显示抢红包按钮
    /**
     * Field names start with "is", but the accessors are isBindMobile/setBindMobile and
     * isBindWechat/setBindWechat. Tools that map by field name and tools that map by accessor name
     * will use different keys.
     */
    private boolean isBindMobile; //true显示绑定手机
    private boolean isBindWechat; //true显示绑定微信
    private String wechatNickname; //微信昵称
    private String address;// 地址
    /**
     * Defaults to false until setForceUpdateAddress(true) is called.
     */
    private boolean forceUpdateAddress;
    /**
     * Uses the int values 1 and 0 rather than a boolean, and defaults to 0 (not verified) when
     * unset. The accessor names keep the "Verfy" spelling.
     */
    private int isVerfy;// 是否是身份验证用户，1是 0不是

    public String getAddress() {
        return address;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getExp() {
        return exp;
    }

    public String getIntroducer() {
        return introducer;
    }

    public String getIntroducerId() {
        return introducerId;
    }

    public String getIntroducerNo() {
        return introducerNo;
    }

    public int getIsVerfy() {
        return isVerfy;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public String getNeedExp() {
        return needExp;
    }

    public int getNeedScore() {
        return needScore;
    }

    public int getNextLevel() {
        return nextLevel;
    }

    public String getPhone() {
        return phone;
    }

    public String getPromoterId() {
        return promoterId;
    }

    public String getPromoterNo() {
        return promoterNo;
    }

    public RecvInfo getRecvInfo() {
        return recvInfo;
    }

    public String getScore() {
        return score;
    }

    public int getSex() {
        return sex;
    }

    public String getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    public String getWechatNickname() {
        return wechatNickname;
    }

    public boolean isBindMobile() {
        return isBindMobile;
    }

    public boolean isBindWechat() {
        return isBindWechat;
    }

    public boolean isForceUpdateAddress() {
        return forceUpdateAddress;
    }

    public boolean isRob() {
        return rob;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBindMobile(boolean bindMobile) {
        isBindMobile = bindMobile;
    }

    public void setBindWechat(boolean bindWechat) {
        isBindWechat = bindWechat;
    }

    public void setExp(String exp) {
        this.exp = exp;
    }

    public void setForceUpdateAddress(boolean forceUpdateAddress) {
        this.forceUpdateAddress = forceUpdateAddress;
    }

    public void setIntroducer(String introducer) {
        this.introducer = introducer;
    }

    public void setIntroducerId(String introducerId) {
        this.introducerId = introducerId;
    }

    public void setIntroducerNo(String introducerNo) {
        this.introducerNo = introducerNo;
    }

    public void setIsVerfy(int isVerfy) {
        this.isVerfy = isVerfy;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNeedExp(String needExp) {
        this.needExp = needExp;
    }

    public void setNeedScore(int needScore) {
        this.needScore = needScore;
    }

    public void setNextLevel(int nextLevel) {
        this.nextLevel = nextLevel;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPromoterId(String promoterId) {
        this.promoterId = promoterId;
    }

    public void setPromoterNo(String promoterNo) {
        this.promoterNo = promoterNo;
    }

    public void setRecvInfo(RecvInfo recvInfo) {
        this.recvInfo = recvInfo;
    }

    public void setRob(boolean rob) {
        this.rob = rob;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setWechatNickname(String wechatNickname) {
        this.wechatNickname = wechatNickname;
    }
}
