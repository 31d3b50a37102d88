// Stand-in for the IM kit, which can't be had here: a text message body with an optional extra
// string (system messages carry "<gid>,<group name>,<tag>" there).
package io.rong.message;

import io.rong.imlib.model.MessageContent;

/**
 * No encode() or byte[] constructor here, unlike the IM kit's TextMessage.
 */
public class TextMessage extends MessageContent
{
	private String mContent;
	private String mExtra;

	private TextMessage(String content)
	{
		mContent = content;
	}

	public static TextMessage obtain(String content)
	{
		return new TextMessage(content);
	}

	public String getContent()
	{
		return mContent;
	}

	public String getExtra()
	{
		return mExtra;
	}

	public void setExtra(String extra)
	{
		mExtra = extra;
	}
}
