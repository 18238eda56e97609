package com.garvito.www.hx.helper;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.garvito.www.hx.HXNotifier;
import com.garvito.www.utils.SharePreferenceUtils;

/**
 * 环信 SDK 的帮助类：保存应用 Context、聊天登录（重启后仍在）和同步状态。
 * The one instance is the DemoHXSDKHelper that MyApp creates; getInstance returns it.
 */
public abstract class HXSDKHelper {
    private static final String PREF_PATH = "hx_path";
    private static final String PREF_HXID = "hx_id";
    private static final String PREF_PASSWORD = "hx_password";

    private static HXSDKHelper me;

    protected Context appContext;
    protected HXNotifier notifier;
    private String hxId;
    private String password;
    private boolean groupsSynced;
    private boolean contactsSynced;
    private boolean blackListSynced;

    public HXSDKHelper() {
        me = this;
    }

    public static HXSDKHelper getInstance() {
        return me;
    }

    /**
     * Keeps the application context and reads the saved chat login. A saved login logs in to the
     * chat service again, so that messages keep arriving after a restart.
     */
    public synchronized boolean onInit(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        notifier = new HXNotifier(appContext);
        hxId = readPref(PREF_HXID);
        password = readPref(PREF_PASSWORD);
        if (isLogined()) {
            EMChatManager.getInstance().login(hxId, password, new EMCallBack() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(int code, String message) {
                }

                @Override
                public void onProgress(int progress, String status) {
                }
            });
        }
        return true;
    }

    public Context getAppContext() {
        return appContext;
    }

    public HXNotifier getNotifier() {
        return notifier;
    }

    /** 是否登录：保存了聊天账号和密码 */
    public boolean isLogined() {
        return hxId != null && hxId.length() > 0 && password != null && password.length() > 0;
    }

    public String getHXId() {
        return hxId;
    }

    public void setHXId(String hxId) {
        this.hxId = hxId;
        savePref(PREF_HXID, hxId);
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
        savePref(PREF_PASSWORD, password);
    }

    /** 退出登录：清除聊天账号、密码和同步状态，最后回调 callback（可为 null） */
    public void logout(EMCallBack callback) {
        EMChatManager.getInstance().logout();
        setHXId(null);
        setPassword(null);
        groupsSynced = false;
        contactsSynced = false;
        blackListSynced = false;
        onLogout();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    protected void onLogout() {
    }

    /** 账号在别处登录或登录超时 */
    public abstract void onConnectionConflict();

    public boolean isGroupsSyncedWithServer() {
        return groupsSynced;
    }

    public void setGroupsSynced(boolean synced) {
        groupsSynced = synced;
    }

    public boolean isContactsSyncedWithServer() {
        return contactsSynced;
    }

    public void setContactsSynced(boolean synced) {
        contactsSynced = synced;
    }

    public boolean isBlackListSyncedWithServer() {
        return blackListSynced;
    }

    public void setBlackListSynced(boolean synced) {
        blackListSynced = synced;
    }

    /**
     * Tells the chat service that the app is ready for its events. The chat service delivers them
     * as soon as the login polls, so there is nothing left to start here.
     */
    public void notifyForRecevingEvents() {
    }

    private String readPref(String key) {
        String value = SharePreferenceUtils.getInstance().readStringPreference(appContext, PREF_PATH, key);
        return value == null || value.length() == 0 ? null : value;
    }

    private void savePref(String key, String value) {
        if (appContext != null) {
            SharePreferenceUtils.getInstance().saveStringPreference(appContext, PREF_PATH, key,
                    value == null ? "" : value);
        }
    }
}
