/*
 * Draws the game state held by the GameEngine singleton onto a surface from a background thread.
 * surfaceCreated starts a PaintThread, which advances the bricks and ball while the engine is not
 * paused, paints a frame and sleeps to keep about 16 ms per frame. surfaceDestroyed clears the
 * thread's flag, joins it and drops it. draw hides the ball's old disc, then paints every brick,
 * the ball and the score, in that order.
 */
package cz.elnotra.fallingball.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cz.elnotra.fallingball.utils.Constants;
import cz.elnotra.fallingball.utils.GameEngine;

public class GameView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = GameView.class.getName();

    private GameEngine gameEngine;
    private Paint paint;
    private float textPosition;
    private float textSize;
    private PaintThread paintThread;

    public GameView(Context context) {
        super(context);

        init();
    }

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        // Normal view drawing is off, so frames are painted only by PaintThread through the
        // holder's canvas.
        setWillNotDraw(true);
        setDrawingCacheEnabled(false);

        gameEngine = GameEngine.getInstance();

        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);

        // The score baseline is placed at 90% of the engine height and the text size at 1/20 of
        // it, both read once at construction.
        textPosition = (int) (gameEngine.getHeight() * 0.9);
        textSize = gameEngine.getHeight() / 20f;
        paint.setTypeface(Typeface.DEFAULT_BOLD);

        getHolder().addCallback(this);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // The old ball disc is covered first, so bricks painted afterwards appear on top of that
        // spot.
        gameEngine.getBall().hide(canvas);

        for (Brick brick : gameEngine.getBricks()) {
            brick.draw(canvas);
        }

        gameEngine.getBall().draw(canvas);

        paint.setTextSize(textSize);
        canvas.drawText(String.valueOf(gameEngine.getScore()), 10, textPosition, paint);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        paintThread = new PaintThread(holder, gameEngine);
        paintThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The volatile flag ends the loop after the current pass, and joining waits for that. This
        // way no canvas is locked after the surface is gone.
        paintThread.onScreen = false;

        try {
            paintThread.join();
        } catch (InterruptedException e) {
            Log.e(Constants.TAG, "Count not join paint treath", e);
        }
        paintThread = null;
    }

    private final class PaintThread extends Thread {
        private final SurfaceHolder holder;
        private final GameEngine gameEngine;
        private volatile boolean onScreen = true;
        /**
         * The time budget of one frame in milliseconds.
         */
        public static final int FRAME_MILLIS = 16;
        long sleepTime = 0;

        private PaintThread(SurfaceHolder holder, GameEngine gameEngine) {
            this.holder = holder;
            this.gameEngine = gameEngine;
        }

        @Override
        public void run() {
            while (onScreen) {
                final long actualTime = System.currentTimeMillis();
                // Sleeps for the time left over from the previous frame's budget, at the start of
                // the next pass.
                if (sleepTime > 0) {
                    try {
                        Thread.sleep(sleepTime);
                    } catch (InterruptedException e) {
                    }
                }

                // While paused nothing moves or repaints, and sleepTime keeps its last value. The
                // loop then sleeps that long on each pass, or spins without sleeping if the value
                // was zero.
                if (!gameEngine.isPaused()) {
                    gameEngine.fall();
                    gameEngine.getBall().computePosition();

                    // After game over the score text grows 1% per frame until it reaches a fifth
                    // of the engine height.
                    if (gameEngine.isGameOver() && textSize < gameEngine.getHeight() / 5f) {
                        textSize *= 1.01f;
                    }

                    final Canvas canvas = holder.lockCanvas();
                    // lockCanvas may return null when the surface is not available, and the frame
                    // is then skipped.
                    if (canvas != null) {
                        draw(canvas);
                        holder.unlockCanvasAndPost(canvas);
                    }

                    // For example, a 5 ms frame leaves 11 ms to sleep, while a frame of 16 ms or
                    // more sleeps 0.
                    sleepTime = System.currentTimeMillis() - actualTime;

                    if (sleepTime < FRAME_MILLIS) {
                        sleepTime = FRAME_MILLIS - sleepTime;
                    } else {
                        sleepTime = 0;
                    }
                }
            }
        }
    }
}
