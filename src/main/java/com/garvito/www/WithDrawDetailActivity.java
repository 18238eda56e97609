/*
 * Shows the details of one wallet record passed in the intent under "withdrawmoneydetail".
 * initData must load the DrawMoneyBean before initViews fills the views from it. An income record
 * hides the progress row and shows a plus amount. A withdrawal shows a minus amount, the progress
 * row and a stage image chosen by status. For withdrawals, setViewFrame sets label margins after
 * layout from the progress image width, and getPredictTime gives an expected completion time two
 * days after creation.
 */
package com.garvito.www;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylelio.utils.CurstomUtils;
import com.garvito.www.basic.BasicActivity;
import com.garvito.www.bean.DrawMoneyBean;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@SuppressWarnings("deprecation")
public class WithDrawDetailActivity extends BasicActivity {
	private DrawMoneyBean mDrawMoneyBean;
	private TextView mDrawNumber;
	private TextView mCreatTime;
	private TextView mAlipayAccount;
	private TextView mSubmitSuccess;
	private TextView mCreatTimeStatuTv;
	private TextView mDrawStatus;
	private TextView mDrawmoney;
	private LinearLayout mLinearProcess;
	private TextView mDrawResult;
	private TextView mDealTime;
	private TextView mCompleteTimeTv;
	private TextView mContentTv;
	private ImageView mIconImg;
	private TextView mAccountTv;
	private TextView mNoteNoTv;
	private ImageView mDrawProgressImg;
	
	@Override
	protected int getLayoutResId() {
		return R.layout.activity_with_draw_detail;
	}

	@Override
	protected void findViews() {
		mDrawStatus = (TextView) findViewById(R.id.tv_drawStatus);
		mDrawmoney = (TextView) findViewById(R.id.tv_drawmoney);
		mDrawNumber = (TextView) findViewById(R.id.tv_drawNumber);
		mCreatTime = (TextView) findViewById(R.id.tv_creatTime);
		mDrawProgressImg = (ImageView) findViewById(R.id.img_drawprogress);
		mAlipayAccount = (TextView) findViewById(R.id.tv_alipayAccount);
		mDrawResult = (TextView) findViewById(R.id.tv_drawResult);
		mSubmitSuccess = (TextView) findViewById(R.id.tv_submitSuccess);
		mCreatTimeStatuTv = (TextView) findViewById(R.id.tv_creatTime_statu);
		mDealTime = (TextView) findViewById(R.id.tv_dealTime);
		mCompleteTimeTv = (TextView) findViewById(R.id.tv_completeTime);
		mContentTv = (TextView) findViewById(R.id.tv_detail_content);
		mAccountTv = (TextView) findViewById(R.id.tv_account);
		mNoteNoTv = (TextView) findViewById(R.id.tv_note_number);
		mLinearProcess = (LinearLayout) findViewById(R.id.ll_process);
		mIconImg = (ImageView) findViewById(R.id.img_detailIcon);
	}
	@Override
	protected void initData() {
		// initViews uses the bean directly, so whoever starts this screen must supply this extra.
		mDrawMoneyBean = getIntent().getParcelableExtra("withdrawmoneydetail");
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		// Income records hide the progress row, so setViewFrame runs only for withdrawals. The
		// status branches below still run for both kinds.
		if(mDrawMoneyBean.isIncome()){
			mLinearProcess.setVisibility(View.GONE);
			mContentTv.setText("我的钱包");
			mIconImg.setImageResource(R.drawable.ic_launcher);
			// The sign comes from the record type, not from the stored amount.
			mDrawmoney.setText("+" + CurstomUtils.getInstance().forNumber(mDrawMoneyBean.getMoney(), 2, 2));
			mDrawStatus.setText("交易成功");
			mDrawStatus.setTextColor(getResources().getColor(R.color.text_blue_color));
			mAccountTv.setText("付款人　");
			mNoteNoTv.setText("订单号　");
		}else{
			mLinearProcess.setVisibility(View.VISIBLE);
			mContentTv.setText("支付宝");
			mIconImg.setImageResource(R.drawable.iconfont_zhifubao);
			setViewFrame();
			mDrawmoney.setText("-" + CurstomUtils.getInstance().forNumber(mDrawMoneyBean.getMoney(), 2, 2));	
		}
		// A single formatted creation time fills the creation, stage and deal-time views.
		String formateCreatTime = CurstomUtils.getInstance().formateDataDetail(mDrawMoneyBean.getCreateTime());
		mDrawNumber.setText(mDrawMoneyBean.getNoteNo());
		mCreatTime.setText(formateCreatTime);
		mCreatTimeStatuTv.setText(formateCreatTime);
		mDealTime.setText(formateCreatTime);
		Log.e("length", mDealTime.getText().length()+"");
		// Shows the payer name for income and the account field for withdrawals. Only for income
		// are the labels above changed to match.
		mAlipayAccount.setText(mDrawMoneyBean.isIncome()?mDrawMoneyBean.getCreateUserName():mDrawMoneyBean.getAlipayAcount());
		// Statuses 0, 1 and 2 each set their own status text, colour and stage image. Any other
		// value leaves the views as set above and in the layout.
		if(mDrawMoneyBean.getStatus() == 0 ){//处理中
			mDrawStatus.setText("处理中");
			mDrawStatus.setTextColor(getResources().getColor(R.color.orange_text_color));
			// The estimate is two calendar days after creation.
			mCompleteTimeTv.setText("预计" + getPredictTime(mDrawMoneyBean.getCreateTime(),2) + "前");
			mDrawProgressImg.setImageResource(R.drawable.icon_drawing);
		}else if(mDrawMoneyBean.getStatus() == 1){//成功
			mDrawStatus.setText("交易成功");
			mDrawStatus.setTextColor(getResources().getColor(R.color.text_blue_color));
			mCompleteTimeTv.setText(CurstomUtils.getInstance().formateDataDetail(mDrawMoneyBean.getTime()));
			mDrawResult.setTextColor(getResources().getColor(R.color.text_blue_color));
			mDrawProgressImg.setImageResource(R.drawable.icon_draw_success);
		}else if(mDrawMoneyBean.getStatus() == 2){//失败
			// A failed record shows the server remark as its status instead of fixed text.
			mDrawStatus.setText(mDrawMoneyBean.getRemark());
			mDrawStatus.setTextColor(getResources().getColor(R.color.red_text_color));
			mDrawResult.setTextColor(getResources().getColor(R.color.red_text_color));
			mDrawResult.setText("到账失败");
			mDrawProgressImg.setImageResource(R.drawable.icon_draw_faill);
		}
	}
	/**
	 * Parses dateDetail through getDataDetail, adds addDay to the day of month and formats the
	 * result back. Calendar is lenient by default, so the 30th of a 30-day month plus 2 becomes
	 * the 2nd of the next month at the same time.
	 */
	@SuppressLint("SimpleDateFormat") private String getPredictTime(String dateDetail, int addDay) {
		//创建一个Calendar对象
		Calendar calendar = Calendar.getInstance();
        //设置时间
	    calendar.setTime(CurstomUtils.getInstance().getDataDetail(dateDetail));
        //获取是几号
        int date = calendar.get(Calendar.DATE);
        //设置几号
        calendar.set(Calendar.DATE, date + addDay);
       return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime());
	}
	private void setViewFrame() {
			Bitmap bitmap = BitmapFactory.decodeResource(
					getResources(), R.drawable.icon_drawing);
			// Example: a bitmap decoded 200 px wide gives (int)(200*0.95*0.5) = 95.
			final int imgWidth = (int) (bitmap.getWidth()*0.95*0.5);
			final int deviceWidth = getDeviceWidth();
			ViewTreeObserver vto = mSubmitSuccess.getViewTreeObserver();
			
			// Measured widths are zero before layout, so the margins are computed in a global
			// layout listener. The listener stays registered and recomputes on every later layout
			// pass.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					int viewWidth = mSubmitSuccess.getMeasuredWidth();
					// Example: imgWidth 95, deviceWidth 1080 and a 100 px label give 95 - 180 - 50
					// = -135, so the margin can be negative.
					int margin = imgWidth-deviceWidth/6 - viewWidth/2;
 					 
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mSubmitSuccess.getLayoutParams();
							// The same margin goes on opposite sides of the pair: on the right of
							// mSubmitSuccess and on the left of mDrawResult.
							lp.rightMargin = margin;
							mSubmitSuccess.setLayoutParams(lp);
							
					LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) mDrawResult.getLayoutParams();
							lp2.leftMargin = margin;
							mDrawResult.setLayoutParams(lp2);
				}
			});
			mCreatTimeStatuTv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					int viewWidth = mCreatTimeStatuTv.getMeasuredWidth();
					int margin = imgWidth-deviceWidth/6 - viewWidth/2;

					LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) mCreatTimeStatuTv.getLayoutParams();
							lp3.rightMargin = margin;
							mCreatTimeStatuTv.setLayoutParams(lp3);
							
					LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams) mCompleteTimeTv.getLayoutParams();
							lp4.leftMargin = margin;
							// mCompleteTimeTv also takes the measured width of mCreatTimeStatuTv,
							// giving both time labels the same width.
							lp4.width = viewWidth;
							mCompleteTimeTv.setLayoutParams(lp4);
				}
			});
	}

}
