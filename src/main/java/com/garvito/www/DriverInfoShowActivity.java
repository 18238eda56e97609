/*
 * Reads a DriverCar parcelable from the launching intent and turns it into an ordered list of
 * full-size image URLs: driver license, operation, registration, then any car photos. It also
 * builds a parallel list of thumbnail URLs and shows the thumbnails in a grid. Tapping a cell
 * opens ImageBrowseActivity with both lists and the tapped full-size URL. The adapter is only
 * attached if initData has already filled the lists by the time initViews runs.
 */
package com.garvito.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.cylelio.utils.CurstomUtils;
import com.cylelio.utils.UILUtils;
import com.cylelio.utils.ViewHolderUtils;
import com.garvito.www.basic.BasicActivity;
import com.garvito.www.bean.DriverCar;

import java.util.ArrayList;

/**车主信息展示
 ***/

public class DriverInfoShowActivity extends BasicActivity {

	private DriverCar mDriverInfo;
	/**
	 * Both lists stay index-aligned: entry i of the thumbnail list is entry i of the full list
	 * plus size parameters, so a grid position maps straight to its full-size URL.
	 */
	private ArrayList<String> mImageUrlArr = new ArrayList<String>(),mThumImageUrlArr = new ArrayList<String>();
	private GridView mShowImgGv;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_driver_info_show;
	}

	@Override
	protected void findViews() {
		mShowImgGv = (GridView) findViewById(R.id.gridView);
	}

	@Override
	protected void initData() {
		// Example: a 1080-pixel-wide device where dip2px(80) gives 240 yields (1080 - 240) / 3 *
		// 0.98 = 274.4, which the cast truncates to 274.
		int width = (int) ((getDeviceWidth() - CurstomUtils.getInstance().dip2px(getApplicationContext(), 80)) / 3 * 0.98);//gv边界
		int height = (int) ((getDeviceHeight() - CurstomUtils.getInstance().dip2px(getApplicationContext(), 80))/3 * 0.98);
		mDriverInfo = getIntent().getParcelableExtra("DRIVER_INFO");
		String[] imageUrl = getImageUrl(); 
		// Returning here leaves both lists empty, so initViews skips the adapter and the empty
		// view is shown.
		if(imageUrl == null || imageUrl.length == 0)return;
		//遍历构建所有图片list
		for (int i = 0; i < imageUrl.length; i++) {
			mImageUrlArr.add(imageUrl[i]);
			// A URL "u" becomes "u&width=274&height=...&type=1"; appending with "&" assumes the
			// URL already carries a query string.
			mThumImageUrlArr.add(imageUrl[i]+"&width="+width+"&height="+height+"&type=1");//传服务器获取缩略图
		}
	}
	/**证件照*/
	private String[] getImageUrl() {
		if (mDriverInfo == null)
			return null;
		String mDriverLicense = mDriverInfo.getDriverLicense(), mOperation = mDriverInfo.getOperation(),mRegistePics = mDriverInfo.getRegistration();
		String[] showImgUrl = null;
		// getCarPhoto() must be non-null here. A value without "##", even a single photo URL, is
		// not added to the list at all.
		if( mDriverInfo.getCarPhoto().contains("##")){
			String[] spliting = mDriverInfo.getCarPhoto().split("##");
			// Example: "a##b" splits into two parts, giving five slots: license, operation,
			// registration, a, b.
			showImgUrl = new String[spliting.length+3];
			for (int i = 0; i < showImgUrl.length; i++) {
				if(i == 0)showImgUrl[i] = mDriverLicense;
				else if(i == 1)showImgUrl[i] = mOperation;
				else if(i == 2)showImgUrl[i] = mRegistePics;
				else showImgUrl[i] = spliting[i - 3];
			}
		}else {
			showImgUrl = new String[3];
			showImgUrl[0] =mDriverLicense;
			showImgUrl[1] =mOperation;
			showImgUrl[2] =mRegistePics;
		}

		return showImgUrl;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		mShowImgGv.setEmptyView(findViewById(R.id.iv_empty));
		if (!mImageUrlArr.isEmpty()) {
			mShowImgGv.setAdapter(new DriverInfoAdapter());
		}
		mShowImgGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				setHeadDetail(position);
			}
		});
	}

	protected void setHeadDetail(int position) {
		Intent intent = new Intent(this, ImageBrowseActivity.class);
		intent.putExtra(ImageBrowseActivity.IS_FROM_LOCAL, false);
		intent.putStringArrayListExtra("selectImgs", mImageUrlArr);
		intent.putStringArrayListExtra("selecThumImgs", mThumImageUrlArr);
		// Valid because both lists share indexes with the grid positions.
		intent.putExtra("selectPath", mImageUrlArr.get(position));
		startActivity(intent);
	}

	@SuppressLint("InflateParams")
	class DriverInfoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mThumImageUrlArr.size();
		}

		@Override
		public String getItem(int position) {
			return mThumImageUrlArr.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A reused convertView keeps its layout; only the image is reloaded below.
				convertView = getLayoutInflater().inflate(
						R.layout.item_driver_info_grid, null);
			}
			ImageView mImgShowIv = ViewHolderUtils.get(convertView ,R.id.id_item_image);
			
			// Loads the thumbnail URL, not the full one, with a default drawable shown until it
			// arrives or if loading fails.
			UILUtils.loadImg(getItem(position), mImgShowIv,R.drawable.icon_office_default);

			return convertView;
		}
	}

}
