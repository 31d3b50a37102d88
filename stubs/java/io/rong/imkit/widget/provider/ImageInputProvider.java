// Stand-in for the IM kit, which can't be had here: the "send a picture" input add-on. This
// stand-in's chat sends text only, so the add-on is kept but offers nothing.
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public class ImageInputProvider extends InputProvider.ExtendProvider
{
	public ImageInputProvider(RongContext context)
	{
		super(context);
	}
}
