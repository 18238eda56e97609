/*
 * Holds one user, both as parsed by Gson from the server's upper-case JSON keys and as a row of
 * the chat user table, which DemoDBManager reads and writes through the package-private fields.
 * getNick never returns null, and getChatNick builds a display name with the office name in a
 * given colour. hasComPletInfo checks that the profile has both a nick and an avatar.
 */
package com.garvito.www.hx;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.google.gson.annotations.SerializedName;

/**
 * 用户信息：服务器返回的用户，也是聊天数据库表 uers 的一行（username 为主键）。
 */
public class User {
    /** 聊天账号 */
    @SerializedName("EM_UID")
    String username;
    /** 用户编号，即登录手机号 */
    @SerializedName("USER_CODE")
    String userCode;
    @SerializedName("USER_NAME")
    String nick;
    /** 头像，服务器相对路径 */
    @SerializedName("USER_LOGO")
    String avatar;
    @SerializedName("MOBILEPHONE")
    String mobilePhone;
    /**
     * Stored in the database as 1 or 0.
     */
    @SerializedName("IS_DRIVER")
    boolean isDriver;
    /** 审核状态：1 待完善资料，2 审核中，3 审核通过 */
    @SerializedName("CHECK_STATUS")
    String checkstatus;
    @SerializedName("CITY")
    String city;
    @SerializedName("ADDRESS")
    String address;
    @SerializedName("OFFICE_CODE")
    String officecode;
    @SerializedName("OFFICE_NAME")
    String officename;
    @SerializedName("ID_CARD")
    String cardid;
    @SerializedName("REC")
    String rec;
    @SerializedName("LONGITUDE")
    double longitude;
    @SerializedName("LATITUDE")
    double latitude;
    /** 未读消息数，只在本地 */
    int unreadMsgCount;

    public String getUsername() {
        return username;
    }

    public String getUserCode() {
        return userCode;
    }

    /**
     * 昵称，未设置时为 ""
     */
    public String getNick() {
        return nick == null ? "" : nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public boolean isDriver() {
        return isDriver;
    }

    public String getCheckstatus() {
        return checkstatus;
    }

    public void setCheckstatus(String checkstatus) {
        this.checkstatus = checkstatus;
    }

    public int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    public void setUnreadMsgCount(int unreadMsgCount) {
        this.unreadMsgCount = unreadMsgCount;
    }

    /**
     * 资料是否完善：昵称和头像都已设置
     */
    public boolean hasComPletInfo() {
        // Reads the raw fields, so an empty string counts as unset just like null.
        return !TextUtils.isEmpty(nick) && !TextUtils.isEmpty(avatar);
    }

    /**
     * 聊天显示的名字：昵称，后面跟着用 color 着色的公司名
     */
    public SpannableStringBuilder getChatNick(int color) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(getNick());
        if (!TextUtils.isEmpty(officename)) {
            // start is taken before appending, so only the bracketed office name is coloured.
            // Example: nick "Tom" and officename "East" give "Tom(East)", with the span over
            // indexes 3 to 9, i.e. "(East)".
            int start = ssb.length();
            ssb.append("(").append(officename).append(")");
            // EXCLUSIVE_EXCLUSIVE keeps text that is later inserted at either edge of the span
            // uncoloured.
            ssb.setSpan(new ForegroundColorSpan(color), start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }
}
