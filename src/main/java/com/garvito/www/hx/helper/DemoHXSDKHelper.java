package com.garvito.www.hx.helper;

import android.app.Activity;
import android.content.Intent;

import com.garvito.www.MainActivity;
import com.garvito.www.hx.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's chat helper: the contact list, the screens in front and the reaction to a login
 * from another device.
 */
public class DemoHXSDKHelper extends HXSDKHelper {
    private Map<String, User> contactList;
    private final List<Activity> activityList = new ArrayList<Activity>();

    /** 联系人列表，不为 null */
    public Map<String, User> getContactList() {
        if (contactList == null) {
            contactList = new HashMap<String, User>();
        }
        return contactList;
    }

    public void setContactList(Map<String, User> contactList) {
        this.contactList = contactList;
    }

    @Override
    protected void onLogout() {
        contactList = null;
    }

    public void pushActivity(Activity activity) {
        if (!activityList.contains(activity)) {
            activityList.add(0, activity);
        }
    }

    public void popActivity(Activity activity) {
        activityList.remove(activity);
    }

    /** 是否有界面在前台 */
    public boolean hasForegroundActivies() {
        return !activityList.isEmpty();
    }

    /** 账号在别处登录：打开主界面，由它提示并退出登录 */
    @Override
    public void onConnectionConflict() {
        Intent intent = new Intent(appContext, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("conflict", true);
        appContext.startActivity(intent);
    }
}
