/*
 * Makes the shared Application reachable with this app's type.
 */
package com.welvedex.ac;

import me.valvanix.framework.BaseApplication;

/**
 * The app's Application, named in the manifest, so BaseApplication sets up the preferences and
 * the image loader before any screen starts.
 */
public class WelveDexApplication extends BaseApplication {
	public static WelveDexApplication getInstance() {
		// The cast holds because the manifest names this class as the Application.
		return (WelveDexApplication) BaseApplication.getInstance();
	}
}
