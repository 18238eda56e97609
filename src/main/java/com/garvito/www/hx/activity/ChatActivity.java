/*
 * Shows a one-to-one chat with the account given in the userId extra, sends typed text and
 * refreshes when that account's messages arrive. initData finds the conversation and the login
 * avatar, and initViews sets the title, the send button and the adapter. onResume and onPause add
 * and remove the message listener. The inner adapter displays a snapshot array of the conversation
 * taken at each refresh. It uses separate received and sent layouts, shows a time header after
 * gaps of over five minutes, shows send status on sent rows, and makes voice bubbles play when
 * clicked. activityInstance exposes the open page to other code.
 */
package com.garvito.www.hx.activity;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylelio.utils.UILUtils;
import com.cylelio.utils.ViewHolderUtils;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessageListener;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.garvito.www.R;
import com.garvito.www.basic.BasicActivity;
import com.garvito.www.hx.User;
import com.garvito.www.hx.VoicePlayClickListener;
import com.garvito.www.hx.utils.UserUtils;

import java.util.Date;

/**
 * 单聊页面（chatType 为 CHATTYPE_SINGLE，userId 为对方的聊天账号）：显示与对方的会话，
 * 发送文字，收到对方的新消息时刷新
 */
public class ChatActivity extends BasicActivity implements View.OnClickListener {

	public static final int CHATTYPE_SINGLE = 1;
	/** 两条消息间隔超过该时间才再显示时间 */
	private static final long TIME_INTERVAL = 5 * 60 * 1000;

	/** 当前打开的聊天页面，关闭后为null */
	public static ChatActivity activityInstance = null;

	/**
	 * The other side's chat account from the userId extra; if the extra is missing this is null
	 * and chatWith always answers false.
	 */
	private String toChatUsername;
	private EMConversation conversation;
	private ListView mListView;
	private EditText mSendEt;
	private TextView mTitleTv;
	private MessageAdapter mAdapter;
	private String mLoginAvatar;

	/**
	 * Registered in onResume and removed in onPause, so new messages refresh the list only while
	 * this page is in front.
	 */
	private EMMessageListener mMessageListener = new EMMessageListener() {
		@Override
		public void onMessage(EMMessage message) {
			// 只处理对方发来的消息，回到主线程刷新
			if (chatWith(message.getFrom())) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Messages arriving while the page is visible are marked read at once.
						conversation.markAllMessagesAsRead();
						refreshSelectLast();
					}
				});
			}
		}
	};

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_chat;
	}

	@Override
	protected void findViews() {
		mListView = (ListView) findViewById(R.id.lv_chat);
		mSendEt = (EditText) findViewById(R.id.et_sendmessage);
		mTitleTv = (TextView) findViewById(R.id.tv_chat_title);
	}

	@Override
	protected void initData() {
		activityInstance = this;
		toChatUsername = getIntent().getStringExtra("userId");
		conversation = EMChatManager.getInstance().getConversationByType(toChatUsername,
				EMConversation.EMConversationType.Chat);
		User loginUser = getLoginUser();
		if (loginUser != null) {
			mLoginAvatar = loginUser.getAvatar();
		}
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		UserUtils.setUserNick(this, toChatUsername, mTitleTv);
		findViewById(R.id.tv_send).setOnClickListener(this);
		mAdapter = new MessageAdapter();
		mListView.setAdapter(mAdapter);
	}

	/**
	 * 是否正在和该用户聊天
	 */
	public boolean chatWith(String username) {
		return toChatUsername != null && toChatUsername.equals(username);
	}

	@Override
	protected void onResume() {
		super.onResume();
		EMChatManager.getInstance().addMessageListener(mMessageListener);
		// Returning to the page marks everything read and scrolls to the newest message.
		conversation.markAllMessagesAsRead();
		refreshSelectLast();
	}

	@Override
	protected void onPause() {
		super.onPause();
		EMChatManager.getInstance().removeMessageListener(mMessageListener);
		// Stops any voice still playing when the page leaves the foreground, whichever row started
		// it.
		if (VoicePlayClickListener.isPlaying && VoicePlayClickListener.currentPlayListener != null) {
			VoicePlayClickListener.currentPlayListener.stopPlayVoice();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only if it still points to this page, so closing an older ChatActivity does not
		// null out a newer one that replaced it.
		if (activityInstance == this) {
			activityInstance = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_send:
			sendText(mSendEt.getText().toString());
			break;
		}
	}

	/**
	 * 发送文本消息
	 */
	private void sendText(String content) {
		// Whitespace-only input is ignored; non-blank content is sent untrimmed.
		if (content.trim().length() == 0) {
			return;
		}
		final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.setChatType(EMMessage.ChatType.Chat);
		message.setReceipt(toChatUsername);
		message.addBody(new TextMessageBody(content));
		// 先加入会话显示，再发送，发送结果出来后刷新状态
		conversation.addMessage(message);
		mSendEt.setText("");
		refreshSelectLast();
		// Both outcomes refresh the list, and updateSendedView posts that work to the UI thread.
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {
				updateSendedView(message);
			}

			@Override
			public void onError(int code, String error) {
				updateSendedView(message);
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	private void updateSendedView(final EMMessage message) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (message.status == EMMessage.Status.FAIL) {
					// Error code -2001 gets its own message about invalid content; any other
					// failure shows the connection-failure toast.
					if (message.getError() == -2001) {
						toast(R.string.error_send_invalid_content);
					} else {
						toast(R.string.connect_failuer_toast);
					}
				}
				mAdapter.refresh();
			}
		});
	}

	private void refreshSelectLast() {
		mAdapter.refresh();
		// setSelection only runs when there is a row; with an empty list there is nothing to
		// scroll to.
		if (mAdapter.getCount() > 0) {
			mListView.setSelection(mAdapter.getCount() - 1);
		}
	}

	class MessageAdapter extends BaseAdapter {

		private static final int TYPE_RECEIVED = 0;
		private static final int TYPE_SENT = 1;
		// 会话的消息会在其他线程增加，显示用的是刷新时的快照
		private EMMessage[] messages = new EMMessage[0];

		public void refresh() {
			// Replaces the array in one assignment, so getCount and getItem always see the same
			// snapshot until the next refresh.
			messages = conversation.getAllMessages().toArray(new EMMessage[0]);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return messages.length;
		}

		@Override
		public EMMessage getItem(int position) {
			return messages[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Received messages use one layout and sent messages the other; getViewTypeCount of 2
			// lets the list recycle each kind separately.
			return getItem(position).direct == EMMessage.Direct.RECEIVE ? TYPE_RECEIVED : TYPE_SENT;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EMMessage message = getItem(position);
			boolean received = getItemViewType(position) == TYPE_RECEIVED;
			if (convertView == null) {
				// The list only hands back a recycled view of the same type, so a non-null
				// convertView already has the right layout.
				convertView = getLayoutInflater().inflate(received ? R.layout.item_chat_received : R.layout.item_chat_sent,
						parent, false);
			}
			TextView timeTv = ViewHolderUtils.get(convertView, R.id.tv_time);
			ImageView headIv = ViewHolderUtils.get(convertView, R.id.iv_userhead);
			ImageView voiceIv = ViewHolderUtils.get(convertView, R.id.iv_voice);
			TextView contentTv = ViewHolderUtils.get(convertView, R.id.tv_chatcontent);
			View bubble = ViewHolderUtils.get(convertView, R.id.ll_bubble);

			// 第一条或与上一条间隔较长时显示时间
			if (position == 0 || message.getMsgTime() - getItem(position - 1).getMsgTime() > TIME_INTERVAL) {
				timeTv.setText(DateFormat.format("MM-dd HH:mm", new Date(message.getMsgTime())));
				timeTv.setVisibility(View.VISIBLE);
			} else {
				timeTv.setVisibility(View.GONE);
			}

			if (received) {
				UserUtils.setUserAvatar(ChatActivity.this, message.getFrom(), headIv);
			} else {
				UILUtils.loadImg(mLoginAvatar, headIv, R.drawable.icon_contact_default_header);
				// The status view is looked up only for sent rows, since only that branch uses it;
				// its text is reset on each bind because rows are recycled.
				TextView statusTv = ViewHolderUtils.get(convertView, R.id.tv_status);
				if (message.status == EMMessage.Status.FAIL) {
					statusTv.setText("发送失败");
				} else if (message.status == EMMessage.Status.INPROGRESS) {
					statusTv.setText("发送中");
				} else {
					statusTv.setText("");
				}
			}

			if (message.getType() == EMMessage.Type.VOICE) {
				VoiceMessageBody voiceBody = (VoiceMessageBody) message.getBody();
				voiceIv.setVisibility(View.VISIBLE);
				// Reset because a recycled view may carry the selected state of a message that was
				// playing.
				voiceIv.setSelected(false);
				// Shows the length followed by an inch mark, e.g. length 7 gives the text ' 7"'.
				contentTv.setText(" " + voiceBody.getLength() + "\"");
				bubble.setOnClickListener(new VoicePlayClickListener(message, voiceIv, ChatActivity.this));
			} else {
				voiceIv.setVisibility(View.GONE);
				contentTv.setText(((TextMessageBody) message.getBody()).getMessage());
				// Clearing the listener and clickability stops a recycled voice bubble from
				// staying clickable on a text row.
				bubble.setOnClickListener(null);
				bubble.setClickable(false);
			}
			return convertView;
		}
	}

}
