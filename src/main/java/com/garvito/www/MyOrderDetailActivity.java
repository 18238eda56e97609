/*
 * Shows a single freight order to the driver and offers the actions that fit its current state.
 * The order arrives as the "order" extra in initData or onNewIntent, or through the broadcasts
 * handled in onRecieve. Each of these paths ends in refreshUI, which resets the bottom panel and
 * then sets up the four button slots, the single button and the title from the order's state.
 * Button handlers open dialogs or other screens, or call Api methods. On success they replace
 * mOrderDetail with the server's copy, record the change through DBApi, clear order notifications,
 * and then either redraw or return through back(). Network location runs between onResume and
 * onPause and caches the last good fix for the manual location report.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.cylelio.dialog.MaterialDialog;
import com.cylelio.utils.CurstomUtils;
import com.cylelio.utils.JsonUtils;
import com.cylelio.volley.VolleyCallBack;
import com.garvito.www.api.Api;
import com.garvito.www.api.DBApi;
import com.garvito.www.basic.BasicActivity;
import com.garvito.www.bean.OrderBean;
import com.garvito.www.dialog.DriverAdjustWeight;
import com.garvito.www.hx.helper.NotificationHelper;
import com.garvito.www.utils.ShakeUtil;

import java.util.Random;

/**
 * Implements OnClickListener only for the two call icons, and AMapLocationListener for periodic
 * fixes; every state button instead gets its own anonymous listener inside refreshUI.
 */
public class MyOrderDetailActivity extends BasicActivity implements
		OnClickListener, AMapLocationListener {
	private TextView mTitleTv;
	private TextView mOrderIdTv;// 货运单号
	private TextView mSenderTv;// 发货人
	private TextView mSenderTelTv;// 发货人电话
	private TextView mReciverTv;// 收货人
	private TextView mReciverTelTv;// 收货人电话
	private TextView mGoodWeightTv;// 重量
	private TextView mPriceTv;// 价格
	private TextView mOutsetTv;// 始发地
	private TextView mDestinationTv;// 目的地
	private TextView mDepartimeTv;// 出发时间
	/**
	 * Container of the four slots; refreshUI first hides it, then a state block shows it, leaves
	 * it GONE, or sets INVISIBLE so its space stays reserved while nothing can be pressed.
	 */
	private LinearLayout mll_state;// 按钮部分的
	private LinearLayout mll_1;// 按钮部分1
	private LinearLayout mll_2;// 按钮部分2
	private LinearLayout mll_3;// 按钮部分3
	private LinearLayout mll_4;// 按钮部分4
	private LinearLayout mPricell;// 价格部分
	private LinearLayout mRealIncome;// 实收金额部分
	private LinearLayout mSingleBtnll;// 单独按钮

	/**
	 * The icon and label pairs of slots 1 to 4 are rewritten per state, so what a slot means
	 * depends only on the last refreshUI call.
	 */
	private ImageView mIv1;
	private TextView mTv1;
	private ImageView mIv2;
	private TextView mTv2;
	private ImageView mIv3;
	private TextView mTv3;
	private ImageView mIv4;
	private TextView mTv4;

	private TextView mStartCityTv;// 发货城市
	private TextView mStopCityTv;// 目的城市
	private TextView mIncomeTv;// 实收金额
	private TextView mSingleTv;// 单独按钮
	/**
	 * Current order, read by every handler at click time rather than at bind time; it is replaced
	 * by the launching intent, a new intent, a matching broadcast, or the body of any successful
	 * server response.
	 */
	private OrderBean mOrderDetail;
	private ImageView mCallReciverll;
	private ImageView mCallSenderll;
	private LinearLayout mPayTypell;
	private TextView mPayTypeTv;
	/**
	 * Read once from the launching intent and handed back untouched in back(), so the caller can
	 * tell which entry opened this screen.
	 */
	private int mClickKey;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_my_order_detail;
	}

	@Override
	public void backpress(View v) {
		back();
	}

	/**
	 * Returns the latest order, including any server update, to the caller under result code 0
	 * together with the click key, then closes; every successful action that leaves the screen
	 * goes through here.
	 */
	private void back() {
		Intent data = new Intent();
		data.putExtra("RESULTKEY_ORDER_DETAIL_INSTANCE",
				mOrderDetail);
		data.putExtra("KEY_CLICK_KEY", mClickKey);
		setResult(0, data);
		finish();
	}

	@Override
	protected void findViews() {
		mStartCityTv = (TextView) findViewById(R.id.tv_start_city);
		mTitleTv = (TextView) findViewById(R.id.tv_title);
		mStopCityTv = (TextView) findViewById(R.id.tv_stop_city);
		mOrderIdTv = (TextView) findViewById(R.id.tv_order_id);
		mSenderTv = (TextView) findViewById(R.id.tv_sender);
		mIncomeTv = (TextView) findViewById(R.id.tv_goods_income);
		mSenderTelTv = (TextView) findViewById(R.id.tv_sender_tel);
		mReciverTv = (TextView) findViewById(R.id.tv_reciver);
		mReciverTelTv = (TextView) findViewById(R.id.tv_reciver_tel);
		mOutsetTv = (TextView) findViewById(R.id.tv_outset);
		mDestinationTv = (TextView) findViewById(R.id.tv_destination);
		mDepartimeTv = (TextView) findViewById(R.id.tv_departTime);
		mGoodWeightTv = (TextView) findViewById(R.id.tv_goods_weight);
		mPriceTv = (TextView) findViewById(R.id.tv_price);
		mPricell = (LinearLayout) findViewById(R.id.ll_price);
		mRealIncome = (LinearLayout) findViewById(R.id.ll_goods_income);
		mCallSenderll = (ImageView) findViewById(R.id.tv_call_src);
		mCallReciverll = (ImageView) findViewById(R.id.tv_call_des);
		mll_state = (LinearLayout) findViewById(R.id.ll_state);
		mll_1 = (LinearLayout) findViewById(R.id.ll_1);
		mll_2 = (LinearLayout) findViewById(R.id.ll_2);
		mll_3 = (LinearLayout) findViewById(R.id.ll_3);
		mll_4 = (LinearLayout) findViewById(R.id.ll_4);
		mIv1 = (ImageView) findViewById(R.id.iv_1);
		mTv1 = (TextView) findViewById(R.id.tv_1);
		mIv2 = (ImageView) findViewById(R.id.iv_2);
		mTv2 = (TextView) findViewById(R.id.tv_2);
		mIv3 = (ImageView) findViewById(R.id.iv_3);
		mTv3 = (TextView) findViewById(R.id.tv_3);
		mIv4 = (ImageView) findViewById(R.id.iv_4);
		mTv4 = (TextView) findViewById(R.id.tv_4);
		mPayTypell = (LinearLayout) findViewById(R.id.pay_money);
		mPayTypeTv = (TextView) findViewById(R.id.tv_pay_money);
		mSingleBtnll = (LinearLayout) findViewById(R.id.ll_singe_btn);
		mSingleTv = (TextView) findViewById(R.id.tv_singe_btn);
		initViewFrame();
	}

	/**
	 * 初始化按钮布局
	 */
	private void initViewFrame() {
		// Gives each slot a quarter of the device width using integer division; for example, 1080
		// px gives 270 px each, while 1079 px gives 269 px each and leaves 3 px unused.
		int deviceWidth = getDeviceWidth();
		mll_1.getLayoutParams().width = deviceWidth / 4;
		mll_2.getLayoutParams().width = deviceWidth / 4;
		mll_3.getLayoutParams().width = deviceWidth / 4;
		mll_4.getLayoutParams().width = deviceWidth / 4;
	}

	/**
	 * 获取物品的总重量
	 */
	private String getTotalWeight() {
		// Goods type "WEIGHT" appends the ton suffix and any other type appends the cubic-metre
		// suffix; for example, a total weight of 2.5 on a WEIGHT order renders as 2.5 followed by
		// the ton suffix.
		return "WEIGHT".equals(mOrderDetail.getGoodsType()) ? (String
				.valueOf(mOrderDetail.getTotalWeight()) + "吨")
				: (String.valueOf(mOrderDetail.getTotalWeight()) + "立方米");
	}

	@Override
	protected void onResume() {
		// Subscribes to the three actions that onRecieve checks, before the base class resumes.
		registEvent(new String[] { "notification_order_change",
				"notification_order_receive",
				"REFUSEREASON" });
		super.onResume();
		// Location updates start on the first resume, and again on a new proxy after onPause
		// destroyed the last one.
		if (mLocationManagerProxy == null) {
			mLocationManagerProxy = LocationManagerProxy.getInstance(this);
			mLocationManagerProxy.setGpsEnable(false);
			// 每60秒通过网络定位一次，结果在onLocationChanged(AMapLocation)中返回
			mLocationManagerProxy.requestLocationData("lbs", 60 * 1000, 15,
					this);
		}
	}

	@Override
	public void onRecieve(Intent intent) {
		super.onRecieve(intent);
		// Only these two actions replace the order here, and only with the same order; the other
		// registered action is left to the base class.
		if (intent.getAction().equals("notification_order_receive")) {
			OrderBean data = intent
					.getParcelableExtra("order");
			// Broadcasts for a different order are ignored; this comparison relies on mOrderDetail
			// having been set already by initData or onNewIntent.
			if (data != null && data.getOrderId().equals(mOrderDetail.getOrderId())) {
				mOrderDetail = data;
				refreshUI();
			}
		}
		if (intent.getAction().equals("REFUSEREASON")) {
			OrderBean data = intent
					.getParcelableExtra("REFUSEORDER");
			if (data != null && data.getOrderId().equals(mOrderDetail.getOrderId())) {
				mOrderDetail = data;
				refreshUI();
			}
		}
	}

	@Override
	protected void initData() {
		// A missing extra leaves mOrderDetail null and skips refreshUI, so the screen keeps its
		// layout defaults.
		mOrderDetail = getIntent().getParcelableExtra(
				"order");
		mClickKey = getIntent().getIntExtra("KEY_CLICK_KEY", 0);
		if (mOrderDetail != null) {
			refreshUI();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Unlike initData, this replaces the order and redraws unconditionally and leaves
		// mClickKey as it was.
		mOrderDetail = intent.getParcelableExtra("order");
		refreshUI();
	}

	/**
	 * 根据相应的状态显示相应的界面
	 */
	private void refreshUI() {
		// Restores the default visibility before the state blocks run; click listeners are not
		// cleared here, so a slot keeps an earlier listener until a later block replaces it. The
		// state checks are separate ifs, so when several hold, the later block's title and
		// settings win.
		mll_state.setVisibility(View.GONE);
		mSingleBtnll.setVisibility(View.GONE);
		mll_1.setVisibility(View.VISIBLE);
		mll_2.setVisibility(View.VISIBLE);
		mll_3.setVisibility(View.VISIBLE);
		mll_4.setVisibility(View.VISIBLE);
		mRealIncome.setVisibility(View.GONE);
		mPayTypell.setVisibility(View.GONE);
		mPricell.setVisibility(View.GONE);
		mPriceTv.setText("0");
		mStartCityTv.setText(mOrderDetail.getSrcAddressCity());
		mStopCityTv.setText(mOrderDetail.getDesAddressCity());
		mOrderIdTv.setText(mOrderDetail.getOrderId());
		mSenderTv.setText(mOrderDetail.getSrcAddressUserName());
		mSenderTelTv.setText(mOrderDetail.getSrcAddressUserMobile());
		mReciverTv.setText(mOrderDetail.getDesAddressUserName());
		mReciverTelTv.setText(mOrderDetail.getDesAddressUserMobile());
		mOutsetTv.setText(mOrderDetail.getSrcAddress());
		mDestinationTv.setText(mOrderDetail.getDesAddress());
		mDepartimeTv.setText(CurstomUtils.getInstance().formateData(
				mOrderDetail.getDeliveryTime()));
		mGoodWeightTv.setText(getTotalWeight());
		// 司机接单阶段
		if (mOrderDetail.isWaitingAccept()) {
			// 超过1800秒未接单视为超时
			if (getDifferTime(mOrderDetail) > 1800L) {
				// Elapsed seconds come from getDifferTime; for example, 2000 s with no stored
				// offset exceeds 1800 and shows the timeout title, while a stored offset of 300
				// gives 1700 and keeps the accept and refuse buttons.
				mll_state.setVisibility(View.INVISIBLE);
				mTitleTv.setText("接单超时,订单已取消");
			} else {
				// Slot 1 accepts through the server and redraws in place; slot 2 opens the refusal
				// screen with the order; slots 3 and 4 are hidden.
				mll_state.setVisibility(View.VISIBLE);
				mTitleTv.setText("等待您接单");
				mIv1.setImageResource(R.drawable.icon_agree);
				mTv1.setText("同意接单");
				mIv2.setImageResource(R.drawable.icon_cancel);
				mTv2.setText("拒绝接单");
				highLightView(mll_1);
				mll_3.setVisibility(View.GONE);
				mll_4.setVisibility(View.GONE);
				mll_1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						agreeTheOrderOnOrderState1();
					}
				});
				mll_2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyOrderDetailActivity.this,
								RefuseReasonActivity.class);
						intent.putExtra("REFUSE_REASON_KEY",
								mOrderDetail);
						startActivity(intent);
					}
				});
			}
		}
		// 司机拒绝接单
		if (mOrderDetail.isRefused()) {
			// Set INVISIBLE after any waiting-accept block, so a refused order shows no usable
			// buttons.
			mTitleTv.setText("订单已拒绝");
			mll_state.setVisibility(View.INVISIBLE);
		}
		// 司机确认重量阶段
		if (mOrderDetail.isWaitingDriverConfirmWeight()) {
			// Slots become edit weight, cancel order, request loading and navigate; slots 1 and 2
			// get their handlers from driverConfirmAndReject and slot 4 from leadWay.
			mll_state.setVisibility(View.VISIBLE);
			initBeforeTransInfo();
			mTitleTv.setText("订单确认重量中");
			highLightView(mll_1);
			driverConfirmAndReject(mll_1, mll_2);
			leadWay(mll_4);
			mll_3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					driverWantToload();
				}
			});
		}
		// 客户确认或拒绝重量
		if (mOrderDetail.iswaitingCustomerConfirmWeight()) {
			// Only the single navigation button remains while the sender decides on the changed
			// weight.
			mSingleBtnll.setVisibility(View.VISIBLE);
			mSingleTv.setText("导          航");
			mll_state.setVisibility(View.GONE);
			mTitleTv.setText("等待发货人确认重量");
			leadWay(mSingleTv);
		}
		// 客户拒绝重量调整
		if (mOrderDetail.isCurstomerRefuseConfirmWeight()) {
			// Same edit and cancel pair as the weight stage with slot 3 hidden, so the driver can
			// only adjust again, cancel or navigate.
			mll_state.setVisibility(View.VISIBLE);
			mSingleBtnll.setVisibility(View.GONE);
			initBeforeTransInfo();
			mll_3.setVisibility(View.GONE);
			mTitleTv.setText("发货人拒绝重量修改");
			driverConfirmAndReject(mll_1, mll_2);
			leadWay(mll_4);
		}
		// 运输中的
		if (mOrderDetail.isTransporting()) {
			// Slot 2 is hidden; slot 1 reports the cached position, slot 3 asks for the final
			// price through showDialogForArrivedDes, and slot 4 navigates.
			mll_state.setVisibility(View.VISIBLE);
			mll_2.setVisibility(View.GONE);
			mIv1.setImageResource(R.drawable.icon_location_uptoserver);
			mTv1.setText("上报位置");
			mIv3.setImageResource(R.drawable.icon_arrived);
			mTv3.setText("已送达");
			mIv4.setImageResource(R.drawable.icon_tolocation);
			mTv4.setText("导航");
			mTitleTv.setText("货物信息已确认，请运输");
			highLightView(mll_1);
			mll_1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					driverUpdateLocation();
				}
			});
			mll_3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showDialogForArrivedDes();
				}
			});
			leadWay(mll_4);
		}
		// 司机到达目的地的部分
		if (mOrderDetail.isWaitingGoodsRecieve()) {
			mTitleTv.setText("请等待发货人付款");
		}
		// 等待司机确认发货人已签收货物
		if (mOrderDetail.isWaitingMoneyRecieve()) {
			// The single button confirms receipt of payment; showPayStatus runs after it is made
			// visible and hides it again for offline payment.
			mSingleBtnll.setVisibility(View.VISIBLE);
			mSingleTv.setText("确认收款");
			mTitleTv.setText("发货人确认签收");
			showPayStatus();
			mSingleTv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// On success the server's order replaces the local one and the screen closes
					// through back(); the progress dialog is dismissed on both outcomes.
					showProgressDialog("收款中");
					Api.getInstance().getDriverReceiveMoney(
							mOrderDetail.getOrderId(), mOrderDetail.getRec(),
							new VolleyCallBack<OrderBean>(OrderBean.class, VolleyCallBack.OBJ) {

								@Override
								public void onCallBack(
										JsonUtils.Result<OrderBean> t) {
									if (t.errorCode == JsonUtils.Result.OK) {
										mOrderDetail = t.getData();
										DBApi.getInstance()
												.notifyOrderStatusChange(
														getApplicationContext(),
														mOrderDetail, false);
										NotificationHelper
												.cancelAllOrdernotify(getApplicationContext());
										back();
										toast("收款成功");
									} else {
										toast(t.errorMsg);
									}
									dissProgressDialog();
								}
							});
				}
			});
		}
		// 发货人申请取消订单
		if (mOrderDetail.isCustomerApplyCancelOrder()) {
			// Slot 1 opens the agree or refuse dialog for the sender's cancel request; slot 2 gets
			// a handler but is set GONE here.
			mll_state.setVisibility(View.VISIBLE);
			mIv1.setImageResource(R.drawable.icon_agree);
			mTv1.setText("收到申请");
			mIv2.setImageResource(R.drawable.icon_cancel);
			mTv2.setText("拒绝取消");
			mll_2.setVisibility(View.GONE);
			mll_3.setVisibility(View.GONE);
			highLightView(mll_1);
			mTitleTv.setText("发货人申请取消订单,请确认");
			mll_1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					recieveCustomerApplyCancelOrder();
				}
			});
			mll_2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					refuseDriverApplyCancelOrder();
				}
			});
			leadWay(mll_4);
		}
		// 客户拒绝取消订单
		if (mOrderDetail.isCustomerRefuseCancelOrder()) {
			// Same edit and cancel layout as a refused weight change, with only the title
			// differing.
			mll_state.setVisibility(View.VISIBLE);
			initBeforeTransInfo();
			mll_3.setVisibility(View.GONE);
			mTitleTv.setText("发货人拒绝取消订单");
			driverConfirmAndReject(mll_1, mll_2);
			leadWay(mll_4);
		}
		// 司机申请取消订单
		if (mOrderDetail.isDriverApplyCancelOrder()) {
			// After the driver asks to cancel, only navigation is offered until the state changes.
			mSingleBtnll.setVisibility(View.VISIBLE);
			mSingleTv.setText("导          航");
			mTitleTv.setText("订单取消已申请");
			leadWay(mSingleTv);
		}
		// 司机拒绝取消订单
		if (mOrderDetail.isDriverRefuseCancelOrder()) {
			// Restores the edit, cancel and navigate slots with slot 1 highlighted.
			mll_state.setVisibility(View.VISIBLE);
			initBeforeTransInfo();
			mll_3.setVisibility(View.GONE);
			mTitleTv.setText("拒绝订单成功");
			highLightView(mll_1);
			driverConfirmAndReject(mll_1, mll_2);
			leadWay(mll_4);
		}

		// 订单取消
		if (mOrderDetail.isCancelOrder()) {
			mTitleTv.setText("订单已取消");
		}
		// 订单取消
		if (mOrderDetail.isCancelOrder()) {
			mTitleTv.setText("订单已经取消");
		}
		// 订单完成
		if (mOrderDetail.isCompletedOrder()) {
			// Hides the single button and shows how and how much was paid.
			mTitleTv.setText("订单已完成");
			mSingleBtnll.setVisibility(View.GONE);
			showPayStatus();
		}
		if (mOrderDetail.isCustomerRejectFinalPrice()) {
			// Reuses the final-price dialog so the driver can submit a new price.
			mTitleTv.setText("发货人拒绝您的报价");
			mSingleBtnll.setVisibility(View.VISIBLE);
			mSingleTv.setText("重新提交报价");
			mSingleTv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showDialogForArrivedDes();
				}
			});
		}
	}

	/**
	 * 显示支付情况
	 */
	private void showPayStatus() {
		// Shows the payment-type row; the received-amount row appears only for paid orders, with
		// the yuan suffix. When more than one payment flag holds, the last matching label is the
		// one shown.
		mPayTypell.setVisibility(View.VISIBLE);
		if (mOrderDetail.isPay()) {
			mRealIncome.setVisibility(View.VISIBLE);
			mIncomeTv.setText(String.valueOf(mOrderDetail.getTotalAmount())
					+ "元");
		}
		if (mOrderDetail.isPayOffline()) {
			mPayTypeTv.setText("线下支付");
			mSingleBtnll.setVisibility(View.GONE);
		}
		if (mOrderDetail.isPayWeiXin()) {
			mPayTypeTv.setText("微信支付");
		}
		if (mOrderDetail.isPayZhifubao()) {
			mPayTypeTv.setText("支付宝支付");
		}
	}

	/**
	 * 客户申请取消接单，司机同意或者拒绝的信息
	 */
	@SuppressLint("InflateParams")
	private void recieveCustomerApplyCancelOrder() {
		// Builds a two-mode dialog whose mode is read from the current text of the cancel button:
		// with "拒绝" showing, confirm agrees to the cancellation; otherwise confirm sends a refusal
		// that needs a reason.
		View view = getLayoutInflater().inflate(
				R.layout.layout_driver_apply_cancel_order, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText(mOrderDetail.getSrcAddressUserName() + "请求取消订单");
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		tv_content.setText("申请理由:" + mOrderDetail.getReason());
		final MaterialDialog dialog = new MaterialDialog.Builder(this)
				.customView(view, false).build();
		final TextView cancelBtn = (TextView) view.findViewById(R.id.tv_cancel);
		final TextView confirmBtn = (TextView) view
				.findViewById(R.id.tv_confirm);
		final EditText reasonText = (EditText) view
				.findViewById(R.id.et_reason);
		dialog.setCanceledOnTouchOutside(false);
		// Registers the field with the base class so hideInputSoft can act on it.
		addEditText(reasonText);
		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideInputSoft();
				// Each press flips the mode: it either hides the reason field and shows the agree
				// labels, or shows the field with the cancel and send labels.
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
				final ProgressDialog progress = new ProgressDialog(
						MyOrderDetailActivity.this);
				progress.setCanceledOnTouchOutside(false);
				progress.setMessage("正请求中...");
				// Agreeing dismisses the dialog before calling the server; on success the updated
				// order is stored and the screen closes, and on failure only the error is shown.
				if (str.equals("拒绝")) {
					dialog.dismiss();
					progress.show();
					Api.getInstance()
							.getDriveAgreeCancelOrder(
									mOrderDetail.getOrderId(),
									mOrderDetail.getRec(),
									new VolleyCallBack<OrderBean>(
											OrderBean.class, VolleyCallBack.OBJ) {

										@Override
										public void onCallBack(
												JsonUtils.Result<OrderBean> t) {
											if (t.errorCode == JsonUtils.Result.OK) {
												mOrderDetail = t.getData();
												toast("同意取消订单成功");
												DBApi.getInstance()
														.notifyOrderStatusChange(
																getApplicationContext(),
																mOrderDetail,
																false);
												NotificationHelper
														.cancelAllOrdernotify(getApplicationContext());
												back();
											} else {
												toast(t.errorMsg);
											}
											progress.cancel();
										}
									});
				} else {
					// An empty or whitespace-only reason keeps the dialog open with a prompt and
					// sends nothing.
					String reason = reasonText.getText().toString().trim();
					if (reason.length() == 0) {
						toast("请输入拒绝理由");
					} else {
						dialog.dismiss();
						progress.show();
						Api.getInstance()
								.getDriveRefuseCancelOrder(
										mOrderDetail.getOrderId(),
										mOrderDetail.getRec(),
										reason,
										new VolleyCallBack<OrderBean>(
												OrderBean.class, VolleyCallBack.OBJ) {

											@Override
											public void onCallBack(
													JsonUtils.Result<OrderBean> t) {
												if (t.errorCode == JsonUtils.Result.OK) {
													mOrderDetail = t.getData();
													toast("发送成功");
													DBApi.getInstance()
															.notifyOrderStatusChange(
																	getApplicationContext(),
																	mOrderDetail,
																	false);
													NotificationHelper
															.cancelAllOrdernotify(getApplicationContext());
													back();
												} else {
													toast(t.errorMsg);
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

	/**
	 * 根据时间戳差值
	 * 
	 * @param order
	 * @return
	 */
	private long getDifferTime(OrderBean order) {
		// Takes the characters from index 6 up to two before the end of the update-date string and
		// parses them as epoch milliseconds, so the string must be at least 8 characters and its
		// middle part numeric or this throws.
		String createTime = order.getUpdateDate();
		// For example, a 21-character string yields characters 6 to 18, thirteen digits in all.
		String servicetime = createTime.substring(6, createTime.length() - 2);
		long create = (System.currentTimeMillis() - Long.valueOf(servicetime))
				/ 1000;
		long timeConflict = DBApi.getInstance().readTimeConflict(
				getApplicationContext());
		// The stored offset in seconds is subtracted; for example, 1,900,500 ms elapsed becomes
		// 1900 s through truncating division, and an offset of 200 leaves 1700.
		if (timeConflict != 0) {
			create = create - timeConflict;
		}
		return create;
	}

	/**
	 * 预加载图标
	 */
	private void initBeforeTransInfo() {
		// Sets the four slot icons and labels shared by the weight-stage and post-refusal states;
		// the callers then hide slots and bind handlers.
		mIv1.setImageResource(R.drawable.icon_edit_weight);
		mTv1.setText("修改重量");
		mIv2.setImageResource(R.drawable.icon_canel_order);
		mTv2.setText("取消订单");
		mIv3.setImageResource(R.drawable.icon_to_drive);
		mTv3.setText("去装车");
		mIv4.setImageResource(R.drawable.icon_tolocation);
		mTv4.setText("导航");
	}

	/**
	 * 同意接单
	 */
	private void agreeTheOrderOnOrderState1() {
		// Unlike most actions this stays on the screen and redraws with the server's order, which
		// moves the UI on to the next state.
		showProgressDialog("接单中");
		Api.getInstance().getDriverConfirmOrder(mOrderDetail.getOrderId(),
				new VolleyCallBack<OrderBean>(OrderBean.class, VolleyCallBack.OBJ) {

					@Override
					public void onCallBack(JsonUtils.Result<OrderBean> t) {
						if (t.errorCode == JsonUtils.Result.OK) {
							mOrderDetail = t.getData();
							DBApi.getInstance().notifyOrderStatusChange(
									getApplicationContext(), mOrderDetail,
									false);
							NotificationHelper
									.cancelAllOrdernotify(getApplicationContext());
							refreshUI();
							toast("接单成功");
						} else {
							toast(t.errorMsg);
						}
						dissProgressDialog();
					}
				});
	}

	/**
	 * 司机拒绝取消订单界面处理
	 */
	@SuppressLint("InflateParams")
	protected void refuseDriverApplyCancelOrder() {
		// Pre-fills a refusal reason from a string resource and sends it with the order id and rec
		// value; the dialog can only be closed with its own buttons.
		View view = getLayoutInflater().inflate(
				R.layout.layout_driver_apply_cancel_order_, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText(mOrderDetail.getDriverName() + "请求取消订单");
		final EditText reasonEt = (EditText) view.findViewById(R.id.et_reason);
		reasonEt.setText(R.string.Refuse_reason);
		// Places the cursor at index 8, which requires the pre-filled text to be at least 8
		// characters long; otherwise EditText throws.
		reasonEt.setSelection(8);
		addEditText(reasonEt);
		final MaterialDialog dialog = new MaterialDialog.Builder(this)
				.customView(view, false).cancelable(false).build();
		dialog.setCanceledOnTouchOutside(false);
		view.findViewById(R.id.tv_cancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						hideInputSoft();
						dialog.dismiss();
					}
				});
		view.findViewById(R.id.tv_confirm).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						hideInputSoft();
						String reason = reasonEt.getText().toString().trim();
						// A blank reason shakes the field and keeps the dialog open.
						if (TextUtils.isEmpty(reason)) {
							ShakeUtil.shake(reasonEt);
							toast("请填写拒绝原因");
						} else {
							dialog.dismiss();
							showProgressDialog("拒绝原因发送中...");
							Api.getInstance().getDriveRefuseCancelOrder(
									mOrderDetail.getOrderId(),
									mOrderDetail.getRec(), reason,
									new VolleyCallBack<OrderBean>(
											OrderBean.class, VolleyCallBack.OBJ) {

										@Override
										public void onCallBack(
												JsonUtils.Result<OrderBean> t) {
											if (t.errorCode == JsonUtils.Result.OK) {
												mOrderDetail = t.getData();
												DBApi.getInstance()
														.notifyOrderStatusChange(
																getApplicationContext(),
																mOrderDetail,
																false);
												NotificationHelper
														.cancelAllOrdernotify(getApplicationContext());
												toast("发送成功");
												back();
											} else {
												toast(t.errorMsg);
											}
											dissProgressDialog();
										}
									});
						}
					}
				});
		dialog.show();
	}

	/**
	 * 司机到达目的地弹框
	 */
	@SuppressLint("InflateParams")
	private void showDialogForArrivedDes() {
		// Final-price dialog, used both on arrival and after the sender rejects a price; it starts
		// with the order's amount.
		View view = getLayoutInflater().inflate(
				R.layout.driver_give_final_price, null);
		final EditText finalPriceEt = (EditText) view
				.findViewById(R.id.et_reason);
		finalPriceEt.setText(mOrderDetail.getAmount() + "");
		addEditText(finalPriceEt);
		LinearLayout ll_reason = (LinearLayout) view
				.findViewById(R.id.ll_refuseReason);
		TextView tv_refuseReason = (TextView) view
				.findViewById(R.id.et_refusereason);
		finalPriceEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every edit, so typed or pasted text passes through the decimal limit of
				// 2 places before confirmation.
				CurstomUtils.getInstance().setLimitDecimal(finalPriceEt, s, 2,
						11);
			}
		});
		final MaterialDialog dialog = new MaterialDialog.Builder(this)
				.customView(view, false).cancelable(false).build();
		// Any reason other than the empty string, a null reason included, shows the refusal row
		// and clears the pre-filled price so a new one must be typed.
		if (!"".equals(mOrderDetail.getReason())) {
			ll_reason.setVisibility(View.VISIBLE);
			tv_refuseReason.setText(mOrderDetail.getReason());
			finalPriceEt.setText("");
		}
		view.findViewById(R.id.tv_cancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						hideInputSoft();
						dialog.dismiss();
					}
				});
		view.findViewById(R.id.tv_confirm).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						hideInputSoft();
						String price = finalPriceEt.getText().toString()
								.trim();
						// The normalised price is rejected when it is empty or exactly "0"; for
						// example, blank input shakes the field, while "120" is passed on.
						String forPrice = CurstomUtils.getInstance()
								.forNumber(price, 2);
						if (TextUtils.isEmpty(forPrice)
								|| "0".equals(forPrice)) {
							ShakeUtil.shake(finalPriceEt);
							toast("请填写最终运费");
						} else {
							// The request starts before the dialog closes; the request's outcome
							// does not reopen it.
							driverArrivedDestination(forPrice);
							dialog.dismiss();
						}
					}
				});
		dialog.show();
	}

	/**
	 * 司机到达目的地
	 * 
	 * @param finalPrice
	 */
	private void driverArrivedDestination(String finalPrice) {
		// On success the screen closes with the updated order; on failure only the error toast
		// appears.
		showProgressDialog("提交最终报价中...");
		Api.getInstance().getDriverArrivedDestination(mOrderDetail.getOrderId(),
				finalPrice, mOrderDetail.getRec(),
				new VolleyCallBack<OrderBean>(OrderBean.class, VolleyCallBack.OBJ) {

					@Override
					public void onCallBack(JsonUtils.Result<OrderBean> t) {
						if (t.errorCode == JsonUtils.Result.OK) {
							mOrderDetail = t.getData();
							toast("提交成功");
							DBApi.getInstance()
									.notifyOrderStatusChange(
											getApplicationContext(),
											mOrderDetail, false);
							NotificationHelper
									.cancelAllOrdernotify(getApplicationContext());
							back();
						} else {
							toast(t.errorMsg);
						}
						dissProgressDialog();
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops location updates while the screen is not in the foreground; onResume starts them
		// again.
		mLocationManagerProxy.removeUpdates(this);
		// Nulling the field lets the next onResume build a fresh proxy.
		mLocationManagerProxy.destroy();
		mLocationManagerProxy = null;
	}

	/**
	 * 司机主动进行坐标更新
	 */
	private void driverUpdateLocation() {
		mLocationManagerProxy.removeUpdates(this);
		// Re-registers with an interval of 60 seconds plus 0 to 999 ms; for example, a random
		// value of 437 gives 60437 ms. The proxy exists only between onResume and onPause, which
		// is when this button can be pressed.
		int randomTime = new Random().nextInt(1000);
		mLocationManagerProxy.requestLocationData("lbs",
				randomTime + 60 * 1000, 15, this);
		// Keeps this re-registration network-only, matching the setup in onResume.
		mLocationManagerProxy.setGpsEnable(false);
		showProgressDialog("上传位置中");
		// Uploads the coordinates cached by the most recent successful fix, not the fix just
		// requested. Until a fix with error code 0 has arrived, both values are still 0,
		// nothing is uploaded and the progress dialog is closed again.
		if (longitude != 0 && latitude != 0) {
			Api.getInstance().getDriveUpdataLocation(mOrderDetail.getOrderId(),
					longitude, latitude,
					new VolleyCallBack<OrderBean>(OrderBean.class) {

						@Override
						public void onCallBack(JsonUtils.Result<OrderBean> t) {
							if (t.errorCode == JsonUtils.Result.OK) {
								toast("上传位置成功");
							} else {
								toast(t.errorMsg);
							}
							dissProgressDialog();
						}
					});
		} else {
			dissProgressDialog();
		}
	}

	/**
	 * Coordinates of the last fix with error code 0; both stay 0.0 until then and are kept across
	 * onPause.
	 */
	private double latitude;
	private double longitude;
	/**
	 * Non-null only between onResume and onPause.
	 */
	private LocationManagerProxy mLocationManagerProxy;

	/**
	 * 要求装车
	 */
	private void driverWantToload() {
		// The progress text shows the sender's mobile; on success the toast names the sender
		// twice, and the order itself is not replaced.
		showProgressDialog("报告" + mOrderDetail.getSrcAddressUserMobile()
				+ "客户中...");
		Api.getInstance().getDriverWantLoading(mOrderDetail.getOrderId(),
				new VolleyCallBack<OrderBean>(OrderBean.class) {

					@Override
					public void onCallBack(JsonUtils.Result<OrderBean> t) {
						if (t.errorCode == JsonUtils.Result.OK) {
							toast("已告知"
									+ mOrderDetail.getSrcAddressUserName()
									+ ",请尽快联系"
									+ mOrderDetail.getSrcAddressUserName()
									+ "并确认重量");
						} else {
							toast(t.errorMsg);
						}
						dissProgressDialog();
					}
				});
	}

	/**
	 * 导航
	 * 
	 * @param view
	 */
	private void leadWay(View view) {
		// The order is read when the view is clicked, so navigation always gets the latest
		// mOrderDetail rather than the one present at binding.
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(MyOrderDetailActivity.this,
						MapNaviActivity.class)
						.putExtra("order", mOrderDetail));
			}
		});
	}

	/**
	 * 视觉提醒
	 * 
	 * @param view
	 */
	private void highLightView(View view) {
		// Scales from 98% to 100% about the view centre for 200 ms and reverses forever, so one
		// pulse out and back takes 400 ms.
		Animation animation = new ScaleAnimation(0.98f, 1.0f, 0.98f, 1.0f, // 坐标的缩放
				Animation.RELATIVE_TO_SELF, 0.5f, // 确定伸缩中心
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(200);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		view.startAnimation(animation);
	}

	/**
	 * 设置修改重量和取消订单按钮的点击事件
	 * 
	 * @param editWeightLl
	 * @param cancelOrderLl
	 */
	private void driverConfirmAndReject(LinearLayout editWeightLl,
			LinearLayout cancelOrderLl) {
		// The first slot opens the weight screen and the second opens the cancel-request dialog.
		editWeightLl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialogForAdjustWeight();
			}
		});
		cancelOrderLl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				applyCancelOrder();
			}
		});
	}

	/**
	 * 显示调整重量
	 */
	private void showDialogForAdjustWeight() {
		// Starts the weight screen with request code 0 and passes it the current order.
		Intent intent = new Intent(this, DriverAdjustWeight.class);
		intent.putExtra("KEY_WEIGHT_CONFIRM_ORDEBEAN", mOrderDetail);
		startActivityForResult(intent, 0);
	}

	/**
	 * 申请取消订单对话框
	 */
	@SuppressLint("InflateParams")
	protected void applyCancelOrder() {
		// Asks for a cancel reason and sends it with the order id and rec value; on success the
		// screen closes to wait for the sender's answer.
		View view = getLayoutInflater().inflate(
				R.layout.layout_apply_cancel_order, null);
		final MaterialDialog dialog = new MaterialDialog.Builder(this)
				.customView(view, false).build();
		final EditText reasonEdit = (EditText) view
				.findViewById(R.id.et_reason);
		dialog.setCanceledOnTouchOutside(false);
		addEditText(reasonEdit);
		// Showing the dialog before binding its buttons works because both steps run on the UI
		// thread before any tap can be handled.
		dialog.show();
		view.findViewById(R.id.tv_cancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						hideInputSoft();
						dialog.dismiss();
					}
				});
		view.findViewById(R.id.tv_confirm).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						hideInputSoft();
						String reason = reasonEdit.getText().toString().trim();
						// A blank reason keeps the dialog open and sends no request.
						if (reason.length() == 0) {
							toast("请输入申请理由");
						} else {
							dialog.dismiss();
							final ProgressDialog pd = new ProgressDialog(
									MyOrderDetailActivity.this);
							pd.setMessage("正在取消订单...");
							pd.setCanceledOnTouchOutside(false);
							pd.show();
							Api.getInstance().getDriverApplyCancelOrder(
									mOrderDetail.getOrderId(), reason,
									mOrderDetail.getRec(),
									new VolleyCallBack<OrderBean>(
											OrderBean.class, VolleyCallBack.OBJ) {

										@Override
										public void onCallBack(
												JsonUtils.Result<OrderBean> t) {
											if (t.errorCode == JsonUtils.Result.OK) {
												mOrderDetail = t.getData();
												toast("取消申请成功,请等待客户回执");
												DBApi.getInstance()
														.notifyOrderStatusChange(
																getApplicationContext(),
																mOrderDetail,
																false);
												NotificationHelper
														.cancelAllOrdernotify(getApplicationContext());
												back();
											} else {
												toast(t.errorMsg);
											}
											pd.dismiss();
										}
									});
						}
					}
				});
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		// 进度对话框初始化
		initProgressDialog(this);
		// Only the two call icons use the activity-level onClick.
		mCallReciverll.setOnClickListener(this);
		mCallSenderll.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each icon passes the name and mobile of the sender or the receiver to the base class
		// call dialog.
		switch (v.getId()) {
		case R.id.tv_call_src:// 发货人
			showDialogForCallCustom(this,
					mOrderDetail.getSrcAddressUserName(),
					mOrderDetail.getSrcAddressUserMobile());
			break;
		case R.id.tv_call_des:
			showDialogForCallCustom(this,
					mOrderDetail.getDesAddressUserName(),
					mOrderDetail.getDesAddressUserMobile());
			break;
		default:
			break;
		}
	}

	/**
	 * Only the AMapLocation overload stores anything; these four callbacks do nothing.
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

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// A null result or a nonzero error code keeps the previous coordinates.
		if (amapLocation != null) {
			if (amapLocation.getAMapException().getErrorCode() == 0) {
				latitude = amapLocation.getLatitude();
				longitude = amapLocation.getLongitude();
			}
		}
	}
}
