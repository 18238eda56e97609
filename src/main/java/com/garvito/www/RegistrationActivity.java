/*
 * Shows the activity_registration layout and is opened from the tv_deal view in RegisterActivity;
 * it sets up no views, data or listeners.
 */
package com.garvito.www;

import android.os.Bundle;

import com.garvito.www.basic.BasicActivity;

public class RegistrationActivity extends BasicActivity {

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_registration;
	}

	@Override
	protected void findViews() {

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initViews(Bundle savedInstanceState) {

	}

}
