/*
 * String keys for order data: order id, deletion flag, order object, heavy goods price and flag,
 * start and stop province, city and location, start date and goods name. Classes that implement or
 * reference the interface use them as compile-time constants, for example when putting values into
 * extras or maps.
 */
package com.garvito.www;

public interface OrderConstants {
	public static final String ORDER_ID = "order_id";
	public static final String IS_DEL = "is_del";// 是否删除本条数据

	public static final String ORDER = "order";
	
	public static final String GOODS_WEIGHT_INFO = "goods_weight_info";// 货量——重货价格
	public static final String IS_HEAVY_GOODS = "is_heavy_goods";// 货量—是否重货
	
	
	public static final String START_PROVINCE = "start_province";// 发车地点-省
	public static final String START_CITY = "start_city";// 发车地点-市
	public static final String START_LOCATION = "start_location";
	public static final String STOP_LOCATION = "stop_location";
	
	public static final String START_DATE = "start_date";// 发车时间
	public static final String STOP_PROVINCE = "stop_province";// 卸货地点-省
	public static final String STOP_CITY = "stop_city";// 卸货地点-市
	public static final String GOODS_NAME = "goods_name";
	
}
