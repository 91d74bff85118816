/*
 * Draws a chart of sample values over a grid of horizontal lines labelled in degrees, with a ball
 * marking one sample. Each value is held by a spring that eases toward new targets. setChartData
 * must run before the view first draws or is touched, because drawing, touch handling and the
 * pixel mappings all read datapoints. Later calls retarget the springs and post the animator,
 * which steps them and redraws until they settle. onTouchEvent and setBallPosition move the ball,
 * and getPosition reads back its sample index.
 */
package com.drateren.pocketAC;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

public class SunAngleChart extends View {

    /**
     * Share of the span between a point's two neighbours used to offset each Bezier control point;
     * at 0 the control points sit on the endpoints and the curve turns into straight segments.
     */
    private static final float GRAPH_SMOOTHNESS = 0.15f;
    /**
     * One spring per sample: the array index is the x position and the spring's position is the
     * plotted value; null until the first setChartData.
     */
    private SpringMotion[] datapoints;

    /**
     * Top of the vertical scale: getYPos maps 0 to the bottom of the padded area and 200 to its
     * top.
     */
    private final float MAXVALUE = 200;

    private float xpos;
    private float ypos;
    /**
     * Set by setBallPosition and cleared in onDraw, which turns newPosition into pixel coordinates
     * only at draw time, when the view size is read.
     */
    private boolean forceBallPosition = false;
    private int newPosition = 0;

    private final Paint paint = new Paint();
    /**
     * Steps every spring to the same timestamp and reposts itself while any spring still moves; it
     * redraws on the final step too, so rest positions get drawn.
     */
    private final Runnable animator = new Runnable() {
        @Override
        public void run() {

            final long currentMillis = AnimationUtils.currentAnimationTimeMillis();
            boolean keepAnimating = false;

            for(SpringMotion spring : datapoints) {
                spring.update(currentMillis);
                if(!spring.isAtRest()) {
                    keepAnimating = true;
                }
            }

            if(keepAnimating) {
                // 1000/50 is 20 ms, about 50 frames per second.
                postDelayed(this, 1000/50);
            }

            invalidate();
        }
    };

    public SunAngleChart(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * The first call, or a call with a different length, places each spring at rest on its value
     * and only redraws, with no animation; later calls with the same length set new targets and
     * start the animator.
     */
    public void setChartData(float[] data) {

        // Init the datapoints if there is a mismatch in lengths or they ain't initiated
        final long currentTime = AnimationUtils.currentAnimationTimeMillis();
        if(datapoints == null || datapoints.length != data.length) {

            // Create new datapoints
            datapoints = new SpringMotion[data.length];
            for(int i = 0; i < data.length; i++) {
                datapoints[i] = new SpringMotion(70f, 0.6f);
                datapoints[i].setPosition(data[i], currentTime);
                datapoints[i].setTargetPosition(data[i], currentTime);
            }

            invalidate();
            return;
        }

        // Update the target value for each spring and start the animation
        for(int i = 0; i < data.length; i++) {
            datapoints[i].setTargetPosition(data[i], currentTime);
        }

        // Dropping any pending run first keeps a single animation loop going when data arrives
        // faster than the springs settle.
        removeCallbacks(animator);
        post(animator);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Draw the graph
        drawBackground(canvas);
        drawLineChart(canvas);
        if (forceBallPosition){
            xpos = getXPos(newPosition);
            ypos = getYPos(datapoints[newPosition].getPosition());
            forceBallPosition = false;
        }
        drawBall(canvas);
    }

    private void drawBackground(Canvas canvas) {

        // Setup the paint object
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(24);
        paint.setStrokeWidth(1);

        // Draw a line from edge to edge every 30 units of height, with its angle label
        for(int i = 0; i < MAXVALUE; i+=30) {

            int ypos = (int)getYPos((float)i);

            paint.setAntiAlias(false);
            // The i == 90 line, labelled 0°, gets a 3 px stroke plus short ticks from value 80 to
            // 90 at indices 0, 23 and 71, at the last index and at the horizontal centre.
            if(i==90) {
                canvas.drawLine(getXPos(0),getYPos(80),getXPos(0),getYPos(90), paint);
                canvas.drawLine(getXPos(23),getYPos(80),getXPos(23),getYPos(90), paint);
                canvas.drawLine(getWidth()/2, getYPos(80), getWidth()/2, getYPos(90), paint);
                canvas.drawLine(getXPos(71),getYPos(80),getXPos(71),getYPos(90), paint);
                canvas.drawLine(getXPos(datapoints.length - 1), getYPos(80), getXPos(datapoints.length - 1), getYPos(90), paint);
                paint.setStrokeWidth(3);
                canvas.drawLine(0, ypos, getWidth(), ypos, paint);
            } else {
                paint.setStrokeWidth(1);
                canvas.drawLine(0, ypos, getWidth(), ypos, paint);
            }
            paint.setAntiAlias(true);
            canvas.drawText(String.valueOf(i-90)+"\u00B0", getPaddingLeft(), ypos-2, paint);
        }
    }

    private void drawLineChart(Canvas canvas) {

        // Create a path
        Path path = createSmoothPath();

        // Setup the paint object
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(0xFF33B5E5);
        paint.setAntiAlias(true);

        // Draw it
        canvas.drawPath(path, paint);
    }

    private void drawBall(Canvas canvas) {
        // The ball colour follows the isLight preference, which is read on every draw.
        SharedPreferences prefs = getContext().getSharedPreferences("PocketAC", Context.MODE_PRIVATE);
        paint.setStyle(Paint.Style.FILL);
        if (prefs.getBoolean("isLight", false))
            paint.setColor(0xFF008900);
        else
            paint.setColor(0xFFBCD641);
        paint.setAntiAlias(true);
        // Radius is getWidth() / 50 in integer division, e.g. 20 px for a 1000 px wide view.
        canvas.drawCircle(xpos, ypos, getWidth() / 50, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        int posOnScreen = (int) event.getX();
        // Touch x is clamped to indices 0 to 95; the ball then sits on the chart value at that
        // index, truncated to an int.
        if (getArrayIndex(posOnScreen) > 95){
            posOnScreen = (int) getXPos(95);
        } else if (getArrayIndex(posOnScreen) < 0){
            posOnScreen = (int) getXPos(0);
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                xpos = posOnScreen;
                ypos = getYPos(datapoints[(int) getArrayIndex(posOnScreen)].getPosition());
                break;
            case MotionEvent.ACTION_MOVE:
                xpos = posOnScreen;
                ypos = getYPos(datapoints[(int) getArrayIndex(posOnScreen)].getPosition());
                break;
            }
        invalidate();
        return true;
    }

    /**
     * Each control point is pushed along the line joining the two samples around its endpoint,
     * scaled by GRAPH_SMOOTHNESS, so slopes match where segments meet. At the ends clampIndex
     * reuses the end sample, e.g. for i = 0 the first control offset is (x1 - x0) * 0.15.
     */
    private Path createSmoothPath() {

        final Path path = new Path();
        path.moveTo(getXPos(0), getYPos(datapoints[0].getPosition()));
        for(int i = 0; i < datapoints.length -1; i++) {

            // Create points
            final float x0 = getXPos(i);
            final float y0 = getYPos(datapoints[i].getPosition());

            final float x1 = getXPos(i+1);
            final float y1 = getYPos(datapoints[clampIndex(i+1)].getPosition());

            final float x0prim = x0 + (x1 - getXPos(clampIndex(i-1))) * GRAPH_SMOOTHNESS;
            final float y0prim = y0 + (y1 - getYPos(datapoints[clampIndex(i-1)].getPosition())) * GRAPH_SMOOTHNESS;

            final float x1prim = x1 - (getXPos(clampIndex(i+2)) - x0) * GRAPH_SMOOTHNESS;
            final float y1prim = y1 - (getYPos(datapoints[clampIndex(i+2)].getPosition()) - y0) * GRAPH_SMOOTHNESS;

            path.cubicTo(x0prim, y0prim, x1prim, y1prim, x1, y1);
        }

        return path;
    }

    /**
     * Pins an index into 0..length-1, so lookups of neighbours past either end reuse the end
     * sample.
     */
    private int clampIndex(final int i) {

        if(i > datapoints.length - 1) return datapoints.length - 1;
        if(i < 0) return 0;

        return i;
    }

    /**
     * Example: with height 400 and no padding, value 90 gives 400 - 90 / 200 * 400 = 220.
     */
    private float getYPos(final float value) {

        final float h = getHeight() - getPaddingTop() - getPaddingBottom();
        return h - (value / (float)MAXVALUE * h) + getPaddingTop();
    }

    /**
     * Index 0 maps to the left padding and the last index to the right padded edge; with 96
     * samples and 950 px of inner width, index 19 gives 19 / 95 * 950 = 190 plus the left padding.
     * getArrayIndex inverts this.
     */
    private float getXPos(final float value) {

        final float w = getWidth() - getPaddingLeft() - getPaddingRight();
        return (value / (float)(datapoints.length-1) * w) + getPaddingLeft();
    }

    private float getArrayIndex(final float value) {
        final float w = getWidth() - getPaddingLeft() - getPaddingRight();
        final float valuesLength = datapoints.length - 1;
        return (value - getPaddingLeft()) * valuesLength / w;
    }

    public int getPosition() {
        return (int) getArrayIndex(xpos);
    }

    /**
     * Four 15-minute slots per hour, e.g. 13:40 gives 13 * 4 + 40 / 15 = 52 + 2 = 54; the ball
     * moves there on the next onDraw.
     */
    public void setBallPosition(int baHour, int baMinute) {
        newPosition = baHour * 4 + baMinute/15;
        forceBallPosition = true;
    }

}
