/*
 * Stores, per user, each start-to-stop route as an ActiveAndroid table row, with province and city
 * names, their list indexes, a use count and a last-used time. New routes go through replace(),
 * which queries via DBUtils for an existing row with the same names and user code. On a match it
 * bumps that row's count and timestamp; otherwise it inserts this object. Only when every insert
 * goes through replace() does each route and user pair stay a single row.
 */
package com.garvito.www.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.garvito.www.utils.DBUtils;

/**
 * Column names default to the field names, so the column names in replace()'s where clause depend
 * on startProvince, startCity, stopProvince, stopCity and userCode keeping those exact names.
 */
@Table(name = "HistoryOrderLineBean")
public class HistoryOrderLineBean extends Model {

    @Column
    int startProvinceIndex;
    @Column
    int startCityIndex;
    @Column
    String startProvince;
    @Column
    String startCity;
    @Column
    int stopProvinceIndex;
    @Column
    int stopCityIndex;
    @Column
    String stopProvince;
    @Column
    String stopCity;
    /**
     * Incremented by one on each repeated replace() for the same route; a new row keeps whatever
     * count the constructor was given.
     */
    @Column
    int historyCount;

    /**
     * Milliseconds since the epoch, as System.currentTimeMillis() returns, when replace() updates
     * an existing row; a new row keeps the constructor value.
     */
    @Column
    long lastUserTime;

    /**
     * Part of the match key in replace(), which separates the history of different users on the
     * same route.
     */
    @Column
    String userCode;

    /**
     * ActiveAndroid builds rows loaded from the database through this public no-argument
     * constructor.
     */
    public HistoryOrderLineBean() {
    }

    public HistoryOrderLineBean(int startProvinceIndex, int startCityIndex, String startProvince, String startCity, int stopProvinceIndex, int stopCityIndex, String stopProvince, String stopCity, int historyCount, long lastUserTime, String userCode) {
        this.startProvinceIndex = startProvinceIndex;
        this.startCityIndex = startCityIndex;
        this.startProvince = startProvince;
        this.startCity = startCity;
        this.stopProvinceIndex = stopProvinceIndex;
        this.stopCityIndex = stopCityIndex;
        this.stopProvince = stopProvince;
        this.stopCity = stopCity;
        this.historyCount = historyCount;
        this.lastUserTime = lastUserTime;
        this.userCode = userCode;
    }

    public int getStartProvinceIndex() {
        return startProvinceIndex;
    }

    public void setStartProvinceIndex(int startProvinceIndex) {
        this.startProvinceIndex = startProvinceIndex;
    }

    public int getStartCityIndex() {
        return startCityIndex;
    }

    public void setStartCityIndex(int startCityIndex) {
        this.startCityIndex = startCityIndex;
    }

    public String getStartProvince() {
        return startProvince;
    }

    public void setStartProvince(String startProvince) {
        this.startProvince = startProvince;
    }

    public String getStartCity() {
        return startCity;
    }

    public void setStartCity(String startCity) {
        this.startCity = startCity;
    }

    public int getStopProvinceIndex() {
        return stopProvinceIndex;
    }

    public void setStopProvinceIndex(int stopProvinceIndex) {
        this.stopProvinceIndex = stopProvinceIndex;
    }

    public int getStopCityIndex() {
        return stopCityIndex;
    }

    public void setStopCityIndex(int stopCityIndex) {
        this.stopCityIndex = stopCityIndex;
    }

    public String getStopProvince() {
        return stopProvince;
    }

    public void setStopProvince(String stopProvince) {
        this.stopProvince = stopProvince;
    }

    public String getStopCity() {
        return stopCity;
    }

    public void setStopCity(String stopCity) {
        this.stopCity = stopCity;
    }

    public int getHistoryCount() {
        return historyCount;
    }

    public void setHistoryCount(int historyCount) {
        this.historyCount = historyCount;
    }

    public long getLastUserTime() {
        return lastUserTime;
    }

    public void setLastUserTime(long lastUserTime) {
        this.lastUserTime = lastUserTime;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    /**
     * Upserts by route names and user code; the province and city indexes take no part in the
     * match. For example, when a row already has count 2, calling this on a new object with the
     * same four names and user code raises that row to 3 and stamps it with the current time. This
     * object is then never saved, so its own id stays unset and its indexes and count are
     * discarded.
     */
    public void replace() {
        HistoryOrderLineBean historyOrderLine = DBUtils.getInstance().getSingle(HistoryOrderLineBean.class, "startProvince=? and startCity=? and stopProvince=? and stopCity=? and userCode=?", this.startProvince, this.startCity, this.stopProvince, this.stopCity, this.userCode);
        // The update is applied to the loaded row, not to this object, so callers holding this
        // object do not see the new count.
        if (historyOrderLine != null) {
            historyOrderLine.historyCount = historyOrderLine.historyCount + 1;
            historyOrderLine.lastUserTime = System.currentTimeMillis();
            historyOrderLine.save();
        } else {
            // No stored row matches, so this object becomes a new row with exactly the field
            // values it carries.
            this.save();
        }
    }
}
