// Stand-in for the Weibo SDK's Utility, which can't be had here: makes unique ids.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

	public static String generateGUID() {
		return UUID.randomUUID().toString();
	}
}
