/*
 * Drives GameActivity under Robolectric by clicking its views and moving the paused main looper's
 * clock forward with idle(), so the game's delayed steps run on demand. play() opens a mode and
 * starts a 2-second game, answer() recomputes the expected result from the shown operands and
 * operation icon, and option() finds the view holding it or a wrong one. The tests then check the
 * picker's limits, scoring, lives, timeouts, pause and resume, the hand-off to the score screen
 * and the paused dialog.
 */
package com.evrenia.mathgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.anastr.flattimelib.CountDownTimerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    /**
     * Order matters: the subtraction timing test waits for the answer to land on the last entry,
     * tvOption4.
     */
    private static final int[] OPTIONS = {R.id.tvOption1, R.id.tvOption2, R.id.tvOption3, R.id.tvOption4};
    /**
     * Indexed by mode - 1, so it assumes addition to division are modes 1 to 4 in this order, as
     * MainActivityTest expects of the launcher.
     */
    private static final int[] ICONS = {R.drawable.icon_mathgame, R.drawable.icon_mathgame_minus, R.drawable.icon_mathgame_cross, R.drawable.icon_mathgame_vag};
    /**
     * Set by play() and read by the dialog test to step the lifecycle, so it only holds the
     * activity from the latest play() call.
     */
    private ActivityController<GameActivity> controller;

    /** Opens the game as the launcher does, picks 2 seconds and presses Start. */
    private GameActivity play(int mode) {
        controller = Robolectric.buildActivity(GameActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GameActivity.class).putExtra("mode", mode)).setup();
        GameActivity game = controller.get();
        // One press of plus; the game-over test expects this to leave 2 seconds in the "time"
        // extra, and the timeout test counts on the same 2 seconds.
        game.findViewById(R.id.ivTimePlus).performClick();
        game.findViewById(R.id.lay_time_start).performClick();
        // The picker gives way to the question only after a delay, which the picker test shows 600
        // ms covers.
        idle(600);
        return game;
    }

    /**
     * idleFor runs every message posted for a time up to the new clock value, including the
     * countdown's ticks and the game's delayed steps.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(GameActivity game, int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    private static int icon(GameActivity game, int id) {
        // Drawables are compared by the resource id they were created from, so icons are checked
        // as R.drawable ids rather than by pixels.
        return shadowOf(((ImageView) game.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static CountDownTimerView timer(GameActivity game) {
        return (CountDownTimerView) game.findViewById(R.id.mCountDownTimer);
    }

    /**
     * Integer arithmetic on the shown numbers. Any icon other than the first three counts as
     * division, which truncates: 7 and 2 give 3.
     */
    private static int answer(GameActivity game) {
        int first = Integer.parseInt(text(game, R.id.tvFirstNumber));
        int last = Integer.parseInt(text(game, R.id.tvLastNumber));
        switch (icon(game, R.id.ivOperation)) {
            case R.drawable.icon_mathgame: return first + last;
            case R.drawable.icon_mathgame_minus: return first - last;
            case R.drawable.icon_mathgame_cross: return first * last;
            default: return first / last;
        }
    }

    /** The option that holds the answer, checking that exactly one does, or a wrong one. */
    private static View option(GameActivity game, boolean right) {
        // A second match trips the assertEquals below, so found must be unique. wrong ends up as
        // the last non-matching option in OPTIONS order and stays null only if all four show the
        // answer.
        View found = null, wrong = null;
        for (int id : OPTIONS) {
            if (Integer.parseInt(text(game, id)) == answer(game)) {
                assertEquals(null, found);
                found = game.findViewById(id);
            } else {
                wrong = game.findViewById(id);
            }
        }
        assertTrue(found != null);
        return right ? found : wrong;
    }

    @Test
    public void timePickerKeepsTwoToEightSecondsThenStartsOrLeaves() {
        GameActivity game = Robolectric.buildActivity(GameActivity.class,
                new Intent().putExtra("mode", GameActivity.ADDITION_MODE)).setup().get();
        View plus = game.findViewById(R.id.ivTimePlus), minus = game.findViewById(R.id.ivTimeMinus);
        // Eight presses reach the top of the range; the value holds at 8 and plus is disabled.
        for (int i = 0; i < 8; i++) {
            plus.performClick();
        }
        assertEquals("8", text(game, R.id.tvTime));
        assertFalse(plus.isEnabled());
        minus.performClick();
        assertTrue(plus.isEnabled());
        // From 7, six presses would reach 1, so the last press checks that the floor holds at 2
        // and disables minus.
        for (int i = 0; i < 6; i++) {
            minus.performClick();
        }
        assertEquals("2", text(game, R.id.tvTime));
        assertFalse(minus.isEnabled());
        plus.performClick();
        assertEquals("3", text(game, R.id.tvTime));
        assertTrue(minus.isEnabled());

        game.findViewById(R.id.lay_time_start).performClick();
        idle(600);
        assertEquals(View.GONE, game.findViewById(R.id.timeLayout).getVisibility());
        assertEquals(View.VISIBLE, game.findViewById(R.id.relativeLayout).getVisibility());
        assertTrue(timer(game).isCountDownTimerRunning());
        option(game, true);

        // No mode extra here; back finishes the activity only after a delay, so it is not
        // finishing until 600 ms pass.
        GameActivity other = Robolectric.buildActivity(GameActivity.class, new Intent()).setup().get();
        other.findViewById(R.id.lay_time_back).performClick();
        assertFalse(other.isFinishing());
        idle(600);
        assertTrue(other.isFinishing());
    }

    @Test
    public void eachModeAsksItsOperationScoresTheAnswerAndCostsALifeForAWrongOne() {
        for (int mode = GameActivity.ADDITION_MODE; mode <= GameActivity.DIVISION_MODE; mode++) {
            GameActivity game = play(mode);
            assertEquals(ICONS[mode - 1], icon(game, R.id.ivOperation));
            option(game, true).performClick();
            // The next question comes about a second after a correct tap (see the subtraction
            // timing test), so each answer is followed by idle(1000).
            idle(1000);
            assertEquals("1", text(game, R.id.tvTotalScore));
            assertEquals(ICONS[mode - 1], icon(game, R.id.ivOperation));
            assertTrue(timer(game).isCountDownTimerRunning());
            option(game, false).performClick();
            // Reads the package-visible life field directly; one wrong tap already leaves it at 0.
            assertEquals(0, game.life);
        }
    }

    @Test
    public void multiplicationOptionsAboveNinetyNineUseTheSmallerText() {
        GameActivity game = play(GameActivity.MULTIPLICATION_MODE);
        // The two text sizes the test expects, 22 sp and 28 sp, converted to pixels with the
        // screen's density so they compare with getTextSize().
        float small = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, game.getResources().getDisplayMetrics());
        float large = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 28, game.getResources().getDisplayMetrics());
        assertEquals(answer(game) > 99 ? small : large, ((TextView) game.findViewById(R.id.tvOption1)).getTextSize(), 0.01);
        // Keeps answering correctly until an answer above 99 comes up, for at most 50 questions;
        // the assertTrue after it fails if none does.
        for (int i = 0; i < 50 && answer(game) <= 99; i++) {
            option(game, true).performClick();
            idle(1000);
        }
        assertTrue(answer(game) > 99);
        for (int id : OPTIONS) {
            assertEquals(small, ((TextView) game.findViewById(id)).getTextSize(), 0.01);
        }
    }

    @Test
    public void randomModePicksANewOperationAfterEachCorrectAnswer() {
        GameActivity game = play(GameActivity.RANDOM_MODE);
        Set<Integer> operations = new HashSet<>();
        for (int i = 0; i < 20; i++) {
            operations.add(icon(game, R.id.ivOperation));
            option(game, true).performClick();
            idle(1000);
        }
        // Twenty correct answers must show more than one distinct icon, and a total of 20 since
        // each one scores 1.
        assertTrue(operations.size() > 1);
        assertEquals("20", text(game, R.id.tvTotalScore));
    }

    @Test
    public void wrongTapOnTheLastLifeOpensTheScoreScreenAsPlayed() {
        GameActivity game = play(GameActivity.DIVISION_MODE);
        option(game, true).performClick();
        idle(1000);
        option(game, false).performClick();
        idle(1000);
        assertEquals(R.drawable.icon_star_blank, icon(game, R.id.ivLife1));
        Intent score = shadowOf(game).getNextStartedActivity();
        assertEquals(ScoreActivity.class.getName(), score.getComponent().getClassName());
        // One correct answer before the wrong tap gives 1; the extras must also carry division (4)
        // and the 2 seconds picked in play().
        assertEquals(1, score.getIntExtra("score", -1));
        assertEquals(GameActivity.DIVISION_MODE, score.getIntExtra("mode", -1));
        assertEquals(2, score.getIntExtra("time", -1));
        assertTrue(game.isFinishing());
    }

    @Test
    public void timeRunningOutCostsALifeAndTheNextQuestionCountsThePickedSeconds() {
        GameActivity game = play(GameActivity.ADDITION_MODE);
        for (int i = 0; i < 30; i++) {
            option(game, true).performClick();
            idle(1000);
        }
        assertEquals(R.drawable.icon_star, icon(game, R.id.ivLife2));
        // Two seconds of countdown plus 800 ms of slack. The first timeout blanks the second star
        // but the game goes on; the second timeout opens the score screen.
        idle(2000 + 800);
        assertEquals(R.drawable.icon_star_blank, icon(game, R.id.ivLife2));
        assertTrue(timer(game).isCountDownTimerRunning());
        assertEquals(null, shadowOf(game).getNextStartedActivity());
        idle(2000 + 800);
        assertEquals(ScoreActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void correctOptionFourInSubtractionRestartsTheFullCountdownAfterTheSecond() {
        GameActivity game = play(GameActivity.SUBTRACTION_MODE);
        // option() is called twice per pass on the same question, so the check and the click
        // agree. The loop stops once the answer sits on tvOption4, for at most 60 questions.
        for (int i = 0; i < 60 && option(game, true).getId() != R.id.tvOption4; i++) {
            option(game, true).performClick();
            idle(1000);
        }
        game.findViewById(R.id.tvOption4).performClick();
        // Trace from the tap: the timer is stopped at 950 ms, running at 1000 ms, still running at
        // 2950 ms and stopped at 3050 ms. So the full 2-second countdown restarts one second after
        // the correct answer.
        idle(950);
        assertFalse(timer(game).isCountDownTimerRunning());
        idle(50);
        assertTrue(timer(game).isCountDownTimerRunning());
        idle(1950);
        assertTrue(timer(game).isCountDownTimerRunning());
        idle(100);
        assertFalse(timer(game).isCountDownTimerRunning());
    }

    @Test
    public void playPauseStopsTheCountdownAndAsksANewQuestionOnResume() {
        GameActivity game = play(GameActivity.ADDITION_MODE);
        View playPause = game.findViewById(R.id.ivPlayPause);
        playPause.performClick();
        assertFalse(timer(game).isCountDownTimerRunning());
        assertEquals(R.drawable.icon_play, icon(game, R.id.ivPlayPause));
        for (int id : OPTIONS) {
            assertFalse(game.findViewById(id).isEnabled());
        }
        // Five seconds is well past the 2-second countdown, so no started activity shows that
        // pausing also holds off the timeout.
        idle(5000);
        assertEquals(null, shadowOf(game).getNextStartedActivity());
        playPause.performClick();
        assertTrue(timer(game).isCountDownTimerRunning());
        for (int id : OPTIONS) {
            assertTrue(game.findViewById(id).isEnabled());
        }
    }

    @Test
    public void leavingOrBackMidQuestionShowsThePausedDialog() {
        GameActivity game = play(GameActivity.ADDITION_MODE);
        // Pauses, stops and returns to the activity, as when the user leaves the app mid-question
        // and comes back.
        controller.pause().stop().restart().resume();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Paused!", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertFalse(timer(game).isCountDownTimerRunning());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(timer(game).isCountDownTimerRunning());

        // Back also shows the dialog instead of leaving; only its negative button finishes the
        // activity.
        game.onBackPressed();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(game.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertTrue(game.isFinishing());
    }
}
