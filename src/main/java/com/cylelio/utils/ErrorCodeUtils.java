/*
 * Turns server status codes into user-facing Chinese messages through one static lookup, used by
 * JsonUtils to fill errorMsg for every parsed response.
 */
package com.cylelio.utils;

/**
 * 错误代码消息通知工具类
 *
 */
public class ErrorCodeUtils {
    /**
     * Compares the code against each known key in turn using exact, case-sensitive equality, and
     * the first match replaces it with its message. The literal is the receiver of equals, so a
     * null input matches nothing and null is returned. Any unlisted code, such as "FOO", is
     * returned unchanged, so the result is either a message or the raw code.
     */
    public static String judge(String msg_code) {
        if ("SYSTEM_ERROR".equals(msg_code)) {
            msg_code = "系统异常，请稍后再试！";
        } else if ("U_CHECK_VERIFYCODE_FAIL".equals(msg_code)) {
            msg_code = "请求超时，请重试！";
        } else if ("U_CHECK_MSG_REPETITION".equals(msg_code)) {
            msg_code = "重复消息";
        } else if ("U_CHECK_VERIFY_FAIL".equals(msg_code)) {
            msg_code = "用户名或密码错误";
        } else if ("U_INCOMPLETE_DATA".equals(msg_code)) {
            msg_code = "用户信息不完全";
        } else if ("OK".equals(msg_code)) {
            msg_code = "操作成功";
        } else if ("U_USER_CODE_REPEAT".equals(msg_code)) {
            msg_code = "已经存在该用户";
        } else if ("REC_INVALID".equals(msg_code)) {
            msg_code = "请求失败，请先同步数据！";
        } else if ("U_NOT_LOGIN".equals(msg_code)) {
            msg_code = "登录超时,请重新登录";
        } else if ("HAVE_NO_RIGHT".equals(msg_code)) {
            msg_code = "权限不足";
        } else if ("REPETITIVE_ATTACH".equals(msg_code)) {
            msg_code = "该微信号已经绑定其他石材用户，请先解绑后再绑定";
        } else if ("U_PHONE_REPEAT".equals(msg_code)) {
            msg_code = "该手机号已经注册过！";
        } else if ("INVALID".equals(msg_code)) {
            msg_code = "非法操作！";
        } else if ("TIME_OUT".equals(msg_code)) {
            msg_code = "短信验证码已经失效，请重新获取";
        } else if ("MAX_MSG_QTY".equals(msg_code)) {
            msg_code = "短信验证到达每日上限，请次日再试";
        } else if ("DRIVER_NO_PERMISSIONS".equals(msg_code)) {
            msg_code = "司机尚未通过审核或未处于空闲状态";
        } else if ("REPETITIVE_OPERATION".equals(msg_code)) {
            msg_code = "您已经存在相同的信息了，请勿重复操作";
        } else if ("NO_DATA".equals(msg_code)) {
            msg_code = "服务器找不到相关数据";
        } else if ("O_STATUS_ERROR".equals(msg_code)) {
            msg_code = "订单状态错误,请刷新数据";
        } else if ("SMS_VERIFYCODE_ERROR".equals(msg_code)) {
            msg_code = "验证码错误,请重新输入！";
        }
        return msg_code;
    }
}
