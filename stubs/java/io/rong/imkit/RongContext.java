// Stand-in for the IM kit, which can't be had here: the kit's context (the application context
// given to RongIM.init), handed to the input extension providers.
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

public class RongContext extends ContextWrapper
{
	private static RongContext sInstance;

	private RongContext(Context base)
	{
		super(base);
	}

	public static synchronized RongContext getInstance()
	{
		Context base = RongIM.getInstance().getContext();

		if (sInstance == null || sInstance.getBaseContext() != base)
		{
			sInstance = new RongContext(base);
		}
		return sInstance;
	}
}
