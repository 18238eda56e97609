/*
 * Holds one bill entry, either an income or a withdrawal, as parsed by Gson from the server's
 * upper-case JSON keys, and passes it between Android components as a Parcelable. writeToParcel
 * and the private Parcel constructor must list the nine fields in the same order and with the same
 * types, because the parcel carries no field names.
 */
package com.garvito.www.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 账单明细：一笔收入或提现
 */
public class DrawMoneyBean implements Parcelable {
    /** true 收入，false 提现 */
    @SerializedName("IS_INCOME")
    private boolean isIncome;
    @SerializedName("AMOUNT")
    private double money;
    /** 创建时间 /Date(ms)/ */
    @SerializedName("CREATE_TIME")
    private String createTime;
    /** 完成时间 /Date(ms)/ */
    @SerializedName("UPDATE_TIME")
    private String time;
    @SerializedName("NOTE_NO")
    private String noteNo;
    /** 0 处理中，1 成功，2 失败 */
    @SerializedName("STATUS")
    private int status;
    /** 失败原因 */
    @SerializedName("REMARK")
    private String remark;
    /** 付款人（收入） */
    @SerializedName("CREATE_USER_NAME")
    private String createUserName;
    /** 提现的支付宝账号 */
    @SerializedName("ALIPAY_ACCOUNT")
    private String alipayAcount;

    public boolean isIncome() {
        return isIncome;
    }

    public double getMoney() {
        return money;
    }

    public String getCreateTime() {
        return createTime;
    }

    /**
     * Returns the completion time from UPDATE_TIME; the creation time comes from getCreateTime
     * instead.
     */
    public String getTime() {
        return time;
    }

    public String getNoteNo() {
        return noteNo;
    }

    public int getStatus() {
        return status;
    }

    public String getRemark() {
        return remark;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public String getAlipayAcount() {
        return alipayAcount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The boolean is written as the int 1 or 0 and turned back into a boolean by a comparison
        // when read.
        out.writeInt(isIncome ? 1 : 0);
        // Written and read as a double, so the amount keeps its fractional part, e.g. 12.5 stays
        // 12.5.
        out.writeDouble(money);
        out.writeString(createTime);
        out.writeString(time);
        out.writeString(noteNo);
        out.writeInt(status);
        out.writeString(remark);
        out.writeString(createUserName);
        out.writeString(alipayAcount);
    }

    public static final Parcelable.Creator<DrawMoneyBean> CREATOR = new Parcelable.Creator<DrawMoneyBean>() {
        public DrawMoneyBean createFromParcel(Parcel in) {
            return new DrawMoneyBean(in);
        }

        public DrawMoneyBean[] newArray(int size) {
            return new DrawMoneyBean[size];
        }
    };

    private DrawMoneyBean(Parcel in) {
        // Any value other than 1 reads back as false; writeToParcel only ever writes 1 or 0, so
        // the round trip is exact.
        isIncome = in.readInt() == 1;
        money = in.readDouble();
        createTime = in.readString();
        time = in.readString();
        noteNo = in.readString();
        status = in.readInt();
        remark = in.readString();
        createUserName = in.readString();
        alipayAcount = in.readString();
    }
}
