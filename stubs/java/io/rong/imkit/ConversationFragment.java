// Stand-in for the IM kit, which can't be had here: the chat body the kit supplies. Declared in
// the hosting activity's layout (<fragment android:name="io.rong.imkit.ConversationFragment">),
// it reads the conversation type (path segment 1) and targetId from the activity's intent Uri,
// lists the conversation's messages oldest first, and sends typed text.
package io.rong.imkit;

import android.app.Activity;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Each row is only a sender name over plain text here. Content that is not a TextMessage shows as
 * an empty text line. The kit's fragment also shows portraits and draws pictures, voice and other
 * message kinds.
 */
public class ConversationFragment extends Fragment
{
	private Conversation.ConversationType mType;
	private String mTargetId;
	private final List<Message> mMessages = new ArrayList<Message>();
	private MessageAdapter mAdapter;
	private EditText mInput;
	private boolean mShown;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Activity activity = getActivity();
		Uri uri = activity.getIntent().getData();

		mType = Conversation.ConversationType.valueOf(uri.getPathSegments().get(1).toUpperCase(Locale.US));
		mTargetId = uri.getQueryParameter("targetId");

		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);

		ListView list = new ListView(activity);
		list.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		mAdapter = new MessageAdapter();
		list.setAdapter(mAdapter);
		root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout bar = new LinearLayout(activity);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		mInput = new EditText(activity);
		bar.addView(mInput, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		Button send = new Button(activity);
		send.setText("Send");
		send.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				send();
			}
		});
		bar.addView(send, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		return root;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		mShown = true;
		RongIM.getInstance().addFragment(this);
		refresh();
	}

	@Override
	public void onPause()
	{
		mShown = false;
		RongIM.getInstance().removeFragment(this);
		super.onPause();
	}

	void onMessage(Message message)
	{
		if (message.getConversationType() == mType && TextUtils.equals(message.getTargetId(), mTargetId))
		{
			refresh();
		}
	}

	/**
	 * Reloads the messages and marks the conversation read, while shown.
	 */
	void refresh()
	{
		if (!mShown)
		{
			return;
		}
		RongIMClient client = RongIM.getInstance().getRongIMClient();
		client.clearMessagesUnreadStatus(mType, mTargetId);
		mMessages.clear();
		mMessages.addAll(client.getHistoryMessages(mType, mTargetId));
		mAdapter.notifyDataSetChanged();
	}

	private void send()
	{
		final String text = mInput.getText().toString();

		if (text.trim().length() == 0)
		{
			return;
		}
		mInput.setText("");
		RongIM.getInstance().sendMessage(mType, mTargetId, TextMessage.obtain(text), new RongIMClient.SendMessageCallback()
		{
			@Override
			public void onSuccess(Message message)
			{
				refresh();
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode)
			{
				// Not sent: give the text back.
				if (mInput.length() == 0)
				{
					mInput.setText(text);
				}
			}
		});
	}

	/**
	 * Name and portrait from the app's provider, else the info attached to the message.
	 */
	private UserInfo getSenderInfo(Message message)
	{
		UserInfo info = RongIM.getInstance().getUserInfo(message.getSenderUserId());

		if ((info == null || TextUtils.isEmpty(info.getName())) && message.getContent().getUserInfo() != null)
		{
			info = message.getContent().getUserInfo();
		}
		return info != null ? info : new UserInfo(message.getSenderUserId(), "", null);
	}

	private class MessageAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return mMessages.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mMessages.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			LinearLayout row = (LinearLayout) convertView;
			TextView name;
			TextView text;

			if (row == null)
			{
				row = new LinearLayout(parent.getContext());
				row.setOrientation(LinearLayout.VERTICAL);
				row.setPadding(16, 8, 16, 8);
				name = new TextView(parent.getContext());
				name.setTypeface(Typeface.DEFAULT_BOLD);
				text = new TextView(parent.getContext());
				row.addView(name);
				row.addView(text);
			}
			else
			{
				name = (TextView) row.getChildAt(0);
				text = (TextView) row.getChildAt(1);
			}

			Message message = mMessages.get(position);
			final UserInfo info = getSenderInfo(message);
			boolean own = TextUtils.equals(message.getSenderUserId(), RongIM.getInstance().getRongIMClient().getCurrentUserId());

			row.setGravity(own ? Gravity.RIGHT : Gravity.LEFT);
			name.setText(TextUtils.isEmpty(info.getName()) ? message.getSenderUserId() : info.getName());
			text.setText(message.getContent() instanceof TextMessage ? ((TextMessage) message.getContent()).getContent() : "");

			if (own)
			{
				name.setOnClickListener(null);
				name.setClickable(false);
			}
			else
			{
				// Only a tap on another user's name reaches the behavior listener here. The kit
				// also calls onMessageClick, onMessageLinkClick and the long-click callbacks,
				// which nothing here ever calls.
				name.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						RongIM.ConversationBehaviorListener listener = RongIM.getInstance().getConversationBehaviorListener();

						if (listener != null)
						{
							listener.onUserPortraitClick(getActivity(), mType, info);
						}
					}
				});
			}
			return row;
		}
	}
}
