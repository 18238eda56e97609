/*
 * Shows the contact page and, when the call row is tapped, passes the phone number from string
 * resources to CurstomUtils to dial. The click wiring lives in findViews; initData and initViews
 * do nothing.
 */
package com.garvito.www;

import android.os.Bundle;
import android.view.View;

import com.cylelio.utils.CurstomUtils;
import com.garvito.www.basic.BasicActivity;

/**
 * 联系我们：显示客服电话，点击拨号
 */
public class ContactUsActivity extends BasicActivity {

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_contact_us;
	}

	@Override
	protected void findViews() {
		findViewById(R.id.ll_call_server).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CurstomUtils.getInstance().callPhoneNum(ContactUsActivity.this, getString(R.string.Rs_PhoneNum));
			}
		});
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
	}

}
