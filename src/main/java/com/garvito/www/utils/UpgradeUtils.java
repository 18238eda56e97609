/*
 * Checks the server for a different app build, shows an upgrade dialog and downloads the APK,
 * reporting each stage to an UpgradeCompltedListener. Control runs from checkUpdate to
 * queryVersion to showUpdateDialog. From there it goes either to downloadDialog, an in-app
 * progress dialog, or to downloadNewVersionAPK, a status-bar notification, and both call download.
 * The isFromSettings flag picks that branch and also steers every download callback, so it must be
 * set before the confirm button is pressed. Parsed version data, the download handle and the
 * progress views are kept in fields, so one instance serves one upgrade at a time.
 */
package com.garvito.www.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.cylelio.utils.AppUtils;
import com.cylelio.utils.CurstomUtils;
import com.cylelio.volley.ResponseListener;
import com.garvito.www.R;
import com.garvito.www.api.Api;
import com.garvito.www.face.UpgradeCompltedListener;
import com.garvito.www.widget.NumberProgressBar;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpgradeUtils {

	private String remark;
	private String[] splitRemarks;
	/**
	 * One notification ID is used by every notify call and by cancelNotify, so each progress
	 * update replaces the previous notification instead of stacking a new one.
	 */
	private int NOTIFICATION_UPDATE = 555;

	private String appUrl = "";
	private String savePath = "";
	private String versionApp;
	private int updateMode;
	/**
	 * Expected package size from the server's LENGTH field; it is the first max of the dialog bar
	 * and the full value of the notification bar on success.
	 */
	private int appLength;
	private NotificationManager notiMgr;
	private Notification notification;
	private NumberProgressBar numPro;
	private boolean mDownloadCancel;
	private TextView mSureTextView;
	/**
	 * Set only when the dialog-path download succeeds; once true, the confirm button ignores
	 * clicks.
	 */
	private boolean isCompleted;
	/**
	 * Kept so the cancel button can abort a running transfer.
	 */
	private HttpHandler handler;
	private boolean isFromSettings;

	public boolean isFromSettings() {
		return isFromSettings;
	}

	public void setFromSettings(boolean isFromSettings) {
		this.isFromSettings = isFromSettings;
	}

	/**
	 * Stores the listener and save path before the request, because the asynchronous callbacks and
	 * later download steps read them from fields.
	 */
	public void checkUpdate(final Activity context, String savePath, final UpgradeCompltedListener listener) {
		this.listener = listener;
		this.savePath = savePath;
		if (listener != null)
			listener.onStartCheck();
		final int curAppCode = AppUtils.getInstance().getAppVersion(context);
		Api.getInstance().updateAppVersion(curAppCode, new ResponseListener() {

			@Override
			public void onResponse(String response) {
				if (UpgradeUtils.this.listener != null)
					UpgradeUtils.this.listener.onServerResponse();
				// Skips parsing when the activity is already finishing, so no dialog is attached
				// to an activity that is closing.
				if (!context.isFinishing())
					queryVersion(context, response);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				if (UpgradeUtils.this.listener != null)
					UpgradeUtils.this.listener.onError();
			}
		});
	}

	private UpgradeCompltedListener listener;

	/**
	 * Expects Result as a boolean and Data as a string that itself holds a JSON object with the
	 * version fields. A JSONException from a missing or mistyped field is only printed, and no
	 * listener method is called.
	 */
	protected void queryVersion(final Context context, String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			boolean result = jsonObject.getBoolean("Result");
			if (result) {
				String jsonData = jsonObject.getString("Data");
				JSONObject dataObject = new JSONObject(jsonData);
				versionApp = dataObject.getString("VERSION_NAME");
				int versionCode = dataObject.getInt("VERSION_CODE");
				appUrl = dataObject.getString("URL");
				updateMode = dataObject.getInt("UPDATE_MODE");
				appLength = dataObject.getInt("LENGTH");
				remark = dataObject.getString("REMARK");
				int appVersionCode = AppUtils.getInstance().getAppVersion(context);
				// REMARK is split only when it contains the ## separator; otherwise splitRemarks
				// keeps its previous value, null on a fresh instance, and the dialog shows the
				// remark as is.
				if (remark.contains("##")) {
					splitRemarks = remark.split("##");
				}
				// Any difference in version code counts as an update, higher or lower; the
				// newVersion preference records the outcome either way.
				if (appVersionCode != versionCode) {
					SharePreferenceUtils.getInstance().saveBooleanPreference(context, "app_setting_share_path", "newVersion", true);
					// Update mode 1 forces the dialog even when updateNotify is false; in other
					// modes the preference decides, and it defaults to true when unset.
					if (updateVersionNotify(context) || updateMode == 1)
						showUpdateDialog(context);
					else if (listener != null)
						listener.onNotToUpdate();
				}else{
					SharePreferenceUtils.getInstance().saveBooleanPreference(context, "app_setting_share_path", "newVersion", false);
					if (listener != null)
						listener.onNotToUpdate();
				}
			} else if (listener != null) {
				listener.onError();
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	private boolean updateVersionNotify(Context context) {
		boolean isNotify = SharePreferenceUtils.getInstance().readBooleanPreference(context, "app_setting_share_path",
				"updateNotify", true);
		return isNotify;
	}

	private void showUpdateDialog(final Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_update_version_info, null);
		TextView mTitle = (TextView) view.findViewById(R.id.tv_dialog_title);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		mTitle.setText("检测到" + versionApp);
		StringBuffer sb = new StringBuffer();
		// Example: REMARK "Intro##Fix A##Fix B" splits into three parts. Part 0 goes under the
		// intro heading and the rest are numbered from 1, giving "1.Fix A\n2.Fix B\n", with each
		// numbered line ending in a newline, the last included.
		if (splitRemarks != null && !TextUtils.isEmpty(remark)) {
			for (int i = 0; i < splitRemarks.length; i++) {

				if (i == 0) {
					sb.append("版本简介:\n" + splitRemarks[i] + "\n\n更新:\n");
				} else {
					sb.append(i + "." + splitRemarks[i]);
					if (i != splitRemarks.length) {
						sb.append("\n");
					}
				}
			}
			tv_content.setText(sb);
	
		} else {
			tv_content.setText(remark);
		}

		String cancelStr = "取消";
		// In mode 1 the cancel button gets the exit label; onCancel receives updateMode so the
		// listener can tell the two cases apart.
		if (updateMode == 1) {
			cancelStr = "退出";
		}
		final TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		tv_cancel.setText(cancelStr);
		final Dialog dialog = new Dialog(context, R.style.dialog_style);
		// Width is 90% of the device width; the multiply runs before the integer divide, so 1080
		// px gives 972 rather than truncating the fraction to zero.
		int width = CurstomUtils.getInstance().getDeviceWidth(context) * 90 / 100;
		android.view.ViewGroup.LayoutParams params = new android.view.ViewGroup.LayoutParams(width,
				ViewGroup.LayoutParams.MATCH_PARENT);
		dialog.addContentView(view, params);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		if (listener != null)
			listener.OnUpgradeDialogShow();
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			// Consume every key so the dialog cannot be dismissed with the keys
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return true;
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null)
					listener.onCancel(updateMode);
			}
		});
		view.findViewById(R.id.tv_commit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// This choice fixes the download UI: notification when isFromSettings is set,
				// progress dialog otherwise.
				if (isFromSettings)
					downloadNewVersionAPK(context);
				else
					downloadDialog(context);
			}
		});
	}

	private void downloadDialog(final Context context) {

		final Dialog dialog = new Dialog(context, R.style.dialog_style);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_progress_hint, null);
		int width = CurstomUtils.getInstance().getDeviceWidth(context) * 90 / 100;
		android.view.ViewGroup.LayoutParams params = new android.view.ViewGroup.LayoutParams(width,
				ViewGroup.LayoutParams.MATCH_PARENT);
		dialog.addContentView(view, params);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back closes the dialog only on its first press (repeat count 0). Returning false
				// lets the event continue, and the transfer keeps running because the handler is
				// not cancelled here.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					dialog.dismiss();
				}

				return false;
			}
		});
		dialog.show();
		numPro = (NumberProgressBar) view.findViewById(R.id.numberbar1);
		// Starts with the byte length as max; onLoading switches the bar to a 0–100 scale once
		// progress arrives.
		numPro.setMax(appLength);
		final TextView mCancelTextView = (TextView) view.findViewById(R.id.tv_cancel);
		if (updateMode == 0) {
			mCancelTextView.setText("暂不更新");
			mDownloadCancel = true;
		} else {
			mCancelTextView.setText("退出应用");
			mDownloadCancel = true;
		}

		mSureTextView = (TextView) view.findViewById(R.id.tv_commit);
		mSureTextView.setText("立即更新");
		mSureTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// onFailure relabels this button with the continue-download text, and only that
				// label makes a click restart the download after a network check; any other click
				// before completion just shows the in-progress toast.
				if (!isCompleted) {
					if (mSureTextView.getText().toString().equals("继续下载")) {
						boolean isNetWorking = CurstomUtils.getInstance().isNetWorking(context);
						if (!isNetWorking) {
							CurstomUtils.getInstance().showToast(context, "没有网络，请检查网络！");
						} else {
							download(dialog, context);
							mSureTextView.setText("立即更新");
						}
					} else {
						CurstomUtils.getInstance().showToast(context, "正在下载，请稍后！");
					}
				}
			}
		});
		mCancelTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On the settings path this button does nothing; otherwise it closes the dialog,
				// aborts any transfer through handler and reports onCancel with the current mode.
				if(!isFromSettings){
					dialog.dismiss();
					if (handler != null) {
						handler.cancel();
					}
					listener.onCancel(updateMode);
				}
			}
		});
		// Deleting the old file first makes the initial download start from zero; retries through
		// the continue button skip this, so the partial file stays for resuming.
		File file = new File(savePath);
		if (file.exists()) {
			file.delete();
		}
		download(dialog, context);
	}

	private void download(final Dialog dialog, final Context context) {
		HttpUtils httpUtils = new HttpUtils();
		// xUtils download with autoResume true and autoRename false: the file is written to
		// savePath exactly, and a retry can continue from the bytes already there.
		handler = httpUtils.download(appUrl,
				savePath,
				true,
				false,
				new RequestCallBack<File>() {
					@SuppressWarnings("deprecation")
					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						// This branch relies on downloadNewVersionAPK having already created
						// notiMgr and notification.
						if (isFromSettings) {
							notification.contentView.setProgressBar(R.id.progressBar1, appLength, appLength, false);
							notification.contentView.setTextViewText(R.id.textView1, "下载完成，点击更新！");
							// Tapping the finished notification opens the file as an Android
							// package archive; FLAG_ACTIVITY_NEW_TASK is set because the activity
							// starts from a PendingIntent outside any task.
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(new File(savePath)),
									"application/vnd.android.package-archive");
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
							notification.contentIntent = pendingIntent;
							notiMgr.notify(NOTIFICATION_UPDATE, notification);
							CurstomUtils.getInstance().showToast(context, "下载完成，点击通知栏更新！");
							listener.onCompleted();
						} else {
							isCompleted = true;
							if (dialog != null)
								dialog.dismiss();
							if (listener != null)
								listener.onCompleted();
						}
					}

					@Override
					public void onStart() {
					}

					@SuppressWarnings("deprecation")
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						// The multiply is done in long before the int cast, so large sizes don't
						// overflow: total 2,000,000 and current 500,000 give 25.
						int p = (int) ((100 * current) / total);
						if (isFromSettings) {
							notification.contentView.setProgressBar(R.id.progressBar1, 100, p, false);
							notification.contentView.setTextViewText(R.id.textView2, p + "%");
							notiMgr.notify(NOTIFICATION_UPDATE, notification);
						} else {
							mSureTextView.setVisibility(View.GONE);
							// Rescales the dialog bar to 100 so it shows the same percentage as
							// the notification path.
							numPro.setMax(100);
							numPro.setProgress(p);
						}
						if (listener != null)
							listener.onDownloading();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						CurstomUtils.getInstance().showToast(context, "当前网络不稳定,请网络稍好后继续下载!");
						if (isFromSettings) // no progress dialog there: Settings' row is reset instead
							listener.onError();
						else
							mSureTextView.setText("继续下载");
					}
				});
	}

	private void downloadNewVersionAPK(Context context) {
		// Manager and notification are built lazily and then reused, so a repeated download
		// updates the same notification object.
		if (notiMgr == null) {
			notiMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		if (notification == null) {
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_update_layout);
			notification = new NotificationCompat.Builder(context).setContent(views)
					.setSmallIcon(R.drawable.selector_btn_arrow).setAutoCancel(true).build();
		}
		// Posts the empty notification before the transfer starts, so progress updates have a
		// visible notification to replace.
		notiMgr.notify(NOTIFICATION_UPDATE, notification);
		File file = new File(savePath);
		if (file.exists()) {
			file.delete();
		}
		download(null, context);
	}
	/**
	 * Valid only after downloadNewVersionAPK has set notiMgr; on a fresh instance the field is
	 * still null.
	 */
	public void cancelNotify() {
		notiMgr.cancel(NOTIFICATION_UPDATE);
	}
}
