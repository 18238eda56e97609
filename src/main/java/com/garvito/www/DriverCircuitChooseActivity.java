/*
 * Form for creating a route or editing its prices. initData reads the edit flag and, in edit mode,
 * loads the local OfferJson row for the routeCode. initViews locks the places for an existing
 * route and inflates weight and volume price bands, prefilled from the route's local PriceList
 * rows. save() validates the form, collects the bands that have a price and calls the add or edit
 * API. On success the returned route replaces the local rows in one transaction, and its routeCode
 * is handed back as the activity result.
 */
package com.garvito.www;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.cylelio.utils.JsonUtils;
import com.cylelio.volley.VolleyCallBack;
import com.garvito.www.api.Api;
import com.garvito.www.basic.BasicActivity;
import com.garvito.www.bean.OfferJson;
import com.garvito.www.bean.PriceList;
import com.garvito.www.utils.DBUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @功能描述 : 司机--添加线路 / 修改线路价格。
 * 保存成功后把服务器返回的线路和价格写入本地表（OfferJson、PriceList），
 * 并以 routeCode 返回给线路列表，列表按 routeCode 从本地表读取。
 */
public class DriverCircuitChooseActivity extends BasicActivity implements View.OnClickListener {

	private static final int BAND_COUNT = 3;// 重货、轻货各至少显示的价格档数
	/**
	 * These are the measureMethod values. When loading, any row whose method is not WEIGHT goes to
	 * the volume bands.
	 */
	private static final String WEIGHT = "WEIGHT";
	private static final String VOLUME = "VOLUME";

	private TextView mTitleTv;
	private EditText mOutsetEt;
	private EditText mDestinationEt;
	private EditText mFullPriceEt;
	private EditText mFullPriceVolumeEt;
	private LinearLayout mWeightBandsLl;
	private LinearLayout mVolumeBandsLl;
	/**
	 * Band views kept in display order; collectBands reads inputs only through these lists.
	 */
	private ArrayList<View> mWeightBands = new ArrayList<View>();
	private ArrayList<View> mVolumeBands = new ArrayList<View>();

	private boolean isEdit;// true：修改已有线路
	private String mRouteCode;
	private OfferJson mOfferJson;// 修改时从本地表读出的线路

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_driver_circuit_choose;
	}

	@Override
	protected void findViews() {
		mTitleTv = (TextView) findViewById(R.id.tv_title);
		mOutsetEt = (EditText) findViewById(R.id.et_outset);
		mDestinationEt = (EditText) findViewById(R.id.et_destination);
		mFullPriceEt = (EditText) findViewById(R.id.et_full_price);
		mFullPriceVolumeEt = (EditText) findViewById(R.id.et_full_price_volume);
		mWeightBandsLl = (LinearLayout) findViewById(R.id.ll_weight_bands);
		mVolumeBandsLl = (LinearLayout) findViewById(R.id.ll_volume_bands);
	}

	@Override
	protected void initData() {
		initProgressDialog(this);
		isEdit = getIntent().getBooleanExtra("KEY_DRIVERCUIT_ACTIVITY", false);
		if (isEdit) {
			mRouteCode = getIntent().getStringExtra("KEY_DRIVERCUIT_ROUTECODE");
			// This is null when no local row has this routeCode. initViews then shows an empty add
			// form, and save() refuses with a toast.
			mOfferJson = DBUtils.getInstance().getSingle(OfferJson.class, "routeCode=?", mRouteCode);
		}
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		findViewById(R.id.tv_save).setOnClickListener(this);
		ArrayList<PriceList> weightPrices = new ArrayList<PriceList>();
		ArrayList<PriceList> volumePrices = new ArrayList<PriceList>();
		if (mOfferJson != null) {
			mTitleTv.setText("修改价格");
			// 修改时只能改价格，出发地和目的地不变
			mOutsetEt.setText(mOfferJson.getrouteSet());
			mDestinationEt.setText(mOfferJson.getrouteDestination());
			mOutsetEt.setEnabled(false);
			mDestinationEt.setEnabled(false);
			// A stored 0 means negotiable, so the field stays blank and getFullPrice turns it back
			// into "0" on save.
			if (mOfferJson.getFullPrice() != 0) {
				mFullPriceEt.setText(getFormatNumber(mOfferJson.getFullPrice(), 2));
			}
			if (mOfferJson.getFullPriceVolume() != 0) {
				mFullPriceVolumeEt.setText(getFormatNumber(mOfferJson.getFullPriceVolume(), 2));
			}
			ArrayList<PriceList> prices = DBUtils.getInstance().getList(PriceList.class, "routeCode=?", mRouteCode);
			for (int i = 0; i < prices.size(); i++) {
				PriceList price = prices.get(i);
				if (WEIGHT.equals(price.getmeasureMethod())) {
					weightPrices.add(price);
				} else {
					volumePrices.add(price);
				}
			}
		}
		addBands(mWeightBandsLl, mWeightBands, weightPrices, "吨", "元/吨");
		addBands(mVolumeBandsLl, mVolumeBands, volumePrices, "方", "元/方");
	}

	/**
	 * 添加价格档，已有价格多于BAND_COUNT时全部显示
	 */
	private void addBands(LinearLayout parent, ArrayList<View> bands, List<PriceList> prices, String rangeUnit, String priceUnit) {
		// Shows at least BAND_COUNT rows per kind. Five stored weight prices give 5 bands; one
		// gives 3, with the last two blank.
		int count = Math.max(BAND_COUNT, prices.size());
		for (int i = 0; i < count; i++) {
			View band = getLayoutInflater().inflate(R.layout.item_circuit_price_band, parent, false);
			((TextView) band.findViewById(R.id.tv_range_unit)).setText(rangeUnit);
			((TextView) band.findViewById(R.id.tv_price_unit)).setText(priceUnit);
			// Only the first prices.size() bands are prefilled; the rest stay empty for new input.
			if (i < prices.size()) {
				PriceList price = prices.get(i);
				((EditText) band.findViewById(R.id.et_range_a)).setText(getFormatNumber(price.getweightRangeA(), 2));
				((EditText) band.findViewById(R.id.et_range_b)).setText(getFormatNumber(price.getweightRangeB(), 2));
				((EditText) band.findViewById(R.id.et_price)).setText(getFormatNumber(price.getPrice(), 2));
			}
			parent.addView(band);
			// The view is kept in bands as well as in parent so its fields can be read back at
			// save time.
			bands.add(band);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_save:
			hideInputSoft();
			save();
			break;
		}
	}

	/**
	 * 收集填了价格的档位
	 */
	private ArrayList<PriceList> getPriceList() {
		ArrayList<PriceList> prices = new ArrayList<PriceList>();
		collectBands(mWeightBands, WEIGHT, prices);
		collectBands(mVolumeBands, VOLUME, prices);
		return prices;
	}

	private void collectBands(ArrayList<View> bands, String measureMethod, ArrayList<PriceList> prices) {
		for (int i = 0; i < bands.size(); i++) {
			View band = bands.get(i);
			String price = getText((EditText) band.findViewById(R.id.et_price));
			// A band with no price is dropped whatever its ranges hold; ranges 0 to 5 with an
			// empty price send nothing.
			if (TextUtils.isEmpty(price)) {
				continue;
			}
			PriceList priceList = new PriceList();
			priceList.setmeasureMethod(measureMethod);
			priceList.setweightRangeA(toDouble(getText((EditText) band.findViewById(R.id.et_range_a))));
			priceList.setweightRangeB(toDouble(getText((EditText) band.findViewById(R.id.et_range_b))));
			priceList.setPrice(toDouble(price));
			prices.add(priceList);
		}
	}

	private String getText(EditText editText) {
		return editText.getText().toString().trim();
	}

	/**
	 * Any text that Double.parseDouble rejects, including an empty string, yields 0 instead of an
	 * exception.
	 */
	private double toDouble(String number) {
		try {
			return Double.parseDouble(number);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 整车价格，不填为面议（0）
	 */
	private String getFullPrice(EditText editText) {
		String price = getText(editText);
		return TextUtils.isEmpty(price) ? "0" : price;
	}

	private void save() {
		String fullPrice = getFullPrice(mFullPriceEt);
		String fullPriceVolume = getFullPrice(mFullPriceVolumeEt);
		// On success the route is written locally before finish(), so a caller that reads by
		// routeCode finds the new rows. On failure the error message is shown and the form stays
		// open.
		VolleyCallBack<OfferJson> callBack = new VolleyCallBack<OfferJson>(OfferJson.class, VolleyCallBack.OBJ) {
			@Override
			public void onCallBack(JsonUtils.Result<OfferJson> result) {
				// Dismissed first so the dialog closes on both outcomes.
				dissProgressDialog();
				if (result.errorCode == JsonUtils.Result.OK) {
					OfferJson offerJson = result.getData();
					saveDbToLocal(offerJson);
					toast("保存成功");
					Intent intent = new Intent();
					intent.putExtra("routeCode", offerJson.getrouteCode());
					setResult(RESULT_OK, intent);
					finish();
				} else {
					toast(result.errorMsg);
				}
			}
		};
		// Editing sends only the routeCode, the two full prices, the local row's rec and the
		// bands; outset and destination are not sent.
		if (isEdit) {
			if (mOfferJson == null) {
				toast("线路不存在");
				return;
			}
			showProgressDialog("保存中...");
			Api.getInstance().editCircuitData(mRouteCode, fullPrice, fullPriceVolume, mOfferJson.getRec(), getPriceList(), callBack);
		} else {
			String outset = getText(mOutsetEt);
			String destination = getText(mDestinationEt);
			// Validation returns before showProgressDialog, so an early return never leaves a
			// dialog open.
			if (TextUtils.isEmpty(outset)) {
				toast("请输入出发地");
				return;
			}
			if (TextUtils.isEmpty(destination)) {
				toast("请输入目的地");
				return;
			}
			showProgressDialog("保存中...");
			// New routes are always created with the route type "CITY".
			Api.getInstance().initCircuitOffer(outset, destination, fullPrice, fullPriceVolume, "CITY", getPriceList(), callBack);
		}
	}

	/**
	 * 把服务器返回的线路替换到本地表
	 */
	private void saveDbToLocal(OfferJson item) {
		String routeCode = item.getrouteCode();
		try {
			// The delete and reinsert run in one transaction. If any step throws, endTransaction
			// in finally runs without setTransactionSuccessful, so the old rows stay as they were.
			ActiveAndroid.beginTransaction();
			new Delete().from(OfferJson.class).where("routeCode=?", routeCode).execute();
			new Delete().from(PriceList.class).where("routeCode=?", routeCode).execute();
			// A fresh OfferJson row is built from the response fields instead of saving the
			// response object itself.
			OfferJson offerJson = new OfferJson();
			offerJson.setrouteCode(routeCode);
			offerJson.setrouteDestination(item.getrouteDestination());
			offerJson.setrouteSet(item.getrouteSet());
			offerJson.setFullPrice(item.getFullPrice());
			offerJson.setFullPriceVolume(item.getFullPriceVolume());
			offerJson.setdepartureTime(item.getdepartureTime());
			offerJson.setRec(item.getRec());
			offerJson.setRouteType(item.getRouteType());
			offerJson.save();
			List<PriceList> priceLists = item.getPriceLists();
			for (int i = 0; i < priceLists.size(); i++) {
				PriceList listPrice = priceLists.get(i);
				// Each price row is tagged with routeCode because initViews looks prices up by
				// that column.
				listPrice.setRouteCode(routeCode);
				listPrice.save();
			}
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}
	}

}
