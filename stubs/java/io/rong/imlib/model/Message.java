// Stand-in for the IM kit, which can't be had here: one stored message of a conversation.
package io.rong.imlib.model;

/**
 * Fixed at construction here, unlike the IM kit's Message, which has setters.
 */
public class Message
{
	private final Conversation.ConversationType mConversationType;
	private final String mTargetId;
	private final String mSenderUserId;
	private final MessageContent mContent;

	public Message(Conversation.ConversationType conversationType, String targetId, String senderUserId, MessageContent content)
	{
		mConversationType = conversationType;
		mTargetId = targetId;
		mSenderUserId = senderUserId;
		mContent = content;
	}

	public Conversation.ConversationType getConversationType()
	{
		return mConversationType;
	}

	/**
	 * The conversation id on this side: PRIVATE -> the peer's uid, GROUP -> gid, SYSTEM -> the
	 * acting user's uid.
	 */
	public String getTargetId()
	{
		return mTargetId;
	}

	public String getSenderUserId()
	{
		return mSenderUserId;
	}

	public MessageContent getContent()
	{
		return mContent;
	}
}
