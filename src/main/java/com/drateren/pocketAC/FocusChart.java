/*
 * Shows a full-screen view of sixteen white pie wedges fanning out from the middle of the display,
 * and keeps the screen on while it is open. The inner view's constructor stores the display size
 * in the activity's height and width fields and sizes a square oval from them. Each draw then uses
 * those same fields to shift the oval's centre onto the screen centre before painting the wedges.
 */
package com.drateren.pocketAC;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

public class FocusChart extends Activity {

    // Width & Height
    private int height;
    private int width;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShutterView shutterView = new ShutterView(this);
        setContentView(shutterView);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    class ShutterView extends View {
        private final Paint shutterPaint;
        private final RectF shutterRect;

        public ShutterView(Context context) {
            super(context);
            shutterPaint = new Paint();
            shutterPaint.setAntiAlias(true);
            shutterPaint.setColor(Color.WHITE);
            shutterPaint.setStyle(Style.FILL);
            shutterRect = new RectF();

            final DisplayMetrics m = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(m);
            height = m.heightPixels;
            width = m.widthPixels;

            // The square's side is twice the larger dimension, so its radius equals that dimension
            // and the wedges pass every screen edge. On a 1080 by 1920 screen the oval is 3840
            // square, while the farthest corner lies about 1101 pixels from the centre.
            if (height > width) {
                shutterRect.set(0, 0, height * 2, height * 2);
            } else {
                shutterRect.set(0, 0, width * 2, width * 2);
            }
        }

        private void drawArcs(Canvas canvas, RectF oval, boolean useCenter,
                              Paint paint) {
            for (int arc = 0; arc < 16; arc++) {
                // Saving and restoring around each wedge stops the translation from adding up over
                // the sixteen passes.
                canvas.save();
                if (height > width) {
                    // Moves the oval centre from (height, height) to (width/2, height/2); with
                    // 1080 by 1920, x shifts by -(1920-540) = -1380, so 1920 lands on 540.
                    canvas.translate(-(height - width/ 2), -height * 0.5f);
                } else {
                    canvas.translate(-width * 0.5f, -(width - height / 2));
                }
                // Each wedge starts at a multiple of 22.5 degrees and sweeps half that, so filled
                // and empty 11.25-degree sectors alternate; useCenter makes them pie slices.
                canvas.drawArc(oval, arc * (360f / 16), 22.5f / 2, useCenter, paint);
                canvas.restore();
            }
        }

        @Override
        public void onDraw(Canvas canvas) {
            drawArcs(canvas, shutterRect, true, shutterPaint);
        }
    }
}
