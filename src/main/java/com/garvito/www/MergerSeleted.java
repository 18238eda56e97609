/*
 * Lets the user pick a start and a stop city from the same resource array in two single-choice
 * lists, or reuse one of the current user's recent lines. The chosen indexes live in mStartIndex
 * and mStopIndex, which feed the labels and the commit button. Both commit and a recent-line tap
 * go through backWithCity, which records the line unless both ends are 不限, returns the city names
 * as the result and finishes.
 */
package com.garvito.www;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvito.www.basic.BasicActivity;
import com.garvito.www.bean.HistoryOrderLineBean;
import com.garvito.www.utils.DBUtils;

import java.util.ArrayList;

/**
 * 货源市场--按出发城市和到达城市筛选。返回 start_city、stop_city（"不限" 表示该端不限），
 * 选过的线路记入 HistoryOrderLineBean，作为最近线路显示。
 */
public class MergerSeleted extends BasicActivity implements View.OnClickListener {

	private static final int HISTORY_COUNT = 5;// 最多显示的最近线路数
	private String[] mCities;
	private ListView mStartCityLv;
	private ListView mStopCityLv;
	private TextView mStartCityTv;
	private TextView mStopCityTv;
	private TextView mHistoryTitleTv;
	private LinearLayout mHistoryLl;
	/**
	 * These index into mCities, and both start at 0, the first city in the array.
	 */
	private int mStartIndex = 0;
	private int mStopIndex = 0;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_merger_seleted;
	}

	@Override
	protected void findViews() {
		mStartCityLv = (ListView) findViewById(R.id.lv_start_city);
		mStopCityLv = (ListView) findViewById(R.id.lv_stop_city);
		mStartCityTv = (TextView) findViewById(R.id.tv_start_city);
		mStopCityTv = (TextView) findViewById(R.id.tv_stop_city);
		mHistoryTitleTv = (TextView) findViewById(R.id.tv_history_title);
		mHistoryLl = (LinearLayout) findViewById(R.id.ll_history);
	}

	@Override
	protected void initData() {
		mCities = getResources().getStringArray(R.array.merger_cities);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		findViewById(R.id.tv_commit).setOnClickListener(this);
		mStartCityLv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, mCities));
		mStopCityLv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, mCities));
		// Checks the current indexes so the radio marks match the labels that showChoosedCity
		// sets.
		mStartCityLv.setItemChecked(mStartIndex, true);
		mStopCityLv.setItemChecked(mStopIndex, true);
		mStartCityLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mStartIndex = position;
				showChoosedCity();
			}
		});
		mStopCityLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mStopIndex = position;
				showChoosedCity();
			}
		});
		showChoosedCity();
		showHistoryLines();
	}

	private void showChoosedCity() {
		mStartCityTv.setText("出发地：" + mCities[mStartIndex]);
		mStopCityTv.setText("目的地：" + mCities[mStopIndex]);
	}

	/**
	 * 最近线路：当前用户用过的线路，最近使用的在前
	 */
	private void showHistoryLines() {
		// Reads the current user's rows, newest lastUserTime first.
		ArrayList<HistoryOrderLineBean> lines = DBUtils.getInstance().getListByOrder(HistoryOrderLineBean.class,
				"userCode=?", "lastUserTime DESC", getCurrentUserCode());
		mHistoryLl.removeAllViews();
		// Stops at HISTORY_COUNT, so 8 stored lines show only the 5 most recent.
		for (int i = 0; i < lines.size() && i < HISTORY_COUNT; i++) {
			final HistoryOrderLineBean line = lines.get(i);
			TextView lineTv = (TextView) getLayoutInflater().inflate(R.layout.item_merger_history_line, mHistoryLl, false);
			lineTv.setText(line.getStartCity() + "  →  " + line.getStopCity());
			lineTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Returns the stored names and indexes rather than the list selection, and
					// still goes through backWithCity so the line is recorded again.
					backWithCity(line.getStartCity(), line.getStopCity(), line.getStartCityIndex(), line.getStopCityIndex());
				}
			});
			mHistoryLl.addView(lineTv);
		}
		// The title is hidden when no line was added.
		mHistoryTitleTv.setVisibility(mHistoryLl.getChildCount() > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_commit:
			backWithCity(mCities[mStartIndex], mCities[mStopIndex], mStartIndex, mStopIndex);
			break;
		}
	}

	/**
	 * 记录线路并把选择的城市返回给货源市场
	 */
	private void backWithCity(String startCity, String stopCity, int startIndex, int stopIndex) {
		// 两端都不限时不算一条线路，不记录
		if (!("不限".equals(startCity) && "不限".equals(stopCity))) {
			// Stored with System.currentTimeMillis() and the current user code, which ties the
			// line to this user.
			new HistoryOrderLineBean(0, startIndex, "", startCity, 0, stopIndex, "", stopCity, 1,
					System.currentTimeMillis(), getCurrentUserCode()).replace();
		}
		Intent data = new Intent();
		// Only the city names are returned; the indexes are kept only in the history row.
		data.putExtra("start_city", startCity);
		data.putExtra("stop_city", stopCity);
		setResult(RESULT_OK, data);
		finish();
	}

}
