/*
 * Shows a pull-to-refresh list of market orders fetched from the server ten at a time, with
 * optional filtering by start and stop city. Unfiltered pages are appended to mMergerOrderHolder,
 * then copied or filtered into mMergerSeletedOrder, which is the only list the adapter reads. When
 * ten or fewer orders match locally, page 1 of the same filter is requested from the server and,
 * on success, replaces them. Tapping a row opens a detail screen for a result, and the returned
 * order overwrites that row and its cached copy. The flags isRefresh, isLoadMore, isSeleted and
 * isUpdateSearch carry state between these calls and their callbacks.
 */
package com.garvito.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cylelio.utils.JsonUtils;
import com.cylelio.utils.ViewHolderUtils;
import com.cylelio.volley.VolleyCallBack;
import com.garvito.www.api.Api;
import com.garvito.www.basic.BasicActivity;
import com.garvito.www.bean.OrderBean;

import java.util.ArrayList;
import java.util.List;

public class MergerAreaActivity extends BasicActivity implements
		View.OnClickListener {
	/**
	 * Intent extra key under which an OrderBean goes to the detail screen and comes back in its
	 * result.
	 */
	public static final String MERGER_ORDER = "MERGER_ORDER";
	/**
	 * ALL to STARTCITY_STOPCITY are the filter kinds returned by seletorflag; MERGER_ORDER_DETAIL
	 * and SEARCH are request codes for startActivityForResult.
	 */
	private static final int ALL = 1;
	private static final int STARTCITY = 2;
	private static final int STOPCITY = 3;
	private static final int STARTCITY_STOPCITY = 4;
	protected static final int MERGER_ORDER_DETAIL = 5;
	private static final int SEARCH = 6;
	private PullToRefreshListView mPullView;
	/**
	 * Last page requested in the current mode; load-more increments it, while a refresh or a new
	 * search resets it to 1.
	 */
	private int mpageIndex = 1;
	private MergerAdapter mMergerAdapter;
	/**
	 * Cache of every unfiltered page loaded so far; the local city filters run over it.
	 */
	private ArrayList<OrderBean> mMergerOrderHolder = new ArrayList<>();
	/**
	 * Rows shown by the adapter: a full or filtered copy of the cache, or the server's filtered
	 * pages.
	 */
	private ArrayList<OrderBean> mMergerSeletedOrder = new ArrayList<>();
	private boolean isSeleted = false;// 判断是否选择
	private String mSeletorStartCity;
	private String mSeletorStopCity;
	/**
	 * isLoadMore and isRefresh hide the progress dialog for pull gestures and are cleared in the
	 * response callbacks; isUpdateSearch true means a filtered server request will notify the
	 * adapter itself.
	 */
	private boolean isLoadMore;
	private boolean isRefresh;
	private boolean isUpdateSearch;
	private ListView mListView;
	/**
	 * Header rows ahead of the adapter's rows in mListView, read once in initViews.
	 */
	private int mHeadViewCount;
	private ColorStateList mCheckTextColor;
	private int pos = -1;//点击的listview的位置

	@Override
	protected int getLayoutResId() {
		// Text colour for the action label of unquoted orders in getView.
		mCheckTextColor = getResources().getColorStateList(
				R.color.blue_press_text_color);
		return R.layout.activity_my_order_area;
	}

	@Override
	protected void findViews() {
		initProgressDialog(this);
		mPullView = (PullToRefreshListView) findViewById(R.id.list_orders);
		// Mode.BOTH enables both pull-down refresh and pull-up load-more, handled in initViews.
		initPullView(mPullView, PullToRefreshBase.Mode.BOTH);
	}

	@Override
	protected void initData() {
		mListView = mPullView.getRefreshableView();
		mListView.setEmptyView(findViewById(R.id.iv_empty));
		mMergerAdapter = new MergerAdapter();
		mListView.setAdapter(mMergerAdapter);
		// First load: page 1, ten orders, no city filter.
		getOrdersFromServer(mpageIndex, 10, "", "");

	}

	private void getOrdersFromServer(int pageIndex, int pageSize,
			String startCity, String stopCity) {
		// The dialog appears only when the call does not come from a pull gesture.
		if (!isLoadMore && !isRefresh) {
			showProgressDialog("加载中..");
		}
		Api.getInstance().getMarketOrders(pageIndex, pageSize, startCity,
				stopCity, "", "", new VolleyCallBack<OrderBean>(
						OrderBean.class, VolleyCallBack.ARR) {

					@Override
					public void onCallBack(JsonUtils.Result<OrderBean> result) {
						// Ends the pull animation on success and failure alike.
						mPullView.onRefreshComplete();
						if (result.errorCode == JsonUtils.Result.OK) {
							// A refresh replaces the cache; a load-more appends to it.
							if (isRefresh) {
								mMergerOrderHolder.clear();
							}
							List<OrderBean> datas = result.getDataList();
							mMergerOrderHolder.addAll(datas);
							// Resets the display to the whole cache; with ten or fewer cached
							// orders this also asks the server for unfiltered page 1, whose
							// callback notifies the adapter.
							seletorFromMergerOrder(ALL, "", "");
							if (isLoadMore && datas.size() == 0) {
								toast("没有更多了");
							}
							if (isRefresh) {
								toast("刷新成功");
							}
						} else {
							toast(result.errorMsg);
						}
						// Cleared after success and failure alike, so a failed gesture does not
						// keep hiding the dialog on later calls.
						isRefresh = false;
						isLoadMore = false;
						dissProgressDialog();
					}

				});

	}

	/**
	 * Converts a ListView position to an adapter index by removing header rows, e.g. position 1
	 * with one header gives index 0. The index stays in pos so onActivityResult can replace that
	 * row; a header tap leaves pos negative and opens nothing.
	 */
	private void checkMergerOrderDetail(int position) {
		pos = position - mHeadViewCount;
		if (pos >= 0) {
			Intent intent = new Intent(this, MergerOrderAreaDetailActivity.class);
			OrderBean mergerOrderBean = mMergerAdapter.getItem(pos);
			intent.putExtra(MERGER_ORDER, mergerOrderBean);
			startActivityForResult(intent, MERGER_ORDER_DETAIL);
		}
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		findViewById(R.id.tv_search).setOnClickListener(this);
		// mListView is set in initData, so this line depends on initData having run first.
		mHeadViewCount = mListView.getHeaderViewsCount();
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				checkMergerOrderDetail(position);
			}
		});
		mPullView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Both pull handlers stamp the current date and time as the last-updated
						// label before loading.
						String label = DateUtils.formatDateTime(
								getApplicationContext()
										.getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						refreshList();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext()
										.getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Pull-up fetches the next page in whichever mode is active.
						loadMoreResult();
					}
				});
	}

	protected void refreshList() {
		isRefresh = true;
		// The refresh shows page 1 of the unfiltered list, so paging starts again from there.
		mpageIndex = 1;
		// Clearing the search makes later pull-ups page through the unfiltered list again.
		isSeleted = false;
		mListView.postDelayed(new Runnable() {

			@Override
			public void run() {
				// isRefresh makes this callback clear the cache before adding page 1.
				getOrdersFromServer(1, 10, "", "");
			}
		}, 800);
	}

	protected void loadMoreResult() {
		isLoadMore = true;
		// Incremented before the request, so after the first load of page 1 the first pull-up asks
		// for page 2.
		mpageIndex++;
		// With an active search, the stored cities page through server-filtered results instead of
		// the unfiltered list.
		if (isSeleted) {
			seletorOrdersFromServer(mpageIndex, 10, mSeletorStartCity, mSeletorStopCity);
		} else {
			getOrdersFromServer(mpageIndex, 10, "", "");
		}
	}

	/**
	 * Builds the bracketed weight label; heavy goods get the 吨 unit and all other goods m³.
	 */
	private String getGoodWeight(OrderBean mergerOrderBean) {
		if (mergerOrderBean.isHeavyGoodsType()) {
			return "("+getFormatNumber(mergerOrderBean.getWeight(), 0)+"吨)";
		} else {
			return "("+getFormatNumber(mergerOrderBean.getWeight(), 0)+"m³)";
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_search:
			// The chosen cities come back through onActivityResult under request code SEARCH.
			startActivityForResult(new Intent(this, MergerSeleted.class),
					SEARCH);
			break;
		}
	}

	/**
	 * 筛选
	 * 
	 * @param all
	 *            1全部
	 * @param startCity
	 * @param stopCity
	 */
	public void seletorFromMergerOrder(int all, String startCity,
			String stopCity) {
		// Rebuilds the displayed list from the cache for the kind seletorflag derives; e.g.
		// (STARTCITY, "A", "") keeps orders whose source city equals "A", then passes only "A" to
		// the server check.
		mMergerSeletedOrder.clear();
		switch (seletorflag(all, startCity, stopCity)) {
		case ALL:
			mMergerSeletedOrder.addAll(mMergerOrderHolder);
			updateSearchResultFromServer("", "");
			break;
		case STARTCITY:
			for (int i = 0; i < mMergerOrderHolder.size(); i++) {
				OrderBean mergerOrderBean = mMergerOrderHolder.get(i);
				if (mergerOrderBean.getSrcAddressCity().equals(startCity)) {
					mMergerSeletedOrder.add(mergerOrderBean);
				}
			}
			updateSearchResultFromServer(startCity, "");
			break;
		case STOPCITY:
			for (int i = 0; i < mMergerOrderHolder.size(); i++) {
				OrderBean mergerOrderBean = mMergerOrderHolder.get(i);
				if (mergerOrderBean.getDesAddressCity().equals(stopCity)) {
					mMergerSeletedOrder.add(mergerOrderBean);
				}
			}
			updateSearchResultFromServer("", stopCity);
			break;
		case STARTCITY_STOPCITY:
			for (int i = 0; i < mMergerOrderHolder.size(); i++) {
				OrderBean mergerOrderBean = mMergerOrderHolder.get(i);
				if (mergerOrderBean.getDesAddressCity().equals(stopCity)
						&& mergerOrderBean.getSrcAddressCity().equals(
								startCity)) {
					mMergerSeletedOrder.add(mergerOrderBean);
				}
			}
			updateSearchResultFromServer(startCity, stopCity);
			break;
		// A -1 from seletorflag lands here and leaves the displayed list empty.
		default:
			break;
		}
		// Skipped when a filtered server request was just started, since its callback notifies,
		// and while the adapter is not yet created.
		if (mMergerAdapter != null && !isUpdateSearch) {
			mMergerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 如果本地的筛选结果比较小时从服务器获取数据
	 * 
	 * @param startCity
	 * @param stopCity
	 */
	private void updateSearchResultFromServer(String startCity, String stopCity) {
		// Five local matches, for example, trigger a server request for page 1; eleven are shown
		// as they are, and isUpdateSearch is cleared so the caller notifies.
		if (mMergerSeletedOrder.size() <= 10) {
			isUpdateSearch = true;
			seletorOrdersFromServer(1, 10, startCity, stopCity);
		} else {
			isUpdateSearch = false;
		}
	}

	/**
	 * 筛选去服务器获取订单
	 * 
	 * @param pageIndex
	 * @param pageSize
	 * @param startCity
	 * @param stopCity
	 */
	private void seletorOrdersFromServer(int pageIndex, int pageSize, String startCity,
			String stopCity) {
		// Only a load-more suppresses the dialog here; isRefresh is not checked.
		if (!isLoadMore) {
			showProgressDialog("加载中..");
		}
		Api.getInstance().getMarketOrders(pageIndex, pageSize, startCity, stopCity, "", "",

				new VolleyCallBack<OrderBean>(OrderBean.class, VolleyCallBack.ARR) {

					@Override
					public void onCallBack(JsonUtils.Result<OrderBean> result) {
						mPullView.onRefreshComplete();
						// A first-page response replaces the local matches, while a load-more
						// response appends to them. A failed response keeps them.
						if (!isLoadMore && result.errorCode == JsonUtils.Result.OK) {
							mMergerSeletedOrder.clear();
						}
						if (result.errorCode == JsonUtils.Result.OK) {
							List<OrderBean> datas = result.getDataList();
							if (isLoadMore && datas.size() == 0) {
								toast("没有更多了");
							}
							if (!datas.isEmpty()) {
								mMergerSeletedOrder.addAll(datas);
							}
						} else {
							toast(result.errorMsg);
						}
						// Notifies on every response, failures included, so the list matches
						// whatever mMergerSeletedOrder now holds.
						if (mMergerAdapter != null) {
							mMergerAdapter.notifyDataSetChanged();
						}
						// Only isLoadMore is cleared here; isRefresh is left to the unfiltered
						// callback.
						isLoadMore = false;
						dissProgressDialog();
					}
				});

	}

	/**
	 * all must be ALL for the unfiltered case and anything else for a city filter. For example, (2,
	 * "A", "") gives STARTCITY. Any other combination returns -1, and the caller then leaves the
	 * displayed list empty.
	 */
	private int seletorflag(int all, String startCity, String StopCity) {
		if ((all == ALL) && isEmpty(startCity) && isEmpty(StopCity)) {
			return ALL;
		} else if ((all != ALL) && !isEmpty(startCity) && isEmpty(StopCity)) {
			return STARTCITY;
		} else if ((all != ALL) && isEmpty(startCity) && !isEmpty(StopCity)) {
			return STOPCITY;
		} else if (all != ALL && !isEmpty(startCity) && !isEmpty(StopCity)) {
			return STARTCITY_STOPCITY;
		}
		return -1;
	}

	/**
	 * Treats null and "" alike as empty.
	 */
	private boolean isEmpty(String str) {
		return TextUtils.isEmpty(str);
	}


	/**
	 * Adapter over mMergerSeletedOrder; item ids are simply positions.
	 */
	class MergerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mMergerSeletedOrder.size();
		}

		@Override
		public OrderBean getItem(int position) {
			return mMergerSeletedOrder.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "InflateParams", "NewApi" })
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Rows are inflated only when no recycled view is supplied, so every field below is
			// set on each call to avoid stale data.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_merger_order_list, null);
			}
			TextView outSetTv = ViewHolderUtils.get(convertView,
					R.id.tv_outSet);
			TextView destinationTv = ViewHolderUtils.get(
					convertView, R.id.tv_destination);
			TextView goodType = ViewHolderUtils.get(convertView,
					R.id.tv_goods_type);
			TextView measureCode = ViewHolderUtils.get(convertView,
					R.id.tv_measurecode);
			TextView departTimeTv = ViewHolderUtils.get(convertView,
					R.id.tv_departTime);
			TextView partenerTv = ViewHolderUtils.get(convertView,
					R.id.tv_partener);
			TextView goodNameTv = ViewHolderUtils.get(convertView,
					R.id.tv_goods_name);

			TextView goodWeightTv = ViewHolderUtils.get(convertView,
					R.id.tv_goods_weight);

			TextView joinTv = ViewHolderUtils.get(convertView,
					R.id.tv_check);

			OrderBean orderBean = getItem(position);
			outSetTv.setText(orderBean.getSrcAddressCity());
			destinationTv.setText(orderBean.getDesAddressCity());
			goodType.setText(orderBean.isHeavyGoodsType() ? "重货" : "轻货");
			// setSelected drives the label's state-based styling; heavy goods and full-vehicle
			// prices are the selected states.
			goodType.setSelected(orderBean.isHeavyGoodsType());
			measureCode.setText(orderBean.isFullPrice() ? "整车" : "零担");
			measureCode.setSelected(orderBean.isFullPrice());
			departTimeTv.setText(getServerTime(orderBean.getDeliveryTime())
					+ "发车");
			goodNameTv.setText("货物名称:"+orderBean.getGoodsName());
			goodWeightTv.setText(getGoodWeight(orderBean));
			partenerTv.setText("发起人:"+orderBean.getSrcAddressUserName());
			// Quoted orders show plain red text without a background; others get the blue drawable
			// and mCheckTextColor. Both branches set all three properties because the view may be
			// recycled.
			if (orderBean.isQuoted()) {
				joinTv.setBackground(null);
				joinTv.setText("已报价");
				joinTv.setTextColor(getResources().getColor(R.color.red));
			} else {
				joinTv.setBackground(getResources().getDrawable(
						R.drawable.seletor_frame_blue_click_all_blue));
				joinTv.setText("抢单");
				joinTv.setTextColor(mCheckTextColor);
			}
			joinTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// checkMergerOrderDetail subtracts mHeadViewCount, so position + 1 lands back
					// on this row when that count is 1.
					checkMergerOrderDetail(position + 1);
				}
			});
			return convertView;
		}

	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null result Intent is ignored, and resultCode is not checked.
		if (data != null) {
			if (requestCode == MERGER_ORDER_DETAIL) {
				OrderBean mergerOrder = data.getParcelableExtra(MERGER_ORDER);
				// pos is -1 until a row has been opened.
				if (pos != -1) {
					// The row recorded in pos is changed, and the same order in the cache.
					mMergerSeletedOrder.set(pos, mergerOrder);
					for (int i = 0; i < mMergerOrderHolder.size(); i++)
						if (mMergerOrderHolder.get(i).getOrderId().equals(mergerOrder.getOrderId())) mMergerOrderHolder.set(i, mergerOrder);
					mMergerAdapter.notifyDataSetChanged();
				}
			}
			if (requestCode == SEARCH) {
				searchInfo(data);
			}
		}
	}

	private void searchInfo(Intent data) {
		// Set before filtering so that later load-more pages use the chosen cities, from page 1 on.
		isSeleted = true;
		mpageIndex = 1;
		// "不限" marks no city choice, and exactly one of the four checks below matches, storing the
		// cities for load-more and filtering the cache. A null extra counts as a chosen city, and
		// two nulls make seletorflag return -1.
		String startCity = data.getStringExtra("start_city");
		String stopCity = data.getStringExtra("stop_city");
		// isSeleted stays true even here, so load-more goes through seletorOrdersFromServer with
		// empty cities.
		if ("不限".equals(startCity) && "不限".equals(stopCity)) {
			initSeletorValue("","");
			seletorFromMergerOrder(ALL, "", "");
		}
		if (!"不限".equals(startCity) && "不限".equals(stopCity)) {
			initSeletorValue(startCity,"");
			seletorFromMergerOrder(STARTCITY, startCity, "");
		}
		if ("不限".equals(startCity) && !"不限".equals(stopCity)) {
			initSeletorValue("",stopCity);
			seletorFromMergerOrder(STOPCITY, "", stopCity);
		}
		if (!"不限".equals(startCity) && !"不限".equals(stopCity)) {
			initSeletorValue(startCity,stopCity);
			seletorFromMergerOrder(STARTCITY_STOPCITY, startCity, stopCity);
		}

	}

	/**
	 * Kept for loadMoreResult, which reuses them for later filtered pages.
	 */
	private void initSeletorValue(String startCity, String stopCity) {
		mSeletorStartCity = startCity;
		mSeletorStopCity = stopCity;
	}
	
}
