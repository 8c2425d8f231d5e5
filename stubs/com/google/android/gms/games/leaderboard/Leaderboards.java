// Stand-in for Google Play services, which no registry here serves: not the real library.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * The leaderboards at the game server: the best score of each leaderboard id.
 */
public class Leaderboards {

    public static final String ACTION_SHOW = "com.google.android.gms.standin.LEADERBOARDS";

    private static final String PREFIX = "leaderboard:";

    /**
     * @return an intent that shows the leaderboards; its extras are the best score of each leaderboard id
     */
    public Intent getAllLeaderboardsIntent(final GoogleApiClient client) {
        Intent intent = new Intent(ACTION_SHOW);
        for (String key : client.getServer().getAll().keySet()) {
            if (key.startsWith(PREFIX)) {
                intent.putExtra(key.substring(PREFIX.length()), client.getServer().getLong(key, 0));
            }
        }
        return intent;
    }

    public void submitScore(final GoogleApiClient client, final String leaderboardId, final long score) {
        SharedPreferences server = client.getServer();
        if (score > server.getLong(PREFIX + leaderboardId, Long.MIN_VALUE)) {
            server.edit().putLong(PREFIX + leaderboardId, score).apply();
        }
    }
}
