/*
 * Splash advertisement screen: it decodes the image named by the AdvertiseBean in the intent from
 * local storage and, if that works, shows it with a per-second skip countdown; otherwise it goes
 * straight to MainActivity. A DBApi flag records the outcome, false when shown and true when the
 * image is missing. onCreate runs findViews before initData because initData fills those views.
 * Tapping the image opens the ad link screen; skip, back or the countdown reaching zero open
 * MainActivity.
 */
package com.garvito.www;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvito.www.api.DBApi;
import com.garvito.www.bean.AdvertiseBean;
import com.garvito.www.hx.Constant;

/**
 * Splash advertisement screen
 */
public class AdviseMentActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutResId());
		findViews();
		initData();
		initViews(savedInstanceState);
	}

	@Override
	public void onBackPressed() {
		mustNext(MainActivity.class);
		finish();
	}

	private AdvertiseBean mAdvertiseBean;

	protected int getLayoutResId() {
		return R.layout.activitiy_ad;
	}

	private Handler mAdvertiseHandle;
	private ImageView mAdverBgIv;
	private TextView mAdverTimetv;
	private boolean isAdverClick;

	protected void findViews() {
		mAdverBgIv = (ImageView) findViewById(R.id.iv_img);
		mAdverTimetv = (TextView) findViewById(R.id.tv_time);
	}

	private void loadAdverTime(int Time) {
		// 广告
		mAdverTimetv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mustNext(MainActivity.class);
			}
		});

		/**
		 * 广告倒计时
		 */
		if (mAdvertiseHandle == null) {
			// Created once, so repeated calls cannot start a second countdown.
			mAdvertiseHandle = new Handler();
			mAdvertiseHandle.post(new Runnable() {
				// With a delay of 3 the label shows 3s, 2s, 1s and 0s about a second apart, then
				// leaves unless the image was tapped.
				int time = Time;

				@Override
				public void run() {
					// Once finishing, no further post happens, which ends the chain.
					if (!isFinishing()) {
						mAdverTimetv.setText("跳过\n" + time + "s");
						if (time == 0) {
							if (!isAdverClick) {
								mustNext(MainActivity.class);
							}
						} else {
							AdviseMentActivity.this.mAdvertiseHandle
									.postDelayed(this, 1000);
							time--;
						}
					}
				}
			});
		}
	}

	protected void initData() {
		mAdvertiseBean = getIntent().getParcelableExtra("ADVISE_OBJ");
		int delay = 3;
		// A missing bean or zero seconds falls back to 3.
		if (mAdvertiseBean == null || mAdvertiseBean.getSecond() == 0) {
			delay = 3;
		} else {
			delay = mAdvertiseBean.getSecond();
		}
		// decodeFile returns null for a missing or unreadable file, which takes the fallback
		// branch.
		Bitmap bmp = mAdvertiseBean == null ? null : BitmapFactory.decodeFile(Constant.ADVICE_PARENT_PATH + "/"
				+ mAdvertiseBean.getImageName());
		if (bmp != null) {
			mAdverBgIv.setImageBitmap(bmp);
			loadAdverTime(delay);
			// 保存广告下载成功的状态
			DBApi.getInstance().saveAdDownStatus(this, false);
		} else {
			DBApi.getInstance().saveAdDownStatus(this, true);
			mustNext(MainActivity.class);
		}

	}

	private <T> void mustNext(Class<T> class1) {
		Intent intent = new Intent(this, class1);
		intent.putExtra("ISFROMFIRST", true);
		startActivity(intent);
		finish();
	}

	protected void initViews(Bundle savedInstanceState) {
		mAdverBgIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isAdverClick = true;
				startActivity(new Intent(AdviseMentActivity.this,
						AdviseSuperUrlActivity.class).putExtra("ADVISE_OBJ",
						mAdvertiseBean));
				AdviseMentActivity.this.finish();
			}
		});
	}
}
