/*
 * Live wallpaper whose engine repaints about every 500 ms while visible. It fills the canvas black
 * and draws green text centred horizontally on its measured width, with the baseline at
 * mid-height. A Handler reschedules drawFrame, and losing visibility, destroying the surface or
 * destroying the engine cancels the pending repaint.
 */
package com.bririvik.downloadmanager;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class WallService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new WallEngine();
    }

    private class WallEngine extends Engine {
        private final Handler handler = new Handler();
        private final Runnable drawRunnable = new Runnable() {
            @Override
            public void run() {
                drawFrame();
            }
        };
        /**
         * Gates rescheduling in drawFrame; it stays false until the system reports the engine
         * visible.
         */
        private boolean visible = false;

        private WallEngine() {
        }

        private void drawFrame() {
            final SurfaceHolder holder = getSurfaceHolder();
            Canvas c = null;
            try {
                // lockCanvas can return null, in which case nothing is drawn but the next repaint
                // is still scheduled.
                c = holder.lockCanvas();
                if (c != null) {
                    Paint paint = new Paint();
                    paint.setTextSize(80);
                    paint.setAntiAlias(true);
                    // Half the text width; subtracting it from the canvas centre centres the text,
                    // e.g. 300 px of text on a 1080 px canvas gives x = 540 - 150 = 390.
                    int width=(int)paint.measureText("", 0, "".length())/2;
                    int x = (c.getWidth()/2)-width;
                    int y = (c.getHeight()/2);
                    // Clear
                    paint.setColor(Color.BLACK);
                    c.drawRect(0, 0, c.getWidth(), c.getHeight(), paint);

                    // Draw text
                    paint.setColor(Color.GREEN);
                    c.drawText("", x, y, paint);

                }
            } finally {
                // Unlocking in finally, and only a canvas that was locked, keeps an exception
                // while drawing from leaving the surface locked.
                if (c != null) {
                    holder.unlockCanvasAndPost(c);
                }
            }
            // Removing first keeps at most one repaint queued, even when drawFrame is also called
            // from onSurfaceChanged or onVisibilityChanged.
            handler.removeCallbacks(drawRunnable);
            if (visible) {
                handler.postDelayed(drawRunnable, 500);
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) {
                drawFrame();
            } else {
                handler.removeCallbacks(drawRunnable);
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width,
                                     int height) {
            drawFrame();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            visible = false;
            // Clearing the flag and the queued repaint stops drawing against a surface that no
            // longer exists.
            handler.removeCallbacks(drawRunnable);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            visible = false;
            handler.removeCallbacks(drawRunnable);
        }
    }
}
