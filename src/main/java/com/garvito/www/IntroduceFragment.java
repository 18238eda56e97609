/*
 * Shows one page of the intro guide, choosing its picture from the GUIDE_POSITION argument. The
 * start button is sized and placed from the screen height and width, and is made visible only on
 * the third page. Tapping it opens LoginActivity and finishes the hosting GuideActivity.
 */
package com.garvito.www;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylelio.utils.CurstomUtils;

/** 
 *说明：引导页面
 */
public class IntroduceFragment extends Fragment {

	private ImageView mGuidePictureIv;// 图片
	private TextView mStartbutton;//启动按钮
	/**
	 * 0 means not measured yet; getDeviceHeight fills it on first use.
	 */
	private int deviceHeight = 0;
	private GuideActivity guideActivity;// ACTIVITY
	public IntroduceFragment() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_introduce, container, false);
		// The fragment must be hosted by GuideActivity, or this cast throws.
		guideActivity = (GuideActivity)getActivity();
		// 初始化UI
		initUI(view);
		// 配置图片
		setFragImage();
		
		return view;
	}
	
	
	/**
	 * @方法描述 : 初始化UI、
	 * @参数 : @param view
	 */
	private void initUI(View view) {
		mGuidePictureIv = (ImageView) view.findViewById(R.id.fragment_image);
		mStartbutton = (TextView) view.findViewById(R.id.ib_fragment_start);
		// 获取设备信息和调整button大小距离
		initButtonLocation();
		// 按钮监听器，进入登录界面
		mStartbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(guideActivity, LoginActivity.class));
				guideActivity.finish(); //销毁引导页面
			}
		});

	}
	
	/**
	 * @方法描述 : 根据手机信息调整其大小和离底部的距离
	 */
	private void initButtonLocation() {
		// The button's parent must be a FrameLayout, or this cast fails.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mStartbutton.getLayoutParams();
		// Worked example for a 1920 px tall, 1080 px wide screen: diff 480, button height 120,
		// width 360, bottom margin 480 - 120 - 60 = 300.
		int diff = getDeviceHeight() / 4;// 距离底部近四分之一
		int butHeight = getDeviceHeight() / 16;
		//获取宽度
		int deviceWidth = CurstomUtils.getInstance().getDeviceWidth(getActivity());
		lp.height = butHeight;
		lp.width = deviceWidth/3;
		lp.setMargins(0, 0, 0, diff - butHeight - butHeight / 2);
		mStartbutton.setLayoutParams(lp);

	}
	/**
	 * @方法描述 : 测绘设备的大小
	 */
	private void measureDevice() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		deviceHeight = dm.heightPixels;
	}
	/**
	 * @方法描述 : 获取设备高度
	 * @return 设备高度（像素）
	 */
	public int getDeviceHeight() {
		if (deviceHeight == 0){
			measureDevice();
		}
		return deviceHeight;
	}
	
	private void setFragImage() {
		Bundle bundle = getArguments();
		// Arguments must be set, or getArguments returns null and this throws. Positions other
		// than 0 to 2 leave the image unset.
		int position = bundle.getInt("GUIDE_POSITION");
		switch (position) {
		case 0:
			mGuidePictureIv.setImageResource(R.drawable.guide_1);
			break;

		case 1:
			mGuidePictureIv.setImageResource(R.drawable.guide_2);
			break;

		case 2:
			mGuidePictureIv.setImageResource(R.drawable.guide_3);
			//当滑动到最后一页的时候显示启动按钮
			mStartbutton.setVisibility(View.VISIBLE); 
			break;

		}

	}
	
	
}
