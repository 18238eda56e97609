/*
 * Signs a user in through a chain of calls: login() checks the typed account and password, sends
 * the account and MD5 hash to Api, then getUserInfo() fetches the user record, then chatLogin()
 * signs in to the Easemob chat server and closes the screen. Each step starts the next from inside
 * its callback, so the progress dialog opened in login() stays up until the chat step succeeds or
 * any step fails. The remember-password flag lives in the "public_path" preferences, and the saved
 * account and password live DES-encoded in "user_path". initData() and the account TextWatcher
 * both use that flag to decide whether to refill the password field.
 */
package com.garvito.www;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.cylelio.utils.JsonUtils;
import com.cylelio.volley.VolleyCallBack;
import com.garvito.www.api.Api;
import com.garvito.www.api.DBApi;
import com.garvito.www.basic.BasicActivity;
import com.garvito.www.bean.LoginAndRegisterBean;
import com.garvito.www.hx.DemoDBManager;
import com.garvito.www.hx.User;
import com.garvito.www.hx.UserDao;
import com.garvito.www.hx.utils.IMUtil;
import com.garvito.www.utils.DES;
import com.garvito.www.utils.ShakeUtil;
import com.garvito.www.utils.SharePreferenceUtils;

public class LoginActivity extends BasicActivity {

	private EditText mAccountEditText;
	private EditText mPasswordEditText;
	private CheckBox mRememberCheckBox;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_login;
	}

	@Override
	protected void findViews() {
		mAccountEditText = (EditText) findViewById(R.id.et_account);
		mPasswordEditText = (EditText) findViewById(R.id.et_password);
		mRememberCheckBox = (CheckBox) findViewById(R.id.cb_remenber_pass);
	}

	@Override
	protected void initData() {
		boolean rememberPss= SharePreferenceUtils.getInstance().readBooleanPreference(
				getApplicationContext(), "public_path", "app_remember_pass",false);
		mRememberCheckBox.setChecked(rememberPss);
		if (mRememberCheckBox.isChecked()) {
			mPasswordEditText.setText(getLastLoginPassword());
			// getLastLoginPassword() is read twice, once for the text and once for its length, so
			// the cursor lands after the last character.
			mPasswordEditText.setSelection(getLastLoginPassword().length());
		} else {
			mPasswordEditText.setText("");
		}
		String lastLoginAccount = getLastLoginAccount();
		mAccountEditText.setText(lastLoginAccount);
		mAccountEditText.setSelection(lastLoginAccount.length());
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		initProgressDialog(this);
		findViewById(R.id.tv_register).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this,
						RegisterFirstActivity.class));
			}
		});
		findViewById(R.id.tv_forget_pass).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this,
						ForgetPasswordActivity.class));
			}
		});
		findViewById(R.id.tv_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		
		mRememberCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharePreferenceUtils.getInstance().saveBooleanPreference(
						getApplicationContext(), "public_path", "app_remember_pass", isChecked);
			}
		});
		
		mAccountEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The flag is read again here, not cached, because the checkbox listener may have
				// changed it since initData ran.
				boolean rememberPss= SharePreferenceUtils.getInstance().readBooleanPreference(
						getApplicationContext(), "public_path", "app_remember_pass",false);
				String account = mAccountEditText.getText().toString();
				String historyAccount = getLastLoginAccount();
				String historyPass = getLastLoginPassword();
				// The saved password is only restored when the typed account exactly matches the
				// last successful account and remembering is on; any other text, even one
				// character off, empties the password.
				if(historyAccount.equals(account)&&rememberPss){
					mPasswordEditText.setText(historyPass);
				}else{
					mPasswordEditText.setText("");
				}
				// This covers a saved account that is an empty string: with remembering on, the
				// equals check would otherwise refill the password for an empty field.
				if(mAccountEditText.length()==0){
					mPasswordEditText.setText("");
				}
			}
		});
	}

	/**
	 * The checks run in order and only the first failure is shown. For example, a 10-digit account
	 * fails the length check before the password is looked at. The password is trimmed, so
	 * surrounding spaces are not part of what gets hashed.
	 */
	protected void login() {
		final String account = mAccountEditText.getText().toString().trim();
		final String password = mPasswordEditText.getText().toString().trim();
		if (TextUtils.isEmpty(account)) {
			toast("请输入登入账号");
			ShakeUtil.shake(mAccountEditText);
		} else if (account.length() != 11) {
			toast("请输入11位有效账号");
			ShakeUtil.shake(mAccountEditText);
		} else if (TextUtils.isEmpty(password)) {
			toast("请输入登入密码");
			ShakeUtil.shake(mPasswordEditText);
		} else if (password.length() < 6) {
			toast("密码长度不正确");
			ShakeUtil.shake(mPasswordEditText);
		} else {
			showProgressDialog("正在登陆");
			Api.getInstance().login(account, encode(password),
					new VolleyCallBack<LoginAndRegisterBean>(
							LoginAndRegisterBean.class, VolleyCallBack.OBJ) {
						@Override
						public void onCallBack(
								JsonUtils.Result<LoginAndRegisterBean> result) {
							if (result.errorCode == JsonUtils.Result.OK) {
								// The checkbox is read when the response arrives, not when the
								// button was tapped, so toggling it while waiting changes what is
								// stored.
								if (mRememberCheckBox.isChecked()) {
									savePassword(password);
								} else {
									clearPassword();
								}
								saveAccount(account);
								LoginAndRegisterBean loginBean = result.getData();
								DBApi.getInstance().setVerifyKey(getApplicationContext(),
										loginBean.getVerifykey());
								// getUserInfo only starts an async request, so the clock offset
								// below is computed and saved before the user record returns.
								getUserInfo(password,loginBean);
								String createTime = loginBean.getDataTime();
								// The server time arrives wrapped in the form "/Date(millis)/".
								// Dropping six leading and two trailing characters leaves the
								// digits, so "/Date(1000)/" becomes "1000". A shorter or
								// non-numeric value throws here.
								String servicetime = createTime.substring(6, createTime.length() - 2);
								// The offset is the local clock minus the server clock, in whole
								// seconds. A local 10000 ms against a server 4000 ms gives 6.
								long differ = (System.currentTimeMillis() - Long.valueOf(servicetime)) / 1000;
								DBApi.getInstance().saveTimeConflict(getApplicationContext(), differ);
							} else {
								dissProgressDialog();
								toast(result.errorMsg);
							}
						}
					});
		}
	}

	private void getUserInfo(final String password,LoginAndRegisterBean loginBean) {
		Api.getInstance().getUserByUserCode(loginBean.getUserCode(),
				new VolleyCallBack<User>(User.class, VolleyCallBack.OBJ) {
					@Override
					public void onCallBack(
							JsonUtils.Result<User> result) {
						if (result.errorCode == JsonUtils.Result.OK) {
							User user = result.getData();
							UserDao userDao = new UserDao(getApplicationContext());
							// The contact is stored through UserDao before the driver check, so it
							// is saved whether or not the role change below succeeds.
							userDao.saveContact(user);
							// 根据司机身份判断如果不是，再自动设置
							boolean isDriver = user.isDriver();
							// A user who is not a driver is switched to the driver role, and the
							// driver-details screen opens only if that request succeeds. This runs
							// alongside chatLogin, which goes on regardless of the outcome.
							if (!isDriver) {
								Api.getInstance().setCustomerDriver(
										new VolleyCallBack<Void>(Void.class) {
											@Override
											public void onCallBack(
													JsonUtils.Result<Void> result) {
												if (result.errorCode == JsonUtils.Result.OK) {
													// 前往完善司机信息
													startActivity(new Intent(
															LoginActivity.this,
															DriverInfoCompleteActivity.class));
												} else {
													toast(result.errorMsg);
												}
											}
										});
							}
							chatLogin(user.getUsername(), password);
						} else {
							toast(result.errorMsg);
							dissProgressDialog();
						}
					}
				});
	}
	/**
	 * Writes through the DemoDBManager singleton rather than the UserDao used in getUserInfo.
	 */
	public void saveContact(User user) {
		DemoDBManager.getInstance().saveContact(user);
	}

	private void chatLogin(final String emUid, final String password) {
		// The chat server receives the same MD5 hash of the trimmed password that was sent to
		// Api.login, and MyApp keeps that hash, not the raw text.
		EMChatManager.getInstance().login(emUid, Md5Enctypt.Md5(password),
				new EMCallBack() {

					@Override
					public void onSuccess() {
						MyApp.setUserName(emUid);
						MyApp.setPassword(Md5Enctypt.Md5(password));
						try {
							EMGroupManager.getInstance().loadAllGroups();
							EMChatManager.getInstance().loadAllConversations();
							IMUtil.asyncFetchContactsFromServer();
							IMUtil.asyncFetchGroupsFromServer();
							// UI work is posted with runOnUiThread because this callback may not
							// run on the main thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									toast("登录成功");
									dissProgressDialog();
									MyApp myApp = (MyApp) getApplication();
									// MainActivity is started only when MyApp reports
									// isLastActivity(). Otherwise finish() just returns to the
									// screen beneath.
									if(myApp.isLastActivity()){
										startActivity(new Intent(LoginActivity.this,
												MainActivity.class));
									}
									if(!isFinishing()){
										hideInputSoft();
									}
									finish();
								}
							});
						} catch (final Exception e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dissProgressDialog();
									toast("登录失败:"+e.getMessage());
									// If loading groups or conversations throws after the chat
									// login succeeded, the chat session is logged out again, so
									// the user is not left half signed in.
									MyApp.logout(null);
								}
							});
						}
					}

					@Override
					public void onProgress(int progress, String status) {
					}

					@Override
					public void onError(final int code, final String message) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dissProgressDialog();
								toast("聊天登录失败:"+message);
							}
						});
						// The log call runs directly on the callback's thread, since it needs no
						// UI.
						Log.e("聊天登录失败", message);
					}
				});
	}

	/** 清除密码 */
	protected void clearPassword() {
		// Only the password is blanked. The account stays saved, so the account field is still
		// prefilled next time.
		SharePreferenceUtils.getInstance().saveStringPreference(getApplicationContext(),
				"user_path", "user_password", "");
	}

	/** 保存密码 */
	protected void savePassword(String password) {
		// The password is stored DES-encoded, unlike the MD5 hash sent to the server, so it can be
		// read back to fill the field.
		String encode = DES.encoderByDES(password, "garvito");
		SharePreferenceUtils.getInstance().saveStringPreference(
				getApplicationContext(), "user_path", "user_password", encode);
	}

	/** 保存账号 */
	protected void saveAccount(String account) {
		String encode = DES.encoderByDES(account, "garvito");
		SharePreferenceUtils.getInstance().saveStringPreference(
				getApplicationContext(), "user_path", "user_account", encode);
		// DBApi receives the plain account as the login user code, alongside the encoded copy in
		// preferences.
		DBApi.getInstance().saveLoginUserCode(getApplicationContext(), account);
	}

	private String encode(String password) {
		return Md5Enctypt.Md5(password);
	}
}
