/*
 * Plays the alert for a new chat message and clears the chat notification. viberateAndPlayTone
 * passes three gates in order: the push setting, a two-second throttle held in lastNotifyTime, and
 * the ringer mode. It then vibrates if vibration is enabled, and plays the default notification
 * tone if the voice setting allows it; that setting defaults to on.
 */
package com.garvito.www.hx;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;

import com.easemob.chat.EMMessage;
import com.garvito.www.api.DBApi;
import com.garvito.www.utils.SharePreferenceUtils;

/**
 * 新消息提醒：声音、震动和通知栏，按设置里的推送、声音和震动开关。
 */
public class HXNotifier {
    protected static final int CHAT_NOTIFY_ID = 0x0153;
    private static final long TONE_INTERVAL = 2000;

    private final Context appContext;
    private final NotificationManager notificationManager;
    private Ringtone ringtone;
    private long lastNotifyTime;
    protected int notifyNum;

    public HXNotifier(Context appContext) {
        this.appContext = appContext;
        notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** 清除聊天通知和计数 */
    public void reset() {
        notifyNum = 0;
        notificationManager.cancel(CHAT_NOTIFY_ID);
    }

    /**
     * 新消息的声音和震动；msg 可为 null。推送关闭时不提醒，2 秒内只提醒一次。
     */
    public void viberateAndPlayTone(EMMessage msg) {
        DBApi dbApi = DBApi.getInstance();
        if (!dbApi.isPushable(appContext)) {
            return;
        }
        if (System.currentTimeMillis() - lastNotifyTime < TONE_INTERVAL) {
            return;
        }
        // The timestamp is taken before the ringer check, so a call in silent mode still starts a
        // new two-second window. Example: calls at 0 ms and 1500 ms mean the second returns early,
        // while a third call at 2100 ms passes.
        lastNotifyTime = System.currentTimeMillis();
        AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            return;
        }
        if (dbApi.needVibrator(appContext)) {
            Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
            // Pattern: wait 0 ms, vibrate 180 ms, pause 80 ms, vibrate 120 ms; -1 plays it once
            // without repeating.
            vibrator.vibrate(new long[] {0, 180, 80, 120}, -1);
        }
        if (SharePreferenceUtils.getInstance().readBooleanPreference(appContext, "public_path", "APP_NEED_VOICE", true)) {
            // Created once and reused; getRingtone can return null, hence the check below.
            if (ringtone == null) {
                ringtone = RingtoneManager.getRingtone(appContext,
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }
            // A tone already playing is left to finish rather than restarted.
            if (ringtone != null && !ringtone.isPlaying()) {
                ringtone.play();
            }
        }
    }
}
