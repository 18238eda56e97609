/*
 * Shows the version-introduction layout with no views or data to prepare. getLoginUser looks the
 * user up in UserDao, using the login user code that DBApi reads from storage.
 */
package com.garvito.www;

import android.os.Bundle;

import com.garvito.www.api.DBApi;
import com.garvito.www.basic.BasicActivity;
import com.garvito.www.hx.User;
import com.garvito.www.hx.UserDao;

public class VersionIntroduceActivity extends BasicActivity {

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_version_introduce;
	}

	@Override
	protected void findViews() {
	}

	@Override
	protected void initData() {
	
	}
	protected void initViews() {
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public User getLoginUser() {
		return new UserDao(this).getContactByUserCode(DBApi.getInstance().readLoginUserCode(this));
	}
}
