/*
 * Shows a driver's orders page by page from the server, filtered by a status tab, and gives each
 * row the action buttons that fit the order's state. initData picks the starting tab from intent
 * extras and loads page 1. Tab clicks, pull-down, pull-up, payment collection and broadcasts all
 * go through getOrdersFromServer, whose callback reads the isClick, isRefresh and isLoadMore flags
 * to decide whether mOrders is replaced or appended to, then resets them. Row actions call Api
 * methods whose callbacks write the server's updated order back into mOrders at the row's index
 * and refresh the adapter. An AMap location fix is stored through DBApi, and updateLocation reuses
 * it while it is under an hour old.
 */
package com.garvito.www;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.cylelio.dialog.MaterialDialog;
import com.cylelio.utils.CurstomUtils;
import com.cylelio.utils.JsonUtils.Result;
import com.cylelio.utils.ShareUtils;
import com.cylelio.utils.ViewHolderUtils;
import com.cylelio.volley.VolleyCallBack;
import com.garvito.www.api.Api;
import com.garvito.www.api.DBApi;
import com.garvito.www.basic.BasicActivity;
import com.garvito.www.bean.OrderBean;
import com.garvito.www.dialog.DriverAdjustWeight;
import com.garvito.www.hx.helper.NotificationHelper;
import com.garvito.www.utils.ShakeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements AMapLocationListener so that initMap can register this activity and receive fixes in
 * onLocationChanged; until removeUpdates runs in onPause, those fixes keep arriving.
 */
@SuppressLint("InflateParams")
public class MyOrderListActivity extends BasicActivity implements AMapLocationListener {

	/**
	 * Request codes for the two child activities. onActivityResult acts only on
	 * REQUEST_KEY_ADJUST_WEIGHT, where it writes the returned order back into mOrders.
	 */
	protected static final int REQUEST_KEY_ORDER_DETAIL = 1;
	private static final int REQUEST_KEY_ADJUST_WEIGHT = 2;
	private ListView mListView;
	/**
	 * Backs OrderAdapter, so an index here is a row position minus the list's header count. Whole
	 * pages are cleared or appended in getOrdersFromServer, and single entries are replaced by
	 * action callbacks and broadcasts.
	 */
	private ArrayList<OrderBean> mOrders = new ArrayList<OrderBean>();
	/**
	 * Set to true just before a pull-down load. The load callback reads it to clear the list and
	 * show the refresh toast, then resets it to false.
	 */
	private boolean isRefresh;
	/**
	 * Set by loadMoreResult. When the next page comes back empty, the callback shows the no-more
	 * toast.
	 */
	private boolean isLoadMore;
	private boolean isMsgBroad;
	private OrderAdapter mOrderAdapter;
	private PullToRefreshListView mPullView;
	private TextView mEmptyHint;
	private TextView mAlltv;
	private TextView mBeforeDrivedTv;
	private TextView mTransportingTv;
	private TextView mWaitingAccpteTv;
	private TextView mClosedTv;
	private LinearLayout mLinearLayout;
	/**
	 * Eight dp converted to pixels. It is cached in getLayoutResId and used as the gap unit in the
	 * button and margin sizes inside getView.
	 */
	private int mEightdp;
	/**
	 * Status filter sent with every page request; it always holds one of the five constants
	 * declared below. Assign it before calling getOrdersFromServer, because the request reads the
	 * field at call time.
	 */
	private String type = "All";
	/**
	 * Width of one action button, so that four buttons and five 8 dp gaps fill the screen.
	 * Example: a 1080 px screen with an 8 dp value of 24 px gives (1080 - 120) / 4 = 240 px.
	 */
	private int btnWidth;
	/**
	 * True between onResume and onPause. onRecieve uses it to decide whether a pushed order change
	 * is shown with a short progress delay or applied at once.
	 */
	private boolean isActive;
	// 定位需要的参数
	private LocationManagerProxy mLocationManagerProxy;
	/**
	 * Last coordinates used for uploads. Both being exactly 0 means no fix yet, and updateLocation
	 * then skips the upload.
	 */
	private double longitude;
	private double latitude;
	/**
	 * Becomes true on the first successful AMap fix. After that, onLocationChanged ignores further
	 * fixes and needLocation starts checking the stored fix.
	 */
	private boolean hasLocat = false;
	boolean isPost = true;
	private final String ALL = "All";
	private final String BEFORE_TRANSPORT = "BeforeTransport";
	private final String TRANSPORTING = "Transporting";
	private final String RECEIVING_GOODS = "ReceivingGoods";
	private final String CLOSED = "Closed";
	/**
	 * When true, the next load shows a progress dialog and its result replaces mOrders instead of
	 * being appended. It starts out true so that the first load from initData behaves like a tab
	 * click.
	 */
	protected boolean isClick = true;
	/**
	 * One-based page number. It is reset to 1 whenever the filter changes or the list is
	 * refreshed, and raised by one on each pull-up.
	 */
	private int mPageIndex = 1;

	/**
	 * Besides returning the layout, it caches mEightdp and btnWidth from the device width so that
	 * getView can size the row widgets without recomputing them.
	 */
	@Override
	protected int getLayoutResId() {
		int deviceWidth = getDeviceWidth();
		mEightdp = CurstomUtils.getInstance().dip2px(this, 8);
		btnWidth = (deviceWidth - mEightdp * 5) / 4;
		return R.layout.activity_order_data;
	}

	@Override
	protected void findViews() {
		mPullView = (PullToRefreshListView) findViewById(R.id.list_orders);
		// Only pull-down is enabled at first. The load callback switches to both directions after
		// a full page arrives, which turns on pull-up paging.
		initPullView(mPullView, Mode.PULL_FROM_START);
		mListView = mPullView.getRefreshableView();
		mLinearLayout = (LinearLayout) findViewById(R.id.ll_container);
		// The list shows the iv_empty view by itself whenever the adapter reports zero rows.
		mListView.setEmptyView(findViewById(R.id.iv_empty));
		mEmptyHint = (TextView) findViewById(R.id.tv_empty_hint);
		mAlltv = (TextView) findViewById(R.id.tv_all);
		mBeforeDrivedTv = (TextView) findViewById(R.id.tv_drived);
		mTransportingTv = (TextView) findViewById(R.id.tv_driving);
		mWaitingAccpteTv = (TextView) findViewById(R.id.tv_waiting_accpetd);
		mClosedTv = (TextView) findViewById(R.id.tv_closed);
	}

	@Override
	protected void initData() {
		initProgressDialog(this);
		// On a fresh activity hasLocat is still false, so needLocation returns true here and
		// location updates start.
		if (needLocation()) {
			initMap();
		}
		Intent intent = getIntent();
		// KEY_FLAG_HOME is checked first. MYORDER_HISTIRY is consulted only when that flag matches
		// none of the three known values, and any other case falls back to the All tab.
		String flag = intent.getStringExtra("KEY_FLAG_HOME");
		String myorderFlag = intent.getStringExtra("MYORDER_HISTIRY");
		if ("KEY_ZHUANGCHE".equals(flag)) {
			type = BEFORE_TRANSPORT;
			// The index given to setSelected is the child position inside ll_container, so the tab
			// order in the layout must match indexes 0 to 4 used here and in the click handlers.
			setSelected(1);
		} else if ("KEY_ARRIVED".equals(flag)) {
			type = TRANSPORTING;
			setSelected(2);
		} else if ("KEY_GETMONEY".equals(flag)) {
			type = RECEIVING_GOODS;
			setSelected(3);
		} else if ("MYPURSE_ACTIVITY".equals(myorderFlag)) {
			type = CLOSED;
			setSelected(4);
		} else {
			type = ALL;
			setSelected(0);
		}
		// isClick still has its initial true value here, so this first load shows the dialog and
		// starts from an empty list.
		getOrdersFromServer(mPageIndex, 10);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		mOrderAdapter = new OrderAdapter();
		mListView.setAdapter(mOrderAdapter);

		// Each tab handler follows the same steps: isClick makes the callback clear the list, the
		// page goes back to 1, and type is set before the request reads it. The relative order of
		// setSelected and the type assignment does not matter.
		mAlltv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isClick = true;
				setSelected(0);
				type = ALL;
				mPageIndex = 1;
				getOrdersFromServer(mPageIndex, 10);
			}
		});
		mBeforeDrivedTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isClick = true;
				type = BEFORE_TRANSPORT;
				setSelected(1);
				mPageIndex = 1;
				getOrdersFromServer(mPageIndex, 10);
			}
		});
		mTransportingTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isClick = true;
				setSelected(2);
				mPageIndex = 1;
				type = TRANSPORTING;
				getOrdersFromServer(mPageIndex, 10);
			}
		});
		mWaitingAccpteTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isClick = true;
				setSelected(3);
				mPageIndex = 1;
				type = RECEIVING_GOODS;
				getOrdersFromServer(mPageIndex, 10);
			}
		});
		mClosedTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isClick = true;
				setSelected(4);
				mPageIndex = 1;
				type = CLOSED;
				getOrdersFromServer(mPageIndex, 10);
			}
		});

		// Pull-down reloads page 1 through refreshList, and pull-up fetches the next page through
		// loadMoreResult. Both first stamp the current date and time as the last-updated label.
		mPullView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext().getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Do work to refresh the list here.
				refreshList();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext().getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadMoreResult();
			}
		});
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The pull-to-refresh list adds header views, so the adapter index is the clicked
				// position minus the header count. A negative result means a header was tapped,
				// and nothing opens.
				int headerCount = mListView.getHeaderViewsCount();
				int pos = position - headerCount;
				if (pos >= 0) {
					OrderBean order = mOrders.get(pos);
					Intent intent = new Intent(MyOrderListActivity.this,
							MyOrderDetailActivity.class);
					intent.putExtra("order", order);
					// The index goes along with the order as KEY_CLICK_KEY, the same key
					// onActivityResult reads for the weight-adjust result.
					intent.putExtra("KEY_CLICK_KEY", pos);
					startActivityForResult(intent, REQUEST_KEY_ORDER_DETAIL);
				}
			}
		});

		findViewById(R.id.iv_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MyOrderListActivity.this.finish();
			}
		});
	}

	/**
	 * isRefresh is set at once, but the page reset and the request run 800 ms later on the list's
	 * message queue. The callback then clears the list and shows the refresh toast.
	 */
	protected void refreshList() {
		isRefresh = true;
		mListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPageIndex = 1;
				getOrdersFromServer(mPageIndex, 10);
			}
		}, 800);
	}

	/**
	 * Only a weight-adjust result that carries data is handled. The returned order replaces the
	 * entry at the index that was sent out in showDialogForAdjustWeight.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null && requestCode == REQUEST_KEY_ADJUST_WEIGHT) {
			OrderBean order = data.getParcelableExtra("ORDER_ADJUSTWEIGHT");
			// A missing index defaults to 0. The size check skips the replacement when the list
			// now has fewer entries than that index, for example after a reload while the child
			// activity was open.
			int clickPos = data.getIntExtra("KEY_CLICK_KEY", 0);// 点击item索引
			if (clickPos < mOrders.size()) {
				mOrders.set(clickPos, order);
			}
			mOrderAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The page number is raised before the request is sent. Example: after the first page, a
	 * pull-up asks for page 2, and the callback appends it because isClick and isRefresh are
	 * false.
	 */
	protected void loadMoreResult() {
		isLoadMore = true;
		mPageIndex += 1;
		getOrdersFromServer(mPageIndex, 10);
	}

	/**
	 * 设置选中按钮
	 * 
	 * @param index
	 */
	private void setSelected(int index) {
		int count = mLinearLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = mLinearLayout.getChildAt(i);
			view.setSelected(i == index);
		}
	}

	/**
	 * pageIndex is 1-based; every caller passes a pageSize of 10.
	 */
	private void getOrdersFromServer(int pageIndex, int pageSize) {
		Log.e("mPageIndex", mPageIndex + "");
		if (isClick) {
			showProgressDialog("加载中..");
		}
		Api.getInstance().getOrdersByUserCode(pageIndex, pageSize, "", type,
				new VolleyCallBack<OrderBean>(OrderBean.class, VolleyCallBack.ARR) {
					@Override
					public void onCallBack(Result<OrderBean> result) {
						// Stops the pull indicator on every outcome before the result is looked
						// at.
						mPullView.onRefreshComplete();
						// Only Result.OK takes the data path. The server's "no data" reply
						// is recognised by its message text, not by a code.
						if (result.errorCode == Result.OK) {
							// A refresh or a tab-style load replaces the list. A plain pull-up
							// keeps the rows already loaded and appends the new page after them.
							if (isRefresh || isClick) {
								mOrders.clear();
							}
							List<OrderBean> datas = result.getDataList();
							mOrders.addAll(datas);
							// Runs over the whole list after each load, including orders from
							// earlier pages, not just the page that was just added.
							saveOrderMergers();
							// A full page of 10 suggests there may be more, so pull-up stays on; a
							// shorter page turns it off. Example: 23 orders load as 10, 10 and 3,
							// and after the third page only pull-down remains.
							if (datas.size() == 10) {
								mPullView.setMode(Mode.BOTH);
							} else {
								mPullView.setMode(Mode.PULL_FROM_START);
							}
							mOrderAdapter.notifyDataSetChanged();
							// The empty-list hint text is changed only when a refresh returns no
							// orders.
							if (isRefresh && datas.size() == 0) {
								mEmptyHint.setText("您目前还没有订单");
							}

							if (isLoadMore && datas.size() == 0) {
								toast("没有更多了");
							}

							if (isRefresh) {
								toast("刷新成功");
							}
						} else if ("服务器找不到相关数据".equals(result.errorMsg)) {
							if (isMsgBroad) {
								toast("取消订单成功,订单删除");
							} else {
								toast("您目前还没有订单");
							}
						} else {
							mEmptyHint.setText(result.errorMsg);
							toast(result.errorMsg);
						}
						// All three flags are cleared after every reply, whatever the outcome, so
						// the next load appends without a dialog unless a caller sets a flag
						// again.
						isClick = false;
						isLoadMore = false;
						isRefresh = false;
						dissProgressDialog();
					}
				});
	}

	/**
	 * Calls saveMergers on every loaded order in list order. What that call stores is up to
	 * OrderBean.
	 */
	protected void saveOrderMergers() {
		for (int i = 0; i < mOrders.size(); ++i) {
			OrderBean order = mOrders.get(i);
			order.saveMergers();
		}
	}

	/**
	 * 装车矫正重量弹出对话框
	 * 
	 * @param order
	 */
	private void showDialogForAdjustWeight(int position, OrderBean order) {
		// The row index travels with the order and comes back in the result, where
		// onActivityResult uses it to put the adjusted order into mOrders.
		Intent intent = new Intent(this, DriverAdjustWeight.class);
		intent.putExtra("KEY_CLICK_KEY", position);
		intent.putExtra("KEY_WEIGHT_CONFIRM_ORDEBEAN", order);
		startActivityForResult(intent, REQUEST_KEY_ADJUST_WEIGHT);
	}

	@Override
	public void onActionModeFinished(ActionMode mode) {
		super.onActionModeFinished(mode);
	}

	/**
	 * 得到货物型号
	 * 
	 * @param order
	 * @return
	 */
	private String getGoodType(OrderBean order) {
		// Any goods type other than WEIGHT gets the second label, and that includes null, because
		// the comparison starts from the constant.
		return "WEIGHT".equals(order.getGoodsType()) ? "重货" : "轻货";
	}

	private void showPayStatus(LinearLayout mIsPayll, TextView mPayStatusTv,
			LinearLayout mPayMoneyll, TextView mPayTypeTv, OrderBean order) {
		// The payment-amount row is always shown here, but the paid row only when the order is
		// paid. getView hides both rows before binding, so they appear only for the statuses that
		// call this method.
		mPayMoneyll.setVisibility(View.VISIBLE);
		if (order.isPay()) {
			mIsPayll.setVisibility(View.VISIBLE);
			mPayStatusTv.setText(order.getTotalAmount() + "元");
		}
		// The three payment-type checks are independent, so if more than one flag is set the last
		// match, Alipay, decides the text.
		if (order.isPayOffline()) {
			mPayTypeTv.setText("线下支付");
		}
		if (order.isPayWeiXin()) {
			mPayTypeTv.setText("微信支付");
		}
		if (order.isPayZhifubao()) {
			mPayTypeTv.setText("支付宝支付");
		}
	}

	private long getDifferTime(OrderBean order) {
		String createTime = order.getUpdateDate();
		// Drops the first six and last two characters of the update date and parses what is left
		// as epoch milliseconds.
		String servicetime = createTime.substring(6, createTime.length() - 2);// 订单创建时间
		// Elapsed seconds since that time. Example: 600,000 ms between then and now gives 600 s. A
		// stored conflict of 30 is subtracted directly from this, giving 570.
		long create = (System.currentTimeMillis() - Long.valueOf(servicetime)) / 1000;// 订单创建总共过去了多长时间
		long timeConflict = DBApi.getInstance().readTimeConflict(getApplicationContext());// 服务器和本地时间冲突时间
		if (timeConflict != 0) {// 如果不为0表示有冲突
			create = create - timeConflict;
		}

		return create;
	}

	private String getMeasureMethod(String measureMethod) {// 获取货物的计算方式
		// ALL maps to the first label, and every other value, including null, maps to the second.
		return "ALL".equals(measureMethod) ? "整车" : "零担";
	}

	/**
	 * Builds a dialog for the sender's cancel request that can either agree or refuse. The cancel
	 * button's own text serves as the dialog's mode: while it reads 拒绝, the reason field is hidden
	 * and confirm agrees to the cancellation; otherwise confirm sends a refusal with the typed
	 * reason.
	 */
	private void recieveCustomerApplyCancelOrder(final int position, final OrderBean order) {
		View view = getLayoutInflater().inflate(R.layout.layout_driver_apply_cancel_order,null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText(order.getSrcAddressUserName() + "请求取消订单");
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		tv_content.setText("申请理由:" + order.getReason());
		final MaterialDialog dialog = new MaterialDialog.Builder(this).customView(view, false).build();
		final TextView cancelBtn = (TextView) view.findViewById(R.id.tv_cancel);
		final TextView confirmBtn = (TextView) view.findViewById(R.id.tv_confirm);
		final EditText reasonText = (EditText) view.findViewById(R.id.et_reason);
		addEditText(reasonText);// 添加进EdittextList,以关闭键盘
		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideInputSoft();
				// Pressing cancel toggles between the two modes, showing or hiding the reason
				// field and relabelling both buttons to match.
				if (!cancelBtn.getText().toString().equals("拒绝")) {
					reasonText.setVisibility(View.GONE);
					cancelBtn.setText("拒绝");
					confirmBtn.setText("确认");
				} else {
					reasonText.setVisibility(View.VISIBLE);
					cancelBtn.setText("取消");
					confirmBtn.setText("发送");
				}
			}
		});
		confirmBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputSoft();
				String str = cancelBtn.getText().toString();
				// A dialog private to this request is created instead of the shared progress
				// dialog, and it is cancelled in whichever callback runs.
				final ProgressDialog progress = new ProgressDialog(MyOrderListActivity.this);
				progress.setCanceledOnTouchOutside(false);
				progress.setMessage("正请求中...");
				if (str.equals("拒绝")) {
					dialog.dismiss();
					progress.show();
					Api.getInstance().getDriveAgreeCancelOrder(order.getOrderId(),order.getRec(), new VolleyCallBack<OrderBean>(OrderBean.class,VolleyCallBack.OBJ) {

						@Override
						public void onCallBack(Result<OrderBean> result) {
							if (result.errorCode == Result.OK) {
								// position is the row index captured when the row was bound. The
								// server's updated order replaces that entry, and the change is
								// then passed to DBApi and pending order notifications are
								// cleared.
								mOrders.set(position, result.getData());
								toast("同意取消订单成功");
								mOrderAdapter.notifyDataSetChanged();
								DBApi.getInstance().notifyOrderStatusChange(getApplicationContext(), result.getData(), false);
								NotificationHelper.cancelAllOrdernotify(getApplicationContext());
							} else {
								toast(result.errorMsg);
							}
							progress.cancel();
						}

					});
				} else {
					String reason = reasonText.getText().toString().trim();
					// An empty or whitespace-only reason gets a toast and leaves the dialog open,
					// and no request is sent.
					if (reason.length() == 0) {
						toast("请输入拒绝理由");
					} else {
						dialog.dismiss();
						progress.show();
						Api.getInstance().getDriveRefuseCancelOrder(order.getOrderId(), order.getRec(), reason, 
								new VolleyCallBack<OrderBean>(OrderBean.class,VolleyCallBack.OBJ) {

									@Override
									public void onCallBack(Result<OrderBean> result) {
										if (result.errorCode == Result.OK) {
											mOrders.set(position, result.getData());
											mOrderAdapter.notifyDataSetChanged();
											toast("发送成功");
											DBApi.getInstance().notifyOrderStatusChange(getApplicationContext(), result.getData(), false);
											NotificationHelper.cancelAllOrdernotify(getApplicationContext());
										} else {
											toast(result.errorMsg);
										}
										progress.cancel();
									}
								});
					}
				}
			}
		});
		dialog.show();
	}

	private String getTotalWeight(OrderBean order) {// 重货 单位:吨 轻货:单位体积
		// The unit follows the goods type, the same way getGoodType decides. Example: a WEIGHT
		// order with 12.5 shows 12.5 followed by 吨, and any other type shows 12.5 followed by m³.
		return "WEIGHT".equals(order.getGoodsType()) ? String.valueOf(order.getTotalWeight()) + "吨" : String.valueOf(order.getTotalWeight()) + "m³";

	}

	/**
	 * 同意接单
	 * 
	 * @param position
	 * @param order
	 */
	private void agreeTheOrderOnOrderState1(final int position, OrderBean order) {
		// Accepts the order on the server. On success the returned order replaces the row's entry,
		// so the row is rebound in its new state, and DBApi and the notifications are updated as
		// in the other action callbacks.
		showProgressDialog("接单中");
		String orderId = order.getOrderId();
		Api.getInstance().getDriverConfirmOrder(orderId,new VolleyCallBack<OrderBean>(OrderBean.class,
						VolleyCallBack.OBJ) {

					@Override
					public void onCallBack(Result<OrderBean> result) {
						if (result.errorCode == Result.OK) {
							OrderBean data = result.getData();
							mOrders.set(position, data);
							mOrderAdapter.notifyDataSetChanged();
							DBApi.getInstance().notifyOrderStatusChange(getApplicationContext(),result.getData(),false);
							NotificationHelper.cancelAllOrdernotify(getApplicationContext());
							toast("接单成功");
						} else {
							toast(result.errorMsg);
						}
						dissProgressDialog();
					}
				});
	}

	/**
	 * 点击现实删除的动画效果
	 * 
	 * @param seleIndex
	 */
	private void removeOrder(final int seleIndex) {
		if (!mOrders.isEmpty()) {
			final int firstVisiblePosition = mListView.getFirstVisiblePosition();
			final View view = mListView.getChildAt(seleIndex + 1	- firstVisiblePosition);
			final int height = view.getHeight();
			view.getLayoutParams().height = height;
			ViewHelper.setAlpha(view, 0);
			view.requestLayout();
			ObjectAnimator animator = ObjectAnimator.ofInt(new AnimatorObject(view), "height", 0);
			animator.addListener(new AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// 点击动画执行完成后从mOrders移除对象
					ViewGroup.LayoutParams lp = view.getLayoutParams();
					lp.height = height;
					ViewHelper.setAlpha(view, 1);
					view.setLayoutParams(lp);

					mOrders.remove(seleIndex);
					mOrderAdapter.notifyDataSetChanged();
					NotificationHelper.cancelAllOrdernotify(getApplicationContext());
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}
			});
			animator.setDuration(400).start();
		}
	}

	private void driverDeleteOrder(final int position, final OrderBean order) {
		// On success the entry at position is removed and the list redrawn. Unlike the
		// state-changing actions, no order-status change is reported to DBApi.
		showProgressDialog("删除订单中");
		Api.getInstance().getDriverDeleteOrder(order.getOrderId(), order.getRec(),
				new VolleyCallBack<OrderBean>(OrderBean.class) {
					@Override
					public void onCallBack(Result<OrderBean> result) {
						if (result.errorCode == Result.OK) {
							mOrders.remove(position);
							mOrderAdapter.notifyDataSetChanged();
							
							NotificationHelper.cancelAllOrdernotify(getApplicationContext());
							toast("删除成功");
						} else {
							toast(result.errorMsg);
						}
						dissProgressDialog();
					}
				});
	}

	@SuppressLint("InflateParams")
	private void showDialogForArrivedDes(final OrderBean order,final int position) {
		View view = getLayoutInflater().inflate(R.layout.driver_give_final_price, null);
		final EditText finalPriceEt = (EditText) view.findViewById(R.id.et_reason);
		// The field starts with the order's current amount. When the order carries a refusal
		// reason, that reason is shown and the field is cleared, so a new price has to be typed.
		finalPriceEt.setText(order.getAmount() + "");
		LinearLayout ll_reason = (LinearLayout) view.findViewById(R.id.ll_refuseReason);
		TextView tv_refuseReason = (TextView) view.findViewById(R.id.et_refusereason);
		addEditText(finalPriceEt);
		if (!"".equals(order.getReason())) {
			ll_reason.setVisibility(View.VISIBLE);
			tv_refuseReason.setText(order.getReason());
			finalPriceEt.setText("");
		}
		finalPriceEt.addTextChangedListener(new TextWatcher() {	
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Every edit is passed through CurstomUtils.setLimitDecimal with the arguments 2
				// and 11, which reshapes the field's text as it changes.
				CurstomUtils.getInstance().setLimitDecimal(finalPriceEt, s, 2, 11);
			}
		});
		// The dialog cannot be cancelled, so only the two buttons close it.
		final MaterialDialog dialog = new MaterialDialog.Builder(this).customView(view, false).cancelable(false).build();
		view.findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideInputSoft();
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.tv_confirm).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideInputSoft();
				String price = finalPriceEt.getText().toString().trim();
				// The typed price is reformatted by forNumber with 2. An empty result or exactly
				// "0" shakes the field, shows a toast and keeps the dialog open.
				String forPrice = CurstomUtils.getInstance().forNumber(price, 2);//完全转为2位小数
				if (TextUtils.isEmpty(forPrice) || "0".equals(forPrice)) {
					ShakeUtil.shake(finalPriceEt);
					toast("请填写最终运费");
				} else {
					if(order!=null){
						driverArrivedDestination(position,forPrice,order);
					}
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}

	/**
	 * 到达目的地提交最终报价
	 * @param finalPrice 
	 */
	private void driverArrivedDestination(final int position, String finalPrice, OrderBean order) {
		showProgressDialog("提交最终报价中");
		// Sends the formatted price together with the order's rec value, and on success replaces
		// the row with the server's order.
		Api.getInstance().getDriverArrivedDestination(order.getOrderId(),finalPrice,order.getRec(), 
						new VolleyCallBack<OrderBean>(OrderBean.class,VolleyCallBack.OBJ) {
							@Override
							public void onCallBack(Result<OrderBean> result) {
								if (result.errorCode == Result.OK) {
									mOrders.set(position, result.getData());
									mOrderAdapter.notifyDataSetChanged();
									DBApi.getInstance().notifyOrderStatusChange(getApplicationContext(), result.getData(), false);
								    NotificationHelper.cancelAllOrdernotify(getApplicationContext());
									toast("提交成功");
								} else {
									toast(result.errorMsg);
								}
								dissProgressDialog();
							}
						});
	}

	/**
	 * 司机到达装卸货点,可以通知客户
	 * 
	 * @param order
	 */
	private void driverWantToload(final int position, final OrderBean order) {
		showProgressDialog("通知客户装车中...");
		// Only tells the server that the driver wants to load. The list is not changed, and the
		// success toast names the sender taken from the local order.
		Api.getInstance().getDriverWantLoading(order.getOrderId(),
				new VolleyCallBack<OrderBean>(OrderBean.class,VolleyCallBack.OBJ) {
					@Override
					public void onCallBack(Result<OrderBean> result) {
						if (result.errorCode == Result.OK) {
							toast("已告知" + order.getSrcAddressUserName()+ ",请尽快联系"+ order.getSrcAddressUserName()+ "并确认重量");
						} else {
							toast(result.errorMsg);
						}
						dissProgressDialog();
					}
				});
	}

	/**
	 * 上传当前位置
	 * 
	 * @param order
	 */
	private void updateLocation(final OrderBean order) {
		showProgressDialog("上传位置中");
		// When a recent stored fix exists, it overrides the fields before upload. Otherwise the
		// fields are sent as they are, unless no fix came yet.
		if (!needLocation()) {
			LatLng latlng = DBApi.getInstance().getLocation(this);
			latitude = latlng.latitude;
			longitude = latlng.longitude;
		}
		// Both coordinates being exactly 0 is read as no fix yet. The dialog is closed without a
		// toast and nothing is uploaded.
		if (longitude == 0 && latitude == 0) {// 尚未定位,不上传
			dissProgressDialog();
			return;
		}
		// Called from the transporting row's image button and from the update_location branch in
		// onRecieve.
		Api.getInstance().getDriveUpdataLocation(order.getOrderId(), longitude,	latitude,
				new VolleyCallBack<OrderBean>(OrderBean.class) {
					@Override
					public void onCallBack(Result<OrderBean> result) {
						if (result.errorCode == Result.OK) {
							toast("上传位置成功");
						} else {
							toast(result.errorMsg);
						}
						dissProgressDialog();
					}
				});
	}

	/**
	 * 导航
	 * 
	 * @param mBtn_4
	 * @param order
	 */
	private void leadWay(TextView mBtn_4, final OrderBean order) {
		// Only attaches the listener that opens MapNaviActivity with the order. The caller sets
		// the button's visibility and label.
		mBtn_4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyOrderListActivity.this,MapNaviActivity.class)
						.putExtra("order", order));
			}
		});
	}

	/**** 拒绝 客户的取消请求 ****/
	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	protected void refuseDriverApplyCancelOrder(final int position,final OrderBean order) {
		View view = getLayoutInflater().inflate(R.layout.layout_driver_apply_cancel_order_, null);
		((TextView) view.findViewById(R.id.tv_title)).setText("拒绝客户取消订单的请求");
		final EditText reasonEt = (EditText) view.findViewById(R.id.et_reason);
		reasonEt.setText("不同意取消订单。");
		// Puts the cursor at index 8, the end of the eight-character default reason, so typing
		// continues after it.
		reasonEt.setSelection(8);
		// The dialog is neither cancellable nor closable by an outside touch, so only its two
		// buttons end it.
		final MaterialDialog dialog = new MaterialDialog.Builder(this).customView(view, false).cancelable(false).build();
		dialog.setCanceledOnTouchOutside(false);
		view.findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.tv_confirm).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String reason = reasonEt.getText().toString().trim();
				if (TextUtils.isEmpty(reason)) {
					ShakeUtil.shake(reasonEt);
					toast("请填写拒绝原因");
				} else {
					dialog.dismiss();
					showProgressDialog("拒绝订单原因发送中");
					Api.getInstance().getDriveRefuseCancelOrder(order.getOrderId(), order.getRec(), reason, 
							new VolleyCallBack<OrderBean>(OrderBean.class,VolleyCallBack.OBJ) {

								@Override
								public void onCallBack(Result<OrderBean> result) {
								    // The shared dialog is closed before the result is checked, so
								    // it goes away on both success and failure.
								    dissProgressDialog();
									if (result.errorCode == Result.OK) {
										mOrders.set(position, result.getData());
										// 刷新
										mOrderAdapter.notifyDataSetChanged();// 刷新
										DBApi.getInstance().notifyOrderStatusChange(getApplicationContext(), result.getData(), false);
										NotificationHelper.cancelAllOrdernotify(getApplicationContext());
										toast("拒绝订单成功");
									} else {
										toast(result.errorMsg);
									}
								}
							});
				}
			}
		});

		dialog.show();
	}

	/**
	 * 装卸货同意重量修改
	 * 
	 * @param position
	 * @param order
	 */
	private void driverConfirmAndReject(final int position, final OrderBean order, TextView mBtn_1, TextView mBtn_2) {
		// Shared by four row states: the first button opens the weight-adjust screen and the
		// second opens the cancel-request dialog, both for the same row index.
		mBtn_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialogForAdjustWeight(position, order);
			}
		});
		/**** 调用此方法申请取消订单 ****/
		mBtn_2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				applyCancelOrder(position, order);
			}

			
		});
	}

	/**
	 * 申请取消订单
	 */
	@SuppressWarnings("deprecation")
	protected void applyCancelOrder(final int position, final OrderBean order) {
		View view = getLayoutInflater().inflate(R.layout.layout_apply_cancel_order, null);
		final MaterialDialog dialog = new MaterialDialog.Builder(this).customView(view, false).build();
		final EditText reasonEdit = (EditText) view.findViewById(R.id.et_reason);
		addEditText(reasonEdit);// 添加进EdittextList,以关闭键盘
		// The dialog is shown before its listeners are attached. Both steps run on the UI thread,
		// so no click can arrive in between.
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		view.findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideInputSoft();
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.tv_confirm).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideInputSoft();
				String reason = reasonEdit.getText().toString().trim();
				// An empty reason gets only a toast, and the dialog stays open for another try.
				if (reason.length() == 0) {
					toast("请输入申请理由");
				} else {
					dialog.dismiss();
					final ProgressDialog pd = new ProgressDialog(
							MyOrderListActivity.this);
					pd.setMessage("正在取消订单...");
					pd.setCanceledOnTouchOutside(false);
					pd.show();
					Api.getInstance().getDriverApplyCancelOrder(order.getOrderId(), reason, order.getRec(), 
							new VolleyCallBack<OrderBean>(OrderBean.class,VolleyCallBack.OBJ) {
		
								@Override
								public void onCallBack(Result<OrderBean> result) {
									if (result.errorCode == Result.OK) {
										mOrders.set(position, result.getData());
										// 刷新
										mOrderAdapter.notifyDataSetChanged();
										toast("取消申请成功,请等待客户回执");
										DBApi.getInstance().notifyOrderStatusChange(getApplicationContext(), result.getData(), false);
										NotificationHelper.cancelAllOrdernotify(getApplicationContext());
									} else {
										toast(result.errorMsg);
									}
									pd.dismiss();
								}
							});
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActive = true;
		// Subscribes through the base class to order-change, new-order and refusal broadcasts
		// every time the activity resumes, so they reach onRecieve.
		registEvent(new String[] { "notification_order_change",
				"notification_order_receive", "REFUSEREASON" });
	}

	@Override
	public void onRecieve(Intent intent) {
		super.onRecieve(intent);
		/**
		 * 服务端随机推送过来的数据
		 */
		if (intent.getAction().equals("notification_order_receive")) { 
			// A pushed order is matched to a row by its id. Orders not in the list are ignored in
			// this branch, whether they are being deleted or updated.
			OrderBean order = intent.getParcelableExtra("order");
			boolean isDel = intent.getBooleanExtra("is_del", false);
			final int index = getRefreshOrderIndex(order.getOrderId());

			// is_del removes the matching row at once, without the delay used for updates.
			if (isDel) {
				if (index != -1) {
					mOrders.remove(index);
					mOrderAdapter.notifyDataSetChanged();
				}
			} else {
				if (index != -1) {
					// While the activity is in front, the replacement waits 800 ms behind a
					// progress dialog. The index found now is reused when the delayed runnable
					// runs.
					if (isActive) {
						final ProgressDialog pd = new ProgressDialog(
								MyOrderListActivity.this);
						pd.setMessage("有订单状态改变,刷新列表中...");
						pd.show();
						mListView.postDelayed(new Runnable() {
							@Override
							public void run() {
								pd.dismiss();
								mOrders.set(index, order);
								mOrderAdapter.notifyDataSetChanged();
							}
						}, 800);
					} else {
						mOrders.set(index, order);
						mOrderAdapter.notifyDataSetChanged();
					}
				}
			}
		}

		if (intent.getAction().equals("update_location")) {
			OrderBean order = intent.getParcelableExtra("KEY_UPDATE_LOCATE");
			updateLocation(order);
		}
		if(intent.getAction().equals("REFUSEREASON")){
		    OrderBean order = intent.getParcelableExtra("REFUSEORDER");
		    if(order != null){
    	        int index = getRefreshOrderIndex(order.getOrderId());
    	        if(index != -1){
    	            // A known order is replaced in place. An unknown one triggers a reload of the
    	            // first page, replacing the list.
    	            mOrders.set(index, order);
    	            mOrderAdapter.notifyDataSetChanged();
    	        }else{
    	            isClick = true;
    	            mPageIndex = 1;
    	            getOrdersFromServer(mPageIndex, 10);
    	            mOrderAdapter.notifyDataSetChanged();
    	        }
		    }
		}
	}

	/**
	 * Linear search by order id that returns the first match, or -1 when no loaded order has that
	 * id.
	 */
	private int getRefreshOrderIndex(String orderId) {
		for (int i = 0; i < mOrders.size(); i++) {
			if (mOrders.get(i).getOrderId().equals(orderId)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Renders mOrders rows. getCount follows the list size, so every change to mOrders must be
	 * followed by notifyDataSetChanged.
	 */
	class OrderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mOrders.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Rows are recycled, so everything below first resets the row's widgets, because each
			// status block sets only what it needs and would otherwise inherit buttons, texts or
			// animations from another order.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.list_item_order, null);
			}

			TextView mSrcCityTV = ViewHolderUtils.get(convertView,
					R.id.tv_start_city);
			TextView mDesCityTV = ViewHolderUtils
					.get(convertView, R.id.tv_stop_city);
			TextView mOrderID = ViewHolderUtils.get(convertView,
					R.id.tv_order_id);
			TextView mSrcNameTV = ViewHolderUtils.get(convertView,
					R.id.tv_src_name);
			TextView mSrcPhoneTV = ViewHolderUtils.get(convertView,
					R.id.tv_src_phone);
			TextView mOutSetTV = ViewHolderUtils.get(convertView,
					R.id.tv_outset);
			TextView mDestinationTV = ViewHolderUtils.get(convertView,
					R.id.tv_destination);
			TextView mDepartTimeTV = ViewHolderUtils.get(convertView,
					R.id.tv_departTime);
			TextView mGoodsName = ViewHolderUtils.get(convertView,
					R.id.tv_goods_name);
			TextView mGoodsType = ViewHolderUtils.get(convertView,
					R.id.tv_goods_type);
			TextView mGoodWeightTV = ViewHolderUtils.get(convertView,
					R.id.tv_goods_weight);
			final FrameLayout fl_status = ViewHolderUtils.get(convertView,
					R.id.fl_status);
			final TextView mBtn_1 = ViewHolderUtils
					.get(convertView, R.id.tv_btn1);
			final TextView mBtn_2 = ViewHolderUtils
					.get(convertView, R.id.tv_btn2);

			final ImageView mDriveGoodIv = ViewHolderUtils.get(convertView,
					R.id.tv_drived);
			final TextView mBtn_4 = ViewHolderUtils
					.get(convertView, R.id.tv_btn4);
			final TextView mBtn_3 = ViewHolderUtils
					.get(convertView, R.id.tv_btn3);
			final TextView mOrderState = ViewHolderUtils.get(convertView,
					R.id.tv_order_state);
			final TextView mOrderStateExtra = ViewHolderUtils.get(convertView,
					R.id.tv_order_state_extra);
			final ImageView mSrcPhoneCall = ViewHolderUtils.get(convertView,
					R.id.tv_src_phone_call);
			LinearLayout mIsPayll = ViewHolderUtils.get(convertView,
					R.id.pay_status);
			mIsPayll.setVisibility(View.GONE);
			TextView mPayStatusTv = ViewHolderUtils.get(convertView,
					R.id.tv_paystatus);
			LinearLayout mPayMoneyll = ViewHolderUtils.get(convertView,
					R.id.pay_money);
			mPayMoneyll.setVisibility(View.GONE);
			TextView mPayTypeTv = ViewHolderUtils.get(convertView,
					R.id.tv_pay_money);

			LinearLayout.LayoutParams mOutSetTVParams = (LinearLayout.LayoutParams) mOutSetTV
					.getLayoutParams();
			// Both address lines leave room on the right for the status area. Example: with
			// mEightdp at 24 px the margin is 24 * 3 + 70 = 142 px.
			mOutSetTVParams.rightMargin = mEightdp * 3 + 70;

			LinearLayout.LayoutParams mDestinationTVParams = (LinearLayout.LayoutParams) mDestinationTV
					.getLayoutParams();
			mDestinationTVParams.rightMargin = mEightdp * 3 + 70;
			// Stops the pulsing that highLightView may have started on this view for an earlier
			// row.
			mBtn_1.clearAnimation();

			mDriveGoodIv.clearAnimation();
			fl_status.setVisibility(View.VISIBLE);
			mBtn_1.setVisibility(View.GONE);
			mBtn_2.setVisibility(View.GONE);
			mBtn_3.setVisibility(View.GONE);
			mBtn_4.setVisibility(View.GONE);
			mDriveGoodIv.setVisibility(View.GONE);
			mOrderState.setVisibility(View.GONE);
			mOrderStateExtra.setVisibility(View.GONE);
			mOrderStateExtra.setText("");
			mBtn_1.setEnabled(true);
			// The first button is an eighth wider than the others. Example: btnWidth 240 gives 240
			// + 30 = 270 px.
			mBtn_1.getLayoutParams().width = btnWidth + (btnWidth / 8);
			mBtn_2.getLayoutParams().width = btnWidth;
			mBtn_3.getLayoutParams().width = btnWidth;
			mBtn_4.getLayoutParams().width = btnWidth;
			final OrderBean order = mOrders.get(position);
			mSrcCityTV.setText(order.getSrcAddressCity());
			mDesCityTV.setText(order.getDesAddressCity());
			mOrderID.setText(order.getOrderId());
			mSrcNameTV.setText(order.getSrcAddressUserName());
			mSrcPhoneTV.setText(order.getSrcAddressUserMobile());
			mOutSetTV.setText(order.getSrcAddress());
			mDestinationTV.setText(order.getDesAddress());
			mDepartTimeTV.setText(CurstomUtils.getInstance().formateData(order.getDeliveryTime()));
			mGoodsName.setText(order.getGoodsName());
			mGoodsType.setText(getGoodType(order));
			mGoodWeightTV.setText(getTotalWeight(order) + "(" + getMeasureMethod(order.getMeasureMethod()) + ")");
			mSrcPhoneCall.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showDialogForCallCustom(MyOrderListActivity.this,order.getSrcAddressUserName(), order.getSrcAddressUserMobile());
				}
			});

			// tag_one is the countdown's run flag. It is set to false on every bind and turned
			// back on only for a row still inside its acceptance window, so a runnable still
			// ticking on a recycled view stops.
			mOrderStateExtra.setTag(R.id.tag_one, false);
			if (order.isWaitingAccept()) {// 等待装卸货点接单 接单,拒绝接单按钮绑定事件
				mBtn_1.setVisibility(View.VISIBLE);
				mBtn_2.setVisibility(View.VISIBLE);
				highLightView(mBtn_1);
				mOrderStateExtra.setVisibility(View.VISIBLE);
				long create = getDifferTime(order);
				// The acceptance window is 1800 seconds. Example: 2000 s elapsed shows the timeout
				// text and a delete button, while 600 s elapsed leaves 1200 s on the countdown.
				if (create > 1800) {
					mOrderStateExtra.setText("接单超时,订单已取消");// 如果已经超时 删除订单
					mBtn_1.setText("删除订单");
					mBtn_2.setVisibility(View.GONE);
					mBtn_1.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The local copy is marked refused and its rec refreshed before the
							// request, so driverDeleteOrder sends the updated getRec().
							order.setOrderStatus(OrderBean.STATUS_REFUSED);
							order.updateRec();
							driverDeleteOrder(position, order);
						}
					});
				} else {
					// tag_zero holds the remaining seconds. Rebinding overwrites it with a freshly
					// computed value, which the running countdown then continues from.
					mOrderStateExtra.setTag(R.id.tag_zero, 1800 - create);
					mOrderStateExtra.setTag(R.id.tag_one, true);
					long tagtime = (Long) mOrderStateExtra.getTag(R.id.tag_zero);
					// Seconds are split into minutes and seconds. Example: 1200 becomes 20 and 0,
					// and 75 becomes 1 and 15.
					mOrderStateExtra.setText("等待您接单,剩余" + tagtime / 60 + "分"
							+ tagtime % 60 + "秒");
					Object isPost = mOrderStateExtra.getTag(R.id.tag_two);
					// tag_two records that a countdown is already posted on this view. Without it,
					// every rebind caused by notifyDataSetChanged would add another runnable
					// ticking on the same text.
					if (isPost == null || !((boolean) isPost)) {
						mOrderStateExtra.post(new Runnable() {

							@SuppressWarnings("deprecation")
							@Override
							public void run() {
								long time = (Long) mOrderStateExtra.getTag(R.id.tag_zero);
								boolean canRun = (Boolean) mOrderStateExtra.getTag(R.id.tag_one);
								if (order.isWaitingAccept()) {
									// When the run flag was cleared by a rebind, the posted marker
									// is dropped and the list redrawn, which starts a new
									// countdown if the row still needs one.
									if (!canRun) {
										mOrderStateExtra.setTag(R.id.tag_two, false);
										mOrderStateExtra.setTag(R.id.tag_one, false);
										mOrderAdapter.notifyDataSetChanged();
									} else {
										// Counts down one second per tick and reposts itself every
										// 1000 ms while time remains.
										time -= 1;
										if (time >= 0) {
											mOrderStateExtra.setTag(R.id.tag_zero, time);
											mOrderStateExtra.setText("等待您接单,剩余"+ time / 60 + "分" + time % 60+ "秒");
											mOrderStateExtra.postDelayed(this, 1000);
										} else {
											// When the count passes zero, the button is disabled
											// and the list redrawn. The rebind computes the
											// elapsed time again to choose the row's branch.
											mOrderStateExtra.setTag(R.id.tag_two,false);
											mBtn_1.setEnabled(false);
											notifyDataSetChanged();
										} 
									}
								}
							}
						});
						mOrderStateExtra.setTag(R.id.tag_two, true);
					}
					mBtn_1.setText("同意接单");
					mBtn_2.setText("拒绝接单");
					mBtn_1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
						    agreeTheOrderOnOrderState1(position, order);
						}
					});

					mBtn_2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Opens the refusal screen with a plain startActivity, so this handler
							// does not change the list entry.
							Intent intent = new Intent(MyOrderListActivity.this,RefuseReasonActivity.class);
							intent.putExtra("REFUSE_REASON_KEY", order);
							startActivity(intent);
						}
					});
				}
			}
			// The status checks are separate if blocks, not else-if, so an order matching more
			// than one would take the texts and listeners of the last block it matches.
			if (order.isRefused()) {
				mOrderState.setVisibility(View.VISIBLE);
				mBtn_1.setVisibility(View.VISIBLE);
				// The same 1800-second threshold decides whether a refused order is shown as timed
				// out or as refused.
				if (getDifferTime(order) > 1800) {
					mOrderState.setText("接单超时,订单已取消");
				} else {
					mOrderState.setText("订单已拒绝");
				}
				mBtn_1.setText("删除订单");
				mBtn_1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						driverDeleteOrder(position, order);
					}
				});
			}
			if (order.isWaitingDriverConfirmWeight()) {// 等待装卸货点确认货物重量
				mOrderState.setVisibility(View.VISIBLE);
				mBtn_1.setVisibility(View.VISIBLE);
				mBtn_2.setVisibility(View.VISIBLE);
				mBtn_4.setVisibility(View.VISIBLE);
				mDriveGoodIv.setVisibility(View.VISIBLE);
				highLightView(mBtn_1);
				mOrderState.setText("订单确认重量中");
				mBtn_1.setText("装车完成");
				mBtn_2.setText("申请取消");
				mBtn_4.setText("导        航");
				driverConfirmAndReject(position, order, mBtn_1, mBtn_2);
				leadWay(mBtn_4, order);
				// In this state the image button loads the pickup drawable and tells the sender
				// that loading is due, through driverWantToload.
				mDriveGoodIv.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.seletor_go_to_drive));// 导入装卸货图片
				mDriveGoodIv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						driverWantToload(position, order);
					}
				});
			}
			// Only the navigation button is offered while the sender confirms the weight.
			if (order.iswaitingCustomerConfirmWeight()) {
				mOrderState.setVisibility(View.VISIBLE);
				mOrderState.setText("等待发货人确认重量中...");
				mBtn_4.setVisibility(View.VISIBLE);
				mDriveGoodIv.setVisibility(View.GONE);
				leadWay(mBtn_4, order);
			}

			if (order.isCurstomerRefuseConfirmWeight()) {
				mOrderState.setVisibility(View.VISIBLE);
				mBtn_1.setVisibility(View.VISIBLE);
				mBtn_2.setVisibility(View.VISIBLE);
				mBtn_4.setVisibility(View.VISIBLE);
				mOrderState.setText("发货人拒绝您的重量修改,请确认!");
				mBtn_1.setText("确认重量");
				mBtn_2.setText("申请取消");
				mBtn_4.setText("导        航");
				
				driverConfirmAndReject(position, order, mBtn_1, mBtn_2);
				leadWay(mBtn_4, order);
			}

			if (order.isTransporting()) {
				mOrderState.setVisibility(View.VISIBLE);
				mBtn_1.setVisibility(View.VISIBLE);
				mBtn_4.setVisibility(View.VISIBLE);
				mDriveGoodIv.setVisibility(View.VISIBLE);
				highLightView(mBtn_1);
				highLightView(mDriveGoodIv);
				// In this state the image button uploads the current position, and the first
				// button opens the final-price dialog.
				mDriveGoodIv.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.seletor_update_location));// 定位图片
				mOrderState.setText("发货人同意您的重量修改,请运输");
				mBtn_1.setText("货已送达");
				mBtn_4.setText("导        航");

				mDriveGoodIv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						updateLocation(order);
					}
				});

				mBtn_1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						showDialogForArrivedDes(order, position);
					}
				});
				leadWay(mBtn_4, order);
			}

			if (order.isWaitingGoodsRecieve()) {
				mOrderState.setVisibility(View.VISIBLE);
				mOrderState.setText("请等待发货人确定最终付款价格");
				// Hides the whole action area, since the driver has nothing to do until the sender
				// settles the price.
				fl_status.setVisibility(View.GONE);
			}

			// 等待收款
			if (order.isWaitingMoneyRecieve()) {
				mOrderState.setVisibility(View.VISIBLE);// 没有付款 的收款  
				mOrderState.setText(order.getSrcAddressUserName()+ "确认签收");
				mBtn_1.setVisibility(View.VISIBLE);
				mBtn_1.setText("确认收款");
				highLightView(mBtn_1);
				// Fills the payment rows that were hidden during the reset above.
				showPayStatus(mIsPayll, mPayStatusTv, mPayMoneyll, mPayTypeTv,order);
				mBtn_1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						receiveMoney(position, order);
					}
					
					private void receiveMoney(int position,
							final OrderBean order) {
						showProgressDialog("收款中");
						Api.getInstance().getDriverReceiveMoney(order.getOrderId(), order.getRec(), 
								new VolleyCallBack<OrderBean>(OrderBean.class,VolleyCallBack.OBJ) {

									@Override
									public void onCallBack(Result<OrderBean> result) {
										if (result.errorCode == Result.OK) {
											// After collecting payment, the view switches to the
											// Closed tab and reloads its first page. isClick makes
											// that load replace the list; paging restarts there.
											isClick = true;
											mPageIndex = 1;
											setSelected(4);
											type = CLOSED;
											getOrdersFromServer(1, 10);
											NotificationHelper.cancelAllOrdernotify(getApplicationContext());
											toast("收款成功");
										} else {
											toast(result.errorMsg);
										}
										dissProgressDialog();
									}
								});
					}
				});
			}


			if (order.isCustomerApplyCancelOrder()) {
				mOrderState.setVisibility(View.VISIBLE);
				mBtn_1.setVisibility(View.VISIBLE);
				mBtn_4.setVisibility(View.VISIBLE);
				highLightView(mBtn_1);
				mOrderState.setText("发货人申请取消订单,请确认");
				mBtn_1.setText("收到申请");
				mBtn_2.setText("拒绝取消");
				// The first button opens the accept-or-refuse dialog for the sender's cancel
				// request.
				mBtn_1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						recieveCustomerApplyCancelOrder(position, order);
					}

				});
				mBtn_2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						refuseDriverApplyCancelOrder(position, order);
					}
				});
				leadWay(mBtn_4, order);
			}
			if (order.isCustomerRefuseCancelOrder()) {
				mOrderState.setVisibility(View.VISIBLE);
				mBtn_1.setVisibility(View.VISIBLE);
				mBtn_2.setVisibility(View.VISIBLE);
				mBtn_4.setVisibility(View.VISIBLE);
				mOrderState.setText("发货人拒绝您取消订单的请求");
				mBtn_1.setText("装车完成");
				mBtn_2.setText("申请取消");
				mBtn_4.setText("导        航");

				highLightView(mBtn_1);
				driverConfirmAndReject(position, order, mBtn_1, mBtn_2);
				leadWay(mBtn_4, order);
			}
			// After the driver has asked to cancel, only navigation is offered.
			if (order.isDriverApplyCancelOrder()) {
				mOrderState.setVisibility(View.VISIBLE);
				mBtn_4.setVisibility(View.VISIBLE);
				mOrderState.setText("已申请取消订单");
				leadWay(mBtn_4, order);
			}

			if (order.isDriverRefuseCancelOrder()) {
				mOrderState.setVisibility(View.VISIBLE);
				mBtn_1.setVisibility(View.VISIBLE);
				mBtn_2.setVisibility(View.VISIBLE);
				mBtn_4.setVisibility(View.VISIBLE);
				mOrderState.setText("已拒绝取消订单");
				mBtn_1.setText("装车完成");
				mBtn_2.setText("申请取消");
				mBtn_4.setText("导        航");

				highLightView(mBtn_1);
				driverConfirmAndReject(position, order, mBtn_1, mBtn_2);
				leadWay(mBtn_4, order);
			}
			if (order.isCancelOrder()) {
				mOrderState.setVisibility(View.VISIBLE);
				mBtn_1.setVisibility(View.VISIBLE);
				
				mBtn_1.setText("删除订单");
				mOrderState.setText("订单已取消");
				mBtn_1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						driverDeleteOrder(position, order);
						
					}
				});
			}

			if (order.isCompletedOrder()) {
				mOrderState.setVisibility(View.VISIBLE);
				mBtn_1.setVisibility(View.VISIBLE);
				highLightView(mBtn_1);
				showPayStatus(mIsPayll, mPayStatusTv, mPayMoneyll, mPayTypeTv,order);
				mOrderState.setText("订单已完成");
				mBtn_2.setText("分        享");
				mBtn_1.setText("删除订单");
				mBtn_1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						driverDeleteOrder(position, order);
					}
				});
				mBtn_2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The share popup is anchored to the tapped button.
						ShareUtils.getInstance().showPopWindow(MyOrderListActivity.this,v);
					}
				});
			}
			if (order.isCustomerRejectFinalPrice()) {
				mOrderState.setVisibility(View.VISIBLE);
				mBtn_1.setVisibility(View.VISIBLE);
				highLightView(mBtn_1);
				mOrderState.setText("发货人拒绝您的报价,请重新提交");
				mBtn_1.setText("提交报价");
				mBtn_1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Reopens the same final-price dialog. Because a rejected quote comes with
						// the sender's reason, that dialog shows the reason and starts with an
						// empty price field.
						showDialogForArrivedDes(order,position);
					}
				});
			}
			return convertView;
		}
	}

	private void highLightView(View v) {
		// Scales the view between 98 % and 100 % around its centre every 200 ms, reversing
		// forever. getView clears this animation at the start of each bind.
		final Animation animation = new ScaleAnimation(0.98f, 1f, 0.98f,
				1f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(200);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		v.startAnimation(animation);
	}

	/**
	 * Wraps a view so that ObjectAnimator can drive a height property through setHeight and
	 * getHeight, changing its layout height and requesting a new layout on each step.
	 */
	class AnimatorObject {
		View view;

		public AnimatorObject(View view) {
			this.view = view;
		}

		public void setHeight(int height) {
			view.getLayoutParams().height = height;
			view.requestLayout();
		}

		public int getHeight() {
			return view.getLayoutParams().height;
		}
	}

	@Override
	protected void onPause() {
		// Marks the activity inactive, then stops and destroys the AMap client and clears the
		// reference. initMap is called only from initData, so resuming does not start updates
		// again.
		isActive = false;
		super.onPause();

		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destroy();
			mLocationManagerProxy = null;
		}
	}

	/**
	 * Returns false only when a fix has already arrived in this activity, the stored latitude cast
	 * to int is nonzero, and the stored fix time is within 3,600,000 ms of now. Example: a fix
	 * stored 40 minutes ago gives 2,400,000 ms, so no new fix is needed. Math.abs covers clocks
	 * set backward.
	 */
	protected boolean needLocation() {
		boolean result = true;
		if (hasLocat) {
			LatLng location = DBApi.getInstance().getLocation(getApplicationContext());
			if (((int) location.latitude == 0) && ((int) location.latitude == 0)) {

			} else {
				long lastLocationTime = DBApi.getInstance().getLastLocationTime(getApplicationContext());
				if (lastLocationTime != 0) {
					// 一小时内已定位过则无需重新定位
					if(Math.abs(System.currentTimeMillis() - lastLocationTime) <= 3600000L){
						result = false;
					} 
		             
				}
			}
		}
		return result;
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Only the first successful fix is used, because hasLocat blocks every later one.
		if(!hasLocat){
			if (needLocation()) {
			    if(amapLocation != null){
			        // An error code of 0 from the AMap exception marks a valid fix. Any other
			        // result is dropped, and the next update is waited for.
			        if(amapLocation.getAMapException().getErrorCode() == 0){
			            hasLocat = true;
			            // The fix is kept in the fields for updateLocation and stored in DBApi.
			            latitude = amapLocation.getLatitude();
			            longitude = amapLocation.getLongitude();
			            LatLng latLng = new LatLng(latitude, longitude);
			            DBApi.getInstance().setLocation(getApplicationContext(), latLng);
			            // The fix time is stored so that needLocation can skip locating for the
			            // next hour.
			            DBApi.getInstance().setLastLocationTime(getApplicationContext(), System.currentTimeMillis());// 记录获得定位的时间
						for(int i=0;i<mOrders.size();i++){
							OrderBean order = mOrders.get(i);
							// The new position is uploaded for every order currently in transport,
							// and those replies are ignored.
							if (order.isTransporting()) {
								Api.getInstance().getDriveUpdataLocation(order.getOrderId(), longitude, latitude,
										new VolleyCallBack<OrderBean>(OrderBean.class) {
											@Override
											public void onCallBack(Result<OrderBean> result) {
										
											}
										});
							}
						}
			        }
			    }
			}
		  }
	}

	protected void initMap() {
		 mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		 
		 // GPS is turned off, so fixes come from the network-based lbs provider every 60,000 ms,
		 // with 15 as the minimum-distance argument.
		 mLocationManagerProxy.setGpsEnable(false);
		 
		 mLocationManagerProxy.requestLocationData("lbs", 60 * 1000, 15, this);
		
	}

	/**
	 * These Android location callbacks are required by the listener interface. They are left
	 * empty, because fixes arrive through the AMapLocation overload.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}
}
