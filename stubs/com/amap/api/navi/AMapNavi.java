/*
 * Stand-in for the AMap navigation SDK (AMapNavi): there is no routing engine, so a drive route is
 * the straight line between start and end. Navigation announces its start and the distance through
 * onGetNavigationText; emulated navigation drives that line at the emulator speed and then reports
 * arrival. Listeners hear of everything on the main thread.
 */
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AMapNavi {

	public static final int DrivingDefault = 0;
	public static final int GPSNaviMode = 1;
	public static final int EmulatorNaviMode = 2;

	/** Type given with every onGetNavigationText. */
	private static final int NAVI_TEXT = 1;

	private static AMapNavi instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<AMapNaviListener> listeners = new ArrayList<AMapNaviListener>();
	private AMapNaviPath naviPath;
	private int emulatorSpeed = 60;
	private Runnable arrival;

	private AMapNavi() {
	}

	public static synchronized AMapNavi getInstance(Context context) {
		if (instance == null) {
			instance = new AMapNavi();
		}
		return instance;
	}

	public void setAMapNaviListener(AMapNaviListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeAMapNaviListener(AMapNaviListener listener) {
		listeners.remove(listener);
	}

	/** Refuses (false) when a start or end point is missing; otherwise answers onCalculateRouteSuccess. */
	public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to,
			List<NaviLatLng> wayPoints, int strategy) {
		if (from == null || from.isEmpty() || to == null || to.isEmpty()) {
			return false;
		}
		naviPath = new AMapNaviPath(from.get(0), to.get(to.size() - 1));
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (AMapNaviListener listener : listeners()) {
					listener.onCalculateRouteSuccess();
				}
			}
		});
		return true;
	}

	public AMapNaviPath getNaviPath() {
		return naviPath;
	}

	/** Speed in km/h. */
	public void setEmulatorNaviSpeed(int speed) {
		emulatorSpeed = speed;
	}

	public boolean startNavi(int mode) {
		if (naviPath == null) {
			return false;
		}
		stopNavi();
		int length = naviPath.getAllLength();
		for (AMapNaviListener listener : listeners()) {
			listener.onStartNavi(mode);
		}
		speak(String.format(Locale.CHINA, "开始导航，全程%.1f公里", length / 1000f));
		if (mode == EmulatorNaviMode) {
			arrival = new Runnable() {
				@Override
				public void run() {
					arrival = null;
					speak("到达目的地，本次导航结束");
					for (AMapNaviListener listener : listeners()) {
						listener.onArriveDestination();
						listener.onEndEmulatorNavi();
					}
				}
			};
			// metres at km/h: length / 1000 / speed hours
			handler.postDelayed(arrival, length * 3600L / emulatorSpeed);
		}
		return true;
	}

	public void stopNavi() {
		if (arrival != null) {
			handler.removeCallbacks(arrival);
			arrival = null;
		}
	}

	public void destroy() {
		stopNavi();
		listeners.clear();
		naviPath = null;
		synchronized (AMapNavi.class) {
			instance = null;
		}
	}

	private void speak(String text) {
		for (AMapNaviListener listener : listeners()) {
			listener.onGetNavigationText(NAVI_TEXT, text);
		}
	}

	private List<AMapNaviListener> listeners() {
		return new ArrayList<AMapNaviListener>(listeners);
	}
}
