// Stand-in for the WeChat share service, which can't be had here. Each request sent is kept in
// SENT for a test to read. The app passes no callback, so nothing answers.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

public class IWXAPI {

	/** Every request sent, in order. */
	public static final List<SendMessageToWX.Req> SENT = new ArrayList<SendMessageToWX.Req>();

	IWXAPI() {
	}

	public boolean registerApp(String appId) {
		return true;
	}

	/**
	 * This always returns true here, while WeChat's sendReq can return false.
	 */
	public boolean sendReq(SendMessageToWX.Req req) {
		SENT.add(req);
		return true;
	}
}
