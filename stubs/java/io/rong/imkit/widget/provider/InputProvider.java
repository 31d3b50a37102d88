// Stand-in for the IM kit, which can't be had here: base of the chat input add-ons.
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public abstract class InputProvider
{
	public InputProvider(RongContext context)
	{
	}

	/**
	 * An add-on of the input's extension panel.
	 */
	public abstract static class ExtendProvider extends InputProvider
	{
		public ExtendProvider(RongContext context)
		{
			super(context);
		}
	}
}
