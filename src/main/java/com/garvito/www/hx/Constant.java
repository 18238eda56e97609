/*
 * Holds the external-storage folder for launch ad images, computed once when the class loads.
 */
package com.garvito.www.hx;

import android.os.Environment;

public class Constant {
    /**
     * 启动广告图片的保存目录（SD 卡上，不需要 Context）
     */
    public static String ADVICE_PARENT_PATH = Environment.getExternalStorageDirectory().getPath() + "/garvito/advise";
}
