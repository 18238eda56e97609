/*
 * Declares SharedPreferences file names and key strings. The files that clearSP in
 * SharePreferenceUtils empties are named by string literals equal to the USER_PATH and OFFICE_PATH
 * values.
 */
package com.garvito.www.utils;

/**
 * 本地保存信息的键值对
 */
public interface SharePreferenceConstants {
    String APP_LOCATION_LATITUDE = "app_location_latitude";
    String APP_LOCATION_LONGITUDE = "app_location_longitude";

    /**
     * These values are upper case, unlike the latitude and longitude keys. Keys are
     * case-sensitive, so use the constants rather than retyping the strings.
     */
    String APP_LOCATION_PROVINCE = "APP_LOCATION_PROVINCE";
    String APP_LOCATION_CITY = "APP_LOCATION_CITY";
    String APP_LOCATION_DISTRICT = "APP_LOCATION_DISTRICT";// 区/县

    String APP_LOCATION_TIME = "app_location_time";
    String APP_AUTO_GET_LOCATION = "app_auto_get_location";
    String APP_PUSHABLE = "app_pushable";
    String APP_REMEMBER_PASS = "app_remember_pass";
    String APP_SERVER_TIME = "app_server_time";

    String APP_CURR_TIME = "APP_CURR_TIME";

    String APP_NEED_VIBRATOR = "APP_NEED_VIBRATOR";
    String APP_NEED_VOICE = "APP_NEED_VOICE";
    String APP_ISCONFLICT = "APP_ISCONFLICT";

    // 分享下载文件夹名称
    String APP_SETTING_SHARE_PATH = "app_setting_share_path";
    /**
     *  文件 file path - office 文件路径
     */
    String PUBLIC_PATH = "public_path";
    /**
     * The value matches the literal that clearSP empties, so changing it here alone would leave
     * that file uncleared on logout.
     */
    String OFFICE_PATH = "office_path";
    /**
     * Keep in sync with the "user_path" literal in clearSP for the same reason.
     */
    String USER_PATH = "user_path";


    String USER_ACCOUNT = "user_account";
    String USER_PASSWORD = "user_password";
    String USER_CODE = "user_code";
    String USER_STATE = "user_state";
    /**
     * Stored as newVersion, in camelCase, unlike most keys here.
     */
    String NEW_VERSION = "newVersion";//有无新版本
    String UPDATE_NOTIFY = "updateNotify";
    String OFFICE_CODE = "OFFICE_CODE";
    String USER_VERIFY_KEY = "user_verify_key";
    String IS_NEW = "IS_NEW";//第一次安装
    String IS_FIRST = "IS_FIRST";//第一次登录
    String SURPLUS_AMOUNT = "SURPLUS_AMOUNT";
    String DOWNLOAD_STATUS = "DOWNLOAD_STATUS";
    String TIME_COMPLICT = "TIME_COMPLICT";
    String IS_TIME_RUN = "IS_TIME_RUN";
    String CATCH_ORDER_NUM = "CATCH_ORDER_NUM";
    String IS_FINDING = "IS_FINDING";

    String COMMENT_NUMBER = "COMMENT_NUMBER";
    String ISMSGREAD = "app_is_msg_read";
    String USER_HAS_ORDER_MSG = "user_has_order_msg";
    String USER_QUOTED_ACCPTED_MSG = "USER_QUOTED_ACCPTED_MSG";
    String REALWEIGHT = "real_weight";//实际重量配置
    String USER_HOLETIME = "user_holetime";//设置时间配置
}
