/*
 * Holds a user's balance data parsed by Gson: the user code, the surplus amount and the amount
 * being drawn. The public fields are read and set directly alongside the accessors.
 */
package com.garvito.www.bean;

import com.google.gson.annotations.SerializedName;

public class SurplusBean {

    @SerializedName("USER_CODE")
    public String userCode;
    @SerializedName("SURPLUS_AMOUNT")
    public double surplusAmount;
    /**
     * The JSON key GETTING_AMOUNT is mapped to drawAmount, so the field name does not match its
     * key.
     */
    @SerializedName("GETTING_AMOUNT")
    public double drawAmount;

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public double getSurplusAmount() {
        return surplusAmount;
    }

    public void setSurplusAmount(double surplusAmount) {
        this.surplusAmount = surplusAmount;
    }

    public double getDrawAmount() {
        return drawAmount;
    }

    public void setDrawAmount(double drawAmount) {
        this.drawAmount = drawAmount;
    }
}
