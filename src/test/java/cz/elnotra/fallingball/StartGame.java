package cz.elnotra.fallingball;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cz.elnotra.fallingball.activity.GameActivity;
import cz.elnotra.fallingball.activity.MainActivity;
import cz.elnotra.fallingball.utils.Constants;
import cz.elnotra.fallingball.utils.GameEngine;
import cz.elnotra.fallingball.view.GameView;

/**
 * The README's start command: opens the menu under Robolectric, presses play and plays one game on
 * the game's own paint thread, tilting the phone as a player would, then prints the score.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

    @Test
    public void play() throws InterruptedException {
        AndroidPart phone = new AndroidPart();

        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu.findViewById(R.id.play).performClick();
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        GameView view = (GameView) ((ViewGroup) game.get().findViewById(android.R.id.content)).getChildAt(0);
        view.surfaceCreated(view.getHolder());

        long start = System.currentTimeMillis();
        while (!game.get().isFinishing() && System.currentTimeMillis() - start < 120_000) {
            // An upright phone, leaning a little left and right in turn.
            long time = System.currentTimeMillis() - start;
            phone.tilt((time / 400) % 2 == 0 ? 2f : -2f, time);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        view.surfaceDestroyed(view.getHolder());
        game.pause().stop().destroy();

        System.out.println("Game over after " + (System.currentTimeMillis() - start) / 1000 + " s: score "
                + GameEngine.getInstance().getScore() + ", best score kept "
                + PreferenceManager.getDefaultSharedPreferences(menu).getInt(Constants.PREFERENCE_MAX_SCORE, 0));
    }
}
