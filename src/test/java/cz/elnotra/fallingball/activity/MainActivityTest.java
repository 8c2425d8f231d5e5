/*
 * Tests the menu against a GoogleApiClient that keeps sign-in, scores and achievements in its own
 * preferences file. A Google action starts unconnected: a dialog shows, then the account picker is
 * started for RC_SIGN_IN. Only an OK result for that picker lets the waiting action show its
 * screen. The submit tests check what reached the server, the toast and the button visibility.
 */
package cz.elnotra.fallingball.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cz.elnotra.fallingball.R;
import cz.elnotra.fallingball.utils.Constants;
import cz.elnotra.fallingball.utils.GoogleApiHelper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The application's default preferences, which the menu reads for the best and stored scores.
     */
    private SharedPreferences preferences;

    private ActivityController<MainActivity> controller;

    private MainActivity menu;

    @Before
    public void setUp() {
        preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Tests seed preferences before calling this, because onResume sets the submit buttons while
     * the menu opens.
     */
    private void open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        menu = controller.get();
    }

    /**
     * Presses a button, then lets the stand-in's account picker sign the player in.
     */
    private void pressSigningIn(final int button) {
        // The first idle runs the posted connection failure, which starts the picker. The OK
        // result then reaches onActivityResult, and the second idle delivers the connection that
        // runs the waiting action.
        menu.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult picker = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(GoogleApiHelper.RC_SIGN_IN, picker.requestCode);
        shadowOf(menu).receiveResult(picker.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextShown() {
        // If nothing was started this throws a NullPointerException rather than failing an
        // assertion.
        return shadowOf(menu).getNextStartedActivityForResult().intent;
    }

    @Test
    public void playOpensTheGame() {
        open();
        menu.findViewById(R.id.play).performClick();
        assertEquals(GameActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leaderboardsSignInThroughTheAccountPickerThenShow() {
        open();
        menu.findViewById(R.id.leaderboards).performClick();
        // The dialog shows right after the click and is gone once the posted callback has run.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ShadowActivity.IntentForResult picker = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(GoogleApiHelper.RC_SIGN_IN, picker.requestCode);
        // Only the picker was started; the leaderboard waits for sign-in.
        assertNull(shadowOf(menu).getNextStartedActivityForResult());

        shadowOf(menu).receiveResult(picker.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Leaderboards.ACTION_SHOW, nextShown().getAction());
    }

    @Test
    public void achievementsShow() {
        open();
        pressSigningIn(R.id.achievements);
        assertEquals(Achievements.ACTION_SHOW, nextShown().getAction());
    }

    @Test
    public void submittingTheBestScoreStoresItOnceAndHidesTheButton() {
        // Seeds a best of 42 with nothing stored, so the button shows at open.
        preferences.edit().putInt(Constants.PREFERENCE_MAX_SCORE, 42).apply();
        open();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.submit_score).getVisibility());

        pressSigningIn(R.id.submit_score);
        // The stored score now matches the best, so the button must be gone.
        assertEquals(42, preferences.getInt(Constants.PREFERENCE_MAX_STORED_SCORE, 0));
        assertEquals(menu.getString(R.string.leader_score_written), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, menu.findViewById(R.id.submit_score).getVisibility());
        menu.findViewById(R.id.leaderboards).performClick();
        // The leaderboard screen carries the server's score as a long extra keyed by the
        // leaderboard id.
        assertEquals(42L, nextShown().getLongExtra(menu.getString(R.string.leaderboard), 0));
    }

    @Test
    public void submittingAchievementsUnlocksTheObtainedOnesAndHidesTheButton() {
        // Fully qualified because the Play Games Achievements class is imported under the same
        // simple name.
        cz.elnotra.fallingball.utils.Achievements achievements =
                new cz.elnotra.fallingball.utils.Achievements(RuntimeEnvironment.getApplication());
        // Obtained but not uploaded, so the button shows at open.
        achievements.obtainedBumpkin();
        achievements.obtainedHell();
        open();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.submit_achievements).getVisibility());

        pressSigningIn(R.id.submit_achievements);
        assertFalse(achievements.hasBumpkinNotUploaded());
        assertFalse(achievements.hasHellNotUploaded());
        assertTrue(achievements.hasBumpkin());
        assertEquals(menu.getString(R.string.achievements_score_written), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, menu.findViewById(R.id.submit_achievements).getVisibility());
        menu.findViewById(R.id.achievements).performClick();
        Intent shown = nextShown();
        // Each unlocked achievement appears as an extra keyed by its id; Leash was never obtained,
        // so it has no extra.
        assertEquals(Achievement.STATE_UNLOCKED, shown.getIntExtra(menu.getString(R.string.ach_bumpkin), -1));
        assertEquals(Achievement.STATE_UNLOCKED, shown.getIntExtra(menu.getString(R.string.ach_hell), -1));
        assertFalse(shown.hasExtra(menu.getString(R.string.ach_leash)));
    }

    @Test
    public void theMenuDisconnectsWhenItStops() {
        open();
        pressSigningIn(R.id.leaderboards);
        nextShown();
        // The full cycle passes through onStop, which disconnects the helper.
        controller.pause().stop().restart().start().resume();

        menu.findViewById(R.id.leaderboards).performClick();
        // The player is still signed in, so no picker is started. The screen appears only after
        // the idle delivers the new connection.
        assertNull(shadowOf(menu).getNextStartedActivityForResult());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Leaderboards.ACTION_SHOW, nextShown().getAction());
    }
}
