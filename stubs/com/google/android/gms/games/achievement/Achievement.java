// Stand-in for Google Play services, which no registry here serves: not the real library.
package com.google.android.gms.games.achievement;

public class Achievement {

    public static final int STATE_UNLOCKED = 0;

    private final String achievementId;

    private final int state;

    public Achievement(final String achievementId, final int state) {
        this.achievementId = achievementId;
        this.state = state;
    }

    public String getAchievementId() {
        return achievementId;
    }

    public int getState() {
        return state;
    }
}
