/*
 * Shows a driver profile screen: two list headers show the logged-in user's avatar, nickname, star
 * score, comment and order counts, located address and last login account, and rows below list
 * cached routes with their prices. readCircuitFromDb loads route offers, each with its price rows,
 * from the local database into mOffers, which DriverLineAdapter reads to build one row per route.
 * initViews fills the headers from the login user, the DriverCar passed in the launching intent
 * and values read through DBApi, then attaches the headers and the adapter. Taps on the avatar,
 * the comments row and the info row open other screens.
 */
package com.garvito.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylelio.utils.ShareUtils;
import com.cylelio.utils.UILUtils;
import com.cylelio.utils.ViewHolderUtils;
import com.garvito.www.api.DBApi;
import com.garvito.www.basic.BasicActivity;
import com.garvito.www.bean.DriverCar;
import com.garvito.www.bean.OfferJson;
import com.garvito.www.bean.PriceList;
import com.garvito.www.hx.User;
import com.garvito.www.utils.DBUtils;

import java.util.ArrayList;

/**
 * 
 * 名称：DriverInfoActivity.java<br>
 * 描述：司机资料界面 包括当前线路价格集合和司机基本信息<br>
 * 
 */
@SuppressLint("InflateParams")
public class DriverInfoActivity extends BasicActivity implements View.OnClickListener
{
	/**
	 * Extra key used by driverInfoCheck when forwarding the DriverCar; it differs from the
	 * "DRIVERINFO" key that initViews reads.
	 */
	public static final String DRIVER_INFO = "DRIVER_INFO";

	/**
	 * Backing list for DriverLineAdapter, appended to only by readCircuitFromDb, so a second call
	 * would duplicate every route.
	 */
	private ArrayList<OfferJson> mOffers = new ArrayList<OfferJson>();
	private ListView mListView;
	private View mHeadView1;
	private View mHeadView2;
	private ImageView mDriverHead;
	private TextView mDriverNameView;
	private TextView mScoreTextView;
	private TextView mCommentNumberTextView;
	private TextView mOrderNumberTextView;
	private TextView mDriverAddressTextView;
	private TextView mDriverMobileTextView;
	private RelativeLayout mDriverInfoRl;
	private DriverLineAdapter mLineAdapter;
	private User mLoginUser;
	private DriverCar mDriverinfo;

	@Override
	protected int getLayoutResId()
	{
		return R.layout.activity_driver_info;
	}

	@Override
	protected void findViews()
	{
		mListView = (ListView) findViewById(R.id.list_content);
		// Inflated with a null parent, which the class-level SuppressLint covers; the view becomes
		// the first list header in initViews.
		mHeadView1 = getLayoutInflater().inflate(R.layout.driver_headerview_one, null);
		mDriverHead = (ImageView) mHeadView1.findViewById(R.id.iv_driver_head);
		mDriverNameView = (TextView) mHeadView1.findViewById(R.id.tv_driver_name);
		mScoreTextView = (TextView) mHeadView1.findViewById(R.id.tv_score);
		mCommentNumberTextView = (TextView) mHeadView1.findViewById(R.id.tv_comment_number);
		mOrderNumberTextView = (TextView) mHeadView1.findViewById(R.id.tv_order_numbers);

		mHeadView2 = getLayoutInflater().inflate(R.layout.driver_headview_two, null);
		mDriverAddressTextView = (TextView) mHeadView2.findViewById(R.id.tv_driver_address);
		mDriverMobileTextView = (TextView) mHeadView2.findViewById(R.id.tv_driver_mobile);
		mDriverInfoRl = (RelativeLayout) mHeadView2.findViewById(R.id.rl_info);
	}

	@Override
	protected void initData()
	{
		// initViews reads mLoginUser and mOffers, so it relies on this method having run first.
		mLoginUser = getLoginUser();
		readCircuitFromDb();
	}

	private boolean checkLocateSpValue(String city)
	{
		// Rejects null, empty and the literal text "null".
		return !TextUtils.isEmpty(city) && !("null".equals(city));
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		// This Parcelable supplies the star score and is later forwarded unchanged by
		// driverInfoCheck.
		mDriverinfo = getIntent().getParcelableExtra("DRIVERINFO");

		// 数据库数据
		int catchOrderNum = DBApi.getInstance().readCatchOrderNum(getApplicationContext());
		int commentNumber = DBApi.getInstance().readCommentNumber(getApplicationContext());
		String locateProvince = DBApi.getInstance().readProvinceLocate(getApplicationContext());
		String locateCity = DBApi.getInstance().readCityLocate(getApplicationContext());
		String locateCounty = DBApi.getInstance().readDistrictLocate(getApplicationContext());
		if (null != mLoginUser)
		{
			UILUtils.loadImg(mLoginUser.getAvatar(), mDriverHead, R.drawable.default_icon);
			mDriverNameView.setText(mLoginUser.getNick());
			mScoreTextView.setText(String.valueOf(mDriverinfo.getStarCount()));
			// -1 from DBApi is treated as no stored value, and both counts are set only when
			// neither is -1.
			if (catchOrderNum != -1 && commentNumber != -1)
			{
				mCommentNumberTextView.setText(String.valueOf(commentNumber) + "人评论");
				mOrderNumberTextView.setText(String.valueOf(catchOrderNum));
			}
		}

		// The address is shown only if all three parts pass the check; otherwise the view is
		// hidden rather than showing a partial address.
		if (checkLocateSpValue(locateProvince) && checkLocateSpValue(locateCity)
				&& checkLocateSpValue(locateCounty))
		{
			mDriverAddressTextView.setText(locateProvince + locateCity + locateCounty);
		}
		else
		{
			mDriverAddressTextView.setVisibility(View.GONE);
		}
		mDriverMobileTextView.setText(getLastLoginAccount());

		// Headers are added before setAdapter; the adapter's positions start at 0 after the
		// headers, so they index mOffers directly.
		mListView.addHeaderView(mHeadView1);
		mListView.addHeaderView(mHeadView2);
		mLineAdapter = new DriverLineAdapter();
		mListView.setAdapter(mLineAdapter);
		findViewById(R.id.rl_comments).setOnClickListener(this);
		mDriverHead.setOnClickListener(this);
		mDriverInfoRl.setOnClickListener(this);
	}

	/**
	 * 本地db中还存在缓存拉线数据
	 */
	private void readCircuitFromDb()
	{
		// Empty selection arguments load every cached offer; each offer then gets the PriceList
		// rows whose routeCode matches its own.
		ArrayList<OfferJson> offers = DBUtils.getInstance().getList(OfferJson.class, "", "");
		for (OfferJson offer : offers)
			offer.setPriceList(DBUtils.getInstance().getList(PriceList.class, "routeCode=?", offer.getrouteCode()));
		mOffers.addAll(offers);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * One row per cached route; position 0 uses a separate layout from every other row.
	 */
	class DriverLineAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return mOffers.size();
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public int getItemViewType(int position)
		{
			// Together with getViewTypeCount returning 2, this lets the ListView recycle each row
			// only into a view of the same layout.
			return position == 0 ? 0 : 1;
		}

		@Override
		public int getViewTypeCount()
		{
			return 2;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A non-null convertView is reused as is, since the view type guarantees it already
			// has the matching layout.
			if (getItemViewType(position) == 0 && null == convertView)
			{
				convertView = getLayoutInflater().inflate(R.layout.raw_zero_line_price, null);
			}
			if (getItemViewType(position) == 1 && null == convertView)
			{
				convertView = getLayoutInflater().inflate(R.layout.raw_line_price, null);
			}
			// Looks the child views up by id in convertView; both row layouts must contain all
			// five ids.
			TextView tv_start = ViewHolderUtils.get(convertView, R.id.tv_start);
			TextView tv_stop = ViewHolderUtils.get(convertView, R.id.tv_stop);
			TextView tv_minprice = ViewHolderUtils.get(convertView, R.id.tv_minprice);
			TextView tv_fullprice = ViewHolderUtils.get(convertView, R.id.tv_fullprice);
			View divider = ViewHolderUtils.get(convertView, R.id.divider);

			OfferJson offer = mOffers.get(position);
			tv_start.setText(offer.getrouteSet());
			tv_stop.setText(offer.getrouteDestination());
			// Index 0 is the minimum weight price and index 1 the minimum volume price.
			double minPriceLine[] = offer.getMinPriceLine();
			double minweight = minPriceLine[0];
			double minVolume = minPriceLine[1];
			// The int casts truncate, so any value below 1 counts as zero and shows the
			// placeholder text; e.g. weight 120.0 and volume 0.4 give 120 and 0, taking the third
			// branch.
			if (((int) minweight) == 0 && ((int) minVolume) == 0)
			{
				tv_minprice.setText("重货:价格面议 | 轻货:价格面议");
			}
			else if (((int) minweight) == 0)
			{
				tv_minprice.setText("重货:价格面议 | 轻货:¥" + getFormatNumber(minVolume, 0) + "/m³起");
			}
			else if (((int) minVolume) == 0)
			{
				tv_minprice.setText("重货:¥" + getFormatNumber(minweight, 0) + "/吨起 | 轻货:价格面议");
			}
			else
			{
				tv_minprice.setText("重货:¥" + getFormatNumber(minweight, 0) + "/吨 | 轻货:¥"
						+ getFormatNumber(minVolume, 0) + "/m³起");
			}
			// Max
			double fullPrice = offer.getFullPrice();
			double fullPriceVolume = offer.getFullPriceVolume();
			// Same four-way choice as the minimum prices, but whole-vehicle prices use the
			// per-vehicle unit for both parts.
			if (((int) fullPrice) == 0 && ((int) fullPriceVolume) == 0)
			{
				tv_fullprice.setText("重货:价格面议 | 轻货:价格面议");
			}
			else if (((int) fullPrice) == 0)
			{
				tv_fullprice.setText("重货:价格面议 | 轻货:¥" + getFormatNumber(fullPriceVolume, 0) + "/车");
			}
			else if (((int) fullPriceVolume) == 0)
			{
				tv_fullprice.setText("重货:¥" + getFormatNumber(fullPrice, 0) + "/车 | 轻货:价格面议");
			}
			else
			{
				tv_fullprice.setText("重货:¥" + getFormatNumber(fullPrice, 0) + "/车 | 轻货:¥"
						+ getFormatNumber(fullPriceVolume, 0) + "/车");
			}
			// Hides the divider only on the last route, e.g. position 2 of 3 offers.
			divider.setVisibility(position == mOffers.size() - 1 ? View.INVISIBLE : View.VISIBLE);
			return convertView;
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.iv_driver_head:
				// A missing login user is treated the same as an empty avatar and leads to the
				// toast.
				String avatar = mLoginUser == null ? null : mLoginUser.getAvatar();
				if (!TextUtils.isEmpty(avatar))
				{
					Intent imageIntent = new Intent(this, ImageDetailActivity.class);
					// The avatar URL goes out as imageURL and the value from UILUtils.getHoleUri
					// goes out as thumURL.
					String thumUrl = UILUtils.getHoleUri(avatar);
					imageIntent.putExtra("imageURL", avatar);
					imageIntent.putExtra("thumURL", thumUrl);
					startActivity(imageIntent);
				}
				else
				{
					toast("您还未设置头像,请先设置头像");
				}
				break;
			case R.id.rl_comments:
				startActivity(new Intent(this, DriverCommentsActivity.class));
				break;
			case R.id.rl_info:
				// After opening the detail screen, control falls into default, which only breaks.
				driverInfoCheck();
			default:
				break;
		}
	}

	/**
	 * Shows the share popup anchored to the given view.
	 */
	public void share(View v)
	{
		ShareUtils.getInstance().showPopWindow(this, v);
	}

	private void driverInfoCheck()
	{
		Intent intent = new Intent(this, DriverInfoShowActivity.class);
		// Sends the DriverCar received in initViews, which may be null if the launching intent had
		// no such extra.
		intent.putExtra(DRIVER_INFO, mDriverinfo);
		startActivity(intent);
	}

}
