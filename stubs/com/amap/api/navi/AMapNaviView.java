/*
 * Stand-in for the AMap navigation SDK: the navigation view. A plain (empty) view that can be
 * inflated from XML.
 */
package com.amap.api.navi;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

public class AMapNaviView extends View {

	private AMapNaviViewListener listener;

	public AMapNaviView(Context context) {
		super(context);
	}

	public AMapNaviView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AMapNaviView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		listener = null;
	}

	public void setAMapNaviViewListener(AMapNaviViewListener listener) {
		this.listener = listener;
	}
}
