package com.cylelio.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用信息工具类: version name and code from the package manager.
 */
public class AppUtils {
    private static AppUtils utils = new AppUtils();

    private AppUtils() {
    }

    public static AppUtils getInstance() {
        return utils;
    }

    /** versionName of the manifest; "" when the package cannot be read. */
    public String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** versionCode of the manifest; 0 when the package cannot be read. */
    public int getAppVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
