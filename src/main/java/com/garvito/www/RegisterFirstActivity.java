/*
 * First registration step: it checks whether the typed phone number is already registered and
 * sends an SMS code, showing a countdown on the request label. It then verifies the code on the
 * server before opening RegisterActivity with the phone and code as extras. Two text watchers keep
 * the next button enabled only while both fields are non-empty. The phone watcher also drives the
 * existence hint and the code button. The deprecatedTime field is shared by the countdown and the
 * existence check, because it holds 60 only while no countdown is running.
 */
package com.garvito.www;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.cylelio.utils.JsonUtils;
import com.cylelio.volley.VolleyCallBack;
import com.garvito.www.api.Api;
import com.garvito.www.basic.BasicActivity;
import com.garvito.www.utils.ShakeUtil;

/**
 * 注册1
 * 
 */
public class RegisterFirstActivity extends BasicActivity {
	
	private EditText mOfficePhoneEd;
	private EditText mVerifyKey;
	private TextView mGetpasscodeTv;
	private TextView mNextStepBtn;
	private TextView mPhoneExistHint;
	/**
	 * Seconds left on the SMS countdown. A value of 60 marks idle, and the countdown puts it back
	 * to 60 when it reaches 0.
	 */
	private int deprecatedTime=60;
	protected static final int PHONENUM_LENGTH = 11;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_register_first;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void findViews() {
	
		mOfficePhoneEd = (EditText) findViewById(R.id.et_phonenum_register);
		mVerifyKey = (EditText) findViewById(R.id.et_verify_key);
		mGetpasscodeTv = (TextView) findViewById(R.id.tv_getverifycode);
		mPhoneExistHint = (TextView) findViewById(R.id.tv_isPhoneExist);
		mNextStepBtn = (TextView) findViewById(R.id.tv_nextstep);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		
		mOfficePhoneEd.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only an entry of exactly 11 characters is checked with the server. Any other
				// length hides the hint and disables the code button, so a code can only be
				// requested for a full-length number.
				if (s.length() != PHONENUM_LENGTH) {
					mPhoneExistHint.setVisibility(View.INVISIBLE);
					mGetpasscodeTv.setEnabled(false);
				} else {
					mPhoneExistHint.setVisibility(View.VISIBLE);
					final String phoneNum = s.toString().trim();
					mPhoneExistHint.setText("检测中...");
					Api.getInstance().isPhoneNumExist(phoneNum,
							new VolleyCallBack<Void>(Void.class,
									VolleyCallBack.EMP) {

								@Override
								public void onCallBack(JsonUtils.Result<Void> result) {
									// FAIL means the number is not registered yet, so a code may
									// be requested; OK means it is taken. Any other code leaves
									// the checking text and the button state unchanged.
									if (result.errorCode == JsonUtils.Result.FAIL) {
										mPhoneExistHint
												.setText(R.string.Phone_No_Exist);
										mGetpasscodeTv.setEnabled(deprecatedTime == 60);// not during a countdown
									} else if (result.errorCode == JsonUtils.Result.OK) {
										mPhoneExistHint
												.setText(R.string.Phone_Exist);
										mGetpasscodeTv.setEnabled(false);
									}
								}
							});
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Runs after every edit of the phone field. The verify-code watcher below does the
			// same check, so the next button is correct whichever field is edited last.
			public void afterTextChanged(Editable s) {
				String key = mVerifyKey.getText().toString().trim();
				if (s.length() > 0 && key.length() > 0) {
					mNextStepBtn.setEnabled(true);
				} else {
					mNextStepBtn.setEnabled(false);
				}
			}
		});
		mVerifyKey.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				String phone = mOfficePhoneEd.getText().toString().trim();
				if (s.length() > 0 && phone.length() > 0) {
					mNextStepBtn.setEnabled(true);
				} else {
					mNextStepBtn.setEnabled(false);
				}
			}
		});
		mNextStepBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				nextStep();
			}
		});
		mGetpasscodeTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getPasscode();
			}
		});
	}

	/**
	 * 获取验证码
	 */
	private void getPasscode() {
		final String mPhoneNum = mOfficePhoneEd.getText().toString().trim();
		if (mPhoneNum.length() == 0) {
			toast("请输入手机号码");
			return;
		}
		// Disabled before the request so repeated taps cannot start more requests. Only the end of
		// the countdown, or an existence check while idle, enables it again.
		mGetpasscodeTv.setEnabled(false);
		Api.getInstance().getMsgCheckCode(mPhoneNum,
				new VolleyCallBack<Void>(Void.class,
						VolleyCallBack.EMP) {

					@Override
					public void onCallBack(JsonUtils.Result<Void> result) {
						if (result.errorCode == JsonUtils.Result.OK) {
							toast("短信验证码已经发送,请注意查收");
						}
					}
				});
		// The first run is posted at once and turns 60 into 59, then repeats every 1000 ms: 59, 58
		// and on to 1. On reaching 0 it enables the label, restores its text and resets to 60,
		// about 59 seconds after the tap. The countdown starts whether or not the SMS request
		// succeeds.
		mGetpasscodeTv.post(new Runnable() {
			@Override
			public void run() {
				deprecatedTime--;
				if (deprecatedTime == 0) {
					mGetpasscodeTv.setEnabled(true);
					mGetpasscodeTv.setText("获取验证码");
					deprecatedTime=60;
				} else {
					mGetpasscodeTv.setText("重新获取(" + deprecatedTime
							+ "s)");
					mGetpasscodeTv.postDelayed(this, 1000);
				}
			}
		});
	}

	/**
	 *  下一步
	 */
	private void nextStep() {
		final String officePhone = mOfficePhoneEd.getText().toString().trim();
		final String verifyKey = mVerifyKey.getText().toString().trim();
		// 联系号码
		if (TextUtils.isEmpty(officePhone)) {
			ShakeUtil.shake(mOfficePhoneEd);
			toast("联系号码不能为空！");
			return;
		}
		// 验证码
		if (TextUtils.isEmpty(verifyKey)) {
			ShakeUtil.shake(mVerifyKey);
			toast("验证码不能为空");
			return;
		}
		// Only a code the server accepts opens RegisterActivity. "phone" and "verifycode" are the
		// extra keys that RegisterActivity.initData reads.
		Api.getInstance().checkVerificationCode(officePhone, verifyKey,
				new VolleyCallBack<Void>(Void.class) {

					@Override
					public void onCallBack(JsonUtils.Result<Void> result) {
						if (result.errorCode == JsonUtils.Result.OK) {
							Intent intent=new Intent(RegisterFirstActivity.this,RegisterActivity.class);
							intent.putExtra("phone", officePhone);
							intent.putExtra("verifycode", verifyKey);
							startActivity(intent);
								
						}else{
							toast(result.errorMsg);
						}

					}
				});
	}
}
