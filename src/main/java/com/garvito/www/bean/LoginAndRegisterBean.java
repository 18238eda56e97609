/*
 * Holds the result of a login or registration parsed by Gson: whether the user is a driver, a
 * server time string, the user code and a verify key. The server time has only a getter, so it is
 * set only by deserialization.
 */
package com.garvito.www.bean;

import com.google.gson.annotations.SerializedName;

public class LoginAndRegisterBean {
    /**
     * Read by the accessor isIsDriver(); a missing IS_DRIVER key leaves it false.
     */
    @SerializedName("IS_DRIVER")
    boolean IsDriver;
    @SerializedName("DATETIME")
    String dataTime;

    @SerializedName("USER_CODE")
    String userCode;
    @SerializedName("VERIFYKEY")
    String verifykey;

    public boolean isIsDriver() {
        return IsDriver;
    }

    public void setIsDriver(boolean isDriver) {
        IsDriver = isDriver;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getVerifykey() {
        return verifykey;
    }

    public void setVerifykey(String verifykey) {
        this.verifykey = verifykey;
    }

    public String getDataTime() {
        return dataTime;
    }
}
