/*
 * Shows the account balance. initData sets up the progress dialog and requests the balance from
 * the server. The callback subtracts the drawn amount from the surplus amount, saves the
 * difference as text through DBApi, and displays it when it is zero or more. A new intent carrying
 * moneychanged set to true repeats the request. Three rows open the withdraw, bill detail and
 * recharge screens.
 */
package com.garvito.www;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cylelio.utils.JsonUtils;
import com.cylelio.volley.VolleyCallBack;
import com.garvito.www.api.Api;
import com.garvito.www.api.DBApi;
import com.garvito.www.basic.BasicActivity;
import com.garvito.www.bean.SurplusBean;

/**
 * 我的账户
 */
public class MyCountActivity extends BasicActivity {

    /**
     * Holds the net balance text; it is only written when that balance is not negative.
     */
    private TextView mSurplusTv;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_account;
    }


    @Override
    protected void findViews() {
        mSurplusTv = (TextView) findViewById(R.id.tv_surplus);
    }


    @Override
    protected void initData() {
        //初始化进度条
        initProgressDialog(this);
        // Must come after initProgressDialog, because refreshMoney begins by showing that dialog.
        refreshMoney();
    }

    /**
     * Android calls this when the running instance gets a new intent. The balance is fetched again
     * only when the intent carries the boolean extra moneychanged set to true; any other intent
     * keeps the balance already shown.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        boolean changed = intent.getBooleanExtra("moneychanged", false);
        if (changed) {
            refreshMoney();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void refreshMoney() {
        showProgressDialog("请求中...");
        Api.getInstance().getSurplus(new VolleyCallBack<SurplusBean>(SurplusBean.class, VolleyCallBack.OBJ) {
            @Override
            public void onCallBack(JsonUtils.Result<SurplusBean> result) {
                if (result.errorCode == JsonUtils.Result.OK) {
                    SurplusBean mData = result.getData();
                    if (mData != null) {
                        // For example, a surplus of 120.5 and a draw of 20.5 give 100.0, which is
                        // saved as the string "100.0". A negative difference is saved in the same
                        // way even though it is not displayed.
                        double money = mData.getSurplusAmount() - mData.getDrawAmount();
                        DBApi.getInstance().saveSurplusAmount(MyCountActivity.this, money + "");
                        // A negative result leaves the text view unchanged.
                        if (money >= 0) {
                            mSurplusTv.setText("¥" + getFormatNumber(money, 2));
                        }
                    }
                } else {
                    // On a failed request, the server's error message is shown and the stored
                    // balance is left untouched.
                    toast(result.errorMsg);
                }
                // Reached on success, on failure and on null data alike, so the dialog shown in
                // refreshMoney is closed in every case.
                dissProgressDialog();
            }


        });
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        //提现
        findViewById(R.id.tv_to_withDraw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyCountActivity.this, MoneyDrawChooseActivity.class));
            }
        });

        //账户明细
        findViewById(R.id.tv_surplus_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyCountActivity.this, BillDetailActivity.class));
            }
        });

        //充值
        findViewById(R.id.tv_torecharge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyCountActivity.this, RechargeMoneyActivity.class));
            }
        });

    }
}
