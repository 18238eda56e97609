/*
 * Runs a driver's home screen: it shows driver stats, three order-category tiles and a start/stop
 * work button with a running timer. onCreateView builds the view once and wires everything;
 * onResume refreshes stats and avatar from the server when logged in. A tap on the work button
 * checks the stored user's status, then either starts a one-second ticking timer or stops it and
 * uploads the seconds worked since the last stop. Start and stop sounds come from a SoundPool
 * created at view setup and released in onDestroy. Work state lives in the fields time, isWorkRun,
 * isStartWork and isStartWorkChange.
 */
package com.garvito.www;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.cylelio.utils.CurstomUtils;
import com.cylelio.utils.JsonUtils;
import com.cylelio.utils.UILUtils;
import com.cylelio.volley.VolleyCallBack;
import com.garvito.www.api.Api;
import com.garvito.www.api.DBApi;
import com.garvito.www.bean.DriverInfo;
import com.garvito.www.hx.User;
import com.garvito.www.hx.UserDao;
import com.garvito.www.hx.helper.HXSDKHelper;
import com.garvito.www.utils.SharePreferenceUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 主页面
 */
public class HomeFragment extends Fragment implements OnClickListener{
	private View mView;
	private ImageView iv_header, iv_zhuangche, iv_arrive;
	private TextView tv_address, tv_pingjia;
	/** 送达,装车,回单 */
	private RelativeLayout mZhuangcheLayout, mArrivelLayout, mEvalueLayout;
	private LinearLayout mPersonDataLayout;
	/** 装车,回单 */
	private TextView  mZhuangcheTV, tv_time_hours, tv_time_mini,
			tv_list_num, tv_total_income,mArriveTV,mEvalueTV;
	/**未送达,未回单*/
	private TextView tv_msgCount,mArriveMsgCountTV,mEvalueMsgTV;
	
	private TextView mNewOrderMsgAlertView;
	private LinearLayout mMyOrderll;//到我的订单页面
	
	private TextView mTimeTv,mStartWorkHint,mStopWorkHint;
	/**
	 * Seconds on the work timer; it grows by one per tick and is not reset when work stops.
	 */
	private int time;
	/**
	 * Read by the timer runnable on each tick; setting it false makes the next tick stop reposting
	 * itself.
	 */
	private boolean isWorkRun;
	
	/**
	 * Picks the branch on a tap; it is flipped only VOICE_PLAY ms after the tap, so the branch
	 * uses the value from before the tap.
	 */
	private boolean isStartWork = true;//是否是开始工作
	/**
	 * False during the VOICE_PLAY window after a tap, so further taps are ignored until the toggle
	 * lands.
	 */
	private boolean isStartWorkChange = true;//是否开始按钮点击
	
	Handler handler ;//上班计时
	
	private SoundPool sp;
    private HashMap<Integer, Integer> spMap;

    protected String TAG = "";
	/**
	 * Milliseconds before a work tap takes effect and the button accepts another tap.
	 */
	private static final long VOICE_PLAY = 1200;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mView is kept across view recreation, so inflation and wiring run only once. findViews
		// must come first because every later step uses the fields it fills.
		if (mView == null) {
			mView = inflater.inflate(R.layout.layout_home_fragment, container, false);
			findViews();
			initViews();
			InitSound();
			setViewFrame();
			setListeners();
		}
		return mView;
	}

	 /**
	  * Slide distance in pixels for the alert label, set in initViews from 35dp.
	  */
	 private int y;
	/**
	 * Resets the label to fully visible at its resting place, then after one second slides it up
	 * by y over 1s and fades it over 1.5s. When the fade ends it is hidden again.
	 */
	protected void showOfflineMsgLabel(int eventCount) {
		mNewOrderMsgAlertView.setVisibility(View.VISIBLE);
		mNewOrderMsgAlertView.setText("你有"+eventCount+"条订单状态更新了");
		ViewHelper.setAlpha(mNewOrderMsgAlertView, 1);
        ViewHelper.setTranslationY(mNewOrderMsgAlertView, 0);
        ObjectAnimator animator = ObjectAnimator.ofFloat(mNewOrderMsgAlertView, "translationY", -y);
        animator.setDuration(1000);
        animator.setStartDelay(1000);
        animator.start();
        ObjectAnimator alphaA = ObjectAnimator.ofFloat(mNewOrderMsgAlertView, "alpha", 0f);
        alphaA.setDuration(1500);
        alphaA.setStartDelay(1000);
        alphaA.setInterpolator(new AccelerateInterpolator());
        alphaA.start();
        alphaA.addListener(new AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator arg0) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				mNewOrderMsgAlertView.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
				
			}
		});
	}

	/**
	 * 设置监听事件
	 */
	private void setListeners() {
		// The avatar opens the personal page when logged in, otherwise the login page.
		iv_header.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isUserLogin()){
                    startActivity(new Intent(getActivity(), PersonalActivity.class));
                }else{
                	startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });
        
        // Each tile passes its own flag to homePageBtnAction so the order list opens on the
        // matching category.
        this.mZhuangcheLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                homePageBtnAction("KEY_ZHUANGCHE");
            }
        });
        this.mArrivelLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                 homePageBtnAction("KEY_ARRIVED");
            }
        });
        this.mEvalueLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                homePageBtnAction("KEY_GETMONEY");
            }
        });
        
        // Starting or stopping work needs a login; logged-out taps go to the login page.
        mView.findViewById(R.id.tv_start_work).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	if (isUserLogin()) {
					startWork();
				}else{
					startActivity(new Intent(getActivity(),LoginActivity.class));
				}
            }
        });
	}
	/**
	 * 点击进入所有订单列表
	 * @param oFlag 首页入口标识
	 */
	private void homePageBtnAction(String oFlag) {
        if (isUserLogin()) {
            Intent intent=new Intent(getActivity(),MyOrderListActivity.class).putExtra("KEY_FLAG_HOME", oFlag);
            startActivity(intent);
        } else {
            startActivity(new Intent(getActivity(),LoginActivity.class));
        }
    }
	/**
	 * 开始工作按钮监听
	 */
	protected void startWork() {
		// Stays 0 unless a saved stop time is found, so the upload can send 0.
		int splitTime = 0;
		// Only status "1" (complete driver info), "2" (under review) and "3" (may toggle work) are
		// handled; any other value, or no stored user, makes the tap do nothing.
		User user = getLoginUser();
		String checkstatus = user == null ? null : user.getCheckstatus();
		if ("1".equals(checkstatus)) {
			startActivity(new Intent(getActivity(), DriverInfoCompleteActivity.class));
		} else if ("2".equals(checkstatus)) {
			toastErrorMsg("信息审核中,请耐心的等待");
		} else if ("3".equals(checkstatus)) {
			if (isStartWorkChange) {//防重复点击
				isStartWorkChange = false;
				mStartWorkHint.postDelayed(new Runnable() {

					@Override
					public void run() {
						isStartWork = !isStartWork;
						isStartWorkChange = true;
					}
				}, VOICE_PLAY);

				if (isStartWork) {
					isWorkRun = true;
					mTimeTv.setVisibility(View.VISIBLE);
					mStartWorkHint.setVisibility(View.GONE);
					mStopWorkHint.setVisibility(View.VISIBLE);
					if (handler == null) {
						handler = new Handler();
					}
					//播放开始工作声音
					if (isNeedVoice()) {
						playSound(1, 0);
					}
					// The runnable reposts itself every second while isWorkRun holds, e.g. after
					// 75 ticks time is 75 and the label reads 00:01:15.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (isWorkRun) {
								time = time + 1;
								mTimeTv.setText(formatNumberToHourMinuteSecond(time));
								handler.postDelayed(this, 1000L);
							}
						}
					}, 1000L);
				} else {
					isWorkRun = false;
					mTimeTv.setVisibility(View.GONE);
					mStopWorkHint.setVisibility(View.GONE);
					mStartWorkHint.setVisibility(View.VISIBLE);

					// The upload covers only the seconds since the last saved stop (0 when the
					// fragment was made), e.g. stored 300 and time 420 upload 120.
					int currTime = DBApi.getInstance().readCurrTime(getActivity());
					// A stored value of -1 leaves splitTime at 0.
					if (currTime != -1) {
						splitTime = time - currTime;
					}
					//播放停止工作声音
					if (isNeedVoice()) {
						playSound(2, 0);
					}
					// Saving the current total makes the next stop upload only the seconds after
					// this one.
					DBApi.getInstance().saveCurrTime(getActivity(), time);

					// The server result is ignored; nothing retries on failure.
					Api.getInstance().upLoadOnlineTime(splitTime, new VolleyCallBack<Void>(Void.class) {

						@Override
						public void onCallBack(JsonUtils.Result<Void> result) {

						}
					});
				}
			}
		}
	}
	/**
	 * 将秒转换为时分秒
	 */
	public  String formatNumberToHourMinuteSecond(int date) {
		// Inputs of 0 or less, or 86400 and more, fall through and return 00:00:00. For 3725:
		// 3725/3600 = 1 hour, (3725%3600)/60 = 2 minutes, 3725%60 = 5 seconds, giving 01:02:05.
		// Each part below 10 gets a leading zero.
		String ft = "00:00:00";
		if (date > 0 && date < 60) {// 1-59秒
			ft = "00:00:" + ((date < 10) ? "0" + date : date);
		} else if (date >= 60 && date < 3600) {// 1分钟-59分钟59秒
			ft = "00:" + ((date / 60 >= 10) ? (date / 60) : "0" + (date / 60)) + ":"
					+ ((date % 60 >= 10) ? (date % 60) : "0" + (date % 60));
		} else if (date >= 3600 && date < 86400) {// 1-23小时:59分钟:59秒
			ft = ((date / 3600 >= 10) ? (date / 3600) : "0" + (date / 3600)) + ":"
					+ ((date % 3600) / 60 >= 10 ? ((date % 3600) / 60) : "0" + (((date % 3600) / 60))) + ":"
					+ ((date % 60 >= 10) ? (date % 60) : "0" + (date % 60));
		}
		return ft;
	}
	
	private void initViews() {
		mNewOrderMsgAlertView.setOnClickListener(this);
		mMyOrderll.setOnClickListener(this);
		
		// The alert starts hidden, shifted up by y and transparent, matching the state where
		// showOfflineMsgLabel's animation ends.
		y = CurstomUtils.getInstance().dip2px(getActivity(), 35);
		mNewOrderMsgAlertView.setVisibility(View.GONE);
		ViewHelper.setTranslationY(mNewOrderMsgAlertView, -y);
		ViewHelper.setAlpha(mNewOrderMsgAlertView,0);
		tv_time_hours.setText("0");
		tv_time_mini.setText("0");
		// time starts at 0 with each fragment, so the total saved at the last stop starts there too.
		DBApi.getInstance().saveCurrTime(getActivity(), 0);
		
		// Loads the start button animation and runs it on the start frame.
		Animation anim_startbetton = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_startbutton);
		View mStartFrame = mView.findViewById(R.id.start_frame);
		mStartFrame.startAnimation(anim_startbetton);
	}

	private void refreshUI() {
		// Stats are fetched for the user code stored at login; on failure the server's error text
		// is shown as a toast.
		String userCode = DBApi.getInstance().readLoginUserCode(getActivity());
		Api.getInstance().getDriverHome(userCode, new VolleyCallBack<DriverInfo>(DriverInfo.class, VolleyCallBack.OBJ) {

			@Override
			public void onCallBack(JsonUtils.Result<DriverInfo> result) {
				if (result.errorCode==JsonUtils.Result.OK) {
					 DriverInfo info=result.getData();
					 int allOrderCount = info.getAllOrderCount();
					 tv_list_num.setText(allOrderCount +"");
					 tv_total_income.setText(info.getAllIncome()+"");
					 tv_msgCount.setText(info.getAllWaitLoad()+"");
					 mArriveMsgCountTV.setText(info.getAllWaitArrival()+"");
					 mEvalueMsgTV.setText(info.getAllWaitReceive()+"");

					 //好评率计算
					 int allGoodComm = info.getAllGoodComm();
					 int allComm = info.getAllComm();
					 // Order and comment totals are stored locally as well as shown.
					 DBApi.getInstance().saveCatchOrderNumer(getActivity(), allOrderCount);
					 DBApi.getInstance().saveCommentNumber(getActivity(), allComm);
					// A zero comment count would divide by zero, so it shows 0% directly.
					// Otherwise, e.g. 45 good of 50 gives 45/50*100 = 90.0, passed to forNumber
					// with 2.
					if (allComm == 0) {
						tv_pingjia.setText("好评率：0%");
					} else {
						tv_pingjia.setText("好评率："
								+ CurstomUtils.getInstance().forNumber((double) allGoodComm / allComm * 100, 2) + "%");
					}
				}else{
					toastErrorMsg(result.errorMsg);
				}
			}
		});
	}

	private void findViews() {
		iv_header = (ImageView) mView.findViewById(R.id.iv_header);
		iv_zhuangche = (ImageView) mView.findViewById(R.id.iv_zhuangche);
		iv_arrive = (ImageView) mView.findViewById(R.id.iv_arrive);
		tv_address = (TextView) mView.findViewById(R.id.tv_address);
		tv_pingjia = (TextView) mView.findViewById(R.id.tv_pingjia);
		tv_time_hours = (TextView) mView.findViewById(R.id.tv_time_hours);
		tv_time_mini = (TextView) mView.findViewById(R.id.tv_time_mini);
		tv_list_num = (TextView) mView.findViewById(R.id.tv_list_num);
		tv_total_income = (TextView) mView.findViewById(R.id.tv_total_income);
		tv_msgCount = (TextView) mView.findViewById(R.id.tv_msg_count);
		
		this.mZhuangcheLayout = (RelativeLayout) mView.findViewById(R.id.ll_zhuangche);
	
		this.mPersonDataLayout = (LinearLayout) mView.findViewById(R.id.ll_persondata);
		this.mZhuangcheTV = (TextView) mView.findViewById(R.id.tv_zhuangche);
		this.mArriveMsgCountTV = (TextView) mView.findViewById(R.id.tv_msg_arrive_count);
		this.mArrivelLayout = (RelativeLayout) mView.findViewById(R.id.ll_arrive);
		this.mArriveTV = (TextView) mView.findViewById(R.id.tv_arrive);
		this.mEvalueLayout = (RelativeLayout) mView.findViewById(R.id.ll_pingjia);
		this.mEvalueMsgTV = (TextView) mView.findViewById(R.id.tv_msg_pingjia_arrive_count);
		this.mEvalueTV = (TextView) mView.findViewById(R.id.tv_pingjia_wait);
		
		this.mNewOrderMsgAlertView = (TextView) mView.findViewById(R.id.tv_new_order_msg);
		this.mMyOrderll = (LinearLayout) mView.findViewById(R.id.ll_order);
		
		this.mTimeTv = (TextView) mView.findViewById(R.id.tv_time);
		mStartWorkHint = (TextView) mView.findViewById(R.id.tv_start_hint);
		mStopWorkHint = (TextView) mView.findViewById(R.id.tv_stop_hint);
	}
	
	@Override
   	public void onResume() {
		// TAG is set here so onPause ends the same analytics page that this call starts.
		TAG = this.getClass().getSimpleName();
		MobclickAgent.onPageStart(TAG);
   		super.onResume();
   		// Logged-out users see only the default avatar; stats, nickname and avatar load only after
   		// login and when a stored user is found.
   		if (isUserLogin()) {
   			refreshUI();
   			 User user = getLoginUser();
   	            if (user!=null) {
   		        // 8dp in pixels is passed with the avatar URL and the default_icon resource.
   		        int headDimen = CurstomUtils.getInstance().dip2px(getActivity(), 8);
   		        tv_address.setText(user.getNick());
   		         UILUtils.loadRoundImg(user.getAvatar(), this.iv_header, R.drawable.default_icon, headDimen);
				}
		}else{
			iv_header.setImageResource(R.drawable.default_icon);
		}
   	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd(TAG);
		super.onPause();
	}
	/**
	 * Looks up the local contact by the stored login user code; it can return null, which callers
	 * check.
	 */
	public User getLoginUser(){
		 return new UserDao(getActivity()).getContactByUserCode(DBApi.getInstance().readLoginUserCode(getActivity()));
	}
	
	public boolean isUserLogin() {
		return HXSDKHelper.getInstance().isLogined();
	}
	/**
	 * 设置view 在框架中显示的位置
	 */
	private void setViewFrame(){
		// Assumes the host is MainActivity; any other host makes this cast throw. Icons are a
		// sixth of the screen width with a 210:224 aspect, e.g. width 1080 gives 180 by 192
		// pixels.
		MainActivity ac = ((MainActivity)getActivity());
		int deviceWidth = ac.getDeviceWidth();
		int deviceHeight = ac.getDeviceHeight();
		
		int margin = CurstomUtils.getInstance().dip2px(getActivity(), 16);
		
		int imgWidth = (deviceWidth/3)/2;
		int imgHeight = imgWidth*224/210;
		
		
		ViewGroup.LayoutParams lp = iv_zhuangche.getLayoutParams();
		lp.width = imgWidth;
		lp.height = imgHeight;
		iv_zhuangche.setLayoutParams(lp);
		
		lp = iv_arrive.getLayoutParams();
		lp.width = imgWidth;
		lp.height = imgHeight;
		iv_arrive.setLayoutParams(lp);

		//设置中间个人信息界面高度
		ViewGroup.LayoutParams lp_person = mPersonDataLayout.getLayoutParams();
		// The personal data panel takes a third of the screen height.
		lp_person.height = deviceHeight/3;
		mPersonDataLayout.setLayoutParams(lp_person);
		
		setMyorderViewValue(tv_msgCount,this.mZhuangcheLayout,this.mZhuangcheTV,imgHeight,deviceWidth,margin);
		
		setMyorderViewValue(this.mArriveMsgCountTV,this.mArrivelLayout,this.mArriveTV,imgHeight,deviceWidth,margin);
		
		setMyorderViewValue(this.mEvalueMsgTV,this.mEvalueLayout,this.mEvalueTV,imgHeight,deviceWidth,margin);
		
	}
	/**
	 * 设置我的订单显示位置
	 */
	private void setMyorderViewValue(TextView msgCountTv,RelativeLayout mLayout , TextView mTV, int imgHeight, int deviceWidth, int margin){
		// Makes the tile a square a third of the screen wide. The badge sits a quarter of the tile
		// in from the top and right, and the label's top margin is (tile + imgHeight/2)/2. With
		// width 1080 and imgHeight 192 that is 360, 90 and (360+96)/2 = 228. Both casts require
		// the badge and label to sit directly in a RelativeLayout.
		ViewGroup.LayoutParams layoutParams = mLayout.getLayoutParams();
		layoutParams.width = deviceWidth/3;
		layoutParams.height = deviceWidth/3;
		mLayout.setLayoutParams(layoutParams);
		
		RelativeLayout.LayoutParams msglp = (RelativeLayout.LayoutParams) msgCountTv.getLayoutParams();
		msglp.rightMargin = (deviceWidth/3)/4;
		msglp.topMargin = (deviceWidth/3)/4;		
		msgCountTv.setLayoutParams(msglp);

		RelativeLayout.LayoutParams tvlp = (RelativeLayout.LayoutParams) mTV.getLayoutParams();
		tvlp.topMargin = ((deviceWidth/3) + imgHeight/2)/2;
		mTV.setLayoutParams(tvlp);
	
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((ViewGroup) mView.getParent()).removeView(mView);
	}
	@Override
	public void onDestroy() {
		// The SoundPool is released only here, so sounds keep working across view recreation.
		if (sp != null) {
			sp.release();
		}
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The update alert opens the full order list without checking login, while the order row
		// asks for a login first.
		case R.id.tv_new_order_msg://不管那种状态过来,都到所有订单
			startActivity(new Intent(getActivity(),MyOrderListActivity.class));
			
			break;
		case R.id.ll_order:
			if (isUserLogin()) {
				startActivity(new Intent(getActivity(),MyOrderListActivity.class));
			}else{
				toastErrorMsg("请先登录");
				startActivity(new Intent(getActivity(),LoginActivity.class));
			}
			break;
		}
	}
	/**
	 * 是否需要语音播放
	 */
	private boolean isNeedVoice() {
		// Voice is on unless the stored flag has been set to false.
		return SharePreferenceUtils.getInstance().readBooleanPreference(
				getActivity(), "public_path", "APP_NEED_VOICE", true);
	}
	
	/**
	 * 初始化声音池
	 */
	@SuppressLint("UseSparseArrays")
	public void InitSound() {
		// Up to five streams may play at once. Keys 1 and 2 map to the start and stop sound IDs
		// that playSound looks up.
		sp = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		spMap = new HashMap<Integer, Integer>();
		spMap.put(1, sp.load(getActivity(), R.raw.start_order, 1));
		spMap.put(2, sp.load(getActivity(), R.raw.stop_order, 1));
	}
	   
	/**
	 * 播放声音池
	 * 
	 * @param soundNum 声音编号
	 * @param number 循环次数
	 */
	public void playSound(int soundNum, int number) {
		AudioManager am = (AudioManager) getActivity()
				.getSystemService(Context.AUDIO_SERVICE);
		// 返回当前AudioManager对象的最大音量值
		float audioMaxVolumn = am
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// 返回当前AudioManager对象的音量值
		float volumnCurrent = am
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		// The sound follows the current music volume, e.g. level 6 of 15 plays at 0.4 on both
		// channels. Number is the loop count passed to play, and 0 plays once.
		float volumnRatio = volumnCurrent / audioMaxVolumn;
		sp.play(spMap.get(soundNum), volumnRatio, volumnRatio, 1, number, 1);
	}

	private void toastErrorMsg(String msg){
		// Skips the toast when the fragment has no activity, as when a network callback arrives
		// after detachment.
		if (getActivity()!=null) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}
	
}
