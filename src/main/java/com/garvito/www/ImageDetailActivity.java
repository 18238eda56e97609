/*
 * Shows one server image full screen. The given thumbnail URL is displayed first, then the full
 * image is loaded from the image host plus a relative path, with a percentage overlay while it
 * loads. imageLoad builds the shared display options in onCreate, after super.onCreate. When the
 * full image arrives, the overlays are hidden and a PhotoViewAttacher is attached so that a tap
 * closes the activity.
 */
package com.garvito.www;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.garvito.www.basic.BasicActivity;
import com.garvito.www.hx.task.PhotoViewAttacher;

/** 
 *说明：查看图片大图
 */
public class ImageDetailActivity extends BasicActivity {

	private ImageView mImageView;
	
	/**
	 * Created only once the full image has loaded, so taps have no handler before that.
	 */
	private PhotoViewAttacher mAttacher;
	
	public static final String IMAGE_URL = "imageURL";
	
	public static final String IMAGE_THUM_URL = "thumURL";
	
	private ProgressBar mProgressBar;
	
	private TextView loadText;
	
	private ImageView mThumbnail;
	
	private DisplayImageOptions options;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoad();
	}
	
	private void imageLoad() {
		options = new DisplayImageOptions.Builder().showImageOnLoading(null)
				.showImageForEmptyUri(null).showImageOnFail(null)
				.cacheInMemory(true).
				cacheOnDisc(true).
				considerExifParams(true).
				displayer(new FadeInBitmapDisplayer(0)) // 设置图片的显示方式
				.build();
	}
	
	@Override
	protected int getStatusBarColor() {
		return Color.parseColor("#252a30");
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.activity_image_detail;
	}
	
	@Override
	protected void initViews(Bundle savedInstanceState) {
		mProgressBar = (ProgressBar) findViewById(R.id.pb_img_detail);
		loadText = (TextView) findViewById(R.id.tv_progress);
		mImageView = (ImageView) findViewById(R.id.iv_photo);
		mThumbnail = (ImageView) findViewById(R.id.iv_thumbnail);
		Intent intent = getIntent();
		// IMAGE_URL is a relative path that gets the host prefixed below; IMAGE_THUM_URL is passed
		// to the loader unchanged and so must be a full URI.
		String imagURL = intent.getStringExtra(IMAGE_URL);
		String thumURL = intent.getStringExtra(IMAGE_THUM_URL);
		//先设置缩略图
		ImageLoader.getInstance().displayImage(thumURL, mThumbnail, options);
		String imageURL = "http://images.example"+imagURL;
		ImageLoader.getInstance().displayImage(imageURL, mImageView, options, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				mProgressBar.setVisibility(View.VISIBLE);
				loadText.setVisibility(View.VISIBLE);
				mThumbnail.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				// On failure the thumbnail is left visible; only the progress widgets are hidden.
				mProgressBar.setVisibility(View.GONE);
				loadText.setVisibility(View.GONE);
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				loadText.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.GONE);
				// Zoom and tap handling are attached only after a bitmap is in place.
				mAttacher = new PhotoViewAttacher(mImageView);
				mAttacher.setOnViewTapListener(new PhotoTapListener());
				mThumbnail.setVisibility(View.GONE);
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		}, new ImageLoadingProgressListener() {
					
					@Override
					public void onProgressUpdate(String imageUri, View view, int current,
							int total) {
						// Integer percentage, multiplied before dividing; for example 300 of 1200
						// gives 25%.
						loadText.setText("加载中..."+(current * 100 / total) +"%");
					}
				});
	}

	@Override
	protected void findViews() {
		
	}

	@Override
	protected void initData() {
		
	}
	
	/**
	 * Any tap on the image ends the activity.
	 */
	private class PhotoTapListener implements PhotoViewAttacher.OnViewTapListener {
		@Override
		public void onViewTap(View view, float x, float y) {
			finish();
		}
	}

}
