// Stand-in for the Easemob chat SDK 2.x voice recorder: records AMR with Android's MediaRecorder into
// <files dir>/voice, sends the level 0..13 to the handler (as msg.what) every 100 ms while recording,
// and on stop answers the length in seconds or -1011 when nothing was recorded.
package com.easemob.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VoiceRecorder {

    /** Nothing was recorded (the recorder failed to stop or left no file), as without permission. */
    private static final int ERROR_NO_RECORDING = -1011;
    private static final int MAX_LEVEL = 13;

    private final Handler handler;
    private MediaRecorder recorder;
    private volatile boolean recording;
    private File file;
    private long startTime;

    public VoiceRecorder(Handler handler) {
        this.handler = handler;
    }

    /** Starts recording to a new file under appPath (the app's files dir when null); returns its path. */
    public String startRecording(String appPath, String toUser, Context context) {
        discardRecording();
        File dir = new File(appPath != null ? appPath : context.getFilesDir().getAbsolutePath(), "voice");
        dir.mkdirs();
        file = new File(dir, getVoiceFileName(toUser));
        try {
            // The file exists from the start; the recorder writes into it.
            file.createNewFile();
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setAudioChannels(1);
            recorder.setAudioSamplingRate(8000);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (IOException e) {
            discardRecording();
            file.delete();
            throw new IllegalStateException("cannot record to " + file, e);
        } catch (RuntimeException e) {
            discardRecording();
            file.delete();
            throw e;
        }
        recording = true;
        startTime = SystemClock.elapsedRealtime();
        final MediaRecorder levelSource = recorder;
        new Thread() {
            @Override
            public void run() {
                while (recording && levelSource == recorder) {
                    try {
                        int level = levelSource.getMaxAmplitude() * MAX_LEVEL / Short.MAX_VALUE;
                        handler.sendEmptyMessage(Math.max(0, Math.min(MAX_LEVEL, level)));
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    } catch (RuntimeException e) {
                        // Stopped meanwhile.
                        return;
                    }
                }
            }
        }.start();
        return file.getAbsolutePath();
    }

    /** Stops recording; the length in whole seconds, 0 when not recording, -1011 when nothing was recorded. */
    public int stopRecoding() {
        if (recorder == null) {
            return 0;
        }
        recording = false;
        MediaRecorder stopped = recorder;
        recorder = null;
        try {
            stopped.stop();
        } catch (RuntimeException e) {
            file.delete();
            return ERROR_NO_RECORDING;
        } finally {
            stopped.release();
        }
        if (!file.isFile()) {
            return ERROR_NO_RECORDING;
        }
        return (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
    }

    /** Stops the recording in progress, if any, and deletes its file. */
    public void discardRecording() {
        recording = false;
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Nothing was recorded yet.
        }
        recorder.release();
        recorder = null;
        file.delete();
    }

    public boolean isRecording() {
        return recording;
    }

    public String getVoiceFilePath() {
        return file == null ? null : file.getAbsolutePath();
    }

    public String getVoiceFileName(String user) {
        return user + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".amr";
    }
}
