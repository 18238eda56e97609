/*
 * Settings screen with four switches (location, push, voice and vibration) and rows for the
 * version, update check, about page and logout. findViews sets each switch from its stored value,
 * and initViews makes a tap on each row toggle its switch and registers change listeners that
 * write the new state back. The update check runs through UpgradeUtils, guarded by the network
 * state and the isChecking flag, and its callbacks drive the version label text. Logout shows a
 * progress dialog, calls MyApp.logout, and on success calls close on the application and opens
 * MainActivity.
 */
package com.garvito.www;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.cylelio.utils.AppUtils;
import com.cylelio.utils.CurstomUtils;
import com.cylelio.www.widget.togglebutton.ToggleButton;
import com.garvito.www.api.DBApi;
import com.garvito.www.basic.BasicActivity;
import com.garvito.www.face.UpgradeCompltedListener;
import com.garvito.www.utils.SharePreferenceUtils;
import com.garvito.www.utils.UpgradeUtils;

public class SettingActivity extends BasicActivity {

	private View mLogoutBtn;

	private TextView mVersionName;
	private RelativeLayout mCheckUpdate;
	/**
	 * Target path for a downloaded update APK in the Download folder of external storage, passed
	 * to checkUpdate.
	 */
	private String savePath;
	private boolean isChecking = false;
	private ToggleButton sw_location, sw_push, sw_voice, sw_vibrator;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_setting;
	}

	@Override
	protected void findViews() {
		mVersionName = (TextView) findViewById(R.id.tv_version_name);
		mLogoutBtn = findViewById(R.id.tv_surechange);
		sw_location = (ToggleButton) findViewById(R.id.sw_location);
		sw_push = (ToggleButton) findViewById(R.id.sw_push);
		sw_voice = (ToggleButton) findViewById(R.id.sw_voice);
		sw_vibrator = (ToggleButton) findViewById(R.id.sw_vibrator);
		mCheckUpdate = (RelativeLayout) findViewById(R.id.rl_check_update);

		// 读取自动获取位置配置
		boolean isAutoGetLoc = SharePreferenceUtils.getInstance()
				.readBooleanPreference(getApplicationContext(),
						"public_path", "app_auto_get_location", true);
		if (isAutoGetLoc) {
			sw_location.setToggleOn();
		} else {
			sw_location.setToggleOff();
		}

		// 读取振动模式
		boolean isVibrator = SharePreferenceUtils.getInstance()
				.readBooleanPreference(getApplicationContext(),
						"public_path", "APP_NEED_VIBRATOR", true);
		if (isVibrator) {
			sw_vibrator.setToggleOn();
		} else {
			sw_vibrator.setToggleOff();
		}

		// 读取是否接受推送
		boolean pushable = DBApi.getInstance().isPushable(
				getApplicationContext());
		if (pushable) {
			sw_push.setToggleOn();
		} else {
			sw_push.setToggleOff();
		}
		// 读取是否接受语音模式
		boolean isVoice = SharePreferenceUtils.getInstance()
				.readBooleanPreference(getApplicationContext(),
						"public_path", "APP_NEED_VOICE", true);
		if (isVoice) {
			sw_voice.setToggleOn();
		} else {
			sw_voice.setToggleOff();
		}

		mLogoutBtn = findViewById(R.id.tv_surechange);
	}

	@Override
	protected void initData() {
		savePath = Environment.getExternalStorageDirectory().getPath()
				+ "/Download/AppStone.apk";

		// Logout is offered only to a signed-in user; this line relies on findViews having already
		// assigned mLogoutBtn.
		mLogoutBtn.setVisibility(isUserLogin() ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		mLogoutBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				logout();
			}
		});
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Tapping anywhere on the row toggles the switch, so the user need not hit the switch
		// itself; saving the state happens in the OnToggleChanged listeners set further down.
		findViewById(R.id.rl_location_swith).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						sw_location.toggle();
					}
				});
		findViewById(R.id.rl_push_switch).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						sw_push.toggle();
					}
				});
		findViewById(R.id.rl_vibrator_switch).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						sw_vibrator.toggle();
					}
				});
		mCheckUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkUpgrade();
			}
		});
		findViewById(R.id.rl_voice_switch).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						sw_voice.toggle();
					}
				});
		// 设置自动获取位置开关事件
		sw_location.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

			@Override
			public void onToggle(boolean isOn) {
				// Location is written to the same file and key that findViews reads, so the switch
				// shows the saved state the next time the screen opens.
				SharePreferenceUtils.getInstance().saveBooleanPreference(
						getApplicationContext(), "public_path",
						"app_auto_get_location", isOn);
			}
		});
		// 设置语音开关事件
		sw_voice.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

			@Override
			public void onToggle(boolean isOn) {
				// Voice, push and vibration are saved through DBApi, while findViews reads voice
				// and vibration through SharePreferenceUtils under the public_path keys.
				DBApi.getInstance().setVoice(getApplicationContext(), isOn);
			}
		});
		// 设置是否接受推送的开关事件
		sw_push.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

			@Override
			public void onToggle(boolean isOn) {
				DBApi.getInstance().setPushable(getApplicationContext(), isOn);
			}
		});
		// 设置是否需要震动的开关事件
		sw_vibrator.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

			@Override
			public void onToggle(boolean isOn) {
				DBApi.getInstance().setVibrator(getApplicationContext(), isOn);
			}
		});
		
		findViewById(R.id.rl_about_us).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				aboutUs();
			}
		});
		// The version label also serves as a status line during an update check, and each ending
		// callback restores this text.
		mVersionName.setText("当前版本" + AppUtils.getInstance().getAppVersionName(this));

	}

	protected void aboutUs() {
		startActivity(new Intent(this,AboutUsActivity.class));
	}

	// 检测是否有新版本
	protected void checkUpgrade() {
		// 判断网络是否连接
		if (!CurstomUtils.getInstance().isNetWorking(this)) {
			// Without a network the check does not start, and isChecking is left unchanged.
			toast("当前网络不可用！");
			return;
		}
		// Only one check at a time. isChecking is set in onStartCheck and cleared in onError,
		// onNotToUpdate, onCompleted and onCancel.
		if (isChecking) {

			toast("正在检测，请稍等片刻！");
			return;
		}
		UpgradeUtils upgradeUtils = new UpgradeUtils();
		upgradeUtils.setFromSettings(true);
		upgradeUtils.checkUpdate(this, savePath,
				new UpgradeCompltedListener() {

					@Override
					public void onStartCheck() {
						isChecking = true;
						// From here until a finishing callback arrives, the label shows check
						// progress instead of the version.
						mVersionName.setText("正在检测中...");
					}

					@Override
					public void onServerResponse() {

					}

					@Override
					public void onNotToUpdate() {
						isChecking = false;
						toast("已经是最新版本，不需要更新！");
						mVersionName.setText("当前版本"+ AppUtils.getInstance().getAppVersionName(SettingActivity.this));
					}

					@Override
					public void onError() {
						isChecking = false;
						mVersionName.setText("当前版本"+ AppUtils.getInstance().getAppVersionName(SettingActivity.this));
					}

					@Override
					public void onDownloading() {
						// The row stays unclickable during the download until onCompleted enables
						// it again, and isChecking also stays true through this phase.
						mCheckUpdate.setClickable(false);
						mVersionName.setText("正在下载新版本...");
					}

					@Override
					public void onCompleted() {
						mCheckUpdate.setClickable(true);
						isChecking = false;
						mVersionName.setText("当前版本"+ AppUtils.getInstance().getAppVersionName(SettingActivity.this));
					}

					@Override
					public void OnUpgradeDialogShow() {

					}

					@Override
					public void onCancel(int flag) {
						isChecking = false;
						mVersionName.setText("当前版本"+ AppUtils.getInstance().getAppVersionName(SettingActivity.this));
					}
				});

	}

	protected void logout() {

		// Declared final so the anonymous callback below can dismiss it.
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("正在退出...");
		// Outside taps cannot close the dialog. Only the logout's result dismisses it.
		pd.setCanceledOnTouchOutside(false);
		pd.show();

		// 退出登陆
		MyApp.logout(new EMCallBack() {

			@Override
			public void onSuccess() {

				pd.dismiss();

				MyApp application = (MyApp) getApplication();
				application.close();

				startActivity(new Intent(SettingActivity.this,
						MainActivity.class));
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, final String message) {
				// onError does its UI work through runOnUiThread, so the dismiss and toast run on
				// the main thread whatever thread reports the error.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pd.dismiss();
						toast("退出失败:" + message);
					}
				});
			}
		});

	}

}
