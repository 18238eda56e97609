/*
 * About screen whose two rows open the version introduction and contact screens; its data and view
 * setup hooks are empty.
 */
package com.garvito.www;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garvito.www.api.DBApi;
import com.garvito.www.basic.BasicActivity;
import com.garvito.www.hx.User;
import com.garvito.www.hx.UserDao;

/**
 * 关于我们
 */
public class AboutUsActivity extends BasicActivity {

	@Override
	protected int getLayoutResId() {
		// This layout must contain ll_versionIntro and ll_contact_us, which findViews looks up and
		// attaches clicks to.
		return R.layout.activity_about_us;
	}

	protected void initViews() {
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		
	}

	@Override
	protected void findViews() {
		findViewById(R.id.ll_versionIntro).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AboutUsActivity.this, VersionIntroduceActivity.class));
			}
		});
		
		findViewById(R.id.ll_contact_us).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AboutUsActivity.this, ContactUsActivity.class));
				
			}
		});
	}

	/**
	 * Each call reads the stored login user code through DBApi and loads the matching user record
	 * through UserDao.
	 */
	@Override
	public User getLoginUser() {
		return new UserDao(this).getContactByUserCode(DBApi.getInstance()
				.readLoginUserCode(this));
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
