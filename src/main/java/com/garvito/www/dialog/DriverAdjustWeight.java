/*
 * Lets a driver correct an order's weight or volume and its total price before confirming it.
 * initData reads the order and the caller's list position from the intent and fills both the
 * read-only estimate and editable copies, choosing tonne or cubic-metre wording from the goods
 * type. On the agree tap the weight must parse to a positive number and the formatted price must
 * be non-empty and not "0"; only then is the adjust request sent. Its callback keeps the server's
 * order on success, records the entered weight in preferences, and hands the order and position
 * back through setResult before finishing.
 */
package com.garvito.www.dialog;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cylelio.utils.CurstomUtils;
import com.cylelio.utils.JsonUtils.Result;
import com.cylelio.volley.VolleyCallBack;
import com.garvito.www.MyOrderListActivity;
import com.garvito.www.R;
import com.garvito.www.api.Api;
import com.garvito.www.api.DBApi;
import com.garvito.www.basic.BasicActivity;
import com.garvito.www.bean.OrderBean;
import com.garvito.www.utils.SharePreferenceUtils;

/**
 * Handles its own clicks; findViews registers only tv_agree.
 */
public class DriverAdjustWeight extends BasicActivity implements OnClickListener {

	private TextView mWeightBeforeTv;
	private EditText mWeightRealEt;
	private EditText mTotalPriceET;
	private String mOrderCode;
	/**
	 * Replaced by the server's copy after a successful adjust, so the result intent carries the
	 * updated order.
	 */
	private OrderBean mOrder;
	private TextView mPriceTV;
	/**
	 * Unit price from the order, shown read-only; it is not sent with the adjustment.
	 */
	private double mPriceBefore;
	private TextView mGoodsType;
	private TextView mGoodsName;
	private TextView mDanwei;
	private TextView mDanwei2;
	private TextView mPreLabel;
	private TextView mAfterLabel;
	private TextView mPerLabel;
	@Override
	protected void findViews() {
		mWeightBeforeTv = (TextView) findViewById(R.id.weight_before);
		mWeightRealEt = (EditText) findViewById(R.id.et_weight_real);
		mTotalPriceET = (EditText) findViewById(R.id.amount_et);
		mPriceTV = (TextView) findViewById(R.id.tv_price);
		mGoodsType = (TextView) findViewById(R.id.tv_goods_type);
		mGoodsName = (TextView) findViewById(R.id.tv_goods_name);
		mDanwei = (TextView) findViewById(R.id.danwei);
		mDanwei2 = (TextView) findViewById(R.id.danwei2);
		mPreLabel = (TextView) findViewById(R.id.tv_pre_lable);
		mAfterLabel = (TextView) findViewById(R.id.tv_after);
		mPerLabel = (TextView) findViewById(R.id.per_label);
		findViewById(R.id.tv_agree).setOnClickListener(this);
	}

	/**
	 * The caller's list position, default 0, echoed back unchanged in the result.
	 */
	private int mPos;
	
	@Override
	protected void initData() {
		Intent intent = getIntent();
		mOrder = intent.getParcelableExtra("KEY_WEIGHT_CONFIRM_ORDEBEAN");
		mPos = intent.getIntExtra("KEY_CLICK_KEY", 0);
		// Without an order the screen finishes and its views keep their layout values.
		if (mOrder==null) {
			finish();
		}else {
			mOrderCode = mOrder.getOrderId();
			mPriceBefore = mOrder.getOrderPriceUnit();
			String weight = getFormatNumber(mOrder.getWeight(), 0);
			mWeightBeforeTv.setText(weight);
			mWeightRealEt.setText(weight);
			// Cursor goes to the end of the prefilled weight so typing appends to it.
			mWeightRealEt.setSelection(mWeightRealEt.length());
			mPriceTV.setText(getFormatNumber(mPriceBefore, 0));
			mTotalPriceET.setText(getFormatNumber(mOrder.getAmount(), 0));
			mGoodsName.setText(mOrder.getGoodsName());
			mGoodsType.setText(getGoodType(mOrder));
			mPerLabel.setText(getPerLabel(mOrder));
			mDanwei.setText(getDanwei(mOrder));
			mDanwei2.setText(getDanwei(mOrder));
			mPreLabel.setText(getPreLabel(mOrder));
			mAfterLabel.setText(getAfterLabel(mOrder));
		} 
	}

	private String getGoodType(OrderBean order) {
		return order.isHeavyGoodsType() ? "重货" : "轻货";
	}

	private String getPerLabel(OrderBean order) {
		// A full-vehicle price takes precedence over goods type; otherwise heavy goods are priced
		// per tonne and light goods per cubic metre.
		return order.isFullPrice()?"整车报价":order.isHeavyGoodsType()?"每吨报价":"每方报价";
	}

	private String getPreLabel(OrderBean order) {
		return order.isHeavyGoodsType()?"预计重量":"预计体积";
	}

	private String getAfterLabel(OrderBean order) {
		// Only exactly "WEIGHT" gives the tonnage label; getDanwei uses the same test, so label
		// and unit agree.
		return "WEIGHT".equals(order.getGoodsType()) ? "实际吨重"
				: "实际体积";
	}

	

	private String getDanwei(OrderBean order) {
		return "WEIGHT".equals(order.getGoodsType()) ? "吨"
				: "m³";
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		// The estimated weight is drawn in red with a strike-through to set it apart from the
		// editable value.
		TextPaint paint = mWeightBeforeTv.getPaint();
		paint.setColor(Color.RED);
		paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		// Each price edit is run through setLimitDecimal with 2 and 11; the weight box below uses
		// 1 and 3.
		mTotalPriceET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				CurstomUtils.getInstance().setLimitDecimal(mTotalPriceET, s, 2, 11);
			}
		});
		mWeightRealEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				CurstomUtils.getInstance().setLimitDecimal(mWeightRealEt, s, 1, 3);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_agree:
			agreeTheOrder();
			break;

		default:
			break;
		}
	}

	/**
	 * Validation runs in order: empty weight, then unparsable or non-positive weight, then price;
	 * e.g. "0" and "abc" both get the weight message, while "2.5" moves on to the price check.
	 */
	private void agreeTheOrder() {
		final String weightReal = mWeightRealEt.getText().toString().trim();
		if (TextUtils.isEmpty(weightReal)) {
			Toast.makeText(this, "请填写正确的重量", Toast.LENGTH_SHORT).show();
		}else {
			try {
				if (Double.parseDouble(weightReal)<=0) {
					Toast.makeText(this, "请填写正确的重量", Toast.LENGTH_SHORT).show();
					return;
				}
			} catch (Exception e) {
				// Unparsable input is rejected with the same message.
				Toast.makeText(this, "请填写正确的重量", Toast.LENGTH_SHORT).show();
				return;
			}
			String amount = mTotalPriceET.getText().toString().trim();
			// The price is formatted by forNumber to two places, and that result, not the raw
			// text, is checked and sent; an empty result or exactly "0" is refused.
			String forAmount = CurstomUtils.getInstance().forNumber(amount, 2);
			if (!TextUtils.isEmpty(forAmount) && !"0".equals(forAmount)) {
				// A new dialog for each submission, cancelled in the callback.
				final ProgressDialog pd = new ProgressDialog(this);
				pd.setMessage("正在提交重量");
				pd.setCanceledOnTouchOutside(false);
				pd.show();
				Api.getInstance().getDriverAdjustOrder(mOrderCode, weightReal, forAmount, mOrder.getRec(), new VolleyCallBack<OrderBean>(OrderBean.class,VolleyCallBack.OBJ) {
					
					@Override
					public void onCallBack(Result<OrderBean> result) {
						 if (result.errorCode == Result.OK) {
							// On failure mOrder keeps the order from the intent, so the caller
							// gets the unchanged order back.
							mOrder = result.getData();
							DBApi.getInstance()
							.notifyOrderStatusChange(
									getApplicationContext(), mOrder,
									false);
							// Saved only on success, under "user_path" and "real_weight".
							SharePreferenceUtils.getInstance().saveStringPreference(getApplicationContext(), "user_path", "real_weight", weightReal);
							 Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
						}else {
							Toast.makeText(getApplicationContext(), result.errorMsg, Toast.LENGTH_SHORT).show();
						}
						 pd.cancel();
						 // The intent only carries extras for setResult; it is not started here.
						 Intent intent = new Intent(DriverAdjustWeight.this, MyOrderListActivity.class);
						 intent.putExtra("ORDER_ADJUSTWEIGHT", mOrder);
						 intent.putExtra("KEY_CLICK_KEY", mPos);
						 setResult(0, intent );
						 finish();
						overridePendingTransition(0,0);
					}
				});
			}else {
				Toast.makeText(this, "请填写正确的报价", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.dialog_drive_adjust_weight;
	}

}
