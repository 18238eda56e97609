/*
 * Application object that sets up Volley, ActiveAndroid, Api, the image loader and the chat SDK
 * helper when the process starts. Static methods pass the chat helper's id, password and contact
 * list through to the one shared hxSDKHelper. A list of activities is kept with the newest first;
 * activities must add and remove themselves for getCurrActivity, close and isLastActivity to be
 * correct.
 */
package com.garvito.www;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.easemob.EMCallBack;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.cylelio.volley.MyVolley;
import com.garvito.www.api.Api;
import com.garvito.www.api.DBApi;
import com.garvito.www.hx.User;
import com.garvito.www.hx.helper.DemoHXSDKHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyApp extends Application {
    public final static boolean DEBUG = true;
    /**
     * Index 0 holds the most recently added activity, because addActivity inserts at the front.
     */
    private List<Activity> activityList = new ArrayList<Activity>();

    public static DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();

    @Override
    public void onCreate() {
        super.onCreate();
        MyVolley.init(getApplicationContext());
        ActiveAndroid.initialize(getApplicationContext());
        Api.init(getApplicationContext());
        initImageLoader(getApplicationContext());
        hxSDKHelper.onInit(this);
    }

    /**
     * Loads images at lower thread priority and in LIFO order, so the newest requests load first.
     * The memory cache holds 2 MB of weak references, decoding at most 480x800, and the disk cache
     * holds 50 MB in at most 1000 files named by MD5. Debug logs are written whatever DEBUG is set
     * to.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .memoryCacheExtraOptions(480, 800)
                .diskCacheExtraOptions(480, 800, null)
                .memoryCache(new WeakMemoryCache())
                .memoryCacheSize(2 * 1024 * 1024)
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(1000)
                .build();

        // Initialize ImageLoader with current configuration
        ImageLoader.getInstance().init(config);
    }

    /**
     * Android calls onTerminate only in emulated process environments, so this cleanup does not
     * run on real devices.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        ActiveAndroid.dispose();
        System.exit(0);
    }

    public static Map<String, User> getContactList() {
        return hxSDKHelper.getContactList();
    }

    public static String getUserName() {
        return hxSDKHelper.getHXId();
    }

    public static String getPassword() {
        return hxSDKHelper.getPassword();
    }

    public static void setUserName(String username) {
        hxSDKHelper.setHXId(username);
    }

    public static void setPassword(String pwd) {
        hxSDKHelper.setPassword(pwd);
    }

    /**
     * The stored verify key is set to the empty string right away, without waiting for the logout
     * callback.
     */
    public static void logout(final EMCallBack emCallBack) {
        hxSDKHelper.logout(emCallBack);
        DBApi.getInstance().setVerifyKey(hxSDKHelper.getAppContext(),"");
    }

    public static void setContactList(Map<String, User> userlist) {
        hxSDKHelper.setContactList(userlist);
    }

    public void addActivity(Activity activity) {
        activityList.add(0, activity);
    }

    /**
     * Throws IndexOutOfBoundsException when no activity is registered.
     */
    public Activity getCurrActivity() {
        return activityList.get(0);
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * Finishes every registered activity but removes none; the list only shrinks through
     * removeActivity.
     */
    public void close() {
        for (Activity ac : activityList) {
                ac.finish();
        }
    }

    /**
     * The list is created with the object, so the null check never matches; the method is true
     * only for exactly one entry and false when the list is empty.
     */
    public boolean isLastActivity() {
        return activityList == null || activityList.size() == 1;
    }
}
