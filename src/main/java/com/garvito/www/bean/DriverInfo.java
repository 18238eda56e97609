/*
 * Holds a driver's aggregate statistics as read from JSON by Gson: order count, two money totals,
 * three waiting-order counts and two comment counts. Gson fills the private fields by reflection
 * through the SerializedName keys, so a field can be renamed freely but its key string must match
 * the server's JSON exactly. A key absent from the JSON leaves its field at 0 or 0.0.
 */
package com.garvito.www.bean;

import com.google.gson.annotations.SerializedName;

public class DriverInfo {

    /**
     * Int fields are read with Gson's integer parsing, so a fractional JSON number under one of
     * these keys makes deserialization fail instead of truncating.
     */
    @SerializedName("ALL_ORDER_COUNT")
    private int allOrderCount;
    /**
     * The two money totals are doubles, so they carry fractional amounts with ordinary
     * floating-point rounding.
     */
    @SerializedName("ALL_MONEY")
    private double allMoney;
    @SerializedName("ALL_INCOME")
    private double allIncome;
    @SerializedName("ALL_WAIT_LOAD")
    private int allWaitLoad;
    @SerializedName("ALL_WAIT_ARRIVAL")
    private int allWaitArrival;
    @SerializedName("ALL_WATI_RECEIVE")
    private int allWaitReceive;
    @SerializedName("ALL_GOOD_COMM")
    private int allGoodComm;
    /**
     * Kept as a separate count next to ALL_GOOD_COMM; the class never derives one from the other.
     */
    @SerializedName("ALL_COMM")
    private int allComm;

    public int getAllOrderCount() {
        return allOrderCount;
    }

    public void setAllOrderCount(int allOrderCount) {
        this.allOrderCount = allOrderCount;
    }

    public double getAllMoney() {
        return allMoney;
    }

    public void setAllMoney(double allMoney) {
        this.allMoney = allMoney;
    }

    public double getAllIncome() {
        return allIncome;
    }

    public void setAllIncome(double allIncome) {
        this.allIncome = allIncome;
    }

    public int getAllWaitLoad() {
        return allWaitLoad;
    }

    public void setAllWaitLoad(int allWaitLoad) {
        this.allWaitLoad = allWaitLoad;
    }

    public int getAllWaitArrival() {
        return allWaitArrival;
    }

    public void setAllWaitArrival(int allWaitArrival) {
        this.allWaitArrival = allWaitArrival;
    }

    public int getAllWaitReceive() {
        return allWaitReceive;
    }

    public void setAllWaitReceive(int allWaitReceive) {
        this.allWaitReceive = allWaitReceive;
    }

    public int getAllGoodComm() {
        return allGoodComm;
    }

    public void setAllGoodComm(int allGoodComm) {
        this.allGoodComm = allGoodComm;
    }

    public int getAllComm() {
        return allComm;
    }

    public void setAllComm(int allComm) {
        this.allComm = allComm;
    }
}
