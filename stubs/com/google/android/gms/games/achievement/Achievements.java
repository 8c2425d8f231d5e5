// Stand-in for Google Play services, which no registry here serves: not the real library.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The achievements at the game server: each id it holds with its state.
 */
public class Achievements {

    public static final String ACTION_SHOW = "com.google.android.gms.standin.ACHIEVEMENTS";

    private static final String PREFIX = "achievement:";

    public void unlock(final GoogleApiClient client, final String id) {
        client.getServer().edit().putInt(PREFIX + id, Achievement.STATE_UNLOCKED).apply();
    }

    /**
     * @return an intent that shows the achievements; its extras are the state of each achievement id
     */
    public Intent getAchievementsIntent(final GoogleApiClient client) {
        Intent intent = new Intent(ACTION_SHOW);
        for (Achievement achievement : held(client)) {
            intent.putExtra(achievement.getAchievementId(), achievement.getState());
        }
        return intent;
    }

    public PendingResult<LoadAchievementsResult> load(final GoogleApiClient client, final boolean forceReload) {
        final List<Achievement> achievements = held(client);
        return new PendingResult<>(() -> achievements);
    }

    private List<Achievement> held(final GoogleApiClient client) {
        List<Achievement> achievements = new ArrayList<>();
        for (Map.Entry<String, ?> entry : client.getServer().getAll().entrySet()) {
            if (entry.getKey().startsWith(PREFIX)) {
                achievements.add(new Achievement(entry.getKey().substring(PREFIX.length()), (Integer) entry.getValue()));
            }
        }
        return achievements;
    }

    public interface LoadAchievementsResult {
        Iterable<Achievement> getAchievements();
    }
}
