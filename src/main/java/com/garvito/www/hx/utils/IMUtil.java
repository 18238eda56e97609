/*
 * Sets the three sync flags on HXSDKHelper as each kind of chat data is ready. Contacts are
 * fetched from the app's API by the chat ids of the local conversations, saved through UserDao and
 * merged into MyApp's in-memory list. Groups are loaded through the chat SDK, and the blacklist is
 * only flagged.
 */
package com.garvito.www.hx.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cylelio.utils.JsonUtils;
import com.cylelio.volley.VolleyCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.garvito.www.MyApp;
import com.garvito.www.api.Api;
import com.garvito.www.hx.User;
import com.garvito.www.hx.UserDao;
import com.garvito.www.hx.helper.HXSDKHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 从服务器同步联系人、群组和黑名单。都在后台进行，不抛出异常。
 */
public class IMUtil {

    /** 联系人：会话对方的用户信息，存入本地数据库和内存联系人列表 */
    public static void asyncFetchContactsFromServer() {
        // Api shares one request map, so the request is made on the main thread like the others.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The conversation keys serve as the chat user ids to look up; with none there is
                // nothing to fetch, and contacts count as synced.
                Set<String> emUids = EMChatManager.getInstance().getAllConversations().keySet();
                if (emUids.isEmpty()) {
                    HXSDKHelper.getInstance().setContactsSynced(true);
                    return;
                }
                // The ids go as one comma-separated string, so a, b and c become "a,b,c"; the
                // callback parses the reply as an array of User.
                Api.getInstance().getUsersByEmUIDs(TextUtils.join(",", emUids),
                        new VolleyCallBack<User>(User.class, VolleyCallBack.ARR) {
                            @Override
                            public void onCallBack(JsonUtils.Result<User> result) {
                                // On an error result the flag stays false, so contacts stay
                                // unsynced.
                                if (result.errorCode != JsonUtils.Result.OK) {
                                    return;
                                }
                                UserDao dao = new UserDao(HXSDKHelper.getInstance().getAppContext());
                                // Copies the current list so existing contacts are kept, and the
                                // new map replaces the old in one set call; a user whose username
                                // is already present is overwritten.
                                Map<String, User> contacts = new HashMap<String, User>(MyApp.getContactList());
                                List<User> users = result.getDataList();
                                for (User user : users) {
                                    dao.saveContact(user);
                                    contacts.put(user.getUsername(), user);
                                }
                                MyApp.setContactList(contacts);
                                HXSDKHelper.getInstance().setContactsSynced(true);
                            }
                        });
            }
        });
    }

    /** 群组：本地加载 */
    public static void asyncFetchGroupsFromServer() {
        // Runs on the caller's thread, and the flag is set as soon as loading returns.
        EMGroupManager.getInstance().loadAllGroups();
        HXSDKHelper.getInstance().setGroupsSynced(true);
    }

    /** 黑名单：应用不使用黑名单，只标记已同步 */
    public static void asyncFetchBlackListFromServer() {
        HXSDKHelper.getInstance().setBlackListSynced(true);
    }
}
