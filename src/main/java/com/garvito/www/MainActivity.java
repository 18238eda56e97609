/*
 * Runs the home screen: it places HomeFragment in fl_container and builds a side drawer whose
 * entries send guests to LoginActivity. It also shows badges for order, quote and chat messages.
 * State flows through DBApi: getLayoutResId and onSaveInstanceState read and write the conflict
 * and new-chat flags there, broadcasts arriving in onRecieve refresh the badges from it, and
 * onLocationChanged stores fixes there before sending them to the server. Chat SDK listeners added
 * in chatInit react to disconnects and group events, and onDestroy removes them. On a first launch
 * with a network, initData starts an APK update, and the download is handed to the installer only
 * when its signatures match this app's.
 */
package com.garvito.www;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.model.LatLng;
import com.easemob.EMConnectionListener;
import com.easemob.EMGroupChangeListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.cylelio.dialog.MaterialDialog;
import com.cylelio.utils.CurstomUtils;
import com.cylelio.utils.JsonUtils;
import com.cylelio.utils.SystemBarTintManager;
import com.cylelio.utils.UILUtils;
import com.cylelio.volley.VolleyCallBack;
import com.garvito.www.api.Api;
import com.garvito.www.api.DBApi;
import com.garvito.www.basic.BasicActivity;
import com.garvito.www.bean.OrderBean;
import com.garvito.www.bean.OrderStatusCheckBean;
import com.garvito.www.face.UpgradeCompltedListener;
import com.garvito.www.hx.InviteMessage;
import com.garvito.www.hx.InviteMessgeDao;
import com.garvito.www.hx.User;
import com.garvito.www.hx.activity.ChatActivity;
import com.garvito.www.hx.helper.HXSDKHelper;
import com.garvito.www.hx.utils.IMUtil;
import com.garvito.www.utils.UpgradeUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;

public class MainActivity extends BasicActivity implements View.OnClickListener,AMapLocationListener{
	
	/**
	 * Kept between calls so one builder is reused; the dialog's OK button sets it back to null.
	 */
	private AlertDialog.Builder accountRemovedBuilder;
	private MyConnectionListener connectionListener;
	private MyGroupChangeListener groupChangeListener;
	public int currentTabIndex;
	// 账号在别处登录
	private boolean isConflict = false;
	/**
	 * True while the conflict dialog is up; showConflictDialog checks it, so a second call while
	 * the dialog is open does nothing, and the dialog's OK button clears it.
	 */
	private boolean isConflictDialogShow;
	private InviteMessgeDao inviteMessgeDao;
	
	private DrawerLayout mDrawerLayout;
	private View mDrawerMenu;
	private ImageView mUserHeadImageView;
	private TextView mUserNameText;
	private TextView mUserMobileText;
	private View mOrderMsgFlag;
	private View mQuotedMsgFlag;
	private View mMsgFlag;
	
	private PopupWindow mPop;
	/**
	 * Avatar size in pixels, converted from 64 dp in getLayoutResId and passed to
	 * UILUtils.loadRoundImg in onResume.
	 */
	private int headDimen;
	private View mChatMsgFlag;
	private TextView mMsgCenter;
	/**
	 * Whether a chat message is waiting unseen; it is persisted through DBApi.saveNewChatMsg and
	 * drives both the drawer dot and the popup dot.
	 */
	private boolean newChatMsg = false;
	
	private boolean hasCheck;// 是否已经检测过用户离线的消息了。

	private HomeFragment homeFragment;
	private TextView mNewOrderMsgAlertView;
	/**
	 * Banner offset in pixels (35 dp), set in initViews; the banner rests at -y when hidden and
	 * animates back to -y after being shown.
	 */
	private int y;
	/**
	 * Content of the more-popup; it stays null until the first showPopWindow call, so the
	 * chat-badge code checks it before touching tv_msg_1.
	 */
	private View viewPop;
	private View rightBtn;
	/**
	 * Armed by a guest's first back press and cleared 3000 ms later; a second press while it is
	 * true exits the process.
	 */
	private boolean sureToExit;
	
	
	@Override
	protected boolean makeStatuBarTranslucent() {
		return false;
	}

	/**
	 * Besides returning the layout, it loads state other methods depend on: headDimen for the
	 * avatar, isConflict, and newChatMsg, which findViews reads to set the chat dot. A stored
	 * conflict opens the dialog at once.
	 */
	@Override
	protected int getLayoutResId() {

		headDimen = CurstomUtils
				.getInstance()
				.dip2px(getApplicationContext(), 64.0f); 
		// 账号是否在别处登录
		isConflict = DBApi.getInstance().isConflict(
				getApplicationContext());
		// 是否已经新的聊天消息
		newChatMsg = DBApi.getInstance().isMsgRead(
				getApplicationContext());
		
		if (isConflict) {
			showConflictDialog();
		}
		// 友盟统计
		MobclickAgent.openActivityDurationTrack(false);
		return R.layout.activity_main;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 账号是否在别处登录
		isConflict = intent.getBooleanExtra("conflict", false);
		// A missing extra reads as false, so a new intent without it also stores a cleared
		// conflict flag.
		DBApi.getInstance().saveConflict(getApplicationContext(),
				isConflict);
		if (isConflict) {
			showConflictDialog();
		}		
	}

	@Override
	public void onBackPressed() {
		// An open drawer is closed first; a logged-in user only sends the task to the back, so the
		// activity keeps running; a guest must press twice. Example: a press at 0 s arms
		// sureToExit and shows a toast, and a press at 2 s exits. A press at 4 s only arms it
		// again, because the Handler cleared it at 3 s.
		if (mDrawerLayout.isDrawerOpen(mDrawerMenu)) {
			mDrawerLayout.closeDrawer(mDrawerMenu);
		} else {
			if(isUserLogin()){
				this.moveTaskToBack(false);
			}else{
				if(sureToExit){
					// The exit path closes the application object, finishes, lets MobclickAgent
					// record the kill, then kills the process and exits the VM.
					MyApp application = (MyApp) getApplication();
					application.close();
					this.finish();
					MobclickAgent.onKillProcess(this);
			        android.os.Process.killProcess(android.os.Process.myPid());
			        System.exit(0);
				}else{
					sureToExit = true;
					CurstomUtils.getInstance().showToast(this, "再按一次退出！");
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							sureToExit = false;
						}
					}, 3000);
				}
				
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Location stops whenever the screen pauses; setting the field to null keeps onDestroy
		// from releasing it a second time, and onResume starts a new request when needLocation
		// allows.
		if(mLocationManagerProxy != null){
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destroy();
			mLocationManagerProxy = null;
		}
	}

	@Override
	protected void findViews() {
		homeFragment = new HomeFragment();
		setHomeFrament();
		
		rightBtn = findViewById(R.id.iv_more);
		
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerMenu = findViewById(R.id.drawer_menu);

		mChatMsgFlag = findViewById(R.id.tv_user_msg);
		mChatMsgFlag.setVisibility(newChatMsg ? View.VISIBLE : View.GONE);
		
		View mdrawer = findViewById(R.id.ib_drawer);
		View mPerson = mDrawerMenu.findViewById(R.id.home);
		mUserNameText = (TextView) mDrawerMenu.findViewById(R.id.tv_username);
		mUserHeadImageView = (ImageView) mDrawerMenu
				.findViewById(R.id.iv_userhead);
		mUserMobileText = (TextView) mDrawerMenu
				.findViewById(R.id.tv_usermobile);
		mMsgCenter = (TextView) mDrawerMenu.findViewById(R.id.tv_msg_center);

		
		TextView mMyOrderTv = (TextView) mDrawerMenu.findViewById(R.id.tv_my_order);
		TextView mLinePriceTv = (TextView) mDrawerMenu.findViewById(R.id.tv_line_price);
		TextView mSettingTv = (TextView) mDrawerMenu.findViewById(R.id.tv_setting);
		TextView mMyPurseTv = (TextView) mDrawerMenu.findViewById(R.id.tv_my_pause);
		TextView mMyQuoted = (TextView) mDrawerMenu.findViewById(R.id.tv_my_qutoed);
		TextView mMergerAreaTv = (TextView) mDrawerMenu.findViewById(R.id.tv_merger_market);
		
		mOrderMsgFlag = mDrawerMenu.findViewById(R.id.tv_order_msg);
		mQuotedMsgFlag = mDrawerMenu.findViewById(R.id.tv_quoted_msg);
		mNewOrderMsgAlertView = (TextView) findViewById(R.id.tv_new_order_msg);
		mMsgFlag = findViewById(R.id.tv_total_msg);
		
		// Must follow the mDrawerMenu lookup, because it resizes that view's layout params.
		initDrawLayoutWidth();
		
		mdrawer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerLayout.openDrawer(mDrawerMenu);
			}
		});
		mMsgCenter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isUserLogin()){
					startActivity(new Intent(MainActivity.this,ChatHistoryActivity.class));
				}else{
					startActivity(new Intent(MainActivity.this,LoginActivity.class));
				}
				closeDrawer();
			}
		});
		// The drawer entries other than settings and the message center show 请先登录 before sending
		// guests to LoginActivity; each handler ends with closeDrawer.
		mMyOrderTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isUserLogin()){
					// Opening the order list marks order messages read in DBApi, so the next
					// refreshOrderMsgFlag hides the order badge.
					DBApi.getInstance().onOrderMsgRead(MainActivity.this);
					startActivity(new Intent(MainActivity.this, MyOrderListActivity.class));
				}else{
					toast("请先登录");
					startActivity(new Intent(MainActivity.this, LoginActivity.class));
				}
				closeDrawer();
			}
		});
		mPerson.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(isUserLogin()){
					User loginUser = getLoginUser();
					// A logged-in user with an incomplete profile goes to UserEditActivity and
					// returns before closeDrawer, so the drawer stays open; a null user falls
					// through to PersonalActivity.
					if(loginUser != null && !loginUser.hasComPletInfo()){
						toast("请先完善资料");
						startActivity(new Intent(MainActivity.this, UserEditActivity.class));
						return;
					}else{
						Intent intent = new Intent(MainActivity.this, PersonalActivity.class);
						startActivity(intent);
					}
				}else{
					startActivity(new Intent(MainActivity.this, LoginActivity.class));
				}
				closeDrawer();
			}
		});
		mLinePriceTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isUserLogin()){
					startActivity(new Intent(MainActivity.this, DriverCircuitOfferActivity.class));
				}else{
					toast("请先登录");
					startActivity(new Intent(MainActivity.this, LoginActivity.class));
				}
				closeDrawer();
			}
		});
		mSettingTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, SettingActivity.class));
				closeDrawer();
			}
		});
		mMyPurseTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isUserLogin()){
					startActivity(new Intent(MainActivity.this,MyCountActivity.class));
				}else{
					toast("请先登录");
					startActivity(new Intent(MainActivity.this,LoginActivity.class));
				}
				closeDrawer();
			}
		});
		mMergerAreaTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isUserLogin()){
					startActivity(new Intent(MainActivity.this,MergerAreaActivity.class));
				}else{
					toast("请先登录");
					startActivity(new Intent(MainActivity.this,LoginActivity.class));
				}
				closeDrawer();
			}
		});
		mMyQuoted.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(isUserLogin()){
					startActivity(new Intent(MainActivity.this,TransporterQuotedsActivity.class));
				}else{
					toast("请先登录");
					startActivity(new Intent(MainActivity.this,LoginActivity.class));
				}
				closeDrawer();
			}
		});
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopWindow(v);
			}
		});
		
		// From KitKat the bar extends under the status bar: the action bar grows by the status bar
		// height and takes it as top padding, and the drawer header does the same on a 144 dp
		// base. Example: with a 72 px status bar and 56 dp converting to 168 px, the action bar
		// becomes 240 px tall with 72 px of top padding.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			int statusBarHeight = getStatusBarHeight();
			int height = CurstomUtils
					.getInstance().dip2px(getApplicationContext(), 56.0f); // 标准高度
			int homeHeight = CurstomUtils
					.getInstance().dip2px(getApplicationContext(), 144.0f); // 标准高度
			View actionBar = findViewById(R.id.action_bar);
			actionBar.getLayoutParams().height = statusBarHeight + height;
			actionBar.setPadding(0, statusBarHeight, 0, 0);
			actionBar.requestLayout();

			View view = mDrawerMenu.findViewById(R.id.home_parent);
			view.setPadding(0, statusBarHeight, 0, 0);
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			lp.height = statusBarHeight + homeHeight;
			view.setLayoutParams(lp);
		}
		// Chat listeners are registered last, after the views that updateUnreadLabel touches have
		// been looked up.
		chatInit();
	}
	
	
	private int getStatusBarHeight() {
		// A new SystemBarTintManager is built on each call just to read the status bar height.
		SystemBarTintManager mTintManager = new SystemBarTintManager(this);
		SystemBarTintManager.SystemBarConfig config = mTintManager.getConfig();
		return config.getStatusBarHeight();
	}
	
	
	private void closeDrawer() {
		// Closing is posted with a 500 ms delay on the drawer's own message queue instead of
		// happening at once.
		mDrawerLayout.postDelayed(new Runnable(){
			@Override
			public void run() {
				mDrawerLayout.closeDrawer(mDrawerMenu);
			}
		}, 500);
	}

	@Override
	public void onRecieve(Intent intent) {
		// Actions are checked one after another, not as else-if; these are the four actions
		// registered in onResume.
		if (intent.getAction().equals("notification_order_change")) {
			refreshOrderMsgFlag();
		}
		if (intent.getAction().equals("notification_new_chat_msg")) {
			onChatMsgRecieve(intent.getStringExtra("FROM"));
		}
		if (intent.getAction().equals("notification_chat_resume")) {
			onChatMsgRead();
		}
		// An accepted-quote broadcast refreshes the quote badge and also clears the quote-finding
		// state in DBApi.
		if(intent.getAction().equals("notification_quoted_accpted")){
			refreshQuotedMsgFlag();
			DBApi.getInstance().onQuotedisFinding(this, false);
		}
		
	}


	/**
	 * Sets the order badge; mMsgFlag shows while the order or the quote badge shows.
	 */
	private void refreshOrderMsgFlag(){
		boolean hasOrderMsg = DBApi.getInstance().hasOrderMsg(this);
		mOrderMsgFlag.setVisibility(hasOrderMsg?View.VISIBLE:View.GONE);
		// The summary dot reads the other badge's current visibility instead of querying DBApi
		// again, so it reflects whatever the other refresh last set.
		mMsgFlag.setVisibility(mOrderMsgFlag.getVisibility()==View.VISIBLE||mQuotedMsgFlag.getVisibility()==View.VISIBLE?View.VISIBLE:View.GONE);
	}
	
	/**
	 * Sets the quote badge; mMsgFlag shows while the order or the quote badge shows.
	 */
	private void refreshQuotedMsgFlag(){
		boolean hasQuotedMsg = DBApi.getInstance().hasReadQuotedAcctpted(this);
		mQuotedMsgFlag.setVisibility(hasQuotedMsg?View.VISIBLE:View.GONE);
		mMsgFlag.setVisibility(mOrderMsgFlag.getVisibility()==View.VISIBLE||mQuotedMsgFlag.getVisibility()==View.VISIBLE?View.VISIBLE:View.GONE);
	}
	
	private void initDrawLayoutWidth() {
		ViewGroup.LayoutParams mDrawerParams = mDrawerMenu.getLayoutParams();
		int dip2px = CurstomUtils.getInstance().dip2px(this, 56);
		// The drawer spans the screen minus 56 dp; on a device 1080 px wide where 56 dp is 168 px,
		// that gives a 912 px drawer.
		mDrawerParams.width = getDeviceWidth() - dip2px;
		mDrawerMenu.setLayoutParams(mDrawerParams);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isUserLogin()) {
			User loginUser = getLoginUser();
			if (loginUser != null) {
				mUserMobileText.setText(loginUser.getMobilePhone());
				String nick = loginUser.getNick();
				mUserNameText.setText(nick.equals("") ? "未设置" : nick);
				// An empty avatar URL shows the driver icon; otherwise loadRoundImg gets the URL,
				// icon_client and headDimen.
				if ("".equals(loginUser.getAvatar())) {
					mUserHeadImageView.setImageResource(R.drawable.icon_driver_ov);
				} else
				UILUtils.loadRoundImg(loginUser.getAvatar(), mUserHeadImageView, R.drawable.icon_client, headDimen);
			}
			refreshOrderMsgFlag();
			refreshQuotedMsgFlag();
			// hasCheck limits the offline-event query to the first resume after login; the guest
			// branch clears it, so the next login queries again.
			if (!hasCheck) {
				hasCheck = true;
				checkHasEvent();
			}
			// Registration happens on every logged-in resume; the guest branch registers nothing
			// here.
			registEvent(new String[]{"notification_order_change","notification_new_chat_msg","notification_chat_resume","notification_quoted_accpted"});
		} else {
			hasCheck = false;
			mUserMobileText.setText("未登录");
			mUserNameText.setText("游客");
			mUserHeadImageView.setImageResource(R.drawable.icon_client);
		}
		// hasLocat is cleared after the check, so each resume that starts a request lets
		// onLocationChanged accept the next fix.
		if(needLocation()){
			hasLocat = false;
			startLocation();
		}
	}
	
	private void setHomeFrament(){
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction bt = fm.beginTransaction();
		// replace removes whatever fragment fl_container held before.
		bt.replace(R.id.fl_container, homeFragment);
		bt.commit();
	}


	@Override
	protected void initData() {
		// The conflict extra opens the dialog only if getLayoutResId or onNewIntent has not
		// already shown it.
		Intent intent = getIntent();
		// 账号在别处登录
		if (intent.getBooleanExtra("conflict", false) && !isConflictDialogShow) {
			showConflictDialog();
		} 
		
		if(needLocation()){
			initMap();
		}
		// The update check runs only with a network, and only when the launching intent has
		// ISFROMFIRST set.
		if(CurstomUtils.getInstance().isNetWorking(getApplicationContext())){
			if(intent.getBooleanExtra("ISFROMFIRST", false)){
				updateVersion();
			}
		}
	}

	private void updateVersion() {
		// The fixed path under the external storage root's Download folder is captured so the
		// signature check, the delete and the install intent all use the same file.
		final String savePath = new StringBuilder()
				.append(Environment.getExternalStorageDirectory().getPath())
				.append("/Download/AppCompany.apk").toString();
		new UpgradeUtils().checkUpdate(this, savePath,
				new UpgradeCompltedListener() {
					@Override
					public void onStartCheck() {
					}

					@Override
					public void onNotToUpdate() {
					}

					@Override
					public void onError() {
					}

					@Override
					public void onDownloading() {
					}

					@Override
					public void onCompleted() {
						// A download whose signatures differ from the installed app's is deleted
						// and never handed to the installer.
						if (!isSignedLikeThisApp(savePath)) {
							new File(savePath).delete();
							return;
						}
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(new File(savePath)),
								"application/vnd.android.package-archive");
						// The installer is started in a new task with the file URI and the APK
						// MIME type.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}

					@Override
					public void OnUpgradeDialogShow() {
					}

					@Override
					public void onServerResponse() {
					}

					@Override
					public void onCancel(int update) {
						// An update value of 1 makes cancelling fatal: the app closes and the
						// process is killed. Any other value just returns to the screen.
						if (update == 1) {
							// update 为 1 时取消即退出应用
							MyApp application = (MyApp) getApplicationContext();
							application.close();
							MobclickAgent.onKillProcess(MainActivity.this);
							android.os.Process.killProcess(android.os.Process
									.myPid());
							System.exit(0);
						}
					}
				});
	}
	
	private boolean isSignedLikeThisApp(String apkPath) {
		try {
			PackageManager pm = getPackageManager();
			// Reads signatures from the downloaded archive; null info or an empty signature list
			// returns false.
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			// Signatures are compared as sets, so order does not matter and duplicates collapse,
			// and both sides must hold exactly the same signatures. Example: archive {A} against
			// installed {A, B} is unequal, so the install is refused.
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			// If this package's own info cannot be found, the archive is treated as not matching.
			return false;
		}
	}
	
	protected void initMap() {		
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		// Requests from the "lbs" provider with GPS disabled, passing 60*1000 = 60 000 as the time
		// argument and 15 as the distance argument; this activity receives the fixes.
		mLocationManagerProxy.setGpsEnable(false);
		mLocationManagerProxy.requestLocationData("lbs",
				 60*1000, 15, this);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		mNewOrderMsgAlertView.setOnClickListener(this);
		// The banner starts hidden (GONE, shifted up by its 35 dp offset and fully transparent),
		// which is the end state of the showOfflineMsgLabel animation.
		y = CurstomUtils.getInstance().dip2px(getApplicationContext(), 35);
		mNewOrderMsgAlertView.setVisibility(View.GONE);
		ViewHelper.setTranslationY(mNewOrderMsgAlertView, -y);
		ViewHelper.setAlpha(mNewOrderMsgAlertView, 0.0f);
	}
	
	/**
	 * 初始化
	 */
	private void chatInit() {
		// saveInviteMsg uses this DAO; the two listener instances are kept in fields so onDestroy
		// can remove the same objects.
		inviteMessgeDao = new InviteMessgeDao(this);
		connectionListener = new MyConnectionListener();
		EMChatManager.getInstance().addConnectionListener(connectionListener);
		groupChangeListener = new MyGroupChangeListener();
		EMGroupManager.getInstance().addGroupChangeListener(groupChangeListener);
	}
	
	/**
	 * Removes the connection and group listeners and location updates added in chatInit and initMap. Either
	 * may be null here.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();	
	    if (connectionListener != null) {
            EMChatManager.getInstance().removeConnectionListener(connectionListener);
        }
	    if (groupChangeListener != null) {
            EMGroupManager.getInstance().removeGroupChangeListener(groupChangeListener);
        }
	    if(mLocationManagerProxy != null){
	    	mLocationManagerProxy.removeUpdates(this);
	    	mLocationManagerProxy.destroy();
	    }
	}
	
	
	public void checkHasEvent(){
		// Skipped for guests and while a conflict is flagged; the stored user code is sent with
		// the role string DRIVER.
		if(isUserLogin() && !isConflict){
			String readLoginUserCode = DBApi.getInstance().readLoginUserCode(this);
			// The conflict dialog appears only for Result.OK, when hasEvent is false and
			// errorMsg matches the timeout text exactly. A reply with events shows their count in the
			// banner; every other result is ignored.
			Api.getInstance().hasEvent(readLoginUserCode,"DRIVER",new VolleyCallBack<OrderStatusCheckBean>(OrderStatusCheckBean.class, VolleyCallBack.OBJ){
				@Override
				public void onCallBack(JsonUtils.Result<OrderStatusCheckBean> result) {
					if(result.errorCode == JsonUtils.Result.OK){
						OrderStatusCheckBean data = result.getData();
						if(!data.isHasEvent()){
							if(result.errorMsg.equals("登录超时,请重新登录")){
								showConflictDialog();
							}
						}else{
							showOfflineMsgLabel(data.getEventCount());
						}
					}
				}
			});
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The flags are written to DBApi rather than to the Bundle, and getLayoutResId reads them
		// back when the activity is re-created.
		DBApi.getInstance().saveConflict(getApplicationContext(), isConflict);
		DBApi.getInstance().saveNewChatMsg(getApplicationContext(), newChatMsg);
		super.onSaveInstanceState(outState);
	}
	
	
	protected void showOfflineMsgLabel(int eventCount) {
		// The banner jumps into place at full opacity. After a 1000 ms pause it slides up by y
		// over 1000 ms and fades over 1500 ms, and the fade, which ends last at 2500 ms, hides the
		// view. Example: 5 events show 你有5条订单状态更新了.
		mNewOrderMsgAlertView.setVisibility(View.VISIBLE);
		mNewOrderMsgAlertView.setText("你有"+eventCount+"条订单状态更新了");
		ViewHelper.setAlpha(mNewOrderMsgAlertView, 1.0f);
		ViewHelper.setTranslationY(mNewOrderMsgAlertView, 0);
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mNewOrderMsgAlertView, "translationY", -y);
		objectAnimator.setDuration(1000);
		objectAnimator.setStartDelay(1000);
		objectAnimator.start();
		ObjectAnimator animator1 = ObjectAnimator.ofFloat(mNewOrderMsgAlertView, "alpha", 0.0f);
		animator1.setDuration(1500);
		animator1.setStartDelay(1000);
		animator1.setInterpolator(new AccelerateInterpolator());
		animator1.start();
		// The listener is attached after start but still gets the end event, because both
		// animators wait 1000 ms before running.
		animator1.addListener(new Animator.AnimatorListener(){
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
	 * initViews sets this activity as the banner's click listener, and the body is empty, so a tap
	 * on the banner does nothing.
	 */
	@Override
	public void onClick(View v) {}
	
	
	/**
	 * 更新未读消息数
	 */
	public void updateUnreadLabel(int inviteMessageSize) {
		// Adds the caller's extra to the SDK unread count, with chat rooms left out; example: 3
		// unread plus 1 invitation shows 4 in mMsgCenter, replacing its text. At zero the view
		// becomes INVISIBLE and keeps its layout space.
		int count = getUnreadMsgCountTotal();
		count += inviteMessageSize;
		if (count > 0) {
			mMsgCenter.setText(String.valueOf(count));
			mMsgCenter.setVisibility(View.VISIBLE);
		} else {
			mMsgCenter.setVisibility(View.INVISIBLE);
		}

	}
	
	/**
	 * 获取未读消息数
	 */
	public int getUnreadMsgCountTotal() {
		int chatroomUnreadMsgCount = 0;
		int unreadMsgCountTotal = 0;
		// Chat room unread counts are subtracted from the SDK total; example: a total of 10 with
		// one chat room holding 4 returns 6.
		unreadMsgCountTotal = EMChatManager.getInstance().getUnreadMsgsCount();
		for(EMConversation conversation:EMChatManager.getInstance().getAllConversations().values()){
			if(conversation.getType() == EMConversation.EMConversationType.ChatRoom)
			chatroomUnreadMsgCount=chatroomUnreadMsgCount+conversation.getUnreadMsgCount();
		}
		return unreadMsgCountTotal-chatroomUnreadMsgCount;
	}
	
	
	/**
	 * 连接监听listener
	 * 
	 */
	public class MyConnectionListener implements EMConnectionListener {

		@Override
		public void onConnected() {
			boolean groupSynced = HXSDKHelper.getInstance().isGroupsSyncedWithServer();
			boolean contactSynced = HXSDKHelper.getInstance().isContactsSyncedWithServer();
			// 群组和联系人均已同步时通知接收事件，否则从服务器同步
			if (groupSynced && contactSynced) {
				// When both lists are synced, the receiving events are announced on a new thread
				// rather than on the callback's thread.
				new Thread() {
					@Override
					public void run() {
						HXSDKHelper.getInstance().notifyForRecevingEvents();
					}
				}.start();
			} else {
				if (!groupSynced) {
					IMUtil.asyncFetchGroupsFromServer();
				}

				if (!contactSynced) {
					IMUtil.asyncFetchContactsFromServer();
				}

				// The blacklist is checked only when groups or contacts were unsynced; with both
				// synced, it is not fetched here.
				if (!HXSDKHelper.getInstance().isBlackListSyncedWithServer()) {
					IMUtil.asyncFetchBlackListFromServer();
				}
			}
		}

		@Override
		public void onDisconnected(final int error) {
			// Handling is posted to the UI thread because showAccountRemovedDialog builds a
			// dialog; codes other than -1023 and -1014 are ignored.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (error == -1023) {
						showAccountRemovedDialog();// 显示帐号已经被移除
					} else if (error == -1014) {
						DBApi.getInstance().notifyUserOffline();					
					}
				}
			});
		}
	}
	
	private void showConflictDialog() {
		if(!isConflictDialogShow){
			// Logs out before the dialog is built, so the session ends even if the dialog is never
			// confirmed.
			MyApp.logout(null);
			MaterialDialog dialog = new MaterialDialog.Builder(this)
			.title("提示")
			.content("您的账号已经在另外一台移动设备上登录，如是本人操作，请忽略本次提醒，如非本人操作，您的密码可能已经泄露，建议您前往个人中心修改自己的密码。")
			.positiveText("确定")
			.callback(new MaterialDialog.ButtonCallback() {
				@Override
				public void onPositive(MaterialDialog dialog) {
					// Confirming resets the guard, closes the application, clears stored order
					// messages, opens LoginActivity and clears the stored conflict, so a later
					// launch does not show the dialog again.
					isConflictDialogShow = false;
					dialog.dismiss();
					MyApp application = (MyApp) getApplication();
					application.close();
					// 清除本地订单消息
					DBApi.getInstance().onOrderMsgRead(getApplicationContext());
					startActivity(new Intent(getApplicationContext(),
							LoginActivity.class));
					DBApi.getInstance().saveConflict(getApplicationContext(),
							false);
				}
			}).build();
			dialog.setCanceledOnTouchOutside(false);
			// Consumes every key, Back included, and outside touches are ignored too, so the OK
			// button is the only way out.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					return true;
				}
			});
			dialog.show();
			// The flag is set after show and stays true until OK is pressed.
			isConflictDialogShow = true;
		}	
	}
	
	/**
	 * 帐号被移除的dialog
	 */
	private void showAccountRemovedDialog() {
		// Logout runs before the finishing check, so it happens even when no dialog is shown.
		MyApp.logout(null);
		if (!MainActivity.this.isFinishing()) {
			try {
				if (accountRemovedBuilder == null)
					accountRemovedBuilder = new AlertDialog.Builder(MainActivity.this);
				accountRemovedBuilder.setTitle("移除通知");
				accountRemovedBuilder.setMessage("账号被移除");
				accountRemovedBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						accountRemovedBuilder = null;
						finish();
						startActivity(new Intent(MainActivity.this, LoginActivity.class));
					}
				});
				accountRemovedBuilder.setCancelable(false);
				accountRemovedBuilder.create().show();
			} catch (Exception e) {
				// Any failure while building or showing the dialog is only logged.
				Log.e("", "---------color userRemovedBuilder error" + e.getMessage());
			}
		}
	}

	/**
	 * 群组变化监听
	 * 
	 */
	public class MyGroupChangeListener implements EMGroupChangeListener {

		@Override
		public void onInvitationReceived(String groupId, String groupName, String inviter, String reason) {
			// Invitations for groups absent from the local group list are dropped.
			boolean hasGroup = false;
			for (EMGroup group : EMGroupManager.getInstance().getAllGroups()) {
				if (group.getGroupId().equals(groupId)) {
					hasGroup = true;
					break;
				}
			}
			if (!hasGroup)
				return;
			
			EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
			msg.setChatType(EMMessage.ChatType.GroupChat);
			msg.setFrom(inviter);
			msg.setTo(groupId);
			// A random UUID gives the built message its own id before it is saved into the
			// conversation for groupId.
			msg.setMsgId(UUID.randomUUID().toString());
			msg.addBody(new TextMessageBody(inviter + " 邀请你加入群聊"));
			// 保存邀请消息
			EMChatManager.getInstance().saveMessage(msg);
			// 提醒新消息
			HXSDKHelper.getInstance().getNotifier().viberateAndPlayTone(msg);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Passes 1 so the label counts the invitation on top of the SDK unread total.
					updateUnreadLabel(1);
				}
			});
		}

		@Override
		public void onInvitationAccpted(String groupId, String inviter, String reason) {

		}

		@Override
		public void onInvitationDeclined(String groupId, String invitee, String reason) {

		}

		@Override
		public void onUserRemoved(String groupId, String groupName) {
			// 用户被移出群组
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						updateUnreadLabel(0);
					} catch (Exception e) {
						Log.e("", "refresh exception " + e.getMessage());
					}
				}
			});
		}

		@Override
		public void onGroupDestroy(String groupId, String groupName) {
			// 群被解散
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateUnreadLabel(0);
				}
			});
		}

		@Override
		public void onApplicationReceived(String groupId, String groupName, String applyer, String reason) {
			// 用户申请加入群聊
			InviteMessage msg = new InviteMessage();
			msg.setFrom(applyer);
			msg.setTime(System.currentTimeMillis());
			msg.setGroupId(groupId);
			msg.setGroupName(groupName);
			msg.setReason(reason);
			Log.d("", applyer + " 申请加入群聊：" + groupName);
			msg.setStatus(InviteMessage.InviteMesageStatus.BEAPPLYED);
			// Join requests are stored as InviteMessage with status BEAPPLYED rather than as chat
			// messages.
			notifyNewIviteMessage(msg);
		}

		@Override
		public void onApplicationAccept(String groupId, String groupName, String accepter) {
			EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
			msg.setChatType(EMMessage.ChatType.GroupChat);
			msg.setFrom(accepter);
			msg.setTo(groupId);
			msg.setMsgId(UUID.randomUUID().toString());
			msg.addBody(new TextMessageBody(accepter + " 同意了你的加群申请"));
			// 保存同意消息
			EMChatManager.getInstance().saveMessage(msg);
			// 提醒新消息
			HXSDKHelper.getInstance().getNotifier().viberateAndPlayTone(msg);

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateUnreadLabel(0);
				}
			});
		}

		@Override
		public void onApplicationDeclined(String groupId, String groupName, 
				String decliner,String reason) {
			// 加群申请被拒绝
		}
	}
	
	/**
	 * 保存提示新消息
	 * 
	 * @param msg
	 */
	private void notifyNewIviteMessage(InviteMessage msg) {
		// Alerts with a null message, unlike the group invitation path, which passes the saved
		// EMMessage.
		saveInviteMsg(msg);
		// 提示有新消息
		HXSDKHelper.getInstance().getNotifier().viberateAndPlayTone(null);
	}

	/**
	 * 保存邀请等msg
	 * 
	 * @param msg
	 */
	private void saveInviteMsg(InviteMessage msg) {
		inviteMessgeDao.saveMessage(msg);

		// 保存未读数，这里没有精确计算
		User user = MyApp.getContactList().get("item_new_friends");
		// The counter only moves from 0 to 1: three requests in a row leave it at 1. A missing
		// item_new_friends entry skips the count.
		if (user != null && user.getUnreadMsgCount()==0) {
			user.setUnreadMsgCount(user.getUnreadMsgCount() + 1);
		}
	}
	
	/***************************消息中心更多处理 *******************************/
	
	private void onChatMsgRead(){
		this.newChatMsg = false;
		// The cleared flag is persisted at once and both dots are hidden; the popup dot is hidden
		// only if the popup was built.
		DBApi.getInstance().saveNewChatMsg(getApplicationContext(), newChatMsg);
		if(this.viewPop != null) viewPop.findViewById(R.id.tv_msg_1).setVisibility(View.GONE);
		mChatMsgFlag.setVisibility(View.GONE);
	}
	
	private void onChatMsgRecieve(String from){
		// The badge is set only when ChatHistoryActivity is not active and no ChatActivity is
		// chatting with the sender. Example: a message from a user whose chat is open clears
		// newChatMsg. In both clearing branches the change is not written to DBApi.
		if(!ChatHistoryActivity.isActive){
			if(ChatActivity.activityInstance == null || !ChatActivity.activityInstance.chatWith(from)){
				this.newChatMsg = true;
				DBApi.getInstance().saveNewChatMsg(getApplicationContext(), this.newChatMsg);
				if(this.viewPop != null) viewPop.findViewById(R.id.tv_msg_1).setVisibility(View.VISIBLE);
				mChatMsgFlag.setVisibility(View.VISIBLE);
			}else{
				this.newChatMsg = false;
			}
		}else{
			this.newChatMsg = false;
		}
	}
	
	@SuppressLint("InflateParams")
	private void createMorePopWindow() {
		viewPop = getLayoutInflater().inflate(R.layout.chat_window, null);
		// 160 by 120 dp and created non-focusable; setFocusable(true) below changes that.
		mPop = new PopupWindow(viewPop,CurstomUtils.getInstance().dip2px(this, 160), 
				CurstomUtils.getInstance().dip2px(this, 120), false);
		viewPop.findViewById(R.id.popu_msg_center).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPop.dismiss();
				if(isUserLogin()){
					startActivity(new Intent(MainActivity.this,ChatHistoryActivity.class));
				}else{
					startActivity(new Intent(MainActivity.this,LoginActivity.class));
				}
			}
		});
		viewPop.findViewById(R.id.popu_nearby_driver).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPop.dismiss();
			}
		});
		viewPop.findViewById(R.id.popu_nearby_company).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPop.dismiss();
				if(isUserLogin()){
					startActivity(new Intent(MainActivity.this,MergerAreaActivity.class));
				}else{
					startActivity(new Intent(MainActivity.this,LoginActivity.class));
				}
			}
		});
		mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Restores the full window opacity that showPopWindow dimmed.
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.alpha = 1f;
				getWindow().setAttributes(params);
			}
		});
		mPop.setAnimationStyle(R.style.anim_popup_comment_right_top);
		mPop.setFocusable(true);
		mPop.setOutsideTouchable(true);
		// An empty BitmapDrawable background together with outside touchability lets a touch
		// outside close the popup.
		mPop.setBackgroundDrawable(new BitmapDrawable());
		mPop.update();
	}
	
	private void showPopWindow(View tab) {
		if (mPop == null) {
			createMorePopWindow();
		}
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// The window dims to 0.9 while the popup shows, and the popup sits under the tab; example:
		// a tab at (900, 60) with a height of 168 shows the popup at (900, 228).
		params.alpha = 0.9f;
		getWindow().setAttributes(params);
		int[] location = new int[2];
		tab.getLocationOnScreen(location);
		// The chat dot is refreshed from newChatMsg on each show.
		viewPop.findViewById(R.id.tv_msg_1).setVisibility(newChatMsg?View.VISIBLE:View.GONE);
		mPop.showAtLocation(tab,	Gravity.NO_GRAVITY, location[0], location[1]+tab.getHeight());
	}
	
	
	/********************************** app中定位**************************************/
	private boolean hasLocat = false;
	/**
	 * Shared by initMap, startLocation, onPause and onDestroy, and each request call replaces the
	 * stored proxy. hasLocat above is set once a fix is accepted; onLocationChanged ignores later
	 * fixes until onResume clears it.
	 */
	private LocationManagerProxy mLocationManagerProxy;
	
	
	
	private void startLocation() {
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		// Unlike initMap, this passes -1 as the time argument and disables GPS after the request.
		mLocationManagerProxy.requestLocationData(
				"lbs",-1, 15, this);
		mLocationManagerProxy.setGpsEnable(false);
	}
	
	
	protected boolean needLocation() {
		boolean flag = true;
		// Returns true unless a fix was accepted in this session, the stored position is not (0,
		// 0) after truncation to int, and it was stored within the last hour (1*60*60*1000 = 3 600
		// 000 ms). Example: 31.2, 121.5 saved 20 minutes ago gives false; 0.4, 0.7 counts as
		// missing and gives true.
		if(hasLocat){
			LatLng location = DBApi.getInstance().getLocation(getApplicationContext());
			if((int)location.latitude!=0||(int)location.longitude!=0){
				long lastLocationTime = DBApi.getInstance().getLastLocationTime(getApplicationContext());
				// Math.abs also accepts a stored time up to an hour ahead of the clock; a stored
				// time of 0 always needs a new fix.
				if(lastLocationTime != 0 && 
						Math.abs(System.currentTimeMillis() - lastLocationTime) <= 1*60*60*1000){
					flag = false;
				}
			}
		}
		return flag;
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if(hasLocat ) return;
		// hasLocat is false past the check above, so needLocation returns true here and login is
		// the deciding condition.
		if(needLocation() && isUserLogin()){
			// A fix is accepted only with error code 0; hasLocat is set first, so later callbacks
			// return early.
			if(amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0){
				hasLocat = true;
				double latitude = amapLocation.getLatitude();
				double longitude = amapLocation.getLongitude();
				LatLng latLng = new LatLng(latitude, longitude);
				DBApi.getInstance().setLocation(getApplicationContext(), latLng);
				DBApi.getInstance().setLastLocationTime(getApplicationContext(),System.currentTimeMillis());
				// Province, city and district are saved only when the provider equals "lbs";
				// position and time are saved for any provider.
				boolean isNet = amapLocation.getProvider().equals("lbs");
				if(isNet){
					DBApi.getInstance().saveProvinceLocate(this, amapLocation.getProvince());
					DBApi.getInstance().saveCityLocate(this, amapLocation.getCity());
					DBApi.getInstance().saveDistrictLocate(this, amapLocation.getDistrict());
				}
				updateUserLocateInfo(latitude,longitude);
			}
		}
	}

	private void updateUserLocateInfo(double latitude, double longitude) {
		// The call takes longitude before latitude, and the reply is ignored.
		Api.getInstance().updateUserLocation(longitude, latitude, new VolleyCallBack<OrderBean>(OrderBean.class){
			@Override
			public void onCallBack(JsonUtils.Result<OrderBean> result) {
			}
		});
		
	}

	/**
	 * The Android LocationListener callbacks are empty; only AMapLocation updates are handled.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

}
