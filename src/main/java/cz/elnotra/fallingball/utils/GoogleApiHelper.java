/*
 * Wraps a GoogleApiClient with the Plus login and Games APIs for one activity. Every public action
 * runs at once when the client is connected. Otherwise it records a pending flag or score and
 * calls connect(), and onConnected() replays the pending work. connect() shows a progress dialog,
 * which is dismissed on success or on failure handling. submitAchievements() unlocks achievements
 * that Achievements marks as obtained but not uploaded, and marks them uploaded. It then loads the
 * server state, and AchCallback reconciles the local flags with it. Score and achievement
 * submissions are announced through local broadcasts using the Constants action names.
 */
package cz.elnotra.fallingball.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.plus.Plus;

import cz.elnotra.fallingball.R;

/**
 * Wrapper for operation that uses google client api.
 */
public class GoogleApiHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code passed to startResolutionForResult, so the hosting activity receives the
     * sign-in result under it.
     */
    public static final int RC_SIGN_IN = 9001;

    private static final int RC_UNUSED = 9000;

    private static final int RC_ACHIEVEMENTS = 9002;

    private static final String TAG = GoogleApiHelper.class.getName();

    private final Activity context;

    private final ProgressDialog progressDialog;

    private final GoogleApiClient mGoogleApiClient;

    /**
     * Pending actions set when a request arrives while disconnected. onConnected() clears each one
     * and runs it.
     */
    private boolean showAchievementsAfterConnection = false;

    private boolean uploadAchievementsAfterConnection = false;

    private boolean showLeaderBoardAfterConnection = false;

    /**
     * -1 means no score is pending. Only the latest score queued before connecting is kept, and a
     * score of -1 cannot be queued.
     */
    private int writeScoreAfterConnection = -1;

    public GoogleApiHelper(final Activity context) {
        this.context = context;
        this.progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.connecting_to_google));
        // This helper receives the connection callbacks. The login and games scopes are requested
        // together, so one sign-in covers both APIs.
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN)
                .addApi(Games.API)
                .addScope(Games.SCOPE_GAMES)
                .build();
    }

    /**
     * Try to connect with google by Google client API.
     */
    public void connect() {
        // The dialog is shown on every connect() call, including retries, and is dismissed in
        // onConnected() or onConnectionFailed().
        mGoogleApiClient.connect();
        progressDialog.show();
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "onConnected(): connected to Google APIs");
        progressDialog.dismiss();

        // Every pending action runs once the connection is made, in this order.
        if (showLeaderBoardAfterConnection) {
            // The flag is cleared before the call, because showLeaderBoards() could otherwise
            // queue itself again if the connection dropped.
            showLeaderBoardAfterConnection = false;
            showLeaderBoards();
        }
        if (writeScoreAfterConnection != -1) {
            int score = writeScoreAfterConnection;
            writeScoreAfterConnection = -1;
            submitScore(score);
        }
        if (showAchievementsAfterConnection) {
            showAchievementsAfterConnection = false;
            showAchievements();
        }
        if (uploadAchievementsAfterConnection) {
            uploadAchievementsAfterConnection = false;
            submitAchievements();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "onConnectionSuspended(): attempting to connect");
        // Reconnects immediately. Pending flags stay set and run at the next onConnected().
        connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.d(TAG, "onConnectionFailed(): attempting to resolve." + result.toString());
        // A resolvable failure, such as a needed sign-in, launches the resolution UI, and the
        // outcome returns to the activity under RC_SIGN_IN.
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(context, RC_SIGN_IN);
                progressDialog.dismiss();
            } catch (IntentSender.SendIntentException e) {
                // If the resolution intent cannot be sent, the connection is tried again.
                connect();
            }
        } else {
            // With no resolution available, pending actions stay queued until a later connection
            // succeeds.
            Toast.makeText(context, R.string.error_google_connection, Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        }
    }

    /**
     * @return true if user is currently signed in.
     */
    private boolean isSignedIn() {
        return ((mGoogleApiClient != null) && mGoogleApiClient.isConnected());
    }

    /**
     * Disconnect form the google API.
     */
    public void disconnect() {
        // Disconnects only when connected, so calling this while disconnected does nothing.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Show leader boards - ia and intent will be sent to google.
     */
    public void showLeaderBoards() {
        if (isSignedIn()) {
            context.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient), RC_UNUSED);
        } else {
            showLeaderBoardAfterConnection = true;
            connect();
        }
    }

    /**
     * Show achievements - ia and intent will be sent to google.
     */
    public void showAchievements() {
        if (isSignedIn()) {
            context.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), RC_ACHIEVEMENTS);
        } else {
            showAchievementsAfterConnection = true;
            connect();
        }
    }

    /**
     * Submit a score to leaderboard.
     *
     * @param score the score to submit
     */
    public void submitScore(final int score) {
        if (isSignedIn()) {
            // Submits without waiting for the server result. It then records the score under
            // PREFERENCE_MAX_STORED_SCORE, shows a toast and broadcasts ACTION_SCORE_SUBMITTED.
            Games.Leaderboards.submitScore(mGoogleApiClient, context.getString(R.string.leaderboard), score);
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(Constants.PREFERENCE_MAX_STORED_SCORE, score).apply();
            Toast.makeText(context, R.string.leader_score_written, Toast.LENGTH_SHORT).show();
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Constants.ACTION_SCORE_SUBMITTED));
        } else {
            writeScoreAfterConnection = score;
            connect();
        }
    }

    /**
     * Write the achievements to google play API. Only achievements that is mark as "obtained" in
     * {@link Achievements} is submitted. If user is not connected to google play services, then achievements
     * is uploaded after connection.
     */
    public void submitAchievements() {
        if (isSignedIn()) {
            // Each achievement in the ACHIEVED state is unlocked and immediately marked
            // ACHIEVED_AND_UPLOAD, without waiting for the server's answer. The load below
            // corrects this if needed.
            Achievements achs = new Achievements(context);
            if (achs.hasBumpkinNotUploaded()) {
                Games.Achievements.unlock(mGoogleApiClient, context.getString(R.string.ach_bumpkin));
                achs.uploadedBumpkin();
            }
            if (achs.hasBraggartNotUploaded()) {
                Games.Achievements.unlock(mGoogleApiClient, context.getString(R.string.ach_braggart));
                achs.uploadedBraggart();
            }
            if (achs.hasLeashNotUploaded()) {
                Games.Achievements.unlock(mGoogleApiClient, context.getString(R.string.ach_leash));
                achs.uploadedLeash();
            }
            if (achs.hasHellNotUploaded()) {
                Games.Achievements.unlock(mGoogleApiClient, context.getString(R.string.ach_hell));
                achs.uploadedHell();
            }
            if (achs.hasManiacNotUploaded()) {
                Games.Achievements.unlock(mGoogleApiClient, context.getString(R.string.ach_maniac));
                achs.uploadedManiac();
            }
            Toast.makeText(context, R.string.achievements_score_written, Toast.LENGTH_SHORT).show();
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Constants.ACTION_ACHIEVE_SUBMITTED));
            // The true argument forces fresh server data. Any achievement the server still reports
            // as locked is turned back to ACHIEVED by AchCallback, so the next submit retries it.
            Games.Achievements.load(mGoogleApiClient, true).setResultCallback(new AchCallback(context));
        } else {
            uploadAchievementsAfterConnection = true;
            connect();
        }
    }

    /**
     * Syncs the local achievement state with the achievements loaded from google play services: unlocked
     * achievements are stored as uploaded, the others that are stored as uploaded are stored as not uploaded.
     */
    private static class AchCallback
            implements ResultCallback<com.google.android.gms.games.achievement.Achievements.LoadAchievementsResult> {

        /**
         * Held so that onResult() can open Achievements and send the broadcast after the helper
         * call has returned.
         */
        private Context context;

        private AchCallback(final Context context) {
            this.context = context;
        }

        @Override
        public void onResult(com.google.android.gms.games.achievement.Achievements.LoadAchievementsResult result) {
            Achievements achs = new Achievements(context);
            for (Achievement achievement : result.getAchievements()) {
                String id = achievement.getAchievementId();
                // An unlocked server achievement becomes ACHIEVED_AND_UPLOAD locally, even if it
                // was never obtained on this device. Otherwise only an ACHIEVED_AND_UPLOAD value
                // is reverted to ACHIEVED. Ids that Achievements does not know change nothing.
                if (achievement.getState() == Achievement.STATE_UNLOCKED) {
                    achs.uploaded(id);
                } else {
                    achs.wasNotUploaded(id);
                }
            }
            // Second broadcast of the same action, sent after reconciliation so listeners can
            // re-read the corrected state.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Constants.ACTION_ACHIEVE_SUBMITTED));
        }
    }


}
