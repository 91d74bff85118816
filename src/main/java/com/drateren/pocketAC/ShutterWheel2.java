/*
 * Draws a square, touch-driven dial. A pixel-sized background bitmap holds a ring of ticks every
 * 15 degrees, labelled every 45. Each frame draws a hand and a translucent pie wedge that sweep
 * clockwise from the top to the static angle, in unit coordinates where the canvas is scaled by
 * the view width. Dragging turns the touch point into a clockwise angle from the top, truncates it
 * to whole degrees and, when ShutterFragment.snap is set, pulls it to a nearby snapAngles entry
 * before redrawing. Colours follow the isLight flag in the PocketAC shared preferences, read once
 * at construction.
 */
package com.drateren.pocketAC;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public final class ShutterWheel2 extends View {

	private static final int minDegrees = 0;
	private static final int maxDegrees = 360;
	private static final int centerDegree = minDegrees;
	/**
	 * 360 / 15 gives 24 nicks, so degreesPerNick is 15.0 and drawScale's 24 rotations add up to
	 * one full turn.
	 */
	private static final int totalNicks = (maxDegrees - minDegrees) / 15;
	private static final float degreesPerNick = 360.0f / totalNicks;
	private final Context context;
	private Paint scalePaint;
	private Paint textPaint;
	private RectF scaleRect;
	private Paint shutterPaint;
	private Paint backgroundPaint;
	private Paint handPaint;
	private Path handPath;
	private Paint handScrewPaint;
	/**
	 * Dialed angle in degrees, clockwise from the top; being public static it is shared by every
	 * instance and readable by other classes.
	 */
	public static float angle;
	/**
	 * Last drag position as a fraction of the view width, shared across instances.
	 */
	private static float xpos = 0.25f, ypos = 0.25f;

	private RectF shutterRect;
	private Bitmap background;
	private SharedPreferences gSettings;

	private final double[] snapAngles = { 11.2, 22.5, 45.0, 72.0, 90.0, 144.0,
			173.0, 180.0, 216.0, 270.0, 360.0 };

	/**
	 * Set at the end of initDrawingTools; drawHand draws nothing until then.
	 */
	private Boolean handInitialized = false;

	public ShutterWheel2(final Context context) {
		super(context);
		this.context = context;
		setFocusable(true);
		init();
	}

	public ShutterWheel2(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setFocusable(true);
		init();
	}

	public ShutterWheel2(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setFocusable(true);
		init();
	}

	private void init() {
		initDrawingTools();
	}

	private void initDrawingTools() {
		// isLight true picks black foreground colours, false picks white.
		gSettings = getContext().getSharedPreferences(
				"PocketAC", 0);

		setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		final RectF rimRect = new RectF(0.15f, 0.15f, 0.85f, 0.85f);

		final Paint rimPaint = new Paint();
		rimPaint.setColor(ContextCompat
				.getColor(
						this.context,
						gSettings.getBoolean("isLight", false) ? R.color.white
								: R.color.black));
		rimPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

		final Paint outerPaint = new Paint();
		outerPaint.setAntiAlias(true);
		outerPaint.setStyle(Style.STROKE);
		outerPaint.setColor(ContextCompat
				.getColor(
						this.context,
						gSettings.getBoolean("isLight", false) ? R.color.black
								: R.color.white));
		outerPaint.setStrokeWidth(0.005f);

		scalePaint = new Paint();
		scalePaint.setStyle(Style.STROKE);
		scalePaint.setColor(ContextCompat
				.getColor(
						this.context,
						gSettings.getBoolean("isLight", false) ? R.color.black
								: R.color.white));
		scalePaint.setStrokeWidth(0.01f);
		scalePaint.setAntiAlias(true);

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		// Sizes are in unit coordinates because drawing scales the canvas by the view width, so
		// 0.05 is five percent of the width.
		textPaint.setTextSize(0.05f);
		textPaint.setTextAlign(Align.CENTER);
		textPaint.setColor(ContextCompat
				.getColor(
						this.context,
						gSettings.getBoolean("isLight", false) ? R.color.black
								: R.color.white));
		// On API 17 and up the label font becomes monospace at 0.06, replacing the 0.05 above.
		if (android.os.Build.VERSION.SDK_INT > 16) {
			textPaint.setLinearText(true);
			textPaint.setTypeface(Typeface.MONOSPACE);
			textPaint.setTextSize(0.06f);
		}
		scaleRect = new RectF();
		// Insetting the rim by 0.10 puts the top of the scale at 0.25, where the ticks start.
		scaleRect.set(rimRect.left + 0.1f, rimRect.top + 0.10f,
				rimRect.right - 0.10f, rimRect.bottom - 0.10f);

		shutterPaint = new Paint();
		shutterPaint.setAntiAlias(true);
		shutterPaint.setColor(gSettings.getBoolean("isLight", false) ? 0x55008900
				: 0x332CFF08);
		shutterPaint.setStyle(Style.FILL);
		shutterRect = new RectF();
		shutterRect.set(0.15f, 0.15f, 0.85f, 0.85f);

		handPaint = new Paint();
		handPaint.setAntiAlias(true);
		handPaint
				.setColor(ContextCompat
						.getColor(
								this.context,
								gSettings.getBoolean("isLight", false) ? R.color.black
										: R.color.white));
		handPaint.setStyle(Style.STROKE);
		handPaint.setStrokeWidth(0.005f);
		handPath = new Path();
		// A line from the top of the dial to the centre; drawHand rotates it by angle about the
		// centre.
		handPath.moveTo(0.5f, 0.15f);
		handPath.lineTo(0.5f, 0.50f);

		handScrewPaint = new Paint();
		handScrewPaint.setAntiAlias(true);
		handScrewPaint
				.setColor(ContextCompat
						.getColor(
								this.context,
								gSettings.getBoolean("isLight", false) ? R.color.black
										: R.color.white));
		handScrewPaint.setStyle(Style.FILL);
		handInitialized = true;

		backgroundPaint = new Paint();
		backgroundPaint.setFilterBitmap(true);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		final int chosenWidth = chooseDimension(widthMode, widthSize);
		final int chosenHeight = chooseDimension(heightMode, heightSize);

		// Square, 90 percent of the smaller side: 1080 by 1920 gives 972 by 972; with both specs
		// unspecified, 300 gives 270.
		final int chosenDimension = (int) (Math.min(chosenWidth, chosenHeight) * 0.9);

		setMeasuredDimension(chosenDimension, chosenDimension);
	}

	private int chooseDimension(final int mode, final int size) {
		if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY) {
			return size;
		} else { // (mode == MeasureSpec.UNSPECIFIED)
			return getPreferredSize();
		}
	}

	private int getPreferredSize() {
		return 300;
	}

	private void drawRim(final Canvas canvas) {
	}

	private void drawScale(final Canvas canvas) {
		// Restoring after the loop undoes the 24 rotations so later drawing on this canvas is
		// unrotated.
		canvas.save(Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
				| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
				| Canvas.CLIP_TO_LAYER_SAVE_FLAG);

		for (int i = 0; i < totalNicks; ++i) {
			final float y1 = scaleRect.top;
			final float y2 = y1 - 0.02f;
			canvas.drawLine(0.5f, y1, 0.5f, y2, scalePaint);
			final int value = nickToDegree(i);

			// label every third nick
			if (i % 3 == 0) {
				// Values here run from 15 to 360, so labels read 360, 45, 90 up to 315.
				if (value >= minDegrees && value <= maxDegrees) {
					final String valueString = Integer.toString(value);
					float textYDelta = -0.015f;
					// Above API 20 the text goes through drawScaledText; older versions draw it at
					// unit size directly.
					if (android.os.Build.VERSION.SDK_INT > 20) {
						drawScaledText(canvas, valueString, 0.5f, y2
								+ textYDelta, textPaint, 1.0f);
					} else {
						canvas.drawText(valueString, 0.5f, y2 + textYDelta, textPaint);
					}
				}
			}
			canvas.rotate(degreesPerNick, 0.5f, 0.5f);
		}
		canvas.restore();
	}

	private int nickToDegree(final int nick) {
		// Nick 0 gives 0, turned into 360 below, so the top tick is labelled 360; nick 3 gives 45.
		int result = nick * 15;
		if (result > maxDegrees) {
			result = minDegrees;
		}
		result += minDegrees;
		if (result == 0) {
			result = maxDegrees;
		}
		return result;
	}

	private static void drawScaledText(final Canvas canvas, final String text,
			final float x, final float y, final Paint paint, final float maxSize) {
		final float strokeWidth = paint.getStrokeWidth();
		final float fontSize = paint.getTextSize();
		final float preferredSize = 10;
		// With text size 0.06 the ratio is about 166.7: the paint draws at size 10 at coordinates
		// multiplied by the ratio, and the canvas is scaled by 1/ratio, so the text lands where a
		// unit-size draw would. The shared paint is put back afterwards.
		final float ratio = preferredSize / fontSize;
		paint.setStrokeWidth(strokeWidth * ratio);
		paint.setTextSize(fontSize * ratio);
		canvas.save();
		final float finalSize = maxSize / ratio;
		canvas.scale(finalSize, finalSize);
		canvas.drawText(text, x * ratio, y * ratio, paint);
		canvas.restore();
		paint.setStrokeWidth(strokeWidth);
		paint.setTextSize(fontSize);
	}

	private void drawHand(final Canvas canvas) {
		if (handInitialized) {
			canvas.save(Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
					| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
					| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
			canvas.rotate(angle, 0.5f, 0.5f);
			canvas.drawPath(handPath, handPaint);
			canvas.restore();
			// Drawn after restore, since a centred circle looks the same rotated or not.
			canvas.drawCircle(0.5f, 0.5f, 0.01f, handScrewPaint);
		}
	}

	private void drawBackground(final Canvas canvas) {
		if (background != null) {
			// The bitmap is already pixel-sized, so it is drawn before onDraw scales the canvas.
			canvas.drawBitmap(background, 0, 0, backgroundPaint);
		}
	}

	private void drawArcs(final Canvas canvas, final RectF rect,
			final boolean useCenter, final Paint paint) {
		canvas.save();
		// drawArc measures from three o'clock; turning back 90 degrees starts the sweep at the
		// top, so angle 90 fills the upper-right quarter.
		canvas.rotate(-90, 0.5f, 0.5f);
		canvas.drawArc(rect, 0, ShutterWheel2.angle, useCenter, paint);
		canvas.restore();
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		drawBackground(canvas);

		// Scaling by the width alone relies on onMeasure making the view square.
		final float scale = getWidth();

		canvas.save(Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
				| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
				| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		canvas.scale(scale, scale);

		drawHand(canvas);
		// Drawn after the hand, so the wedge lies over it.
		drawArcs(canvas, shutterRect, true, shutterPaint);

		canvas.restore();
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw,
			final int oldh) {
		regenerateBackground();
	}

	private void regenerateBackground() {
		// free the old bitmap
		if (background != null) {
			// recycle frees the old bitmap's pixel memory at once rather than at garbage
			// collection.
			background.recycle();
		}

		background = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);
		final Canvas backgroundCanvas = new Canvas(background);
		final float scale = getWidth();
		backgroundCanvas.scale(scale, scale);
		drawRim(backgroundCanvas);
		drawScale(backgroundCanvas);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		final int action = event.getAction();
		int touchType = 0;

		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final float actualSize = getWidth();
		float mxpos, mypos;

		double distance;

		switch (action) {

		case MotionEvent.ACTION_DOWN:
			mxpos = xpos + 0.025f;
			mypos = ypos + 0.025f;
			distance = Math.sqrt((mxpos - x) * (mxpos - x) + (mypos - y)
					* (mypos - y));
			if (distance < 0.05f) {
				touchType = -1;
			} else if (distance > 0.05f) {
				touchType = 1;
			} else {
				touchType = 0;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			xpos = (float) x / actualSize;
			ypos = (float) y / actualSize;
			distance = Math.sqrt(Math
					.abs(((0.5 - xpos) * (0.5 - xpos))
							+ ((0.5 - ypos) * (0.5 - ypos))));
			// asin of the horizontal offset over the distance from centre gives -90 to 90,
			// positive right of centre; the branches below map it onto clockwise degrees from the
			// top.
			ShutterWheel2.angle = (float) Math.toDegrees(Math.asin((xpos - 0.5)
					/ distance));

			// map the arcsine result onto a clockwise 0..360 range from the top
			if (xpos >= 0.5f && ypos > 0.5f) {
				// Example: a touch at 0.75, 0.75 gives 45, and in the lower-right quarter 180 - 45
				// = 135.
				ShutterWheel2.angle = 180f - ShutterWheel2.angle;
			} else if (xpos < 0.5f && ypos <= 0.5f) {
				// Upper left: asin is negative there, so -45 becomes 315.
				ShutterWheel2.angle = ShutterWheel2.angle + 360f;
			} else if (xpos < 0.5f && ypos > 0.5f) {
				ShutterWheel2.angle = 180f - ShutterWheel2.angle;
			}

			if (ShutterWheel2.angle == 0) {
				ShutterWheel2.angle = 360f;
			}
			// Anything under one degree becomes 360, so a drag straight up shows a full circle
			// instead of an empty wedge.
			if (ShutterWheel2.angle < 1) {
				ShutterWheel2.angle = 360;
			}

			smoothAngle();
			if (ShutterFragment.snap) {
				snapCheck();
			}
			break;
		}

		invalidate();
		// Returning true on ACTION_DOWN keeps the gesture's move events coming to this view.
		return true;
	}

	/**
	 * Snaps to the nearest entry less than 15 degrees from the wheel's angle, so 160 goes to 173
	 * (13 away) and 11 to 11.2.
	 */
	private void snapCheck() {
		final float free = angle;
		double nearest = 15;
		for (int i = 0; i < snapAngles.length; i++) {

			if (Math.abs(snapAngles[i] - free) < nearest) {
				nearest = Math.abs(snapAngles[i] - free);
				angle = (float) snapAngles[i];
			}
		}

	}

	private void smoothAngle() {

		// The int cast truncates, so 359.7 becomes 359 before any snapping.
		angle = (int) angle;
	}
}
