/*
 * Shows a freight order and lets the driver quote a price on it, or, when opened from the quotes
 * list, shows the driver's own quote with cancel and requote controls. initData picks the bean for
 * the mode, hides or shows the mode's panels, and fills the shared header through
 * initBaseDataByInstance. Clicks go through onClick to catchOrder, which checks the price and then
 * either creates a quote or changes one, depending on whether changeQuoted has run. The view
 * fields from findViews, and the padding and colour set in getLayoutResId, must exist before
 * initData calls highLightView and initQuoted. Each server call ends by setting a result and
 * finishing the screen on success, or by showing the server's message and staying open on failure.
 */
package com.garvito.www;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cylelio.dialog.MaterialDialog;
import com.cylelio.utils.CurstomUtils;
import com.cylelio.utils.JsonUtils;
import com.cylelio.utils.UILUtils;
import com.cylelio.volley.VolleyCallBack;
import com.garvito.www.api.Api;
import com.garvito.www.api.DBApi;
import com.garvito.www.basic.BasicActivity;
import com.garvito.www.bean.OrderBean;
import com.garvito.www.hx.activity.ChatActivity;

/**
 * Order detail screen with two modes. By default it shows a merged order the driver can quote on.
 * When the "TransporterQuotedsActivity" extra matches, it shows the driver's existing quote with
 * cancel and requote controls. Results returned: 0 with MERGER_ORDER after a new quote, CANCEL
 * after cancelling, and EDIT with ORDER_INSTANCE after a requote.
 */
public class MergerOrderAreaDetailActivity extends BasicActivity implements View.OnClickListener {

	protected static final int CANCEL = 1;
	protected static final int EDIT = 2;

	/**
	 * Order read from the "MERGER_ORDER" extra and used in the default mode; createOrderQuoted
	 * marks it quoted and hands it back to the caller.
	 */
	private OrderBean mMergerOrderDetail;

	private TextView mStartCityTv, mStopCityTv;
	private TextView mGoodTypeTv;
	private TextView mMeasureCodeTopTv;
	private TextView mDepartTimeTv;
	private TextView mGoodNameTv;
	private TextView mSrcNameTv;
	private TextView mSrcPhoneTv;
	private TextView mGoodWeightTv;
	private TextView mContactPhoneTv;
	private TextView mContactMessageTv;
	private TextView mCatchOrderTv;
	private EditText mLinePriceEt;
	private LinearLayout mLinePricell;
	/**
	 * Pixel padding computed from 8 and 16 in getLayoutResId; highLightView uses left for the
	 * horizontal padding and top for the vertical padding.
	 */
	private int top, left;

	private ColorStateList highLightColor;

	/**
	 * True only when the flag extra equals the literal string; onClick uses it to choose which
	 * bean the phone and chat buttons read.
	 */
	private boolean mIsQuotedDetail;
	/**
	 * These views are looked up only in quoted mode and stay null otherwise; the methods that use
	 * them are reached only through listeners or branches set up in that mode.
	 */
	private ScrollView mScrollView;
	private LinearLayout mStautsll;

	private View mline;

	private View mline1;
	private LinearLayout mQuotedll;

	private TextView mChangeQuotedTv;

	/**
	 * isChangeQuotedClick flips on each tap of the requote button and picks its label.
	 * isChangeQuoted is set by changeQuoted and never cleared, so after the first requote tap
	 * catchOrder always takes the changeQuoteds path.
	 */
	private boolean isChangeQuotedClick, isChangeQuoted;

	private OrderBean mQuotedBean;

	@Override
	protected int getLayoutResId() {
		top = CurstomUtils.getInstance().dip2px(getApplicationContext(), 8);
		left = CurstomUtils.getInstance().dip2px(getApplicationContext(), 16);
		highLightColor = getResources().getColorStateList(R.color.white_blue_selector);
		return R.layout.activity_merger_order_area_detail;
	}

	@Override
	protected void findViews() {
		initProgressDialog(this);

		mStartCityTv = (TextView) findViewById(R.id.tv_start_city);
		mStopCityTv = (TextView) findViewById(R.id.tv_stop_city);
		mGoodTypeTv = (TextView) findViewById(R.id.tv_goods_type);
		mMeasureCodeTopTv = (TextView) findViewById(R.id.tv_measurecode_top);
		mDepartTimeTv = (TextView) findViewById(R.id.tv_departTime);
		mGoodNameTv = (TextView) findViewById(R.id.tv_goods_name);
		mSrcNameTv = (TextView) findViewById(R.id.tv_src_name);
		mSrcPhoneTv = (TextView) findViewById(R.id.tv_src_phone);
		mGoodWeightTv = (TextView) findViewById(R.id.tv_goods_weight);
		mContactPhoneTv = (TextView) findViewById(R.id.tv_btn_0);
		mContactMessageTv = (TextView) findViewById(R.id.tv_btn_1);
		mCatchOrderTv = (TextView) findViewById(R.id.tv_btn_2);

		mLinePriceEt = (EditText) findViewById(R.id.et_price);

		mLinePricell = (LinearLayout) findViewById(R.id.line_price);

		mLinePriceEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				CurstomUtils.getInstance().setLimitDecimal(mLinePriceEt, s, 2, 18);
			}
		});
	}

	@Override
	protected void initData() {
		mMergerOrderDetail = getIntent().getParcelableExtra("MERGER_ORDER");
		String flag = getIntent().getStringExtra("TransporterQuotedsActivity");
		mQuotedBean = getIntent().getParcelableExtra("ORDER_INSTANCE");
		// TYPE defaults to true when the extra is absent, so the requote row is shown unless the
		// caller passes false.
		boolean type = getIntent().getBooleanExtra("TYPE", true);

		// Calling equals on the literal means a missing flag extra gives false instead of
		// throwing.
		mIsQuotedDetail = "TransporterQuotedsActivity".equals(flag);

		if (mIsQuotedDetail) {

			TextView titleTv = (TextView) findViewById(R.id.tv_title);
			mScrollView = (ScrollView) findViewById(R.id.scrollView);
			ImageView driverHead = (ImageView) findViewById(R.id.iv_driver_head);
			TextView driverNameTv = (TextView) findViewById(R.id.tv_driver_name);
			RatingBar accessRb = (RatingBar) findViewById(R.id.rb_assess);
			TextView accessTv = (TextView) findViewById(R.id.tv_access);
			TextView fullPriceTv = (TextView) findViewById(R.id.tv_fullprice);
			TextView danweiTv = (TextView) findViewById(R.id.danwei);
			TextView cancelTv = (TextView) findViewById(R.id.tv_cancel); //取消出价
			mChangeQuotedTv = (TextView) findViewById(R.id.tv_changequoted); //重新报价
			TextView measureCodeTv = (TextView) findViewById(R.id.tv_measure_code);

			cancelTv.setOnClickListener(this);
			mChangeQuotedTv.setOnClickListener(this);

			mStautsll = (LinearLayout) findViewById(R.id.ll_stauts);
			mline = findViewById(R.id.line);
			mline1 = findViewById(R.id.line1);

			mQuotedll = (LinearLayout) findViewById(R.id.ll_quoted);
			/**包含可重新报价的情况**/
			LinearLayout changeQuotedLl = (LinearLayout) findViewById(R.id.ll_change_qutoed);
			if (type) {
				if (mQuotedBean.isQuotedAgree()) {
					TextView outSetTv = (TextView) findViewById(R.id.tv_outSet);
					TextView destinationTv = (TextView) findViewById(R.id.tv_destination);
					outSetTv.setText(mQuotedBean.getSrcAddress());
					destinationTv.setText(mQuotedBean.getDesAddress());
				}
				// For a quote that was already changed, the price row and requote button are
				// hidden and the phone button is highlighted. The initQuoted call just below hides
				// the same views again, so repeating it changes nothing.
				if (mQuotedBean.isChangeQuoted()) {
					initQuoted();
					mLinePricell.setVisibility(View.GONE);
					mChangeQuotedTv.setVisibility(View.GONE);
					highLightView(mContactPhoneTv);
				}
				// Both branches hide the entry panels and show the quote summary; only the
				// visibility of the requote row differs.
				initQuoted();
				changeQuotedLl.setVisibility(View.VISIBLE);
			} else {
				initQuoted();
				changeQuotedLl.setVisibility(View.GONE);
			}

			// Runs after initQuoted, so for a bean that is already quoted it hides the price row
			// and quote button again.
			initBaseDataByInstance(mQuotedBean);

			titleTv.setText("我的出价");

			// The avatar comes from the logged-in user and not from the bean, because the quote
			// shown is the driver's own.
			UILUtils.loadImg(getLoginUser().getAvatar(), driverHead, R.drawable.icon_office_default);
			driverNameTv.setText(mQuotedBean.getTransporterName());

			accessRb.setRating((float) mQuotedBean.getStarCount());
			accessTv.setText(String.valueOf(mQuotedBean.getCommentCount()));
			measureCodeTv.setText(mQuotedBean.isFullPrice() ? "整车" : "零担");
			fullPriceTv.setText(getFormatNumber(mQuotedBean.getQuoted(), 2));
			// Heavy goods are priced per ton and light goods per cubic metre, matching the units
			// in getGoodWeight.
			danweiTv.setText(mQuotedBean.isHeavyGoodsType() ? "元/吨" : "元/m³");

		} else {
			initBaseDataByInstance(mMergerOrderDetail);

		}
	}

	/**
	 * Hides both divider lines, the price entry row and the status panel, and shows the quote
	 * summary; changeQuoted makes the first four visible again.
	 */
	private void initQuoted() {
		mline.setVisibility(View.GONE);
		mline1.setVisibility(View.GONE);
		mLinePricell.setVisibility(View.GONE);
		mStautsll.setVisibility(View.GONE);
		mQuotedll.setVisibility(View.VISIBLE);
	}

	/**
	 * Fills the header from either bean. The phone button is hidden when the sender's name or
	 * mobile is empty. The quote button and price row are hidden for an order that is already
	 * quoted; otherwise the quote button is shown and highlighted.
	 */
	private void initBaseDataByInstance(OrderBean orderBean) {
		mStartCityTv.setText(orderBean.getSrcAddressCity());
		mStopCityTv.setText(orderBean.getDesAddressCity());
		mGoodTypeTv.setText(orderBean.isHeavyGoodsType() ? "重货" : "轻货");
		mGoodTypeTv.setSelected(orderBean.isHeavyGoodsType());
		mMeasureCodeTopTv.setText(orderBean.isFullPrice() ? "整车" : "零担");
		mMeasureCodeTopTv.setSelected(orderBean.isFullPrice());
		mDepartTimeTv.setText(getServerTime(orderBean.getDeliveryTime()) + "发车");
		mGoodNameTv.setText(orderBean.getGoodsName());
		mSrcNameTv.setText(orderBean.getSrcAddressUserName());
		mSrcPhoneTv.setText(orderBean.getSrcAddressUserMobile());
		mGoodWeightTv.setText(getGoodWeight(orderBean));
		if (TextUtils.isEmpty(orderBean.getSrcAddressUserName()) || TextUtils.isEmpty(orderBean.getSrcAddressUserMobile())) {
			mContactPhoneTv.setVisibility(View.GONE);
		}

		if (orderBean.isQuoted()) {
			mCatchOrderTv.setVisibility(View.GONE);
			mLinePricell.setVisibility(View.GONE);
		} else {
			mCatchOrderTv.setVisibility(View.VISIBLE);
			highLightView(mCatchOrderTv);
		}

	}

	/**
	 * The same number field is labelled in tons for heavy goods and in cubic metres otherwise;
	 * both are formatted with 0 passed to getFormatNumber.
	 */
	private String getGoodWeight(OrderBean orderBean) {
		return orderBean.isHeavyGoodsType() ? getFormatNumber(orderBean.getWeight(), 0) + "吨"
				: getFormatNumber(orderBean.getWeight(), 0) + "m³";
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		mContactPhoneTv.setOnClickListener(this);
		mContactMessageTv.setOnClickListener(this);
		mCatchOrderTv.setOnClickListener(this);

		mLinePriceEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				CurstomUtils.getInstance().setLimitDecimal(mLinePriceEt, s, 2, 18);
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_changequoted:
			isChangeQuotedClick = !isChangeQuotedClick;
			// Turning requote off sets the views INVISIBLE rather than GONE, so they keep their
			// space. isChangeQuoted stays true, so a later submit still changes the quote.
			if (isChangeQuotedClick) {
				mChangeQuotedTv.setText("取消");
				changeQuoted();
			} else {
				mChangeQuotedTv.setText("重新报价");
				mline.setVisibility(View.INVISIBLE);
				mline1.setVisibility(View.INVISIBLE);
				mLinePricell.setVisibility(View.INVISIBLE);
				mStautsll.setVisibility(View.INVISIBLE);
			}

			break;
		case R.id.tv_cancel:
			cancelQuoted();
			break;
		case R.id.tv_btn_0:
			// The phone and chat buttons read the bean that matches the current mode, since only
			// one of the two extras is meant for each mode.
			if (mIsQuotedDetail) {
				showDialogForCallCustom(this, mQuotedBean.getSrcAddressUserName(), mQuotedBean.getSrcAddressUserMobile());
			} else {
				showDialogForCallCustom(this, mMergerOrderDetail.getSrcAddressUserName(), mMergerOrderDetail.getSrcAddressUserMobile());
			}
			break;
		case R.id.tv_btn_1:
			if (mIsQuotedDetail) {
				chatWithOrderCreator(mQuotedBean);
			} else {
				chatWithOrderCreator(mMergerOrderDetail);
			}
			break;
		case R.id.tv_btn_2:
			catchOrder();
			break;

		}
	}

	/**
	 * Applies the orange selector background, the colour list loaded in getLayoutResId and the
	 * stored padding. Padding is set after the background because setting a background drawable
	 * can replace the view's padding.
	 */
	private void highLightView(TextView v) {
		v.setBackgroundResource(R.drawable.orange_btn_selector);
		v.setTextColor(highLightColor);
		v.setPadding(left, top, left, top);
	}

	private void changeQuoted() {
		mline.setVisibility(View.VISIBLE);
		mline1.setVisibility(View.VISIBLE);
		mLinePricell.setVisibility(View.VISIBLE);
		mStautsll.setVisibility(View.VISIBLE);

		// Posting the scroll lets it run after layout has measured the views just made visible.
		// The visibility check skips the scroll if the panel was hidden again before the runnable
		// ran.
		mScrollView.post(new Runnable() {
			@Override
			public void run() {
				if (mStautsll.getVisibility() == View.VISIBLE) {
					mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
				}
			}
		});
		isChangeQuoted = true;
	}

	/**
	 * Asks for confirmation first. Only the positive button calls the server, with the quote
	 * number and rec. On success the screen returns CANCEL and finishes; on failure it shows the
	 * server message and stays open.
	 */
	private void cancelQuoted() {

		MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
		builder.title("撤销订单");
		builder.content("是否撤销订单");
		builder.positiveText("确定");
		builder.negativeText("取消");
		builder.callback(new MaterialDialog.ButtonCallback() {

			@Override
			public void onPositive(MaterialDialog dialog) {
				showProgressDialog("取消报价中..");
				dialog.dismiss();
				Api.getInstance().cancelQuoted(mQuotedBean.getQuotedNo(), mQuotedBean.getRec(), new VolleyCallBack<Void>(Void.class) {

					@Override
					public void onCallBack(JsonUtils.Result<Void> result) {
						dissProgressDialog();
						if (result.errorCode == JsonUtils.Result.OK) {
							toast("取消报价成功");
							setResult(CANCEL);
							finish();
						} else {
							toast(result.errorMsg);
						}
					}
				});
			}

			@Override
			public void onNegative(MaterialDialog dialog) {
				dialog.dismiss();
			}
		});
		builder.show();

	}

	private void catchOrder() {
		String price = mLinePriceEt.getText().toString().trim();
		// A blank field or a zero price ("0", "0.00", "00" or a lone ".") is rejected. Any other
		// text is sent as typed.
		if (TextUtils.isEmpty(price) || price.matches("[0.]+")) {
			toast("请填写报价");
		} else {
			// isChangeQuoted is set only after the requote panel has been opened, so a plain quote
			// goes to createOrderQuoted.
			if (isChangeQuoted) {
				changeQuoteds(price);
			} else {
				createOrderQuoted(price);
			}
		}
	}

	/**
	 * Sends the quote number, the new price text and rec. The bean in the response is not read;
	 * the result is built from the local mQuotedBean instead.
	 */
	private void changeQuoteds(String price) {
		showProgressDialog("正在修改报价");

		Api.getInstance().changeQuoteds(mQuotedBean.getQuotedNo(), price, mQuotedBean.getRec(),
				new VolleyCallBack<OrderBean>(OrderBean.class, VolleyCallBack.OBJ) {

					@Override
					public void onCallBack(JsonUtils.Result<OrderBean> result) {
						dissProgressDialog();
						if (result.errorCode == JsonUtils.Result.OK) {
							toast("修改成功");
							// Status, price and REC are set locally before returning the bean, so
							// the caller gets the updated quote without reloading.
							mQuotedBean.setStatus("4");
							mQuotedBean.setQuoted(Double.parseDouble(price));
							mQuotedBean.updateRec();
							setResult(EDIT, new Intent().putExtra("ORDER_INSTANCE", mQuotedBean));
							finish();
						} else {
							toast(result.errorMsg);
						}
					}
				});
	}

	private void createOrderQuoted(String price) {
		showProgressDialog("正在提交报价");
		// The driver code sent with the quote is the last login account stored through DBApi.
		String driverCode=DBApi.getInstance().getLastLoginAccount(this);
		Api.getInstance().createQuoted(mMergerOrderDetail.getOrderId(),driverCode,
				price, new VolleyCallBack<OrderBean>(OrderBean.class, VolleyCallBack.OBJ) {

					@Override
					public void onCallBack(JsonUtils.Result<OrderBean> result) {
						dissProgressDialog();
						if (result.errorCode == JsonUtils.Result.OK) {
							DBApi.getInstance().onQuotedisFinding(MergerOrderAreaDetailActivity.this, true);
							DBApi.getInstance().onQuotedAcctptedRecieve(MergerOrderAreaDetailActivity.this);
							toast("报价成功");
							mMergerOrderDetail.setQuoted(true);
							Intent data = new Intent().putExtra("MERGER_ORDER", mMergerOrderDetail);
							// Result code 0 has the same value as Activity.RESULT_CANCELED, so the
							// caller must tell success apart by the MERGER_ORDER data it carries.
							setResult(0, data);
							finish();
						} else {
							toast(result.errorMsg);
						}
					}
				});
	}

	/**
	 * Chat needs the creator's chat user id. A null bean or an empty id shows a toast asking the
	 * user to phone the customer, and no chat is started.
	 */
	private void chatWithOrderCreator(OrderBean orderBean) {
		if (orderBean == null || TextUtils.isEmpty(orderBean.getCreateUserEMUID())) {
			toast("请用电话联系客户");
			return;
		}
		startActivity(new Intent(this, ChatActivity.class).putExtra("chatType", ChatActivity.CHATTYPE_SINGLE).putExtra("userId",
				orderBean.getCreateUserEMUID()));
	}

}
