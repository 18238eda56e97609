/*
 * Final screen for a driver after registration, opened by RegisterActivity. It offers three exits:
 * the back icon only closes it, the home link opens MainActivity, and the complete-info link opens
 * DriverInfoCompleteActivity. The last two also finish this screen, so going back does not return
 * to it.
 */
package com.garvito.www;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.garvito.www.basic.BasicActivity;

/*
* 注册成功页面
*/
public class RegisterSuccessActivity extends BasicActivity {

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_regist_success;
	}

	@Override
	protected void findViews() {
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		findViewById(R.id.iv_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.tv_back_to_home_ac).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(RegisterSuccessActivity.this, MainActivity.class));
				finish();
			}
		});
		findViewById(R.id.tv_completed_info).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(RegisterSuccessActivity.this, DriverInfoCompleteActivity.class));
				finish();
			}
		});
	}

}
