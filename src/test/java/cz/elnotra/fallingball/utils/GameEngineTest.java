/*
 * Tests GameEngine with each call to fall() standing for one frame. setUp builds a GameActivity,
 * which initialises the singleton and binds the SoundService that AndroidPart registered. setUp
 * then idles the main looper so the binder reaches the engine. Finally it empties the brick list
 * so each test places only its own bricks.
 */
package cz.elnotra.fallingball.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.SensorManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cz.elnotra.fallingball.AndroidPart;
import cz.elnotra.fallingball.activity.GameActivity;
import cz.elnotra.fallingball.view.Brick;

@RunWith(RobolectricTestRunner.class)
public class GameEngineTest {

    private SoundService soundService;

    private GameActivity activity;

    private GameEngine engine;

    private List<Brick> bricks;

    @Before
    public void setUp() {
        // The binder is registered before the activity binds, so the engine plays through this
        // service, whose isPlaying the tests read.
        soundService = new AndroidPart().soundService;
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Delivers onServiceConnected, which hands the binder to the engine.
        shadowOf(Looper.getMainLooper()).idle();
        engine = GameEngine.getInstance();
        bricks = engine.getBricks();
        // The engine's own list, so bricks added here are the ones fall() sees.
        bricks.clear();
    }

    /**
     * @return a brick whose left side covers the ball, which stands at a third of the screen width from the top
     */
    private Brick brickOverTheBall() {
        // 10,000 px wide, far more than the screen, so its hole lies beyond the right edge.
        return new Brick(10_000, 200, 0, 10);
    }

    @Test
    public void aHitShrinksTheBallAndStartsTheToneThatFiveFramesWithoutAHitPause() {
        float radius = engine.getBall().getRadius();
        bricks.add(brickOverTheBall());
        engine.fall();
        // One hit scales the radius by 0.98.
        assertEquals(radius * 0.98f, engine.getBall().getRadius(), 0.001f);
        assertTrue(soundService.isPlaying);

        bricks.clear();
        // Starts 1000 px down, below the ball, so no frame hits. Four frames keep the tone and the
        // fifth pauses it.
        bricks.add(new Brick(0, 100, 1000, 10));
        for (int frame = 1; frame <= 4; frame++) {
            engine.fall();
        }
        assertTrue(soundService.isPlaying);
        engine.fall();
        assertFalse(soundService.isPlaying);
    }

    @Test
    public void aPassedBrickIsRemovedAloneAndRaisesTheScore() {
        Brick visible = new Brick(0, 100, -50, 10);
        // Spans -200 to -100, above the screen, so it is removed and scores 1. The brick reaching
        // down to 50 stays first in the list.
        bricks.add(new Brick(0, 100, -200, 10));
        bricks.add(visible);
        engine.fall();
        assertEquals(1, engine.getScore());
        assertSame(visible, bricks.get(0));
    }

    @Test
    public void aNewGameStopsTheOldEngineListeningToTheAccelerometer() {
        // A second game initialises the engine again, and the old instance must no longer be an
        // accelerometer listener.
        Robolectric.buildActivity(GameActivity.class).setup();
        assertFalse(shadowOf(activity.getSystemService(SensorManager.class)).hasListener(engine));
    }

    @Test
    public void aBallTooSmallEndsTheGameAndTheClosingAnimationEndsInGameFinished() {
        bricks.add(brickOverTheBall());
        // Repeated hits shrink the ball until the game is over. At that point the radius is
        // exactly 0 and the tone has stopped.
        while (!engine.isGameOver()) {
            engine.fall();
        }
        assertEquals(0f, engine.getBall().getRadius(), 0f);
        assertFalse(soundService.isPlaying);

        int frames = 0;
        while (!activity.isFinishing() && frames < 1000) {
            engine.fall();
            shadowOf(Looper.getMainLooper()).idle();
            frames++;
        }
        assertTrue(activity.isFinishing());
        // The closing animation lasts width / 10 + 1 frames in integer division; a 480 px wide
        // display gives 49.
        assertEquals((int) activity.getWindowManager().getDefaultDisplay().getWidth() / 10 + 1, frames);
    }

    @Test
    public void aBallTooSmallEndsTheGameBeforeTheSoundServiceIsBound() {
        // Stands for a binder not yet delivered. The unbounded loop below only ends if the game
        // can still reach game over without sound.
        engine.setSoundBinder(null);
        bricks.add(brickOverTheBall());
        while (!engine.isGameOver()) {
            engine.fall();
        }
        assertEquals(0f, engine.getBall().getRadius(), 0f);
    }
}
