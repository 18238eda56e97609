/*
 * Second registration step: it takes the phone number and SMS code passed on by
 * RegisterFirstActivity, checks the password, the agreement box and the inviter phone, then
 * registers the account on the server. On success it chains further calls. It stores the account
 * and the returned verify key locally, fetches the new user's profile and saves it through
 * UserDao, and calls setCustomerDriver for non-drivers. Finally it logs into the Easemob chat
 * server with the MD5 of the password. The isDriver field is set in the profile callback and read
 * later in chatLogin's success handler to pick the next screen.
 */
package com.garvito.www;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.cylelio.utils.CurstomUtils;
import com.cylelio.utils.JsonUtils;
import com.cylelio.volley.VolleyCallBack;
import com.garvito.www.api.Api;
import com.garvito.www.api.DBApi;
import com.garvito.www.basic.BasicActivity;
import com.garvito.www.bean.LoginAndRegisterBean;
import com.garvito.www.hx.User;
import com.garvito.www.hx.UserDao;
import com.garvito.www.hx.utils.IMUtil;
import com.garvito.www.utils.DES;
import com.garvito.www.utils.ShakeUtil;
import com.garvito.www.utils.SharePreferenceUtils;

/**
 * 注册。
 * 
 */
public class RegisterActivity extends BasicActivity implements OnClickListener {

	private EditText mPasswordET,mUserNameET;
	private EditText mRMobilePhoneET;
	private EditText mPasswordConfirmET;
	private TextView mGetpasscodeTv;
	private TextView mRegisterTV;
	private TextView mTologinTV;
	private CheckBox mAgreeCb;

	/**
	 * Phone number and SMS code read from the intent extras "phone" and "verifycode" set by
	 * RegisterFirstActivity; either is null if the activity is started without them.
	 */
	private String userCode;
	private String verifyKey;
	// A non-driver is sent to complete the driver profile instead of the success screen.
	private boolean isDriver;

	/**
	 * Result codes of isPassWordMatch; a return of 0 means the password passed every check.
	 */
	private final static int PASSWORD_EMPTY = 1;// 密码为空
	private final static int PASSWORD_NOCOM = 2;// 密码不一致
	private final static int PASSWORD_NOMATCH = 4;// 密码格式错误，6-16字母数字混合
	protected static final int PHONENUM_LENGTH = 11;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_register;
	}

	@Override
	protected void findViews() {
		mPasswordET = (EditText) findViewById(R.id.et_password_register);
		mUserNameET = (EditText) findViewById(R.id.tv_user_name);
		mRMobilePhoneET = (EditText) findViewById(R.id.et_r_mobliephone);
		mPasswordConfirmET = (EditText) findViewById(R.id.et_password_confirm);
		mGetpasscodeTv = (TextView) findViewById(R.id.tv_getverifycode);
		mRegisterTV = (TextView) findViewById(R.id.tv_register);
		mTologinTV = (TextView) findViewById(R.id.tv_tologin);
		mAgreeCb = (CheckBox) findViewById(R.id.cb_agree_deal);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		userCode = intent.getStringExtra("phone");
		verifyKey = intent.getStringExtra("verifycode");
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		initProgressDialog(this);
		mGetpasscodeTv.setOnClickListener(this);
		mRegisterTV.setOnClickListener(this);
		findViewById(R.id.tv_deal).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(new Intent(RegisterActivity.this,
						RegistrationActivity.class));
			}
		});
		mTologinTV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.tv_register:
			register();
			break;
		case R.id.tv_tologin:
			startActivity(new Intent(this, LoginActivity.class));

			break;
		default:
			break;
		}
	}

	/**
	 * 注册操作
	 */
	private void register() {
		final String mPassword = mPasswordET.getText().toString().trim();
		String mPasswordConfirm = mPasswordConfirmET.getText().toString().trim();
		String mUserName=mUserNameET.getText().toString().trim();
		String recommendPhone = mRMobilePhoneET.getText().toString().trim();
		// Checks run in order: password rules, then the agreement box, then the inviter phone. Any
		// failure returns before a network call is made.
		if (checkRegisterInfo(mPassword, mPasswordConfirm)) {
			if (!mAgreeCb.isChecked()) {
				toast("请阅读并同意用户协议!");
				return;
			}
			// Compared with the registering phone from the intent, not with any other field on
			// this screen.
			if (recommendPhone.equals(userCode)) {
				toast("邀请人不能填自己！");
				ShakeUtil.shake(mRMobilePhoneET);
				return;
			}

			// The dialog stays up until chatLogin reports back, or until the registration or
			// profile call fails.
			showProgressDialog("正在注册");
			// The four empty strings fill trailing registeNewUser arguments that this screen sends
			// as blank.
			Api.getInstance().registeNewUser(userCode, mPassword, verifyKey,mUserName,
					recommendPhone, "", "", "", "",
					new VolleyCallBack<LoginAndRegisterBean>(
							LoginAndRegisterBean.class, VolleyCallBack.OBJ) {
						@Override
						public void onCallBack(JsonUtils.Result<LoginAndRegisterBean> result) {
							if (result.errorCode == JsonUtils.Result.OK) {
								// The account is saved before the profile fetch, so it stays
								// stored even if a later step fails.
								saveAccount(userCode);
								LoginAndRegisterBean loginBean = result
										.getData();
								DBApi.getInstance().setVerifyKey(
										getApplicationContext(), loginBean
												.getVerifykey());
								Api.getInstance().getUserByUserCode(
										loginBean.getUserCode(),
										new VolleyCallBack<User>(User.class, VolleyCallBack.OBJ) {
											@Override
											public void onCallBack(
													JsonUtils.Result<User> result) {
												if (result.errorCode == JsonUtils.Result.OK) {
													User user = result
															.getData();
													UserDao userDao = new UserDao(
															getApplicationContext());
													// Saves the new user's own profile through
													// UserDao.saveContact before the driver flag is read
													// from it.
													userDao.saveContact(user);
													isDriver = user
															.isDriver();
													// setCustomerDriver runs alongside chatLogin. Its
													// success callback opens DriverInfoCompleteActivity,
													// while chatLogin only finishes this activity for
													// non-drivers.
													if (!isDriver) {
														Api.getInstance().setCustomerDriver(new VolleyCallBack<Void>(Void.class) {
															
															@Override
															public void onCallBack(JsonUtils.Result<Void> result) {
																if(result.errorCode==JsonUtils.Result.OK){
																	startActivity(new Intent(RegisterActivity.this,DriverInfoCompleteActivity.class));
																}else{
																	toast(result.errorMsg);
																}
															}
														});
													}
													 // Called for drivers and non-drivers alike with the
													 // plain password; chatLogin hashes it before use.
													 chatLogin(user.getUsername(), mPassword);
												} else {
													toast(result.errorMsg);
													dissProgressDialog();
												}
											}
										});
							} else {
								toast(result.errorMsg);
								dissProgressDialog();
							}
						}
					});
		}
	}

	/**
	 * 登陆聊天系统
	 * 
	 * @param emUid
	 *            环信uid
	 * @param password
	 *            登录密码
	 */
	private void chatLogin(final String emUid, final String password) {
		// Chat credentials are the Easemob username from the fetched profile and the MD5 digest of
		// the typed password.
		EMChatManager.getInstance().login(emUid, Md5Enctypt.Md5(password),
				new EMCallBack() {

					@Override
					public void onSuccess() {

						// MyApp keeps the hashed password, not the plain one.
						MyApp.setUserName(emUid);
						MyApp.setPassword(Md5Enctypt.Md5(password));
						try {
							// If loading groups or conversations, or starting the fetches, throws,
							// the catch below dismisses the dialog and ends the chat session
							// through MyApp.logout.
							EMGroupManager.getInstance().loadAllGroups();
							EMChatManager.getInstance().loadAllConversations();
							IMUtil.asyncFetchContactsFromServer();
							IMUtil.asyncFetchGroupsFromServer();
							// The EMCallBack methods change views only through runOnUiThread, in
							// this branch and in the failure branches.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									toast("注册成功");
									dissProgressDialog();
									// Drivers go to the success screen with their phone number as
									// the USER_CODE extra; in both cases this activity finishes.
									if (isDriver) {
										startActivity(new Intent(
												RegisterActivity.this,
												RegisterSuccessActivity.class)
												.putExtra("USER_CODE", userCode));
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
									toast("聊天系统登录失败:" + e.getMessage());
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
								toast("聊天系统登录失败:" + message);
							}
						});
						Log.e("聊天登录失败", message);
					}
				});
	}

	/**
	 * 保存账号
	 */
	protected void saveAccount(String account) {
		// The phone number is DES-encoded with a fixed key before it goes into the "user_path"
		// preferences, while DBApi receives the plain value.
		String encode = DES.encoderByDES(account, "garvito");
		SharePreferenceUtils.getInstance().saveStringPreference(
				getApplicationContext(), "user_path", "user_account", encode);
		DBApi.getInstance().saveLoginUserCode(getApplicationContext(), account);
	}

	/**
	 * Shakes the field at fault and shows the matching message, returning true only when
	 * isPassWordMatch gives 0. For example, an empty password gives PASSWORD_EMPTY and shakes the
	 * password field, whatever the confirmation holds.
	 */
	private boolean checkRegisterInfo(String mPassword, String mPasswordConfirm) {
		boolean isOK = true;
		if (isPassWordMatch(mPassword, mPasswordConfirm) == PASSWORD_EMPTY) {
			ShakeUtil.shake(mPasswordET);
			toast(R.string.Password_Empty);
			isOK = false;

		} else if (isPassWordMatch(mPassword, mPasswordConfirm) == PASSWORD_NOMATCH) {
			ShakeUtil.shake(mPasswordET);
			toast(R.string.Password_NO_Match);
			isOK = false;

		} else if (isPassWordMatch(mPassword, mPasswordConfirm) == PASSWORD_NOCOM) {
			ShakeUtil.shake(mPasswordConfirmET);
			toast(R.string.Password_No_Comp);
			isOK = false;
		}
		return isOK;
	}

	// 密码验证
	private int isPassWordMatch(String pwd1, String pwd2) {
		// Only the first failing check is returned, in order: empty, then the
		// CurstomUtils.Sixto16WordAndDig format check, then equality. A mismatch is reported only
		// for a password that passes the first two checks.
		int Temp = 0;
		if (TextUtils.isEmpty(pwd1)) {
			Temp = PASSWORD_EMPTY;
		} else if (!CurstomUtils.getInstance().Sixto16WordAndDig(pwd1)) {
			Temp = PASSWORD_NOMATCH;
		} else if (!pwd1.equals(pwd2)) {
			Temp = PASSWORD_NOCOM;
		}
		return Temp;
	}

}
