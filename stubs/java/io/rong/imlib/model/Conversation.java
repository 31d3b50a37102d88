// Stand-in for the IM kit, which can't be had here: a snapshot of one stored conversation
// (type + target id) with its latest message and unread count.
package io.rong.imlib.model;

public class Conversation
{
	public enum ConversationType
	{
		PRIVATE,
		DISCUSSION,
		GROUP,
		CHATROOM,
		CUSTOMER_SERVICE,
		SYSTEM,
		PUBLIC_SERVICE,
		APP_PUBLIC_SERVICE
	}

	private final ConversationType mConversationType;
	private final String mTargetId;
	private final Message mLatestMessage;
	private final long mReceivedTime;
	private final int mUnreadMessageCount;

	public Conversation(ConversationType conversationType, String targetId, Message latestMessage, long receivedTime, int unreadMessageCount)
	{
		mConversationType = conversationType;
		mTargetId = targetId;
		mLatestMessage = latestMessage;
		mReceivedTime = receivedTime;
		mUnreadMessageCount = unreadMessageCount;
	}

	public ConversationType getConversationType()
	{
		return mConversationType;
	}

	public String getTargetId()
	{
		return mTargetId;
	}

	/**
	 * Sender of the latest message.
	 */
	public String getSenderUserId()
	{
		// The sender is read through the stored message, so a null latest message throws here,
		// unlike the IM kit's Conversation, which keeps it as a field.
		return mLatestMessage.getSenderUserId();
	}

	public MessageContent getLatestMessage()
	{
		return mLatestMessage.getContent();
	}

	/**
	 * Epoch ms at which the latest message was stored here.
	 */
	public long getReceivedTime()
	{
		return mReceivedTime;
	}

	public int getUnreadMessageCount()
	{
		return mUnreadMessageCount;
	}
}
