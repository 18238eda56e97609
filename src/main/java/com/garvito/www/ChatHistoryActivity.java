/*
 * Builds the chat list from the chat SDK's local conversations. refresh() keeps single and group
 * conversations that have messages, sorts them newest last message first, and fills two parallel
 * lists that the adapter reads by position. onResume registers a message listener, refreshes, and
 * broadcasts so the home page clears its new-message hint; onPause removes the listener, so
 * incoming messages only trigger refreshes while the page is in front. Tapping a row opens
 * ChatActivity with that row's conversation key.
 */
package com.garvito.www;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylelio.utils.ViewHolderUtils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessageListener;
import com.easemob.chat.TextMessageBody;
import com.garvito.www.basic.BasicActivity;
import com.garvito.www.hx.activity.ChatActivity;
import com.garvito.www.hx.utils.UserUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息中心：单聊和群聊会话列表，最新的在前，点击进入聊天
 */
public class ChatHistoryActivity extends BasicActivity {

	/** 本页面显示在最前时为true，此时首页不再提示新消息 */
	public static boolean isActive = false;

	private ListView mListView;
	private ConversationAdapter mAdapter;
	/**
	 * mUsernames and mConversations are index-aligned: position i in one belongs to position i in
	 * the other. refresh() rebuilds both together.
	 */
	private ArrayList<String> mUsernames = new ArrayList<String>();
	private ArrayList<EMConversation> mConversations = new ArrayList<EMConversation>();

	private EMMessageListener mMessageListener = new EMMessageListener() {
		@Override
		public void onMessage(EMMessage message) {
			// refresh() rewrites the lists and calls notifyDataSetChanged, so it is posted to the
			// UI thread instead of running inside the callback.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refresh();
				}
			});
		}
	};

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_chat_history;
	}

	@Override
	protected void findViews() {
		mListView = (ListView) findViewById(R.id.lv_conversation);
		mListView.setEmptyView(findViewById(R.id.tv_empty));
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		mAdapter = new ConversationAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ChatHistoryActivity.this, ChatActivity.class);
				intent.putExtra("chatType", ChatActivity.CHATTYPE_SINGLE);
				// The key taken from mUsernames at the clicked position is passed as userId, and
				// the chat type passed here is always single.
				intent.putExtra("userId", mUsernames.get(position));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActive = true;
		// The listener is added before the first refresh, so a message that arrives during or
		// after it triggers another rebuild.
		EMChatManager.getInstance().addMessageListener(mMessageListener);
		refresh();
		// 通知首页清除新消息提示
		sendBroadcast(new Intent("notification_chat_resume"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		isActive = false;
		// Removing the same listener instance stops refreshes while the page is not in front.
		EMChatManager.getInstance().removeMessageListener(mMessageListener);
	}

	/**
	 * 读取有消息的单聊和群聊会话，按最后一条消息的时间倒序
	 */
	private void refresh() {
		Map<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
		final Map<String, Long> lastTimes = new HashMap<String, Long>();
		ArrayList<String> usernames = new ArrayList<String>();
		for (Map.Entry<String, EMConversation> entry : conversations.entrySet()) {
			EMConversation conversation = entry.getValue();
			// Chat rooms are skipped. Empty conversations are skipped too, because getLastMessage
			// reads the last element and needs a non-empty list.
			if (conversation.getType() != EMConversation.EMConversationType.ChatRoom
					&& !conversation.getAllMessages().isEmpty()) {
				usernames.add(entry.getKey());
				lastTimes.put(entry.getKey(), getLastMessage(conversation).getMsgTime());
			}
		}
		Collections.sort(usernames, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				// The arguments are swapped to sort in descending order: last times of 100 for A
				// and 200 for B put B before A.
				return lastTimes.get(rhs).compareTo(lastTimes.get(lhs));
			}
		});
		mUsernames.clear();
		mConversations.clear();
		for (int i = 0; i < usernames.size(); i++) {
			mUsernames.add(usernames.get(i));
			// Each conversation is looked up by key in the same map snapshot, so both lists follow
			// the sorted order.
			mConversations.add(conversations.get(usernames.get(i)));
		}
		mAdapter.notifyDataSetChanged();
	}

	/** 群名称，已不在群组列表中时为群id */
	private String getGroupName(String groupId) {
		// Scans the group list linearly. A group that is not found falls back to showing its id.
		for (EMGroup group : EMGroupManager.getInstance().getAllGroups()) {
			if (group.getGroupId().equals(groupId)) {
				return group.getGroupName();
			}
		}
		return groupId;
	}

	private EMMessage getLastMessage(EMConversation conversation) {
		List<EMMessage> messages = conversation.getAllMessages();
		// Precondition: the message list is non-empty, which refresh() ensures for every listed
		// conversation.
		return messages.get(messages.size() - 1);
	}

	class ConversationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mUsernames.size();
		}

		@Override
		public EMConversation getItem(int position) {
			return mConversations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_chat_history, parent, false);
			}
			ImageView avatarIv = ViewHolderUtils.get(convertView, R.id.iv_avatar);
			TextView nameTv = ViewHolderUtils.get(convertView, R.id.tv_name);
			TextView timeTv = ViewHolderUtils.get(convertView, R.id.tv_time);
			TextView messageTv = ViewHolderUtils.get(convertView, R.id.tv_message);
			TextView unreadTv = ViewHolderUtils.get(convertView, R.id.tv_unread);

			EMConversation conversation = getItem(position);
			// Group rows get the group name and a fixed default avatar. Every other type loads the
			// nick and avatar for the user key.
			if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
				nameTv.setText(getGroupName(mUsernames.get(position)));
				avatarIv.setImageResource(R.drawable.icon_contact_default_header);
			} else {
				UserUtils.setUserNickAndHeader(ChatHistoryActivity.this, mUsernames.get(position), avatarIv, nameTv);
			}
			EMMessage lastMessage = getLastMessage(conversation);
			timeTv.setText(DateFormat.format("MM-dd HH:mm", new Date(lastMessage.getMsgTime())));
			// Voice messages show a placeholder, and every other type is read as a text body.
			if (lastMessage.getType() == EMMessage.Type.VOICE) {
				messageTv.setText("[语音]");
			} else {
				messageTv.setText(((TextMessageBody) lastMessage.getBody()).getMessage());
			}
			int unread = conversation.getUnreadMsgCount();
			// The badge is hidden explicitly when nothing is unread, because a recycled row may
			// still show an earlier count.
			if (unread > 0) {
				unreadTv.setText(String.valueOf(unread));
				unreadTv.setVisibility(View.VISIBLE);
			} else {
				unreadTv.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

}
