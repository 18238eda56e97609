/*
 * Lists the comments fetched for the logged-in user's code with the DRIVER role, ten per request,
 * and appends the next page when the user pulls up at the end of the list. Pull-up stays enabled
 * only while the last page came back full, and each request shows its own progress dialog until
 * its response arrives. Rows show the commenter's rounded avatar and name only for open comments,
 * with the creation time shortened according to how close it is to now.
 */
package com.garvito.www;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cylelio.utils.CurstomUtils;
import com.cylelio.utils.JsonUtils;
import com.cylelio.utils.UILUtils;
import com.cylelio.utils.ViewHolderUtils;
import com.cylelio.volley.VolleyCallBack;
import com.garvito.www.api.Api;
import com.garvito.www.basic.BasicActivity;
import com.garvito.www.bean.CommentBean;
import com.garvito.www.hx.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DriverCommentsActivity extends BasicActivity {

	private ListView mListView;
	private PullToRefreshListView mPullView;
	private ArrayList<CommentBean> comments = new ArrayList<CommentBean>();
	/**
	 * True only until the first pull-up. It decides whether a response replaces the list or is
	 * appended to it, and whether a failure rolls back mPageIndex.
	 */
	private boolean isRefresh = true;

	@Override
	protected int getLayoutResId() {
		// Avatar corner radius: 24dp converted to pixels for this screen and used by the adapter's
		// rounded image loads.
		radius = CurstomUtils.getInstance().dip2px(getApplicationContext(), 24f);
		return R.layout.activity_driver_comments;
	}

	@Override
	protected void findViews() {
		mPullView = (PullToRefreshListView) findViewById(R.id.list_comments);
		mListView = mPullView.getRefreshableView();
	}

	@Override
	protected void initData() {
		// mPageIndex starts at 1 and is raised by one for each pull-up before the next request; a
		// failed pull-up lowers it again.
		getComments(mPageIndex, 10);
	}

	/**
	 * Callers pass the page number as start and 10 as stop.
	 */
	private void getComments(int start, int stop) {
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("正加载中...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		User loginUser = getLoginUser();
		Api.getInstance().getComments(start, stop, loginUser.getUserCode(), "DRIVER", new VolleyCallBack<CommentBean>(CommentBean.class, VolleyCallBack.ARR) {

			@Override
			public void onCallBack(JsonUtils.Result<CommentBean> result) {
				// The pull indicator and dialog close before the result is checked, so they also
				// close on errors.
				mPullView.onRefreshComplete();
				pd.dismiss();
				if (result.errorCode == JsonUtils.Result.OK) {
					List<CommentBean> datas = result.getDataList();
					if (isRefresh) {
						comments.clear();
					}
					comments.addAll(datas);
					mAdapter.notifyDataSetChanged();

					// A full page of 10 means more may follow, so pull-up stays on. With 7 items,
					// for example, pull-up is disabled and the user is told there is no more.
					if (datas.size() == 10) {
						mPullView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
					} else {
						mPullView.setMode(PullToRefreshBase.Mode.DISABLED);
						toast("没有更多了");
					}

				} else {
					if (!isRefresh) {
						mPageIndex--;
					}
					toast(result.errorMsg);
				}
			}
		});
	}

	private void initPullView() {
		// Pulling starts disabled, and getComments switches it to PULL_FROM_END once a full page
		// arrives; only the pull-up handler does any work.
		initPullView(mPullView, PullToRefreshBase.Mode.DISABLED);
		mPullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 更新文字
				String label = DateUtils.formatDateTime(getApplicationContext().getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadMoreResult();
			}
		});

	}

	/**
	 * Current page number; loadMoreResult raises it before asking for the next page.
	 */
	private int mPageIndex = 1;
	private CommentAdapter mAdapter;
	private int radius = 0;

	protected void loadMoreResult() {
		isRefresh = false;
		mPageIndex++;
		getComments(mPageIndex, 10);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("我的评论");
		initPullView();

		mAdapter = new CommentAdapter();
		mListView.setAdapter(mAdapter);

		mListView.setEmptyView(findViewById(R.id.iv_empty));
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return comments.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_item_comment, null);
			}
			ImageView iv_head = ViewHolderUtils.get(convertView, R.id.iv_head);
			TextView tv_name = ViewHolderUtils.get(convertView, R.id.tv_name);
			TextView tv_time = ViewHolderUtils.get(convertView, R.id.tv_time);
			TextView tv_comment = ViewHolderUtils.get(convertView, R.id.tv_comment);
			TextView tv_score = ViewHolderUtils.get(convertView, R.id.tv_score);
			CommentBean commentBean = comments.get(position);

			boolean isOpen = commentBean.isOpen();
			String url = commentBean.getFromUserUrl();
			// Anonymous comments get the default avatar and 匿名用户 in place of the commenter's
			// picture and name.
			if (isOpen) {
				UILUtils.loadRoundImg(url, iv_head, R.drawable.icon_small_default_user, radius);
			} else {
				iv_head.setImageResource(R.drawable.icon_small_default_user);
			}
			tv_name.setText(isOpen ? commentBean.getFromUserName() : "匿名用户");
			tv_time.setText(formate(commentBean.getCreateTime()));
			tv_comment.setText(commentBean.getComment());
			tv_score.setText("评分:" + commentBean.getAverageScore() + "分");
			return convertView;
		}
	}

	/**
	 * 数据格式化
	 */
	public CharSequence formate(String createTime) {
		// Drops six leading and two trailing characters and parses the rest as epoch milliseconds;
		// a string that is too short or not numeric throws.
		String time = createTime.substring(6, createTime.length() - 2);
		long mi = Long.valueOf(time);
		Date inDate = new Date(mi);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		int month = Calendar.getInstance().get(Calendar.MONTH);
		int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		Calendar create = Calendar.getInstance();
		create.setTime(inDate);
		int cYear = create.get(Calendar.YEAR);
		int cMonth = create.get(Calendar.MONTH);
		int cDay = create.get(Calendar.DAY_OF_MONTH);

		// A time from today shows only HH:mm, another day of this year shows MM-dd HH:mm, and
		// another year shows the full date and time.
		return year == cYear ? (month == cMonth && day == cDay ? DateFormat.format("HH:mm", inDate).toString() : DateFormat.format("MM-dd HH:mm", inDate).toString()) : DateFormat.format("yyyy-MM-dd HH:mm", inDate).toString();
	}
}
