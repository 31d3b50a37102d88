// Stand-in for the AMap location SDK's error state of a fix, which can't be had here. Code 0 is a
// good fix.
package com.amap.api.location;

public class AMapLocException {

	private final int mErrorCode;
	private final String mErrorMessage;

	AMapLocException(int errorCode, String errorMessage) {
		mErrorCode = errorCode;
		mErrorMessage = errorMessage;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}
}
