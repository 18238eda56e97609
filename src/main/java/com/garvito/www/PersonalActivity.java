/*
 * Personal center screen. Each onResume looks up the logged-in user in the local UserDao by the
 * saved user code and fills in the name, avatar and phone. For a logged-in user it also requests
 * car details and the star rating from the server. A province, city and district address comes
 * from an AMap network fix; if the saved fix is less than an hour old, the saved address is used
 * instead. The location proxy is created in initData or onResume, removed in onPause, and hasLocat
 * stops fix handling after the first success. Rows open the account, quotes, settings, comments,
 * edit info and phone dialer screens; some of these require a login.
 */
package com.garvito.www;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.model.LatLng;
import com.cylelio.utils.JsonUtils;
import com.cylelio.utils.UILUtils;
import com.cylelio.volley.VolleyCallBack;
import com.garvito.www.api.Api;
import com.garvito.www.api.DBApi;
import com.garvito.www.basic.BasicActivity;
import com.garvito.www.bean.DriverCar;
import com.garvito.www.hx.User;
import com.garvito.www.hx.UserDao;

public class PersonalActivity extends BasicActivity implements
		AMapLocationListener {

	public static final String USER_CODE = "user_code";
	protected static final String DRIVER_INFO = "DRIVERINFO";

	private TextView mAddressTv;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_person_data;
	}

	/**
	 * Hides target when the alpha_in_enter animation starts and makes it visible again when the
	 * animation ends. initViews applies this to the address, car and phone text views.
	 */
	public void alphaView(final View target) {
		Animation alphaImage = AnimationUtils.loadAnimation(this,
				R.anim.alpha_in_enter);
		alphaImage.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				target.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				target.setVisibility(View.VISIBLE);
			}
		});

		target.startAnimation(alphaImage);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		// alphaView dereferences its argument, so findViews must have filled these fields before
		// initViews runs.
		alphaView(mAddressTv);
		alphaView(mTv_carDetail);
		alphaView(mTv_carInfo);
		alphaView(mMobileText);
		findViewById(R.id.ll_myaccount).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = null;
						if (isUserLogin()) {
							intent = new Intent(PersonalActivity.this,
									MyCountActivity.class);
							startActivity(intent);
						} else {
							intent = new Intent(PersonalActivity.this,
									LoginActivity.class);
							startActivity(intent);
						}
					}
				});

		// 我的报价 跳转
		findViewById(R.id.choose_circuit).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A logged-out click on quotes does nothing, unlike the account and edit
						// rows, which send the user to login.
						if (!isUserLogin()) {
							return;
						}
						Intent intent = new Intent(PersonalActivity.this,
								DriverCircuitOfferActivity.class);
						startActivity(intent);
					}
				});
		// 设置
		findViewById(R.id.ll_Setting).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(PersonalActivity.this,
								SettingActivity.class);
						startActivity(intent);
					}
				});

		// 用户点评
		findViewById(R.id.ll_comments).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent comment = new Intent(PersonalActivity.this,
								DriverCommentsActivity.class);
						startActivity(comment);
					}
				});

		// 编辑信息
		findViewById(R.id.ll_edit_info).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String mCheckstatus = getLoginUser().getCheckstatus();
						if (isUserLogin()) {
							startActivityByCheckStatus(mCheckstatus);
						} else {
							startActivity(new Intent(PersonalActivity.this,
									LoginActivity.class));
						}
					}

				});

		// 联系客服
		findViewById(R.id.rl_contact_server).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						// ACTION_DIAL only opens the dialer with the service number filled in. It
						// does not place the call.
						intent.setData(Uri.parse("tel:"
								+ getString(R.string.Rs_PhoneNum)));
						intent.setAction(Intent.ACTION_DIAL);
						startActivity(intent);
					}
				});
	}

	/**
	 * The head area becomes clickable only after server data with a plate number arrives. Each
	 * call replaces the previous listener, so the newest DriverCar is the one passed to
	 * DriverInfoActivity under DRIVER_INFO.
	 */
	private void clickPersonHead(final DriverCar data) {
		View v_head = findViewById(R.id.re_person);
		v_head.setClickable(true);
		v_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PersonalActivity.this,
						DriverInfoActivity.class).putExtra(DRIVER_INFO, data));
			}
		});
	}

	/**
	 * Only checkstatus "1" opens the completed info screen. Any other value, including null, opens
	 * the edit screen.
	 */
	private void startActivityByCheckStatus(String checkstatus) {
		Intent i = null;
		if ("1".equals(checkstatus)) {// 个人信息完整
			i = new Intent(this, DriverInfoCompleteActivity.class);
		} else {
			i = new Intent(this, UserEditActivity.class);
		}
		startActivity(i);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A request that a pause ended is made again until the first fix.
		if (mLocationManagerProxy == null && needLocation()) {
			initMap();
		}
		// The user is looked up again on every resume, so a login or profile edit made in another
		// screen appears here.
		userCode = DBApi.getInstance().readLoginUserCode(this);
		mCurrentUser = new UserDao(this).getContactByUserCode(userCode);

		if (mCurrentUser != null) {
			User user = getLoginUser();
			String name = user.getNick();
			if (isUserLogin()) {
				if (getIntent() != null) {
					mTv_carInfo.setVisibility(View.VISIBLE);
					mTv_carDetail.setVisibility(View.VISIBLE);
					setDriverInfo();
				}
				UILUtils.loadImg(user.getAvatar(), mUserHeadIV,
						R.drawable.default_icon);
				// The placeholder nick 未填写 is displayed as an empty name.
				mUserNameTextView.setText(name.equals("未填写") ? "" : name);
				// Appending an empty string gives setText a String built from whatever
				// getMobilePhone returns.
				mMobileText.setText(user.getMobilePhone() + "");
			} else {
				mUserHeadIV.setImageResource(R.drawable.default_icon);
				mUserNameTextView.setText("");
			}
		}
	}

	private void setDriverInfo() {
		Api.getInstance().getDriverInfo(
				new VolleyCallBack<DriverCar>(DriverCar.class, VolleyCallBack.OBJ) {

					@Override
					public void onCallBack(JsonUtils.Result<DriverCar> result) {
						if (result.errorCode == JsonUtils.Result.OK) {

							DriverCar data = result.getData();
							if (data != null) {
								// An empty plate number marks an incomplete car record. The screen
								// shows prompts, sets a zero rating, and leaves the head area
								// unclickable.
								if ("".equals(data.getPlateNumber())) {
									mTv_carInfo.setText("请完善车牌号信息");
									mTv_carDetail.setText("请完善车辆信息");
									mRatingBar.setRating(0.0f);
								} else {
									// 司机总评
									mRatingBar.setRating(data.getStarCount());
									clickPersonHead(data);
									mTv_carInfo.setText(data.getPlateNumber());
									// For example, a length of 4.2 and a load of 1.5 give the text
									// model/4.2米/1.5吨.
									mTv_carDetail.setText(data.getCarModel()
											+ "/" + data.getCarLength() + "米"
											+ "/" + data.getCarLoad() + "吨");
								}

							}
						} else {
							toast(result.errorMsg);
						}
					}
				});
	}

	private TextView mTv_carInfo;
	private TextView mTv_carDetail;

	@Override
	protected void onPause() {
		super.onPause();
		// Stops updates and releases the proxy. The field is set to null so that onResume knows to
		// request a new one.
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destroy();
			mLocationManagerProxy = null;
		}
	}

	@Override
	protected void initData() {

		// onResume creates a proxy only while the field is null, so a proxy created here is not
		// replaced there.
		if (needLocation()) {
			initMap();
		}
		// With a recent fix, the address is restored from saved values, and only when all three
		// values pass checkLocateSpValue.
		if (!needLocation()) {
			String city = DBApi.getInstance().readCityLocate(this);
			String province = DBApi.getInstance().readProvinceLocate(this);
			String district = DBApi.getInstance().readDistrictLocate(this);
			if (checkLocateSpValue(city) && checkLocateSpValue(province)
					&& checkLocateSpValue(district)) {
				mAddressTv.setText(province + city + district);
			}

		}

	}

	private boolean checkLocateSpValue(String chooseDate) {
		// Rejects null, the empty string and the literal text null.
		if ((!TextUtils.isEmpty(chooseDate)) && (!"null".equals(chooseDate))) {
			return true;
		}
		return false;
	}

	// 登录用户信息
	private String userCode;
	/**
	 * Only checked for null in onResume. The displayed fields come from a separate getLoginUser
	 * lookup.
	 */
	private User mCurrentUser;

	/**
	 * Reads the user code fresh on every call and queries a new UserDao, rather than using the
	 * cached userCode field.
	 */
	@Override
	public User getLoginUser() {
		String userCode = DBApi.getInstance().readLoginUserCode(this);
		return new UserDao(this).getContactByUserCode(userCode);
	}

	@Override
	protected void findViews() {
		mAddressTv = (TextView) findViewById(R.id.tv_address);
		mUserNameTextView = (TextView) findViewById(R.id.user_name);
		mMobileText = (TextView) findViewById(R.id.tv_mobile);
		mTv_carInfo = (TextView) findViewById(R.id.tv_car_info);
		mTv_carDetail = (TextView) findViewById(R.id.tv_car_detail);
		mUserHeadIV = (ImageView) findViewById(R.id.userhead);
		mRatingBar = (RatingBar) findViewById(R.id.rb_person);
	}

	// 是否定位
	private boolean hasLocat;

	/**
	 * Returns true until this instance has stored a fix. After that, it returns false only when
	 * the saved coordinates have a nonzero integer part and the saved time is within 3600000 ms of
	 * now. The int cast truncates, so a latitude of 0.7 with a longitude of 0.3 counts as no fix.
	 * For example, a fix 30 minutes old gives 1800000, which is within the limit, so it returns
	 * false. A zero saved time returns true.
	 */
	protected boolean needLocation() {
		if (hasLocat) {
			LatLng latLng = DBApi.getInstance().getLocation(
					getApplicationContext());
			if ((int) latLng.latitude != 0 || (int) latLng.longitude != 0) {
				long lastTime = DBApi.getInstance().getLastLocationTime(
						getApplicationContext());
				if (lastTime == 0) {
					return true;
				}
				// 一小时内定位过则不再定位
				if (Math.abs(System.currentTimeMillis() - lastTime) <= 3600000L) {
					return false;
				}
			}
		}

		return true;
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Once a fix has been stored, later updates from the still-running request are ignored
		// until onPause ends it.
		if (hasLocat || needLocation() == false) {
			return;
		}
		if (aLocation != null
				&& aLocation.getAMapException().getErrorCode() == 0) {
			hasLocat = true;
			double latitude = aLocation.getLatitude();
			double longitude = aLocation.getLongitude();
			LatLng mLocation = new LatLng(latitude, longitude);
			// The saved coordinates and time feed the one-hour check in needLocation.
			DBApi.getInstance().setLocation(getApplicationContext(), mLocation);
			DBApi.getInstance().setLastLocationTime(getApplicationContext(),
					System.currentTimeMillis());
			String Provider = aLocation.getProvider();
			// Address text is updated only for fixes from the lbs provider. Other fixes store
			// their coordinates and leave the text unchanged.
			boolean isNet = Provider.equals("lbs");
			if (isNet) {
				final String city = aLocation.getCity();
				final String province = aLocation.getProvince();
				final String district = aLocation.getDistrict();
				// If any of the three values is null or the text null, the failure message is
				// shown and none of the three is saved.
				if (("null".equals(city) || city == null)
						|| ("null".equals(province) || province == null)
						|| ("null".equals(district) || district == null)) {
					mAddressTv.setText("定位城市失败,请检查定位设置");
					return;
				} else {
					DBApi.getInstance().saveCityLocate(this, city);
					DBApi.getInstance().saveProvinceLocate(this, province);
					DBApi.getInstance().saveDistrictLocate(this, district);
					mAddressTv.setText(province + city + district);
				}
			}

		} else {
			mAddressTv.setText("定位城市失败,请检查定位设置");
			return;
		}

	}

	protected void initMap() {
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		// GPS is turned off, and network fixes are requested with a 60 * 1000 ms interval and a
		// minimum distance of 15.
		mLocationManagerProxy.setGpsEnable(false);
		mLocationManagerProxy.requestLocationData(
				"lbs", 60 * 1000, 15, this);
	}

	/**
	 * Non-null only between initMap and onPause.
	 */
	private LocationManagerProxy mLocationManagerProxy;
	private TextView mUserNameTextView;
	private ImageView mUserHeadIV;
	private TextView mMobileText;
	private RatingBar mRatingBar;

	/**
	 * The plain Location overload and the three methods below have empty bodies. All location
	 * handling happens in the AMapLocation overload.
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
}
