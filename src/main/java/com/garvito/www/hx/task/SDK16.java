/*
 * Wraps View.postOnAnimation so the Runnable runs on the next animation frame.
 */
package com.garvito.www.hx.task;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {

	public static void  postOnAnimation(View view,Runnable runnable){
		view.postOnAnimation(runnable);
	}
}
