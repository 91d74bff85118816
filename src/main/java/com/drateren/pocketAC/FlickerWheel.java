/*
 * Draws a square dial from two layers: a cached bitmap with a ring of 24 ticks, and up to three
 * filled pie wedges with a radius line drawn on top on every draw from the first three entries of
 * FlickerFragment.angles. All drawing uses unit coordinates: the canvas is scaled by the view
 * width, so 0..1 spans the view and (0.5, 0.5) is the centre. initDrawingTools builds the paints
 * and the hand path once, at construction. onSizeChanged rebuilds the tick bitmap, and onDraw
 * copies it to the screen before drawing the wedges. Ring, tick and text colours follow the
 * isLight flag in the PocketAC preferences.
 */
package com.drateren.pocketAC;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

public final class FlickerWheel extends View{

    private final Context context;
    /**
     * Set to true at the end of initDrawingTools. drawHand draws nothing until then.
     */
    private Boolean handInitialized = false;

    /**
     * Number of ticks around the dial. Over 360 degrees this puts 15 degrees between ticks.
     */
    private static final int totalNicks = 24;

    /**
     * A label is drawn only if its value falls within these bounds. nickToDegree yields values
     * from 45 to 360 for the labelled ticks, so every label passes.
     */
    private static final int minDegrees = 0;
    private static final int maxDegrees = 360;
    /**
     * Added to every value that nickToDegree returns. At 0 the labels are unchanged.
     */
    private static final int centerDegree = 0;
    /**
     * 15.0 degrees, the rotation that drawScale applies between consecutive ticks.
     */
    private static final float degreesPerNick = 360.0f / totalNicks;
    public static float angle;

    /**
     * Oval for the wedges in unit coordinates. It spans 0.15 to 0.85, so each wedge has radius
     * 0.35 around the centre.
     */
    private RectF shutterRect;
    private Paint shutterPaint1;
    private Paint shutterPaint2;
    private Paint shutterPaint3;
    private Paint handScrewPaint;
    private Paint backgroundPaint;

    private Bitmap background;
    private Paint scalePaint;
    private RectF scaleRect;
    private Paint textPaint;

    /**
     * Stroke paints for the radius lines. Each uses the same colour resource as the shutter paint
     * with the same number.
     */
    private Paint handPaint1;
    private Paint handPaint2;
    private Paint handPaint3;
    /**
     * A vertical segment from the top of the wedge oval (y 0.15) down to the centre. drawHand
     * rotates it to the end angle of a wedge.
     */
    private Path handPath;

    /**
     * Each constructor stores the context for colour lookups and builds the drawing tools at once,
     * so the paints exist before the first measure or draw.
     */
    public FlickerWheel(Context context){
        super(context);
        this.context = context;

        setFocusable(true);
        init();
    }

    public FlickerWheel(Context context, AttributeSet attrs){
        super(context,attrs);
        this.context = context;

        setFocusable(true);
        init();
    }

    public FlickerWheel(Context context, AttributeSet attrs, int defStyle){
        super(context,attrs,defStyle);
        this.context = context;

        setFocusable(true);
        init();
    }

    private void init(){
        initDrawingTools();
    }

    private void initDrawingTools(){

        // Mode 0 is Context.MODE_PRIVATE. isLight is read only here, during construction, so a
        // change to it shows only in a newly created view.
        SharedPreferences gSettings = getContext().getSharedPreferences("PocketAC", 0);

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Unit-space square centred at 0.5, with a half-width of 0.35. scaleRect is inset from it.
        RectF rimRect = new RectF(0.15f, 0.15f, 0.85f, 0.85f);

        Paint rimCirclePaint = new Paint();
        rimCirclePaint.setColor(ContextCompat.getColor(context, gSettings.getBoolean("isLight", false) ? R.color.white : R.color.black));
        rimCirclePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        Paint rimPaint = new Paint();
        rimPaint.setAntiAlias(true);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setColor(ContextCompat.getColor(context, gSettings.getBoolean("isLight", false) ? R.color.black : R.color.white));
        rimPaint.setStrokeWidth(0.005f);

        scalePaint = new Paint();
        scalePaint.setStyle(Paint.Style.STROKE);
        scalePaint.setColor(ContextCompat.getColor(context, gSettings.getBoolean("isLight", false) ? R.color.black : R.color.white));
        // Stroke widths are fractions of the view width because the canvas is scaled by getWidth
        // before drawing. For example, 0.01 on a 300 px view is 3 px.
        scalePaint.setStrokeWidth(0.01f);
        scalePaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        // The text size is also in unit space: 0.05 on a 300 px view gives 15 px text.
        textPaint.setTextSize(0.05f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(ContextCompat.getColor(context, gSettings.getBoolean("isLight", false) ? R.color.black : R.color.white));

        // On API 17 and above, text uses linear scaling, a monospace face and the larger size of
        // 0.06.
        if (Build.VERSION.SDK_INT > 16) {
            textPaint.setLinearText(true);
            textPaint.setTypeface(Typeface.MONOSPACE);
            textPaint.setTextSize(0.06f);
        }

        scaleRect = new RectF();
        // Inset by 0.10 on each side, so the top edge is at y 0.25. Ticks therefore start 0.25
        // from the centre, inside the 0.35 wedge radius.
        scaleRect.set(rimRect.left + 0.10f, rimRect.top + 0.10f,rimRect.right - 0.10f, rimRect.bottom - 0.10f);

        shutterPaint1 = new Paint();
        shutterPaint1.setAntiAlias(true);
        shutterPaint1.setColor(ContextCompat.getColor(context, R.color.shutter1));
        shutterPaint1.setStyle(Paint.Style.FILL);

        shutterPaint2 = new Paint();
        shutterPaint2.setAntiAlias(true);
        shutterPaint2.setColor(ContextCompat.getColor(context, R.color.shutter2));
        shutterPaint2.setStyle(Paint.Style.FILL);

        shutterPaint3 = new Paint();
        shutterPaint3.setAntiAlias(true);
        shutterPaint3.setColor(ContextCompat.getColor(context, R.color.shutter3));
        shutterPaint3.setStyle(Paint.Style.FILL);

        shutterRect = new RectF();
        shutterRect.set(0.15f, 0.15f, 0.85f, 0.85f);

        handPaint1 = new Paint();
        handPaint1.setAntiAlias(true);
        int color = ContextCompat.getColor(context, R.color.shutter1);
        handPaint1.setColor(color);
        handPaint1.setStyle(Paint.Style.STROKE);
        handPaint1.setStrokeWidth(0.005f);

        handPaint2 = new Paint();
        handPaint2.setAntiAlias(true);

        int color2 = ContextCompat.getColor(context, R.color.shutter2);
        handPaint2.setColor(color2);
        handPaint2.setStyle(Paint.Style.STROKE);
        handPaint2.setStrokeWidth(0.005f);

        handPaint3 = new Paint();
        handPaint3.setAntiAlias(true);

        int color3 = ContextCompat.getColor(context, R.color.shutter3);
        handPaint3.setColor(color3);
        handPaint3.setStyle(Paint.Style.STROKE);
        handPaint3.setStrokeWidth(0.005f);

        handPath = new Path();
        handPath.moveTo(0.5f, 0.15f);
        handPath.lineTo(0.5f, 0.50f);

        handScrewPaint = new Paint();
        handScrewPaint.setAntiAlias(true);
        handScrewPaint.setColor(ContextCompat.getColor(context, gSettings.getBoolean("isLight", false) ? R.color.black : R.color.white));
        handScrewPaint.setStyle(Paint.Style.FILL);

        handInitialized = true;
        backgroundPaint = new Paint();
        backgroundPaint.setFilterBitmap(true);
    }

    /**
     * Makes the view square at 90% of its smaller side. For example, an exact 1000 x 800 spec
     * gives 720 x 720.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        final int chosenWidth = chooseDimension(widthMode, widthSize);
        final int chosenHeight = chooseDimension(heightMode, heightSize);
        int chosenDimension = (int) (Math.min(chosenWidth, chosenHeight) * 0.9);

        setMeasuredDimension(chosenDimension, chosenDimension);
    }

    /**
     * AT_MOST and EXACTLY both return the offered size unchanged. Only UNSPECIFIED falls back to
     * the fixed preferred size of 300.
     */
    private int chooseDimension(int mode, int size)
    {
        if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY) {
            return size;
        } else { // (mode == MeasureSpec.UNSPECIFIED)
            return getPreferredSize();
        }
    }

    /**
     * Draws one tick at the top of scaleRect, then rotates the canvas 15 degrees clockwise about
     * the centre before the next tick. The 24 iterations go once round the dial, and restore
     * undoes the total rotation.
     */
    private void drawScale(Canvas canvas){

        canvas.save(Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        float y1_scale = scaleRect.top;
        // Each tick runs from y 0.25 up to 0.23, pointing outward from the centre. Its label sits
        // a further 0.015 out.
        float y2_scale = y1_scale - 0.02f;

        for (int i=0; i < totalNicks; ++i){

            canvas.drawLine(0.5f, y1_scale, 0.5f, y2_scale, scalePaint);

            // Ticks 0, 3, ..., 21 are labelled, giving eight labels at 45-degree steps. Tick 0 at
            // the top reads 360 instead of 0.
            if (i % 3 == 0){
                int value = nickToDegree(i);

                if (value >= minDegrees && value <= maxDegrees) {
                    String valueString = Integer.toString(value);
                    // On API 21 and above, text goes through drawScaledText instead of being drawn
                    // directly at the tiny unit-space size.
                    if (Build.VERSION.SDK_INT > 20)
                        drawScaledText(canvas, valueString, 0.5f, y2_scale-0.015f, textPaint, 1);
                    else
                        canvas.drawText(valueString, 0.5f, y2_scale-0.015f, textPaint);
                }
            }
            canvas.rotate(degreesPerNick, 0.5f, 0.5f);
        }
        canvas.restore();
    }

    /**
     * Draws text at a real font size of 10 px and scales the canvas down to compensate, so the
     * result matches the unit-space size. With a text size of 0.06 the multiplier is 10 / 0.06 ≈
     * 166.7. Coordinates are multiplied by it, and the canvas is scaled by targetWidth / 166.7, so
     * glyphs land at the same place and size. The shared paint's size and stroke are restored
     * afterwards.
     */
    private static void drawScaledText(Canvas canvas, String text, float x, float y,
                                       Paint paint, float targetWidth) {
        float oldStroke = paint.getStrokeWidth();
        float oldSize = paint.getTextSize();
        float realSize = 10;
        float multiplier = realSize / oldSize;
        paint.setStrokeWidth(oldStroke * multiplier);
        paint.setTextSize(oldSize * multiplier);
        canvas.save();
        float scale = targetWidth / multiplier;
        canvas.scale(scale, scale);
        canvas.drawText(text, x * multiplier, y * multiplier, paint);
        canvas.restore();
        paint.setStrokeWidth(oldStroke);
        paint.setTextSize(oldSize);
    }

    /**
     * Rotates the vertical hand path clockwise by the given degrees about the centre, so 0 points
     * up and 90 points right. The centre dot is drawn after restore, unrotated.
     */
    private void drawHand(Canvas canvas, double angle, Paint handPaint) {
        if (handInitialized) {
            canvas.save(Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                    Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            canvas.rotate((float) angle, 0.5f, 0.5f);
            canvas.drawPath(handPath, handPaint);
            canvas.restore();

            canvas.drawCircle(0.5f, 0.5f, 0.01f, handScrewPaint);
        }
    }

    /**
     * Draws the cached tick bitmap at pixel scale, before onDraw scales the canvas. Until
     * onSizeChanged has run the bitmap is null and nothing is drawn.
     */
    private void drawBackground(Canvas canvas) {
        if (background != null)
            canvas.drawBitmap(background, 0, 0, backgroundPaint);
    }

    /**
     * Canvas arcs start at 3 o'clock, so rotating by -90 first makes the sweep start at 12 o'clock
     * and run clockwise, matching the hand from drawHand. With useCenter true the arc is drawn as
     * a filled pie wedge.
     */
    private void drawArcs(Canvas canvas, RectF oval, boolean useCenter, Paint paint, double angle) {
        canvas.save(Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG |
                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        canvas.rotate(-90.0f, 0.5f, 0.5f);
        canvas.drawArc(oval, 0, (float)angle, useCenter, paint);
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas){

        drawBackground(canvas);

        // Scaling by the width alone maps 0..1 onto both axes, which relies on onMeasure keeping
        // the view square.
        float scale = getWidth();
        canvas.save(Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        canvas.scale(scale, scale);

        // Each angle is drawn only when positive. Later entries paint over earlier ones, so a
        // smaller later wedge stays visible on top of a larger earlier one.
        if (FlickerFragment.angles[0] > 0) {
            drawHand(canvas, FlickerFragment.angles[0], handPaint1);
            drawArcs(canvas, shutterRect, true, shutterPaint1, FlickerFragment.angles[0]);
        }

        if (FlickerFragment.angles[1] > 0) {
            drawHand(canvas, FlickerFragment.angles[1], handPaint2);
            drawArcs(canvas, shutterRect, true, shutterPaint2, FlickerFragment.angles[1]);
        }

        if (FlickerFragment.angles[2] > 0) {
            drawHand(canvas, FlickerFragment.angles[2], handPaint3);
            drawArcs(canvas, shutterRect, true, shutterPaint3, FlickerFragment.angles[2]);
        }

        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        regenerateBackground();
    }

    /**
     * Recycles any previous bitmap, then renders the ring layer once into a view-sized ARGB
     * bitmap, using the same width scaling as onDraw. onDraw then reuses the bitmap until the size
     * changes.
     */
    private void regenerateBackground() {
        // free the old bitmap
        if (background != null)
            background.recycle();

        background = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas backgroundCanvas = new Canvas(background);
        float scale = getWidth();
        backgroundCanvas.scale(scale, scale);

        drawRim(backgroundCanvas);
        drawScale(backgroundCanvas);
    }

    private void drawRim(Canvas canvas){  }

    private int getPreferredSize() {
        return 300;
    }

    /**
     * Converts a tick index to its label by multiplying by 15, truncating to int and mapping 0 to
     * 360. For example, 3 gives 45 and 0 gives 360.
     */
    private int nickToDegree(int nick){
        int degree = (int) (degreesPerNick*nick);

        if (degree > 360) degree = 0;

        if (degree == 0) degree=360;

        return degree + centerDegree;
    }

}
