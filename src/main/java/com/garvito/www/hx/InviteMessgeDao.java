/*
 * Creating it points the shared DemoDBManager at the database, which must happen before
 * saveMessage delegates to it.
 */
package com.garvito.www.hx;

import android.content.Context;

/**
 * 表 new_friends_msgs 的写入，实际由 DemoDBManager 完成。
 */
public class InviteMessgeDao {
    public static final String TABLE_NAME = "new_friends_msgs";

    public InviteMessgeDao(Context context) {
        DemoDBManager.getInstance().onInit(context);
    }

    public void saveMessage(InviteMessage message) {
        DemoDBManager.getInstance().saveMessage(message);
    }
}
