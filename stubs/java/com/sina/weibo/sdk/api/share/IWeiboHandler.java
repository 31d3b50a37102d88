// Stand-in for the Weibo SDK's share answer callbacks, which can't be had here.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

	interface Response {
		void onResponse(BaseResponse baseResp);
	}
}
