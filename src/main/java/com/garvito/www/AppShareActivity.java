/*
 * Shares a web page card to WeChat Moments when the weixin_friend button is tapped, using the
 * WeChat SDK: it registers the app id, checks that WeChat is installed, builds a message with
 * title, description and thumbnail, and sends the request; without WeChat it shows a toast
 * instead.
 */
package com.garvito.www;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.garvito.www.basic.BasicActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppShareActivity extends BasicActivity {
	private static final String WX_APP_ID = "YOUR_WX_APP_ID";

	protected int getLayoutResId() {
		return R.layout.share_window;
	}

	@Override
	protected void findViews() {
		findViewById(R.id.weixin_friend).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						stepToWeixinShareApp();
					}
				});

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initViews(Bundle savedInstanceState) {

	}

	protected void stepToWeixinShareApp() {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		IWXAPI wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID);

		// 将该app注册到微信
		wxApi.registerApp(WX_APP_ID);

		boolean checkInstall = wxApi.isWXAppInstalled();
		if (!checkInstall) {
			toast("未安装微信或者不是最新的微信版本，请更新微信后重试！");
		} else {
			WXWebpageObject webPage = new WXWebpageObject();
			webPage.webpageUrl = "http://share.example/home/magazine";
			WXMediaMessage msg = new WXMediaMessage(webPage);
			msg.title = "示例平台_管理驱动营销，做最专业的行业互联网商业圈";
			msg.description = "示例平台_管理驱动营销，做最专业的行业互联网商业圈";

			try {
				Bitmap bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.wx_share);
				// An 80x80 scaled copy becomes the thumbnail and the full bitmap is recycled at
				// once; any failure only leaves the message without a thumbnail.
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 80, 80, true);
				bmp.recycle();
				msg.setThumbImage(thumbBmp);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 构造一个Req
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("web");
			req.message = msg;
			// 表示发送给朋友圈 WXSceneTimeline
			// 表示发送给朋友 WXSceneSession
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			// 调用api接口发送数据到微信
			wxApi.sendReq(req);
		}
	}

	private String buildTransaction(final String type) {
		// The transaction id is the type followed by the current milliseconds, such as "web" plus
		// that count, or just the milliseconds when type is null.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
}
