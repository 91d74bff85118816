/*
 * Draws a square diagram of a picture frame whose proportions follow FovFragment.aspect. It also
 * draws an optional red guide rectangle for FovFragment.frameGuideAspect, a figure bitmap clipped
 * to the frame, and the width and height values below and beside the frame. The canvas is scaled
 * by the view width, so drawing uses 0..1 coordinates. The figure's height comes from
 * FovFragment.fullFrameHeight until a pinch sets the static zoom flag; from then on it comes from
 * pinchScale, which ScaleListener adjusts. In two calcMode/zoomMode combinations a pinch instead
 * only publishes a change through the static delta and deltaZoom fields, without redrawing.
 */
package com.drateren.pocketAC;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public final class FoVGraphic extends View {

    private final Context context;
    private SharedPreferences gSettings;
    private final ScaleGestureDetector detector;
    /**
     * Written by drawMan in zoom mode as (frameHeight - 0.1) / pinchScale * 1828.8. The initial
     * value of 1.8 stays until the first zoomed draw.
     */
    public static float fovGraphicHeight = (float) 1.8;
    /**
     * Set by ScaleListener after a pinch in the resizing modes. While it is true, drawMan sizes
     * the figure from pinchScale. Nothing in this class clears it.
     */
    public static boolean zoom;

    private RectF frameRect;

    private Paint framePaint;
    private Paint frameGuidePaint;
    private Paint textPaint;

    private float frameHeight;
    /**
     * Figure height in unit space. Pinches keep it between 0.03 and 9.6, and every draw outside
     * zoom mode overwrites it with the computed height, so a later pinch starts from the size
     * shown.
     */
    private float pinchScale = (float) 1.4;
    private boolean drag = false;

    private int mActivePointerId = -1;
    private final int INVALID_POINTER_ID = -1;

    private float mLastTouchX;
    private float mLastTouchY;
    /**
     * Set when a pinch is published instead of applied. Nothing in this class resets it.
     */
    public static boolean deltaZoom;
    /**
     * 30 times the distance of the pinch factor from 1, negative when pinching in. It is reset to
     * 0 at the start of each scale step.
     */
    public static float delta;

    private double mLastScale;

    /**
     * Each constructor creates the scale detector and builds the paints, so onTouchEvent and
     * onMeasure can use them from the start.
     */
    public FoVGraphic(Context context){
        super(context);
        this.context = context;

        setFocusable(true);

        detector = new ScaleGestureDetector(getContext(), new ScaleListener());

        initDrawingTools();
    }

    private Bitmap background;
    private Paint backgroundPaint;

    public FoVGraphic(Context context, AttributeSet attrs){
        super(context,attrs);
        this.context = context;

        setFocusable(true);

        detector = new ScaleGestureDetector(getContext(), new ScaleListener());

        initDrawingTools();
    }

    public FoVGraphic(Context context, AttributeSet attrs, int defStyle){
        super(context,attrs,defStyle);
        this.context = context;

        setFocusable(true);

        detector = new ScaleGestureDetector(getContext(), new ScaleListener());

        initDrawingTools();
    }

    private void initDrawingTools() {

        // Kept in a field because onMeasure reads isTablet, and drawMan reads isLight on every
        // draw.
        gSettings = getContext().getSharedPreferences("PocketAC", 0);

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Bottom edge of the frame. The frame is 0.8 wide starting at x 0.1, so its height is 0.8
        // / aspect. For example, aspect 1.5 gives 0.533 + 0.1 = 0.633.
        frameHeight = 0.8f/(float) FovFragment.aspect + 0.1f;

        frameRect = new RectF(0.1f, 0.1f, 0.9f, frameHeight);

        framePaint = new Paint();
        framePaint.setAntiAlias(true);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(ContextCompat.getColor(context, gSettings.getBoolean("isLight", false) ? R.color.black : R.color.white));
        framePaint.setStrokeWidth(0.005f);

        frameGuidePaint = new Paint();
        frameGuidePaint.setAntiAlias(true);
        frameGuidePaint.setStyle(Paint.Style.STROKE);
        frameGuidePaint.setColor(ContextCompat.getColor(context, R.color.red));
        frameGuidePaint.setStrokeWidth(0.003f);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(0.05f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(ContextCompat.getColor(context, gSettings.getBoolean("isLight", false) ? R.color.black : R.color.white));

        if (Build.VERSION.SDK_INT > 16){
            textPaint.setLinearText(true);
            textPaint.setTextSize(0.06f);
        }

        backgroundPaint = new Paint();
        backgroundPaint.setFilterBitmap(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        final int chosenWidth = chooseDimension(widthMode, widthSize);
        final int chosenHeight = chooseDimension(heightMode, heightSize);

        int chosenDimension = Math.min(chosenWidth, chosenHeight);

        // On tablets the square is reduced to 75%, so 1000 becomes 750. Otherwise the full smaller
        // side is used.
        if (gSettings.getBoolean("isTablet", false)) {
            chosenDimension = (int) (chosenDimension * 0.75);
            setMeasuredDimension(chosenDimension, chosenDimension);
        } else setMeasuredDimension(chosenDimension, chosenDimension);
    }

    /**
     * Same rule as for the offered size, with 1080 as the fallback for an UNSPECIFIED spec.
     */
    private int chooseDimension(int mode, int size) {
        if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY) {
            return size;
        } else { // (mode == MeasureSpec.UNSPECIFIED)
            return getPreferredSize();
        }
    }

    /**
     * Recomputes frameHeight from the current aspect on every draw. The clip, figure, guide and
     * labels drawn later in onDraw all use this value.
     */
    private void drawFrame(Canvas canvas){
        frameHeight = 0.8f/(float) FovFragment.aspect + 0.1f;
        frameRect.set(0.1f, 0.1f, 0.9f, frameHeight);
        canvas.drawRect(frameRect, framePaint);
    }

    /**
     * Fits a rectangle of the guide aspect inside the frame and centres it. A guide at least as
     * wide as the frame keeps the full width and is centred vertically; a narrower guide keeps the
     * full height and is centred horizontally. For example, frame aspect 1.5 with guide 2.0 gives
     * guide height 0.4 and shift (0.533 - 0.4) / 2 ≈ 0.067. A guide aspect of 0 draws nothing.
     * frameRect is shared, so drawFrame must reset it before this runs.
     */
    private void drawFrameGuides(Canvas canvas){
        if (FovFragment.frameGuideAspect != 0){
            if (FovFragment.frameGuideAspect >= FovFragment.aspect){
                float frameHeight2 = 0.8f/(float) FovFragment.frameGuideAspect;
                float shift = ((frameHeight - 0.10f - frameHeight2)/2f);
                frameRect.set(0.1f, 0.1f + shift, 0.9f, 0.1f + shift + frameHeight2);
            }
            else {
                // The guide's width is the frame's height times the guide aspect.
                float frameWidth2 = (frameHeight-0.1f)*(float)FovFragment.frameGuideAspect;
                float shift = ((0.8f - frameWidth2)/2f);
                frameRect.set(0.1f + shift, 0.1f, 0.1f + shift + frameWidth2, frameHeight);
            }
            canvas.drawRect(frameRect, frameGuidePaint);
        }
    }

    /**
     * Places a figure bitmap 0.3 times as wide as it is tall, centred at x 0.5. In both modes its
     * vertical position depends on how the height value compares with the thresholds 1828.8 and
     * 458.
     */
    private void drawMan(Canvas canvas){

        float scale;
        RectF Man;
        float Offset = 0.0f;
        float frameHeight3 = 0.1f;

        // In zoom mode the height is pinchScale, and fovGraphicHeight is derived from it. For
        // example, frame height 0.533 and pinchScale 1.4 give 0.533 / 1.4 * 1828.8 ≈ 697.
        if (zoom) {
            // Calculate Man height in rendered pictures
            fovGraphicHeight = (float) ((frameHeight-0.1)/pinchScale)*1828.8f;

            // Height as seen inside the frame guide
            float guideHeight = fovGraphicHeight;
            // With a wider guide shown, the value is rescaled by aspect / guide aspect, the ratio
            // by which the guide is shorter than the frame.
            if (FovFragment.frameGuideAspect >= FovFragment.aspect)
                guideHeight = FoVGraphic.fovGraphicHeight*(float)FovFragment.aspect/(float)FovFragment.frameGuideAspect;

            scale = pinchScale;

            Man = new RectF(0.0f, 0.0f, 0.3f*scale, scale);

            // Between 458 and 1828.8 the figure moves down by 5% of the frame height. Below 458 it
            // moves up, by at most pinchScale / 16 as the value nears 0.
            if (guideHeight < 1828.8 && guideHeight >= 458)
                Offset = 0.05f*(frameHeight-0.1f);

            if (guideHeight < 458)
                Offset = -(float)((458 - guideHeight)/458)*(pinchScale/16f);

            // frameHeight3 is the top of the visible area. It stays 0.1 for the frame alone or a
            // narrower guide, and becomes the top edge of a wider guide.
            if (FovFragment.frameGuideAspect >= FovFragment.aspect){
                float frameHeight2 = 0.8f/(float) FovFragment.frameGuideAspect;
                frameHeight3 = 0.1f + (frameHeight - 0.10f - frameHeight2)/2f;
            }

            // A value under 1828.8 hangs the figure from that top edge plus Offset. Otherwise the
            // figure's bottom is aligned with the bottom of the frame or of the wider guide, and
            // the frame clip in onDraw cuts off any part above the frame.
            if (1828.8/guideHeight > 1.0) Man.offset(0.5f - 0.15f*pinchScale, frameHeight3+Offset);
            else {
                if (FovFragment.frameGuideAspect < FovFragment.aspect) Man.offset(0.5f - 0.15f*pinchScale, frameHeight - pinchScale);
                else Man.offset(0.5f - 0.15f*pinchScale, frameHeight3 + 0.8f/(float) FovFragment.frameGuideAspect - scale);
            }
        }
        else {
            // Calculate scale
            double scale2 = 1828.8/(FovFragment.fullFrameHeight);

            // Calculate Man height in rendered pictures
            double manHeight = scale2 * (frameHeight-0.1);
            // Outside zoom mode the height is 1828.8 / fullFrameHeight times the frame height. For
            // example, a frame height of 0.533 and fullFrameHeight 3657.6 give 0.267.
            scale = (float) manHeight;

            Man = new RectF(0.0f, 0.0f, 0.3f * scale, scale);

            // Uses the same placement rules as the zoom branch, driven by FovFragment.height, with
            // the upward shift limited to manHeight / 16.
            if (FovFragment.height < 1828.8 && FovFragment.height >= 458)
                Offset = 0.05f*(frameHeight-0.1f);

            if (FovFragment.height < 458)
                Offset = -(float)((458 - FovFragment.height)/458 * (manHeight/16));

            if (FovFragment.frameGuideAspect >= FovFragment.aspect){
                float frameHeight2 = 0.8f/(float) FovFragment.frameGuideAspect;
                frameHeight3 = 0.1f + (frameHeight - 0.10f - frameHeight2)/2f;
            }

            if (1828.8/FovFragment.height > 1.0) Man.offset((float) (0.5 - 0.15f*manHeight), frameHeight3 + Offset);
            else{
                if (FovFragment.frameGuideAspect < FovFragment.aspect) Man.offset((float) (0.5 - 0.15f*manHeight), (float) (frameHeight - manHeight));
                else Man.offset((float) (0.5 - 0.15f*manHeight), (float) (frameHeight3 + 0.80f/FovFragment.frameGuideAspect - manHeight));
            }
            // Storing the computed height lets a following pinch start from the size currently
            // shown.
            pinchScale = scale;
        }

        Bitmap ManBitmap;

        // The bitmap variant follows isLight, read on each draw. The bitmap is stretched to fill
        // the Man rectangle.
        if (!gSettings.getBoolean("isLight", false)) ManBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fov_man);
        else ManBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fov_man_light);

        canvas.drawBitmap(ManBitmap, null, Man, null);
    }

    /**
     * Translating to the bottom edge and rotating by -90 makes the text read bottom to top. In the
     * rotated space, x runs upward from the bottom, so 0.9 - half the frame height lands at the
     * frame's vertical middle, and y 0.95 lands at screen x 0.95, right of the frame.
     */
    private void drawHeight(Canvas canvas, String value){
        canvas.save();
        canvas.translate(0.0f, 1.0f);
        canvas.rotate(-90);
        if (Build.VERSION.SDK_INT > 20)
            drawScaledText(canvas, value, 0.9f-(frameHeight-0.1f)/2f, 0.95f, textPaint, 1);
        else
            canvas.drawText(value, 0.9f-(frameHeight-0.1f)/2f, 0.95f, textPaint);
        canvas.restore();
    }

    private void drawBackground(Canvas canvas) {
        if (background != null) {
            canvas.drawBitmap(background, 0, 0, backgroundPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas){

        drawBackground(canvas);

        float scale = getWidth();

        canvas.save(Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        canvas.scale(scale, scale);

        regenerateBackground();

        // The inner save limits the clip to the figure, so the guide and labels drawn after
        // restore are not clipped to the frame.
        canvas.save();
        drawFrame(canvas);

        canvas.clipRect(0.1f, 0.1f, 0.9f, frameHeight);
        drawMan(canvas);
        canvas.restore();

        drawFrameGuides(canvas);

        // The width label is centred under the frame, 0.05 below its bottom edge.
        if (Build.VERSION.SDK_INT > 20)
            drawScaledText(canvas, "" + FovFragment.widthForGraphic, 0.5f, frameHeight+0.05f, textPaint, 1);
        else
            canvas.drawText("" + FovFragment.widthForGraphic, 0.5f, frameHeight+0.05f, textPaint);

        drawHeight(canvas, "" + FovFragment.heightForGraphic);

        canvas.restore();
    }

    /**
     * Draws text at a real font size of 10 px: coordinates are multiplied by 10 / text size and
     * the canvas is scaled by the inverse, so the glyphs keep their unit-space position and size.
     * The shared paint's size and stroke are restored afterwards.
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
     * Every event goes to the scale detector and is reported as consumed, so only pinch gestures
     * have an effect.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        detector.onTouchEvent(ev);
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        regenerateBackground();
    }

    /**
     * Recycles the previous bitmap before allocating a view-sized one, which drawBackground paints
     * at pixel scale.
     */
    private void regenerateBackground() {
        // free the old bitmap
        if (background != null)
            background.recycle();

        background = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas backgroundCanvas = new Canvas(background);
        float scale = getWidth();
        backgroundCanvas.scale(scale, scale);
    }

    private int getPreferredSize() {
        return 1080;
    }

    /**
     * When calcMode 1 meets zoomMode 0, or calcMode 0 meets zoomMode 1, a pinch is published
     * through delta and deltaZoom with no redraw. Every other combination resizes the figure
     * directly.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            delta = 0;

            if ((FovFragment.calcMode==1 && FovFragment.zoomMode==0) || (FovFragment.calcMode==0 && FovFragment.zoomMode==1)) {
                // A factor of 0.9 gives a delta of -3, and 1.1 gives +3.
                if (detector.getScaleFactor() < 1) delta -= (1 - detector.getScaleFactor()) * 30;
                else delta += (detector.getScaleFactor() - 1) * 30;
                deltaZoom = true;

            } else {
                mLastScale = pinchScale;
                // Don't let the object get too small or too large.
                if (detector.getScaleFactor() < 1) pinchScale -= (1 - detector.getScaleFactor());
                else pinchScale += (detector.getScaleFactor() - 1) * 0.8;

                // Shrinking applies the full change in the factor, but growing applies only 80% of
                // it: 1.1 adds 0.08, while 0.9 subtracts 0.1. The result is clamped to the range
                // 0.03 to 9.6.
                if (pinchScale > 9.6) pinchScale = (float) 9.6;

                if (pinchScale < 0.03) pinchScale = (float) 0.03;

                // From now on drawMan keeps the figure at pinchScale instead of recomputing it
                // from fullFrameHeight.
                zoom = true;

                invalidate();
            }
            return true;
        }
    }

}
