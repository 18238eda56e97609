/*
 * Collects a payout account, its confirmation and an amount, checks them against the stored
 * balance, and passes them to SendMsgCodeActivity. The balance is read again from DBApi in
 * onResume and on each submit. A text watcher applies setLimitDecimal to the amount while the user
 * types.
 */
package com.garvito.www;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cylelio.utils.CurstomUtils;
import com.garvito.www.api.DBApi;
import com.garvito.www.basic.BasicActivity;
import com.garvito.www.utils.ShakeUtil;

public class WithDrawMoneyActivity extends BasicActivity implements
		View.OnClickListener {

	private EditText mAlipayAccoutEd;
	private EditText mMoneyEd;
	private TextView mCanDrawMoney;
	private EditText mAlipayAccoutConFirmEd;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_with_draw_money;
	}

	@Override
	protected void findViews() {
		findViewById(R.id.tv_complete).setOnClickListener(this);
		mAlipayAccoutEd = (EditText) findViewById(R.id.ed_zhifubao);
		mAlipayAccoutConFirmEd = (EditText) findViewById(R.id.ed_zhifubao_confirm);
		mMoneyEd = (EditText) findViewById(R.id.ed_moneyWithDraw);
		mCanDrawMoney = (TextView) findViewById(R.id.tv_canDrawMoney);
	
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		mMoneyEd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				//处理输入金额小数位
				CurstomUtils.getInstance().setLimitDecimal(mMoneyEd,s,2,11);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		//剩余可提现金额的计算
		String surplusAmount = DBApi.getInstance().getSurplusAmount(this);
		// Reading the balance in onResume refreshes the figure when the user comes back from the
		// next screen.
		mCanDrawMoney.setText(getFormatNumber(surplusAmount, 2));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_complete:
			nextStep();
			break;
		default:break;
		}
	}

	private void nextStep() {
		String alipayAccount = mAlipayAccoutEd.getText().toString().trim();
		String alipayAccountConfirm = mAlipayAccoutConFirmEd.getText().toString().trim();
		String money = mMoneyEd.getText().toString().trim();
		// forMoney is the normalised amount that is compared and sent; an empty or "0" result
		// counts as no amount.
		String forMoney = CurstomUtils.getInstance().forNumber(money,2);
		
		String surplus = DBApi.getInstance().getSurplusAmount(this);
		// Checks run in order and stop at the first failure: account, confirmation, amount
		// present, balance, then matching accounts.
		if(TextUtils.isEmpty(alipayAccount)){
			ShakeUtil.shake(mAlipayAccoutEd);
			toast("请输入支付宝账号");
		}else if(TextUtils.isEmpty(alipayAccountConfirm)){
			ShakeUtil.shake(mAlipayAccoutConFirmEd);
			toast("请输入支付宝账号");
		}else if(!TextUtils.isEmpty(forMoney) && !"0".equals(forMoney) ){
			// An amount equal to the balance passes; only a larger one, such as 100.01 against
			// 100.00, is refused.
			if(Double.valueOf(surplus)<Double.valueOf(forMoney)){
				ShakeUtil.shake(mMoneyEd);
				toast("转出金额必须小于账户余额!");
			}else if(!alipayAccount.equals(alipayAccountConfirm)){
				toast("两次输入的支付宝账号不一致!");
			}
			else {
				Intent intent = new Intent(this, SendMsgCodeActivity.class);
				intent.putExtra("alipayaccount", alipayAccount);
				intent.putExtra("moneywithdraw", forMoney);
				startActivity(intent);
			}
		}else{
			// When forMoney is empty or "0", input ending in '.' gets a format message instead of
			// the missing-amount shake.
			if(money.endsWith(".")){
				toast("输入的金额格式有误!");
			}else{
				ShakeUtil.shake(mMoneyEd);
				toast("请输入提现金额!");
			}		
		}
		
	}
}
