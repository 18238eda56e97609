/*
 * ActiveAndroid model for a driver's route price quote, stored in table CircuitOffer with an
 * explicitly named column per field. All six values, including both weight range bounds and the
 * price, are kept as strings, so any numeric parsing or range check is left to callers.
 */
package com.garvito.www.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 司机路线报价记录
 */
@Table(name = "CircuitOffer")
public class DriverCircuitOfferDb extends Model {
	/** 出发地 **/
	@Column(name = "OUTSET")
	String outSet;
	/** 目的地 **/
	@Column(name = "DESTINATION")
	String destiNation;
	/** 出发时间 **/
	@Column(name = "DEPARTURE_TIME")
	String departureTime;
	/** 重量范围起点 **/
	@Column(name = "WEIGHT_RANGE_A")
	String weightRangeA;
	/** 重量范围终点 **/
	@Column(name = "WEIGHT_RANGE_B")
	String weightRangeB;
	/**
	 * Stored as text under PRICE; no format or range is enforced here.
	 */
	@Column(name = "PRICE")
	String price;
	public String getOutSet() {
		return outSet;
	}
	public void setOutSet(String outSet) {
		this.outSet = outSet;
	}
	public String getDestiNation() {
		return destiNation;
	}
	public void setDestiNation(String destiNation) {
		this.destiNation = destiNation;
	}
	public String getDepartureTime() {
		return departureTime;
	}
	public void setDepartureTime(String departureTime) {
		this.departureTime = departureTime;
	}
	public String getWeightRangeA() {
		return weightRangeA;
	}
	public void setWeightRangeA(String weightRangeA) {
		this.weightRangeA = weightRangeA;
	}
	public String getWeightRangeB() {
		return weightRangeB;
	}
	public void setWeightRangeB(String weightRangeB) {
		this.weightRangeB = weightRangeB;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}

}
