/*
 * Offers the withdrawal methods; tapping the ll_toAlipay row opens WithDrawMoneyActivity, and that
 * row is the only view this screen handles.
 */
package com.garvito.www;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garvito.www.basic.BasicActivity;

/**
 * 提现-选择提现方式
 *
 */
public class MoneyDrawChooseActivity extends BasicActivity implements View.OnClickListener{

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_money_draw_choose;
    }

    @Override
	protected void findViews() {
        // Only this row gets the listener, so onClick only ever sees this single id.
        findViewById(R.id.ll_toAlipay).setOnClickListener(this);
    }

    @Override
	protected void initData() {

    }

    @Override
	protected void initViews(Bundle savedInstanceState) {
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_toAlipay :
                startActivity(new Intent(this, WithDrawMoneyActivity.class));
            break;
        }
    }
}
