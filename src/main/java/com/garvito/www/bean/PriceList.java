/*
 * Holds one price band of a route, loaded by Gson and stored in the ActiveAndroid table
 * "PriceList". A band applies to weights from RANGE_A to RANGE_B, and contains() tests a value
 * against it. routePriceId and officeCode carry no Column annotation, so they are not stored.
 */
package com.garvito.www.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Table(name = "PriceList")
public class PriceList extends Model {
    @SerializedName("ROUTE_PRICE_ID")
    private int routePriceId;
    @Column
    @SerializedName("MEASURE_METHOD")
    private String measureMethod;
    @Column
    @SerializedName("RANGE_A")
    private double weightRangeA;
    @Column
    @SerializedName("RANGE_B")
    private double weightRangeB;
    @Column
    @SerializedName("PRICE")
    private double price;
    @Column
    @SerializedName("ROUTE_CODE")
    private String routeCode;
    /**
     * Expose matters only to a Gson built with excludeFieldsWithoutExposeAnnotation. With such a
     * Gson this would be the only field of this class that is deserialized.
     */
    @Expose
    @SerializedName("OFFICE_CODE")
    private Object officeCode;
    @Column
    @SerializedName("REC")
    private int rec;


    public int getroutePriceId() {
        return routePriceId;
    }

    public void setroutePriceId(int routePriceId) {
        this.routePriceId = routePriceId;
    }


    public String getmeasureMethod() {
        return measureMethod;
    }

    public void setmeasureMethod(String measureMethod) {
        this.measureMethod = measureMethod;
    }


    public double getweightRangeA() {
        return weightRangeA;
    }

    public void setweightRangeA(double weightRangeA) {
        this.weightRangeA = weightRangeA;
    }


    public double getweightRangeB() {
        return weightRangeB;
    }

    public void setweightRangeB(double weightRangeB) {
        this.weightRangeB = weightRangeB;
    }


    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }


    public String getRouteCode() {
        return routeCode;
    }

    public void setRouteCode(String routeCode) {
        this.routeCode = routeCode;
    }


    public Object getOfficeCode() {
        return officeCode;
    }

    public void setOfficeCode(Object officeCode) {
        this.officeCode = officeCode;
    }


    public int getRec() {
        return rec;
    }

    public void setRec(int rec) {
        this.rec = rec;
    }

    /**
     * 判断输入是否是可以达到的范围值
     * @param weight 输入的数
     */
    public boolean contains(double weight){
        // Both ends are inclusive. For a band from 0 to 10, the weights 0 and 10 both match. Two
        // bands that share a bound both match that value, and a band whose A is greater than its B
        // matches nothing.
        return weight>=weightRangeA && weight<=weightRangeB;
    }

}
