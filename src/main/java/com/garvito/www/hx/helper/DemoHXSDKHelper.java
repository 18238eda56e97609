/*
 * Extends the shared chat helper with this app's handling of incoming messages, a cached contact
 * map, a list of shown activities and the response to a login from another device. onInit
 * registers a listener that reposts each message to the main thread and routes it by attribute.
 * Order messages fetch the order, then notify and may open the accept screen. Check messages
 * refetch and save the login user before notifying. All other messages are recorded through DBApi
 * and play the alert through the inherited notifier. pushActivity and popActivity maintain the
 * list that hasForegroundActivies reads.
 */
package com.garvito.www.hx.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.cylelio.utils.JsonUtils;
import com.cylelio.volley.VolleyCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessageListener;
import com.easemob.chat.TextMessageBody;
import com.garvito.www.MainActivity;
import com.garvito.www.R;
import com.garvito.www.api.Api;
import com.garvito.www.api.DBApi;
import com.garvito.www.bean.OrderBean;
import com.garvito.www.dialog.CatchListActivity;
import com.garvito.www.hx.User;
import com.garvito.www.hx.UserDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's chat helper: the contact list, the screens in front, the incoming messages and the
 * reaction to a login from another device.
 */
public class DemoHXSDKHelper extends HXSDKHelper {
    /**
     * Null until first requested or set, and reset to null by onLogout; getContactList then
     * creates a new empty map.
     */
    private Map<String, User> contactList;
    /**
     * Newest activity first; pushActivity inserts at index 0 and skips an activity already
     * present.
     */
    private final List<Activity> activityList = new ArrayList<Activity>();

    /**
     * 收到新消息：订单消息（FROM_ORDER、ORDER_ID）取订单后提醒，资料审核消息（FROM_CHECK、CHECK_STATUS）
     * 更新登录用户后提醒，其它为聊天消息。
     * The chat service calls from its own thread; the rest runs on the main thread.
     */
    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessage(final EMMessage message) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // FROM_ORDER is tested first, so a message carrying both flags is handled as
                    // an order; a missing flag reads as false.
                    if (message.getBooleanAttribute("FROM_ORDER", false)) {
                        onNewOrderMsg(message);
                    } else if (message.getBooleanAttribute("FROM_CHECK", false)) {
                        onCheckMsg(message);
                    } else {
                        DBApi.getInstance().onNewMsg(appContext, message.getFrom());
                        notifier.viberateAndPlayTone(message);
                    }
                }
            });
        }
    };

    @Override
    public synchronized boolean onInit(Context context) {
        EMChatManager.getInstance().addMessageListener(messageListener);
        return super.onInit(context);
    }

    /**
     * 订单消息：取最新的订单，通知栏提醒、首页订单提示和订单列表更新；待接单的订单打开接单页面
     */
    private void onNewOrderMsg(EMMessage message) {
        // The text is read now because the callback below runs later, after the network request.
        final String content = textOf(message);
        Api.getInstance().getCustomOrder(message.getStringAttribute("ORDER_ID", ""),
                new VolleyCallBack<OrderBean>(OrderBean.class, VolleyCallBack.OBJ) {
                    @Override
                    public void onCallBack(JsonUtils.Result<OrderBean> result) {
                        // On a failed request nothing is shown or stored for this order.
                        if (result.errorCode != JsonUtils.Result.OK) {
                            return;
                        }
                        OrderBean order = result.getData();
                        NotificationHelper.onNewOrderMsgRecieve(appContext, appContext.getString(R.string.app_name),
                                content, content, order);
                        DBApi.getInstance().onNewOrderMsgRecieve(appContext);
                        // Only an order still waiting for acceptance opens the accept screen;
                        // other orders just notify.
                        if (OrderBean.STATUS_WAITING_ACCEPT.equals(order.getOrderStatus())) {
                            Intent intent = new Intent(appContext, CatchListActivity.class);
                            // Starting an activity from a non-activity context needs
                            // FLAG_ACTIVITY_NEW_TASK.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("KEY_CATCHLIST_ORDER", order);
                            appContext.startActivity(intent);
                        }
                    }
                });
    }

    /**
     * 资料审核结果：重新取登录用户并保存（开始工作读取它的审核状态），通知栏提醒；通过时点击打开主界面，未通过时打开完善资料
     */
    private void onCheckMsg(EMMessage message) {
        final String content = textOf(message);
        // Status "3" means approved; any other value, or a missing attribute, counts as not
        // passed.
        final boolean passed = "3".equals(message.getStringAttribute("CHECK_STATUS", ""));
        Api.getInstance().getUserByUserCode(DBApi.getInstance().readLoginUserCode(appContext),
                new VolleyCallBack<User>(User.class, VolleyCallBack.OBJ) {
                    @Override
                    public void onCallBack(JsonUtils.Result<User> result) {
                        // If fetching the user fails, the stored user is left as it was, but the
                        // notification is still shown.
                        if (result.errorCode == JsonUtils.Result.OK) {
                            new UserDao(appContext).saveContact(result.getData());
                        }
                        NotificationHelper.onCompletMsgRecieve(appContext, content,
                                appContext.getString(R.string.app_name), content, passed);
                    }
                });
    }

    /**
     * Non-text bodies, such as voice, give an empty string instead of failing the cast.
     */
    private static String textOf(EMMessage message) {
        return message.getBody() instanceof TextMessageBody
                ? ((TextMessageBody) message.getBody()).getMessage() : "";
    }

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
        // NEW_TASK is needed because appContext is not an activity; the conflict flag reaches
        // MainActivity as an extra.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("conflict", true);
        appContext.startActivity(intent);
    }
}
