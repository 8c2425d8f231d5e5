/*
 * Tests GoogleApiHelper on a plain activity. Actions asked for before a connection wait and each
 * runs once after connecting. A failure with no resolution shows an error toast instead of a
 * picker.
 */
package cz.elnotra.fallingball.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cz.elnotra.fallingball.R;

@RunWith(RobolectricTestRunner.class)
public class GoogleApiHelperTest {

    /**
     * Field initialisers run for each test, so every test gets a new activity and helper.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private final GoogleApiHelper helper = new GoogleApiHelper(activity);

    /**
     * Null when nothing more was started, which lets a test check there are no extra screens.
     */
    private String nextShownAction() {
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        return next == null ? null : next.intent.getAction();
    }

    @Test
    public void aConnectionRunsEveryWaitingAction() {
        helper.showAchievements();
        helper.showLeaderBoards();
        shadowOf(Looper.getMainLooper()).idle();
        // The stand-in's account picker, started once for each action, signed the player in.
        shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).getNextStartedActivityForResult();

        // The pickers have signed the player in, so this connection succeeds and the idle runs
        // both waiting actions.
        helper.connect();
        shadowOf(Looper.getMainLooper()).idle();
        // The screen started last comes first.
        assertEquals(Achievements.ACTION_SHOW, nextShownAction());
        assertEquals(Leaderboards.ACTION_SHOW, nextShownAction());
        // No third screen, so no action ran twice.
        assertNull(nextShownAction());
    }

    @Test
    public void aFailureWithoutAResolutionShowsTheError() {
        helper.connect();
        // A null resolution makes hasResolution false, so no picker starts. The error toast shows
        // and the latest dialog is no longer showing.
        helper.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, null));
        assertEquals(activity.getString(R.string.error_google_connection), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
