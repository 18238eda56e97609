/*
 * Shows a driver's quote records in a pull-to-refresh list with two tabs, chosen by mType: true
 * for FINDING and false for ENDING. Each tab keeps its own list. getOrdersFromServer asks for one
 * page of 10 for the current tab's type, and its callback clears or appends to that tab's list and
 * then notifies MyQuotedAdapter, which reads whichever list mType selects. Pulling down reloads
 * page 1 after a delay, pulling up loads the next page, and tapping a tab starts again from page
 * 1. Tapping a row opens either the order list or a detail screen for result, and a CANCEL or EDIT
 * result removes or replaces the row at the saved pos.
 */
package com.garvito.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cylelio.utils.JsonUtils;
import com.cylelio.utils.ViewHolderUtils;
import com.cylelio.volley.VolleyCallBack;
import com.garvito.www.api.Api;
import com.garvito.www.api.DBApi;
import com.garvito.www.basic.BasicActivity;
import com.garvito.www.bean.OrderBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
 * @Description: 司机抢单记录
 *
 */
public class TransporterQuotedsActivity extends BasicActivity implements View.OnClickListener {


    /**
     * Used as both the extra key and its value when opening the detail screen.
     */
    public static final String FLAG = "TransporterQuotedsActivity"; 
    public static final String TYPE = "TYPE";  
    public static final String ORDER_INSTANCE = "ORDER_INSTANCE";
    protected static final String POSITION = "POSITION";
    
    private PullToRefreshListView mPullView;
    private ListView mListView;
    

    /**
     * One list per tab. The callback fills only the list matching the requested type, and the
     * adapter shows the one mType picks.
     */
    private ArrayList<OrderBean> mFindingOrders = new ArrayList<OrderBean>();
    private ArrayList<OrderBean> mEndingOrders = new ArrayList<OrderBean>();
    private TextView mFindingTv;
    private TextView mEndingTv;
    private TextView mQuotedEndingFlag;
    private TextView mQuotedFindFlag;
    /**
     * true selects the FINDING tab and false the ENDING tab; getType, getCount and the click
     * handling all read it.
     */
    private boolean mType = true;
    
    private MyQuotedAdapter mQuotedAdapter;
    /**
     * One-based page number. It is reset to 1 on refresh and tab switch, and incremented by
     * load-more.
     */
    private int mPageIndex = 1;
    /**
     * Read once after the adapter is set. It converts ListView positions, which count header rows,
     * into list indices.
     */
    private int headerViewsCount;
    /**
     * isRefresh and isLoadMore are set before a request and both cleared in its callback. They
     * decide whether a progress dialog shows, whether the list is cleared, and which toast
     * appears.
     */
    private boolean isRefresh;
    private boolean isLoadMore;
    /**
     * Index in the current tab's list of the row last opened. It stays -1 until a row is tapped,
     * and onActivityResult acts on it.
     */
    private int pos = -1;
    private ColorStateList mCheckTextColor;
    
    /**
     * Accepted-quote messages are marked read on both the toolbar back and the system back.
     */
    @Override
    public void backpress(View view) {
        super.backpress(view);
        messageRead();
    }
    
    private void messageRead() {
        DBApi.getInstance().onQuotedAcctptedRead(TransporterQuotedsActivity.this);
    }
    
    @Override 
    public void onBackPressed() {
        super.onBackPressed();
        messageRead();
    }
    
    
    @Override
    protected int getLayoutResId() {
        // Kept so getView can reuse the same color state list for the check button in both tabs.
        mCheckTextColor = getResources().getColorStateList(R.color.blue_press_text_color);
        return R.layout.activity_my_order_share;
    }

    @Override
    protected void findViews() {
        initProgressDialog(this);
        mPullView = (PullToRefreshListView) findViewById(R.id.list_orders);
        initPullView(mPullView, PullToRefreshBase.Mode.PULL_FROM_START);
        mFindingTv = (TextView) findViewById(R.id.my_order_self);
        mEndingTv = (TextView) findViewById(R.id.my_order_add);
        mQuotedFindFlag = (TextView) findViewById(R.id.tv_quoted_find_msg);
        mQuotedEndingFlag = (TextView) findViewById(R.id.tv_quoted_msg);
    }

    @Override
    protected void initData() {

        // On the first load both flags are false, so a progress dialog shows unless both lists
        // already hold data.
        getOrdersFromServer(mPageIndex, 10, getType());
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The FINDING tab starts selected, matching the initial mType of true.
        mFindingTv.setSelected(true);
        mListView = mPullView.getRefreshableView();
        // The iv_empty view is shown whenever the adapter count is 0.
        mListView.setEmptyView(findViewById(R.id.iv_empty));
        mQuotedAdapter = new MyQuotedAdapter();
        mListView.setAdapter(mQuotedAdapter);
        
        mEndingTv.setOnClickListener(this);
        mFindingTv.setOnClickListener(this);
        
        // Sets the unread badges before any data arrives.
        refreshQuotedMsgFlags();
        mPullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override 
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The label is the current date and time in abbreviated form.
                String label = DateUtils.formatDateTime(getApplicationContext().getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Do work to refresh the list here.
                refreshList();
            }

            @Override 
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext().getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Load the next page.
                loadMoreResult();
            }
        });
        
        headerViewsCount = mListView.getHeaderViewsCount();
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position counts header rows. checkTransportQuotedDetail subtracts them.
                checkTransportQuotedDetail(position);
            }
        });
        
        
        
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    /**
     * When accepted-quote messages exist, one badge is made visible: the finding badge if
     * getQuotedisFinding returns true, otherwise the ending badge. With no messages, both are
     * hidden.
     */
    private void refreshQuotedMsgFlags() {
        boolean hasOrderMsg = DBApi.getInstance().hasReadQuotedAcctpted(this);
        boolean hasFindMsg = DBApi.getInstance().getQuotedisFinding(this);
        if (hasOrderMsg) {
            if (hasFindMsg) {
                mQuotedFindFlag.setVisibility(View.VISIBLE);
            } else {
                mQuotedEndingFlag.setVisibility(View.VISIBLE);
            }
            
        } else {
            mQuotedFindFlag.setVisibility(View.GONE);
            mQuotedEndingFlag.setVisibility(View.GONE);
        }
        
    }

    /**
     * This string is sent to the server and compared again in the callback to pick the target
     * list.
     */
    private String getType() {
        return mType ? "FINDING" : "ENDING";
    }
 
    private void checkTransportQuotedDetail(int position) {
        // For example, with one header row, tapping position 3 gives pos 2. Header taps give a
        // negative pos and are ignored.
        pos = position - headerViewsCount;
        if (pos >= 0) {
            OrderBean quoted = getQuotedByType(pos);
            // Accepted quotes open the order list with no result expected. All other quotes open
            // the detail screen with request code 0, passing the order, the flag and the current
            // tab.
            if (quoted.isQuotedAgree()) {
                startActivity(new Intent(this, MyOrderListActivity.class));
            } else {
                startActivityForResult(new Intent(this, MergerOrderAreaDetailActivity.class)
                .putExtra(ORDER_INSTANCE, quoted)
                .putExtra(FLAG, FLAG)
                .putExtra(TYPE, mType), 0);
            }
        }

    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked. The request code is not.
        if (resultCode == MergerOrderAreaDetailActivity.CANCEL) {
            cancelQuoted();
        }
        
        if (resultCode == MergerOrderAreaDetailActivity.EDIT) {
            editQuoted(data);
        }
    }

    private void editQuoted(Intent data) {
        // Replaces the entry at pos in the current tab's list. A missing extra leaves the lists
        // unchanged but the adapter is still notified.
        OrderBean quoted = data.getParcelableExtra(ORDER_INSTANCE);
        if (quoted != null) {
            if (mType && pos != -1) {
                mFindingOrders.set(pos, quoted);
            } else {
                mEndingOrders.set(pos, quoted);
            }
        }
        
        mQuotedAdapter.notifyDataSetChanged();
    }

    /**
     * Removes the row at pos from the current tab's list, so a cancelled quote disappears without
     * reloading.
     */
    private void cancelQuoted() {
        if (mType && pos != -1) {
            mFindingOrders.remove(pos);
        } else {
            mEndingOrders.remove(pos);
        }
            
        mQuotedAdapter.notifyDataSetChanged();
    }

    protected void refreshList() {
        // Set now so the callback shows the refresh toast and getOrdersFromServer skips the
        // progress dialog and the cached-data shortcut.
        isRefresh = true;
        // The request is sent 800 ms after the pull, for page 1 again.
        mPageIndex = 1;
        mListView.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                getOrdersFromServer(mPageIndex, 10, getType());
            }
        }, 800);
    }

    protected void loadMoreResult() {
        isLoadMore = true;
        // For example, after the first page this requests page 2, which the callback appends.
        mPageIndex++;
        getOrdersFromServer(mPageIndex, 10, getType());
    }

    private void getOrdersFromServer(int pageIndex, int pageSize, String type) {
        // Plain loads (the first load and tab switches) skip the request when both lists already
        // have items, and only redraw from the data already held. Otherwise they show a loading
        // dialog. Refresh and load-more always go to the server.
        if (!isLoadMore && !isRefresh) {
            if (!mFindingOrders.isEmpty() && !mEndingOrders.isEmpty()) {
                mQuotedAdapter.notifyDataSetChanged();
                return;
            }
            showProgressDialog("正在加载..");
        }
        
        Api.getInstance().getTransporterQuoteds(pageIndex, pageSize, type, new VolleyCallBack<OrderBean>(OrderBean.class, VolleyCallBack.ARR) {

            @Override
            public void onCallBack(JsonUtils.Result<OrderBean> result) {
                // The pull spinner is stopped whether or not the request succeeded.
                mPullView.onRefreshComplete();
                if (result.errorCode == JsonUtils.Result.OK) {
                    
                    // A refresh or first load replaces the requested tab's list, while a
                    // load-more appends to it.
                    if (!isLoadMore) {
                        if ("FINDING".equals(type)) mFindingOrders.clear();
                        else mEndingOrders.clear();
                    }
                    
                    List<OrderBean> datas = result.getDataList();
                    
                    // FINDING keeps every order. ENDING drops orders whose quote was changed or is
                    // still waiting. So a full page of 10 with 3 waiting adds 7 rows, yet paging
                    // is still enabled because the check below counts the unfiltered datas.
                    if ("FINDING".equals(type)) {
                        mFindingOrders.addAll(datas);
                    } else {
                        for (int i = 0; i < datas.size(); i++) {
                            OrderBean orderBean = datas.get(i);
                            if (!orderBean.isChangeQuoted() && !orderBean.isQuotedWaiting()) {
                                mEndingOrders.add(orderBean);
                            }
                        }
                    }
                    // Pull-up paging is enabled only when a page is full (10 orders). Any
                    // other count, including 0, leaves only pull-down refresh.
                    if (datas.size() == 10) {
                        mPullView.setMode(PullToRefreshBase.Mode.BOTH);
                    }else{
                        mPullView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    
                    // An empty load-more page shows a "no more" toast.
                    if (isLoadMore && datas.size() == 0) {
                        toast("没有更多了");
                    }
                    
                    if (isRefresh) {
                        toast("刷新成功");
                    }
                }
                
                // This also runs after an error, so the view redraws with unchanged data.
                if (mQuotedAdapter != null) {
                    
                    mQuotedAdapter.notifyDataSetChanged();
                }
                
                // Both flags are cleared after every response, success or not, so the next plain
                // load behaves as a first load again.
                isRefresh = false;
                isLoadMore = false;
                dissProgressDialog();
            }

        });

    }

    /**
     * Holds no data of its own. Flipping mType and notifying is enough to switch the list shown.
     */
    class MyQuotedAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mType ? mFindingOrders.size() : mEndingOrders.size();
        }

        @Override
        public OrderBean getItem(int position) {
            return getQuotedByType(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the list has no stable ids.
            return 0;
        }

        @Override
        @SuppressLint({ "InflateParams", "NewApi" })
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, and ViewHolderUtils.get looks up its child views. Each
            // bound field is therefore set again on every call.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_merger_order_list, null);
            }

            TextView mOutSetTv = ViewHolderUtils.get(convertView, R.id.tv_outSet);
            TextView mDestinationTv = ViewHolderUtils.get(convertView, R.id.tv_destination);
            TextView mDepartTimeTv = ViewHolderUtils.get(convertView, R.id.tv_departTime);
            TextView mPartenerTv = ViewHolderUtils.get(convertView, R.id.tv_partener);
            TextView mCheckTv = ViewHolderUtils.get(convertView, R.id.tv_check);

            TextView mMeasureCodeTv = ViewHolderUtils.get(convertView, R.id.tv_measurecode);
            TextView mGoodTypeTv = ViewHolderUtils.get(convertView, R.id.tv_goods_type);
            TextView mGoodWeightTv = ViewHolderUtils.get(convertView, R.id.tv_goods_weight);
            TextView mGoodNameTv = ViewHolderUtils.get(convertView, R.id.tv_goods_name);

            OrderBean quoted = getItem(position);
            mOutSetTv.setText(quoted.getSrcAddressCity());
            mDestinationTv.setText(quoted.getDesAddressCity());

            // getServerTime turns the delivery timestamp into a month and day, and a departure
            // suffix is appended.
            mDepartTimeTv.setText(getServerTime(quoted.getDeliveryTime()) + "发车");

            mCheckTv.setText("查看");
            
            // Heavy goods show a tonne unit, and other goods show a cubic-metre unit. The selected
            // state drives the tag styling.
            mGoodTypeTv.setText(quoted.isHeavyGoodsType() ? "重货" : "轻货");
            mGoodTypeTv.setSelected(quoted.isHeavyGoodsType());

            mMeasureCodeTv.setText(quoted.isFullPrice() ? "整车" : "零担");
            mMeasureCodeTv.setSelected(quoted.isFullPrice());
            mGoodNameTv.setText(quoted.getGoodsName());
            // getFormatNumber is called with 0 for the weight, and the unit follows in brackets.
            mGoodWeightTv.setText( "(" + getFormatNumber(quoted.getWeight(),0) + (quoted.isHeavyGoodsType() ? "吨)" : "m³)"));

            // FINDING rows show the creator and the check frame. ENDING rows show the quote status
            // instead.
            if (mType) {
                mPartenerTv.setText("发起人:" + quoted.getCreateUserName());
                initCheckFrame(mCheckTv, quoted);

            } else {
                mCheckTv.setBackground(getResources().getDrawable(R.drawable.seletor_frame_blue_click_all_blue));
                mCheckTv.setTextColor(mCheckTextColor);
                mCheckTv.setVisibility(View.VISIBLE);
                if (quoted.isQuotedWaiting()) {
                    mPartenerTv.setText("未被选择");
                }

                // Checks run in order, so a later matching status overwrites an earlier text.
                // Accepted quotes also hide the check button but keep its space.
                if (quoted.isQuotedAgree()) {
                    mPartenerTv.setText("抢单成功");
                    mCheckTv.setVisibility(View.INVISIBLE);
                }

                if (quoted.isQuotedRefuse()) {
                    mPartenerTv.setText("抢单失败");
                }

            }
            
            mCheckTv.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // headerViewsCount is added back because checkTransportQuotedDetail subtracts
                    // it, so a button tap and a row tap reach the same index.
                    checkTransportQuotedDetail(position + headerViewsCount);
                    
                }
            });

            return convertView;
        }
    }

    /**
     * Shared by the adapter and the click handling. A position past the current tab's list size
     * throws IndexOutOfBoundsException.
     */
    private OrderBean getQuotedByType(int position) {
        return mType ? mFindingOrders.get(position) : mEndingOrders.get(position);
    }
    
    /**
     * A changed quote gets a red text label and no frame. Any other quote gets the blue frame and
     * the shared text colors.
     */
    @SuppressLint("NewApi") private void initCheckFrame(TextView mCheckTv, OrderBean quoted) {
        mCheckTv.setVisibility(View.VISIBLE); 
        if (quoted.isChangeQuoted()) {
            mCheckTv.setText("已重新报价");
            mCheckTv.setBackground(null);
            mCheckTv.setTextColor(getResources().getColor(R.color.red_text_color));
        } else {
            mCheckTv.setBackground(getResources().getDrawable(R.drawable.seletor_frame_blue_click_all_blue));
            mCheckTv.setTextColor(mCheckTextColor);
        }
    }

    
    @Override
    public String getServerTime(String date) {
        // Strips the wrapper around the millisecond timestamp
        String time = date.substring(6, date.length() - 2);
        // Long.valueOf throws NumberFormatException if the remaining characters are not a plain
        // number, and substring throws if the string is shorter than 8 characters.
        long mi = Long.valueOf(time);
        // Only the month and day are formatted, so the year is dropped.
        return DateFormat.format("MM月dd日", new Date(mi)).toString();
    }

    @Override
    public void onClick(View v) {
        // Both tab cases differ only in which tab is selected and in the value of mType.
        switch (v.getId()) {
        case R.id.my_order_self:
            mFindingTv.setSelected(true);
            mEndingTv.setSelected(false);
            mType = true;
            messageRead();
            refreshQuotedMsgFlags();
            // Tab switches start again from page 1. The message is marked read before loading.
            mPageIndex = 1;
            getOrdersFromServer(mPageIndex, 10, getType());
            break;
        case R.id.my_order_add:
            mFindingTv.setSelected(false);
            mEndingTv.setSelected(true);
            mType = false;
            messageRead();
            refreshQuotedMsgFlags();
            mPageIndex = 1;
            getOrdersFromServer(mPageIndex, 10, getType());
            break;
        default:
            break;
        }

    }

}
