/*
 * Password-reset screen that prefills the phone field with the last login account. The code button
 * checks the phone, requests an SMS code, and runs a countdown on itself. Commit validates phone,
 * code, password format and confirmation in that order, stopping at the first failure with a shake
 * and a toast. It then sends the phone, the MD5 of the password and the code to findPassword, and
 * closes the screen on success.
 */
package com.garvito.www;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cylelio.utils.CurstomUtils;
import com.cylelio.utils.JsonUtils;
import com.cylelio.volley.VolleyCallBack;
import com.garvito.www.api.Api;
import com.garvito.www.api.DBApi;
import com.garvito.www.basic.BasicActivity;
import com.garvito.www.utils.ShakeUtil;

public class ForgetPasswordActivity extends BasicActivity implements View.OnClickListener {

	private EditText  mEdit_phone,mEdit_msgCode,mEdit_password,mEdit_surepass;
	private TextView mTv_getMsg ,mTv_commit;
	/**
	 * Result codes of the check helpers below; 0 means the check passed.
	 */
	private static final int PASSWORD_EMPTY = 0x01;// 密码为空
	private static final int PASSWORD_NOCOM = 0x02;// 密码不一致
	private static final int PASSCODE_EMPTY = 0x03;// 验证码
	private static final int PASSWORD_NOMATCH= 0x04;// 密码格式不符

	/**
	 * Countdown seconds, shared across runs and reset to 60 when it reaches 0.
	 */
	private int deprecatedTime = 60;
	protected static final int PHONENUM_LENGTH = 11;// 手机号码长度判断
	@Override
	protected int getLayoutResId() {
		return R.layout.activity_forgetpass_xml;
	}

	@Override
	protected void findViews() {
		mEdit_phone = (EditText) findViewById(R.id.ed_phone);
		mEdit_msgCode = (EditText) findViewById(R.id.ed_msgcode);
		mEdit_password = (EditText) findViewById(R.id.ed_password);
		mEdit_surepass = (EditText) findViewById(R.id.ed_surepass);

		mTv_getMsg = (TextView) findViewById(R.id.tv_getMsg);//获取验证码
		mTv_commit = (TextView) findViewById(R.id.tv_commit);//提交修改
	}

	@Override
	protected void initData() {
		//获取上一次的账号		
		String lastLoginAccount = DBApi.getInstance().getLastLoginAccount(this);
		mEdit_phone.setText(lastLoginAccount);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		mTv_getMsg.setOnClickListener(this);
		mTv_commit.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_getMsg:
			getMsgCode();
			break;
		case R.id.tv_commit:
			commit();
			break;
		default:
			break;
		}
	}
	/**提交找回密码修改密码*/
	private void commit() {
		String mPhoneNum = mEdit_phone.getText().toString().trim();
		String mMsgCode = mEdit_msgCode.getText().toString().trim();
		String mPassword = mEdit_password.getText().toString().trim();
		// Hashed before validation but sent only if every check passes; the raw password never
		// goes to the request.
		String md5 = Md5Enctypt.Md5(mPassword);
		String mSurePass = mEdit_surepass.getText().toString().trim();
		if(checkRegisterInfo(mPhoneNum,mMsgCode,mPassword,mSurePass)){
			Api.getInstance().findPassword(mPhoneNum, md5, mMsgCode, new VolleyCallBack<Void>(Void.class) {
				@Override
				public void onCallBack(JsonUtils.Result<Void> result) {
					if(result.errorCode == JsonUtils.Result.OK){
						toast("修改成功！");
						finish();
					}else if(result.errorMsg.equals("用户名或密码错误")){
						toast("旧密码输入错误");
					}else {
						toast(result.errorMsg);
					}
				}
			});
		}
	}

	/** 获取消息验证*/
	private void getMsgCode() {
		String mPhoneNum = mEdit_phone.getText().toString().trim();
		// An empty number gets its own prompt before the format check runs.
		if (mPhoneNum.length() == 0) {
			toast("请输入手机号码");
		} else if (!isPhoneNumMatch(mPhoneNum)) {
			toast(R.string.PhoneNum_error_hint);
		} else {
			// Re-enabled only by the countdown, so the button stays locked even if the request
			// fails.
			mTv_getMsg.setEnabled(false);
			Api.getInstance().getMsgCheckCode(mPhoneNum, new VolleyCallBack<Void>(Void.class,VolleyCallBack.EMP) {
				@Override
				public void onCallBack(JsonUtils.Result<Void> result) {
					if(result.errorCode == JsonUtils.Result.OK){
						toast("短信验证码已经发送,请注意查收");
					}
				}
			});
			// The first run happens right away: 60 drops to 59 and shows "(59s)", then the
			// Runnable reposts itself every second. After 59 more runs the count hits 0, the
			// button is re-enabled and the count resets to 60.
			mTv_getMsg.post(new Runnable() {
				@Override
				public void run() {
					deprecatedTime--;
					if (deprecatedTime == 0) {
						mTv_getMsg.setEnabled(true);// 可以点击了
						mTv_getMsg.setText("获取验证码");
						deprecatedTime = 60;
					} else {
						mTv_getMsg.setText("重新获取(" + deprecatedTime + "s)");
						mTv_getMsg.postDelayed(this, 1000);// 1秒后再次执行
					}
				}
			});
		}
	}
	/**验证手机号码格式*/
	private boolean isPhoneNumMatch(String mPhoneNum) {
		return CurstomUtils.getInstance().isMobileNO(mPhoneNum);
	}
	/**
	 * 验证注册页面输入内容
	 * */

	private boolean checkRegisterInfo(String mPhoneNum, String verifyKey, String mPassword, String mPasswordConfirm) {
		boolean isCanReg = true;
		// Check order decides which single field shakes; later checks are skipped once one fails.
		if (!isPhoneNumMatch(mPhoneNum)) {
			isCanReg = false;
			ShakeUtil.shake(mEdit_phone);
			toast(R.string.PhoneNum_error_hint);
		} else if (isPassCodeEmpty(verifyKey) == PASSCODE_EMPTY) {
			isCanReg = false;
			ShakeUtil.shake(mEdit_msgCode);
			toast(R.string.PassCode_Empty);
		}
		else if (isPassWordMatch(mPassword, mPasswordConfirm) == PASSWORD_EMPTY) {// 新密码判断
			isCanReg = false;
			ShakeUtil.shake(mEdit_password);
			toast(R.string.Password_Empty);
		} 
		else if (isPassWordMatch(mPassword, mPasswordConfirm) == PASSWORD_NOMATCH) {
			isCanReg = false;
			ShakeUtil.shake(mEdit_password);
			toast(R.string.Password_NO_Match);
		} else if (isPassWordMatch(mPassword, mPasswordConfirm) == PASSWORD_NOCOM) {
			isCanReg = false;
			ShakeUtil.shake(mEdit_surepass);
			toast(R.string.Password_No_Comp);
		}
		return isCanReg;
	}

	
	/**
	 * 判断验证码是否为空
	 */
	private int isPassCodeEmpty(String mPassCode) {
		// Any non-empty code returns 0, so only emptiness is checked here, not length or digits.
		int Temp = 0;
		if (TextUtils.isEmpty(mPassCode)) {
			Temp = PASSCODE_EMPTY;
		}
		return Temp;
	}
	/**
	 * 判断密码是否一致和 密码是否允许的范围内
	 *            6-16字母数字混合
	 */
	private int isPassWordMatch(String mPassword, String mPasswordConfirm) {
		// Order matters: a password "abc" with confirmation "abd" reports a format failure, not a
		// mismatch, because format is checked before equality.
		int Temp = 0;
		if (TextUtils.isEmpty(mPassword)) {
			Temp = PASSWORD_EMPTY;
		} else if (!CurstomUtils.getInstance().Sixto16WordAndDig(mPassword)) {
			Temp = PASSWORD_NOMATCH;
		} else if (!mPassword.equals(mPasswordConfirm)) {
			Temp = PASSWORD_NOCOM;
		}

		return Temp;
	}
}
