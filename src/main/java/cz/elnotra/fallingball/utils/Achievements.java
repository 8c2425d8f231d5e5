package cz.elnotra.fallingball.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cz.elnotra.fallingball.R;

/**
 * Wrapper for achievements, that uses {@link SharedPreferences}, but is encapsulated in that way
 * so the SharedPreferences is transparent (invisible) outside of this class.
 */
public class Achievements {
    /**
     * Achievement with this code is obtained but not yet send to google play services.
     */
    private static final int ACHIEVED = 1;
    /**
     * Stored states per key: an absent key reads as 0 (not obtained), ACHIEVED (1) means obtained
     * but not sent, and this value (2) means obtained and sent.
     */
    private static final int ACHIEVED_AND_UPLOAD = 2;

    /**
     * These strings are the persisted keys, so changing one loses the state already saved under
     * the old string.
     */
    private static String PREFERENCE_ACHIEVEMENT_BUMPKIN = "achievement_bumpkin";
    private static String PREFERENCE_ACHIEVEMENT_LEASH = "achievement_leach";
    private static String PREFERENCE_ACHIEVEMENT_HELL = "achievement_hell";
    private static String PREFERENCE_ACHIEVEMENT_BRAGGART = "achievement_braggart";
    private static String PREFERENCE_ACHIEVEMENT_MANIAC = "achievement_maniac";

    /**
     * This is the default preferences file, which also holds the keys from Constants, so
     * achievement keys must not collide with them.
     */
    private final SharedPreferences pm;
    private final Context context;

    public Achievements(final Context context) {
        this.pm = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
    }

    /**
     * @return true if {@link cz.elnotra.fallingball.R.string#ach_bumpkin} achievement is reached.
     */
    public boolean hasBumpkin() {
        return hasAchievement(PREFERENCE_ACHIEVEMENT_BUMPKIN);
    }

    public boolean hasLeash() {
        return hasAchievement(PREFERENCE_ACHIEVEMENT_LEASH);
    }

    public boolean hasBraggart() {
        return hasAchievement(PREFERENCE_ACHIEVEMENT_BRAGGART);
    }

    public boolean hasHell() {
        return hasAchievement(PREFERENCE_ACHIEVEMENT_HELL);
    }

    public boolean hasManiac() {
        return hasAchievement(PREFERENCE_ACHIEVEMENT_MANIAC);
    }


    public boolean hasBumpkinNotUploaded() {
        return hasAchievementNotUploaded(PREFERENCE_ACHIEVEMENT_BUMPKIN);
    }

    public boolean hasLeashNotUploaded() {
        return hasAchievementNotUploaded(PREFERENCE_ACHIEVEMENT_LEASH);
    }

    public boolean hasBraggartNotUploaded() {
        return hasAchievementNotUploaded(PREFERENCE_ACHIEVEMENT_BRAGGART);
    }

    public boolean hasHellNotUploaded() {
        return hasAchievementNotUploaded(PREFERENCE_ACHIEVEMENT_HELL);
    }

    public boolean hasManiacNotUploaded() {
        return hasAchievementNotUploaded(PREFERENCE_ACHIEVEMENT_MANIAC);
    }

    /**
     * Call if user obtain/unlock {@link cz.elnotra.fallingball.R.string#ach_bumpkin} achievement.
     */
    public void obtainedBumpkin() {
        obtainedAchievement(PREFERENCE_ACHIEVEMENT_BUMPKIN);
    }

    public void obtainedBraggart() {
        obtainedAchievement(PREFERENCE_ACHIEVEMENT_BRAGGART);
    }

    public void obtainedLeash() {
        obtainedAchievement(PREFERENCE_ACHIEVEMENT_LEASH);
    }

    public void obtainedHell() {
        obtainedAchievement(PREFERENCE_ACHIEVEMENT_HELL);
    }

    public void obtainedManiac() {
        obtainedAchievement(PREFERENCE_ACHIEVEMENT_MANIAC);
    }

    /**
     * Call if {@link cz.elnotra.fallingball.R.string#ach_bumpkin} achievement was send to google play services.
     */
    public void uploadedBumpkin() {
        uploadedAchievement(PREFERENCE_ACHIEVEMENT_BUMPKIN);
    }

    public void uploadedBraggart() {
        uploadedAchievement(PREFERENCE_ACHIEVEMENT_BRAGGART);
    }

    public void uploadedLeash() {
        uploadedAchievement(PREFERENCE_ACHIEVEMENT_LEASH);
    }

    public void uploadedHell() {
        uploadedAchievement(PREFERENCE_ACHIEVEMENT_HELL);
    }

    public void uploadedManiac() {
        uploadedAchievement(PREFERENCE_ACHIEVEMENT_MANIAC);
    }

    /**
     *
     * @return true if any achievement is uploaded to google play service.
     */
    public boolean hasSomethingUploaded() {
        // Only state 2 counts here; an achievement obtained but not yet sent does not make this
        // true.
        return (pm.getInt(PREFERENCE_ACHIEVEMENT_BUMPKIN, 0) == ACHIEVED_AND_UPLOAD) ||
                (pm.getInt(PREFERENCE_ACHIEVEMENT_BRAGGART, 0) == ACHIEVED_AND_UPLOAD) ||
                (pm.getInt(PREFERENCE_ACHIEVEMENT_LEASH, 0) == ACHIEVED_AND_UPLOAD) ||
                (pm.getInt(PREFERENCE_ACHIEVEMENT_HELL, 0) == ACHIEVED_AND_UPLOAD) ||
                (pm.getInt(PREFERENCE_ACHIEVEMENT_MANIAC, 0) == ACHIEVED_AND_UPLOAD);
    }

    /**
     * @param achievement achievement preference to check
     * @return true if achievement by preference is obtained
     */
    private boolean hasAchievement(final String achievement) {
        // Any non-zero state counts, so both obtained-only and uploaded achievements report true.
        return pm.getInt(achievement, 0) != 0;
    }

    /**
     * Return if achievement by preference is obtained but not uploaded yet.
     *
     * @param achievement achievement preference to check
     * @return achievement by preference is obtained but not uploaded yet
     */
    private boolean hasAchievementNotUploaded(final String achievement) {
        // Only state 1 matches, so an uploaded achievement is not reported again and is not
        // resent.
        return pm.getInt(achievement, 0) == ACHIEVED;
    }

    /**
     * Store achievement by preference as achieved (but not uploaded yet).
     *
     * @param achievement achievement preference to store that is achieved
     */
    private void obtainedAchievement(final String achievement) {
        // Writes 1 unconditionally, so calling this for an uploaded achievement moves it back to
        // "not uploaded". apply() saves to disk in the background, but reads on this preferences
        // object see the new value at once.
        pm.edit().putInt(achievement, ACHIEVED).apply();
    }

    /**
     * Store achievement by preference as achieved and uploaded.
     *
     * @param achievement achievement preference to store that is uploaded
     */
    private void uploadedAchievement(final String achievement) {
        pm.edit().putInt(achievement, ACHIEVED_AND_UPLOAD).apply();
    }

    /**
     * Store given achievement as uploaded. If is given achievement id unknown, no changes is made.
     *
     * @param achievementId achievement id (string from resources)
     */
    public void uploaded(String achievementId) {
        final String pref = getPreferenceStringByAchievementId(achievementId);
        if (pref != null) {
            // Sets state 2 even if the achievement was never obtained locally, so an unlock
            // reported by the server also counts as obtained here.
            pm.edit().putInt(pref, ACHIEVED_AND_UPLOAD).apply();
        }
    }

    /**
     * Store given achievement, that is stored as uploaded, as obtained but not uploaded yet. If given
     * achievement is not stored as uploaded, this call is ignored.
     *
     * @param achievementId achievement id (string from resources)
     */
    public void wasNotUploaded(String achievementId) {
        final String pref = getPreferenceStringByAchievementId(achievementId);
        if (pref != null) {
            // The default is -1 so a missing key never matches 2. Absent or state-1 achievements
            // stay as they are.
            if (pm.getInt(pref, -1) == ACHIEVED_AND_UPLOAD) {
                pm.edit().putInt(pref, ACHIEVED).apply();
            }
        }
    }

    /**
     * @param achievementId achievement id (string from resources)
     * @return preference string by achievement id (if there is no achievement by given id, null is returned).
     */
    private String getPreferenceStringByAchievementId(final String achievementId) {
        // Ids are compared with the resource strings on every call. A null or unknown id matches
        // none of them and yields null.
        if (context.getString(R.string.ach_maniac).equals(achievementId)) {
            return PREFERENCE_ACHIEVEMENT_MANIAC;
        }
        if (context.getString(R.string.ach_hell).equals(achievementId)) {
            return PREFERENCE_ACHIEVEMENT_HELL;
        }
        if (context.getString(R.string.ach_braggart).equals(achievementId)) {
            return PREFERENCE_ACHIEVEMENT_BRAGGART;
        }
        if (context.getString(R.string.ach_bumpkin).equals(achievementId)) {
            return PREFERENCE_ACHIEVEMENT_BUMPKIN;
        }
        if (context.getString(R.string.ach_leash).equals(achievementId)) {
            return PREFERENCE_ACHIEVEMENT_LEASH;
        }
        return null;
    }

}
