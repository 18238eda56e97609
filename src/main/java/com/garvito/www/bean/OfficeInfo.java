/*
 * Holds an office's registration details as parsed by Gson: code, logo, business licence,
 * corporate identity, a check status and a reason. All fields are Strings. Gson's string adapter
 * turns a numeric or boolean JSON value into its text, so a non-string IS_CHECK still arrives as a
 * String.
 */
package com.garvito.www.bean;

import com.google.gson.annotations.SerializedName;

public class OfficeInfo {

    @SerializedName("OFFICE_CODE")
    private String officeCode;
    @SerializedName("OFFICE_LOGO")
    private String officeLogo;
    @SerializedName("BUSINESS_LICENSE")
    private String businessLicense;
    @SerializedName("CORPORATE_IDENTITY")
    private String corporateIden;
    /**
     * A String rather than a boolean, so callers compare its text instead of testing it as a flag.
     */
    @SerializedName("IS_CHECK")
    private String isCheck;
    /**
     * Stays null when the JSON has no REASON key.
     */
    @SerializedName("REASON")
    private String reason;

    public String getOfficeCode() {
        return officeCode;
    }

    public void setOfficeCode(String officeCode) {
        this.officeCode = officeCode;
    }

    public String getOfficeLogo() {
        return officeLogo;
    }

    public void setOfficeLogo(String officeLogo) {
        this.officeLogo = officeLogo;
    }

    public String getBusinessLicense() {
        return businessLicense;
    }

    public void setBusinessLicense(String businessLicense) {
        this.businessLicense = businessLicense;
    }

    public String getCorporateIden() {
        return corporateIden;
    }

    public void setCorporateIden(String corporateIden) {
        this.corporateIden = corporateIden;
    }

    public String getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(String isCheck) {
        this.isCheck = isCheck;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
