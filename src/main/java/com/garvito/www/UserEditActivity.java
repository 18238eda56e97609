/*
 * Lets the logged-in user change their nickname and avatar, then saves the changes to the server
 * and to the local UserDao store. The name row opens a dialog that only updates the on-screen
 * label. The avatar row opens a popup whose buttons route through dismissPopWindowByAction to a
 * detail view, the gallery or the camera. Gallery and camera results are chained into a crop step,
 * and the crop result sets hasEditHead. save then either runs ImageUploadTask, which sends the
 * name and the cropped file together, or calls updateUserInfo with the name alone. startPhotoZoom
 * writes imagePath and imageName, and the upload reads them.
 */
package com.garvito.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.cylelio.dialog.MaterialDialog;
import com.cylelio.utils.CurstomUtils;
import com.cylelio.utils.ErrorCodeUtils;
import com.cylelio.utils.JsonUtils;
import com.cylelio.utils.UILUtils;
import com.cylelio.volley.VolleyCallBack;
import com.garvito.www.api.Api;
import com.garvito.www.basic.BasicActivity;
import com.garvito.www.hx.User;
import com.garvito.www.hx.UserDao;
import com.garvito.www.widget.FloatingEditText;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UserEditActivity extends BasicActivity{
	/**
	 * Request codes that onActivityResult uses to tell apart the camera capture, the gallery pick
	 * and the crop result.
	 */
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int IMAGE_REQUEST_CODE = 2;
	private static final int RESULT_REQUEST_CODE = 3;
	/**
	 * Set as the capture target by getPhotoFromCamara, then replaced by startPhotoZoom with the
	 * crop output file.
	 */
	private File camaraImageFile;
	private TextView mUserNameText;
	private ImageView mUserHeadView;
	private User mUser;
	private PopupWindow imageWindow;
	private View popbg;
	private View popContent;
	/**
	 * Becomes true only when a crop result arrives; save uses it to choose between the image
	 * upload and a name-only update.
	 */
	private boolean hasEditHead;
	/**
	 * Absolute path of the cropped file; imageName is the part after the last slash, for example
	 * "/sdcard/ruishiimage/123.jpg" gives "123.jpg".
	 */
	private String imagePath;
	private String imageName;
	@Override
	protected int getLayoutResId() {
		return R.layout.activity_account;
	}

	@Override
	protected void findViews() {
		mUserNameText = (TextView) findViewById(R.id.tv_username);
		mUserHeadView = (ImageView) findViewById(R.id.iv_user_head);
	}

	@Override
	protected void initData() {
		mUser = getLoginUser();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		initProgressDialog(this);
		// 40dp converted to pixels to give the rounded avatar its corner radius.
		int radius = CurstomUtils.getInstance().dip2px(this, 40);
		UILUtils.loadRoundImg(mUser.getAvatar(), mUserHeadView, R.drawable.icon_client_gray, radius);
		String nick = mUser.getNick();
		// An empty nick shows the placeholder "未设置", which save and the name dialog both treat as
		// having no name.
		mUserNameText.setText(nick.equals("") ? "未设置" : nick);
		findViewById(R.id.rl_change_user_head).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				seleteUserImg();
			}
		});
		findViewById(R.id.rl_change_user_name).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showEditUserNameDialog();
			}
		});
		findViewById(R.id.rl_change_password).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goToChangePassword();
			}
		});
		findViewById(R.id.tv_save).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		findViewById(R.id.iv_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * An empty name or the placeholder just finishes the screen, so an edited avatar is dropped
	 * when no name is set. On success of the name-only path, the server's avatar and nick are
	 * copied into mUser and persisted, then MainActivity is started. The progress dialog is
	 * dismissed on both success and error.
	 */
	protected void save() {
		String name = mUserNameText.getText().toString();
		if(!name.equals("") && !name.equals("未设置")){
			showProgressDialog("保存中");
			if(hasEditHead){
				new ImageUploadTask().execute();
			}else{
				Api.getInstance().updateUserInfo(name, new VolleyCallBack<User>(User.class, VolleyCallBack.OBJ) {
					@Override
					public void onCallBack(JsonUtils.Result<User> result) {
						if(result.errorCode == JsonUtils.Result.OK){
							User user = result.getData();
							mUser.setAvatar(user.getAvatar());
							mUser.setNick(user.getNick());
							new UserDao(UserEditActivity.this).saveContact(mUser);
							startActivity(new Intent(UserEditActivity.this, MainActivity.class));
							finish();
						}else{
							toast(result.errorMsg);
						}
						dissProgressDialog();
					}
				});
			}
		}else{
			finish();
		}
	}
	protected void goToChangePassword() {
		startActivity(new Intent(this, ChangePsaawordActivity.class));
	}
	@SuppressLint("InflateParams")
	protected void showEditUserNameDialog() {
		CharSequence name = mUserNameText.getText();
		// Swaps the placeholder for an empty string so the edit field starts blank instead of
		// showing "未设置".
		name = name.equals("未设置") ? "" : name;
		View view = getLayoutInflater().inflate(R.layout.alert_dialog, null);
		final TextView mTitle = (TextView) view.findViewById(R.id.title);
		final TextView mMsgTv = (TextView) view.findViewById(R.id.alert_message);
		mMsgTv.setVisibility(View.GONE);
		final FloatingEditText mEditEt = (FloatingEditText) view.findViewById(R.id.edit);
		mTitle.setText("请输入新的名称：");
		mEditEt.setHint("请输入新的昵称");
		mEditEt.setText(name);
		addEditText(mEditEt);
		// Not cancelable, so only the cancel and commit buttons close the dialog.
		final MaterialDialog dialog = new MaterialDialog.Builder(this).customView(view,false).cancelable(false).build();
		view.findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputSoft();
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.tv_commit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputSoft();
				// Trimmed input. Empty input keeps the dialog open with a toast; the literal
				// "null" is refused with a toast but still closes it. Only the label changes here;
				// nothing is sent until save.
				String userName = mEditEt.getText().toString().trim();
				if (TextUtils.isEmpty(userName)) {
					toast("请输入用户名");
				} else {
					if(userName.equals("null")){
						toast("非法字符串,请重新输入");
					}
					else {
						hideInputSoft();
						mUserNameText.setText(userName);
					}
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}

	protected void seleteUserImg() {
		// The popup is built once on first use and reused after that.
		if(imageWindow == null){
			createPopWindow();
		}
		imageWindow.showAtLocation(getContentView(), Gravity.BOTTOM, 0, 0);
		// Posted so the popup content is laid out and getHeight returns its real height; the
		// content slides up from that height to 0 while the background fades in.
		mUserHeadView.post(new Runnable() {
			@Override
			public void run() {
				popbg.setVisibility(View.VISIBLE);
				ObjectAnimator.ofFloat(popbg, "alpha", 0f, 1f).setDuration(300).start();
				ObjectAnimator.ofFloat(popContent, "translationY", popContent.getHeight(), 0).setDuration(300).start();
			}
		});
	}

	@SuppressLint("InflateParams")
	private void createPopWindow() {
		View popImage = getLayoutInflater().inflate(R.layout.pop_select_user_image, null);
		imageWindow = new PopupWindow(popImage, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		imageWindow.setBackgroundDrawable(new BitmapDrawable());
		imageWindow.setFocusable(true);
		popbg = popImage.findViewById(R.id.popbg);
		popContent = popImage.findViewById(R.id.ll_content);
		popImage.findViewById(R.id.tv_empty).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopWindowByAction(0);
			}
		});
		View detailView = popImage.findViewById(R.id.btn_detail);
		// Decided once, when the popup is built: the detail button is hidden if the user had no
		// avatar at that time.
		if (TextUtils.isEmpty(mUser.getAvatar())) {
			detailView.setVisibility(View.GONE);
		}
		detailView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopWindowByAction(1);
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
	 * Actions: 0 only closes, 1 shows the detail view, 2 opens the gallery, 3 opens the camera.
	 * The chosen action runs when the background fade-out ends, and the popup is dismissed after
	 * it.
	 */
	protected void dismissPopWindowByAction(final int action) {
		popbg.clearAnimation();
		ObjectAnimator animator = ObjectAnimator.ofFloat(popbg, "alpha", 1f, 0f);
		animator.setDuration(300);
		animator.addListener(new AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			@Override
			public void onAnimationEnd(Animator animation) {
				if (action == 1) {
					setHeadDetail();
				} else if (action == 2) {
					getPhotoFromgallery();
				} else if (action == 3) {
					getPhotoFromCamara();
				}
				// Leaves the background fully transparent, ready for the next fade-in.
				popbg.setAlpha(0f);
				imageWindow.dismiss();
			}
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		// Slides the content down by its own height, then puts its translation back to 0 so the
		// next show starts from the same state.
		ObjectAnimator animator2 = ObjectAnimator.ofFloat(popContent, "translationY", 0, popContent.getHeight());
		animator2.addListener(new AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			@Override
			public void onAnimationEnd(Animator animation) {
				ViewHelper.setTranslationY(popContent, 0);
			}
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		animator2.setDuration(300).start();
		animator.start();
	}

	protected void setHeadDetail() {
		Intent i = new Intent(this, ImageDetailActivity.class);
		// Passes both the full avatar URL and the URI from UILUtils.getHoleUri to the detail
		// screen.
		String thumUrl = UILUtils.getHoleUri(mUser.getAvatar());
		i.putExtra("imageURL", mUser.getAvatar());
		i.putExtra("thumURL", thumUrl);
		startActivity(i);
	}

	protected void getPhotoFromCamara() {
		// The camera writes the full photo into a new millisecond-named file under ruishiimage on
		// external storage, using EXTRA_OUTPUT.
		final String path = Environment.getExternalStorageDirectory().toString() + "/ruishiimage";
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String imagename = System.currentTimeMillis() + ".jpg";
		camaraImageFile = new File(dir, imagename);
		Uri mOutPutFileUri = Uri.fromFile(camaraImageFile);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
		startActivityForResult(intent, CAMERA_REQUEST_CODE);
	}

	protected void getPhotoFromgallery() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, IMAGE_REQUEST_CODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only cancelled results are ignored; every other result code is handled by request code.
		if(resultCode != RESULT_CANCELED){
			switch (requestCode) {
			case CAMERA_REQUEST_CODE:
				if (camaraImageFile == null) {
					toast("文件路径不存在，请重试");
				} else {
					Uri cameraUri = Uri.fromFile(camaraImageFile);
					startPhotoZoom(cameraUri);
				}
				break;
			case IMAGE_REQUEST_CODE:
				// The gallery pick returns the chosen image's URI in the result intent.
				Uri uri = data.getData();
				startPhotoZoom(uri);
				break;
			case RESULT_REQUEST_CODE:
				// 通知更改
				hasEditHead = true;
				UILUtils.loadRoundImg("file://"+imagePath, mUserHeadView, R.drawable.icon_client_gray, mUserHeadView.getWidth() / 2);
				break;
			}
		}
	}

	/**
	 * Creates a fresh output file and records its path and name for the upload. It asks the system
	 * crop activity for a 1:1, 400x400 JPEG written into that file. The source capture file is no
	 * longer referenced afterwards.
	 */
	private void startPhotoZoom(Uri uri) {

		final String path = Environment.getExternalStorageDirectory().toString() + "/ruishiimage/";
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String imagename = System.currentTimeMillis() + ".jpg";
		camaraImageFile = new File(dir, imagename);
		imagePath = camaraImageFile.getAbsolutePath();
		int p = imagePath.lastIndexOf("/");
		imageName = imagePath.substring(p+1);
		Uri mOutPutFileUri = Uri.fromFile(camaraImageFile);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 400);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}
	/**
	 * Runs the upload off the UI thread with the current label text and the cropped file. It
	 * returns the response text, or the marker "上传失败" if an exception is thrown.
	 */
	class ImageUploadTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String result = "";
			try {
				String nick = mUserNameText.getText().toString();
				String p_url = "http://portal.example/apis/users/uploadportrait";
				result = Api.getInstance().updateUserImageUrl(nick, p_url, imagePath, imageName);
			} catch (Exception e) {
				e.printStackTrace();
				result = "上传失败";
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			// An empty response or the failure marker both end with the same retry toast.
			if("".equals(result) || result.equals("上传失败")){
				dissProgressDialog();
				toast("上传图片失败,请重试！");
			}else{
				try {
					// A true "Result" means "Data" holds the new avatar URL. The nick is copied
					// only if it is a real name, and the screen then finishes without starting
					// MainActivity. A false "Result" has its MSG_CODE turned into a message by
					// ErrorCodeUtils.judge.
					JSONObject jo = new JSONObject(result);
					boolean rslt = jo.getBoolean("Result");
					if (rslt) {
						toast("保存成功！");
						String url = jo.getString("Data");
						mUser.setAvatar(url);
						String nick = mUserNameText.getText().toString();
						if(!nick.equals("") && !nick.equals("未设置")){
							mUser.setNick(nick);
						}
						new UserDao(UserEditActivity.this).saveContact(mUser);
						
						finish();
					} else {
						String msgCode = jo.getString("MSG_CODE");
						String errorCode_next = ErrorCodeUtils.judge(msgCode);
						toast(errorCode_next);
					}
					dissProgressDialog();
				} catch (JSONException e) {
					e.printStackTrace();
					dissProgressDialog();
					toast("上传图片失败,请重试！");
				}
			}
		};
	}
}
