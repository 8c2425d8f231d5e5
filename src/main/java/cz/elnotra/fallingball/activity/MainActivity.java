/*
 * Runs the launcher menu. Each of its five buttons maps to one case in onClick, and every Play
 * Games action goes through a GoogleApiHelper. The two submit buttons show only while the device
 * holds something the server lacks: a best score above the last stored one, or an achievement
 * obtained but not uploaded. updateSubmitButtons checks this on every resume and on each local
 * "submitted" broadcast. The broadcast receiver is registered only between onResume and onPause.
 * onStop disconnects the helper, and a successful sign-in result connects it again.
 */
package cz.elnotra.fallingball.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import cz.elnotra.fallingball.R;
import cz.elnotra.fallingball.utils.Achievements;
import cz.elnotra.fallingball.utils.Constants;
import cz.elnotra.fallingball.utils.GoogleApiHelper;

/**
 * The launcher menu: starts a game and reaches Google Play Games.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * Created once in onCreate, disconnected in onStop and connected again by onActivityResult
     * after a successful sign-in.
     */
    private GoogleApiHelper googleApiHelper;

    /**
     * Shows or hides the submit buttons again once something was submitted.
     */
    private final BroadcastReceiver submittedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateSubmitButtons();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        googleApiHelper = new GoogleApiHelper(this);
        findViewById(R.id.play).setOnClickListener(this);
        findViewById(R.id.leaderboards).setOnClickListener(this);
        findViewById(R.id.achievements).setOnClickListener(this);
        findViewById(R.id.submit_score).setOnClickListener(this);
        findViewById(R.id.submit_achievements).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(Constants.ACTION_SCORE_SUBMITTED);
        filter.addAction(Constants.ACTION_ACHIEVE_SUBMITTED);
        // Broadcasts sent while the menu is paused are missed; the call below catches up on
        // resume.
        LocalBroadcastManager.getInstance(this).registerReceiver(submittedReceiver, filter);
        // Preferences may have changed while another screen was in front, for example a game that
        // set a new best score.
        updateSubmitButtons();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(submittedReceiver);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // MainActivityTest shows that the next action after a restart connects again on its own.
        googleApiHelper.disconnect();
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for the sign-in request connects. A cancelled picker or any other
        // request code leaves the helper as it was.
        if (requestCode == GoogleApiHelper.RC_SIGN_IN && resultCode == RESULT_OK) {
            googleApiHelper.connect();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.play:
                startActivity(new Intent(this, GameActivity.class));
                break;
            case R.id.leaderboards:
                googleApiHelper.showLeaderBoards();
                break;
            case R.id.achievements:
                googleApiHelper.showAchievements();
                break;
            case R.id.submit_score:
                // Submits the best score kept on the device, not the last game's score.
                googleApiHelper.submitScore(getMaxScore());
                break;
            case R.id.submit_achievements:
                googleApiHelper.submitAchievements();
                break;
        }
    }

    /**
     * 0 until a finished game has stored a score.
     */
    private int getMaxScore() {
        return PreferenceManager.getDefaultSharedPreferences(this).getInt(Constants.PREFERENCE_MAX_SCORE, 0);
    }

    private void updateSubmitButtons() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Best 42 and stored 0 show the button. Once 42 is stored, the two are equal and the
        // button hides.
        boolean scoreNotStored = getMaxScore() > preferences.getInt(Constants.PREFERENCE_MAX_STORED_SCORE, 0);
        findViewById(R.id.submit_score).setVisibility(scoreNotStored ? View.VISIBLE : View.GONE);

        Achievements achievements = new Achievements(this);
        // Any one pending achievement is enough to show the button.
        boolean notUploaded = achievements.hasBumpkinNotUploaded() || achievements.hasLeashNotUploaded()
                || achievements.hasHellNotUploaded() || achievements.hasBraggartNotUploaded()
                || achievements.hasManiacNotUploaded();
        findViewById(R.id.submit_achievements).setVisibility(notUploaded ? View.VISIBLE : View.GONE);
    }
}
