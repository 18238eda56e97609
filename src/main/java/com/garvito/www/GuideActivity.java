/*
 * Hosts a ViewPager of three IntroduceFragment pages. initData creates the fragments, each
 * carrying its page index as an argument, and initViews serves that list through a
 * FragmentPagerAdapter.
 */
package com.garvito.www;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.garvito.www.basic.BasicActivity;

import java.util.ArrayList;

/**
 * 引导页：三页IntroduceFragment，最后一页的按钮进入登录并关闭本页
 */
public class GuideActivity extends BasicActivity {

	private static final int GUIDE_COUNT = 3;
	private ViewPager mGuidePager;
	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_guide;
	}

	@Override
	protected void findViews() {
		mGuidePager = (ViewPager) findViewById(R.id.vp_guide);
	}

	@Override
	protected void initData() {
		for (int i = 0; i < GUIDE_COUNT; i++) {
			IntroduceFragment fragment = new IntroduceFragment();
			Bundle bundle = new Bundle();
			// The index, 0 to GUIDE_COUNT-1, tells each fragment which guide page it is.
			bundle.putInt("GUIDE_POSITION", i);
			fragment.setArguments(bundle);
			mFragments.add(fragment);
		}
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		mGuidePager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				// Returns the instances made in initData, so that list must be filled before the
				// adapter asks for pages.
				return mFragments.get(position);
			}

			@Override
			public int getCount() {
				return mFragments.size();
			}
		});
	}

}
