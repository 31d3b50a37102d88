// Stand-in for the IM kit, which can't be had here: the client side of the chat. It connects to
// the chat server (service.example/im/...) with the user's IM token, polls it for new messages,
// sends text messages, and keeps the local conversation store (in memory, one entry per
// conversation type + target id).
package io.rong.imlib;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RongIM creates this client with new here, while the kit's RongIMClient is reached through its
 * own getInstance.
 */
public class RongIMClient
{
	/**
	 * Time between two asks for new messages while connected.
	 */
	public static final long POLL_INTERVAL_MS = 2000;

	/**
	 * Messages come by plain HTTP polling every POLL_INTERVAL_MS here, while the kit keeps a
	 * long-lived connection that pushes messages as they arrive.
	 */
	private static final String SERVER = "http://service.example/im/";

	public interface ConnectCallback
	{
		void onTokenIncorrect();

		void onSuccess(String userId);

		void onError(RongIMClient.ErrorCode errorCode);
	}

	public enum ErrorCode
	{
		NETWORK_ERROR,
		SERVER_ERROR,
		NOT_CONNECTED
	}

	public interface OnReceiveMessageListener
	{
		boolean onReceived(Message message, int left);
	}

	public interface SendMessageCallback
	{
		void onSuccess(Message message);

		void onError(RongIMClient.ErrorCode errorCode);
	}

	/**
	 * Entries live only in memory, so conversations and unread counts are lost when the process
	 * ends, unlike the kit, which keeps them in an on-device database.
	 */
	private static class Entry
	{
		Conversation.ConversationType type;
		String targetId;
		final List<Message> messages = new ArrayList<Message>();
		int unread;
		long receivedTime;
	}

	/**
	 * Most recently updated conversation first.
	 */
	private final LinkedList<Entry> mStore = new LinkedList<Entry>();
	private String mToken;
	private String mUserId;
	/**
	 * Bumped by connect and disconnect; the connect/poll thread of an older generation stops.
	 */
	private volatile int mGeneration;
	private Thread mPollThread;
	private OnReceiveMessageListener mListener;

	/**
	 * Asks the server who the token belongs to, answers on the main thread, then polls for new
	 * messages until disconnect.
	 */
	public void connect(final String token, final ConnectCallback callback)
	{
		final int generation;
		Thread thread;

		synchronized (this)
		{
			generation = stop();
			thread = new Thread("im-poll")
			{
				@Override
				public void run()
				{
					String userId = null;
					ErrorCode error = null;

					try
					{
						HttpURLConnection c = open("connect?token=" + encode(token));
						int code = c.getResponseCode();

						if (code == HttpURLConnection.HTTP_OK)
						{
							userId = new JSONObject(read(c)).getString("userId");
						}
						else if (code != HttpURLConnection.HTTP_UNAUTHORIZED)
						{
							error = ErrorCode.SERVER_ERROR;
						}
						c.disconnect();
					}
					catch (IOException e)
					{
						error = ErrorCode.NETWORK_ERROR;
					}
					catch (JSONException e)
					{
						error = ErrorCode.SERVER_ERROR;
					}

					synchronized (RongIMClient.this)
					{
						if (generation != mGeneration)
						{
							return;
						}
						if (userId != null)
						{
							mToken = token;
							mUserId = userId;
						}
					}

					final String id = userId;
					final ErrorCode err = error;

					post(new Runnable()
					{
						@Override
						public void run()
						{
							if (generation != mGeneration)
							{
								return;
							}
							if (id != null)
							{
								callback.onSuccess(id);
							}
							else if (err != null)
							{
								callback.onError(err);
							}
							else
							{
								callback.onTokenIncorrect();
							}
						}
					});

					while (id != null && generation == mGeneration)
					{
						fetch(token, generation);

						try
						{
							Thread.sleep(POLL_INTERVAL_MS);
						}
						catch (InterruptedException e)
						{
							return;
						}
					}
				}
			};
			mPollThread = thread;
		}
		thread.start();
	}

	/**
	 * Stops polling; the local store stays usable.
	 */
	public synchronized void disconnect()
	{
		stop();
	}

	private synchronized int stop()
	{
		mGeneration++;
		if (mPollThread != null)
		{
			mPollThread.interrupt();
			mPollThread = null;
		}
		mToken = null;
		mUserId = null;
		return mGeneration;
	}

	/**
	 * The uid the server gave for the token, or null when not connected.
	 */
	public synchronized String getCurrentUserId()
	{
		return mUserId;
	}

	public synchronized void setOnReceiveMessageListener(OnReceiveMessageListener listener)
	{
		mListener = listener;
	}

	private void fetch(String token, final int generation)
	{
		try
		{
			HttpURLConnection c = open("fetch?token=" + encode(token));

			if (c.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				JSONArray array = new JSONArray(read(c));

				for (int i = 0; i < array.length(); i++)
				{
					JSONObject o = array.getJSONObject(i);
					final Message message = toMessage(o, Conversation.ConversationType.valueOf(o.getString("type")), o.getString("targetId"));
					final int left = array.length() - 1 - i;

					synchronized (this)
					{
						if (generation != mGeneration)
						{
							return;
						}
						store(message, true);
					}

					post(new Runnable()
					{
						@Override
						public void run()
						{
							OnReceiveMessageListener listener;

							synchronized (RongIMClient.this)
							{
								listener = mListener;
							}
							if (generation == mGeneration && listener != null)
							{
								listener.onReceived(message, left);
							}
						}
					});
				}
			}
			c.disconnect();
		}
		catch (IOException e)
		{
			// Tried again at the next poll.
		}
		catch (JSONException e)
		{
		}
	}

	/**
	 * Posts a text message to the server on a background thread and stores the message the
	 * server returns as the user's own (not unread). The callback runs on the main thread.
	 */
	public void sendMessage(final Conversation.ConversationType type, final String targetId, final TextMessage content, final SendMessageCallback callback)
	{
		// Only a TextMessage can be sent here; the kit's sendMessage takes any MessageContent.
		final String token;

		synchronized (this)
		{
			token = mToken;
		}

		new Thread("im-send")
		{
			@Override
			public void run()
			{
				Message message = null;
				ErrorCode error = ErrorCode.NOT_CONNECTED;

				if (token != null)
				{
					UserInfo sender = content.getUserInfo();

					try
					{
						StringBuilder form = new StringBuilder();
						field(form, "token", token);
						field(form, "type", type.name());
						field(form, "targetId", targetId);
						field(form, "content", content.getContent());
						field(form, "extra", content.getExtra());
						field(form, "senderName", sender == null ? null : sender.getName());
						field(form, "senderPortrait", sender == null || sender.getPortraitUri() == null ? null : sender.getPortraitUri().toString());

						HttpURLConnection c = open("send");
						c.setRequestMethod("POST");
						c.setDoOutput(true);
						c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = c.getOutputStream();
						out.write(form.toString().getBytes("UTF-8"));
						out.close();

						if (c.getResponseCode() == HttpURLConnection.HTTP_OK)
						{
							message = toMessage(new JSONObject(read(c)), type, targetId);
							store(message, false);
						}
						else
						{
							error = ErrorCode.SERVER_ERROR;
						}
						c.disconnect();
					}
					catch (IOException e)
					{
						error = ErrorCode.NETWORK_ERROR;
					}
					catch (JSONException e)
					{
						error = ErrorCode.SERVER_ERROR;
					}
				}

				final Message sent = message;
				final ErrorCode err = error;

				post(new Runnable()
				{
					@Override
					public void run()
					{
						if (callback == null)
						{
							return;
						}
						if (sent != null)
						{
							callback.onSuccess(sent);
						}
						else
						{
							callback.onError(err);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * New list of snapshots, most recently updated first.
	 */
	public synchronized List<Conversation> getConversationList()
	{
		List<Conversation> list = new ArrayList<Conversation>();

		for (Entry e : mStore)
		{
			list.add(new Conversation(e.type, e.targetId, e.messages.get(e.messages.size() - 1), e.receivedTime, e.unread));
		}
		return list;
	}

	/**
	 * Messages of one conversation, oldest first.
	 */
	public synchronized List<Message> getHistoryMessages(Conversation.ConversationType type, String targetId)
	{
		Entry e = find(type, targetId);

		return e == null ? new ArrayList<Message>() : new ArrayList<Message>(e.messages);
	}

	public synchronized boolean clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId)
	{
		Entry e = find(type, targetId);

		if (e == null)
		{
			return false;
		}
		e.unread = 0;
		return true;
	}

	public synchronized boolean removeConversation(Conversation.ConversationType type, String targetId)
	{
		Entry e = find(type, targetId);

		return e != null && mStore.remove(e);
	}

	/**
	 * Removes all the conversations.
	 */
	public synchronized boolean clearConversations()
	{
		mStore.clear();
		return true;
	}

	public synchronized int getTotalUnreadCount()
	{
		int count = 0;

		for (Entry e : mStore)
		{
			count += e.unread;
		}
		return count;
	}

	private synchronized void store(Message message, boolean unread)
	{
		Entry e = find(message.getConversationType(), message.getTargetId());

		if (e == null)
		{
			e = new Entry();
			e.type = message.getConversationType();
			e.targetId = message.getTargetId();
		}
		else
		{
			mStore.remove(e);
		}
		mStore.addFirst(e);
		e.messages.add(message);
		if (unread)
		{
			e.unread++;
		}
		e.receivedTime = System.currentTimeMillis();
	}

	private Entry find(Conversation.ConversationType type, String targetId)
	{
		for (Entry e : mStore)
		{
			if (e.type == type && e.targetId.equals(targetId))
			{
				return e;
			}
		}
		return null;
	}

	/**
	 * Message JSON from the server: type, targetId, senderId, senderName, senderPortrait,
	 * content, extra. The sender's info is attached to the text.
	 */
	private static Message toMessage(JSONObject o, Conversation.ConversationType type, String targetId) throws JSONException
	{
		String senderId = o.getString("senderId");
		TextMessage text = TextMessage.obtain(o.optString("content"));

		text.setExtra(o.optString("extra"));
		text.setUserInfo(new UserInfo(senderId, o.optString("senderName"), Uri.parse(o.optString("senderPortrait"))));
		return new Message(type, targetId, senderId, text);
	}

	private static HttpURLConnection open(String path) throws IOException
	{
		return (HttpURLConnection) new URL(SERVER + path).openConnection();
	}

	private static String read(HttpURLConnection c) throws IOException
	{
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;

		while ((n = in.read(buffer)) != -1)
		{
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	private static String encode(String value) throws IOException
	{
		return URLEncoder.encode(value == null ? "" : value, "UTF-8");
	}

	private static void field(StringBuilder form, String name, String value) throws IOException
	{
		if (form.length() > 0)
		{
			form.append('&');
		}
		form.append(name).append('=').append(encode(value));
	}

	private static void post(Runnable r)
	{
		new Handler(Looper.getMainLooper()).post(r);
	}
}
