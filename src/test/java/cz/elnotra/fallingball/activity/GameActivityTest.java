/*
 * Tests GameActivity under Robolectric. One test plays a whole game frame by frame without the
 * paint thread. Another checks that pause and resume reach the engine. A third checks that
 * gameFinished scores only once.
 */
package cz.elnotra.fallingball.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cz.elnotra.fallingball.AndroidPart;
import cz.elnotra.fallingball.utils.Achievements;
import cz.elnotra.fallingball.utils.Constants;
import cz.elnotra.fallingball.utils.GameEngine;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @Test
    public void aGamePlayedWithChangingTiltKeepsItsScoreAsTheBestAndCloses() {
        // Created before the activity so the accelerometer exists and bindService receives
        // SoundService's binder.
        AndroidPart phone = new AndroidPart();

        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        GameEngine engine = GameEngine.getInstance();
        long deadline = System.currentTimeMillis() + 60_000;
        // Each pass stands for one frame: a tilt that flips side every 20 frames, a fall, a new
        // ball position and an idle main looper. The deadline keeps the loop from running forever.
        for (int frame = 0; !activity.isFinishing() && System.currentTimeMillis() < deadline; frame++) {
            phone.tilt((frame / 20) % 2 == 0 ? 2f : -2f, frame);
            engine.fall();
            engine.getBall().computePosition();
            // Runs posted work such as the service connection and the finish() that gameFinished
            // posts.
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(activity.isFinishing());
        assertTrue(engine.getScore() > 0);
        // No earlier best exists, so the kept best equals this game's score.
        assertEquals(engine.getScore(), PreferenceManager.getDefaultSharedPreferences(activity)
                .getInt(Constants.PREFERENCE_MAX_SCORE, 0));
    }

    @Test
    public void theGameStopsWhileItsScreenIsNotInFront() {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        controller.pause();
        assertTrue(GameEngine.getInstance().isPaused());
        controller.resume();
        assertFalse(GameEngine.getInstance().isPaused());
    }

    @Test
    public void aFinishedGameObtainsTheAchievementsItsScoreReachedOnce() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        Achievements achievements = new Achievements(activity);
        // Leash is already obtained and uploaded, so a finished game must not make it pending
        // again.
        achievements.obtainedLeash();
        achievements.uploadedLeash();

        activity.gameFinished(60);
        // Ignored because the first call set the finished flag; 300 neither becomes the best nor
        // unlocks Braggart or Maniac.
        activity.gameFinished(300);

        assertEquals(60, PreferenceManager.getDefaultSharedPreferences(activity).getInt(Constants.PREFERENCE_MAX_SCORE, 0));
        // 60 reaches the thresholds 10, 25 and 50 only.
        assertTrue(achievements.hasBumpkinNotUploaded());
        assertTrue(achievements.hasHellNotUploaded());
        assertTrue(achievements.hasLeash());
        assertFalse(achievements.hasLeashNotUploaded());
        assertFalse(achievements.hasBraggart());
        assertFalse(achievements.hasManiac());
        assertTrue(activity.isFinishing());
    }
}
