// Stand-in for the Weibo SDK's share answer, which can't be had here. errCode 0 is sent.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

	public int errCode;
	public String errMsg;
}
