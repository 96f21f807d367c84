/*
 * Builds ScoreActivity with the extras a finished game sends. Through its views and DB_Manager it
 * checks when the screen asks for a name, what a submit writes to the top-ten board and in what
 * order rows come back. It also checks that restart sends mode and seconds back to GameActivity,
 * that back waits for its animation, that sharing opens the feed dialog with the score, and that
 * both ads load and the lower one pads the buttons.
 */
package com.evrenia.mathgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrenia.mathgame.data.Score;
import com.evrenia.mathgame.database.DB_Manager;
import com.google.android.gms.ads.NativeExpressAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScoreActivityTest {

    @Before
    public void hostHasNoAdvertisingIdService() {
        // Facebook's SDK binds Play services' advertising-id service, which this host doesn't have.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    /** Opens the score screen with the extras that GameActivity sends at game over. */
    private static ScoreActivity score(int score) {
        // Subtraction mode and 4 seconds are fixed here so the restart test can check that both
        // come back unchanged.
        return Robolectric.buildActivity(ScoreActivity.class, new Intent(RuntimeEnvironment.getApplication(), ScoreActivity.class)
                .putExtra("score", score).putExtra("mode", GameActivity.SUBTRACTION_MODE).putExtra("time", 4)).setup().get();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static boolean asksForName(ScoreActivity activity) {
        // Also fails if the name form and the plain score layout are both visible or both hidden.
        boolean withName = activity.findViewById(R.id.layoutScoreWithName).getVisibility() == View.VISIBLE;
        assertEquals(withName, activity.findViewById(R.id.layoutScore).getVisibility() != View.VISIBLE);
        return withName;
    }

    private static void submit(ScoreActivity activity, String name) {
        ((EditText) activity.findViewById(R.id.etName)).setText(name);
        activity.findViewById(R.id.tvSubmit).performClick();
    }

    @Test
    public void boardWithRoomSavesANamedPositiveScore() {
        // A score of 0 never asks for a name, while 3 does on an empty board.
        assertFalse(asksForName(score(0)));
        ScoreActivity activity = score(3);
        assertTrue(asksForName(activity));
        assertEquals("3", ((TextView) activity.findViewById(R.id.tvGreenScore)).getText().toString());
        // An empty name sets an error on the field and writes no row.
        submit(activity, "");
        assertEquals("Please write your name", ((EditText) activity.findViewById(R.id.etName)).getError().toString());
        assertEquals(0, new DB_Manager(activity).getCountId());
        submit(activity, "Ada");
        assertEquals("Successfully updated", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        List<Score> board = new DB_Manager(activity).getScoreCard();
        assertEquals(1, board.size());
        assertEquals("Ada", board.get(0).getName());
        assertEquals(3, board.get(0).getScore());
    }

    @Test
    public void fullBoardReplacesTheLowestRowOnlyWhenBeaten() {
        DB_Manager db = new DB_Manager(RuntimeEnvironment.getApplication());
        // Fills the board with ten rows scored 10 to 100.
        for (int i = 1; i <= 10; i++) {
            db.insertScore("P" + i, i * 10);
        }
        // A score equal to the lowest row, 10, does not qualify. 11 does and replaces P1, so rows
        // run from 100 down to 11: the new row is last at index 9, with P2 (20) just above it.
        assertFalse(asksForName(score(10)));
        ScoreActivity activity = score(11);
        assertTrue(asksForName(activity));
        submit(activity, "Eve");
        List<Score> board = db.getScoreCard();
        assertEquals(10, board.size());
        assertEquals("Eve", board.get(9).getName());
        assertEquals(11, board.get(9).getScore());
        assertEquals("P2", board.get(8).getName());
    }

    @Test
    public void scoreCardComesBackHighestFirstFromTheSharedInstance() {
        // getInstance hands back the same object each time; rows inserted as 2, 9, 5 come back as
        // 9, 5, 2.
        DB_Manager db = DB_Manager.getInstance(RuntimeEnvironment.getApplication());
        assertSame(db, DB_Manager.getInstance(RuntimeEnvironment.getApplication()));
        db.insertScore("Low", 2);
        db.insertScore("High", 9);
        db.insertScore("Mid", 5);
        List<Score> board = db.getScoreCard();
        assertEquals("High", board.get(0).getName());
        assertEquals("Mid", board.get(1).getName());
        assertEquals(2, board.get(2).getScore());
    }

    @Test
    public void restartOpensTheGameInTheSameModeAndSecondsSkippingThePicker() {
        ScoreActivity activity = score(5);
        activity.findViewById(R.id.ivRestart).performClick();
        // Restart finishes and starts GameActivity only after a delay, which 700 ms covers.
        idle(700);
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.SUBTRACTION_MODE, restart.getIntExtra("mode", 0));
        assertEquals(4, restart.getIntExtra("time", 0));
        // With the restart extra set to 1 the game skips the picker. Its first question is empty
        // at once and filled within 500 ms, showing the subtraction icon.
        assertEquals(1, restart.getIntExtra("restart", 0));
        GameActivity game = Robolectric.buildActivity(GameActivity.class, restart).setup().get();
        assertEquals(View.GONE, game.findViewById(R.id.timeLayout).getVisibility());
        assertEquals("", ((TextView) game.findViewById(R.id.tvFirstNumber)).getText().toString());
        idle(500);
        assertEquals(R.drawable.icon_mathgame_minus, shadowOf(((ImageView) game.findViewById(R.id.ivOperation)).getDrawable()).getCreatedFromResId());
        assertFalse(((TextView) game.findViewById(R.id.tvFirstNumber)).getText().toString().isEmpty());
    }

    @Test
    public void backLeavesAfterItsPulse() {
        ScoreActivity activity = score(0);
        activity.findViewById(R.id.ivBack).performClick();
        // Back does not finish on the click itself, only once the delay has passed.
        assertFalse(activity.isFinishing());
        idle(700);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareOpensTheFacebookFeedDialogWithTheScore() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        ScoreActivity activity = score(7);
        activity.findViewById(R.id.fbShare).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", share.getComponent().getClassName());
        // The feed arguments travel in a bundle under the SDK's method-args key; the description
        // must match exactly, trailing space included.
        Bundle args = share.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS");
        assertEquals("feed", args.getString("action"));
        assertEquals("My score is 7. Who can challenge me ", args.getBundle("params").getString("description"));
    }

    @Test
    public void adsAreRequestedAndTheLowerOneMakesRoomWhenLoaded() {
        ScoreActivity activity = score(0);
        NativeExpressAdView lower = (NativeExpressAdView) activity.findViewById(R.id.adView2);
        assertTrue(((NativeExpressAdView) activity.findViewById(R.id.adView)).isLoading());
        assertTrue(lower.isLoading());
        // Calls the lower ad's listener by hand, as if an ad had loaded. The buttons must then get
        // 10 dp of left padding and bottom padding equal to the ad's height.
        lower.getAdListener().onAdLoaded();
        View buttons = activity.findViewById(R.id.lay_bottom_buttons);
        assertEquals(SizeConverter.dpToPx(activity, 10), buttons.getPaddingLeft());
        assertEquals(lower.getHeight(), buttons.getPaddingBottom());
        // Back still works with both ads in place.
        activity.findViewById(R.id.ivBack).performClick();
        idle(700);
        assertTrue(activity.isFinishing());
    }
}
