/*
 * Lists a driver's routes with their price ranges, loading them for the logged-in user from the
 * server and writing each successful non-empty download into the ActiveAndroid tables of OfferJson
 * and PriceList. Tapping a row opens DriverCircuitChooseActivity to edit it, and the add button
 * opens the same activity to create one. On return, onActivityResult reads the saved route back
 * from the database and puts it in the list. A long press asks for confirmation and deletes the
 * route on the server, then collapses the row with an animation and drops it from the list and the
 * local cache. While rows draw, each route's price entries are split into shared weight and volume
 * lists, which are cleared and refilled for every row.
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

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.cylelio.dialog.MaterialDialog;
import com.cylelio.utils.JsonUtils;
import com.cylelio.utils.ViewHolderUtils;
import com.cylelio.volley.VolleyCallBack;
import com.garvito.www.api.Api;
import com.garvito.www.api.DBApi;
import com.garvito.www.basic.BasicActivity;
import com.garvito.www.bean.OfferJson;
import com.garvito.www.bean.PriceList;
import com.garvito.www.hx.helper.NotificationHelper;
import com.garvito.www.utils.DBUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * @功能描述 : 司机--线路列表
 */

@SuppressLint({ "InflateParams" })
public class DriverCircuitOfferActivity extends BasicActivity {

	private ListView mOfferListView;

	// Request codes passed to startActivityForResult; onActivityResult uses them to choose between
	// replacing the row at mOptionIndex and inserting a new row at the top.
	protected static final int REQUEST_EDIT = 0;// 修改线路
	protected static final int REQUEST_ADD = 1;// 添加新线路

	// Backing list of the adapter; every row position, after subtracting header views, maps
	// straight to an index here.
	ArrayList<OfferJson> mOfferPricelistArr = new ArrayList<OfferJson>();
	// Scratch lists refilled by sortDataByMeasureMethod for the row being drawn; they carry
	// nothing from one row to the next.
	ArrayList<PriceList> mWeightlistArr = new ArrayList<PriceList>();
	ArrayList<PriceList> mVolumelistArr = new ArrayList<PriceList>();

	private MyCirCuitOffer mOfferAdapter;

	// Index of the row last tapped for editing, read back when REQUEST_EDIT returns.
	protected int mOptionIndex;
	private PullToRefreshListView mPullView;
	// True while a pull-down refresh is in flight, so getData skips the progress dialog; reset
	// when the response arrives.
	private boolean isLoadMore;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_driver_circuit_offer;
	}

	@Override
	protected void findViews() {
		mPullView = (PullToRefreshListView) findViewById(R.id.lv_offer);
		mOfferListView = mPullView.getRefreshableView();
		initPullView(mPullView, PullToRefreshBase.Mode.DISABLED);
		mOfferListView.setEmptyView(findViewById(R.id.iv_empty));
	}

	@Override
	protected void initData() {
		initProgressDialog(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results leave the list as it is.
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null)
			return;
		if (resultCode == RESULT_OK) {
			String routeCode = data.getStringExtra("routeCode");
			// 从数据库读取保存的最新的线路数据
			OfferJson offerJson = DBUtils.getInstance().getSingle(OfferJson.class, "routeCode=?", routeCode);
			ArrayList<PriceList>	list = DBUtils.getInstance().getList(PriceList.class, "routeCode=?", routeCode);
			// Price entries are stored as separate rows keyed by routeCode, so they are loaded and
			// attached to the route here before it is shown.
			offerJson.setPriceList(list);
			// mOptionIndex was set by the item click that launched the edit.
			if (requestCode == REQUEST_EDIT)
				mOfferPricelistArr.set(mOptionIndex, offerJson);
			if (requestCode == REQUEST_ADD)
				mOfferPricelistArr.add(0, offerJson);
			mOfferAdapter.notifyDataSetChanged();
		}
	}

	public void loadMoreResult() {
		isLoadMore = true;
		getData();
	}

	private void getData() {
		// A pull-down refresh already shows its own indicator, so the dialog appears only for a
		// load started some other way.
		if (!isLoadMore) {
			showProgressDialog("加载中...");
		}
		Api.getInstance().getOfferCircuit(DBApi.getInstance().readLoginUserCode(getApplicationContext()), new VolleyCallBack<OfferJson>(OfferJson.class, VolleyCallBack.ARR) {
			@Override
			public void onCallBack(JsonUtils.Result<OfferJson> result) {
				mPullView.onRefreshComplete();
				if (result.errorCode == JsonUtils.Result.OK) {
					List<OfferJson> dataList = result.getDataList();
					// An empty result keeps the current list and local cache untouched and only
					// prompts the driver to add a route.
					if (!dataList.isEmpty()) {
						mWeightlistArr.clear();
						mVolumelistArr.clear();
						mOfferPricelistArr.clear();
						mOfferPricelistArr.addAll(dataList);
						if (mOfferAdapter != null) {
							mOfferAdapter.notifyDataSetChanged();
						}
						// The whole cache is replaced: all rows are deleted and the fresh list is
						// written back.
						deleteAllDb();
						saveDbToLocal(dataList);
					} else {
						toast("请点击右上角的添加按钮，来新建线路！");
					}
				} else {
					toast(result.errorMsg);
				}
				if (!isLoadMore) {
					dissProgressDialog();
				}
				isLoadMore = false;
			}
		});
	}

	/**
	 * 本地缓存全部删除
	 */
	private void deleteAllDb() {
		// Both tables are emptied, so the database holds no routes until saveDbToLocal runs.
		new Delete().from(OfferJson.class).execute();
		new Delete().from(PriceList.class).execute();
	}

	/**
	 * 根据routeCode 删除单个线路
	 *
	 * @param routeCode
	 */
	private void deleteSingleData(String routeCode) {
		// Only OfferJson rows with this routeCode are removed.
		new Delete().from(OfferJson.class).where("routeCode=?", routeCode).execute();
	}

	/**
	 * 保存数据库到本地
	 */
	private void saveDbToLocal(List<OfferJson> dataList) {
		try {
			// All inserts run in one transaction; if any save throws, setTransactionSuccessful is
			// skipped and endTransaction in finally rolls the batch back.
			ActiveAndroid.beginTransaction();
			for (int i = 0; i < dataList.size(); i++) {
				OfferJson item = dataList.get(i);
				// A new OfferJson is built and the server fields are copied onto it, so each route
				// is saved as a fresh row.
				OfferJson offerJson = new OfferJson();
				offerJson.setrouteCode(item.getrouteCode());
				offerJson.setrouteDestination(item.getrouteDestination());
				offerJson.setrouteSet(item.getrouteSet());
				offerJson.setFullPrice(item.getFullPrice());
				offerJson.setFullPriceVolume(item.getFullPriceVolume());
				offerJson.setdepartureTime(item.getdepartureTime());
				offerJson.setRec(item.getRec());
				offerJson.save();
				List<PriceList> priceLists = item.getPriceLists();
				for (int j = 0; j < priceLists.size(); j++) {
					PriceList listPrice = priceLists.get(j);
					// 保存价格数据
					listPrice.save();
				}
			}
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}
	}

	public void newAdd(View v) {
		Intent intent = new Intent(this, DriverCircuitChooseActivity.class);
		startActivityForResult(intent, REQUEST_ADD);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		mOfferAdapter = new MyCirCuitOffer();
		mOfferListView.setAdapter(mOfferAdapter);
		// Captured once; it turns ListView positions, which count header views, into list indexes.
		final int headerCount = mOfferListView.getHeaderViewsCount();
		// 点击，编辑该线路
		mOfferListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final int pos = position - headerCount;
				if (pos >= 0) {
					mOptionIndex = pos;
					OfferJson offerJson = mOfferPricelistArr.get(pos);
					String routeType = offerJson.getRouteType();
					// NATION routes cannot be edited, so the tap stops here with a message.
					if("NATION".equals(routeType)){
						toast("省份或全国等区域无法修改价格!");
						return;
					}
					String routeCode = offerJson.getrouteCode();
					Intent intent = new Intent(DriverCircuitOfferActivity.this, DriverCircuitChooseActivity.class);
					// These extras carry the route being edited; newAdd starts the same activity
					// without them.
					intent.putExtra("KEY_DRIVERCUIT_ACTIVITY", true);
					intent.putExtra("KEY_DRIVERCUIT_ROUTECODE", routeCode);
					startActivityForResult(intent, REQUEST_EDIT);
				}
			}
		});
		// 长按删除该线路
		mOfferListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				final int pos = position - headerCount;
				if (pos >= 0) {
					final OfferJson offerJson = mOfferPricelistArr.get(pos);
					// The route is removed locally only after the server confirms the delete; a
					// failed call just shows the server's message.
					new MaterialDialog.Builder(DriverCircuitOfferActivity.this).title("删除路线信息").content("确定删除" + offerJson.getrouteSet() + "到" + offerJson.getrouteDestination() + "的路线?").positiveColor(R.color.base_blue).positiveText("确定").negativeText("取消")
							.callback(new MaterialDialog.ButtonCallback() {
								@Override
								public void onPositive(MaterialDialog dialog) {
									int rec = offerJson.getRec();
									final String routeCode = offerJson.getrouteCode();
									Api.getInstance().deleteCircuitRoute(routeCode, rec, new VolleyCallBack<Void>(Void.class) {
										@Override
										public void onCallBack(JsonUtils.Result<Void> result) {
											if (result.errorCode == JsonUtils.Result.OK) {
												if (pos >= 0) {
													removeOrder(pos);
													// 删除本地缓存
													deleteSingleData(routeCode);
													mOfferAdapter.notifyDataSetChanged();
												}
											} else {
												toast(result.errorMsg);
											}
										}
									});
								}
							}).show();
				}
				// Returning true consumes the long press so the click listener does not also open
				// the editor.
				return true;
			}
		});
		// 下拉刷新
		mPullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 更新文字
				String label = DateUtils.formatDateTime(getApplicationContext().getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadMoreResult();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		// The first load starts as soon as the listeners are in place.
		getData();
	}

	// 移除线路
	private void removeOrder(final int seleIndex) {
		// ListView children cover only the visible rows, so the child index is offset by header
		// count and first visible position. Example: with one header, index 5 and first visible
		// position 3, the row is child 1+5-3=3.
		if (seleIndex >= 0) {
			// 1.取到要删除的view
			final View view = mOfferListView.getChildAt(mOfferListView.getHeaderViewsCount() + seleIndex - mOfferListView.getFirstVisiblePosition());
			// A row scrolled off screen has no view to animate, so its route goes at once.
			if (view == null) {
				mOfferPricelistArr.remove(seleIndex);
				mOfferAdapter.notifyDataSetChanged();
				// Order notifications are cleared after each removal, on both the instant path and
				// the animated path.
				NotificationHelper.cancelAllOrdernotify(getApplicationContext());
				return;
			}
			final int height = view.getHeight();
			// 2.取到view的高度，设置给布局，动画过渡
			view.getLayoutParams().height = height;
			// The height is pinned to its measured pixels so the animator has a concrete start
			// value, and the row is made transparent while it shrinks.
			ViewHelper.setAlpha(view, 0.0f);
			// 3.view 布局重新显示
			view.requestLayout();
			// 4.动画，让view 的高度慢慢变为0
			ObjectAnimator animator = ObjectAnimator.ofInt(new AnimatorObject(view), "height", 0);
			// With a single target value, ObjectAnimator reads the start from
			// AnimatorObject.getHeight and calls setHeight each frame, collapsing the row over 400
			// ms.
			animator.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// 1.从新设置view的高度
					ViewGroup.LayoutParams lp = view.getLayoutParams();
					// The view will be recycled for another row, so its height and alpha are
					// restored before the item is removed and the list redrawn.
					lp.height = height;
					ViewHelper.setAlpha(view, 1.0f);
					// 2.view重新布局
					view.setLayoutParams(lp);
					// The data is removed only when the animation ends, so the collapsing row
					// keeps showing its own route until then.
					mOfferPricelistArr.remove(seleIndex);
					mOfferAdapter.notifyDataSetChanged();
					NotificationHelper.cancelAllOrdernotify(getApplicationContext());
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			animator.setDuration(400).start();

		}
	}

	// Wrapper that lets ObjectAnimator drive a view's layout height through setHeight and
	// getHeight; each set asks for a new layout pass.
	class AnimatorObject {
		View view;

		public AnimatorObject(View view) {
			this.view = view;
		}

		// 动画过程中设置view的高度
		public void setHeight(int height) {
			view.getLayoutParams().height = height;
			view.requestLayout();
		}

		public int getHeight() {
			return view.getLayoutParams().height;
		}

	}

	// Reads mOfferPricelistArr directly, so changes to it appear after notifyDataSetChanged.
	class MyCirCuitOffer extends BaseAdapter {

		@Override
		public int getCount() {

			return mOfferPricelistArr.size();
		}

		@Override
		public OfferJson getItem(int position) {

			return mOfferPricelistArr.get(position);
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_listview_choose_circut_offer, null);
			}
			TextView mWeightPriceTv = ViewHolderUtils.get(convertView, R.id.tv_offer);
			TextView mDestinationTV = ViewHolderUtils.get(convertView, R.id.tv_destination);
			TextView mOutSet = ViewHolderUtils.get(convertView, R.id.tv_outSet);
			TextView mVolumPriceTv = ViewHolderUtils.get(convertView, R.id.tv_volum_price);
			TextView tv_full_price = ViewHolderUtils.get(convertView, R.id.tv_full_price);
			TextView tv_full_price_volume = ViewHolderUtils.get(convertView, R.id.tv_full_price_volume);

			OfferJson item = getItem(position);
			mDestinationTV.setText(item.getrouteDestination());
			mOutSet.setText(item.getrouteSet());
			// The row's prices are split by measure method into the shared scratch lists. Each
			// list then shows as one price, as a min~max range, or as 面议 when empty.
			List<PriceList> pricelists = item.getPriceLists();
			sortDataByMeasureMethod(pricelists);
			// 重量
			showInfoByArr(mWeightPriceTv, mWeightlistArr);
			// 体积
			showInfoByArr(mVolumPriceTv, mVolumelistArr);
			// 整毛车
			double fullPrice = item.getFullPrice();
			// The price is truncated to int before the test, so any value whose integer part is 0,
			// such as 0.5, also shows as 面议.
			if ((int) fullPrice == 0) {
				tv_full_price.setText("面议");
			} else {
				String fullWeightPrice = getFormatNumber(fullPrice, 0);
				tv_full_price.setText(fullWeightPrice + "元");
			}
			// 整方车
			double fullPriceVolume = item.getFullPriceVolume();
			if ((int) fullPriceVolume == 0) {
				tv_full_price_volume.setText("面议");
			} else {
				String fullVolumePrice = getFormatNumber(fullPriceVolume, 0);
				tv_full_price_volume.setText(fullVolumePrice + "元");
			}
			return convertView;
		}

	}

	// 根据测量方式,将数据集合筛选后,放到两个集合中
	private void sortDataByMeasureMethod(List<PriceList> pricelists) {
		// Clearing first keeps entries from the previously drawn row out of this one.
		mWeightlistArr.clear();
		mVolumelistArr.clear();
		for (int i = 0; i < pricelists.size(); i++) {
			// 1.得到当前的测量方式
			PriceList priceList = pricelists.get(i);
			// Any method other than WEIGHT, including null, is counted as volume.
			String measureMethod = priceList.getmeasureMethod();
			// 2.取到每种测量方式的数据集合
			if ("WEIGHT".equals(measureMethod)) {
				mWeightlistArr.add(priceList);
			} else {
				mVolumelistArr.add(priceList);
			}
		}
	}

	// 通过价格显示信息
	private void showInfoByArr(TextView priceTv, List<PriceList> pricelists) {
		if (!pricelists.isEmpty()) {
			// One entry shows its price alone; two or more show the lowest and the highest.
			if (pricelists.size() == 1) {
				PriceList priceList = pricelists.get(0);
				double price = priceList.getPrice();
				priceTv.setText(getFormatNumber(price, 0) + "元");
			} else {
				sortDataByArr(priceTv, pricelists);
			}
		} else {
			priceTv.setText("面议");
		}
	}

	// Sorts the scratch list ascending in place, so its first and last entries are the minimum and
	// maximum. Example: prices 3, 1, 2 sort to 1, 2, 3 and display as the formatted 1~3元. The
	// route's own price list keeps its order because only the scratch list is sorted.
	private void sortDataByArr(TextView priceTv, List<PriceList> pricelists) {
		// 根据价格，显示最高和最低的价格
		Collections.sort(pricelists, new Comparator<PriceList>() {
			@Override
			public int compare(PriceList lhs, PriceList rhs) {
				return lhs.getPrice() > rhs.getPrice() ? 1 : -1;
			}
		});
		// 最低价格
		double priceMin = pricelists.get(0).getPrice();
		// 最高价格
		double priceMax = pricelists.get(pricelists.size() - 1).getPrice();
		// 格式化数字
		String s = getFormatNumber(priceMin, 0) + "~" + getFormatNumber(priceMax, 0) + "元";
		priceTv.setText(s);
	}

}
