/*
 * Collects a driver's three license photos, plate number and vehicle type, length and weight, then
 * submits them to the server. Tapping a license image opens a popup; the chosen gallery or camera
 * image goes through a system crop activity, and the cropped file is shown and uploaded by an
 * AsyncTask, with mFlag telling which license it is for. A successful upload sets one of three
 * per-license flags, and regist() checks these before calling updateDriver. On success it reloads
 * the user to copy the check status, saves it locally and opens DriverCircuitOfferActivity.
 */
package com.garvito.www;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.cylelio.utils.CurstomUtils;
import com.cylelio.utils.ErrorCodeUtils;
import com.cylelio.utils.JsonUtils;
import com.cylelio.utils.JsonUtils.Result;
import com.cylelio.utils.UILUtils;
import com.cylelio.volley.VolleyCallBack;
import com.cylelio.www.widget.WheelView;
import com.cylelio.www.widgetadapter.ArrayWheelAdapter;
import com.garvito.www.api.Api;
import com.garvito.www.basic.BasicActivity;
import com.garvito.www.hx.User;
import com.garvito.www.hx.UserDao;
import com.garvito.www.utils.ShakeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * mFlag, imagePath and camaraImageFile are single fields shared by the popup, camera, crop and
 * upload steps, so starting a second image flow before the first returns overwrites the state of
 * the first.
 */
public class DriverInfoCompleteActivity extends BasicActivity implements OnClickListener  {

	/**
	 * Values held in mFlag to mark which license the current image flow is for; the crop result
	 * maps them to the upload type strings DRIVER_LICENSE, REGISTRATION and OPERATION.
	 */
	private static final int DRIVER_LICENSE = 4;
	private static final int CAR_LICENSE = 5;
	private static final int COMPANY_LICENSE = 6;
	
	@Override
	protected int getLayoutResId() {
		return R.layout.layout_driver_complete;
	}
	
	@Override
	public void backpress(View v) {
		// MainActivity is started before the base back handling runs.
		startActivity(new Intent(this,MainActivity.class));
		super.backpress(v);
	}

	private TextView mTextCarInfo;
	private EditText mEditCarId;
	private ImageView mImageDriverLicense;
	private ImageView mImageCarLicense;
	private ImageView mImageCompanyLicense;
	
	@Override
	protected void findViews() {
		mEditCarId = (EditText) findViewById(R.id.et_carid);
		mTextCarInfo = (TextView) findViewById(R.id.et_carinfo);
		mImageDriverLicense = (ImageView) findViewById(R.id.iv_driver_license);
		mImageCarLicense = (ImageView) findViewById(R.id.iv_car_license);
		mImageCompanyLicense = (ImageView) findViewById(R.id.iv_company_license);
		
		// All five views, plus the submit text, route to this activity's onClick switch.
		mImageDriverLicense.setOnClickListener(this);
		mImageCarLicense.setOnClickListener(this);
		mImageCompanyLicense.setOnClickListener(this);
		mTextCarInfo.setOnClickListener(this);
		findViewById(R.id.tv_regist).setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
	}

	/**
	 * Makes the view square: width and height are both set to des pixels.
	 */
	private void setImageLayout(View v, int des) {
		LayoutParams lp = v.getLayoutParams();
		lp.width = des;
		lp.height = des;
		v.setLayoutParams(lp);
	}

	/**
	 * Stays null until the wheel dialog's confirm button builds it; regist() refuses to submit
	 * while it is null.
	 */
	private CarInfo car;
	
	@Override
	protected void initData()
	{
		refreshView();
		
		// Fills lengths with 16 entries, "3" to "18": i=3 lands at index 0 and i=18 at index 15,
		// exactly the array size. This must run before chooseCarInfo builds its adapters.
		for (int i = 3; i <= 18; i++)
		{
			lengths[i - 3] = i + "";
		}
		
		// Fills weights with 41 entries, "0" to "40", matching the array size of 41.
		for (int i = 0; i <= 40; i++)
		{
			weights[i] = i + "";
		}
	}

	/**
	 * 刷新控件显示状态
	 */
	private void refreshView() {
		this.mTextCarInfo.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		initProgressDialog(this);
		
		int deviceWidth = CurstomUtils.getInstance().getDeviceWidth(getApplicationContext());
		// Each license image gets a quarter of the device width, e.g. 1080 px wide gives 270x270
		// squares.
		int des = deviceWidth/4;
		setImageLayout(mImageDriverLicense, des);
		setImageLayout(mImageCarLicense, des);
		setImageLayout(mImageCompanyLicense, des);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.tv_regist:
			regist();
			break;
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.et_carinfo:
			chooseCarInfo();
			break;
		case R.id.iv_driver_license:
			showPopWindow(DRIVER_LICENSE,R.id.iv_driver_license);
			break;
		case R.id.iv_car_license:
			showPopWindow(CAR_LICENSE,R.id.iv_car_license);
			break;
		case R.id.iv_company_license:
			showPopWindow(COMPANY_LICENSE,R.id.iv_company_license);
			break;
		default:
			break;
		}
	}
	
	private void showPopWindow(int flag, int locationId) {
		// mFlag is set before showing, so the crop result later knows which license image to fill.
		// The popup is created once and reused, and popbg alpha is reset to 1 because dismissal
		// fades it to 0 and leaves it there.
		mFlag = flag;
		if(imageWindow == null)createPopWindow();
		popbg.setAlpha(1);
		imageWindow.showAtLocation((View) findViewById(locationId), Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * 司机完善资料
	 */
	private void regist()
	{
		// Checks run in order: driver, registration and operation uploads, plate number, car info
		// text still equal to its placeholder prompt, then car null. The first failure shakes the
		// matching view, toasts and returns without calling the server.
		String carId = mEditCarId.getText().toString().trim();
		String carInfo = mTextCarInfo.getText().toString().trim();

		/* 判断是否上传驾驶证 */
		if (!mDriverLicense_OK)
		{
			mDriverLicense_OK = false;
			ShakeUtil.shake(mImageDriverLicense);
			toast("请上传驾驶证!");
			return;
		}
		
		/* 判断是否上传行驶证 */
		if (!mRegistration_OK)
		{
			mRegistration_OK = false;
			ShakeUtil.shake(mImageCarLicense);
			toast("请上传行驶证!");
			return;
		}
		
		/* 判断是否上传运营证 */
		if (!mOperation_OK)
		{
			mOperation_OK = false;
			ShakeUtil.shake(mImageCompanyLicense);
			toast("请上传运营证!");
			return;
		}
		
		/* 判断是否输入车牌号码 */
		if (TextUtils.isEmpty(carId))
		{
			ShakeUtil.shake(mEditCarId);
			toast("请输入你的车牌号码!");
			return;
		}
		
		/* 判断是否选择车辆信息 */
		if ("选择您的车辆信息".equals(carInfo))
		{
			ShakeUtil.shake(mTextCarInfo);
			toast("请选择你的车辆信息!");
			return;
		}
		
		/* 车辆信息 */
		if (car==null)
		{
			ShakeUtil.shake(mTextCarInfo);
			toast("请选择你的车辆信息!");
			return;
		}
		
		/* 注册完善资料 */
		showProgressDialog("正在完善资料");
		
		// Sends vehicle type, length, weight and plate. On an error code the server message is
		// toasted and the progress dialog closed; on OK a second request follows before leaving
		// the screen.
		Api.getInstance().updateDriver
		(
				car.carType,
				car.length,
				car.weight,
				carId,
				new VolleyCallBack<User>(User.class,VolleyCallBack.OBJ) 
				{
					@Override
					public void onCallBack(Result<User> result) 
					{
						if (result.errorCode == JsonUtils.Result.OK)
						{
							toast("资料完善成功");
							
							// Reloads the user by the returned code; only check status is copied
							// into the stored login user, which is then saved through UserDao
							// before switching activities.
							Api.getInstance().getUserByUserCode(result.getData().getUserCode(),
									new VolleyCallBack<User>(User.class, VolleyCallBack.OBJ) {
										@Override
										public void onCallBack(Result<User> result) {
											if (result.errorCode == JsonUtils.Result.OK) 
											{
												User login_user = result.getData();
												User beanAll = getLoginUser();
												beanAll.setCheckstatus(login_user.getCheckstatus());
												new UserDao(
														getApplicationContext()).saveContact(
														beanAll);
												startActivity(new Intent(
														DriverInfoCompleteActivity.this,
														DriverCircuitOfferActivity.class));
												finish();
											}
											// Runs whether or not the reload succeeded, so the
											// dialog is closed on both branches; on failure the
											// user stays on this screen.
											dissProgressDialog();
										}
									});
						}else 
						{
							toast(result.errorMsg);
							dissProgressDialog();
						}
					}
				}
		);
	}
	
	/**
	 * 上传图片的POP窗口
	 */
	private PopupWindow imageWindow;
	private View popbg;
	private View popContent;
	/**
	 * 创建PopWindow
	 */
	@SuppressLint("InflateParams")
	private void createPopWindow() {
		View popImage = getLayoutInflater().inflate(R.layout.pop_select_user_image2, null);
		imageWindow = new PopupWindow(popImage,LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		imageWindow.setBackgroundDrawable(new BitmapDrawable());
		imageWindow.setFocusable(true);
		popbg = popImage.findViewById(R.id.popbg);
		popContent = popImage.findViewById(R.id.ll_content);
		// Action codes: 0 just closes (empty area and cancel button), 2 opens the gallery, 3 opens
		// the camera.
		popImage.findViewById(R.id.tv_empty).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopWindowByAction(0);
			}
		});
		popImage.findViewById(R.id.btn_gallery).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopWindowByAction(2);
			}
		});
		popImage.findViewById(R.id.btn_photo).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopWindowByAction(3);
			}
		});
		popImage.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopWindowByAction(0);
			}
		});
	}

	/**
	 * 关闭Pop窗口的动画列表
	 */
	private void dismissPopWindowByAction(final int action) {
		// Two 300 ms animations run together: the background fades from 1 to 0 while the content
		// slides down by its own height. The gallery or camera is launched only after the fade
		// ends, then the window is dismissed.
		popbg.clearAnimation();
		ObjectAnimator animator = ObjectAnimator.ofFloat(popbg, "alpha", 1.0f, 0.0f);
		animator.setDuration(300);
		animator.addListener(new AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {
			}
			@Override
			public void onAnimationRepeat(Animator arg0) {
			}
			@Override
			public void onAnimationEnd(Animator arg0) {
				if (action == 1) {
				} else if (action == 2) {
					getPhotoFromgallery();
				} else if (action == 3) {
					getPhotoFromCamara();
				}
				popbg.setAlpha(0);
				imageWindow.dismiss();
			}
			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});

		ObjectAnimator animator2 = ObjectAnimator.ofFloat(popContent, "translationY", 0,popContent.getHeight());
		animator2.addListener(new AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {
			}
			@Override
			public void onAnimationRepeat(Animator arg0) {
			}
			@Override
			public void onAnimationEnd(Animator arg0) {
				// Puts the content back at zero offset after sliding out, so the reused window
				// shows it in place next time.
				ViewHelper.setTranslationY(popContent, 0.0F);
			}
			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
		animator2.setDuration(300).start();
		animator.start();
	}
	
	// 类型:图片
	private static final int IMAGE_REQUEST_CODE = 2;
	// 类型:拍照
	private static final int CAMERA_REQUEST_CODE = 1;
	// 类型:裁剪
	private static final int RESULT_REQUEST_CODE = 3;
	// 拍照或裁剪图片存储的文件
	private File camaraImageFile;
	
	/**
	 * 拍照获取图片
	 */
	protected void getPhotoFromCamara() {
		// The camera writes to a new timestamped jpg under the ruishiimage folder on external
		// storage; camaraImageFile keeps it so the camera result can be sent to crop.
		String path = Environment.getExternalStorageDirectory().toString() + "/ruishiimage";
		File path1 = new File(path);
		if (!path1.exists())
			path1.mkdirs();
		String imagename = System.currentTimeMillis() + ".jpg";
		camaraImageFile = new File(path1, imagename);

		Uri mOutPutFileUri = Uri.fromFile(camaraImageFile);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);

		startActivityForResult(intent, CAMERA_REQUEST_CODE);
	}

	/**
	 * 从相册获取图片
	 */
	protected void getPhotoFromgallery() {
		// The pick result arrives in onActivityResult with the chosen image's URI in the intent
		// data.
		Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, IMAGE_REQUEST_CODE);
	}
	/**
	 * Defaults to the driver license until a license image is tapped.
	 */
	private int mFlag = DRIVER_LICENSE;  //代表是驾驶证
	/**
	 * Set or cleared by MyImgAsyn.onPostExecute per license type; regist() requires all three to
	 * be true.
	 */
	private boolean mDriverLicense_OK;
	private boolean mRegistration_OK;
	private boolean mOperation_OK;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
			// Any result except cancel is handled. Gallery and camera both feed startPhotoZoom,
			// and the crop result is shown and uploaded according to mFlag. Example: tapping the
			// car license sets mFlag to CAR_LICENSE, so the crop result fills mImageCarLicense and
			// uploads with LICENSE_TYPE set to REGISTRATION.
			if (resultCode != Activity.RESULT_CANCELED) {
				switch (requestCode) 
				{
				case IMAGE_REQUEST_CODE:  //处理相册
					Uri uri = data.getData();
					startPhotoZoom(uri);
					break;
				case CAMERA_REQUEST_CODE: //处理拍照
					if (camaraImageFile != null) //文件存在
					{
						Uri uri2 = Uri.fromFile(camaraImageFile); //获取Uri路径
						startPhotoZoom(uri2); 	//裁剪照片
					} else 
					{
						CurstomUtils.getInstance().showToast(this, "文件路径不存在，请重试");
					}
					break;
				case RESULT_REQUEST_CODE: //处理裁剪结果
					switch (mFlag) 
				{
						case DRIVER_LICENSE:
							UILUtils.loadImg("file://"+imagePath, mImageDriverLicense, R.drawable.icon_user_notset);
							new MyImgAsyn().execute(imagePath,"LICENSE_TYPE", "DRIVER_LICENSE");
							break;
						case CAR_LICENSE:
							UILUtils.loadImg("file://"+imagePath, mImageCarLicense, R.drawable.icon_user_notset);
							new MyImgAsyn().execute(imagePath,"LICENSE_TYPE", "REGISTRATION");
							break;
						case COMPANY_LICENSE:
							UILUtils.loadImg("file://"+imagePath, mImageCompanyLicense, R.drawable.icon_user_notset);
							new MyImgAsyn().execute(imagePath,"LICENSE_TYPE", "OPERATION");
							break;
						default:
							break;
					}
					break;
				default:
					break;
				}
			}
	}

	private String imagePath;
	
	/**
	 * Creates a second timestamped file for the crop output; camaraImageFile is reassigned to it
	 * and imagePath stores its absolute path for the crop case in onActivityResult.
	 */
	private void startPhotoZoom(Uri uri) {
		String path = Environment.getExternalStorageDirectory().toString() + "/ruishiimage/"; 
		File file = new File(path);
		if (!file.exists())
		{
			file.mkdirs();
		}
		String imagename = System.currentTimeMillis() + ".jpg"; 
		camaraImageFile = new File(file, imagename);
		// 获取图片地址
		imagePath = camaraImageFile.getAbsolutePath(); 

		Log.e("imagePath", imagePath);
		int index = imagePath.lastIndexOf("/"); 
		imagePath.substring(index + 1); 
		Uri mOutPutFileUri = Uri.fromFile(camaraImageFile); 

		// The crop result is written to the new file named above, and the crop case in
		// onActivityResult later reads imagePath. Aspect 9:16 matches the 720x1280 output.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 9);
		intent.putExtra("aspectY", 16);
		intent.putExtra("outputX", 720);
		intent.putExtra("outputY", 1280);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	
	/**
	 * Wheel positions from the last confirm, so reopening the dialog starts at the previous
	 * choice; 0 selects the first item.
	 */
	private int lastCarTypeIndex = 0;
	private int lastCarLengthIndex = 0;
	private int lastCarWeightIndex = 0;
	
	private final String[] carTypes = new String[] { "平板", "箱式", "栏板" };
	/**
	 * weights and lengths are empty until initData fills them.
	 */
	private final String[] weights = new String[41];
	private final String[] lengths = new String[16];
	
	
	@SuppressLint("InflateParams")
	private void chooseCarInfo()
	{
		// Reuses the address dialog layout; its three wheels are used here for type, length and
		// weight.
		final Dialog addressDialog = new Dialog(this,R.style.dialog_style);
		View view = getLayoutInflater().inflate(R.layout.dialog_choose_address, null);
		final WheelView mViewCarType = (WheelView) view.findViewById(R.id.id_province);
		final WheelView mViewCarLength = (WheelView) view.findViewById(R.id.id_city);
		final WheelView mViewCarWeight = (WheelView) view.findViewById(R.id.id_district);

		mViewCarType.setDrawShadows(false);
		mViewCarLength.setDrawShadows(false);
		mViewCarWeight.setDrawShadows(false);
		
		TextView mCancelTextView = (TextView) view.findViewById(R.id.tv_cancel);
		TextView mSureTextView = (TextView) view.findViewById(R.id.tv_commit);
		
		mViewCarType.setViewAdapter(new ArrayWheelAdapter<String>(this, carTypes));
		mViewCarLength.setViewAdapter(new ArrayWheelAdapter<String>(this, lengths));
		mViewCarWeight.setViewAdapter(new ArrayWheelAdapter<String>(this, weights));

		mViewCarType.setVisibleItems(5);
		mViewCarLength.setVisibleItems(5);
		mViewCarWeight.setVisibleItems(5);

		mViewCarType.setCurrentItem(lastCarTypeIndex);
		mViewCarLength.setCurrentItem(lastCarLengthIndex);
		mViewCarWeight.setCurrentItem(lastCarWeightIndex);
		
		mCancelTextView.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				addressDialog.dismiss();
			}
		});
		/* 点击确定按钮 */
		mSureTextView.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Copies the wheel positions back and builds a new CarInfo from the arrays.
				// Example: positions 1, 2, 5 give carTypes[1], length "5" (index 2 plus 3) and
				// weight "5", shown as that type followed by 5米 and 5吨.
				lastCarTypeIndex = mViewCarType.getCurrentItem();
				lastCarLengthIndex = mViewCarLength.getCurrentItem();
				lastCarWeightIndex = mViewCarWeight.getCurrentItem();
				
				car = new CarInfo();
				car.carType = carTypes[lastCarTypeIndex];
				car.length = lengths[lastCarLengthIndex];
				car.weight = weights[lastCarWeightIndex];
				
				onCarInfoChoosed(car);
				addressDialog.dismiss();
			}
		});
		
		// The dialog content is 90% of the device width.
		LayoutParams params = new LayoutParams(getDeviceWidth() * 9 / 10,LayoutParams.MATCH_PARENT);
		addressDialog.addContentView(view, params);
		addressDialog.setCanceledOnTouchOutside(true);
		addressDialog.show();
	}
	
	/**
	 * 车辆信息确认
	 * @param carInfo
	 */
	private void onCarInfoChoosed(CarInfo carInfo)
	{
		// Joins type, length with a metre suffix and weight with a ton suffix into the text
		// regist() later checks against its placeholder.
		mTextCarInfo.setText(new StringBuilder().append(carInfo.carType).append("、").append(carInfo.length).append("米、").append(carInfo.weight).append("吨").toString());
	}
	
	/**
	 * Only carType, length and weight are set in this activity; the code fields stay null.
	 * writeToParcel and the Parcel constructor must keep the same field order or values end up in
	 * the wrong fields.
	 */
	public static class CarInfo implements Parcelable
	{
		String carType;
		String carTypeCode;
		String weight;
		String length;
		String lengthCode;
		
		public CarInfo()
		{
		}
		
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeString(carType);
			out.writeString(carTypeCode);
			out.writeString(weight);
			out.writeString(length);
			out.writeString(lengthCode);
		}
		
		private CarInfo(Parcel in)
		{
			carType = in.readString();
			carTypeCode = in.readString();
			weight = in.readString();
			length = in.readString();
			lengthCode = in.readString();
		}
		
		public static final Parcelable.Creator<CarInfo> CREATOR = new Parcelable.Creator<CarInfo>() 
		{
			public CarInfo createFromParcel(Parcel in) 
			{
				return new CarInfo(in);
			}

			public CarInfo[] newArray(int size) 
			{
				return new CarInfo[size];
			}
		};
	}
	

	/** 上传图片异步 **/
	class MyImgAsyn extends AsyncTask<String, Void, Object> {

		/**
		 * Raw response text from the upload post.
		 */
		private String post;

		@Override
		protected Object doInBackground(String... params) { 
			// Arguments come in the order image path, form key, license type value. The single
			// file is posted with a request map built from the key and value.
			String ImageUrl = params[0];
			String TypeKey = params[1];
			String TypeValue = params[2];

			/* 上传图片 */
			ArrayList<String> ImageArr = new ArrayList<String>();
			ImageArr.add(ImageUrl);

			HashMap<String, Object> jsonMap = new HashMap<String, Object>();
			jsonMap.put(TypeKey, TypeValue);
			Map<String, String> map = Api.getInstance().createHttpRequestMap(jsonMap);
	
			String realUrl = "https://api.example/apis/users/uploadlicense";
			post = Api.getInstance().post(realUrl, ImageArr, "UTF-8", map, null);

			ObjectJson parseJSON = null;
			try {
				// On any exception the error is printed and whatever parseJSON holds is returned,
				// which is null if parsing itself failed.
				parseJSON = JsonUtils.parseJSON(post, ObjectJson.class);
				// type is set locally from the argument so onPostExecute knows which license flag
				// to change.
				parseJSON.msgCode = ErrorCodeUtils.judge(parseJSON.msgCode);

				/* 这句代码用于处理什么类型上传证件 */
				parseJSON.type = TypeValue;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return parseJSON;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// A null result gives a generic failure toast. Result true sets the matching license
			// flag; false clears it, so a failed re-upload leaves that license unmarked even if an
			// earlier upload succeeded.
			if (result != null) {
				ObjectJson res = (ObjectJson) result;
				if (res.result) {
					/* 驾驶证 */
					if ("DRIVER_LICENSE".equals(res.type)) {
						mDriverLicense_OK = true;
					}
					/* 行驶证 */
					if ("REGISTRATION".equals(res.type)) {
						mRegistration_OK = true;
					}
					/* 运营证 */
					if ("OPERATION".equals(res.type)) {
						mOperation_OK = true;
					}
					toast("上传图片成功");
				} else {
					/* 驾驶证 */
					if ("DRIVER_LICENSE".equals(res.type)) {
						mDriverLicense_OK = false;
					}
					/* 行驶证 */
					if ("REGISTRATION".equals(res.type)) {
						mRegistration_OK = false;
					}
					/* 运营证 */
					if ("OPERATION".equals(res.type)) {
						mOperation_OK = false;
					}
					toast(res.msgCode);
				}
			} else {
				toast("上传图片失败,请重试");
			}
		}

		/**
		 * 实体
		 */
		private class ObjectJson {
			/**
			 * Gson maps these fields from the JSON keys Result, Key, MSG_CODE and Data; type has
			 * no key and is only filled in locally.
			 */
			@SerializedName("Result")
			boolean result;
			@SerializedName("Key")
			String key;
			@SerializedName("MSG_CODE")
			String msgCode;
			@SerializedName("Data")
			String objData;
			// 上传证件类型
			String type;
		}
	}
}
