/*
 * Clicks each of the five launcher buttons and reads the intent Robolectric records instead of
 * starting it. It expects GameActivity with mode i + 1, so the mode constants run 1 to 5 in button
 * order. Each intent then builds a GameActivity, which must open on the time picker with the
 * question layout hidden.
 */
package com.evrenia.mathgame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void eachModeButtonOpensTheGameInThatModeWithThePicker() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        int[] buttons = {R.id.btnAddition, R.id.btnSubtraction, R.id.btnMultiplication, R.id.btnDivision, R.id.btnRandom};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(i + 1, intent.getIntExtra("mode", 0));
            GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
            assertEquals(View.VISIBLE, game.findViewById(R.id.timeLayout).getVisibility());
            assertEquals(View.GONE, game.findViewById(R.id.relativeLayout).getVisibility());
        }
    }
}
