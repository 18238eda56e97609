/*
 * Driver and vehicle profile filled by Gson from upper-case JSON keys and passed between
 * components as a Parcelable. Only the four vehicle fields and starCount have setters; the other
 * fields are written only by Gson or by the Parcel constructor. The parcel order differs from the
 * declaration order, so writeToParcel and the Parcel constructor have to be changed together.
 */
package com.garvito.www.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DriverCar implements Parcelable {

    /**
     * Backed by the STAR_COUNT field declared further down; kept as a float and parcelled last
     * with writeFloat.
     */
    public float getStarCount() {
        return starCount;
    }

    public void setStarCount(float starCount) {
        this.starCount = starCount;
    }

    /**
     * 车型
     */
    @SerializedName(value = "CAR_MODEL")
    private String carModel;
    /**
     * 车牌号
     */
    @SerializedName(value = "PLATE_NUMBER")
    private String plateNumber;
    /**
     * 车长
     */
    @SerializedName(value = "CAR_LENGTH")
    private String carLength;
    /**
     * 载重
     */
    @SerializedName(value = "CAR_LOAD")
    private String carLoad;

    public String getCarModel() {
        return carModel;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public String getCarLength() {
        return carLength;
    }

    public void setCarLength(String carLength) {
        this.carLength = carLength;
    }

    public String getCarLoad() {
        return carLoad;
    }

    public void setCarLoad(String carLoad) {
        this.carLoad = carLoad;
    }

    /**
     * The fields from here on have getters only; within this class Gson and the Parcel constructor
     * are their only writers.
     */
    @SerializedName(value = "USER_CODE")
    private String userCode;
    @SerializedName(value = "USER_NAME")
    private String userName;
    @SerializedName(value = "MOBILEPHONE")
    private String mobilePhone;
    @SerializedName(value = "CITY")
    private String city;
    @SerializedName(value = "ADDRESS")
    private String address;
    @SerializedName(value = "CAR_MODEL_CODE")
    private String carModelCode;
    @SerializedName(value = "CAR_PHOTO")
    private String carPhoto;
    @SerializedName(value = "DRIVER_LICENSE")
    private String driverLicense;
    @SerializedName(value = "REGISTRATION")
    private String registration;
    @SerializedName(value = "OPERATION")
    private String operation;
    @SerializedName(value = "IS_CHECK")
    private boolean isCheck;
    @SerializedName(value = "REASON")
    private String reason;
    @SerializedName(value = "STAR_COUNT")
    private float starCount;

    public String getUserCode() {
        return userCode;
    }

    public String getUserName() {
        return userName;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }

    public String getCarModelCode() {
        return carModelCode;
    }

    public String getCarPhoto() {
        return carPhoto;
    }

    public String getDriverLicense() {
        return driverLicense;
    }

    public String getRegistration() {
        return registration;
    }

    public String getOperation() {
        return operation;
    }

    /**
     * Named getIsCheck rather than isCheck, so callers must use this name.
     */
    public boolean getIsCheck() {
        return isCheck;
    }

    public String getReason() {
        return reason;
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 17 values, with the user fields first and the vehicle fields mixed in after
     * carModelCode; starCount is last.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(userCode);
        out.writeString(userName);
        out.writeString(mobilePhone);
        out.writeString(city);
        out.writeString(address);
        out.writeString(carModelCode);
        out.writeString(carModel);
        out.writeString(carLength);
        out.writeString(carPhoto);
        out.writeString(carLoad);
        out.writeString(plateNumber);
        out.writeString(driverLicense);
        out.writeString(registration);
        out.writeString(operation);
        // A Parcel write here takes an int, so the boolean is stored as 1 or 0.
        out.writeInt(isCheck ? 1 : 0);
        out.writeString(reason);
        out.writeFloat(starCount);
    }

    /**
     * The only constructor in this class, reached through CREATOR; it reads the same 17 values in
     * write order, and any int other than 1 becomes false.
     */
    private DriverCar(Parcel in) {
        userCode = in.readString();
        userName = in.readString();
        mobilePhone = in.readString();
        city = in.readString();
        address = in.readString();
        carModelCode = in.readString();
        carModel = in.readString();
        carLength = in.readString();
        carPhoto = in.readString();
        carLoad = in.readString();
        plateNumber = in.readString();
        driverLicense = in.readString();
        registration = in.readString();
        operation = in.readString();
        isCheck = in.readInt() == 1;
        reason = in.readString();
        starCount = in.readFloat();
    }
    /**
     * Parcelable factory; newArray only allocates, leaving every slot null.
     */
    public static final Parcelable.Creator<DriverCar> CREATOR = new Parcelable.Creator<DriverCar>() {
        public DriverCar createFromParcel(Parcel in) {
            return new DriverCar(in);
        }

        public DriverCar[] newArray(int size) {
            return new DriverCar[size];
        }
    };
}
