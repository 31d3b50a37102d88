/*
 * Paints the image into an offscreen layer, then erases everything outside a circle, so only a
 * round image reaches the views below.
 */
package me.valvanix.framework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its image cut to the largest circle centred in its content area. Any
 * scale type works; the image is placed by ImageView and then cut.
 */
public class CircleImageView extends ImageView {

	// Clears everything outside the circle.
	private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mMaskPath = new Path();

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		// The inverse fill makes drawPath cover the area outside the circle, and DST_OUT clears
		// whatever it covers.
		mMaskPath.setFillType(Path.FillType.INVERSE_WINDING);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (w <= 0 || h <= 0) {
			return;
		}
		// The separate layer keeps the erase to this view's own pixels. Drawn straight on the
		// canvas, DST_OUT would also clear what lies behind the view.
		int saved = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
		super.onDraw(canvas);
		mMaskPath.reset();
		// Example: a 200 x 120 view with padding 10 has a 180 x 100 content box, so the circle
		// centres at (100, 60) with radius 50.
		mMaskPath.addCircle(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f, Math.min(w, h) / 2f,
				Path.Direction.CW);
		canvas.drawPath(mMaskPath, mMaskPaint);
		canvas.restoreToCount(saved);
	}
}
