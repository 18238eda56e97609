/*
 * Holds one rating a driver received, filled by Gson from the server's upper-case JSON keys;
 * fields are private with getters only, so nothing in this class changes them after parsing.
 */
package com.garvito.www.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 司机收到的评价
 */
public class CommentBean {
    /** false 为匿名评价 */
    @SerializedName("IS_OPEN")
    private boolean isOpen;
    /** 评价人头像 */
    @SerializedName("FROM_USER_LOGO")
    private String fromUserUrl;
    @SerializedName("FROM_USER_NAME")
    private String fromUserName;
    /** /Date(ms)/ */
    @SerializedName("CREATE_TIME")
    private String createTime;
    @SerializedName("COMMENT")
    private String comment;
    /**
     * A double, so a fractional average such as 4.5 is kept rather than rounded.
     */
    @SerializedName("AVERAGE_SCORE")
    private double averageScore;

    public boolean isOpen() {
        return isOpen;
    }

    public String getFromUserUrl() {
        return fromUserUrl;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getComment() {
        return comment;
    }

    public double getAverageScore() {
        return averageScore;
    }
}
