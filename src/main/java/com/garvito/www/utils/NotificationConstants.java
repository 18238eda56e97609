/*
 * Declares string identifiers for notification events; most values carry a notification_ prefix.
 */
package com.garvito.www.utils;

public interface NotificationConstants {
    /**
     * The value is REFUSEREASON, not the field name, so any matching code must use that string.
     */
    String ORDER_REFUSE = "REFUSEREASON";
    String REFUSEORDER = "REFUSEORDER";
    String CREATE_ORDER_SUCCESS = "notification_create_order_success";
    String ORDER_CHANGED = "notification_order_change";
    String CHAT_UI_RESUME = "notification_chat_resume";
    String QUOTED_ACCPTED = "notification_quoted_accpted";
    String NEW_CHAT_MESSAGE = "notification_new_chat_msg";
    String REGISTER_SUCCESS = "notification_register_success";
    String NOTIFICATION_WX_USERINFO_RECIEVED = "notification_wx_userinfo_recieved";
    String MSG_HAS_READ = "notification_has_read";
    String UPDATE_LOCATION = "update_location";
    String ORDER_RECEIVE = "notification_order_receive";
}
