/*
 * Plain bean for the current user, with getters and setters only. MyApplication fills it from a
 * server Map and stores it as JSON. userId is an Integer and may be null, while the three int
 * counters default to 0.
 */
package com.quanovex.cloudtour2.bean;

/**
 * 当前登录用户，以Gson形式保存在偏好设置"userInfo"中
 */
public class UserInfo {
    /**
     * UserCenterFragment.openList unboxes this with intValue(), so it must be set for a logged-in
     * user.
     */
    private Integer userId;
    private String name;
    private String headPath;
    private String sex;
    private String age;
    private String rongToken;
    /**
     * UserCenterFragment treats a blank value or "system" as a non-third-party account.
     */
    private String platformName;
    private int starLevel;
    /**
     * UserCenterFragment shows the become-leader entry for 0 and the leader section for 2.
     */
    private int leadStatus;
    private int mineAttentionCount;

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadPath() {
        return headPath;
    }

    public void setHeadPath(String headPath) {
        this.headPath = headPath;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getRongToken() {
        return rongToken;
    }

    public void setRongToken(String rongToken) {
        this.rongToken = rongToken;
    }

    public String getPlatformName() {
        return platformName;
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    public int getStarLevel() {
        return starLevel;
    }

    public void setStarLevel(int starLevel) {
        this.starLevel = starLevel;
    }

    public int getLeadStatus() {
        return leadStatus;
    }

    public void setLeadStatus(int leadStatus) {
        this.leadStatus = leadStatus;
    }

    public int getMineAttentionCount() {
        return mineAttentionCount;
    }

    public void setMineAttentionCount(int mineAttentionCount) {
        this.mineAttentionCount = mineAttentionCount;
    }
}
