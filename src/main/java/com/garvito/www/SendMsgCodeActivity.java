/*
 * Second step of an Alipay withdrawal: shows the user's masked phone, requests an SMS code for it,
 * and submits the account, amount and entered code to createWithdraw. initData reads the account
 * and amount from the launching Intent and the phone from getCurrentUserCode, then initViews fills
 * the hint text and wires the buttons. Tapping the resend label disables it and runs a one-second
 * countdown on the view's message queue, kept in deprecatedTime. On a successful withdrawal the
 * remaining balance is saved locally and MoneyDrawCompletedActivity opens with the same two
 * extras.
 */
package com.garvito.www;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylelio.utils.JsonUtils;
import com.cylelio.volley.VolleyCallBack;
import com.garvito.www.api.Api;
import com.garvito.www.api.DBApi;
import com.garvito.www.basic.BasicActivity;
import com.garvito.www.bean.SurplusBean;

public class SendMsgCodeActivity extends BasicActivity {
	/* 获取重新获取验证码的控件，作一个倒计时 */
	private TextView mGetpasscodeTv;
	/* 提示文字信息TextView */
	private TextView mHintTextTv;
	/* 输入短信验证码的控件 */
	private EditText mMsgCodeEd;
	/*  倒计时的时间  */
	private int deprecatedTime = 60;
	/* 清除文本框数据的图片 */
	private ImageView mClearText;
	// 提现到那个的支付宝账户
	private String mAccount;
	// 提现的金额
	private String mMoney;
	/**
	 * Used as the phone number both for the masked hint and as the target of the SMS code request.
	 */
	private String mCurrentUserCode;
	
	@Override
	protected int getLayoutResId() {
		return R.layout.activity_send_msg_code;
	}
	
	@Override
	protected void findViews() {
		mGetpasscodeTv = (TextView)findViewById(R.id.tv_sendMsgCode);
		mHintTextTv = (TextView)findViewById(R.id.tv_subTitle);
		mMsgCodeEd = (EditText)findViewById(R.id.ed_msgCode);
		mClearText = (ImageView)findViewById(R.id.img_close);
	}

	@Override
	protected void initData() {
		Intent in = getIntent();
		// These extra keys must match the ones set by the screen that launches this one, and they
		// are passed on unchanged to the completion screen.
		mAccount = in.getStringExtra("alipayaccount");
		mMoney = in.getStringExtra("moneywithdraw");
		mCurrentUserCode = getCurrentUserCode();
		initProgressDialog(this);
	}
	
	/**
	 * 隐藏中间的四位手机号
	 */
	private String maskPhone(String phone){
		String telPhone = "";
		// Treats null, empty and the literal text "null" as no phone and returns "". The phone
		// needs at least 7 characters; only positions 3 to 6 are masked. For example, 13812345678
		// becomes 138xxxx5678.
		if(!"".equals(phone) && phone != null && !"null".equals(phone)) {
			telPhone = phone.substring(0,3) + "xxxx" + phone.substring(7);
		}
		return telPhone;
	}
	
	@Override
	protected void initViews(Bundle savedInstanceState) {
		setHintText();
		findViewById(R.id.tv_next).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				nextStep();
			}
		});
		
		mGetpasscodeTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getPasscode();
			}
		});
		
		/* 设置ed输入框的监听事件 */
		mMsgCodeEd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Shows the clear icon only while the field holds text, so clearing the field
				// through the icon also hides the icon again.
				if(s.length() > 0) {
					mClearText.setVisibility(View.VISIBLE);
				}else {
					mClearText.setVisibility(View.GONE);
				}
				
			}
		});
		
		mClearText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMsgCodeEd.setText("");
			}
		});
	}

	private void setHintText() {
		String phone = maskPhone(mCurrentUserCode);
		// maskPhone returns an empty string when there is no phone, and in that case the layout's
		// default hint is left as it is.
		if(!"".equals(phone)) {
			mHintTextTv.setText("请填写" + phone + "收到的短信验证码");
		}
	}
	
	/**
	 * 验证验证码
	 */
	private void nextStep() {
		String code = mMsgCodeEd.getText().toString().trim();
		// Only emptiness is checked here, and the server decides whether the code is correct.
		if(TextUtils.isEmpty(code)) {
			toast("请输入验证码!");
		}else {
			showProgressDialog("正在处理中...");
			Api.getInstance().createWithdraw(mAccount,mMoney,code, new VolleyCallBack<SurplusBean>(SurplusBean.class, VolleyCallBack.OBJ) {
				@Override
				public void onCallBack(JsonUtils.Result<SurplusBean> result) {
					// The dialog is dismissed before the result is checked, so it closes on both
					// success and failure.
					dissProgressDialog();
					if (result.errorCode == JsonUtils.Result.OK) { // 成功
						SurplusBean bean = result.getData();
						if(bean != null) {
							// Balance left after this withdrawal: for example, surplusAmount 100.0
							// and drawAmount 30.0 give 70.0, which is stored as the string "70.0".
							double surplusAmount = bean.getSurplusAmount() - bean.getDrawAmount();
							//每次提现后，更新本地的金额
							DBApi.getInstance().saveSurplusAmount(SendMsgCodeActivity.this, surplusAmount + "");
						}
						///进入下一步
						Intent intent = new Intent(SendMsgCodeActivity.this,MoneyDrawCompletedActivity.class);
						intent.putExtra("alipayaccount", mAccount);
						intent.putExtra("moneywithdraw", mMoney);
                        startActivity(intent);
						// finish takes this screen off the back stack, so going back from the
						// completion screen does not return to code entry.
						finish();
					} else {
						toast(result.errorMsg);
					}
				}
			});
		}
	}
	
	/**
	 * 获取验证码
	 */
	private void getPasscode() {
		// With no phone nothing happens, and the label stays enabled.
		if (mCurrentUserCode.length() != 0) {
			// The label stays disabled until the countdown ends, which blocks repeated requests
			// while it runs.
			mGetpasscodeTv.setEnabled(false);//设置当前控件不可点击
			Api.getInstance().getMsgCheckCode(mCurrentUserCode, new VolleyCallBack<Void>(Void.class, VolleyCallBack.EMP) {
				@Override
				public void onCallBack(JsonUtils.Result<Void> result) {
					if (result.errorCode == JsonUtils.Result.OK) { // 成功
						toast("短信验证码已经发送,请注意查收");
					} else {
						toast(result.errorMsg);
					}
				}
			});
			/**
			 *  倒计时
			 */
			mGetpasscodeTv.post(new Runnable() {
				@Override
				public void run() {
					deprecatedTime -- ;
					// Stops when the count reaches zero or the activity is finishing; in either
					// case the else branch enables the label again and restores 60 for the next
					// request.
					if(deprecatedTime != 0 && !isFinishing()){
						mGetpasscodeTv.setText("重新获取(" + deprecatedTime + "s)");
						mGetpasscodeTv.postDelayed(this, 1000);//直到循环的结束
					}else{
						mGetpasscodeTv.setEnabled(true);
						mGetpasscodeTv.setText("获取验证码");
						deprecatedTime = 60;
					}
				}
			});
		}
	}
}
