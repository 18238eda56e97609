/*
 * Shows a finished withdrawal: the account and amount from the "alipayaccount" and "moneywithdraw"
 * extras, and an expected arrival time two days from now. The done button opens MyCountActivity
 * with "moneychanged" set to true and closes this screen.
 */
package com.garvito.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garvito.www.basic.BasicActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 提现-完成
 * 
 */
public class MoneyDrawCompletedActivity extends BasicActivity {

	private TextView mPayValueTv, mPayTypeNumberTv;
	private TextView mPayTimeTv;
	private String mAccount,mMoney;

	@Override
	protected int getLayoutResId() {
		return R.layout.layout_money_draw_completed;
	}

	@Override
	protected void findViews() {
		mPayValueTv = (TextView) findViewById(R.id.tv_pay_acount);
		mPayTypeNumberTv = (TextView) findViewById(R.id.tv_paytype_number);
		mPayTimeTv = (TextView) findViewById(R.id.tv_time);
	}

	@Override
	protected void initData() {
		Intent intent =this.getIntent();
		mAccount=intent.getStringExtra("alipayaccount");
		mMoney=intent.getStringExtra("moneywithdraw");
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		mPayTimeTv.setText("预计到账时间:" + getPredictTime(2));
		mPayTypeNumberTv.setText(mAccount);
		mPayValueTv.setText(mMoney);
		findViewById(R.id.tv_completed).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//跳转到个人总账
				Intent intent = new Intent(MoneyDrawCompletedActivity.this, MyCountActivity.class);
				intent.putExtra("moneychanged", true);
				startActivity(intent);
				finish();
			}
		});

	}

	@SuppressLint("SimpleDateFormat")
	private String getPredictTime(int addDay) {

		Calendar calendar = Calendar.getInstance();
		Date date = new Date(System.currentTimeMillis());
		calendar.setTime(date);
		int mDay = calendar.get(Calendar.DAY_OF_MONTH);

		// A Calendar in its default lenient mode rolls an out-of-range day into the next month, so
		// on 31 January adding 2 gives 2 February.
		calendar.set(Calendar.DAY_OF_MONTH, mDay + addDay);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return simpleDateFormat.format(calendar.getTime());
	}
}
