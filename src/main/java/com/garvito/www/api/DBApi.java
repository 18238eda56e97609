/*
 * Reads and writes app state through SharePreferenceUtils in two preference files: "user_path" for
 * login-related values and "public_path" for app-wide settings, location and counters. It also
 * sends broadcasts for order, quote and chat events. Each getter matches its setter only through
 * the same file and key strings, so changing a key in one place makes earlier saved values
 * unreachable. Quote notifications depend on the IS_FINDING flag written by onQuotedisFinding. The
 * user code and the remembered account and password go through DES with fixed key strings.
 */
package com.garvito.www.api;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;
import com.garvito.www.bean.OrderBean;
import com.garvito.www.hx.helper.DemoHXSDKHelper;
import com.garvito.www.utils.DES;
import com.garvito.www.utils.SharePreferenceUtils;

/**
 * @project:GarviTo
 * @description:数据库接口操作类
 */
public class DBApi {
	/**
	 * Created lazily on the first getInstance call and reused afterwards.
	 */
	private static DBApi api = null;
	
	private DBApi(){}
	
	public static DBApi getInstance(){
		if(api == null){
			api = new DBApi();
		}
		return api;
	};
	
	/**
	 * 保存登陆属性
	 */
	public void setVerifyKey(Context context, String verifykey){
		// Stored as given, without the DES step used for the user code.
		SharePreferenceUtils.getInstance().saveStringPreference(context, "user_path", "user_verify_key", verifykey);
	};
	
	/**
	 * 设置服务器时间
	 * @param context
	 * @param server_time
	 */
	public void setServerTime(Context context, long server_time){
		SharePreferenceUtils.getInstance().saveLongPreference(context, "public_path", "app_server_time", server_time);
	};
	
	/**
	 * 获取服务器时间
	 * @param context
	 * @return
	 */
	public long getServerTime(Context context){
		return SharePreferenceUtils.getInstance().readLongPreference(context, "public_path", "app_server_time");
	};
	
	/**
	 * 获取登陆时间
	 * @param context
	 */
	public long readTimeConflict(Context context) {
		// The misspelled key "TIME_COMPLICT" is the stored name, and saveTimeConflict must use the
		// same string.
		return SharePreferenceUtils.getInstance().readLongPreference(context, "user_path", "TIME_COMPLICT");
	}

	/**
	 * 保存登陆时间
	 * @param context
	 * @param timeComflict
	 */
	public void saveTimeConflict(Context context, long timeComflict) {
		SharePreferenceUtils.getInstance().saveLongPreference(context, "user_path", "TIME_COMPLICT", timeComflict);
	}
	
	/**
	 * 保存登陆人用户code,即工号
	 * @param context
	 * @param userCode
	 */
	public void saveLoginUserCode(Context context, String userCode){
		// Encrypted before saving. readLoginUserCode decrypts with the same key string, and the
		// two must stay identical.
		SharePreferenceUtils.getInstance().saveStringPreference(context, "user_path", "user_code", DES.encoderByDES(userCode, "USER_CODE_DES_KEY"));
	};
	
	/**
	 * 读取登陆人用户Code
	 * @param context
	 * @return
	 */
	public String readLoginUserCode(Context context) {
		// Unlike getLastLoginAccount, no empty check comes before decoding.
		return DES.decoderByDES(SharePreferenceUtils.getInstance().readStringPreference(context, "user_path", "user_code"), "USER_CODE_DES_KEY");
	}
	
	
	/**
	 * 通知抢单下拉列表状态，新订单或订单有状态改变
	 * @param context 上下文对象
	 * @param order 订单
	 * @param isDel 是否删除
	 */
	public void notifyOrderStatusChange(Context context, OrderBean order, boolean isDel){
		Intent intent = new Intent("notification_order_receive");
		// putExtra accepts the order only because OrderBean is Serializable or Parcelable.
		// Receivers listen for "notification_order_receive".
		intent.putExtra("order", order);
		intent.putExtra("is_del", isDel);
		context.sendBroadcast(intent);
	};
	
	/**
	 * 收到新订单
	 * @param context
	 */
	public void onNewOrderMsgRecieve(Context context){
		// The flag is saved before broadcasting, so a receiver that calls hasOrderMsg sees true.
		SharePreferenceUtils.getInstance().saveBooleanPreference(context, "user_path", "user_has_order_msg", true);
		context.sendBroadcast(new Intent("notification_order_change"));
	};
	
	/**
	 * 读取新订单消息
	 * @param context
	 */
	public void onOrderMsgRead(Context context){
		SharePreferenceUtils.getInstance().saveBooleanPreference(context, "user_path", "user_has_order_msg", false);
		// Sends the same action as onNewOrderMsgRecieve. Receivers tell the two apart by calling
		// hasOrderMsg.
		context.sendBroadcast(new Intent("notification_order_change"));
	};
	
	/**
	  * 是否收到新订单
	  * @param context
	  */
	public boolean hasOrderMsg(Context context){
		return SharePreferenceUtils.getInstance().readBooleanPreference(context, "user_path", "user_has_order_msg");
	};
	
	/**
	  * 有客户接收报价消息
	  * @param context
	  */
	public void onQuotedAcctptedRecieve(Context context){
		SharePreferenceUtils.getInstance().saveBooleanPreference(context, "user_path", "USER_QUOTED_ACCPTED_MSG", true);
		// The broadcast is suppressed while IS_FINDING is true, but the flag is still saved, so
		// hasReadQuotedAcctpted reports it later.
		if(!getQuotedisFinding(context)){//确定是否在搜索接单界面
			context.sendBroadcast(new Intent("notification_quoted_accpted"));
		};
	};
	
	/**
	  * 读取报价被接受消息
	  * @param context
	  */
	public void onQuotedAcctptedRead(Context context){
		// Clears the flag without any broadcast.
		SharePreferenceUtils.getInstance().saveBooleanPreference(context, "user_path", "USER_QUOTED_ACCPTED_MSG", false);
	};
	
	/**
	 *  是否正在搜索接单界面
	 * @param context
	 * @param isFinding
	 */
	public void onQuotedisFinding(Context context,boolean isFinding){
		SharePreferenceUtils.getInstance().saveBooleanPreference(context,"user_path","IS_FINDING",isFinding);
	};
	
	/**
	 *  读取是否正在搜索接单界面
	 * @param context
	 */
	public boolean getQuotedisFinding(Context context){
		return  SharePreferenceUtils.getInstance().readBooleanPreference(context,"user_path","IS_FINDING");
	}
	
	/**
	  * 是否收到报价接受消息
	  * @param context
	  */
	public boolean hasReadQuotedAcctpted(Context context){
		// Returns true while an acceptance is flagged and not yet cleared by onQuotedAcctptedRead.
		return SharePreferenceUtils.getInstance().readBooleanPreference(context, "user_path", "USER_QUOTED_ACCPTED_MSG");
	};
	
	
	/**
	 * 是否需要震动
	 * @param context
	 * @return
	 */
	public boolean needVibrator(Context context){
		// Defaults to true if never saved. setVibrator writes the same key.
		return SharePreferenceUtils.getInstance().readBooleanPreference(context, "public_path", "APP_NEED_VIBRATOR", true);
	};
	
	public void setVoice(Context context, boolean voice){
		// This class has no reader for APP_NEED_VOICE.
		SharePreferenceUtils.getInstance().saveBooleanPreference(context, "public_path", "APP_NEED_VOICE", voice);
	};
	
	public void setVibrator(Context context, boolean vibrator){
		SharePreferenceUtils.getInstance().saveBooleanPreference(context, "public_path", "APP_NEED_VIBRATOR", vibrator);
	};
	
	/**
	 * 读取记住的登录账号
	 * @param context
	 */
	public String getLastLoginAccount(Context context){
		String account = SharePreferenceUtils.getInstance().readStringPreference(context, "user_path", "user_account");
		// A missing or empty value returns "" without decoding. The key string here differs from
		// the one used for the user code. This class has no writer for user_account.
		return TextUtils.isEmpty(account)?"":DES.decoderByDES(account, "garvito");
	}

	/**
	 * 读取记住的登录密码
	 * @param context
	 */
	public String getLastLoginPassword(Context context){
		String password = SharePreferenceUtils.getInstance().readStringPreference(context, "user_path", "user_password");
		return TextUtils.isEmpty(password)?"":DES.decoderByDES(password, "garvito");
	}
	

	/**
	 * 保存当前位置的信息
	 * @param context
	 * @param location
	 */
	public void setLocation(Context context, LatLng location){
		// The location must not be null. Keys and values are paired by position, longitude first,
		// and stored as decimal strings.
		SharePreferenceUtils.getInstance().saveStringPreference(context, "public_path", 
				new String[]{"app_location_longitude", "app_location_latitude"},
				new String[]{location.longitude+"", location.latitude+""});
	};
	
	/**
	 * 读取上一次的定位
	 * @return
	 */
	public LatLng getLocation(Context context){
		String longitude = SharePreferenceUtils.getInstance().readStringPreference(context, "public_path", "app_location_longitude");;
		String latitude =  SharePreferenceUtils.getInstance().readStringPreference(context, "public_path", "app_location_latitude");
		// Both coordinates stay 0 if parsing fails.
		double latitudeDouble = 0f;
		double longitudeDouble = 0f;
		try{
			//若是纯数字的字符串
			latitudeDouble = Double.valueOf(latitude);
			// A null or non-numeric value throws, and the catch keeps the defaults. Latitude is
			// parsed first, so if only longitude is bad, the latitude survives and longitude stays
			// 0.
			longitudeDouble = Double.valueOf(longitude);
		}catch(Exception e){
			//未保存过定位时读取失败，使用默认值0
		}
		// The LatLng constructor takes latitude first, which is the reverse of the storage order.
		return new LatLng(latitudeDouble, longitudeDouble);
	};
	
	/**
	 * 获取初次登陆定位成功的时间
	 * @param context
	 * @return
	 */
	public long getLastLocationTime(Context context){
		return SharePreferenceUtils.getInstance().readLongPreference(context, "public_path", "app_location_time");
	};
	
	/**
	 * 设置初次定位成功的时间
	 * @param context
	 * @param time
	 */
	public void setLastLocationTime(Context context, long time){
		SharePreferenceUtils.getInstance().saveLongPreference(context, "public_path", "app_location_time", time);
	};
	
	/**
	 * 保存定位城市
	 * @param context
	 * @param city
	 */
	public void saveCityLocate(Context context, String city){
		SharePreferenceUtils.getInstance().saveStringPreference(context, "public_path", "APP_LOCATION_CITY", city);
	};
	
	/**
	 * 获取定位城市
	 * @param context
	 * @return
	 */
	public String readCityLocate(Context context){
		return SharePreferenceUtils.getInstance().readStringPreference(context, "public_path", "APP_LOCATION_CITY");
	};
	
	/**
	 * 保存定位省份缓存
	 * @param context
	 * @param province
	 */
	public void saveProvinceLocate(Context context, String province){
		SharePreferenceUtils.getInstance().saveStringPreference(context, "public_path", "APP_LOCATION_PROVINCE", province);
	};
	
	/**
	 * 获取定位省份
	 * @param context
	 * @return
	 */
	public String readProvinceLocate(Context context){
		return SharePreferenceUtils.getInstance().readStringPreference(context, "public_path", "APP_LOCATION_PROVINCE");
	};
	
	/**
	 * 保存定位区县缓存
	 * @param context
	 * @param district
	 */
	public void saveDistrictLocate(Context context, String district){
		SharePreferenceUtils.getInstance().saveStringPreference(context, "public_path", "APP_LOCATION_DISTRICT", district);
	};
	
	/**
	 * 获取定位区县
	 * @param context
	 * @return
	 */
	public String readDistrictLocate(Context context){
		return SharePreferenceUtils.getInstance().readStringPreference(context, "public_path", "APP_LOCATION_DISTRICT");
	};
	
	/**
	 * 保存当前时间
	 * @param context
	 * @param currTime
	 */
	public void saveCurrTime(Context context, int currTime){
		// Stored as an int under APP_CURR_TIME and read back by readCurrTime.
		SharePreferenceUtils.getInstance().saveIntegerPreference(context, "public_path", "APP_CURR_TIME", currTime);
	}
	
	/**
	 * 读取评论数量
	 * @param context
	 */
	public int readCommentNumber(Context context){
		return SharePreferenceUtils.getInstance().readIntegerPreference(context,"public_path","COMMENT_NUMBER");
	}
	
	/**
	 * 保存评论的条数
	 * @param context
	 */
	public void saveCommentNumber(Context context,int countNum){
		SharePreferenceUtils.getInstance().saveIntegerPreference(context, "public_path", "COMMENT_NUMBER", countNum);
	}
	

	/**
	 * 读取抢单数量
	 * @param context
	 */
	public int readCatchOrderNum(Context context){
		return SharePreferenceUtils.getInstance().readIntegerPreference(context,"public_path","CATCH_ORDER_NUM");
	}
	
	/**
	 * 保存抢单数量
	 * @param context
	 */
	public void saveCatchOrderNumer(Context context,int countNum){
		SharePreferenceUtils.getInstance().saveIntegerPreference(context, "public_path", "CATCH_ORDER_NUM", countNum);
	}

	/**
	 * 获取当前时间
	 * @param context
	 */
	public int readCurrTime(Context context){
		// Same key as saveCurrTime.
		return SharePreferenceUtils.getInstance().readIntegerPreference(context, "public_path", "APP_CURR_TIME");
	}
	
	/**
	 * 保存是否第一次登陆
	 * @param context
	 * @param isFirst
	 */
	public void saveIsFirst(Context context, boolean isFirst){
		SharePreferenceUtils.getInstance().saveBooleanPreference(context, "public_path", "IS_FIRST", isFirst);
	};
	
	/**
	 * 获取是否第一次登陆
	 * @param context
	 */
	public boolean readIsFirst(Context context){
		return SharePreferenceUtils.getInstance().readBooleanPreference(context, "public_path", "IS_FIRST");
	};
	
	/**
	 * 保存是否有新版本
	 * @param context
	 * @param isNew
	 */
	public void saveIsNewVersion(Context context, boolean isNew){
		SharePreferenceUtils.getInstance().saveBooleanPreference(context, "public_path", "IS_NEW", isNew);
	};
	
	/**
	 * 读取是否有新版本
	 * @param context
	 */
	public boolean readIsNewVersion(Context context){
		return SharePreferenceUtils.getInstance().readBooleanPreference(context, "public_path", "IS_NEW");
	};
	
	
	
	/** =========================记录聊天信息======================================= */
	
	/**
	 * 标注有未读聊天消息
	 */
	public void saveNewChatMsg(final Context context, boolean newMsg){
		// The argument goes under "app_is_msg_read", so isMsgRead returns whatever was last passed
		// here.
		SharePreferenceUtils.getInstance().saveBooleanPreference(context, "public_path", "app_is_msg_read", newMsg);
	};
	
	/**
	 * 是否读取聊天信息
	 * @param context
	 * @return
	 */
	public boolean isMsgRead(Context context){
		// Defaults to false if never written.
		return SharePreferenceUtils.getInstance().readBooleanPreference(context, "public_path", "app_is_msg_read", false);
	};
	
	/**
	  * 通知页面刷新聊天会话界面
	  * @param appContext
	  */
	public void onNewMsg(final Context appContext, String from){
		Intent intent = new Intent("notification_new_chat_msg");
		// The sender is attached under the extra name "FROM".
		intent.putExtra("FROM", from);
		appContext.sendBroadcast(intent);
	};
	
	/**
	  * 用户离线
	  */
	public void notifyUserOffline(){
		// Only delegates to the chat helper. The stored conflict flag is changed separately
		// through saveConflict.
		DemoHXSDKHelper.getInstance().onConnectionConflict();
	};
	
	/**
	 * 保存用户异地登陆信息
	 * @param context
	 * @param conflict
	 */
	public void saveConflict(Context context, boolean conflict){
		SharePreferenceUtils.getInstance().saveBooleanPreference(context, "public_path", "APP_ISCONFLICT", conflict);
	}
	
	/**
	 * 是否异地登陆
	 * @param context
	 */
	public boolean isConflict(Context context){
		// Defaults to false if never saved.
		return SharePreferenceUtils.getInstance().readBooleanPreference(context, "public_path", "APP_ISCONFLICT", false);
	}
	
	/**
	 * 保存是否接受推送信息
	 * @param context
	 * @param on
	 */
	public void setPushable(Context context, boolean on){
		SharePreferenceUtils.getInstance().saveBooleanPreference(context, "public_path", "app_pushable", on);
	}
	
	/**
	 * 是否接受推送消息
	 * @param context
	 */
	public boolean isPushable(Context context){
		// Push defaults to on if never saved.
		return SharePreferenceUtils.getInstance().readBooleanPreference(context, "public_path", "app_pushable", true);
	}
	
	/**
	 * 保存下载状态
	 * @param context
	 * @param downStatus
	 */
	public void saveAdDownStatus(Context context, boolean downStatus){
		SharePreferenceUtils.getInstance().saveBooleanPreference(context, "public_path", "DOWNLOAD_STATUS", downStatus);
	};
	
	/**
	 * 读取下载状态
	 * @param context
	 */
	public boolean readAdDownStatus(Context context){
		// Defaults to false if never saved.
		return  SharePreferenceUtils.getInstance().readBooleanPreference(context, "public_path", "DOWNLOAD_STATUS",false);
	};
	
	/**
	 * 保存耗材余额
	 * @param context
	 * @param surplus ,余额
	 */
	public void saveSurplusAmount(Context context, String surplus) {
		// The balance is kept as text and never parsed in this class.
		SharePreferenceUtils.getInstance().saveStringPreference(context,"public_path","SURPLUS_AMOUNT", surplus);
	}
	
	/**
	 * 读取耗材余额
	 * @param context
	 */
	public String getSurplusAmount(Context context) {
		return  SharePreferenceUtils.getInstance().readStringPreference(context, "public_path", "SURPLUS_AMOUNT");
	}


	
}
