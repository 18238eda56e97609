/*
 * Maps an offered route to both a Gson model and the ActiveAndroid table "offerCircuit". Only
 * fields marked with Column are stored: route name, office code, route id and the price list come
 * from JSON but are lost when a row is loaded back from the database. getMinPriceLine() works from
 * the in-memory price list. It separates entries by measure method and returns the lowest weight
 * price and the lowest volume price.
 */
package com.garvito.www.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@Table(name = "offerCircuit")
public class OfferJson extends Model {

    @Column(name = "routeCode")
    @SerializedName("ROUTE_CODE")
    private String routeCode;
    /**
     * Typed as Object, so Gson stores whatever JSON value arrives here, a string, a number or a
     * nested structure.
     */
    @SerializedName("ROUTE_NAME")
    private Object routeName;
    @Column
    @SerializedName("ROUTE_OUTSET")
    private String routeSet;
    @Column
    @SerializedName("ROUTE_DESTINATION")
    private String routeDestination;
    @Column
    @SerializedName("DEPARTURE_TIME")
    private String departureTime;
    @SerializedName("OFFICE_CODE")
    private Object officeCode;
    @Column
    @SerializedName("REC")
    private int Rec;
    @Column
    @SerializedName("ROUTE_TYPE")
    private String routeType;

    /**
     * Not a column; a row loaded from the table starts with this empty list, so getMinPriceLine()
     * then returns zeros.
     */
    @SerializedName("PRICE_LIST")
    private List<PriceList> priceLists = new ArrayList<PriceList>();
    @SerializedName("ROUTE_ID")
    private int routeId;

    public int getrouteId() {
        return routeId;
    }

    @Column
    @SerializedName("FULL_PRICE")
    private double fullPrice;

    public double getFullPriceVolume() {
        return fullPriceVolume;
    }

    public void setFullPriceVolume(double fullPriceVolume) {
        this.fullPriceVolume = fullPriceVolume;
    }

    @Column
    @SerializedName("FULL_PRICE_VOLUME")
    private double fullPriceVolume;

    public double getFullPrice() {
        return fullPrice;
    }

    public void setFullPrice(double fullPrice) {
        this.fullPrice = fullPrice;
    }
    public void setrouteId(int routeId) {
        this.routeId = routeId;
    }

    public String getrouteCode() {
        return routeCode;
    }

    public void setrouteCode(String routeCode) {
        this.routeCode = routeCode;
    }

    public Object getrouteName() {
        return routeName;
    }

    public void setrouteName(Object routeName) {
        this.routeName = routeName;
    }

    public String getrouteSet() {
        return routeSet;
    }

    public void setrouteSet(String routeSet) {
        this.routeSet = routeSet;
    }

    public String getrouteDestination() {
        return routeDestination;
    }

    public void setrouteDestination(String routeDestination) {
        this.routeDestination = routeDestination;
    }

    public String getdepartureTime() {
        return departureTime;
    }

    public void setdepartureTime(String departureTime) {
        this.departureTime = departureTime;
    }

    public Object getofficeCode() {
        return officeCode;
    }

    public void setofficeCode(Object officeCode) {
        this.officeCode = officeCode;
    }

    public List<PriceList> getPriceLists() {
        return priceLists;
    }

    public void setPriceList(List<PriceList> PRICELIST) {
        this.priceLists = PRICELIST;
    }

    public int getRec() {
        return Rec;
    }

    public void setRec(int Rec) {
        this.Rec = Rec;
    }

    /**
     * Changes Rec only in memory; the stored column keeps its old value until save() is called.
     */
    public void updataRec() {
        this.Rec++;
    }

    public String getRouteType() {
        return routeType;
    }

    public void setRouteType(String routeType) {
        this.routeType = routeType;
    }

    /**
     * 获取两种状态的最低价格
     * @return 返回的是包含最低价格的一个数组，第一个为weight的最低价格，第二个为volume的最低价格。
     */
    public double[] getMinPriceLine(){
        // Index 0 is the weight minimum and index 1 the volume minimum. A value of 0.0 also stands
        // for "no entry of that kind", so it cannot be told apart from a real zero price.
        double[] prices = {0.0,0.0};
        // Guards a list set to null through setPriceList() or by the JSON, as well as an empty
        // list.
        if(priceLists==null || priceLists.size()==0){
            return prices;
        }
        ArrayList<PriceList> weightList = new ArrayList<>();
        ArrayList<PriceList> volumeList = new ArrayList<>();
        for (int i = 0; i < priceLists.size(); i++) {
            PriceList priceList = priceLists.get(i);
            // Matching is exact and case-sensitive, so a method other than "WEIGHT" or "VOLUME" is
            // ignored. Each entry must have a non-null measure method for equals() to be called.
            if(priceList.getmeasureMethod().equals("WEIGHT")){
                weightList.add(priceList);
            }
            if(priceList.getmeasureMethod().equals("VOLUME")){
                volumeList.add(priceList);
            }
        }
        if (weightList.size()==0){
            prices[0] = 0.0;
        }else {
            // Starts from the first price and keeps the smaller value; for weight prices 5.0, 3.5
            // and 4.0 the result is 3.5.
            prices[0] = weightList.get(0).getPrice();
            for (int i = 1; i < weightList.size(); i++) {
                PriceList priceList = weightList.get(i);
                double price = priceList.getPrice();
                if(prices[0]>price){
                    prices[0] = price;
                }
            }
        }
        if (volumeList.size()==0){
            prices[1] = 0.0;
        }else {
            // Same minimum scan for volume; for prices 120.0 and 90.0 it yields 90.0, so the
            // result might be {3.5, 90.0}.
            prices[1] = volumeList.get(0).getPrice();
            for (int i = 1; i < volumeList.size(); i++) {
                PriceList priceList = volumeList.get(i);
                double price = priceList.getPrice();
                if(prices[1]>price){
                    prices[1] = price;
                }
            }
        }
        return prices;
    }
}
