/*
 * Decides which screen follows the splash and prepares an optional advertisement image along the
 * way. initData posts two delayed jobs on a MyHandler: after 500 ms an ad request if the device is
 * online, and after TIMEOUT a fallback that routes unless non-null ad data has arrived. Routing
 * happens in isFrist, which is reached from the ad callback, from BitmapTask's completion through
 * mustNext, from the fallback job, or from a later onResume. The boolean fields carry state
 * between these paths, and BitmapTask writes hasAdviseRes from its worker thread.
 */
package com.garvito.www;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.cylelio.utils.CurstomUtils;
import com.cylelio.utils.JsonUtils;
import com.cylelio.volley.VolleyCallBack;
import com.garvito.www.api.Api;
import com.garvito.www.api.DBApi;
import com.garvito.www.basic.BasicActivity;
import com.garvito.www.bean.AdvertiseBean;
import com.garvito.www.hx.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class WelcomeActivity extends  BasicActivity {
	/**
	 * Delay in milliseconds before the fallback routing check. It runs 500 ms after the ad request
	 * is posted, so a reply within that gap can stop it.
	 */
	private static final long TIMEOUT=1000;
	private Handler handler;
	/**
	 * Set true only when the server returns non-null ad data. While it is false, the TIMEOUT job
	 * routes on its own.
	 */
	private boolean hasReponse;
	/**
	 * isFrist reads this to pick the ad screen over MainActivity. It is set with ad data and
	 * cleared when the ad is outside its period, the reply is not OK, or the download fails.
	 */
	private boolean hasAdviseRes;
	public static final String ADVISE_OBJ="ADVISE_OBJ";
	public static final String BITMAP="BITMAP";
	private AdvertiseBean mAdvertisdata;
	/**
	 * Download flag read from DBApi before a download. BitmapTask writes the flag back only when
	 * the outcome differs from this value.
	 */
	private boolean mReadAdDownStatus;
	/**
	 * Set in getLayoutResId and cleared at the end of onResume, so the resume right after
	 * getLayoutResId skips routing.
	 */
	private boolean onCreate;
	
	@Override
	protected boolean makeStatuBarTranslucent() {
		return false;
	}
	@Override
	protected int getLayoutResId() {
		onCreate=true;
		return R.layout.activity_welcome;
	}

	@Override
	protected void findViews() {

		
	}
	private void mustNext(){
		
		// Once this activity is finishing, a late timer message or download completion does
		// nothing.
		if(isFinishing()){
			return;
		}
			isFrist();
		
	}
	@Override
	protected void initData() {
		handler = new MyHandler(this);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// When offline, no request is made and hasReponse stays false, so the TIMEOUT job
				// does the routing.
				if(CurstomUtils.getInstance().isNetWorking(getApplicationContext())){
					checkAdviseMent();
				}
			}
		}, 500);
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				// Example: ad data arriving at 700 ms sets hasReponse, so at 1000 ms no message is
				// sent and the callback's own path routes instead.
				if(ShouldMustNext()){
				handler.sendEmptyMessage(0);
			     }	
			}
		}, TIMEOUT);
	  }
	/**
	 * 检查是否有广告页
	 */
	private void checkAdviseMent(){
		Api.getInstance().getAdvertiseMent(new VolleyCallBack<AdvertiseBean>(AdvertiseBean.class, VolleyCallBack.OBJ) {
			@Override
			public void onCallBack(JsonUtils.Result<AdvertiseBean> result) {
				// A non-OK reply only clears hasAdviseRes and does not route; routing is left to
				// the TIMEOUT job because hasReponse stays false.
				if (result.errorCode == JsonUtils.Result.OK) {
					mAdvertisdata = result.getData();
					//记录服务器是否有广告
					if(mAdvertisdata==null){
						 hasReponse=false;
						 hasAdviseRes=false;
					}else{
						hasReponse=true;
						hasAdviseRes=true;
						
						// When the stored flag is true, all earlier ad files are deleted first, so
						// the existence check below runs against an emptied folder.
						mReadAdDownStatus= DBApi.getInstance().readAdDownStatus(WelcomeActivity.this);
						if(mReadAdDownStatus){
							deleteAdFile();
						}
						
						long currTime = System.currentTimeMillis();
						long stopTime = CurstomUtils.getInstance().getServerTime(mAdvertisdata.getEndTime());
						long startTime = CurstomUtils.getInstance().getServerTime(mAdvertisdata.getStartTime());
						// Start and end come from getServerTime and are compared with local
						// milliseconds. Example: start 1000, end 2000 and now 2500 means the ad is
						// neither shown nor downloaded.
						if (currTime<startTime || currTime>stopTime) {
							hasAdviseRes=false;//超出展示期的不下载，
							  // Stale files are removed on a separate thread so that isFrist is
							  // not held up by disk work.
							  new Thread(){
								@Override
								public void run() {
									File file=new File(Constant.ADVICE_PARENT_PATH);
									if(file.exists())
									{
										File[] listFiles = file.listFiles();
										if(listFiles!=null)
										{
											for(int i=0;i<listFiles.length;i++){
												listFiles[i].delete();
											}
										}
									}	 
								};
							  }.start();
							isFrist();
							return;
						}
						//展示期的才请求数据
						String imagPath="http://ads.example/img/getimg?url="
						        +mAdvertisdata.getImagPath()+"&width="
								+getDeviceWidth()+"&height="
						        +getDeviceHeight()+"&type=2";
						
						if(TextUtils.isEmpty(imagPath)){
							hasAdviseRes=false;
						}else{
							//检查sd卡中是否存在这张图
							boolean checkImageExist = checkImageExist(mAdvertisdata.getImageName());
							// If the image is already stored under getImageName, routing happens
							// at once. Otherwise BitmapTask downloads it and routes when it
							// finishes.
							if(checkImageExist){
								isFrist();
							}else{
								new BitmapTask().execute(imagPath,mAdvertisdata.getImageName());
							}	
						}
					}
				}else{
					//有意外状况就不显示广告页了
					hasAdviseRes=false;
				}
			}
		});
	}
	//删除以前下载的图片
	private boolean deleteAdFile() {
		// Removes only the direct entries of the ad folder. It returns whether the folder existed,
		// whatever the result of each delete.
		File file=new File(Constant.ADVICE_PARENT_PATH);
		if(file.exists()){
			File[] listFiles = file.listFiles();
			if(listFiles!=null){
				for(int i=0;i<listFiles.length;i++){
					listFiles[i].delete();
				}
			}
			return true;
		}
		return false;
	}
	private boolean checkImageExist(String imageName) {
		boolean isExist=false;
		File file=new File(Constant.ADVICE_PARENT_PATH);
		if(file.exists()){
			File[] listFiles = file.listFiles();
			if(listFiles==null||listFiles.length==0){
				isExist=false;
			}
			for(int i=0;i<listFiles.length;i++){
				if(imageName.equals(listFiles[i].getName())){
					isExist=true;
				}else{
					isExist=false;
				}
			}
			
		}else{
			isExist=false;
		}
		return isExist;
	}
	/**
	 * params[0] is the image URL and params[1] is the file name inside the ad folder. Failures
	 * clear hasAdviseRes, but the task still returns true; the routing then goes through isFrist.
	 */
	class BitmapTask extends AsyncTask<String, Void, Boolean>{
		
		public BitmapTask(){
			
		}
		@Override
		 protected Boolean doInBackground(String... params) {
			// Copies the response in 1024-byte chunks until read returns -1. The folder is created
			// first so that FileOutputStream can open the target.
			byte[] buffer=new byte[1024];
			String path=Constant.ADVICE_PARENT_PATH;
			File path1=new File(path);
				if(!path1.exists()){
					path1.mkdirs();
				}
			 Log.e("doInBackground", "doInBackground");
			try {
				File target=new File(path+"/"+params[1]);
				// Canonical paths resolve '..', so a name like '../x.png' lands outside the
				// folder. It is rejected with an IOException, which the catch below handles like a
				// failed download.
				if(!isInsideFolder(path1, target)){
					throw new IOException("Invalid image name: "+params[1]);
				}
				FileOutputStream outputStream=new FileOutputStream(target);
				
				URL imgUrl = new URL(params[0]); 
				HttpURLConnection urlConn = (HttpURLConnection) imgUrl.openConnection(); 
				urlConn.setDoInput(true); 
				urlConn.connect(); 
				InputStream inputStream = urlConn.getInputStream();
				
				while(true){
					int len = inputStream.read(buffer);
					if(len==-1) break;
					outputStream.write(buffer, 0, len);
				}
				outputStream.flush();
				outputStream.close();
				inputStream.close();
				
				// After a successful copy the flag is stored as true, written only if it was
				// false. A failure stores false only if the flag was true.
				if(!mReadAdDownStatus){
					saveErroDownStatus(true);
				}
				
			} catch (MalformedURLException e) {
				hasAdviseRes=false;
				if(mReadAdDownStatus){
					saveErroDownStatus(false);
				}
				
			} catch (IOException e) {
				hasAdviseRes=false;
				if(mReadAdDownStatus){
					saveErroDownStatus(false);
				}
				
			}
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			if (result && mAdvertisdata != null) {
				mustNext();
			} else {
				hasAdviseRes=false;
				if(!isFinishing()){
					mustNext();
				}
			}
		};
	}
	private boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath();
		String target = file.getCanonicalPath();
		// Appending the separator stops a sibling path such as '/ads2/a.png' from matching the
		// base '/ads'.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}
	private void saveErroDownStatus(boolean stauts) {
		DBApi.getInstance().saveAdDownStatus(WelcomeActivity.this,stauts);
	}

	private void goAdviseActivity() {
		// This activity is not finished here, so returning from the ad screen resumes it and
		// onResume runs isFrist again.
		startActivity(new Intent(this,AdviseMentActivity.class).putExtra(ADVISE_OBJ, mAdvertisdata));
	}

	private boolean ShouldMustNext() {
		if(hasReponse){
			return false;
		}
		return true;
	}
	@Override
	protected void initViews(Bundle savedInstanceState) {
		

	}
	
	/**
	 * Static and holding a WeakReference, so a message still queued after the activity is gone
	 * neither keeps it reachable nor routes. Only what 0 is acted on.
	 */
	static  class MyHandler extends Handler{
		WeakReference<WelcomeActivity> mActivity;
        MyHandler(WelcomeActivity ac){
            mActivity = new WeakReference<WelcomeActivity>(ac);
        }
        @Override
        public void handleMessage(Message msg) {
        	WelcomeActivity ac=mActivity.get();
        	if(ac==null || ac.isFinishing()) {
        		return;
			}
            switch (msg.what) {
           case 0:
        	   ac.mustNext();
               break;
               default:
            	   break;
            }
        }
	}
	@Override
	protected void onResume() {
		super.onResume();	
		// Later resumes, such as coming back from another screen, repeat the routing.
		if(!onCreate){
			isFrist();
		}
		onCreate=false;
		
	}
  /**
   * 检查是否是第一次启动，是就进入GuideActivity，否则进入MainActivity
   */
  public void isFrist(){
				// A stored true leads to the ad screen or MainActivity. False opens GuideActivity
				// and stores true, so later launches skip the guide.
				boolean isFirst = DBApi.getInstance().readIsFirst(getApplicationContext());
				// 判断是否是首次登陆
				if (isFirst) {// 如果不是首次登陆
					if(!isFinishing()){
						if(hasAdviseRes){//跳转广告页
		    				goAdviseActivity();
		    			}else{
		    				startNext(MainActivity.class);
		    			}
					}  			
				} else {
					//进入引导页
					startNext(GuideActivity.class);
					DBApi.getInstance().saveIsFirst(getApplicationContext(), true);
				}	
  }
	
	/**
	 * 页面跳转
	 * @param mClass
	 */
	private void startNext(Class<?> mClass) {
		// Every target started here gets ISFROMFIRST set to true. finish() removes this screen so
		// that Back does not return to it.
		Intent intent = new Intent(this,mClass);
			intent.putExtra("ISFROMFIRST", true);
		startActivity(intent);
		finish();
	}
}
