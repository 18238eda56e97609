/*
 * One static check of the external storage state, true only when that state is mounted.
 */
package com.garvito.www.hx.utils;

import android.os.Environment;

public class CommonUtils {
    /**
     * 检测SD卡是否可用
     */
    public static boolean isExitsSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
