/*
 * Speaks navigation prompts from the AMap navigation SDK through Android's TextToSpeech. One
 * lazily created instance holds the application context. init must run before anything is spoken,
 * since onGetNavigationText does nothing while the engine is null, and destroy releases the engine
 * so a later init can build a new one. All other navigation callbacks are empty.
 */
package com.garvito.www.utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;

import java.util.Locale;

/**
 * 导航语音播报：用系统TextToSpeech读出导航提示(中文)
 */
public class TTSController implements AMapNaviListener {

    private static TTSController ttsManager;
    private Context mContext;
    private TextToSpeech mTts;

    /**
     * Keeps the application context, so the singleton holds no activity.
     */
    private TTSController(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Creates the instance on the first call; later calls ignore their context.
     */
    public static TTSController getInstance(Context context) {
        if (ttsManager == null) {
            ttsManager = new TTSController(context);
        }
        return ttsManager;
    }

    public void init() {
        if (mTts == null) {
            // The engine starts asynchronously, so the language is set in the listener once it
            // reports success.
            mTts = new TextToSpeech(mContext, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    // mTts can already be null if destroy ran before setup finished.
                    if (status == TextToSpeech.SUCCESS && mTts != null) {
                        mTts.setLanguage(Locale.CHINA);
                    }
                }
            });
        }
    }

    public void stopSpeaking() {
        if (mTts != null) {
            mTts.stop();
        }
    }

    public void destroy() {
        if (mTts != null) {
            // shutdown frees the engine; clearing the field lets init create a new one.
            mTts.shutdown();
            mTts = null;
        }
    }

    @Override
    public void onGetNavigationText(int type, String text) {
        if (mTts != null) {
            // QUEUE_ADD appends, so prompts that arrive close together are read in order instead
            // of cutting each other off.
            mTts.speak(text, TextToSpeech.QUEUE_ADD, null);
        }
    }

    @Override
    public void onArriveDestination() {
    }

    @Override
    public void onArrivedWayPoint(int wayID) {
    }

    @Override
    public void onCalculateRouteFailure(int errorInfo) {
    }

    @Override
    public void onCalculateRouteSuccess() {
    }

    @Override
    public void onEndEmulatorNavi() {
    }

    @Override
    public void onGpsOpenStatus(boolean enabled) {
    }

    @Override
    public void onInitNaviFailure() {
    }

    @Override
    public void onInitNaviSuccess() {
    }

    @Override
    public void onLocationChange(AMapNaviLocation location) {
    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
    }

    @Override
    public void onNaviInfoUpdated(AMapNaviInfo naviInfo) {
    }

    @Override
    public void onReCalculateRouteForTrafficJam() {
    }

    @Override
    public void onReCalculateRouteForYaw() {
    }

    @Override
    public void onStartNavi(int type) {
    }

    @Override
    public void onTrafficStatusUpdate() {
    }
}
