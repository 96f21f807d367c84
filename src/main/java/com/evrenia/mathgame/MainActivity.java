/*
 * Builds the mode picker. Two parallel arrays pair each button id with a GameActivity mode
 * constant. The loop gives every button a listener that starts GameActivity with that constant as
 * the "mode" extra, then plays the push-left transition.
 */
package com.evrenia.mathgame;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The launcher screen: one button for each mode, each opening the game with its "mode" extra.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The two arrays are matched by index, so they must keep the same order; the loop runs to
        // buttons.length, so a shorter modes array would throw.
        int[] buttons = {R.id.btnAddition, R.id.btnSubtraction, R.id.btnMultiplication, R.id.btnDivision, R.id.btnRandom};
        int[] modes = {GameActivity.ADDITION_MODE, GameActivity.SUBTRACTION_MODE, GameActivity.MULTIPLICATION_MODE, GameActivity.DIVISION_MODE, GameActivity.RANDOM_MODE};
        for (int i = 0; i < buttons.length; i++) {
            final int mode = modes[i];
            findViewById(buttons[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MainActivity.this, GameActivity.class).putExtra("mode", mode));
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            });
        }
    }
}
