/*
 * Runs one game. onCreate initialises the GameEngine singleton with this activity, shows a
 * GameView and binds SoundService. The binder reaches the engine only through soundConnection.
 * Resume and pause go straight to the engine. When the game ends, gameFinished keeps the best
 * score and the reached achievements in shared preferences, then closes the screen on the UI
 * thread.
 */
package cz.elnotra.fallingball.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;

import cz.elnotra.fallingball.utils.Achievements;
import cz.elnotra.fallingball.utils.Constants;
import cz.elnotra.fallingball.utils.GameEngine;
import cz.elnotra.fallingball.utils.SoundService;
import cz.elnotra.fallingball.view.GameView;

/**
 * The screen of one game: the engine draws on a {@link GameView} and plays its sound through
 * {@link SoundService}.
 */
public class GameActivity extends Activity {

    /**
     * Binding is asynchronous, so the engine has no binder until onServiceConnected runs and gets
     * null again after a disconnect; GameEngineTest plays a game to its end with a null binder.
     */
    private final ServiceConnection soundConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            GameEngine.getInstance().setSoundBinder((SoundService.SoundBinder) service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            GameEngine.getInstance().setSoundBinder(null);
        }
    };

    /**
     * Never reset, so one activity reports at most one game.
     */
    private boolean finished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before onResume, which calls GameEngine.getInstance().
        GameEngine.init(this);
        setContentView(new GameView(this));
        // BIND_AUTO_CREATE creates the service if it is not running; the binder arrives later
        // through soundConnection.
        bindService(new Intent(this, SoundService.class), soundConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GameEngine.getInstance().resume();
    }

    @Override
    protected void onPause() {
        GameEngine.getInstance().pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the bindService in onCreate.
        unbindService(soundConnection);
        super.onDestroy();
    }

    /**
     * Called from the paint thread on every frame after the closing animation, so it acts once:
     * keeps the best score, records the achievements that the score reached and closes the game.
     *
     * @param score the score of the finished game
     */
    public synchronized void gameFinished(final int score) {
        // The method is synchronized and this flag is set before any work, so repeated calls
        // return at once; gameFinished(60) then gameFinished(300) keeps 60 as the best.
        if (finished) {
            return;
        }
        finished = true;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Only a higher score replaces the stored best; a missing value counts as 0, so any
        // positive first score is kept.
        if (score > preferences.getInt(Constants.PREFERENCE_MAX_SCORE, 0)) {
            preferences.edit().putInt(Constants.PREFERENCE_MAX_SCORE, score).apply();
        }
        Achievements achievements = new Achievements(this);
        // Each threshold (10, 25, 50, 100, 200) is checked on its own, so a score of 60 obtains
        // the first three. The has-check skips an achievement already obtained, which leaves an
        // uploaded one uploaded.
        if (score >= 10 && !achievements.hasBumpkin()) {
            achievements.obtainedBumpkin();
        }
        if (score >= 25 && !achievements.hasLeash()) {
            achievements.obtainedLeash();
        }
        if (score >= 50 && !achievements.hasHell()) {
            achievements.obtainedHell();
        }
        if (score >= 100 && !achievements.hasBraggart()) {
            achievements.obtainedBraggart();
        }
        if (score >= 200 && !achievements.hasManiac()) {
            achievements.obtainedManiac();
        }
        // finish() runs on the UI thread because this method is called from the paint thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }
}
