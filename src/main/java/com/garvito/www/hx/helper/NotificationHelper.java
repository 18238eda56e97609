/*
 * Shows system notifications for new orders and for driver-profile completion, gated by the DBApi
 * push and vibration settings. The five-argument order method picks a logo, either the launcher
 * icon or an image that ImageTask downloads off the main thread. It then hands the logo to the
 * seven-argument method, which builds the notification. Every notification uses the same id, so
 * each new one replaces the one before, and cancelAllOrdernotify removes it. The static views and
 * intent fields are overwritten on each call.
 */
package com.garvito.www.hx.helper;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.cylelio.utils.UILUtils;
import com.garvito.www.DriverInfoCompleteActivity;
import com.garvito.www.MainActivity;
import com.garvito.www.MyOrderDetailActivity;
import com.garvito.www.R;
import com.garvito.www.api.DBApi;
import com.garvito.www.bean.OrderBean;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Posts order and completion notifications under one shared id. Nothing is shown when the DBApi
 * push setting is off; open order lists are told of an order change either way.
 */
public final class NotificationHelper {

	private static RemoteViews views;
	private static Intent intent;
	/**
	 * Single id shared by every notification posted here, so at most one of them is visible at a
	 * time.
	 */
	private static int NOTIFYID = 180707621;

	/**
	 * Builds a notification with a custom small layout showing title, content and logo; tapping it
	 * opens MyOrderDetailActivity with the order and haveAcceptMsg as extras. The order-status
	 * change is passed to DBApi even when pushes are off, because that call sits outside the
	 * isPushable check.
	 */
	@SuppressLint("NewApi")
	public static void onNewOrderMsgRecieve(Context context, String title, String content, String ticker,
			OrderBean orderBean, Bitmap logoBitmap, boolean haveAcceptMsg) {
		boolean isPushable = DBApi.getInstance().isPushable(context);
		if (isPushable) {
			NotificationManager manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
					.setSmallIcon(context.getApplicationInfo().icon)
					.setWhen(System.currentTimeMillis())
					.setAutoCancel(true);
			mBuilder.setContentTitle(title);
			mBuilder.setTicker("您有一条新的消息");
			mBuilder.setContentText(content);

			RemoteViews contentView = new RemoteViews(context.getPackageName(),
					R.layout.small_notify_layout);
			contentView.setTextViewText(R.id.tv_title, title);
			contentView.setTextViewText(R.id.tv_content, content);
			// A null logo leaves whatever image the layout itself gives iv_logo.
			if(logoBitmap != null)contentView.setImageViewBitmap(R.id.iv_logo, logoBitmap);
			mBuilder.setContent(contentView);
			
			Intent intent = new Intent(context, MyOrderDetailActivity.class).setFlags(
					Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("KEY_ORDERDETAIL_SHOWDIALOG", haveAcceptMsg)
					.putExtra("order", orderBean);
			// Request code 0 with FLAG_UPDATE_CURRENT makes a later notification for the same
			// activity reuse this pending intent and replace its extras, so tapping opens the
			// order passed most recently.
			PendingIntent pendingIntent = PendingIntent
					.getActivity(context, 0, intent,
							PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(pendingIntent);
			Notification notification = mBuilder.build();

			// The expanded view, set through bigContentView, is only applied from Jelly Bean on;
			// older versions show just the collapsed content.
			views = new RemoteViews(context.getPackageName(), R.layout.small_notify_layout);
			// set big notification layout
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				views.setTextViewText(R.id.tv_title, title);
				views.setTextViewText(R.id.tv_content, content);
				if(logoBitmap != null)views.setImageViewBitmap(R.id.iv_logo, logoBitmap);
				notification.bigContentView = views;
			}
			manager.notify(NOTIFYID, notification);
			if (needVibrator(context)) {
				Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
				// Pattern in milliseconds: wait 0, vibrate 180, pause 80, vibrate 120; repeat
				// index -1 plays it once.
				long[] pattern = { 0, 180, 80, 120 };
				vibrator.vibrate(pattern, -1);
			}
		}
		DBApi.getInstance().notifyOrderStatusChange(context, orderBean, false);
	}

	/**
	 * Uses the same ticker and vibration as an order notification but with the launcher icon;
	 * isComplet picks the target, MainActivity when true and DriverInfoCompleteActivity when
	 * false. Nothing is posted when pushes are off.
	 */
	@SuppressLint("NewApi")
	public static void onCompletMsgRecieve(Context context, String ticker,
			String title, String content, boolean isComplet) {
		boolean isPushable = DBApi.getInstance().isPushable(context);
		if (isPushable) {
			NotificationManager manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
					.setSmallIcon(R.drawable.ic_launcher)
					.setWhen(System.currentTimeMillis())
					.setAutoCancel(true);
			mBuilder.setContentTitle(title);
			mBuilder.setTicker("您有一条新的消息");
			mBuilder.setContentText(content);
			if (!isComplet) {
				intent = new Intent(context, DriverInfoCompleteActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			} else {
				intent = new Intent(context, MainActivity.class).setFlags(
						Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			PendingIntent pendingIntent = PendingIntent
					.getActivity(context, 0, intent,
							PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(pendingIntent);
			Notification notification = mBuilder.build();

			// The expanded view uses notify_layout here and sets no logo.
			views = new RemoteViews(context.getPackageName(), R.layout.notify_layout);
			// set big notification layout
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				views.setTextViewText(R.id.tv_title, title);
				views.setTextViewText(R.id.tv_content, content);
				notification.bigContentView = views;
			}
			manager.notify(NOTIFYID, notification);
			if (needVibrator(context)) {
				Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
				long[] pattern = { 0, 180, 80, 120 };
				vibrator.vibrate(pattern, -1);
			}
		}
	}

	/**
	 * Treats null, empty and the literal text "null" as no customer image and posts at once with
	 * the launcher icon. Otherwise the image is fetched asynchronously and the notification is
	 * posted from the callback. haveAcceptMsg is always true on this path.
	 */
	@SuppressLint("NewApi")
	public static void onNewOrderMsgRecieve(final Context context, final String title,
			final String content, final String ticker, final OrderBean orderBean) {
		String logoUrl = orderBean.getCustomerImg();
		if(logoUrl == null || logoUrl.equals("") || logoUrl.equals("null")){
			Bitmap logoBitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.ic_launcher);
			onNewOrderMsgRecieve(context, title, content, ticker, orderBean, logoBitmap, true);
		}else{
			final String holeUrl = UILUtils.getHoleUri(logoUrl);
			ImageTask task = new ImageTask(new BitmapCallback() {
				@Override
				public void onCallback(Bitmap bitmap) {
					onNewOrderMsgRecieve(context, title, content, ticker, orderBean, bitmap, true);
				}
			});
			task.execute(holeUrl);
		}
	}
	
	public interface BitmapCallback{
		abstract void onCallback(Bitmap bitmap);
	}

	/**
	 * Downloads one image URL on a background thread and hands the decoded Bitmap to the callback
	 * on the main thread. The result is null when the URL is malformed, the connection fails or
	 * the stream cannot be decoded, and the callback still runs with null.
	 */
	static class ImageTask extends AsyncTask<String, Void, Bitmap> {

		private BitmapCallback callback;

		public ImageTask(BitmapCallback callback) {
			this.callback = callback;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			String imgUrl = params[0];
			HttpURLConnection conn = null;
			InputStream is = null;
			Bitmap bitmap = null;
			try {
				URL myFileUrl = new URL(imgUrl);

				conn = (HttpURLConnection) myFileUrl.openConnection();
				conn.setDoInput(true);
				conn.connect();
				is = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				// Releases the stream and connection even when an exception skipped the close in
				// the try block.
				try {
					if(is != null) is.close();
					if(conn != null) conn.disconnect();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			callback.onCallback(result);
		}

	}

	private static boolean needVibrator(Context context) {
		return DBApi.getInstance().needVibrator(context);
	}

	/**
	 * Removes the notification under the shared id, whichever method posted it.
	 */
	public static void cancelAllOrdernotify(Context context) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(NOTIFYID);
	}
}
