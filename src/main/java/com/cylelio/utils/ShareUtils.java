/*
 * Shows a share popup at the bottom of an activity and, from it, sends a web-page link with title,
 * description and thumbnail to the WeChat timeline through the WeChat SDK. A process-wide
 * singleton holds the popup, its inflated view and the window of the showing activity. Showing
 * dims that window to alpha 0.8 over 250 ms, and the dismiss listener fades it back to 1. Both
 * fades go through WindowAlphaAnimator, which exposes window alpha as an animatable property.
 */
package com.cylelio.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.nineoldandroids.animation.ObjectAnimator;
import com.garvito.www.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 分享工具类
 *
 */
public final class ShareUtils {
    private PopupWindow mPop;
    /**
     * Process-wide singleton. The popup is built on the first show from an activity and reused
     * while that activity shows it.
     */
    private static ShareUtils instance = new ShareUtils();
    private View viewSharePop;
    /**
     * Window of the activity that last showed the popup. The dismiss listener reads it at dismiss
     * time, so it must be set before the popup can be dismissed.
     */
    private Window mWindow;

    private ShareUtils() {

    }

    public static ShareUtils getInstance() {
        return instance;
    }

    public void showPopWindow(Activity activity, View v) {
        // Built again for each new activity, so its click listeners share through the activity
        // that shows it and keep no finished one.
        if (mPop == null || viewSharePop.getContext() != activity) {
            createMorePopWindow(activity); // 构造PopupWindow
        }
        // Set on every show, so the dismiss fade targets the current activity even when the popup
        // was built earlier for it.
        mWindow = activity.getWindow();
        mPop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        // ObjectAnimator finds getAlpha and setAlpha on the wrapper by reflection from the "alpha"
        // name. Given a single end value, it starts from the alpha currently read.
        ObjectAnimator.ofFloat(new WindowAlphaAnimator(mWindow), "alpha", 0.8f)
                      .setDuration(250)
                      .start();
    }

    /**
     * 分享窗口
     */
    @SuppressLint("InflateParams")
    private void createMorePopWindow(final Activity activity) {
        viewSharePop = activity.getLayoutInflater().inflate(R.layout.share_window, null);
        mPop = new PopupWindow(viewSharePop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        mPop.setAnimationStyle(R.style.myPopWindowStyle);
        // Being focusable and outside-touchable with a background drawable lets the back key or a
        // tap outside dismiss the popup, which triggers the fade back to 1.
        mPop.setFocusable(true);
        mPop.setOutsideTouchable(true);
        mPop.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        mPop.update();
        viewSharePop.findViewById(R.id.cancel_share_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPop.dismiss();
            }
        });
        viewSharePop.findViewById(R.id.weixin_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first runs the fade-back before control passes to the WeChat share.
                mPop.dismiss();
                stepToWeixinShareApp(activity);
            }
        });
        mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ObjectAnimator.ofFloat(new WindowAlphaAnimator(mWindow), "alpha", 1f)
                              .setDuration(250)
                              .start();
            }
        });
    }

    private void stepToWeixinShareApp(Activity activity) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID"); // 创建微信API实例
        api.registerApp("YOUR_WECHAT_APP_ID"); // 将该app注册到微信
        if (!api.isWXAppInstalled()) { // 是否安装微信
            Toast.makeText(activity, "未安装微信或者不是最新的微信版本，请更新微信后重试！", Toast.LENGTH_SHORT).show();
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = "http://app.example/home/magazine";
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = "示例平台_管理驱动营销，做最专业的石材互联网商业圈";
            msg.description = "示例平台_管理驱动营销，做最专业的石材互联网商业圈";
            // Thumbnail errors are only logged, so the share is still sent, without an image.
            try {
                Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.wx_share);
                // Scaled to 80×80 pixels for the message thumbnail; only the scaled bitmap is
                // kept.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 80, 80, true);
                bmp.recycle();
                msg.setThumbImage(thumbBmp);
            } catch (Exception e) {
                e.printStackTrace();
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Gives an id such as "web" followed by the current millisecond timestamp.
            req.transaction = buildTransaction("web");
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneTimeline; // 分享到朋友圈
            api.sendReq(req);
        }
    }

    /**
     * Prefixes the type to the current time in milliseconds; a null type yields the bare
     * timestamp, and two calls in the same millisecond give the same id.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Exposes the window's layout alpha as a getter and setter pair for ObjectAnimator. A new
     * wrapper is created for each fade, bound to whichever window is passed in.
     */
    class WindowAlphaAnimator {
        Window window;

        public WindowAlphaAnimator(Window window) {
            this.window = window;
        }

        public float getAlpha() {
            return window.getAttributes().alpha;
        }

        public void setAlpha(float alpha) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.alpha = alpha;
            // The change only takes effect once the modified attributes are written back with
            // setAttributes.
            window.setAttributes(lp);
        }
    }
}
