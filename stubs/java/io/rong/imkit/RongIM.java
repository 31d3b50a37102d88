// Stand-in for the IM kit, which can't be had here: the kit's entry point. It holds the client
// (connection + local store), the app's providers and listeners, the user info cache, and opens
// the chat screen (the app's activity for rong://<package>/conversation/<type>?targetId=&title=).
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RongIM
{
	public interface UserInfoProvider
	{
		UserInfo getUserInfo(String userId);
	}

	public interface ConversationBehaviorListener
	{
		boolean onMessageClick(Context context, View view, Message message);

		boolean onMessageLinkClick(String link);

		boolean onMessageLongClick(Context context, View view, Message message);

		boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

		boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);
	}

	private static RongIM sInstance;

	private final RongIMClient mClient = new RongIMClient();
	private final Map<String, UserInfo> mUserInfoCache = new HashMap<String, UserInfo>();
	private final List<ConversationFragment> mFragments = new ArrayList<ConversationFragment>();
	private Context mContext;
	private boolean mMessageAttachedUserInfo;
	private UserInfoProvider mUserInfoProvider;
	private boolean mCacheUserInfo;
	private ConversationBehaviorListener mConversationBehaviorListener;
	private RongIMClient.OnReceiveMessageListener mOnReceiveMessageListener;

	private RongIM()
	{
		mClient.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener()
		{
			@Override
			public boolean onReceived(Message message, int left)
			{
				// An open chat of this conversation refreshes (and marks it read) before the app
				// hears of the message.
				for (ConversationFragment fragment : new ArrayList<ConversationFragment>(mFragments))
				{
					fragment.onMessage(message);
				}
				return mOnReceiveMessageListener != null && mOnReceiveMessageListener.onReceived(message, left);
			}
		});
	}

	public static synchronized RongIM getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new RongIM();
		}
		return sInstance;
	}

	/**
	 * Here init only keeps the application context; the kit's init also reads the app key and
	 * starts its messaging service.
	 */
	public static void init(Context context)
	{
		getInstance().mContext = context.getApplicationContext();
	}

	public static RongIMClient connect(String token, RongIMClient.ConnectCallback callback)
	{
		RongIMClient client = getInstance().mClient;

		client.connect(token, callback);
		return client;
	}

	public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo)
	{
		getInstance().mUserInfoProvider = provider;
		getInstance().mCacheUserInfo = isCacheUserInfo;
	}

	public static void setConversationBehaviorListener(ConversationBehaviorListener listener)
	{
		getInstance().mConversationBehaviorListener = listener;
	}

	public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener)
	{
		getInstance().mOnReceiveMessageListener = listener;
	}

	public static void resetInputExtensionProvider(Conversation.ConversationType type, InputProvider.ExtendProvider[] providers)
	{
		// The chat sends text only: the extension providers are not shown.
	}

	public void setMessageAttachedUserInfo(boolean state)
	{
		mMessageAttachedUserInfo = state;
	}

	public RongIMClient getRongIMClient()
	{
		return mClient;
	}

	public void disconnect()
	{
		mClient.disconnect();
	}

	public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title)
	{
		Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon().appendPath("conversation").appendPath(type.name().toLowerCase(Locale.US)).appendQueryParameter("targetId", targetId).appendQueryParameter("title", title == null ? "" : title).build();
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);

		intent.setPackage(context.getPackageName());
		if (!(context instanceof Activity))
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public void startGroupChat(Context context, String groupId, String title)
	{
		startConversation(context, Conversation.ConversationType.GROUP, groupId, title);
	}

	/**
	 * Replaces the cached info of info.getUserId() and redraws open chats.
	 */
	public void refreshUserInfoCache(UserInfo info)
	{
		mUserInfoCache.put(info.getUserId(), info);
		for (ConversationFragment fragment : new ArrayList<ConversationFragment>(mFragments))
		{
			fragment.refresh();
		}
	}

	Context getContext()
	{
		return mContext;
	}

	/**
	 * From the cache, else from the app's provider (cached when asked to).
	 */
	UserInfo getUserInfo(String userId)
	{
		UserInfo info = mUserInfoCache.get(userId);

		if (info == null && mUserInfoProvider != null)
		{
			info = mUserInfoProvider.getUserInfo(userId);
			if (info != null && mCacheUserInfo)
			{
				mUserInfoCache.put(userId, info);
			}
		}
		return info;
	}

	ConversationBehaviorListener getConversationBehaviorListener()
	{
		return mConversationBehaviorListener;
	}

	void sendMessage(Conversation.ConversationType type, String targetId, TextMessage content, RongIMClient.SendMessageCallback callback)
	{
		String userId = mClient.getCurrentUserId();

		if (mMessageAttachedUserInfo && userId != null)
		{
			content.setUserInfo(getUserInfo(userId));
		}
		mClient.sendMessage(type, targetId, content, callback);
	}

	void addFragment(ConversationFragment fragment)
	{
		mFragments.add(fragment);
	}

	void removeFragment(ConversationFragment fragment)
	{
		mFragments.remove(fragment);
	}
}
