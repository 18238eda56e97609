/*
 * Lets a driver refuse an order by picking one of three preset reasons, typing a free-text reason,
 * or holding a row to record a voice note, then submitting the choice to the server. mFlag holds
 * the current choice; it drives both the radio-style highlighting and what commit sends. mLastFlag
 * remembers that choice before recording, so a failed or cancelled recording can restore it. A
 * recorded note goes to the order's customer as a chat voice message through SendMessageHandle and
 * sendMsgInBackground, while commit calls driverCancelorder. initViews reads mOrderBean and the
 * views, so initData and findViews must run before it.
 */
package com.garvito.www;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMConversation.EMConversationType;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.chat.EMMessage.Type;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.util.VoiceRecorder;
import com.cylelio.utils.JsonUtils.Result;
import com.cylelio.volley.VolleyCallBack;
import com.garvito.www.api.Api;
import com.garvito.www.api.DBApi;
import com.garvito.www.basic.BasicActivity;
import com.garvito.www.bean.OrderBean;
import com.garvito.www.hx.User;
import com.garvito.www.hx.UserDao;
import com.garvito.www.hx.VoicePlayClickListener;
import com.garvito.www.hx.helper.NotificationHelper;
import com.garvito.www.hx.utils.CommonUtils;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 拒绝接单理由界面
 */
public class RefuseReasonActivity extends BasicActivity {

    public static final int RESULTCODE_REFUSE = 0x1;

    // 容量已满
    private static final int FULL = 0x2;
    // 没有时间
    private static final int NOTIME = 0x3;
    // 现在比较忙
    private static final int BUSY = 0x4;
    // 其它
    private static final int OTHER = 0x5;
    // 语音拒绝
    private static final int VOICE = 0x6;

    // 提交
    private TextView mCommitTv;
    // 容量已满
    private TextView mHasFull;
    // 没有时间
    private TextView mNoTime;
    // 现在比较忙
    private TextView mBusy;
    // 其它
    private TextView mOther;

    // 录音提示
    private TextView mRecordingHint;
    /**
     * Free-text reason input, visible only while the Other option is active.
     */
    private EditText mRefuseReasonEt;

    /**
     * Current choice: FULL, NOTIME, BUSY, OTHER or VOICE, or 0 when nothing is chosen; commit
     * treats 0 as no reason given.
     */
    private int mFlag;
    // 录音前选中的拒绝选项，取消录音后恢复
    private int mLastFlag;
    /**
     * True while Other is chosen. It alone sets Other's highlight in setRadioSelected, so callers
     * update it before that call.
     */
    private boolean hasOtherReason;
    /**
     * Reason text built by commit and passed to driverCancelorder.
     */
    private String mReason;
    /**
     * Order being refused, read from the launching intent. Its order id goes to the server, and
     * its customer uid names the chat partner and the voice file.
     */
    private OrderBean mOrderBean;
    private LinearLayout mVoicell;

    /**
     * Records voice notes and sends frame indexes to its handler for the recording animation.
     */
    private VoiceRecorder mVoiceRecorder;
    private WakeLock mWakeLock;

    /**
     * Recording animation frames, looked up by msg.what in IcImageHandler; they are static so the
     * static handler can reach them.
     */
    private static Drawable[] mIcImages;
    private static ImageView mRecodeIv;

    /**
     * Chat conversation with the order's customer; the voice message is added to it before
     * sending.
     */
    private EMConversation conversation;

    /**
     * Progress dialog shown while the refusal request runs; both callback branches close it.
     */
    private ProgressDialog pd;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_refuse_reason;
    }

    /**
     * Highlights the preset that matches option and stores option in mFlag. Other's highlight
     * follows hasOtherReason rather than option. For example, VOICE with hasOtherReason false
     * clears all four highlights.
     */
    private void setRadioSelected(int option) {
        mHasFull.setSelected(option == FULL);
        mNoTime.setSelected(option == NOTIME);
        mBusy.setSelected(option == BUSY);
        mOther.setSelected(hasOtherReason);
        mFlag = option;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Needs mOrderBean already set by initData.
        conversation = EMChatManager.getInstance().getConversationByType(mOrderBean.getCustomerUid(), EMConversationType.Chat);
        // The handler refers to the activity only through a weak reference.
        mVoiceRecorder = new VoiceRecorder(new IcImageHandler(this));
        // Press-and-hold on the voice row drives recording through PressToSpeakListen.
        mVoicell.setOnTouchListener(new PressToSpeakListen());
        mHasFull.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each preset clears hasOtherReason before selecting, so Other loses its highlight
                // and the editor hides.
                hasOtherReason = false;
                setRadioSelected(FULL);
                mRefuseReasonEt.setVisibility(hasOtherReason ? View.VISIBLE : View.GONE);

            }
        });

        mNoTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hasOtherReason = false;
                setRadioSelected(NOTIME);
                mRefuseReasonEt.setVisibility(hasOtherReason ? View.VISIBLE : View.GONE);
            }
        });

        mBusy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hasOtherReason = false;
                setRadioSelected(BUSY);
                mRefuseReasonEt.setVisibility(hasOtherReason ? View.VISIBLE : View.GONE);
            }
        });

        mOther.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Other toggles, so a second tap hides the editor again and leaves nothing chosen.
                hasOtherReason = !hasOtherReason;
                // Zero means nothing is chosen, so commit then asks for a reason.
                setRadioSelected(hasOtherReason ? OTHER : 0);
                mRefuseReasonEt.setVisibility(hasOtherReason ? View.VISIBLE : View.GONE);
            }
        });

        mCommitTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取拒绝理由
                if (mFlag == FULL) {
                    // Preset reasons send the option's own label text.
                    mReason = mHasFull.getText().toString().trim();
                    driverCancelorder(mReason, mOrderBean.getOrderId());
                } else if (mFlag == NOTIME) {
                    mReason = mNoTime.getText().toString().trim();
                    driverCancelorder(mReason, mOrderBean.getOrderId());
                } else if (mFlag == BUSY) {
                    mReason = mBusy.getText().toString().trim();
                    driverCancelorder(mReason, mOrderBean.getOrderId());
                } else if (mFlag == OTHER) {
                    // Text is trimmed before the empty check, so whitespace-only input is rejected
                    // like empty input.
                    mReason = mRefuseReasonEt.getText().toString().trim();
                    if (TextUtils.isEmpty(mReason)) {
                        toast("拒绝订单原因不能为空");
                    } else {
                        driverCancelorder(mReason, mOrderBean.getOrderId());
                    }
                } else if (mFlag == VOICE) {
                    // A voice refusal sends this fixed reason string; the recording itself was
                    // already sent as a chat message.
                    mReason = "RS@语音拒绝";
                    driverCancelorder(mReason, mOrderBean.getOrderId());
                } else {
                    // Reached when mFlag is 0, for example after Other was toggled off.
                    toast("拒绝订单原因不能为空");
                }
            }
        });
    }

    private void driverCancelorder(String refuseReason, String orderId) {
        // A new dialog is made for each request, and touching outside it does not dismiss it.
        pd = new ProgressDialog(RefuseReasonActivity.this);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage("正在拒绝...");
        pd.show();
        // The response is parsed into a single OrderBean object.
        Api.getInstance().getDriverCancelOrder(orderId, refuseReason, new VolleyCallBack<OrderBean>(OrderBean.class, VolleyCallBack.OBJ) {

            @Override
            public void onCallBack(Result<OrderBean> result) {
                // Only Result.OK counts as success. It closes the dialog, broadcasts the
                // returned order under "REFUSEORDER" with action "REFUSEREASON", clears order
                // notifications and closes with no transition. Any other code closes the dialog
                // and toasts errorMsg.
                if (Result.OK == result.errorCode) {
                    pd.cancel();
                    OrderBean data = result.getData();
                    Toast.makeText(getApplicationContext(), "发送拒绝原因成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent("REFUSEREASON");
                    intent.putExtra("REFUSEORDER", data);
                    sendBroadcast(intent);
                    NotificationHelper.cancelAllOrdernotify(getApplicationContext());
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    pd.cancel();
                    toast(result.errorMsg);
                }
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers the REFUSEREASON action through the base class each time the screen resumes.
        registEvent(new String[] { "REFUSEREASON" });
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // The order arrives under REFUSE_REASON_KEY; with no intent, mOrderBean stays null.
            mOrderBean = intent.getParcelableExtra("REFUSE_REASON_KEY");
        }
    }

    @Override
    public User getLoginUser() {
        // Looks up the logged-in user by the stored login user code.
        return new UserDao(this).getContactByUserCode(DBApi.getInstance().readLoginUserCode(this));
    }

    @Override
    protected void findViews() {
        mCommitTv = (TextView) findViewById(R.id.tv_commit);
        mHasFull = (TextView) findViewById(R.id.rl_has_full);
        mNoTime = (TextView) findViewById(R.id.rl_no_time);
        mBusy = (TextView) findViewById(R.id.rl_busy);
        mOther = (TextView) findViewById(R.id.rl_other);
        mRefuseReasonEt = (EditText) findViewById(R.id.et_refuse);
        // 语音控件需要初始化的变量
        mRecodeIv = (ImageView) findViewById(R.id.iv_record);
        // 录音提示
        mRecordingHint = (TextView) findViewById(R.id.tv_recording_hint);
        mVoicell = (LinearLayout) findViewById(R.id.ll_voice);
        // 保持屏幕在录制时不黑屏
        mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");
        // Index i holds frame i+1, so msg.what 0 shows the first frame and 13 the last.
        mIcImages = new Drawable[] { getResources().getDrawable(R.drawable.record_animate_01), getResources().getDrawable(R.drawable.record_animate_02), getResources().getDrawable(R.drawable.record_animate_03), getResources().getDrawable(R.drawable.record_animate_04),
                getResources().getDrawable(R.drawable.record_animate_05), getResources().getDrawable(R.drawable.record_animate_06), getResources().getDrawable(R.drawable.record_animate_07), getResources().getDrawable(R.drawable.record_animate_08),
                getResources().getDrawable(R.drawable.record_animate_09), getResources().getDrawable(R.drawable.record_animate_10), getResources().getDrawable(R.drawable.record_animate_11), getResources().getDrawable(R.drawable.record_animate_12),
                getResources().getDrawable(R.drawable.record_animate_13), getResources().getDrawable(R.drawable.record_animate_14), };
    }

    /**
     * Turns press, drag and release on the voice row into starting a recording, showing the cancel
     * hint, and stopping or discarding the recording.
     */
    class PressToSpeakListen implements View.OnTouchListener {
        @SuppressLint("Wakelock")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // performClick keeps accessibility click handling in step with this custom touch
                // handling.
                v.performClick();
                // Recording needs external storage. Without it the choice is left unchanged and
                // returning false ends the gesture.
                if (!CommonUtils.isExitsSdcard()) {
                    String st4 = getResources().getString(R.string.Send_voice_need_sdcard_support);
                    toast(st4);
                    return false;
                }
                // Saves the previous choice before switching to VOICE, so resetRefuseOption can
                // bring it back.
                hasOtherReason = false;
                mLastFlag = mFlag;
                setRadioSelected(VOICE);
                mRefuseReasonEt.setVisibility(hasOtherReason ? View.VISIBLE : View.GONE);
                try {
                    v.setPressed(true);
                    // The wake lock is held only while recording. Every failure path below,
                    // ACTION_UP and any other action release it, checking isHeld first.
                    mWakeLock.acquire();
                    // Stops any voice message that is playing, so playback and recording do not
                    // overlap.
                    if (VoicePlayClickListener.isPlaying)
                        VoicePlayClickListener.currentPlayListener.stopPlayVoice();
                    mRecordingHint.setText(getString(R.string.move_up_to_cancel));
                    mRecordingHint.setBackgroundColor(Color.TRANSPARENT);
                    mVoiceRecorder.startRecording(null, mOrderBean.getCustomerUid(), getApplicationContext());
                } catch (Exception e) {
                    e.printStackTrace();
                    v.setPressed(false);
                    if (mWakeLock.isHeld())
                        mWakeLock.release();
                    if (mVoiceRecorder != null)
                        mVoiceRecorder.discardRecording();
                    toast(R.string.recoding_fail);
                    return false;
                }

                // Returning true keeps the later MOVE and UP events coming to this listener.
                return true;
            case MotionEvent.ACTION_MOVE: {
                v.performClick();
                // A negative y means the finger is above the row, which marks the recording for
                // cancel on release.
                if (event.getY() < 0) {
                    mRecordingHint.setText(getString(R.string.release_to_cancel));
                    mRecordingHint.setBackgroundResource(R.drawable.recording_text_hint_bg);
                } else {
                    mRecordingHint.setText(getString(R.string.move_up_to_cancel));
                    mRecordingHint.setBackgroundColor(Color.TRANSPARENT);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                v.performClick();
                v.setPressed(false);
                if (mWakeLock.isHeld())
                    mWakeLock.release();
                // Release above the row discards the recording; release inside stops it and tries
                // to send it.
                if (event.getY() < 0) {
                    mVoiceRecorder.discardRecording();
                    // Shows the earlier refusal choice again after a cancelled recording.
                    resetRefuseOption();
                } else {
                    String st1 = getResources().getString(R.string.Recording_without_permission);
                    String st2 = getResources().getString(R.string.The_recording_time_is_too_short);
                    String st3 = getResources().getString(R.string.send_failure_please);
                    try {
                        // A positive length is the recorded duration and is sent. -1011 shows the
                        // permission message. Zero and any other value show the too-short message.
                        // With nothing sent, the earlier refusal choice shows again.
                        int length = mVoiceRecorder.stopRecoding();
                        if (length > 0) {
                            // After a send, mFlag stays VOICE, so the next commit submits the
                            // voice refusal reason.
                            sendVoice(mVoiceRecorder.getVoiceFilePath(), mVoiceRecorder.getVoiceFileName(mOrderBean.getCustomerUid()), Integer.toString(length), false);
                        } else if (length == -1011) {
                            toast(st1);
                            resetRefuseOption();
                        } else {
                            toast(st2);
                            resetRefuseOption();
                        }
                    } catch (Exception e) {
                        toast(st3);
                        resetRefuseOption();
                    }
                }
                return true;
            // Any other action, such as a cancel, throws away the current recording, lets the
            // screen sleep and shows the earlier refusal choice again.
            default:
                if (mWakeLock.isHeld())
                    mWakeLock.release();
                if (mVoiceRecorder != null)
                    mVoiceRecorder.discardRecording();
                resetRefuseOption();
                return false;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any exception from the recorder is swallowed here.
        try {
            // 离开界面时若正在录音，丢弃录音
            if (mVoiceRecorder.isRecording()) {
                mVoiceRecorder.discardRecording();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 取消录音后恢复之前选中的拒绝选项
     */
    private void resetRefuseOption() {
        // mLastFlag holds the choice from before recording. Other needs hasOtherReason set back to
        // true to regain its highlight and editor. The presets and 0 leave it false, as
        // ACTION_DOWN cleared it. The default case also restores VOICE if an earlier note was
        // sent.
        switch (mLastFlag) {
        case FULL:
            setRadioSelected(FULL);
            break;
        case NOTIME:
            setRadioSelected(NOTIME);
            break;
        case BUSY:
            setRadioSelected(BUSY);
            break;
        case OTHER:
            hasOtherReason = true;
            setRadioSelected(OTHER);
            break;
        default:
            setRadioSelected(mLastFlag);
            break;
        }
        mRefuseReasonEt.setVisibility(hasOtherReason ? View.VISIBLE : View.GONE);
    }

    /**
     * 发送拒绝订单语音
     */
    private void sendVoice(String filePath, String fileName, String length, boolean isResend) {
        // A missing file sends nothing and gives no feedback.
        if (!(new File(filePath).exists())) {
            return;
        }
        try {
            final EMMessage message = EMMessage.createSendMessage(Type.VOICE);
            message.setChatType(ChatType.Chat);
            // These attributes tie the message to the order through the FROM_ORDER flag and the
            // order id.
            message.setAttribute("FROM_ORDER", true);
            message.setAttribute("ORDER_ID", mOrderBean.getOrderId());
            message.setReceipt(mOrderBean.getCustomerUid());
            // length was made by Integer.toString of the recorded duration, so parsing gives that
            // duration back.
            int len = Integer.parseInt(length);
            VoiceMessageBody body = new VoiceMessageBody(new File(filePath), len);
            message.addBody(body);

            message.setAttribute("em_robot_message", true);

            // The message is added to the local conversation before it is sent.
            conversation.addMessage(message);

            SendMessageHandle sendMessageHandle = new SendMessageHandle();
            // A Handler made with no looper argument runs on the creating thread, which here is
            // the UI thread from the touch callback.
            sendMessageHandle.sendMessage(sendMessageHandle.obtainMessage(0, message));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void sendMsgInBackground(final EMMessage message) {
        // Both success and error go to updateSendedView, which decides what to show from
        // message.status.
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

            @Override
            public void onSuccess() {
                updateSendedView(message);
            }

            @Override
            public void onError(int code, String error) {
                updateSendedView(message);
                Log.e("onError", code + ";" + error);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });

    }

    private void updateSendedView(final EMMessage message) {
        // Toasts must be shown on the UI thread, so the check is posted there.
        runOnUiThread(new Runnable() {
            public void run() {
                // Other statuses show nothing. A failure with error -2001 shows the
                // invalid-content message, and any other failure shows the connection message.
                if (message.status == EMMessage.Status.SUCCESS) {
                    toast("语音录制完成");
                } else if (message.status == EMMessage.Status.FAIL) {
                    if (message.getError() == -2001) {
                        toast(R.string.error_send_invalid_content);
                    } else {
                        toast(R.string.connect_failuer_toast);
                    }
                }
            }
        });
    }

    /**
     * Static and holding the activity only weakly, so a pending message does not keep the activity
     * alive.
     */
    public static class IcImageHandler extends Handler {

        WeakReference<RefuseReasonActivity> mActivity;

        IcImageHandler(RefuseReasonActivity ac) {
            mActivity = new WeakReference<RefuseReasonActivity>(ac);
        }

        @Override
        public void handleMessage(Message msg) {
            // msg.what picks the animation frame and must be 0 to 13.
            mRecodeIv.setImageDrawable(mIcImages[msg.what]);

        }
    }
    
    /**
     * Sends the message in msg.obj.
     */
    public class SendMessageHandle extends Handler{
        /**
         * Runs on the handler's looper and hands the message to sendMsgInBackground.
         */
        @Override
        public void handleMessage(Message msg) {
            sendMsgInBackground((EMMessage) msg.obj);
        }
     }
}
