/*
 * Base activity that fixes the startup order for its subclasses and gathers shared helpers for
 * toasts, a progress dialog, soft-keyboard hiding, device size, stored login data and broadcast
 * events. onCreate sets up the status bar, runs the doingBeforSetContentView hook, inflates
 * getLayoutResId, then calls findViews, initData and initViews in that order and registers the
 * activity with the MyApp object, which onDestroy undoes. onResume and onStop push and pop the
 * activity on the DemoHXSDKHelper instance, and onResume/onPause report sessions to MobclickAgent.
 * The EditText list, filled by a background scan in onCreate and by addEditText, is what
 * hideInputSoft walks.
 */
package com.garvito.www.basic;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cylelio.dialog.MaterialDialog;
import com.cylelio.utils.CurstomUtils;
import com.cylelio.utils.SystemBarTintManager;
import com.garvito.www.MyApp;
import com.garvito.www.R;
import com.garvito.www.api.DBApi;
import com.garvito.www.hx.HXNotifier;
import com.garvito.www.hx.User;
import com.garvito.www.hx.UserDao;
import com.garvito.www.hx.helper.DemoHXSDKHelper;
import com.garvito.www.hx.helper.HXSDKHelper;
import com.garvito.www.utils.DES;
import com.garvito.www.utils.SharePreferenceUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;

public abstract class BasicActivity extends AppCompatActivity {

    /**
     * Becomes true in onDestroy and is never reset afterwards.
     */
    protected boolean hasDestroy;
    /**
     * Created by the first registEvent call; non-null means a receiver is registered and onDestroy
     * must unregister it.
     */
    protected BasicBroadcastReciever mRecieve;
    /**
     * Called from onCreate right after setContentView, so view lookups succeed here; initData runs
     * next, then initViews, which is the only hook that gets the saved state.
     */
    protected abstract void findViews();
    protected abstract void initData();
    protected abstract void initViews(Bundle savedInstanceState);
    /**
     * Passed to setContentView in onCreate, so it must be a valid layout resource id.
     */
    protected abstract int getLayoutResId();

    /**
     * Set in onCreate by casting getApplication(); the cast throws ClassCastException if the
     * application object is not a MyApp.
     */
    private MyApp app;
    /**
     * Stays null until initProgressDialog runs; showProgressDialog and dissProgressDialog do
     * nothing while it is null.
     */
    private ProgressDialog pd;
    /**
     * Fields whose keyboard hideInputSoft closes; cleared and set to null in onDestroy.
     */
    ArrayList<EditText> mEditTexts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (MyApp) getApplication();
        // Window setup must come before setContentView; the translucent flag is only set on KitKat
        // and later, but the tint manager is created on every version.
        if (makeStatuBarTranslucent()){
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                setTranslucentStatus(true);
            }
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(getStatusBarColor());
            tintManager.setStatusBarDarkMode(false, BasicActivity.this);
        }
        // Runs after the status bar setup and before the layout is inflated.
        doingBeforSetContentView();
        setContentView(getLayoutResId());
        // Keeps one analytics session across background gaps of up to 600000 ms, i.e. ten minutes.
        MobclickAgent.setSessionContinueMillis(600000);
        findViews();
        initData();
        initViews(savedInstanceState);
        // Registered only after all subclass hooks have run; onDestroy removes the same instance.
        app.addActivity(this);

        // Walks the inflated view tree on a separate thread after initViews, so EditTexts from the
        // layout get tracked without a manual addEditText call.
        new Thread(){
            @Override
            public void run() {
                findEditText(getContentView());
            };
        }.start();
    }

    /**
     * Only read when makeStatuBarTranslucent returns true; subclasses override it to change the
     * tint.
     */
    protected int getStatusBarColor(){
        return getResources().getColor(R.color.title_bar_color);
    }

    /**
     * Empty hook; window features that have to be requested before content is set belong here.
     */
    protected void doingBeforSetContentView(){

    }

    /**
     * Depth-first recursion: a ViewGroup contributes the EditTexts of all its descendants, a leaf
     * view adds itself only if it is an EditText. Nothing is de-duplicated, so a view also passed
     * to addEditText appears twice in the list.
     */
    private void findEditText(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) v;
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                findEditText(child);
            }
        } else {
            if (v instanceof EditText) {
                mEditTexts.add((EditText) v);
            }
        }
    }

    public void addEditText(EditText editTexts){
        mEditTexts.add(editTexts);
    }

    /**
     * Varargs overload; a call with exactly one EditText binds to the single-parameter version
     * above, and a call with no arguments adds nothing.
     */
    public void addEditText(EditText... editTexts){
        for (int i = 0; i < editTexts.length; i++) {
            mEditTexts.add(editTexts[i]);
        }
    }

    /**
     * Public with a single View parameter, so it can serve as a layout onClick handler; the view
     * argument is ignored.
     */
    public void backpress(View v){
        hideInputSoft();
        finish();
    }

    /**
     * Asks the input method to hide only for fields it currently has active; HIDE_NOT_ALWAYS
     * leaves a keyboard up if it was shown with SHOW_FORCED.
     */
    public void hideInputSoft(){
        for (int i = 0; i < mEditTexts.size(); i++) {
            EditText editText = mEditTexts.get(i);
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm.isActive(editText)) {
                imm.hideSoftInputFromWindow(editText.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    // 设置沉浸状态栏
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        // With on=true the flag bit is ORed in, with on=false it is cleared by ANDing with its
        // complement; setAttributes is what applies the changed flags to the window.
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Returns "" when the preference is missing or empty, so DES decoding only ever runs on a
     * non-empty stored value.
     */
    protected String getLastLoginAccount(){
        String account = SharePreferenceUtils.getInstance().readStringPreference(getApplicationContext(), "user_path", "user_account");
        return TextUtils.isEmpty(account) ? "" : DES.decoderByDES(account, "garvito");
    }

    /**
     * Same lookup and decoding as getLastLoginAccount, for the password key in the same preference
     * file.
     */
    protected String getLastLoginPassword(){
        String password = SharePreferenceUtils.getInstance().readStringPreference(getApplicationContext(), "user_path", "user_password");
        return TextUtils.isEmpty(password) ? "" : DES.decoderByDES(password, "garvito");
    }

    /**
     * Returning false skips both the translucent flag and the status bar tint in onCreate.
     */
    protected boolean makeStatuBarTranslucent(){
        return true;
    }

    /**
     * First child of android.R.id.content, which is the root of the inflated layout; getChildAt
     * returns null if called before setContentView.
     */
    protected View getContentView(){
        return ((ViewGroup)getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * One Toast reused by toast(String), so a new message replaces the text of the current one
     * instead of queueing behind it.
     */
    private Toast mToast;

    /**
     * The login-timeout message is dropped silently; any other text goes through the shared
     * mToast.
     */
    public void toast(String content) {
        if ("登录超时,请重新登录".equals(content)) {
            return;
        }
        if (mToast != null) {
            mToast.setText(content);
        } else {
            mToast = Toast.makeText(this, content,
                    Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    /**
     * Unlike toast(String), builds a new Toast on the application context for each call and shows
     * nothing while the activity is finishing.
     */
    public void toast(int resId) {
        if (!isFinishing()) {
            Toast.makeText(getApplicationContext(),
                    resId, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Has to run before showProgressDialog; each call builds a new dialog into pd. Touching
     * outside does not close it.
     */
    public void initProgressDialog(Context context) {
        if (!isFinishing()) {
            pd = new ProgressDialog(context);
            pd.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Does nothing if initProgressDialog was never called or the activity is finishing.
     */
    public void showProgressDialog(String message){
        if (pd != null && !isFinishing()){
            pd.setMessage(message);
            pd.show();
        }
    }

    public void dissProgressDialog(){
        if (pd != null){
            pd.dismiss();
        }
    }

    /**
     * Zero means not measured yet; both sizes are measured once on first use and not refreshed
     * afterwards, e.g. after a rotation.
     */
    private int deviceHeight = 0;
    private int deviceWidth = 0;

    /**
     * Fills both cached fields at once from the default display's metrics, in pixels.
     */
    private void measureDevice(){
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager service = ((WindowManager) getSystemService(WINDOW_SERVICE));
        service.getDefaultDisplay().getMetrics(dm);
        deviceHeight = dm.heightPixels;
        deviceWidth = dm.widthPixels;
    }

    public int getDeviceHeight(){
        if (deviceHeight == 0) measureDevice();
        return deviceHeight;
    }

    public int getDeviceWidth(){
        if (deviceWidth == 0) measureDevice();
        return deviceWidth;
    }

    /**
     * Reads the logged-in user code through DBApi and returns the matching contact from UserDao.
     */
    public User getLoginUser(){
        return new UserDao(this).getContactByUserCode(DBApi.getInstance().readLoginUserCode(getApplicationContext()));
    }

    public String getCurrentUserCode(){
        return DBApi.getInstance().readLoginUserCode(this);
    }

    /**
     * Reflects the HXSDKHelper login state, not whether an account is stored in preferences.
     */
    public boolean isUserLogin(){
        return HXSDKHelper.getInstance().isLogined();
    }

    /**
     * Only the first call registers a receiver; later calls are ignored even with different
     * actions, because mRecieve is then non-null. Every matching broadcast reaches onRecieve.
     */
    public void registEvent(String[] actions){
        if (mRecieve == null){
            mRecieve = new BasicBroadcastReciever();
            IntentFilter filter = new IntentFilter();
            for (int i = 0; i < actions.length; i++) {
                filter.addAction(actions[i]);
            }
            registerReceiver(mRecieve, filter);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Release order mirrors onCreate: receiver, a showing dialog, the EditText list, then the
        // MyApp registration.
        hasDestroy = true;
        if (mRecieve != null)
            unregisterReceiver(mRecieve);
        if (pd != null && pd.isShowing()){
            pd.dismiss();
            pd = null;
        }
        mEditTexts.clear();
        mEditTexts = null;
        app.removeActivity(BasicActivity.this);
    }

    /**
     * Non-static inner receiver that hands each broadcast to the enclosing activity's onRecieve.
     */
    class BasicBroadcastReciever extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            onRecieve(intent);
        }

    }
    /**
     * Empty hook for actions passed to registEvent; it runs on the main thread, as onReceive does
     * for receivers registered without a handler.
     */
    public void onRecieve(Intent intent){

    }

    @Override
    protected void onStop() {
        // Balances the pushActivity in onResume; the cast assumes the helper singleton is a
        // DemoHXSDKHelper.
        DemoHXSDKHelper sdkHelper = (DemoHXSDKHelper) DemoHXSDKHelper.getInstance();
        sdkHelper.popActivity(this);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pushed on every resume and popped on every stop, so each pair stays balanced on the
        // helper.
        DemoHXSDKHelper sdkHelper = (DemoHXSDKHelper) DemoHXSDKHelper.getInstance();
        sdkHelper.pushActivity(this);
        MobclickAgent.onResume(this);
        // 重置消息通知
        HXSDKHelper instance = HXSDKHelper.getInstance();
        // Both the helper and its notifier are null-checked before the notification state is
        // reset.
        if(instance != null){
            HXNotifier notifier = instance.getNotifier();
            if(notifier != null){
                notifier.reset();
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Both overloads hand d and len unchanged to CurstomUtils.forNumber.
     */
    protected String getFormatNumber(double d, int len){
        return CurstomUtils.getInstance().forNumber(d, len);
    }

    protected String getFormatNumber(String d, int len){
        return CurstomUtils.getInstance().forNumber(d, len);
    }

    /**
     * Switches to Mode.BOTH first so the header proxy (true, false) and footer proxy (false, true)
     * both cover a layout to label, then applies finalMode, which decides which directions can
     * actually be pulled.
     */
    public void initPullView(PullToRefreshListView pullView, PullToRefreshBase.Mode finalMode) {
        pullView.setMode(PullToRefreshBase.Mode.BOTH);
        // 设置上下拉的提示
        ILoadingLayout startLabels = pullView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("放开手立即刷新...");// 下拉达到一定距离时，显示的提示

        ILoadingLayout endLabels = pullView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载更多...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在加载...");// 加载时
        endLabels.setReleaseLabel("放开手立即加载...");// 上拉达到一定距离时，显示的提示

        pullView.setMode(finalMode);
    }

    /**
     * Expects the millisecond count wrapped by six leading and two trailing characters: for
     * "/Date(1000)/" the substring is "1000", parsed by Long.valueOf and shown as month and day.
     * Shorter input or a non-numeric middle throws.
     */
    public String getServerTime(String firstTime){
        // 截取日期字符串中的毫秒数
        String time = firstTime.substring(6, firstTime.length()-2);
        long mi = Long.valueOf(time);
        return DateFormat.format("MM月dd日", new Date(mi)).toString();
    }

    @SuppressLint("InflateParams")
    public void showDialogForCallCustom(final Context context, String name, final String phoneNumber){
        View view = getLayoutInflater().inflate(R.layout.layout_driver_phone_call, null);
        TextView mCustomName = (TextView) view.findViewById(R.id.tv_custom_name);
        TextView mCustomPhone = (TextView) view.findViewById(R.id.tv_custom_phone);
        mCustomName.setText(name);
        mCustomPhone.setText(phoneNumber);
        final MaterialDialog dialog =  new MaterialDialog.Builder(BasicActivity.this).customView(view, false).cancelable(false).build();
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CurstomUtils.getInstance().callPhoneNum(context, phoneNumber);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
