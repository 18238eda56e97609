/*
 * Shows a swipeable, full-screen gallery of the images named in the launching Intent, which are
 * either local file paths or paths relative to the image server. initViews builds the shared
 * display options, then inflates one page per URL, attaches the adapter and page indicator, and
 * opens on the page whose URL equals the selected path. It then keeps indexOf in step with page
 * changes. Each page, when the pager asks for it, loads a thumbnail and the full image, showing a
 * progress percentage until the load ends. Tapping any page closes the activity, and for local
 * images the URL list is returned to the caller.
 */
package com.garvito.www;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.cylelio.utils.CurstomUtils;
import com.garvito.www.basic.BasicActivity;
import com.garvito.www.hx.task.PhotoViewAttacher;
import com.garvito.www.widget.CirclePageIndicator;
import com.garvito.www.widget.HackyViewPager;
import com.garvito.www.widget.PhotoView;

import java.util.ArrayList;

/** 
 *说明：图片浏览页面
 */
public class ImageBrowseActivity extends BasicActivity {
	/**
	 * Holds one pre-inflated page layout per image, in the same order as imageUrls; the adapter
	 * reuses these views instead of inflating them on demand.
	 */
	private ArrayList<View> viewList = new ArrayList<View>();
	private ImagePagerAdapter imagePagerAdapter;
	public static final String SELECT_IMGS = "selectImgs";
	public static final String SELECT_PATH = "selectPath";
	public static final String SELECT_THUMIMGS = "selecThumImgs";
	/**
	 * Not final: the key for the boolean extra that picks local or server handling.
	 */
	public static String IS_FROM_LOCAL = "isFromLocal";
	private ArrayList<String> imageUrls;
	/**
	 * Read only for server images; entries are matched to imageUrls by position.
	 */
	private ArrayList<String> imageThumUrls;
	private CirclePageIndicator circlePageIndicator;
	private DisplayImageOptions options;
	private ImageView downloadButton;
	private Intent intent;
	private boolean isFromLocal ;
	/**
	 * Set by the full-image load callbacks: 0 started, 1 failed, 2 complete, 3 cancelled; it
	 * starts at 2.
	 */
	private int loadingStatus = 2;
	/**
	 * Holds the current page index: set from the selected path at startup, then updated on every
	 * page selection.
	 */
	private int indexOf;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		// The order matters: options must exist before the adapter instantiates any page, and
		// viewListener needs circlePageIndicator, which initView assigns.
		imageLoad();
		initView();
		viewListener();
	}

	private void viewListener() {
		// The listener is registered on the indicator, which is bound to the pager, rather than on
		// the pager itself.
		circlePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				indexOf = position;
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
	}

	private void initView() {
		intent = getIntent();
		isFromLocal = intent.getBooleanExtra(IS_FROM_LOCAL, false);
		imageUrls = intent.getStringArrayListExtra(SELECT_IMGS);
		String selectPath = intent.getStringExtra(SELECT_PATH);
		// The SELECT_IMGS extra is required: without it imageUrls is null and size() throws.
		for (int i = 0; i < imageUrls.size(); i++) {
			// Inflated with no parent, so the view carries no layout params; instantiateItem gives
			// it MATCH_PARENT when it is added.
			View imageLayout = getLayoutInflater().inflate(R.layout.item_pager_image_browse, null);
			viewList.add(imageLayout);
			if (!isFromLocal) {
				// For server images the SELECT_THUMIMGS list must have at least as many entries as
				// imageUrls, because pages read both lists by the same position.
				imageThumUrls = intent.getStringArrayListExtra(SELECT_THUMIMGS);
			}
		}
		
		HackyViewPager mViewPager = (HackyViewPager) findViewById(R.id.vp_image);
		// Keeps one page alive on each side of the current one; pages further away are removed
		// from the container but stay in viewList.
		mViewPager.setOffscreenPageLimit(1);
		imagePagerAdapter = new ImagePagerAdapter();
		mViewPager.setAdapter(imagePagerAdapter);
		// Gives -1 when selectPath is null or not in the list.
		indexOf = imageUrls.indexOf(selectPath);
		mViewPager.setCurrentItem(indexOf);
		circlePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		circlePageIndicator.setViewPager(mViewPager);
	}

	private void imageLoad() {
		// Null placeholders mean nothing is drawn while loading, for an empty URI or on failure; a
		// zero-length fade shows the bitmap at once; results are cached in memory and on disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(null)
				.showImageForEmptyUri(null).showImageOnFail(null)
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(0)) // 设置图片的显示方式
				.build();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_image_browse;
	}

	@Override
	protected void findViews() {
	}

	@Override
	protected void initData() {
	}

	private class ImagePagerAdapter extends PagerAdapter{
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A page shown again at the same position reuses the same view and child widgets from
			// viewList.
			View view = viewList.get(position);
			final PhotoView photoView = (PhotoView) view.findViewById(R.id.photo_view);
			final TextView mLoadText = (TextView) view.findViewById(R.id.tv_progress);
			final ProgressBar mProgressBar = (ProgressBar) view.findViewById(R.id.pb_img_detail);
			final ImageView mThumbnail = (ImageView) view.findViewById(R.id.iv_thumbnail);
			String imageURL="";//原图
			String imageThumURL =""; //缩略图URL
			
			if (isFromLocal) {
				//本地图片的URL就是原图的URL
				imageURL = "file://" + imageUrls.get(position);
			} else {
				//服务器图片的时候是格式处理   原图的URL
				imageURL =  "http://images.example"+imageUrls.get(position);
				//服务器的时候取出  缩略图的URL
				imageThumURL = "http://images.example"+imageThumUrls.get(position);
			}

			//显示缩略图
			ImageLoader.getInstance().displayImage(imageThumURL, mThumbnail, options);
			
			//显示原图
			ImageLoader.getInstance().displayImage(imageURL, photoView, options, new ImageLoadingListener() {
				//图片加载开始
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					//将全局标志设置为加载中
					loadingStatus = 0;
					// The thumbnail stays visible under the progress text until the full image
					// finishes loading.
					mLoadText.setVisibility(View.VISIBLE);
					mProgressBar.setVisibility(View.VISIBLE);
					mThumbnail.setVisibility(View.VISIBLE);
				}

				//图片加载失败
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// The toast wording depends on the source: for a local image the file is gone,
					// for a server image the download failed.
					loadingStatus = 1;
					mProgressBar.setVisibility(View.GONE);
					mLoadText.setVisibility(View.GONE);
					mThumbnail.setVisibility(View.GONE);
					if (isFromLocal) {
						CurstomUtils.getInstance().showToast(ImageBrowseActivity.this, "本地图片已经不存在！");
					} else {
						CurstomUtils.getInstance().showToast(ImageBrowseActivity.this, "下载原图失败");
					}
				}

				//图片加载成功
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					//图片加载成功 全局状态设置为成功
					loadingStatus = 2;
					
					mProgressBar.setVisibility(View.GONE);
					mLoadText.setVisibility(View.GONE);
					mThumbnail.setVisibility(View.GONE);
				}

				//图片加载取消
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					loadingStatus = 3;
					mProgressBar.setVisibility(View.GONE);
					mLoadText.setVisibility(View.GONE);
					mThumbnail.setVisibility(View.GONE);
				}
			},new ImageLoadingProgressListener() {
						
						@Override
						public void onProgressUpdate(String imageUri, View view, int current,
								int total) {
							// The percentage uses integer math with the multiply first, so the
							// fraction is not truncated to zero; for example 512 of 2048 bytes
							// gives 51200/2048 = 25%.
							mLoadText.setText("努力加载中  "+current * 100 / total + "%");
						}
					});
			
			photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
						@Override
						public void onViewTap(View view, float x, float y) {
							// 如果是本地图片，再次选择以后返回当前选择的图片列表
							if (isFromLocal) {
								intent.putStringArrayListExtra("backArray", imageUrls);
								// The result goes back on the same Intent that started this
								// activity, under "backArray". The result code is
								// RESULT_CANCELED, so the caller must not wait for RESULT_OK.
								// Server images close with no result.
								ImageBrowseActivity.this.setResult(RESULT_CANCELED, intent);
							}
							// Any tap closes the activity, whatever the source of the image.
							finish();
						}
			});
			
			// MATCH_PARENT is given here because the page was inflated without a parent.
			container.addView(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			return view;
		
		}
		
		
		/**
		 * 返回POSITION_NONE，数据刷新时重新创建页面
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view only from the container; viewList keeps it so the page can be added
			// again.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so an identity check is
			// enough.
			return view == object;
		}
		
	}
}
