// Stand-in for the WeChat SDK's web page share object, which can't be had here.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {

	public String webpageUrl;
}
