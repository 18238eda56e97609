/*
 * Plans a driving route for a delivery order and switches between a route map and turn-by-turn
 * navigation, either on real GPS or emulated. initData reads the order and picks the destination:
 * the pickup point before transport, or the delivery point while transporting. initViews checks
 * that a location provider is on, then initMap builds the navigator, speech and both map views and
 * schedules a 2-second fallback. The first location fix reaches onLocationChanged, which sets the
 * start point and plans the route. If none arrives in time, resetIfTimeOut plans from the last
 * saved position instead. The flags isLocating, isTimeOut and isNaviFail coordinate these paths,
 * and the navigation buttons work only after planning succeeds.
 */
package com.garvito.www;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.RouteOverLay;
import com.cylelio.dialog.MaterialDialog;
import com.cylelio.utils.CurstomUtils;
import com.garvito.www.api.DBApi;
import com.garvito.www.basic.BasicActivity;
import com.garvito.www.bean.OrderBean;
import com.garvito.www.utils.TTSController;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class MapNaviActivity extends BasicActivity implements
		AMapNaviListener, View.OnClickListener, LocationSource,
		AMapLocationListener, AMapNaviViewListener {
	/**
	 * Navigator from initMap; stays null if initMap has not run or the navigator could not be
	 * obtained.
	 */
	private AMapNavi mAMapNavi;
	/**
	 * Draws the planned path on mAMap once onCalculateRouteSuccess has a path.
	 */
	private RouteOverLay mRouteOverLay;
	private AMapNaviView mNaviView;

	private AMap mAMap;
	private MapView mMapView;
	/**
	 * Map callback handed over in activate and cleared in deactivate; fixes are forwarded to it so
	 * the map shows the user's position.
	 */
	private OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;

	/**
	 * Kept as a field so the cancel handler in showDialogForNaviFail can dismiss the same dialog
	 * it built.
	 */
	private MaterialDialog dialog;

	private static final float ZOOM = 10f;// 地图缩放比
	/**
	 * Gates the two navigation buttons. calculateDriveRoute and onCalculateRouteSuccess set it,
	 * and onCalculateRouteFailure clears it.
	 */
	private boolean mIsCalculateRouteSuccess;

	/**
	 * Holds at most one start point, replaced on each fix or by the timeout fallback.
	 */
	private ArrayList<NaviLatLng> mSrcPoints = new ArrayList<NaviLatLng>();
	/**
	 * Holds one destination chosen by order status in initData; it stays empty when the status is
	 * neither before nor during transport.
	 */
	private ArrayList<NaviLatLng> mDesPoints = new ArrayList<NaviLatLng>();
	private OrderBean mOrderDetail;
	TTSController ttsManager;
	private static final long LAST_LOCATION_MAX_AGE = 1000 * 60 * 60 * 2;// 获取位置两个小时内有效
	/**
	 * True while the fail dialog is up; onLocationChanged then ignores all fixes.
	 */
	private boolean isNaviFail;
	private LocationManager locationManager;

	@Override
	protected int getLayoutResId() {

		return R.layout.activity_map_navi;
	}

	@Override
	protected void findViews() {
		findViewById(R.id.route).setOnClickListener(this);
		findViewById(R.id.navi).setOnClickListener(this);
		findViewById(R.id.emulator_navi).setOnClickListener(this);

	}

	/**
	 * Network-only location also counts as open, so the GPS dialog appears only when both
	 * providers are off.
	 */
	public boolean isGpsOpen() {
		locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		// 判断GPS或网络定位是否开启
		boolean GPSLocation = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean NetWorkLocation = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		return GPSLocation || NetWorkLocation;

	}

	/**
	 * Sends the intent as a broadcast through a PendingIntent to the settings widget provider; if
	 * the PendingIntent is canceled, the error is only printed.
	 */
	public void openGPS() {
		Intent GPSIntent = new Intent();
		GPSIntent.setClassName("com.android.settings",
				"com.android.settings.widget.SettingsAppWidgetProvider");
		GPSIntent.addCategory("android.intent.category.ALTERNATIVE");
		GPSIntent.setData(Uri.parse("custom:3"));
		try {
			PendingIntent.getBroadcast(this, 0, GPSIntent, 0).send();
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A value of -1 in any of the four coordinates means the order has no usable points, and the
	 * fail dialog is shown. Example: an order waiting for acceptance gives mDesPoints = [pickup
	 * point], and a transporting order gives [delivery point].
	 */
	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			mOrderDetail = intent.getParcelableExtra("order");

			// 设置起点 终点
			double desLatitude = mOrderDetail.getDesLatitude();
			double desLongtitude = mOrderDetail.getDesLongtitude();

			double srcLatitude = mOrderDetail.getSrcLatitude();
			double srcLongtitude = mOrderDetail.getSrcLongtitude();
			if (desLatitude == -1 || desLongtitude == -1 || srcLatitude == -1
					|| srcLongtitude == -1) {
				showDialogForNaviFail();
			} else {
				isNaviFail = false;
				NaviLatLng naviSrc = new NaviLatLng(srcLatitude, srcLongtitude);
				NaviLatLng naviDes = new NaviLatLng(desLatitude, desLongtitude);
				if (isBeforeTransport()) {
					mDesPoints.clear();
					mDesPoints.add(naviSrc);
				}

				if (isTransporting()) {
					mDesPoints.clear();
					mDesPoints.add(naviDes);
				}
			}
		}
	}

	/**
	 * Delay in milliseconds before the saved-position fallback is tried.
	 */
	private static final int TIME_OUT = 2000;
	private Handler handler;
	private boolean isTimeOut;
	private boolean isLocating;

	// 定位超时后改用上次保存的位置规划路线
	private void resetIfTimeOut() {
		// Created on first use, on the thread calling initMap, so the runnable runs on that
		// thread.
		if (handler == null) {
			handler = new Handler();
		}
		// Saved time, current time and position are read when the timer is scheduled, not when it
		// fires, so the age check measures the saved fix against the scheduling moment.
		final long lastLocationTime = DBApi.getInstance().getLastLocationTime(
				getApplicationContext());
		final long currentTimeMillis = System.currentTimeMillis();
		final LatLng location = DBApi.getInstance().getLocation(this);
		final double latitude = location.latitude;
		final double longitude = location.longitude;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Any fix that arrived during the delay set isLocating, and the fallback then does
				// nothing.
				if (!isLocating) {
					isTimeOut = true;
					// isTimeOut was set just above, so this test rests only on isLastLocateTrust.
					if (isTimeOut
							&& isLastLocateTrust(lastLocationTime,
									currentTimeMillis, latitude, longitude)) {
						mSrcPoints.clear();
						mSrcPoints.add(new NaviLatLng(latitude, longitude));
						locateByOrderStatus();
						// The camera moves only if the route map was built.
						if (mAMap != null) {
							mAMap.moveCamera(CameraUpdateFactory
									.newLatLngZoom(
											new LatLng(mSrcPoints.get(0)
													.getLatitude(), mSrcPoints
													.get(0).getLongitude()),
											ZOOM));
						}
					}
					// Clearing the flag, whether or not the saved position was used, lets a
					// later real fix set the start point and plan the route.
					isTimeOut = false;
				}
			}
		}, TIME_OUT);
	}

	/**
	 * The saved position counts only if it is under LAST_LOCATION_MAX_AGE (2 h = 7,200,000 ms)
	 * old and neither coordinate is exactly 0. Example: saved 90 minutes ago gives 5,400,000 ms,
	 * so it is accepted.
	 */
	private boolean isLastLocateTrust(final long lastLocationTime,
			final long currentTimeMillis, final double latitude,
			final double longitude) {
		return currentTimeMillis - lastLocationTime < LAST_LOCATION_MAX_AGE && latitude != 0
				&& longitude != 0;
	}

	private void setUpLocaMap() {
		// Makes this activity the map's location source, so the map calls activate to start
		// location updates.
		mAMap.setLocationSource(this);
		mAMap.getUiSettings().setMyLocationButtonEnabled(true);
		mAMap.setMyLocationEnabled(true);
		mAMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);// 只定位一次。
	}

	@Override
	protected void initViews(final Bundle savedInstanceState) {
		initProgressDialog(this);
		if (!isGpsOpen()) {
			showDialogForGpsOpenFail(savedInstanceState);
		} else {
			initMap(savedInstanceState);
		}
	}

	/**
	 * Reuses the navi-fail layout with the address hidden. Cancel closes the activity. Confirm
	 * asks to turn on location and builds the map without checking the providers again.
	 */
	private void showDialogForGpsOpenFail(final Bundle savedInstanceState) {
		View view = getLayoutInflater().inflate(R.layout.layout_navi_fail,
				null);
		TextView customAddress = (TextView) view.findViewById(R.id.tv_address);
		TextView tvHint = (TextView) view.findViewById(R.id.tv_hint);
		tvHint.setText("请打开定位设置");
		customAddress.setVisibility(View.INVISIBLE);
		final MaterialDialog dialog = new MaterialDialog.Builder(this)
				.customView(view, false).cancelable(false).build();
		view.findViewById(R.id.tv_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if (!dialog.isShowing()) {
							finish();
						}
					}
				});
		TextView confirmTv = (TextView) view.findViewById(R.id.tv_confirm);
		confirmTv.setText("开启GPS");
		confirmTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openGPS();
				initMap(savedInstanceState);
				dialog.dismiss();
			}
		});
		if (!isFinishing()) {
			dialog.show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always opens the order list and closes this screen, and the key is still passed to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this,MyOrderListActivity.class));
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private boolean isTransporting() {
		return mOrderDetail.isTransporting();
	}

	/**
	 * True for eight pre-transport states, covering waiting, weight confirmation and cancellation
	 * in either direction; the destination is then the pickup point.
	 */
	private boolean isBeforeTransport() {
		return mOrderDetail.isWaitingAccept()
				|| mOrderDetail.iswaitingCustomerConfirmWeight()
				|| mOrderDetail.isWaitingDriverConfirmWeight()
				|| mOrderDetail.isCustomerApplyCancelOrder()
				|| mOrderDetail.isCurstomerRefuseConfirmWeight()
				|| mOrderDetail.isCustomerRefuseCancelOrder()
				|| mOrderDetail.isDriverApplyCancelOrder()
				|| mOrderDetail.isDriverRefuseCancelOrder();
	}

	private void initMap(final Bundle savedInstanceState) {
		// An NPE while getting the navigator or speech controller, or a null result, is treated as
		// the phone not supporting navigation. The method then returns before any view is set up.
		try {
			mAMapNavi = AMapNavi.getInstance(this);
			ttsManager = TTSController.getInstance(this);
		} catch (NullPointerException e) {
			toast("当前手机内核不支持定位导航");
			showDialogForNaviFail();
			return;
		}
		if (mAMapNavi == null || ttsManager == null) {
			toast("当前手机内核不支持定位导航");
			showDialogForNaviFail();
			return;
		}
		ttsManager.init();
		// Both this activity and the speech controller listen to the navigator, so route events
		// both draw the route and drive the voice prompts.
		mAMapNavi.setAMapNaviListener(this);
		AMapNavi.getInstance(this).setAMapNaviListener(ttsManager);// 设置语音模块播报

		// The null guards make a second call, for example from the GPS dialog after onCreate,
		// reuse the existing views instead of creating them again.
		if (mMapView == null) {
			mMapView = (MapView) findViewById(R.id.simple_route_map);
			mMapView.onCreate(savedInstanceState);
			mAMap = mMapView.getMap();
			setUpLocaMap();
			mRouteOverLay = new RouteOverLay(mAMap, null);
		}
		if (mNaviView == null) {
			mNaviView = (AMapNaviView) findViewById(R.id.simple_navi_map);
			mNaviView.onCreate(savedInstanceState);
			mNaviView.setAMapNaviViewListener(this);
		}
		// Started last so the fallback runs only once the map and navigator exist.
		resetIfTimeOut();
	}

	/**
	 * The return value only reports whether planning was accepted. The path itself is drawn later
	 * in onCalculateRouteSuccess. A false result shows the fail dialog, which also sets isNaviFail
	 * and stops further fixes from replanning.
	 */
	private void calculateDriveRoute() {
		boolean isSuccess = mAMapNavi.calculateDriveRoute(mSrcPoints,
				mDesPoints, null, AMapNavi.DrivingDefault);
		if (isSuccess == false) {
			showDialogForNaviFail();
		} else {
			isNaviFail = false;
			dissProgressDialog();
			toast("路线规划成功");
			mIsCalculateRouteSuccess = true;
		}
	}

	/**
	 * Shows the order's pickup address. Confirm offers to call the pickup contact, and cancel
	 * closes the activity.
	 */
	private void showDialogForNaviFail() {
		isNaviFail = true;
		View view = getLayoutInflater().inflate(R.layout.layout_navi_fail,
				null);
		TextView customAddress = (TextView) view.findViewById(R.id.tv_address);
		customAddress.setText(mOrderDetail.getSrcAddress());
		dialog = new MaterialDialog.Builder(this).customView(view, false)
				.cancelable(false).build();
		view.findViewById(R.id.tv_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if (!dialog.isShowing()) {
							finish();
						}
					}
				});
		view.findViewById(R.id.tv_confirm).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showDialogForCallCustom();
						dialog.dismiss();
					}
				});
		if (!isFinishing()) {
			dialog.show();
		}
	}

	/**
	 * Shows the pickup contact's name and mobile. Confirm dials that number through CurstomUtils,
	 * and cancel closes the activity.
	 */
	private void showDialogForCallCustom() {
		View view = getLayoutInflater().inflate(
				R.layout.layout_driver_phone_call, null);
		TextView customName = (TextView) view.findViewById(R.id.tv_custom_name);
		TextView customPhone = (TextView) view.findViewById(R.id.tv_custom_phone);
		customName.setText(mOrderDetail.getSrcAddressUserName());
		customPhone.setText(mOrderDetail.getSrcAddressUserMobile());
		final MaterialDialog dialog = new MaterialDialog.Builder(this)
				.customView(view, false).cancelable(false).build();
		view.findViewById(R.id.tv_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if (!dialog.isShowing()) {
							finish();
						}
					}
				});
		view.findViewById(R.id.tv_confirm).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mOrderDetail != null) {
							CurstomUtils.getInstance().callPhoneNum(
									MapNaviActivity.this,
									mOrderDetail.getSrcAddressUserMobile());
						}
						dialog.dismiss();
					}
				});

		dialog.show();
	}

	@Override
	public void onArriveDestination() {
	}

	@Override
	public void onArrivedWayPoint(int wayID) {
	}

	@Override
	public void onCalculateRouteFailure(int errorInfo) {
		// The error code is shown as received, and navigation stays blocked until a route is
		// planned again.
		toast("路径规划出错\n错误码:" + errorInfo);
		mIsCalculateRouteSuccess = false;
	}

	@Override
	public void onCalculateRouteSuccess() {
		AMapNaviPath naviPath = mAMapNavi.getNaviPath();
		// A null path leaves the overlay and flag untouched.
		if (naviPath == null) {
			return;
		}
		mRouteOverLay.setRouteInfo(naviPath);
		mRouteOverLay.addToMap();
		mIsCalculateRouteSuccess = true;
	}

	@Override
	public void onEndEmulatorNavi() {
	}

	@Override
	public void onGetNavigationText(int type, String info) {
	}

	@Override
	public void onGpsOpenStatus(boolean enabled) {
	}

	@Override
	public void onInitNaviFailure() {
	}

	@Override
	public void onInitNaviSuccess() {
	}

	@Override
	public void onLocationChange(AMapNaviLocation arg0) {
	}

	@Override
	public void onNaviInfoUpdate(NaviInfo arg0) {
	}

	@Override
	public void onNaviInfoUpdated(AMapNaviInfo naviInfo) {
	}

	@Override
	public void onReCalculateRouteForTrafficJam() {
	}

	@Override
	public void onReCalculateRouteForYaw() {
	}

	@Override
	public void onStartNavi(int type) {
	}

	@Override
	public void onTrafficStatusUpdate() {
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Route replans from the current points and shows the map view. The two navigation buttons
		// show the navigation view and start only after a successful plan.
		case R.id.route:
			calculateDriveRoute();
			mMapView.setVisibility(View.VISIBLE);
			mNaviView.setVisibility(View.GONE);
			stopNaviIfInvisible();
			break;
		case R.id.navi:
			mMapView.setVisibility(View.GONE);
			mNaviView.setVisibility(View.VISIBLE);
			stopNaviIfInvisible();
			if (mIsCalculateRouteSuccess) {
				chooseNaviMode(false);
			} else {
				toast("请先进行路线规划再进行导航");
			}
			break;
		case R.id.emulator_navi:
			mMapView.setVisibility(View.GONE);
			mNaviView.setVisibility(View.VISIBLE);
			stopNaviIfInvisible();
			if (mIsCalculateRouteSuccess) {
				chooseNaviMode(true);
			} else {
				toast("请先进行路线规划再进行导航");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * With the map hidden, the map pauses, the navigation view resumes and any running navigation
	 * stops before a new one starts. With the navigation view hidden, the reverse pause and resume
	 * happen. Visibility is read before the null checks, so both views must already exist.
	 */
	public void stopNaviIfInvisible() {
		if (mMapView.getVisibility() == View.GONE && mNaviView != null
				&& mMapView != null) {
			mMapView.onPause();
			mNaviView.onResume();
			mAMapNavi.stopNavi();
		}
		if (mNaviView.getVisibility() == View.GONE && mNaviView != null
				&& mMapView != null) {
			mMapView.onResume();
			mNaviView.onPause();
		}
	}

	public void chooseNaviMode(boolean isEmulatorNavi) {
		if (isEmulatorNavi) {
			// Emulated mode sets a simulated speed of 100 before starting, while GPS mode follows
			// real fixes.
			AMapNavi.getInstance(this).setEmulatorNaviSpeed(100);
			AMapNavi.getInstance(this).startNavi(AMapNavi.EmulatorNaviMode);
		} else {
			AMapNavi.getInstance(this).startNavi(AMapNavi.GPSNaviMode);
		}
	}

	/**
	 * mMapView and mNaviView stay null until initMap runs, for example while the GPS dialog is
	 * open, and are then not resumed, paused, saved or destroyed. Any exception here shows the fail
	 * dialog.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (mMapView == null) return;
		try {
			mMapView.onResume();
			mNaviView.onResume();
			// onPause shut the speech down: it is made again for the next navigation.
			TTSController.getInstance(this).init();
		} catch (Exception e) {
			toast("当前手机内核不支持定位导航");
			showDialogForNaviFail();
			return;
		}
	}

	@Override
	public void onPause() {
		// Leaving the screen stops any running navigation and shuts speech down. Failures from the
		// map libraries show the fail dialog.
		super.onPause();
		if (mMapView == null) return;
		try {
			mMapView.onPause();
			mNaviView.onPause();
			mAMapNavi.stopNavi();
			TTSController.getInstance(this).stopSpeaking();
			TTSController.getInstance(this).destroy();
		} catch (Exception e) {
			toast("当前手机内核不支持定位导航");
			showDialogForNaviFail();
		}
	}

	@Override
	public void onDestroy() {
		// Views, navigator listener, navigator singleton and speech are all released before the
		// superclass teardown. All of it is skipped when initMap never built the map.
		if (mMapView != null) try {
			mMapView.onDestroy();
			mNaviView.onDestroy();
			mAMapNavi.removeAMapNaviListener(this);
			AMapNavi.getInstance(this).destroy();
			TTSController.getInstance(this).stopSpeaking();
			TTSController.getInstance(this).destroy();
		} catch (Exception e) {
			toast("当前手机内核不支持定位导航");
			showDialogForNaviFail();
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets the map view restore its own state when the activity is recreated.
		if (mMapView != null) mMapView.onSaveInstanceState(outState);
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			mAMapLocationManager.requestLocationData(
					"lbs", 60 * 1000, 10, this);
		}
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}

	/**
	 * The four platform LocationListener methods receive nothing here, because fixes arrive
	 * through the AMapLocation overload.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Order matters. isLocating is set before the timeout check, so any callback, even a late
		// one, stops the delayed fallback from taking over.
		if(isNaviFail){
			return;
		}
		isLocating = true;
		if (isTimeOut) {
			return;
		}
		showProgressDialog("路线规划...");
		// Error code 0 marks a good fix. Any other code is only logged, and the start point and
		// route stay as they were.
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null
					&& amapLocation.getAMapException().getErrorCode() == 0) {
				mListener.onLocationChanged(amapLocation);
				double latitude = amapLocation.getLatitude();
				double longitude = amapLocation.getLongitude();
				mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
						new LatLng(latitude, longitude), ZOOM));
				mSrcPoints.clear();
				mSrcPoints.add(new NaviLatLng(latitude, longitude));
				locateByOrderStatus();
			} else {
				Log.e("AmapErr",
						"Location ERR:"
								+ amapLocation.getAMapException()
										.getErrorCode());
			}
		}
		// Closed whether or not this fix planned a route.
		dissProgressDialog();
	}

	/**
	 * Plans a route only for pre-transport or transporting orders. For any other status the start
	 * point is still set, but no route is requested.
	 */
	private void locateByOrderStatus() {
		if (isBeforeTransport()) {
			calculateDriveRoute();
		}

		if (isTransporting()) {
			calculateDriveRoute();
		}
	}

	@Override
	public void onLockMap(boolean arg0) {

	}

	@Override
	public void onNaviCancel() {
	}

	@Override
	public void onNaviMapMode(int arg0) {

	}

	@Override
	public void onNaviSetting() {
	}

	@Override
	public void onNaviTurnClick() {
	}

	@Override
	public void onNextRoadClick() {
	}

	@Override
	public void onScanViewButtonClick() {

	}
}
