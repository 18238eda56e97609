/*
 * Recharge screen. The user picks Alipay or WeChat by clicking a row, which sets the selected
 * state on one of two icons. Typed amounts are limited through CurstomUtils as they change. On
 * confirm, pay checks that a method is chosen and rounds the amount to two decimals. It refuses an
 * empty or "0" amount with a shake and a toast, and otherwise hands the amount and subject to
 * PayUtils. Only the Alipay path reports success from this screen.
 */
package com.garvito.www;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.cylelio.utils.CurstomUtils;
import com.garvito.www.basic.BasicActivity;
import com.garvito.www.utils.PayUtils;
import com.garvito.www.utils.ShakeUtil;

/**
 * 充值
 */
public class RechargeMoneyActivity extends BasicActivity implements View.OnClickListener{

    private EditText mRechargeMoney;
    /**
     * The selected state of this icon and of mWeixinImg records the payment method. Each row click
     * selects one icon and clears the other.
     */
    private ImageView mAlipayImg;
    private ImageView mWeixinImg;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_recharge_money_choose;
    }

    @Override
    protected void findViews() {
        mAlipayImg = (ImageView) findViewById(R.id.img_choose_way);
        mWeixinImg = (ImageView) findViewById(R.id.img_choose_weixin);
        mRechargeMoney = (EditText) findViewById(R.id.ed_moneyWithDraw);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        //选择支付宝支付
        findViewById(R.id.ll_choose_alipay).setOnClickListener(this);
        //选择微信支付
        findViewById(R.id.ll_choose_weixin).setOnClickListener(this);
        //点击确认
        findViewById(R.id.tv_complete).setOnClickListener(this);

        //限制输入两位小数
        mRechargeMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so pasted text goes through the same limit as typed text.
                CurstomUtils.getInstance().setLimitDecimal(mRechargeMoney,s,2,11);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_choose_alipay:
                mAlipayImg.setSelected(true);
                mWeixinImg.setSelected(false);
                break;
            case R.id.ll_choose_weixin:
                mAlipayImg.setSelected(false);
                mWeixinImg.setSelected(true);
                break;
            case R.id.tv_complete:
                //点击确认
                pay();
                break;
            default:
                break;

        }
    }

    private void pay() {
        // If neither icon is selected, the amount is not read and only the choose-a-method toast
        // appears.
        if(mAlipayImg.isSelected() || mWeixinImg.isSelected()){

            String money = mRechargeMoney.getText().toString().trim();
            //保留两位小数
            money = CurstomUtils.getInstance().forNumber(money,2);

            // Only an empty result or the exact string "0" is refused here.
            if(TextUtils.isEmpty(money) || "0".equals(money)){
                // Shakes the amount field to point the user at it, alongside the toast.
                ShakeUtil.shake(mRechargeMoney);
                toast("请填写充值金额!");
                return ;
            }

            //进行支付
            if(mAlipayImg.isSelected()){
                //使用的是支付宝
                PayUtils.getInstance().alipay(RechargeMoneyActivity.this, money, "叫辆货车", new PayUtils.OnAliPayListener() {
                    @Override
                    public void onPaySuccess() {
                        // Shown only from the success callback. No failure listener is passed, so
                        // a failed payment shows nothing here.
                        toast("充值成功!");
                    }
                });

            }else{
                // The WeChat path gets no listener, so this screen shows no success message for
                // it.
                PayUtils.getInstance().weixinPay(RechargeMoneyActivity.this,"叫辆货车",money);
            }

        }else {
            toast("请选择支付方式!");
        }
    }
}
