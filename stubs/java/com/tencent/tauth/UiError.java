// Stand-in for the QQ SDK's error answer, which can't be had here.
package com.tencent.tauth;

public class UiError {

	public String errorMessage;
}
