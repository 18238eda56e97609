/*
 * Wallet screen that registers click handling for two rows. Only the history row has a case in
 * onClick. It opens the order list with a source extra and closes this screen. A click on any
 * other view does nothing.
 */
package com.garvito.www;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.garvito.www.basic.BasicActivity;

public class MypurseActivity extends BasicActivity implements View.OnClickListener{

    private ImageButton mImg_back;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_mypurse;
    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {


        findViewById(R.id.ll_history).setOnClickListener(this);
        findViewById(R.id.ll_drawmoney).setOnClickListener(this);
    }

    protected void aboutUs() {

    }

    protected void checkUpgrade() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_history :
                Intent intent = new Intent(this, MyOrderListActivity.class);
                // Marks the order list as started from this screen. The extra is passed as a key
                // and value pair of plain strings.
                intent.putExtra("MYORDER_HISTIRY", "MYPURSE_ACTIVITY");
                startActivity(intent);
                // Finishing here removes the wallet from the back stack, so pressing Back in the
                // order list does not return to it.
                finish();
                break;
                default:
                    break;
        }
    }
}
