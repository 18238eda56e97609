/*
 * Shows one order offered to a driver and lets them accept it before a thirty-minute window,
 * counted from the order's update time, runs out. initData reads the order from the launching
 * intent, fills the labels and sets the remaining seconds; initViews then starts a once-a-second
 * countdown on the accept button that closes the screen at zero. Accepting posts a confirm request
 * and, whatever the reply, opens MyOrderListActivity and finishes; refusing either opens
 * RefuseReasonActivity or sends the text typed in the inline reason box. onRecieve closes the
 * screen when the REFUSEREASON event registered in onResume arrives, and one ProgressDialog field,
 * created in initViews, serves both requests.
 */
package com.garvito.www.dialog;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.animation.ObjectAnimator;
import com.cylelio.utils.CurstomUtils;
import com.cylelio.utils.JsonUtils.Result;
import com.cylelio.volley.VolleyCallBack;
import com.garvito.www.MyOrderListActivity;
import com.garvito.www.R;
import com.garvito.www.RefuseReasonActivity;
import com.garvito.www.api.Api;
import com.garvito.www.api.DBApi;
import com.garvito.www.basic.BasicActivity;
import com.garvito.www.bean.OrderBean;

//抢单列表--司机端接单页面
public class CatchListActivity extends BasicActivity {

	private TextView mFromLocationText;
	private TextView mToLocationText;
	private LinearLayout mRefuseReasonLayout;
	private TextView mSenderText;
	private TextView mSenderPhoneText;
	private TextView mGetterText;
	private TextView mGetterPhoneText;
	private TextView mStartLocationText;
	private TextView mStopLocationText;
	private TextView mStartTimeText;
	private TextView mGoodsTypeText;
	private TextView mGoodsNameText;
	private TextView mGoodsWeightText;
	private TextView mAgreeText;
	private TextView mRefuseButton;
	private EditText mRefuseEditText;

	@Override
	protected boolean makeStatuBarTranslucent() {
		return false;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.layout_dialog;
	}

	@Override
	protected void findViews() {
		mFromLocationText = (TextView) findViewById(R.id.tv_from_location);
		mToLocationText = (TextView) findViewById(R.id.tv_to_location);
		mRefuseReasonLayout = (LinearLayout) findViewById(R.id.ll_refuse_reason);
		mSenderText = (TextView) findViewById(R.id.tv_sender);
		mSenderPhoneText = (TextView) findViewById(R.id.tv_sender_phone);
		mGetterText = (TextView) findViewById(R.id.tv_getter);
		mGetterPhoneText = (TextView) findViewById(R.id.tv_getter_phone);
		mStartLocationText = (TextView) findViewById(R.id.tv_send_address);
		mStopLocationText = (TextView) findViewById(R.id.tv_get_location);
		mStartTimeText = (TextView) findViewById(R.id.tv_send_time);
		mGoodsTypeText = (TextView) findViewById(R.id.tv_goods_type);
		mGoodsNameText = (TextView) findViewById(R.id.tv_goods_name);
		mGoodsWeightText = (TextView) findViewById(R.id.tv_goods_weight);
		mAgreeText = (TextView) findViewById(R.id.tv_agree);
		mRefuseButton = (TextView) findViewById(R.id.tv_refuce);
		mRefuseEditText = (EditText) findViewById(R.id.et_refuse);
	}

	/**
	 * Order from the launching intent; it stays null if the extra is missing, and then the accept
	 * and inline send buttons do nothing.
	 */
	private OrderBean orderBean;

	/**
	 * Seconds left to accept; zero by default, so without an order the first tick drops it to -1
	 * and the screen closes.
	 */
	private int time;
	
	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			orderBean = intent.getParcelableExtra("KEY_CATCHLIST_ORDER");
			if (orderBean != null) {
				Log.e("orderBean", orderBean.toString());

				// Thirty minutes (1800 s) minus the seconds since the order's update time; e.g.
				// 300 s elapsed gives 1500, and an order older than thirty minutes gives a
				// negative value that closes the screen on the first tick.
				time = 30 * 60 - (int) getDifferTime(orderBean);
				
				
				mFromLocationText.setText(orderBean.getSrcAddressCity());
				mToLocationText.setText(orderBean.getDesAddressCity());
				mSenderText.setText(orderBean.getSrcAddressUserName());
				mGetterText.setText(orderBean.getDesAddressUserName());
				mSenderPhoneText.setText(orderBean.getSrcAddressUserMobile());
				mGetterPhoneText.setText(orderBean.getDesAddressUserMobile());
				mStartLocationText.setText(orderBean.getSrcAddress());
				mStopLocationText.setText(orderBean.getDesAddress());
				mGoodsNameText.setText(orderBean.getGoodsName());
				mGoodsTypeText.setText(formateGoodType(orderBean.getGoodsType()));
				mGoodsWeightText.setText(String.valueOf(orderBean.getWeight()) + "("
						+ getMeasureMethod(orderBean.getMeasureMethod())+")");
				mStartTimeText.setText(CurstomUtils.getInstance().formateData(orderBean.getDeliveryTime()));
			}
		}
	}

	/**
	 * Returns the seconds between the order's update date and now, corrected by the offset DBApi
	 * has stored; a positive offset shortens the elapsed time, e.g. 320 s elapsed with an offset
	 * of 20 gives 300.
	 */
	private long getDifferTime(OrderBean order) {
		String createTime = order.getUpdateDate();
		// Epoch milliseconds are taken from between six leading and two trailing characters; a
		// shorter string throws StringIndexOutOfBoundsException and non-digits throw
		// NumberFormatException, neither caught here.
		String servicetime = createTime.substring(6, createTime.length()-2);
		long create = (System.currentTimeMillis() - Long.valueOf(servicetime))/1000;
		long timeConflict = DBApi.getInstance().readTimeConflict(
				getApplicationContext());
		if (timeConflict!=0) {
			create = create - timeConflict;
		}
		return create;
	}



	/**
	 * Any value other than exactly "WEIGHT", null included, is shown as light goods.
	 */
	private String formateGoodType(String goodsType) {
		return "WEIGHT".equals(goodsType) ? "重货" : "轻货";
	}

	/**
	 * Only "ALL" is shown as a whole-vehicle load; everything else, null included, as
	 * less-than-truckload.
	 */
	private String getMeasureMethod(String measureMethod) {
		return "ALL".equals(measureMethod) ? "整车" : "零担";
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The zero animation ids drop the default exit transition, as the countdown and request
		// callbacks also do.
		overridePendingTransition(0, 0);
	}

	/**
	 * Cleared when the inline refusal panel is cancelled.
	 */
	private boolean mIsRefuse;
	
	/**
	 * Sends the typed reason to the cancel endpoint; the inline send button shows the progress
	 * dialog before calling this.
	 */
	private void driverCancelorder(String refuseReason, String orderId) {
		Api.getInstance().getDriverCancelOrder(orderId, refuseReason, 
				new VolleyCallBack<OrderBean>(OrderBean.class) {

					@Override
					public void onCallBack(Result<OrderBean> result) {
						 // Only Result.OK counts as success; any other code shows the server
						 // message. The screen closes either way.
						 if (result.errorCode == Result.OK) {
							 Toast.makeText(getApplicationContext(), "发送拒绝原因成功", Toast.LENGTH_SHORT).show();
						}else {
							Toast.makeText(getApplicationContext(), result.errorMsg, Toast.LENGTH_SHORT).show();
						}
						 finish();
						overridePendingTransition(0, 0);
					}
				});
	}

	@Override
	protected void onDestroy() {
		// Closing a still-showing dialog before super.onDestroy keeps it from outliving the
		// activity's window.
		if (pd!=null) {
			if (pd.isShowing()) {
				pd.dismiss();
				pd = null;
			}
		}
		super.onDestroy();
	}

	/**
	 * Created once in initViews and reused for both the accept and the inline refusal requests.
	 */
	private ProgressDialog pd;
	
	
	@Override
	public void onRecieve(Intent intent) {
		super.onRecieve(intent);
		// Only the REFUSEREASON action closes the screen; other actions reach just the base
		// handler.
		if (intent.getAction().equals("REFUSEREASON")) {
			finish();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		registEvent(new String[]{"REFUSEREASON"});
		// After 300 ms the background view fades to full opacity over 400 ms; its starting alpha
		// comes from the layout.
		findViewById(R.id.tv_background).postDelayed(new Runnable() {
			
			@Override
			public void run() {
				ObjectAnimator.ofFloat(findViewById(R.id.tv_background), "alpha", 1.0f).setDuration(400).start();
			}
		}, 300);
	}
	
	/**
	 * Starts the countdown and wires the click handlers; pd is created here, so it is null until
	 * this has run.
	 */
	@Override
	protected void initViews(Bundle savedInstanceState) {
		// 每秒刷新接单倒计时，到时自动关闭
		mAgreeText.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Decrement before display: starting from 1500 the first tick shows 接单(24:59);
				// seconds are not zero-padded, so 1505 shows 25:5.
				time--;
				mAgreeText.setText("接单(" + time / 60 + ":" + (time%60) + ")");
				// Reposts itself while time stays positive; at zero or below it finishes the
				// screen instead.
				if (time > 0) {
					mAgreeText.postDelayed(this, 1000);
				}else {
					finish();
					overridePendingTransition(0, 0);
				}
			}
		}, 1000);
		
		
		// Prefills the inline reason box with the default refusal text, so the empty-reason check
		// passes unless the driver clears it.
		mRefuseEditText.setText(R.string.Refuse_reason);

		
		pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		findViewById(R.id.iv_close).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mAgreeText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without an order the tap is ignored.
				if (orderBean!=null) {
					// The field's dialog, which onDestroy dismisses when the countdown closes the
					// screen before the confirm is answered.
					final ProgressDialog pd = CatchListActivity.this.pd;
					pd.setMessage("正在接单...");
					pd.setCanceledOnTouchOutside(false);
					pd.show();
					String orderId = orderBean.getOrderId();
					Api.getInstance().getDriverConfirmOrder(orderId, 
							new VolleyCallBack<OrderBean>(OrderBean.class) {

								@Override
								public void onCallBack(Result<OrderBean> result) {
									 if (result.errorCode == Result.OK) {
										Log.e("result", "接单成功");
									}else {
										Toast.makeText(getApplicationContext(), result.errorMsg, Toast.LENGTH_SHORT).show();
									}
									 // Reached on success and failure alike, so a failed confirm
									 // still leads to the order list.
									 pd.cancel();
									 startActivity(new Intent(CatchListActivity.this, MyOrderListActivity.class));
									 finish();
									overridePendingTransition(0, 0);
								}
							});
				}
			}
		});
		mRefuseButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CatchListActivity.this, RefuseReasonActivity.class);
				// Passes the order, possibly null, on to the reason screen under
				// REFUSE_REASON_KEY.
				intent.putExtra("REFUSE_REASON_KEY", orderBean);
				startActivity(intent);
			}
		});
		findViewById(R.id.tv_refuse_reason_send).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Whitespace-only input trims to empty and is rejected with a toast before any
				// request.
				String refuseReason = mRefuseEditText.getText().toString().trim();
				if (TextUtils.isEmpty(refuseReason)) {
					Toast.makeText(getApplicationContext(), "拒绝订单原因不能为空", Toast.LENGTH_SHORT).show();
				}else {
					if (orderBean != null) {
						String orderId = orderBean.getOrderId();
						pd.show();
						pd.setMessage("正在发送...");
						driverCancelorder(refuseReason, orderId);
					}
				}
			}
		});
		findViewById(R.id.tv_refuse_reason_cancel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancelling the inline panel restores the button text and hides the reason
				// layout.
				mRefuseButton.setText("拒绝");
				mRefuseReasonLayout.setVisibility(View.GONE);
				mIsRefuse = false;
			}
		});
		mGetterPhoneText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call to the number shown in the label directly rather
				// than opening the dialer.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+mGetterPhoneText.getText()));
				startActivity(intent);
			}
		});
		mSenderPhoneText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+mSenderPhoneText.getText()));
				startActivity(intent);
				
			}
		});
	}

}
