/*
 * Runs the game model as a single shared instance. init() builds it from the activity's screen
 * size and fills the list with ten bricks, and getInstance() then hands it to callers.
 * Accelerometer readings become one tilt angle that is passed to the ball and every brick. Each
 * fall() call is one step: it moves the bricks by stepY, shrinks the ball on contact, starts or
 * pauses the bound SoundBinder, and recycles bricks while raising score and speed. Once the ball
 * is too small the engine freezes, counts finishing steps down, then reports the score to the
 * activity. The brick list is read and changed by sensor callbacks, fall() and readers, so every
 * access locks on it.
 */
package cz.elnotra.fallingball.utils;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import cz.elnotra.fallingball.activity.GameActivity;
import cz.elnotra.fallingball.view.Ball;
import cz.elnotra.fallingball.view.Brick;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Main logic for the game mechanise. This class form model in the model/view/controler architecture.
 */
public class GameEngine implements SensorEventListener {

    private static final String TAG = GameEngine.class.getName();

    public final static float BALL_SIZE = 0.3f;

    public static final double MIN_ANGLE_DIFF = 0.05;

    /**
     * Singleton instance.
     */
    private static GameEngine instance;

    private final GameActivity context;

    /**
     * The vertical speed.
     */
    private float stepY;

    private SoundService.SoundBinder soundBinder;

    private float height;

    private float width;

    private final List<Brick> bricks = new ArrayList<>();

    private Ball ball;

    private int score = 0;

    /**
     * Divisor for the random width drift of new bricks. A new brick's width differs from the
     * previous one by up to width / widthChangeRatio in either direction, so lowering this value
     * widens the jumps.
     */
    private int widthChangeRatio = 10;

    private boolean gameOver = false;

    private boolean paused = false;

    /**
     * Steps left in the end-of-game animation. It is set to width / 10 in the constructor.
     */
    private int finishing;

    /**
     * Steps the collision sound may keep playing without a new contact. It is reset to 5 on each
     * contact.
     */
    private int intersectionPlaying = 0;

    private Random random = new Random(System.currentTimeMillis());

    private GameEngine(final GameActivity context) {
        this.context = context;
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The listener stays registered until gameOver() or the next init() unregisters it.
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;
        // Set before initBricks(), so it is in place when the first bricks are constructed.
        Brick.setScreenWidth(width);
        ball = new Ball(width, height, size.x / 4);
        // Speed and finishing length scale with screen width: 1080 px gives 3.6 px per step and
        // 108 finishing steps.
        stepY = width / 300;
        finishing = ((int) width) / 10;
        initBricks();
    }

    public static void init(final GameActivity context) {
        // Replaces any earlier instance, which stops listening. Each construction registers the new
        // instance as an accelerometer listener.
        if (instance != null) {
            ((SensorManager) instance.context.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(instance);
        }
        instance = new GameEngine(context);
    }

    public static GameEngine getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Game engine is not initialize, please call init metod first");
        }
        return instance;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float aX = event.values[0];
        float aY = event.values[1];
        // Accelerometer axes are fixed to the device, so the atan2 result is shifted by the
        // display rotation. In ROTATION_0, gravity along y gives atan2(0, g) = 0, so the angle is
        // -PI/2.
        int rotation = context.getWindowManager().getDefaultDisplay()
                .getRotation();
        double defaultAngle = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                defaultAngle = Math.PI / 2;
                break;
            case Surface.ROTATION_90:
                defaultAngle = Math.PI;
                break;
            case Surface.ROTATION_180:
                defaultAngle = -Math.PI / 2;
                break;
            case Surface.ROTATION_270:
                defaultAngle = 0;
                break;
        }

        float angle = (float) (Math.atan2(aX, aY) - defaultAngle);
        ball.setAngle(angle);
        // The angle is applied to every brick while holding the list lock, so addBrick() or fall()
        // cannot change the list during the loop.
        synchronized (bricks) {
            for (Brick brick : bricks) {
                brick.setAngle(angle);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // nothing to do
    }

    private void initBricks() {
        for (int i = 0; i < 10; i++) {
            addBrick();
        }
    }

    private void addBrick() {
        // Random height from height/200 up to height/5 + height/200. With height 1920 this gives
        // 9.6 to about 392.6.
        float h = random.nextInt(((int) height) / 5);  // brick height
        h += height / 200;
        float lastWidth;
        float spaceBetweenBricks = width / 2;
        float brickY = 0;
        // The first brick uses fixed values: full screen height, width/6 and a wider spacing,
        // instead of random ones.
        if (bricks.isEmpty()) {
            h = (int) height;
            lastWidth = width / 6;
            spaceBetweenBricks = width * 2 / 3;
        } else {
            Brick lastBrick;
            synchronized (bricks) {
                lastBrick = bricks.get(bricks.size() - 1);
            }
            // Each new brick starts at the previous brick's bottom, so bricks stack without gaps.
            // Its width drifts from the previous width; with width 1080 and ratio 10 the change is
            // 0 to 107 px, with a random sign.
            lastWidth = lastBrick.getWidth();
            brickY = lastBrick.getBottom();
            int wd = random.nextInt(((int) width) / widthChangeRatio);
            if (random.nextBoolean()) {
                wd *= -1;
            }
            lastWidth += wd;
        }
        // move little up to make sure that brick is not displayed when is added
        brickY -= stepY;
        Brick brick = new Brick(lastWidth, h, brickY, spaceBetweenBricks);
        synchronized (bricks) {
            bricks.add(brick);
        }
    }

    public void fall() {
        // After game over, only the closing animation runs. With width 1080, finishing goes from
        // 108 to -1 on the 109th call, which is when gameFinished() is first reached.
        if (isGameOver()) {
            finishing--;
            synchronized (bricks) {
                for (Brick brick : bricks) {
                    brick.closing();
                }
            }
            if (finishing < 0) {
                context.gameFinished(score);
            }
        } else {
            boolean intersection = false;
            synchronized (bricks) {
                for (Brick brick : bricks) {
                    brick.fall(stepY);
                    // Any nonzero intersection result counts as contact, and the ball shrinks once
                    // for each touching brick in this step.
                    if (brick.intersection(ball) != 0) {
                        ball.smaller();
                        intersection = true;
                    }
                }
            }
            // Sound starts on contact and keeps a 5-step grace period. A contact followed by five
            // clear steps counts 4, 3, 2, 1, 0 and pauses on the fifth.
            if (intersection) {
                if (soundBinder != null) {
                    soundBinder.start();
                    intersectionPlaying = 5;
                }
            } else {
                intersectionPlaying--;
                if (intersectionPlaying < 1) {
                    if (soundBinder != null) {
                        soundBinder.pause();
                    }
                }
            }

            // The ball is lost once its radius is below the larger of 5 px and 1% of the screen
            // width.
            if (ball.getRadius() < width / 100 || ball.getRadius() < 5) {
                gameOver();
            }

            synchronized (bricks) {
                Brick firstBrick = bricks.get(0);
                // A brick whose bottom has passed y = 0 is dropped and earns one point.
                if (firstBrick.getBottom() < 0) {
                    bricks.remove(0);
                    score++;
                    if (stepY < height / 50) {
                        // Speed grows by sqrt(score), truncated to int, while it is below
                        // height/50. Starting from 3.6, it becomes 4 at score 1, 5 at score 2 and
                        // 6 at score 3.
                        stepY = (int) (stepY + Math.sqrt(score));
                    }
                    if (widthChangeRatio > 5) {
                        // Integer division keeps the ratio at 10 until score 500, then 9, and so
                        // on down to 5 at score 2500. After that the guard stops further updates.
                        widthChangeRatio = 10 - score / 500;
                    }
                }
            }
            synchronized (bricks) {
                // A brick is appended whenever the last one's bottom is above height, so the stack
                // keeps reaching the screen bottom. addBrick() takes this same lock again, which
                // Java monitors allow.
                if (bricks.get(bricks.size() - 1).getBottom() < height) {
                    addBrick();
                }
            }
        }
    }

    /**
     * Stops motion and sound and switches the ball and bricks to their end state. It also
     * unregisters the sensor, so the angles stay fixed during the closing animation.
     */
    private void gameOver() {
        gameOver = true;
        stepY = 0;
        ball.gameOver();
        if (soundBinder != null) {
            soundBinder.pause();
        }

        synchronized (bricks) {
            for (Brick brick : bricks) {
                brick.gameOver();
            }
        }
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensorManager.unregisterListener(this);
    }

    public Ball getBall() {
        return ball;
    }

    /**
     * Returns the live list. The engine changes and iterates it only inside synchronized(bricks),
     * so a reader iterating it needs the same lock.
     */
    public List<Brick> getBricks() {
        return bricks;
    }

    public int getScore() {
        return score;
    }

    public float getHeight() {
        return height;
    }

    public boolean isGameOver() {
        return gameOver;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Only pauses sound and sets the flag. fall() never reads paused, so the caller of fall() must
     * check isPaused().
     */
    public void pause() {
        if (soundBinder != null) {
            soundBinder.pause();
        }
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /**
     * Can be null until the service is bound, and every sound call checks for that.
     */
    public void setSoundBinder(SoundService.SoundBinder soundBinder) {
        this.soundBinder = soundBinder;
    }
}
