// Stand-in for the IM kit, which can't be had here: the body of a message, with the sender's
// user info attached when the sender chose to attach it.
package io.rong.imlib.model;

/**
 * No abstract encode() here, unlike the IM kit's class.
 */
public abstract class MessageContent
{
	private UserInfo mUserInfo;

	public UserInfo getUserInfo()
	{
		return mUserInfo;
	}

	public void setUserInfo(UserInfo userInfo)
	{
		mUserInfo = userInfo;
	}
}
