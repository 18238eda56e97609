/*
 * Thin front for the user table: creating it points the shared DemoDBManager at the database, and
 * each method delegates, with lookups passing the column name username or userCode.
 */
package com.garvito.www.hx;

import android.content.Context;

/**
 * 表 uers 的读写，实际由 DemoDBManager 完成。
 */
public class UserDao {
    /**
     * Also used by DemoDBManager as the table name in its SQL.
     */
    public static final String TABLE_NAME = "uers";

    public UserDao(Context context) {
        DemoDBManager.getInstance().onInit(context);
    }

    /**
     * 保存用户，同一 username 的旧记录被替换
     */
    public void saveContact(User user) {
        DemoDBManager.getInstance().saveContact(user);
    }

    /**
     * 按聊天账号查找，没有时返回 null
     */
    public User getContact(String username) {
        return DemoDBManager.getInstance().getContact("username", username);
    }

    /**
     * 按用户编号（登录手机号）查找，没有时返回 null
     */
    public User getContactByUserCode(String userCode) {
        return DemoDBManager.getInstance().getContact("userCode", userCode);
    }
}
