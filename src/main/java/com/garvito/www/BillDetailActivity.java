/*
 * Shows a paged, pull-to-refresh list of withdrawal and income records, fetched from Api ten at a
 * time. findViews must set the pull view before initViews wires up its adapter and listeners, and
 * initData then loads the first page. Pulling down sets isRefresh and resets mIndex, so the
 * callback replaces mDrawMoneys. Pulling up sets isLoadMore and requests the next index, so the
 * callback appends instead. A page shorter than 10 switches the mode to PULL_FROM_START, which
 * turns off pull-up, and tapping a row opens WithDrawDetailActivity with that record.
 */
package com.garvito.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cylelio.utils.CurstomUtils;
import com.cylelio.utils.JsonUtils;
import com.cylelio.utils.ViewHolderUtils;
import com.cylelio.volley.VolleyCallBack;
import com.garvito.www.api.Api;
import com.garvito.www.basic.BasicActivity;
import com.garvito.www.bean.DrawMoneyBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 账目信息
 * 
 */
public class BillDetailActivity extends BasicActivity {
	private PullToRefreshListView mDrawMoneyPtr;
	private ListView mDrawMoneyLv;

	/**
	 * Set by the pull listeners and cleared at the end of every callback. isRefresh makes the
	 * callback clear the list first and keeps the progress dialog hidden; isLoadMore allows the
	 * "no more" toast.
	 */
	private boolean isRefresh, isLoadMore;
	// 上拉下拉加载更多
	private DrawMoneyAdapter mDrawAdapter;
	/**
	 * Backing list shared by the adapter and the item click handler; only the network callback
	 * changes its contents.
	 */
	ArrayList<DrawMoneyBean> mDrawMoneys = new ArrayList<>();
	/**
	 * Page index sent to the API. It is 1 on the first load and after a pull-down, and each
	 * pull-up raises it by one, e.g. 1, 2, 3.
	 */
	private int mIndex = 1;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_my_count;
	}

	@Override
	protected void findViews() {
		mDrawMoneyPtr = (PullToRefreshListView) findViewById(R.id.draw_money_list);
		mDrawMoneyLv = mDrawMoneyPtr.getRefreshableView();
	}

	@Override
	public void initPullView(PullToRefreshListView pullView,
			PullToRefreshBase.Mode finalMode) {
		// BOTH is set first so the label proxies below reach both the header and footer layouts;
		// the requested finalMode is applied afterwards.
		pullView.setMode(PullToRefreshBase.Mode.BOTH);
		// 上拉下拉提示
		ILoadingLayout startLabels = pullView.getLoadingLayoutProxy(true,
				false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("放开手立即刷新...");// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = pullView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载更多...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在加载...");// 加载时
		endLabels.setReleaseLabel("放开手立即加载...");// 上拉达到一定距离时，显示的提示
		pullView.setMode(finalMode);
	}

	@Override
	protected void initData() {
		initProgressDialog(this);
		getDrawMoneyFromServer(1, 10);
	}

	private void getDrawMoneyFromServer(int startIndex, int stopIndex) {
		if (!isRefresh) {
			showProgressDialog("正在加载中...");
		}

		Api.getInstance().getWithDrawsAndIncome(startIndex, stopIndex,
				new VolleyCallBack<DrawMoneyBean>(DrawMoneyBean.class,
						VolleyCallBack.ARR) {

					@Override
					public void onCallBack(JsonUtils.Result<DrawMoneyBean> result) {
						// Runs before the error check so the pull spinner stops whether or not the
						// request succeeded.
						mDrawMoneyPtr.onRefreshComplete();
						dissProgressDialog();
						if (result.errorCode == JsonUtils.Result.OK) {
							if (isRefresh) {
								mDrawMoneys.clear();
							}

							List<DrawMoneyBean> dataList = result.getDataList();
							mDrawMoneys.addAll(dataList);
							// A full page of 10 means more may exist, so pull-up stays enabled; a
							// page of 7, for example, leaves only pull-down available.
							if (dataList.size() == 10) {
								mDrawMoneyPtr
										.setMode(PullToRefreshBase.Mode.BOTH);
							} else {
								mDrawMoneyPtr
										.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
							if (mDrawAdapter != null) {
								mDrawAdapter.notifyDataSetChanged();
							}
							if (isLoadMore && dataList.size() == 0) {
								BillDetailActivity.this.toast("没有更多了");
							}

						} else {
							toast(result.errorMsg);
						}

						// Both flags are reset after every response, success or error, so a fetch
						// not started by a pull shows the dialog and appends.
						isRefresh = false;
						isLoadMore = false;
					}

				});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		initPullView(mDrawMoneyPtr, PullToRefreshBase.Mode.BOTH);

		mDrawAdapter = new DrawMoneyAdapter();
		mDrawMoneyLv.setAdapter(mDrawAdapter);

		mDrawMoneyLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// ListView positions include header views, so these are subtracted to index
				// mDrawMoneys; a tap on a header gives a negative value and is ignored.
				position = position - mDrawMoneyLv.getHeaderViewsCount();
				if(position > -1){
					DrawMoneyBean drawMoneyBean = mDrawMoneys.get(position);
	                Intent intent = new Intent(BillDetailActivity.this , WithDrawDetailActivity.class);
	                intent.putExtra("withdrawmoneydetail" , drawMoneyBean);
				    startActivity(intent);
				}
			}
		});

		mDrawMoneyPtr
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext()
										.getApplicationContext(), System
										.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// 显示最后更新的时间
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);

						isRefresh = true;
						mIndex = 1;
						// The fetch runs after 800 ms. isRefresh is already set by then, so the
						// dialog stays hidden and the callback replaces the list.
						mDrawMoneyPtr.postDelayed(new Runnable() {
							@Override
							public void run() {
								getDrawMoneyFromServer(1, 10);
							}
						}, 800);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext()
										.getApplicationContext(), System
										.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// 显示最后更新的时间
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);

						loadMoreResult();
					}
				});
	}

	private void loadMoreResult() {
		isLoadMore = true;
		// The index is raised before the request, so the first pull-up asks for index 2 with 10 as
		// the second argument.
		mIndex = mIndex + 1;
		getDrawMoneyFromServer(mIndex, 10);
	}

	/**
	 * Renders each record of mDrawMoneys, reusing convertView when given and looking up child
	 * views through ViewHolderUtils.
	 */
	class DrawMoneyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDrawMoneys.size();
		}

		@Override
		public DrawMoneyBean getItem(int position) {
			return mDrawMoneys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		@SuppressLint("ViewHolder")
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_draw_money_lv, null);
			}

			TextView mTimeTv = ViewHolderUtils.get(convertView, R.id.tv_time);
			TextView mPriceTv = ViewHolderUtils.get(convertView, R.id.tv_price);
			TextView mHintTv = ViewHolderUtils.get(convertView, R.id.tv_hint);

			DrawMoneyBean drawMoney = getItem(position);
			mTimeTv.setText(CurstomUtils.getInstance().formateDataDetail(
					drawMoney.getCreateTime()));

			// Income rows get a plus sign and a fixed success label. Other rows get a minus sign
			// and a label from status: 1 succeeded, 0 processing, any other value failed.
			if (drawMoney.isIncome()) {
				mHintTv.setText("交易成功");
				mPriceTv.setText("+"
						+ CurstomUtils.getInstance().forNumber(
								drawMoney.getMoney(), 2, 2));
			} else {
				mPriceTv.setText("-"
						+ CurstomUtils.getInstance().forNumber(
								drawMoney.getMoney(), 2, 2));
				if (drawMoney.getStatus() == 1) {
					mHintTv.setText("提现成功");
				} else if (drawMoney.getStatus() == 0) {
					mHintTv.setText("处理中");
				} else {
					mHintTv.setText("提现失败");
				}
			}

			return convertView;
		}
	}

}
