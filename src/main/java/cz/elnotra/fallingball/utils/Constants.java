package cz.elnotra.fallingball.utils;

/**
 * Constant values that is use in application.
 */
public class Constants {

    /**
     * Preference key for maximal score obtained for player.
     */
    public static final String PREFERENCE_MAX_SCORE = "max_score";

    /**
     * Preference key marking that the application was already evaluated.
     */
    public static final String PREFERENCE_EVALUATED = "already_evaluated";

    /**
     * Preference key for max score we stored to leader board, so we don't want to store it again.
     */
    public static final String PREFERENCE_MAX_STORED_SCORE = "max_stored_score";

    /**
     * An android intent name that notify that score to google play services is submitted.
     */
    public static final String ACTION_SCORE_SUBMITTED = "cz.elnotra.fallingball.SCORE_SUBMITTED";

    /**
     * An android intent name that notify that achievement to google play services is submitted.
     */
    public static final String ACTION_ACHIEVE_SUBMITTED = "cz.elnotra.fallingball.ACHIEVE_SUBMITTED";

    /**
     * Tag for logging purpose.
     */
    public static String TAG = "cz.elnotra.falling";


    /**
     * Private constructor to prevent instance.
     */
    private Constants() {
    }
}
