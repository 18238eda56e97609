/*
 * Data record for a grouped shipment order with three mappings at once: Gson fills the fields from
 * the upper-case JSON keys in @SerializedName, ActiveAndroid stores them in the AttempterBean
 * table, and Parcelable lets it travel between components. writeToParcel and the Parcel
 * constructor must list the fields in the same order with the same types, so a new field has to be
 * added to both. isApplying, isJoined and isOriginator compare a user code with the stored code
 * fields to tell that user's role in the order.
 */
package com.garvito.www.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

@Table(name = "AttempterBean")
public class AttempterBean extends Model implements Parcelable {
    /**
     * 货物名称
     */
    @Column
    @SerializedName(value = "GOODS_NAME")
    public String goodsName;
    /**
     * 组单编号
     **/
    @Column
    @SerializedName(value = "ATTEMPER_NO")
    public String attemperNo;
    /**
     * 组单状态
     */
    @Column
    @SerializedName(value = "ATTEMPER_STATUS")
    public String attemperStatus;
    /**
     * 货物类型
     */
    @Column
    @SerializedName(value = "GOODS_TYPE")
    public String goodsType;
    /**
     * 发货地省
     */
    @Column
    @SerializedName(value = "CONSIGNOR_PROVINCE")
    public String startProvince;
    /**
     * 发货地市
     */
    @Column
    @SerializedName(value = "CONSIGNOR_CITY")
    public String startCity;
    /**
     * 收货地点省
     */
    @Column
    @SerializedName(value = "CONSIGNEE_PROVINCE")
    public String stopProvince;
    /**
     * 收货地点市
     */
    @Column
    @SerializedName(value = "CONSIGNEE_CITY")
    public String stopCity;
    /**
     * 货物数量
     */
    @Column
    @SerializedName(value = "QUANTITY")
    public double number;
    /**
     * 结算数量
     */
    @Column
    @SerializedName(value = "SETTLE_QUANTITY")
    public double settleNumber;
    /**
     * 金额
     */
    @Column
    @SerializedName(value = "AMOUNT")
    public double amount;
    /**
     * 运费
     */
    @Column
    @SerializedName(value = "SETTLE_AMOUNT")
    public double settleAmount;
    /**
     * 合并运单号
     */
    @Column
    @SerializedName(value = "ORDER_NO_S")
    public String orderIdS;
    /**
     * 发货日期
     */
    @Column
    @SerializedName(value = "DELIVERY_TIME")
    public String deliverTime;
    /**
     * 备注
     */
    @Column
    @SerializedName(value = "REMARK")
    public String reamrk;
    /**
     * 创建用户ID
     */
    @Column
    @SerializedName(value = "CREATE_USER")
    public String createUser;
    /**
     * 创建时间
     */
    @Column
    @SerializedName(value = "CREATE_TIME")
    public String createTime;
    /**
     * 修改用户ID
     */
    @Column
    @SerializedName(value = "UPDATE_USER")
    public String updateUser;
    /**
     * 修改时间
     */
    @Column
    @SerializedName(value = "UPDATE_TIME")
    public String updateTime;
    /**
     * Parcelled as an int between updateTime and applyUserCodes.
     */
    @Column
    @SerializedName(value = "REC")
    public int rec;
    /**
     * 申请组单司机USER_CODE
     */
    @Column
    @SerializedName(value = "APPLY_USER_CODE")
    public String applyUserCodes;
    /**
     * 申请组单司机名称
     */
    @Column
    @SerializedName(value = "APPLY_USER_NAME")
    public String applyUserNames;
    /**
     * 已组单司机USER_CODE
     */
    @Column
    @SerializedName(value = "JOIN_USER_CODE")
    public String joinedUserCodes;
    /**
     * 已组单司机名称
     */
    @Column
    @SerializedName(value = "JOIN_USER_NAME")
    public String joinedUserNames;
    /**
     * 创建用户ID
     */
    @Column
    @SerializedName(value = "CREATE_USER_CODE")
    public String originatorCode;
    /**
     * 创建用户姓名
     */
    @Column
    @SerializedName(value = "CREATE_USER_NAME")
    public String originatorName;

    /**
     * True only for the exact string "WEIGHT"; a null or any other goodsType counts as not heavy.
     */
    public boolean isHeavy(){
        return "WEIGHT".equals(goodsType) ;
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 26 values: eight strings, four doubles, seven strings, one int, six strings. The
     * ActiveAndroid row id is not written.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(goodsName);
        out.writeString(attemperNo);
        out.writeString(attemperStatus);
        out.writeString(goodsType);
        out.writeString(startProvince);
        out.writeString(startCity);
        out.writeString(stopProvince);
        out.writeString(stopCity);
        out.writeDouble(number);
        out.writeDouble(settleNumber);
        out.writeDouble(amount);
        out.writeDouble(settleAmount);
        out.writeString(orderIdS);
        out.writeString(deliverTime);
        out.writeString(reamrk);
        out.writeString(createUser);
        out.writeString(createTime);
        out.writeString(updateUser);
        out.writeString(updateTime);
        out.writeInt(rec);
        out.writeString(applyUserCodes);
        out.writeString(applyUserNames);
        out.writeString(joinedUserCodes);
        out.writeString(joinedUserNames);
        out.writeString(originatorCode);
        out.writeString(originatorName);
    }

    /**
     * Required by Parcelable; createFromParcel goes through the private Parcel constructor.
     */
    public static final Parcelable.Creator<AttempterBean> CREATOR = new Parcelable.Creator<AttempterBean>() {
        public AttempterBean createFromParcel(Parcel in) {
            return new AttempterBean(in);
        }

        public AttempterBean[] newArray(int size) {
            return new AttempterBean[size];
        }
    };

    /**
     * Public no-arg constructor, used for plain creation and by ActiveAndroid, which instantiates
     * models this way when loading rows.
     */
    public AttempterBean() {}

    /**
     * Reads back in exactly the order writeToParcel wrote; any mismatch would shift every later
     * field.
     */
    private AttempterBean(Parcel in) {
        goodsName = in.readString();
        attemperNo = in.readString();
        attemperStatus = in.readString();
        goodsType = in.readString();
        startProvince = in.readString();
        startCity = in.readString();
        stopProvince = in.readString();
        stopCity = in.readString();
        number = in.readDouble();
        settleNumber = in.readDouble();
        amount = in.readDouble();
        settleAmount = in.readDouble();
        orderIdS = in.readString();
        deliverTime = in.readString();
        reamrk = in.readString();
        createUser = in.readString();
        createTime = in.readString();
        updateUser = in.readString();
        updateTime = in.readString();
        rec = in.readInt();
        applyUserCodes = in.readString();
        applyUserNames = in.readString();
        joinedUserCodes = in.readString();
        joinedUserNames = in.readString();
        originatorCode = in.readString();
        originatorName = in.readString();
    }

    /**
     * Substring test rather than exact match: any userCode that occurs inside applyUserCodes
     * matches, e.g. "U12" inside "U123". Null stored codes give false; a null userCode with
     * non-null stored codes throws.
     */
    public boolean isApplying(String userCode){
        return applyUserCodes != null && applyUserCodes.contains(userCode);
    }

    /**
     * Same substring rule as isApplying, applied to joinedUserCodes.
     */
    public boolean isJoined(String userCode){
        return joinedUserCodes != null && joinedUserCodes.contains(userCode);
    }
    /**
     * Exact equality, unlike the two checks above; a null originatorCode gives false.
     */
    public boolean isOriginator(String userCode){ return originatorCode != null && originatorCode.equals(userCode);}
}
