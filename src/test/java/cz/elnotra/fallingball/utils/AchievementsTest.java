/*
 * Tests Achievements. Each achievement can be obtained and, separately, pending upload. uploaded
 * and wasNotUploaded take the server id from the string resources.
 */
package cz.elnotra.fallingball.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cz.elnotra.fallingball.R;

@RunWith(RobolectricTestRunner.class)
public class AchievementsTest {

    private Context context;

    private Achievements achievements;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        achievements = new Achievements(context);
    }

    @Test
    public void anObtainedAchievementWaitsForUploadUntilItIsUploaded() {
        assertFalse(achievements.hasManiac());
        achievements.obtainedManiac();
        assertTrue(achievements.hasManiac());
        assertTrue(achievements.hasManiacNotUploaded());
        // Uploading keeps the achievement obtained and only clears its pending state.
        achievements.uploadedManiac();
        assertTrue(achievements.hasManiac());
        assertFalse(achievements.hasManiacNotUploaded());
    }

    @Test
    public void theServerMarksAnAchievementUploadedEvenIfItWasNeverObtained() {
        // Marking an achievement uploaded by id counts as obtaining it, with no earlier obtain
        // call.
        achievements.uploaded(context.getString(R.string.ach_braggart));
        assertTrue(achievements.hasBraggart());
        assertFalse(achievements.hasBraggartNotUploaded());
    }

    @Test
    public void wasNotUploadedSendsOnlyAnUploadedAchievementBack() {
        achievements.obtainedLeash();
        achievements.uploadedLeash();
        // An uploaded achievement goes back to pending. A second call leaves it pending. Hell was
        // never obtained, so the call leaves it not obtained.
        achievements.wasNotUploaded(context.getString(R.string.ach_leash));
        assertTrue(achievements.hasLeashNotUploaded());

        achievements.wasNotUploaded(context.getString(R.string.ach_leash));
        assertTrue(achievements.hasLeashNotUploaded());

        achievements.wasNotUploaded(context.getString(R.string.ach_hell));
        assertFalse(achievements.hasHell());
    }

    @Test
    public void anUnknownIdChangesNothing() {
        // Both an unknown id and null are ignored without an exception.
        achievements.uploaded("unknown");
        achievements.wasNotUploaded(null);
        assertFalse(achievements.hasBumpkin() || achievements.hasLeash() || achievements.hasHell()
                || achievements.hasBraggart() || achievements.hasManiac());
    }
}
