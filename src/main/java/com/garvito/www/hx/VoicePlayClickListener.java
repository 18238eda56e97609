/*
 * Plays a voice message when its bubble is clicked, keeping the playing listener in static fields
 * so only one message plays at a time. onClick first stops whatever is playing. A click on the
 * same message ends there; a click on another message then calls playVoice, which prepares a
 * MediaPlayer and sets the static state. stopPlayVoice releases the player and clears that state,
 * whether it runs after a second click, on completion or on error.
 */
package com.garvito.www.hx;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.easemob.chat.EMMessage;
import com.easemob.chat.VoiceMessageBody;

import java.io.File;

/**
 * 语音消息的播放：点击播放，再点击或播放其它语音时停止。同一时间只播放一条。
 */
public class VoicePlayClickListener implements View.OnClickListener {
    /**
     * Both static fields are set together in playVoice and cleared together in stopPlayVoice, so
     * currentPlayListener is non-null whenever isPlaying is true.
     */
    public static boolean isPlaying = false;
    public static VoicePlayClickListener currentPlayListener = null;

    private final EMMessage message;
    private final ImageView voiceIconView;
    private final Activity activity;
    private MediaPlayer mediaPlayer;

    public VoicePlayClickListener(EMMessage message, ImageView voiceIconView, Activity activity) {
        this.message = message;
        this.voiceIconView = voiceIconView;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (isPlaying) {
            boolean same = currentPlayListener == this;
            currentPlayListener.stopPlayVoice();
            if (same) {
                return;
            }
        }
        playVoice(((VoiceMessageBody) message.getBody()).getLocalUrl());
    }

    public void playVoice(String filePath) {
        // A missing local file shows a toast and changes none of the playing state.
        if (!new File(filePath).exists()) {
            Toast.makeText(activity, "语音文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlayVoice();
                }
            });
            // Set only after prepare succeeds; a failure before this point goes to the catch
            // block, which calls stopPlayVoice and so also clears the static state.
            isPlaying = true;
            currentPlayListener = this;
            voiceIconView.setSelected(true);
            mediaPlayer.start();
        } catch (Exception e) {
            stopPlayVoice();
            Toast.makeText(activity, "语音播放失败", Toast.LENGTH_SHORT).show();
        }
    }

    public void stopPlayVoice() {
        voiceIconView.setSelected(false);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        isPlaying = false;
        currentPlayListener = null;
    }
}
