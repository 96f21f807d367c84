/*
 * Runs a timed multiple-choice arithmetic quiz on one screen. A picker first sets the seconds per
 * question; then each question shows two numbers, an operator icon and four shuffled options, and
 * exactly one option equals the stored answer. start() routes the selected mode to addition,
 * subtraction, multiplication, division or random(). Each of these draws a question, starts the
 * countdown in milliseconds, and installs four option listeners plus a countdown-finish callback
 * that check against that operation's answer field. A correct tap raises the score and the streak
 * and draws the next question one second later; a wrong tap or a timeout costs a life and resets
 * the streak. life() repaints the score and stars, grants bonus lives and opens ScoreActivity at
 * zero lives, while pausing discards the current question so that resuming draws a fresh one.
 */
package com.evrenia.mathgame;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.anastr.flattimelib.CountDownTimerView;
import com.github.anastr.flattimelib.intf.OnTimeFinish;
import com.github.hujiaweibujidao.wava.Techniques;
import com.github.hujiaweibujidao.wava.YoYo;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Keeps the whole game state in fields of this activity. Each operation method reinstalls the
 * click listeners on the four shared option views, and View.setOnClickListener keeps only the
 * latest listener. So whichever operation ran last decides which answer field a tap is compared
 * with.
 */
public class GameActivity extends AppCompatActivity {
    /**
     * Mode codes read from the "mode" intent extra and passed on to ScoreActivity at game over.
     * start() compares SELECTED_MODE against each of them, so an extra that matches none of the
     * five makes start() do nothing.
     */
    public static final int ADDITION_MODE = 1;
    public static final int SUBTRACTION_MODE = 2;
    public static final int MULTIPLICATION_MODE = 3;
    public static final int DIVISION_MODE = 4;
    public static final int RANDOM_MODE = 5;
    /**
     * Mode chosen for this game, set once in onCreate; it defaults to ADDITION_MODE when the
     * intent carries no "mode" extra.
     */
    private int SELECTED_MODE;
    /**
     * Operands of the current question; for division the first view holds the product of divisor
     * and quotient, not the answer.
     */
    private TextView tvFirstNumber, tvLastNumber;
    /**
     * The four answer buttons. Their text is the only place the shuffled options are kept, so each
     * click listener parses its own view's text back into an int before comparing.
     */
    private TextView tvOption1, tvOption2, tvOption3, tvOption4;
    /**
     * tvTotalScore shows totalAnswer and is refreshed mainly by life(); tvTime shows the seconds
     * per question chosen on the picker.
     */
    private TextView tvTotalScore, tvTime;
    /**
     * Three star icons that life() fills from the left, one per remaining life.
     */
    private ImageView ivLife1, ivLife2, ivLife3;
    private ImageView ivOperation;
    /**
     * Picker buttons that move time up or down by one second; each one re-enables the other
     * whenever it changes the value.
     */
    private ImageView ivPlus, ivMinus;
    private ImageView ivPlayPause;
    /**
     * Countdown view from the flattimelib library. It is started with milliseconds, gets success()
     * or failure() after an answer, and runs the OnTimeFinish callback when time runs out without
     * a tap.
     */
    private CountDownTimerView timerView;
    /**
     * Parent of the answer controls. Loops over its direct children enable or disable them as a
     * group, which locks input while feedback shows, between questions and while paused.
     */
    private LinearLayout mainLayout;
    /**
     * Time picker shown before a fresh game; it and gameLayout are swapped so that only one of
     * them is visible.
     */
    private LinearLayout timeLayout;
    /**
     * Game area with the question, options, timer and stars; hidden until the picker is confirmed
     * unless the intent asks for a restart.
     */
    private RelativeLayout gameLayout;
    /**
     * lay_time_back leaves the screen and lay_time_start begins the game; both act only after a
     * 500 ms pulse animation on the tapped view has ended.
     */
    private LinearLayout lay_time_back;
    private LinearLayout lay_time_start;
    /**
     * Set when the pause button or onPause stops the countdown, and cleared when play or the
     * dialog's YES resumes. onResume shows the resume dialog only while this is true.
     */
    private boolean isPaused = false;
    /**
     * Correct result of the current question, one field per operation. Each operation's listeners
     * read only their own field, so the field of an operation not on screen keeps an earlier
     * value.
     */
    int divAns = 0, mulAns = 0, subAns = 0, addAns = 0;
    /**
     * Last value parsed from each option view by the addition, subtraction and multiplication
     * listeners. The division listeners parse into local variables of the same names, so these
     * fields are not updated by division taps.
     */
    int op1Ans = 0, op2Ans = 0, op3Ans = 0, op4Ans = 0;
    /**
     * correctAnswer is the current run of correct answers; any miss or timeout sets it back to 0,
     * and life() reads it for bonus lives. totalAnswer is the score sent to ScoreActivity, and
     * wrongAnswer starts at 4 and drops by one per wrong tap. life starts at 1 and stays within
     * 0..3, because every decrement is guarded by life > 0 and life() adds only while it is below
     * 3.
     */
    int correctAnswer = 0, totalAnswer = 0, wrongAnswer = 4, life = 1;
    /**
     * time is the seconds per question, shown on the picker and multiplied by 1000 before it
     * reaches the timer. restart is the intent flag that skips the picker when it is non-zero.
     */
    int time=0, restart=0;
    /**
     * Stays 0 until random() first runs, then stays 1 for the rest of this activity. The
     * correct-answer handlers test it to choose between drawing another question of their own
     * operation and calling random() for a fresh pick.
     */
    private int random = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the findViewById calls below; they look views up inside
        // it and would find nothing without it.
        setContentView(R.layout.activity_game);

        //INIT COMPONENTS
        tvFirstNumber = (TextView) findViewById(R.id.tvFirstNumber);
        tvLastNumber = (TextView) findViewById(R.id.tvLastNumber);
        tvOption1 = (TextView) findViewById(R.id.tvOption1);
        tvOption2 = (TextView) findViewById(R.id.tvOption2);
        tvOption3 = (TextView) findViewById(R.id.tvOption3);
        tvOption4 = (TextView) findViewById(R.id.tvOption4);
        tvTotalScore = (TextView) findViewById(R.id.tvTotalScore);
        tvTime = (TextView) findViewById(R.id.tvTime);
        ivOperation = (ImageView) findViewById(R.id.ivOperation);
        ivLife1 = (ImageView) findViewById(R.id.ivLife1);
        ivLife2 = (ImageView) findViewById(R.id.ivLife2);
        ivLife3 = (ImageView) findViewById(R.id.ivLife3);
        ivPlus = (ImageView) findViewById(R.id.ivTimePlus);
        ivMinus = (ImageView) findViewById(R.id.ivTimeMinus);
        ivPlayPause = (ImageView) findViewById(R.id.ivPlayPause);
        timerView = (CountDownTimerView) findViewById(R.id.mCountDownTimer);
        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        timeLayout = (LinearLayout) findViewById(R.id.timeLayout);
        gameLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        lay_time_back = (LinearLayout) findViewById(R.id.lay_time_back);
        lay_time_start = (LinearLayout) findViewById(R.id.lay_time_start);

        //BUNDLES
        SELECTED_MODE = getIntent().getIntExtra("mode", 1);
        // Any non-zero value skips the time picker and starts the game directly.
        restart = getIntent().getIntExtra("restart", 0);
        // Seconds per question, 1 when the extra is missing. The picker buttons move it only
        // toward the range 2..8, but whatever value arrives here is used as given.
        time = getIntent().getIntExtra("time", 1);
        // A fresh game shows the picker and waits for lay_time_start. A restart shows the game
        // area at once and launches the first question 500 ms later, using the time extra
        // unchanged.
        if (restart == 0){
            gameLayout.setVisibility(View.GONE);
            timeLayout.setVisibility(View.VISIBLE);
        } else {
            gameLayout.setVisibility(View.VISIBLE);
            timeLayout.setVisibility(View.GONE);
            // Handler() binds to the looper of the thread creating it, here the UI thread, so
            // start() later runs on the UI thread after onCreate has returned.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    start();
                }
            }, 500);
        }
        // Shows the starting value on the picker; the label changes afterwards only when a picker
        // button moves time.
        tvTime.setText(String.valueOf(time));

        // Each tap adds one second while time is below 8; at 8 a further tap disables plus
        // instead. For example, 7 becomes 8 and minus is re-enabled, and the next tap leaves 8 and
        // disables plus.
        ivPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (time < 8){
                    time++;
                    tvTime.setText(String.valueOf(time));
                    ivMinus.setEnabled(true);
                } else {
                    ivPlus.setEnabled(false);
                }
            }
        });
        // Mirror of the plus button: a tap subtracts one second while time is above 2, and at 2 it
        // disables minus. For example, 3 becomes 2, and the next tap keeps 2 and disables minus
        // until plus is pressed.
        ivMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (time > 2){
                    time--;
                    tvTime.setText(String.valueOf(time));
                    ivPlus.setEnabled(true);
                } else {
                    ivMinus.setEnabled(false);
                }
            }
        });

        // Waits for the pulse to finish before calling onBackPressed. On the picker no countdown
        // has been started, so that call takes the branch that leaves the screen.
        lay_time_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.Pulse)
                        .duration(500)
                        .interpolate(new AccelerateDecelerateInterpolator())
                        .listen(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                onBackPressed();
                            }
                        })
                        .playOn(v);

            }
        });
        // After the pulse, swaps the picker out and the game area in with push-down animations. It
        // then calls start(), which uses the seconds currently held in time.
        lay_time_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.Pulse)
                        .duration(500)
                        .interpolate(new AccelerateDecelerateInterpolator())
                        .listen(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                timeLayout.setVisibility(View.GONE);
                                timeLayout.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(),R.anim.push_down_out));
                                gameLayout.setVisibility(View.VISIBLE);
                                gameLayout.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(),R.anim.push_down_in));
                                start();
                            }
                        })
                        .playOn(v);

            }
        });

        // Toggles pause. Pausing stops the countdown, calls ready() on it and disables the answer
        // controls. Resuming enables them and calls start(), which draws a brand-new question with
        // a full countdown, so the question shown while paused is dropped.
        ivPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPaused) {
                    for (int i = 0; i < mainLayout.getChildCount(); i++) {
                        View view = mainLayout.getChildAt(i);
                        view.setEnabled(true);
                    }
                    isPaused = false;
                    ivPlayPause.setImageResource(R.drawable.icon_pause);
                    start();
                } else {
                    // Only the countdown view is stopped here; the answer fields and counters keep
                    // their values across the pause.
                    timerView.stop();
                    timerView.ready();
                    isPaused = true;
                    for (int i = 0; i < mainLayout.getChildCount(); i++) {
                        View view = mainLayout.getChildAt(i);
                        view.setEnabled(false);
                    }
                    ivPlayPause.setImageResource(R.drawable.icon_play);
                }
            }
        });
        // Draws the initial star row: one filled star for the starting life, and a score of 0.
        life();
    }

    /**
     * Dispatches on SELECTED_MODE and converts the picker's seconds into the milliseconds the
     * operation methods hand to the timer; time 5 becomes 5000. Called for the first question and
     * on every resume from pause.
     */
    private void start(){
        if (SELECTED_MODE == ADDITION_MODE) {
            addition(time*1000);
        } else if (SELECTED_MODE == SUBTRACTION_MODE) {
            subtraction(time*1000);
        } else if (SELECTED_MODE == MULTIPLICATION_MODE) {
            multiplication(time*1000);
        } else if (SELECTED_MODE == DIVISION_MODE) {
            division(time*1000);
        } else if (SELECTED_MODE == RANDOM_MODE) {
            // Random mode converts seconds inside random(), which also marks the game as random
            // for the answer handlers.
            random();
        }
    }

    /**
     * Draws an addition question, starts its countdown and installs every handler for it. The
     * parameter shadows the time field and is in milliseconds; the inner callbacks capture it, so
     * each later countdown started from here has the same length.
     */
    private void addition(final int time) {
        timerView.start(time);

        // Input may still be locked from a previous answer, timeout or pause, so every direct
        // child of mainLayout is enabled again for the new question.
        for (int i = 0; i < mainLayout.getChildCount(); i++) {
            View view = mainLayout.getChildAt(i);
            view.setEnabled(true);
        }

        // Math.random() returns a value in [0, 1), so each operand is 1..50 after the cast and the
        // sum is 2..100.
        int first = (int) (Math.random() * 50 + 1);
        int last = (int) (Math.random() * 50 + 1);
        addAns = first + last;
        // Options are the answer plus distractors at +3, -3 and +1. These four are always
        // distinct, so exactly one of them equals addAns. For example, 12 + 30 gives 45, 42, 39,
        // 43; the smallest sum 2 gives 5, 2, -1, 3, so a negative option can appear.
        final ArrayList<Integer> options = new ArrayList<>();
        options.add((addAns + 3));
        options.add(addAns);
        options.add((addAns - 3));
        options.add((addAns + 1));
        // Shuffling puts the correct value at a random one of the four positions, and the views
        // below are filled in that shuffled order.
        Collections.shuffle(options);

        tvFirstNumber.setText(String.valueOf(first));
        tvLastNumber.setText(String.valueOf(last));
        // One image view shows the operator for every mode, so each operation sets its own icon on
        // every question.
        ivOperation.setImageResource(R.drawable.icon_mathgame);
        tvOption1.setText(String.valueOf(options.get(0)));
        tvOption2.setText(String.valueOf(options.get(1)));
        tvOption3.setText(String.valueOf(options.get(2)));
        tvOption4.setText(String.valueOf(options.get(3)));

        // Tap on the first option during addition. Input is disabled first, so a second tap cannot
        // be scored while the one-second feedback delay runs.
        tvOption1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < mainLayout.getChildCount(); i++) {
                    View view = mainLayout.getChildAt(i);
                    view.setEnabled(false);
                }

                // Option texts come only from String.valueOf of ints, including negatives such as
                // -1, so parsing them back always yields a number.
                op1Ans = Integer.valueOf(tvOption1.getText().toString());
                if (op1Ans == addAns) {
                    timerView.success();
                    // Lengthens the streak that life() checks for bonus lives.
                    correctAnswer = correctAnswer + 1;
                    // The label is set from totalAnswer before the increment below. The new total
                    // reaches the label on the next life() call, which the delayed step makes
                    // directly or through random().
                    tvTotalScore.setText(String.valueOf(totalAnswer));
                    totalAnswer++;
                    // Waits one second so the success feedback can show, then sets up the next
                    // question and restarts the countdown.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Outside random mode the next question stays addition and is drawn
                            // inline without reinstalling listeners; the listeners already in
                            // place compare against addAns, which is overwritten just below.
                            if(random==0) {
                                int first = (int) (Math.random() * 50 + 1);
                                int last = (int) (Math.random() * 50 + 1);
                                addAns = first + last;
                                ArrayList<Integer> options = new ArrayList<>();
                                options.add((addAns + 3));
                                options.add(addAns);
                                options.add((addAns - 3));
                                options.add((addAns + 1));
                                Collections.shuffle(options);

                                tvFirstNumber.setText(String.valueOf(first));
                                tvLastNumber.setText(String.valueOf(last));
                                ivOperation.setImageResource(R.drawable.icon_mathgame);
                                tvOption1.setText(String.valueOf(options.get(0)));
                                tvOption2.setText(String.valueOf(options.get(1)));
                                tvOption3.setText(String.valueOf(options.get(2)));
                                tvOption4.setText(String.valueOf(options.get(3)));

                                for (int i = 0; i < mainLayout.getChildCount(); i++) {
                                    View view = mainLayout.getChildAt(i);
                                    view.setEnabled(true);
                                }

                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                // Refreshes the score label with the new total and grants a bonus
                                // life if the streak has just reached 30 or 50.
                                life();
                            }else {
                                // In random mode random() picks an operation, draws its question,
                                // installs that operation's listeners and starts the countdown
                                // itself.
                                random();
                            }
                            // Restarts the countdown with this method's millisecond value. In
                            // random mode it follows the start inside random(); because the time
                            // field does not change during a game, both use the same length.
                            timerView.start(time);
                        }
                    }, 1000);

                } else {
                    // A wrong tap shows failure and takes a life at once, floored at 0. The streak
                    // is reset here, but the stars are only redrawn after the delay.
                    timerView.failure();
                    wrongAnswer = wrongAnswer - 1;
                    if (life > 0)
                        life--;
                    correctAnswer = 0;

                    for (int i = 0; i < mainLayout.getChildCount(); i++) {
                        View view = mainLayout.getChildAt(i);
                        view.setEnabled(false);
                    }

                    // One second later, life() redraws the stars. At zero lives it opens
                    // ScoreActivity and finishes this activity, and the check after it keeps a new
                    // question from being drawn.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            life();
                            // This branch does not consult random. So in random mode, the question
                            // after a miss is again an addition.
                            if (life >= 1) {

                                int first = (int) (Math.random() * 50 + 1);
                                int last = (int) (Math.random() * 50 + 1);
                                addAns = first + last;
                                ArrayList<Integer> options = new ArrayList<>();
                                options.add((addAns + 3));
                                options.add(addAns);
                                options.add((addAns - 3));
                                options.add((addAns + 1));
                                Collections.shuffle(options);

                                tvFirstNumber.setText(String.valueOf(first));
                                tvLastNumber.setText(String.valueOf(last));
                                ivOperation.setImageResource(R.drawable.icon_mathgame);
                                tvOption1.setText(String.valueOf(options.get(0)));
                                tvOption2.setText(String.valueOf(options.get(1)));
                                tvOption3.setText(String.valueOf(options.get(2)));
                                tvOption4.setText(String.valueOf(options.get(3)));

                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                for (int i = 0; i < mainLayout.getChildCount(); i++) {
                                    View view = mainLayout.getChildAt(i);
                                    view.setEnabled(true);
                                }
                                timerView.start(time);
                            }
                        }
                    }, 1000);

                }
            }
        });
        // Second option during addition. It reads its own view's text, which the shuffle may have
        // set to any of the four values, and follows the same flow as the first option.
        tvOption2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                op2Ans = Integer.valueOf(tvOption2.getText().toString());
                for (int i = 0; i < mainLayout.getChildCount(); i++) {
                    View view = mainLayout.getChildAt(i);
                    view.setEnabled(false);
                }
                // The score label is not written in this handler; life() shows the raised total on
                // the next step.
                if (op2Ans == addAns) {
                    timerView.success();
                    correctAnswer = correctAnswer + 1;
                    totalAnswer++;
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(random==0) {
                                int first = (int) (Math.random() * 50 + 1);
                                int last = (int) (Math.random() * 50 + 1);
                                addAns = first + last;
                                ArrayList<Integer> options = new ArrayList<>();
                                options.add((addAns + 3));
                                options.add(addAns);
                                options.add((addAns - 3));
                                options.add((addAns + 1));
                                Collections.shuffle(options);

                                tvFirstNumber.setText(String.valueOf(first));
                                tvLastNumber.setText(String.valueOf(last));
                                ivOperation.setImageResource(R.drawable.icon_mathgame);
                                tvOption1.setText(String.valueOf(options.get(0)));
                                tvOption2.setText(String.valueOf(options.get(1)));
                                tvOption3.setText(String.valueOf(options.get(2)));
                                tvOption4.setText(String.valueOf(options.get(3)));

                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                for (int i = 0; i < mainLayout.getChildCount(); i++) {
                                    View view = mainLayout.getChildAt(i);
                                    view.setEnabled(true);
                                }
                                // Only from this call on does the score label show the total
                                // raised by this answer.
                                life();
                            }else {
                                random();
                            }
                            timerView.start(time);
                        }
                    }, 1000);

                } else {
                    // Miss: failure feedback, one life taken at once if any remain, and the streak
                    // back to 0.
                    timerView.failure();
                    wrongAnswer = wrongAnswer - 1;
                    if (life > 0)
                        life--;
                    correctAnswer = 0;
                    for (int i = 0; i < mainLayout.getChildCount(); i++) {
                        View view = mainLayout.getChildAt(i);
                        view.setEnabled(false);
                    }

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The game-over check comes first. When life is 0, life() leaves for
                            // ScoreActivity, and the condition below skips drawing a question for
                            // a finished game.
                            life();
                            if (life >= 1) {
                                int first = (int) (Math.random() * 50 + 1);
                                int last = (int) (Math.random() * 50 + 1);
                                addAns = first + last;
                                ArrayList<Integer> options = new ArrayList<>();
                                options.add((addAns + 3));
                                options.add(addAns);
                                options.add((addAns - 3));
                                options.add((addAns + 1));
                                Collections.shuffle(options);

                                tvFirstNumber.setText(String.valueOf(first));
                                tvLastNumber.setText(String.valueOf(last));
                                ivOperation.setImageResource(R.drawable.icon_mathgame);
                                tvOption1.setText(String.valueOf(options.get(0)));
                                tvOption2.setText(String.valueOf(options.get(1)));
                                tvOption3.setText(String.valueOf(options.get(2)));
                                tvOption4.setText(String.valueOf(options.get(3)));

                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                for (int i = 0; i < mainLayout.getChildCount(); i++) {
                                    View view = mainLayout.getChildAt(i);
                                    view.setEnabled(true);
                                }
                                timerView.start(time);
                            }
                        }
                    }, 1000);

                }
            }
        });
        // Third option during addition; it differs from the others only in which view it reads and
        // which field stores the parsed value.
        tvOption3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                op3Ans = Integer.valueOf(tvOption3.getText().toString());
                for (int i = 0; i < mainLayout.getChildCount(); i++) {
                    View view = mainLayout.getChildAt(i);
                    view.setEnabled(false);
                }
                if (op3Ans == addAns) {
                    timerView.success();
                    correctAnswer = correctAnswer + 1;
                    totalAnswer++;
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(random==0) {
                                int first = (int) (Math.random() * 50 + 1);
                                int last = (int) (Math.random() * 50 + 1);
                                addAns = first + last;
                                ArrayList<Integer> options = new ArrayList<>();
                                options.add((addAns + 3));
                                options.add(addAns);
                                options.add((addAns - 3));
                                options.add((addAns + 1));
                                Collections.shuffle(options);

                                tvFirstNumber.setText(String.valueOf(first));
                                tvLastNumber.setText(String.valueOf(last));
                                ivOperation.setImageResource(R.drawable.icon_mathgame);
                                tvOption1.setText(String.valueOf(options.get(0)));
                                tvOption2.setText(String.valueOf(options.get(1)));
                                tvOption3.setText(String.valueOf(options.get(2)));
                                tvOption4.setText(String.valueOf(options.get(3)));

                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                for (int i = 0; i < mainLayout.getChildCount(); i++) {
                                    View view = mainLayout.getChildAt(i);
                                    view.setEnabled(true);
                                }
                                life();
                            }else {
                                random();
                            }
                            timerView.start(time);
                        }
                    }, 1000);

                } else {
                    // A miss never lowers life below 0, because the decrement is skipped once it
                    // reaches 0.
                    timerView.failure();
                    wrongAnswer = wrongAnswer - 1;
                    if (life > 0)
                        life--;
                    correctAnswer = 0;
                    for (int i = 0; i < mainLayout.getChildCount(); i++) {
                        View view = mainLayout.getChildAt(i);
                        view.setEnabled(false);
                    }

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Redraws the stars for the life just lost before deciding whether the
                            // game goes on.
                            life();
                            if (life >= 1) {
                                int first = (int) (Math.random() * 50 + 1);
                                int last = (int) (Math.random() * 50 + 1);
                                addAns = first + last;
                                ArrayList<Integer> options = new ArrayList<>();
                                options.add((addAns + 3));
                                options.add(addAns);
                                options.add((addAns - 3));
                                options.add((addAns + 1));
                                Collections.shuffle(options);

                                tvFirstNumber.setText(String.valueOf(first));
                                tvLastNumber.setText(String.valueOf(last));
                                ivOperation.setImageResource(R.drawable.icon_mathgame);
                                tvOption1.setText(String.valueOf(options.get(0)));
                                tvOption2.setText(String.valueOf(options.get(1)));
                                tvOption3.setText(String.valueOf(options.get(2)));
                                tvOption4.setText(String.valueOf(options.get(3)));

                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                for (int i = 0; i < mainLayout.getChildCount(); i++) {
                                    View view = mainLayout.getChildAt(i);
                                    view.setEnabled(true);
                                }
                                timerView.start(time);
                            }
                        }
                    }, 1000);

                }
            }
        });
        // Fourth option during addition, with the same correct and wrong outcomes as the other
        // three.
        tvOption4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                op4Ans = Integer.valueOf(tvOption4.getText().toString());
                for (int i = 0; i < mainLayout.getChildCount(); i++) {
                    View view = mainLayout.getChildAt(i);
                    view.setEnabled(false);
                }
                if (op4Ans == addAns) {
                    timerView.success();
                    correctAnswer = correctAnswer + 1;
                    totalAnswer++;
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(random==0) {
                                int first = (int) (Math.random() * 50 + 1);
                                int last = (int) (Math.random() * 50 + 1);
                                addAns = first + last;
                                ArrayList<Integer> options = new ArrayList<>();
                                options.add((addAns + 3));
                                options.add(addAns);
                                options.add((addAns - 3));
                                options.add((addAns + 1));
                                Collections.shuffle(options);

                                tvFirstNumber.setText(String.valueOf(first));
                                tvLastNumber.setText(String.valueOf(last));
                                ivOperation.setImageResource(R.drawable.icon_mathgame);
                                tvOption1.setText(String.valueOf(options.get(0)));
                                tvOption2.setText(String.valueOf(options.get(1)));
                                tvOption3.setText(String.valueOf(options.get(2)));
                                tvOption4.setText(String.valueOf(options.get(3)));

                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                for (int i = 0; i < mainLayout.getChildCount(); i++) {
                                    View view = mainLayout.getChildAt(i);
                                    view.setEnabled(true);
                                }
                                life();
                            }else {
                                random();
                            }
                            timerView.start(time);
                        }
                    }, 1000);

                } else {
                    timerView.failure();
                    wrongAnswer = wrongAnswer - 1;
                    if (life > 0)
                        life--;
                    correctAnswer = 0;
                    for (int i = 0; i < mainLayout.getChildCount(); i++) {
                        View view = mainLayout.getChildAt(i);
                        view.setEnabled(false);
                    }

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // After a miss on the fourth option, the stars are redrawn and the
                            // game may end here before any new question is drawn.
                            life();
                            if (life >= 1) {
                                int first = (int) (Math.random() * 50 + 1);
                                int last = (int) (Math.random() * 50 + 1);
                                addAns = first + last;
                                ArrayList<Integer> options = new ArrayList<>();
                                options.add((addAns + 3));
                                options.add(addAns);
                                options.add((addAns - 3));
                                options.add((addAns + 1));
                                Collections.shuffle(options);

                                tvFirstNumber.setText(String.valueOf(first));
                                tvLastNumber.setText(String.valueOf(last));
                                ivOperation.setImageResource(R.drawable.icon_mathgame);
                                tvOption1.setText(String.valueOf(options.get(0)));
                                tvOption2.setText(String.valueOf(options.get(1)));
                                tvOption3.setText(String.valueOf(options.get(2)));
                                tvOption4.setText(String.valueOf(options.get(3)));
                                // This handler restarts the countdown before re-enabling the
                                // controls. Both run in the same UI-thread callback, so no tap can
                                // arrive between them.
                                timerView.start(time);
                                for (int i = 0; i < mainLayout.getChildCount(); i++) {
                                    View view = mainLayout.getChildAt(i);
                                    view.setEnabled(true);
                                }
                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                            }
                        }
                    }, 1000);
                }
            }
        });
        // Runs when the countdown reaches zero without an answer. It counts as a lost life, like a
        // wrong answer, and resets the streak.
        timerView.setOnTimeFinish(new OnTimeFinish() {
            @Override
            public void onFinish() {
                // On timeout, input is locked and failure shows at once. The life is taken only
                // after the 800 ms delay, unlike a wrong tap, which takes it immediately.
                timerView.failure();
                for (int i = 0; i < mainLayout.getChildCount(); i++) {
                    View view = mainLayout.getChildAt(i);
                    view.setEnabled(false);
                }
                // 800 ms is shorter than the one-second pause that follows a tap.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (life > 0) {
                            life--;
                        }
                        correctAnswer = 0;
                        // Redraws the stars after the loss. At zero lives this ends the game, and
                        // the check below then stops any new question.
                        life();
                        // In random mode a timeout still leads to another addition question,
                        // because random() is not called here.
                        if (life > 0) {
                            // Calling addition again re-registers all option listeners and this
                            // finish callback. The value passed is time, the millisecond
                            // parameter captured by this method.
                            addition(time);
                        }
                    }
                }, 800);
            }
        });
    }

    /**
     * Draws a subtraction question and installs its handlers with subAns as the answer field. The
     * structure matches addition, and the parameter is the countdown length in milliseconds.
     */
    private void subtraction(final int time) {
        timerView.start(time);

        for (int i = 0; i < mainLayout.getChildCount(); i++) {
            View view = mainLayout.getChildAt(i);
            view.setEnabled(true);
        }

        // The minuend is 20..69 and the subtrahend 1..19, so first always exceeds last and subAns
        // lies in 1..68. For example, 45 - 12 gives 33, with options 36, 33, 30, 34.
        int first = (int) (Math.random() * 50 + 20);
        int last = (int) (Math.random() * 19 + 1);
        ivOperation.setImageResource(R.drawable.icon_mathgame_minus);
        tvFirstNumber.setText(String.valueOf(first));
        tvLastNumber.setText(String.valueOf(last));
        subAns = first - last;
        // With subAns 1 (20 - 19) the options are 4, 1, -2, 2, so a distractor can still be
        // negative even though the answer never is.
        final ArrayList<Integer> options = new ArrayList<>();
        options.add((subAns + 3));
        options.add(subAns);
        options.add((subAns - 3));
        options.add((subAns + 1));
        Collections.shuffle(options);
        tvOption1.setText(String.valueOf(options.get(0)));
        tvOption2.setText(String.valueOf(options.get(1)));
        tvOption3.setText(String.valueOf(options.get(2)));
        tvOption4.setText(String.valueOf(options.get(3)));

        // First option during subtraction. The text is parsed before input is locked; both happen
        // in this one click callback, so the order lets no other tap in.
        tvOption1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                op1Ans = Integer.valueOf(tvOption1.getText().toString());
                for (int i = 0; i < mainLayout.getChildCount(); i++) {
                    View view = mainLayout.getChildAt(i);
                    view.setEnabled(false);
                }
                // Compares against subAns, the answer of the subtraction question currently on
                // screen.
                if (op1Ans == subAns) {
                    timerView.success();
                    correctAnswer = correctAnswer + 1;
                    totalAnswer++;
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Outside random mode, another subtraction question is drawn with the
                            // same operand ranges, and the listeners already installed stay in
                            // place.
                            if(random==0) {
                                int first = (int) (Math.random() * 50 + 20);
                                int last = (int) (Math.random() * 19 + 1);
                                ivOperation.setImageResource(R.drawable.icon_mathgame_minus);
                                tvFirstNumber.setText(String.valueOf(first));
                                tvLastNumber.setText(String.valueOf(last));
                                subAns = first - last;
                                final ArrayList<Integer> options = new ArrayList<>();
                                options.add((subAns + 3));
                                options.add(subAns);
                                options.add((subAns - 3));
                                options.add((subAns + 1));
                                Collections.shuffle(options);
                                tvOption1.setText(String.valueOf(options.get(0)));
                                tvOption2.setText(String.valueOf(options.get(1)));
                                tvOption3.setText(String.valueOf(options.get(2)));
                                tvOption4.setText(String.valueOf(options.get(3)));
                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                for (int i = 0; i < mainLayout.getChildCount(); i++) {
                                    View view = mainLayout.getChildAt(i);
                                    view.setEnabled(true);
                                }
                                // Shows the raised score and applies the bonus check for the
                                // streak this answer lengthened.
                                life();
                            }else {
                                // Hands over to random(), which draws a question of any of the
                                // four operations and replaces these listeners.
                                random();
                            }
                            timerView.start(time);
                        }
                    }, 1000);

                } else {
                    // Wrong subtraction answer: failure feedback, a life taken if any remain, the
                    // streak cleared and input locked.
                    timerView.failure();
                    wrongAnswer = wrongAnswer - 1;
                    if (life > 0)
                        life--;
                    correctAnswer = 0;
                    for (int i = 0; i < mainLayout.getChildCount(); i++) {
                        View view = mainLayout.getChildAt(i);
                        view.setEnabled(false);
                    }

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // life() runs first, so a game that ends on this miss goes to
                            // ScoreActivity before anything is redrawn.
                            life();
                            // In random mode the question after a missed subtraction is again a
                            // subtraction.
                            if (life >= 1) {
                                int first = (int) (Math.random() * 50 + 20);
                                int last = (int) (Math.random() * 19 + 1);
                                ivOperation.setImageResource(R.drawable.icon_mathgame_minus);
                                tvFirstNumber.setText(String.valueOf(first));
                                tvLastNumber.setText(String.valueOf(last));
                                subAns = first - last;
                                final ArrayList<Integer> options = new ArrayList<>();
                                options.add((subAns + 3));
                                options.add(subAns);
                                options.add((subAns - 3));
                                options.add((subAns + 1));
                                Collections.shuffle(options);
                                tvOption1.setText(String.valueOf(options.get(0)));
                                tvOption2.setText(String.valueOf(options.get(1)));
                                tvOption3.setText(String.valueOf(options.get(2)));
                                tvOption4.setText(String.valueOf(options.get(3)));

                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                for (int i = 0; i < mainLayout.getChildCount(); i++) {
                                    View view = mainLayout.getChildAt(i);
                                    view.setEnabled(true);
                                }
                                timerView.start(time);
                            }
                        }
                    }, 1000);

                }
            }
        });
        // Second option during subtraction; its correct and delayed steps match the first
        // option's.
        tvOption2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                op2Ans = Integer.valueOf(tvOption2.getText().toString());
                for (int i = 0; i < mainLayout.getChildCount(); i++) {
                    View view = mainLayout.getChildAt(i);
                    view.setEnabled(false);
                }
                if (op2Ans == subAns) {
                    timerView.success();
                    correctAnswer = correctAnswer + 1;
                    totalAnswer++;
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(random==0) {
                                int first = (int) (Math.random() * 50 + 20);
                                int last = (int) (Math.random() * 19 + 1);
                                ivOperation.setImageResource(R.drawable.icon_mathgame_minus);
                                tvFirstNumber.setText(String.valueOf(first));
                                tvLastNumber.setText(String.valueOf(last));
                                subAns = first - last;
                                final ArrayList<Integer> options = new ArrayList<>();
                                options.add((subAns + 3));
                                options.add(subAns);
                                options.add((subAns - 3));
                                options.add((subAns + 1));
                                Collections.shuffle(options);
                                tvOption1.setText(String.valueOf(options.get(0)));
                                tvOption2.setText(String.valueOf(options.get(1)));
                                tvOption3.setText(String.valueOf(options.get(2)));
                                tvOption4.setText(String.valueOf(options.get(3)));

                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                for (int i = 0; i < mainLayout.getChildCount(); i++) {
                                    View view = mainLayout.getChildAt(i);
                                    view.setEnabled(true);
                                }
                                life();
                            }else {
                                random();
                            }
                            timerView.start(time);
                        }
                    }, 1000);

                } else {
                    timerView.failure();
                    wrongAnswer = wrongAnswer - 1;
                    correctAnswer = correctAnswer + 1;
                    if (life > 0)
                        life--;
                    correctAnswer = 0;
                    for (int i = 0; i < mainLayout.getChildCount(); i++) {
                        View view = mainLayout.getChildAt(i);
                        view.setEnabled(false);
                    }

                    // The delayed step matches the other subtraction misses: the stars are redrawn
                    // and the game ends at zero lives. Otherwise a new subtraction question is
                    // drawn and the countdown restarts.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            life();
                            if (life >= 1) {
                                int first = (int) (Math.random() * 50 + 20);
                                int last = (int) (Math.random() * 19 + 1);
                                ivOperation.setImageResource(R.drawable.icon_mathgame_minus);
                                tvFirstNumber.setText(String.valueOf(first));
                                tvLastNumber.setText(String.valueOf(last));
                                subAns = first - last;
                                final ArrayList<Integer> options = new ArrayList<>();
                                options.add((subAns + 3));
                                options.add(subAns);
                                options.add((subAns - 3));
                                options.add((subAns + 1));
                                Collections.shuffle(options);
                                tvOption1.setText(String.valueOf(options.get(0)));
                                tvOption2.setText(String.valueOf(options.get(1)));
                                tvOption3.setText(String.valueOf(options.get(2)));
                                tvOption4.setText(String.valueOf(options.get(3)));

                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                for (int i = 0; i < mainLayout.getChildCount(); i++) {
                                    View view = mainLayout.getChildAt(i);
                                    view.setEnabled(true);
                                }
                                timerView.start(time);
                            }
                        }
                    }, 1000);

                }
            }
        });
        // Third option during subtraction, compared against subAns like the others.
        tvOption3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                op3Ans = Integer.valueOf(tvOption3.getText().toString());
                for (int i = 0; i < mainLayout.getChildCount(); i++) {
                    View view = mainLayout.getChildAt(i);
                    view.setEnabled(false);
                }
                if (op3Ans == subAns) {
                    timerView.success();
                    correctAnswer = correctAnswer + 1;
                    totalAnswer++;
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(random==0) {
                                int first = (int) (Math.random() * 50 + 20);
                                int last = (int) (Math.random() * 19 + 1);
                                ivOperation.setImageResource(R.drawable.icon_mathgame_minus);
                                tvFirstNumber.setText(String.valueOf(first));
                                tvLastNumber.setText(String.valueOf(last));
                                subAns = first - last;
                                final ArrayList<Integer> options = new ArrayList<>();
                                options.add((subAns + 3));
                                options.add(subAns);
                                options.add((subAns - 3));
                                options.add((subAns + 1));
                                Collections.shuffle(options);
                                tvOption1.setText(String.valueOf(options.get(0)));
                                tvOption2.setText(String.valueOf(options.get(1)));
                                tvOption3.setText(String.valueOf(options.get(2)));
                                tvOption4.setText(String.valueOf(options.get(3)));
                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                for (int i = 0; i < mainLayout.getChildCount(); i++) {
                                    View view = mainLayout.getChildAt(i);
                                    view.setEnabled(true);
                                }
                                life();
                            }else {
                                random();
                            }
                            timerView.start(time);
                        }
                    }, 1000);

                } else {
                    // A miss on the third option takes a life and resets the streak immediately;
                    // the stars follow a second later.
                    timerView.failure();
                    wrongAnswer = wrongAnswer - 1;
                    if (life > 0)
                        life--;
                    correctAnswer = 0;
                    for (int i = 0; i < mainLayout.getChildCount(); i++) {
                        View view = mainLayout.getChildAt(i);
                        view.setEnabled(false);
                    }

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            life();
                            if (life >= 1) {
                                int first = (int) (Math.random() * 50 + 20);
                                int last = (int) (Math.random() * 19 + 1);
                                ivOperation.setImageResource(R.drawable.icon_mathgame_minus);
                                tvFirstNumber.setText(String.valueOf(first));
                                tvLastNumber.setText(String.valueOf(last));
                                subAns = first - last;
                                final ArrayList<Integer> options = new ArrayList<>();
                                options.add((subAns + 3));
                                options.add(subAns);
                                options.add((subAns - 3));
                                options.add((subAns + 1));
                                Collections.shuffle(options);
                                tvOption1.setText(String.valueOf(options.get(0)));
                                tvOption2.setText(String.valueOf(options.get(1)));
                                tvOption3.setText(String.valueOf(options.get(2)));
                                tvOption4.setText(String.valueOf(options.get(3)));

                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                for (int i = 0; i < mainLayout.getChildCount(); i++) {
                                    View view = mainLayout.getChildAt(i);
                                    view.setEnabled(true);
                                }
                                timerView.start(time);
                            }
                        }
                    }, 1000);

                }
            }
        });
        // Fourth option during subtraction.
        tvOption4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                op4Ans = Integer.valueOf(tvOption4.getText().toString());
                for (int i = 0; i < mainLayout.getChildCount(); i++) {
                    View view = mainLayout.getChildAt(i);
                    view.setEnabled(false);
                }
                if (op4Ans == subAns) {
                    timerView.success();
                    correctAnswer = correctAnswer + 1;
                    totalAnswer++;
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(random==0) {
                                int first = (int) (Math.random() * 50 + 20);
                                int last = (int) (Math.random() * 19 + 1);
                                ivOperation.setImageResource(R.drawable.icon_mathgame_minus);
                                tvFirstNumber.setText(String.valueOf(first));
                                tvLastNumber.setText(String.valueOf(last));
                                subAns = first - last;
                                final ArrayList<Integer> options = new ArrayList<>();
                                options.add((subAns + 3));
                                options.add(subAns);
                                options.add((subAns - 3));
                                options.add((subAns + 1));
                                Collections.shuffle(options);
                                tvOption1.setText(String.valueOf(options.get(0)));
                                tvOption2.setText(String.valueOf(options.get(1)));
                                tvOption3.setText(String.valueOf(options.get(2)));
                                tvOption4.setText(String.valueOf(options.get(3)));
                                // Refreshes the score label with the total raised by this correct
                                // answer and applies the bonus check.
                                life();
                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                for (int i = 0; i < mainLayout.getChildCount(); i++) {
                                    View view = mainLayout.getChildAt(i);
                                    view.setEnabled(true);
                                }
                            }else {
                                random();
                            }
                            timerView.start(time);
                        }
                    }, 1000);

                } else {
                    // A miss on the fourth option follows the same life, streak and input-lock
                    // steps as the other options.
                    timerView.failure();
                    wrongAnswer = wrongAnswer - 1;
                    if (life > 0)
                        life--;
                    correctAnswer = 0;
                    for (int i = 0; i < mainLayout.getChildCount(); i++) {
                        View view = mainLayout.getChildAt(i);
                        view.setEnabled(false);
                    }

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            life();
                            if (life >= 1) {
                                int first = (int) (Math.random() * 50 + 20);
                                int last = (int) (Math.random() * 19 + 1);
                                ivOperation.setImageResource(R.drawable.icon_mathgame_minus);
                                tvFirstNumber.setText(String.valueOf(first));
                                tvLastNumber.setText(String.valueOf(last));
                                subAns = first - last;
                                final ArrayList<Integer> options = new ArrayList<>();
                                options.add((subAns + 3));
                                options.add(subAns);
                                options.add((subAns - 3));
                                options.add((subAns + 1));
                                Collections.shuffle(options);
                                tvOption1.setText(String.valueOf(options.get(0)));
                                tvOption2.setText(String.valueOf(options.get(1)));
                                tvOption3.setText(String.valueOf(options.get(2)));
                                tvOption4.setText(String.valueOf(options.get(3)));

                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                for (int i = 0; i < mainLayout.getChildCount(); i++) {
                                    View view = mainLayout.getChildAt(i);
                                    view.setEnabled(true);
                                }
                                timerView.start(time);
                            }
                        }
                    }, 1000);

                }
            }
        });
        // Timeout for subtraction. It locks input and shows failure at once; after 800 ms it takes
        // a life and resets the streak. If the game continues, it calls subtraction again with the
        // same millisecond length, which reinstalls every listener.
        timerView.setOnTimeFinish(new OnTimeFinish() {
            @Override
            public void onFinish() {
                timerView.failure();
                for (int i = 0; i < mainLayout.getChildCount(); i++) {
                    View view = mainLayout.getChildAt(i);
                    view.setEnabled(false);
                }
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The guard keeps life at 0 or above.
                        if (life > 0) {
                            life--;
                        }
                        correctAnswer = 0;
                        life();
                        // In random mode a timeout keeps the operation at subtraction, because
                        // random() is not called here.
                        if (life > 0) {
                            subtraction(time);
                        }
                    }
                }, 800);
            }
        });
    }

    /**
     * Draws a multiplication question and installs handlers that compare against mulAns. Apart
     * from adjusting the option text size, it follows the addition structure.
     */
    private void multiplication(final int time) {
        timerView.start(time);

        for (int i = 0; i < mainLayout.getChildCount(); i++) {
            View view = mainLayout.getChildAt(i);
            view.setEnabled(true);
        }

        // Each factor is 1..20, so mulAns is 1..400. For a product of 1 the options are 4, 1, -2,
        // 2.
        int first = (int) (Math.random() * 20 + 1);
        int last = (int) (Math.random() * 20 + 1);
        ivOperation.setImageResource(R.drawable.icon_mathgame_cross);
        tvFirstNumber.setText(String.valueOf(first));
        tvLastNumber.setText(String.valueOf(last));
        // For example, 7 * 14 gives 98, with options 101, 98, 95, 99 at text size 28; 12 * 15
        // gives 180, with options at size 22.
        mulAns = first * last;
        final ArrayList<Integer> options = new ArrayList<>();
        options.add((mulAns + 3));
        options.add(mulAns);
        options.add((mulAns - 3));
        options.add((mulAns + 1));
        Collections.shuffle(options);
        // Answers above 99 shrink all four option texts from 28 to 22. No other operation sets a
        // text size, so in random mode the size chosen here stays for later addition, subtraction
        // or division questions.
        if (mulAns > 99) {
            tvOption1.setTextSize(22);
            tvOption2.setTextSize(22);
            tvOption3.setTextSize(22);
            tvOption4.setTextSize(22);
        } else {
            tvOption1.setTextSize(28);
            tvOption2.setTextSize(28);
            tvOption3.setTextSize(28);
            tvOption4.setTextSize(28);
        }
        tvOption1.setText(String.valueOf(options.get(0)));
        tvOption2.setText(String.valueOf(options.get(1)));
        tvOption3.setText(String.valueOf(options.get(2)));
        tvOption4.setText(String.valueOf(options.get(3)));

        // First option during multiplication.
        tvOption1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                op1Ans = Integer.valueOf(tvOption1.getText().toString());
                for (int i = 0; i < mainLayout.getChildCount(); i++) {
                    View view = mainLayout.getChildAt(i);
                    view.setEnabled(false);
                }
                if (op1Ans == mulAns) {
                    timerView.success();
                    correctAnswer = correctAnswer + 1;
                    totalAnswer++;
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(random==0) {
                                int first = (int) (Math.random() * 20 + 1);
                                int last = (int) (Math.random() * 20 + 1);
                                ivOperation.setImageResource(R.drawable.icon_mathgame_cross);
                                tvFirstNumber.setText(String.valueOf(first));
                                tvLastNumber.setText(String.valueOf(last));
                                mulAns = first * last;
                                final ArrayList<Integer> options = new ArrayList<>();
                                options.add((mulAns + 3));
                                options.add(mulAns);
                                options.add((mulAns - 3));
                                options.add((mulAns + 1));
                                Collections.shuffle(options);
                                // The size is recomputed for each new product, so a small product
                                // after a large one returns to 28.
                                if (mulAns > 99) {
                                    tvOption1.setTextSize(22);
                                    tvOption2.setTextSize(22);
                                    tvOption3.setTextSize(22);
                                    tvOption4.setTextSize(22);
                                } else {
                                    tvOption1.setTextSize(28);
                                    tvOption2.setTextSize(28);
                                    tvOption3.setTextSize(28);
                                    tvOption4.setTextSize(28);
                                }
                                tvOption1.setText(String.valueOf(options.get(0)));
                                tvOption2.setText(String.valueOf(options.get(1)));
                                tvOption3.setText(String.valueOf(options.get(2)));
                                tvOption4.setText(String.valueOf(options.get(3)));
                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                for (int i = 0; i < mainLayout.getChildCount(); i++) {
                                    View view = mainLayout.getChildAt(i);
                                    view.setEnabled(true);
                                }
                                life();
                            }else {
                                random();
                            }
                            timerView.start(time);
                        }
                    }, 1000);

                } else {
                    // Wrong multiplication answer: failure, one life taken if any remain, the
                    // streak cleared.
                    timerView.failure();
                    wrongAnswer = wrongAnswer - 1;
                    if (life > 0)
                        life--;
                    correctAnswer = 0;
                    for (int i = 0; i < mainLayout.getChildCount(); i++) {
                        View view = mainLayout.getChildAt(i);
                        view.setEnabled(false);
                    }
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // life() may end the game here. The question below is built only while
                            // at least one life remains, and it stays a multiplication even in
                            // random mode.
                            life();
                            if (life >= 1) {
                                int first = (int) (Math.random() * 20 + 1);
                                int last = (int) (Math.random() * 20 + 1);
                                ivOperation.setImageResource(R.drawable.icon_mathgame_cross);
                                tvFirstNumber.setText(String.valueOf(first));
                                tvLastNumber.setText(String.valueOf(last));
                                mulAns = first * last;
                                final ArrayList<Integer> options = new ArrayList<>();
                                options.add((mulAns + 3));
                                options.add(mulAns);
                                options.add((mulAns - 3));
                                options.add((mulAns + 1));
                                Collections.shuffle(options);
                                if (mulAns > 99) {
                                    tvOption1.setTextSize(22);
                                    tvOption2.setTextSize(22);
                                    tvOption3.setTextSize(22);
                                    tvOption4.setTextSize(22);
                                } else {
                                    tvOption1.setTextSize(28);
                                    tvOption2.setTextSize(28);
                                    tvOption3.setTextSize(28);
                                    tvOption4.setTextSize(28);
                                }
                                tvOption1.setText(String.valueOf(options.get(0)));
                                tvOption2.setText(String.valueOf(options.get(1)));
                                tvOption3.setText(String.valueOf(options.get(2)));
                                tvOption4.setText(String.valueOf(options.get(3)));
                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                for (int i = 0; i < mainLayout.getChildCount(); i++) {
                                    View view = mainLayout.getChildAt(i);
                                    view.setEnabled(true);
                                }
                                timerView.start(time);
                            }
                        }
                    }, 1000);
                }
            }
        });
        // Second option during multiplication; its delayed steps resize the options for each new
        // product, like the first.
        tvOption2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                op2Ans = Integer.valueOf(tvOption2.getText().toString());
                for (int i = 0; i < mainLayout.getChildCount(); i++) {
                    View view = mainLayout.getChildAt(i);
                    view.setEnabled(false);
                }
                if (op2Ans == mulAns) {
                    timerView.success();
                    correctAnswer = correctAnswer + 1;
                    totalAnswer++;
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(random==0) {
                                int first = (int) (Math.random() * 20 + 1);
                                int last = (int) (Math.random() * 20 + 1);
                                ivOperation.setImageResource(R.drawable.icon_mathgame_cross);
                                tvFirstNumber.setText(String.valueOf(first));
                                tvLastNumber.setText(String.valueOf(last));
                                mulAns = first * last;
                                final ArrayList<Integer> options = new ArrayList<>();
                                options.add((mulAns + 3));
                                options.add(mulAns);
                                options.add((mulAns - 3));
                                options.add((mulAns + 1));
                                Collections.shuffle(options);
                                if (mulAns > 99) {
                                    tvOption1.setTextSize(22);
                                    tvOption2.setTextSize(22);
                                    tvOption3.setTextSize(22);
                                    tvOption4.setTextSize(22);
                                } else {
                                    tvOption1.setTextSize(28);
                                    tvOption2.setTextSize(28);
                                    tvOption3.setTextSize(28);
                                    tvOption4.setTextSize(28);
                                }
                                tvOption1.setText(String.valueOf(options.get(0)));
                                tvOption2.setText(String.valueOf(options.get(1)));
                                tvOption3.setText(String.valueOf(options.get(2)));
                                tvOption4.setText(String.valueOf(options.get(3)));

                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                for (int i = 0; i < mainLayout.getChildCount(); i++) {
                                    View view = mainLayout.getChildAt(i);
                                    view.setEnabled(true);
                                }
                                life();
                            }else {
                                random();
                            }
                            timerView.start(time);
                        }
                    }, 1000);

                } else {
                    // A miss on the second option takes effect at once on life and streak, with
                    // the star redraw a second later.
                    timerView.failure();
                    wrongAnswer = wrongAnswer - 1;
                    if (life > 0)
                        life--;
                    correctAnswer = 0;
                    for (int i = 0; i < mainLayout.getChildCount(); i++) {
                        View view = mainLayout.getChildAt(i);
                        view.setEnabled(false);
                    }

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            life();
                            if (life >= 1) {
                                int first = (int) (Math.random() * 20 + 1);
                                int last = (int) (Math.random() * 20 + 1);
                                ivOperation.setImageResource(R.drawable.icon_mathgame_cross);
                                tvFirstNumber.setText(String.valueOf(first));
                                tvLastNumber.setText(String.valueOf(last));
                                mulAns = first * last;
                                final ArrayList<Integer> options = new ArrayList<>();
                                options.add((mulAns + 3));
                                options.add(mulAns);
                                options.add((mulAns - 3));
                                options.add((mulAns + 1));
                                Collections.shuffle(options);
                                if (mulAns > 99) {
                                    tvOption1.setTextSize(22);
                                    tvOption2.setTextSize(22);
                                    tvOption3.setTextSize(22);
                                    tvOption4.setTextSize(22);
                                } else {
                                    tvOption1.setTextSize(28);
                                    tvOption2.setTextSize(28);
                                    tvOption3.setTextSize(28);
                                    tvOption4.setTextSize(28);
                                }
                                tvOption1.setText(String.valueOf(options.get(0)));
                                tvOption2.setText(String.valueOf(options.get(1)));
                                tvOption3.setText(String.valueOf(options.get(2)));
                                tvOption4.setText(String.valueOf(options.get(3)));

                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                for (int i = 0; i < mainLayout.getChildCount(); i++) {
                                    View view = mainLayout.getChildAt(i);
                                    view.setEnabled(true);
                                }
                                timerView.start(time);
                            }
                        }
                    }, 1000);

                }
            }
        });
        // Third option during multiplication.
        tvOption3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                op3Ans = Integer.valueOf(tvOption3.getText().toString());
                for (int i = 0; i < mainLayout.getChildCount(); i++) {
                    View view = mainLayout.getChildAt(i);
                    view.setEnabled(false);
                }
                if (op3Ans == mulAns) {
                    timerView.success();
                    correctAnswer = correctAnswer + 1;
                    totalAnswer++;
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(random==0) {
                                int first = (int) (Math.random() * 20 + 1);
                                int last = (int) (Math.random() * 20 + 1);
                                ivOperation.setImageResource(R.drawable.icon_mathgame_cross);
                                tvFirstNumber.setText(String.valueOf(first));
                                tvLastNumber.setText(String.valueOf(last));
                                mulAns = first * last;
                                final ArrayList<Integer> options = new ArrayList<>();
                                options.add((mulAns + 3));
                                options.add(mulAns);
                                options.add((mulAns - 3));
                                options.add((mulAns + 1));
                                Collections.shuffle(options);
                                if (mulAns > 99) {
                                    tvOption1.setTextSize(22);
                                    tvOption2.setTextSize(22);
                                    tvOption3.setTextSize(22);
                                    tvOption4.setTextSize(22);
                                } else {
                                    tvOption1.setTextSize(28);
                                    tvOption2.setTextSize(28);
                                    tvOption3.setTextSize(28);
                                    tvOption4.setTextSize(28);
                                }
                                tvOption1.setText(String.valueOf(options.get(0)));
                                tvOption2.setText(String.valueOf(options.get(1)));
                                tvOption3.setText(String.valueOf(options.get(2)));
                                tvOption4.setText(String.valueOf(options.get(3)));

                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                for (int i = 0; i < mainLayout.getChildCount(); i++) {
                                    View view = mainLayout.getChildAt(i);
                                    view.setEnabled(true);
                                }
                                life();
                            }else {
                                random();
                            }
                            timerView.start(time);
                        }
                    }, 1000);

                } else {
                    // A miss on the third option follows the same steps as the other
                    // multiplication misses.
                    timerView.failure();
                    wrongAnswer = wrongAnswer - 1;
                    if (life > 0)
                        life--;
                    correctAnswer = 0;
                    for (int i = 0; i < mainLayout.getChildCount(); i++) {
                        View view = mainLayout.getChildAt(i);
                        view.setEnabled(false);
                    }

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            life();
                            if (life >= 1) {
                                int first = (int) (Math.random() * 20 + 1);
                                int last = (int) (Math.random() * 20 + 1);
                                ivOperation.setImageResource(R.drawable.icon_mathgame_cross);
                                tvFirstNumber.setText(String.valueOf(first));
                                tvLastNumber.setText(String.valueOf(last));
                                mulAns = first * last;
                                final ArrayList<Integer> options = new ArrayList<>();
                                options.add((mulAns + 3));
                                options.add(mulAns);
                                options.add((mulAns - 3));
                                options.add((mulAns + 1));
                                Collections.shuffle(options);
                                if (mulAns > 99) {
                                    tvOption1.setTextSize(22);
                                    tvOption2.setTextSize(22);
                                    tvOption3.setTextSize(22);
                                    tvOption4.setTextSize(22);
                                } else {
                                    tvOption1.setTextSize(28);
                                    tvOption2.setTextSize(28);
                                    tvOption3.setTextSize(28);
                                    tvOption4.setTextSize(28);
                                }
                                tvOption1.setText(String.valueOf(options.get(0)));
                                tvOption2.setText(String.valueOf(options.get(1)));
                                tvOption3.setText(String.valueOf(options.get(2)));
                                tvOption4.setText(String.valueOf(options.get(3)));

                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                for (int i = 0; i < mainLayout.getChildCount(); i++) {
                                    View view = mainLayout.getChildAt(i);
                                    view.setEnabled(true);
                                }
                                timerView.start(time);
                            }
                        }
                    }, 1000);

                }
            }
        });
        // Fourth option during multiplication.
        tvOption4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                op4Ans = Integer.valueOf(tvOption4.getText().toString());
                for (int i = 0; i < mainLayout.getChildCount(); i++) {
                    View view = mainLayout.getChildAt(i);
                    view.setEnabled(false);
                }
                if (op4Ans == mulAns) {
                    timerView.success();
                    correctAnswer = correctAnswer + 1;
                    totalAnswer++;
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(random==0) {
                                int first = (int) (Math.random() * 20 + 1);
                                int last = (int) (Math.random() * 20 + 1);
                                ivOperation.setImageResource(R.drawable.icon_mathgame_cross);
                                tvFirstNumber.setText(String.valueOf(first));
                                tvLastNumber.setText(String.valueOf(last));
                                mulAns = first * last;
                                final ArrayList<Integer> options = new ArrayList<>();
                                options.add((mulAns + 3));
                                options.add(mulAns);
                                options.add((mulAns - 3));
                                options.add((mulAns + 1));
                                Collections.shuffle(options);
                                if (mulAns > 99) {
                                    tvOption1.setTextSize(22);
                                    tvOption2.setTextSize(22);
                                    tvOption3.setTextSize(22);
                                    tvOption4.setTextSize(22);
                                } else {
                                    tvOption1.setTextSize(28);
                                    tvOption2.setTextSize(28);
                                    tvOption3.setTextSize(28);
                                    tvOption4.setTextSize(28);
                                }
                                tvOption1.setText(String.valueOf(options.get(0)));
                                tvOption2.setText(String.valueOf(options.get(1)));
                                tvOption3.setText(String.valueOf(options.get(2)));
                                tvOption4.setText(String.valueOf(options.get(3)));
                                // Score refresh and the bonus check happen here, before the
                                // controls are re-enabled; both run in the same callback.
                                life();
                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                for (int i = 0; i < mainLayout.getChildCount(); i++) {
                                    View view = mainLayout.getChildAt(i);
                                    view.setEnabled(true);
                                }
                            }else {
                                random();
                            }
                            timerView.start(time);
                        }
                    }, 1000);

                } else {
                    // A miss on the fourth option takes a life if any remain and clears the
                    // streak.
                    timerView.failure();
                    wrongAnswer = wrongAnswer - 1;
                    if (life > 0)
                        life--;
                    correctAnswer = 0;
                    for (int i = 0; i < mainLayout.getChildCount(); i++) {
                        View view = mainLayout.getChildAt(i);
                        view.setEnabled(false);
                    }

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            life();
                            if (life >= 1) {
                                int first = (int) (Math.random() * 20 + 1);
                                int last = (int) (Math.random() * 20 + 1);
                                ivOperation.setImageResource(R.drawable.icon_mathgame_cross);
                                tvFirstNumber.setText(String.valueOf(first));
                                tvLastNumber.setText(String.valueOf(last));
                                mulAns = first * last;
                                final ArrayList<Integer> options = new ArrayList<>();
                                options.add((mulAns + 3));
                                options.add(mulAns);
                                options.add((mulAns - 3));
                                options.add((mulAns + 1));
                                Collections.shuffle(options);
                                if (mulAns > 99) {
                                    tvOption1.setTextSize(22);
                                    tvOption2.setTextSize(22);
                                    tvOption3.setTextSize(22);
                                    tvOption4.setTextSize(22);
                                } else {
                                    tvOption1.setTextSize(28);
                                    tvOption2.setTextSize(28);
                                    tvOption3.setTextSize(28);
                                    tvOption4.setTextSize(28);
                                }
                                tvOption1.setText(String.valueOf(options.get(0)));
                                tvOption2.setText(String.valueOf(options.get(1)));
                                tvOption3.setText(String.valueOf(options.get(2)));
                                tvOption4.setText(String.valueOf(options.get(3)));
                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                for (int i = 0; i < mainLayout.getChildCount(); i++) {
                                    View view = mainLayout.getChildAt(i);
                                    view.setEnabled(true);
                                }
                                timerView.start(time);
                            }
                        }
                    }, 1000);

                }
            }
        });
        // Timeout for multiplication. It disables input and shows failure, and after 800 ms it
        // takes a life, resets the streak and redraws the stars. If lives remain, it calls
        // multiplication again.
        timerView.setOnTimeFinish(new OnTimeFinish() {
            @Override
            public void onFinish() {
                for (int i = 0; i < mainLayout.getChildCount(); i++) {
                    View view = mainLayout.getChildAt(i);
                    view.setEnabled(false);
                }
                timerView.failure();
                // The same 800 ms delay as the other operations' timeouts.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (life > 0) {
                            life--;
                        }
                        correctAnswer = 0;
                        life();
                        // In random mode a timeout keeps the game on multiplication, because
                        // random() is not called.
                        if (life > 0) {
                            multiplication(time);
                        }
                    }
                }, 800);
            }
        });
    }

    /**
     * Draws a division question that always divides exactly. It picks the divisor and the
     * quotient, shows their product as the dividend, and installs handlers against divAns. Its
     * distractors are +2, -2 and +1 rather than +3, -3 and +1.
     */
    private void division(final int time) {
        timerView.start(time);

        for (int i = 0; i < mainLayout.getChildCount(); i++) {
            View view = mainLayout.getChildAt(i);
            view.setEnabled(true);
        }

        // Division sets its own operator icon, since the image view is shared with the other
        // modes.
        ivOperation.setImageResource(R.drawable.icon_mathgame_vag);

        // The divisor last is 1..10 and never 0; the quotient first is 1..9 for this opening
        // question.
        int last = (int) (Math.random() * 10 + 1);
        int first = (int) (Math.random() * 9 + 1);
        // divFirst is an exact multiple of last, so integer division returns first with no
        // remainder. For example, divisor 7 and quotient 6 show 42 and 7, with divAns 6 and
        // options 8, 6, 4, 7.
        int divFirst = first * last;
        divAns = divFirst / last;
        tvFirstNumber.setText(String.valueOf(divFirst));
        tvLastNumber.setText(String.valueOf(last));
        // The distractors differ from divAns and from each other. When divAns is 1, the options
        // are 3, 1, -1, 2.
        final ArrayList<Integer> options = new ArrayList<>();
        options.add((divAns + 2));
        options.add(divAns);
        options.add((divAns - 2));
        options.add((divAns + 1));
        Collections.shuffle(options);
        tvOption1.setText(String.valueOf(options.get(0)));
        tvOption2.setText(String.valueOf(options.get(1)));
        tvOption3.setText(String.valueOf(options.get(2)));
        tvOption4.setText(String.valueOf(options.get(3)));

        // First option during division.
        tvOption1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declared as a local int, so the op1Ans field keeps whatever an earlier addition,
                // subtraction or multiplication tap stored.
                int op1Ans = Integer.valueOf(tvOption1.getText().toString());
                for (int i = 0; i < mainLayout.getChildCount(); i++) {
                    View view = mainLayout.getChildAt(i);
                    view.setEnabled(false);
                }
                if (op1Ans == divAns) {
                    timerView.success();
                    correctAnswer = correctAnswer + 1;
                    totalAnswer++;
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Outside random mode, another division question is drawn inline. Here
                            // the quotient ranges over 1..10, so divAns can reach 10, one more
                            // than in the opening question.
                            if(random==0) {
                                ivOperation.setImageResource(R.drawable.icon_mathgame_vag);

                                int last = (int) (Math.random() * 10 + 1);
                                int first = (int) (Math.random() * 10 + 1);
                                int divFirst = first * last;
                                divAns = divFirst / last;
                                tvFirstNumber.setText(String.valueOf(divFirst));
                                tvLastNumber.setText(String.valueOf(last));
                                final ArrayList<Integer> options = new ArrayList<>();
                                options.add((divAns + 2));
                                options.add(divAns);
                                options.add((divAns - 2));
                                options.add((divAns + 1));
                                Collections.shuffle(options);
                                tvOption1.setText(String.valueOf(options.get(0)));
                                tvOption2.setText(String.valueOf(options.get(1)));
                                tvOption3.setText(String.valueOf(options.get(2)));
                                tvOption4.setText(String.valueOf(options.get(3)));
                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                for (int i = 0; i < mainLayout.getChildCount(); i++) {
                                    View view = mainLayout.getChildAt(i);
                                    view.setEnabled(true);
                                }
                                // Shows the raised score and runs the bonus check for the longer
                                // streak.
                                life();
                            }else {
                                random();
                            }
                            timerView.start(time);
                        }
                    }, 1000);

                } else {
                    // Wrong division answer: failure, a life taken if any remain, the streak
                    // cleared and input locked.
                    timerView.failure();
                    wrongAnswer = wrongAnswer - 1;
                    if (life > 0)
                        life--;
                    correctAnswer = 0;
                    for (int i = 0; i < mainLayout.getChildCount(); i++) {
                        View view = mainLayout.getChildAt(i);
                        view.setEnabled(false);
                    }

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // life() ends the game at zero lives. Otherwise the branch below
                            // restarts the countdown first and then builds the question, all
                            // inside one callback.
                            life();
                            if (life >= 1) {
                                // In random mode the question after a missed division is again a
                                // division.
                                timerView.start(time);
                                ivOperation.setImageResource(R.drawable.icon_mathgame_vag);
                                int last = (int) (Math.random() * 10 + 1);
                                int first = (int) (Math.random() * 10 + 1);
                                int divFirst = first * last;
                                divAns = divFirst / last;
                                tvFirstNumber.setText(String.valueOf(divFirst));
                                tvLastNumber.setText(String.valueOf(last));
                                final ArrayList<Integer> options = new ArrayList<>();
                                options.add((divAns + 2));
                                options.add(divAns);
                                options.add((divAns - 2));
                                options.add((divAns + 1));
                                Collections.shuffle(options);
                                tvOption1.setText(String.valueOf(options.get(0)));
                                tvOption2.setText(String.valueOf(options.get(1)));
                                tvOption3.setText(String.valueOf(options.get(2)));
                                tvOption4.setText(String.valueOf(options.get(3)));
                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                for (int i = 0; i < mainLayout.getChildCount(); i++) {
                                    View view = mainLayout.getChildAt(i);
                                    view.setEnabled(true);
                                }
                            }
                        }
                    }, 1000);

                }
            }
        });
        // Second option during division.
        tvOption2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A local variable again, so the op2Ans field is left as it was.
                int op2Ans = Integer.valueOf(tvOption2.getText().toString());
                for (int i = 0; i < mainLayout.getChildCount(); i++) {
                    View view = mainLayout.getChildAt(i);
                    view.setEnabled(false);
                }
                if (op2Ans == divAns) {
                    timerView.success();
                    correctAnswer = correctAnswer + 1;
                    totalAnswer++;
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(random==0) {
                                ivOperation.setImageResource(R.drawable.icon_mathgame_vag);
                                int last = (int) (Math.random() * 10 + 1);
                                int first = (int) (Math.random() * 10 + 1);
                                int divFirst = first * last;
                                divAns = divFirst / last;
                                tvFirstNumber.setText(String.valueOf(divFirst));
                                tvLastNumber.setText(String.valueOf(last));
                                final ArrayList<Integer> options = new ArrayList<>();
                                options.add((divAns + 2));
                                options.add(divAns);
                                options.add((divAns - 2));
                                options.add((divAns + 1));
                                Collections.shuffle(options);
                                tvOption1.setText(String.valueOf(options.get(0)));
                                tvOption2.setText(String.valueOf(options.get(1)));
                                tvOption3.setText(String.valueOf(options.get(2)));
                                tvOption4.setText(String.valueOf(options.get(3)));
                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                for (int i = 0; i < mainLayout.getChildCount(); i++) {
                                    View view = mainLayout.getChildAt(i);
                                    view.setEnabled(true);
                                }
                                life();
                            }else {
                                random();
                            }
                            timerView.start(time);
                        }
                    }, 1000);

                } else {
                    // A miss on the second option takes a life at once and clears the streak.
                    timerView.failure();
                    wrongAnswer = wrongAnswer - 1;
                    if (life > 0)
                        life--;
                    correctAnswer = 0;
                    for (int i = 0; i < mainLayout.getChildCount(); i++) {
                        View view = mainLayout.getChildAt(i);
                        view.setEnabled(false);
                    }
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Redraws the stars and may end the game before the next division
                            // question is drawn.
                            life();
                            if (life >= 1) {
                                ivOperation.setImageResource(R.drawable.icon_mathgame_vag);
                                int last = (int) (Math.random() * 10 + 1);
                                int first = (int) (Math.random() * 10 + 1);
                                int divFirst = first * last;
                                divAns = divFirst / last;
                                tvFirstNumber.setText(String.valueOf(divFirst));
                                tvLastNumber.setText(String.valueOf(last));
                                final ArrayList<Integer> options = new ArrayList<>();
                                options.add((divAns + 2));
                                options.add(divAns);
                                options.add((divAns - 2));
                                options.add((divAns + 1));
                                Collections.shuffle(options);
                                tvOption1.setText(String.valueOf(options.get(0)));
                                tvOption2.setText(String.valueOf(options.get(1)));
                                tvOption3.setText(String.valueOf(options.get(2)));
                                tvOption4.setText(String.valueOf(options.get(3)));
                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                for (int i = 0; i < mainLayout.getChildCount(); i++) {
                                    View view = mainLayout.getChildAt(i);
                                    view.setEnabled(true);
                                }
                                timerView.start(time);
                            }
                        }
                    }, 1000);

                }
            }
        });
        // Third option during division.
        tvOption3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parsed into a local, like the other division listeners.
                int op3Ans = Integer.valueOf(tvOption3.getText().toString());
                for (int i = 0; i < mainLayout.getChildCount(); i++) {
                    View view = mainLayout.getChildAt(i);
                    view.setEnabled(false);
                }
                if (op3Ans == divAns) {
                    timerView.success();
                    correctAnswer = correctAnswer + 1;
                    totalAnswer++;
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(random==0) {
                                ivOperation.setImageResource(R.drawable.icon_mathgame_vag);
                                int last = (int) (Math.random() * 10 + 1);
                                int first = (int) (Math.random() * 10 + 1);
                                int divFirst = first * last;
                                divAns = divFirst / last;
                                tvFirstNumber.setText(String.valueOf(divFirst));
                                tvLastNumber.setText(String.valueOf(last));
                                final ArrayList<Integer> options = new ArrayList<>();
                                options.add((divAns + 2));
                                options.add(divAns);
                                options.add((divAns - 2));
                                options.add((divAns + 1));
                                Collections.shuffle(options);
                                tvOption1.setText(String.valueOf(options.get(0)));
                                tvOption2.setText(String.valueOf(options.get(1)));
                                tvOption3.setText(String.valueOf(options.get(2)));
                                tvOption4.setText(String.valueOf(options.get(3)));
                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                for (int i = 0; i < mainLayout.getChildCount(); i++) {
                                    View view = mainLayout.getChildAt(i);
                                    view.setEnabled(true);
                                }
                                life();
                            }else {
                                random();
                            }
                            timerView.start(time);
                        }
                    }, 1000);

                } else {
                    // A miss on the third option follows the same steps as the other division
                    // misses.
                    timerView.failure();
                    wrongAnswer = wrongAnswer - 1;
                    if (life > 0)
                        life--;
                    correctAnswer = 0;
                    for (int i = 0; i < mainLayout.getChildCount(); i++) {
                        View view = mainLayout.getChildAt(i);
                        view.setEnabled(false);
                    }

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            life();
                            if (life >= 1) {
                                ivOperation.setImageResource(R.drawable.icon_mathgame_vag);
                                int last = (int) (Math.random() * 10 + 1);
                                int first = (int) (Math.random() * 10 + 1);
                                int divFirst = first * last;
                                divAns = divFirst / last;
                                tvFirstNumber.setText(String.valueOf(divFirst));
                                tvLastNumber.setText(String.valueOf(last));
                                final ArrayList<Integer> options = new ArrayList<>();
                                options.add((divAns + 2));
                                options.add(divAns);
                                options.add((divAns - 2));
                                options.add((divAns + 1));
                                Collections.shuffle(options);
                                tvOption1.setText(String.valueOf(options.get(0)));
                                tvOption2.setText(String.valueOf(options.get(1)));
                                tvOption3.setText(String.valueOf(options.get(2)));
                                tvOption4.setText(String.valueOf(options.get(3)));
                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                for (int i = 0; i < mainLayout.getChildCount(); i++) {
                                    View view = mainLayout.getChildAt(i);
                                    view.setEnabled(true);
                                }
                                timerView.start(time);
                            }
                        }
                    }, 1000);

                }
            }
        });
        // Fourth option during division.
        tvOption4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parsed value stays local to this listener.
                int op4Ans = Integer.valueOf(tvOption4.getText().toString());
                for (int i = 0; i < mainLayout.getChildCount(); i++) {
                    View view = mainLayout.getChildAt(i);
                    view.setEnabled(false);
                }
                if (op4Ans == divAns) {
                    timerView.success();
                    correctAnswer = correctAnswer + 1;
                    totalAnswer++;
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(random==0) {
                                ivOperation.setImageResource(R.drawable.icon_mathgame_vag);
                                int last = (int) (Math.random() * 10 + 1);
                                int first = (int) (Math.random() * 10 + 1);
                                int divFirst = first * last;
                                divAns = divFirst / last;
                                tvFirstNumber.setText(String.valueOf(divFirst));
                                tvLastNumber.setText(String.valueOf(last));
                                final ArrayList<Integer> options = new ArrayList<>();
                                options.add((divAns + 2));
                                options.add(divAns);
                                options.add((divAns - 2));
                                options.add((divAns + 1));
                                Collections.shuffle(options);
                                tvOption1.setText(String.valueOf(options.get(0)));
                                tvOption2.setText(String.valueOf(options.get(1)));
                                tvOption3.setText(String.valueOf(options.get(2)));
                                tvOption4.setText(String.valueOf(options.get(3)));
                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                for (int i = 0; i < mainLayout.getChildCount(); i++) {
                                    View view = mainLayout.getChildAt(i);
                                    view.setEnabled(true);
                                }
                                life();
                            }else {
                                random();
                            }
                            timerView.start(time);
                        }
                    }, 1000);
                } else {
                    // A miss on the fourth option costs a life if any remain and resets the
                    // streak.
                    timerView.failure();
                    wrongAnswer = wrongAnswer - 1;
                    if (life > 0)
                        life--;
                    correctAnswer = 0;
                    for (int i = 0; i < mainLayout.getChildCount(); i++) {
                        View view = mainLayout.getChildAt(i);
                        view.setEnabled(false);
                    }

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            life();
                            if (life >= 1) {
                                ivOperation.setImageResource(R.drawable.icon_mathgame_vag);
                                int last = (int) (Math.random() * 10 + 1);
                                int first = (int) (Math.random() * 10 + 1);
                                int divFirst = first * last;
                                divAns = divFirst / last;
                                tvFirstNumber.setText(String.valueOf(divFirst));
                                tvLastNumber.setText(String.valueOf(last));
                                final ArrayList<Integer> options = new ArrayList<>();
                                options.add((divAns + 2));
                                options.add(divAns);
                                options.add((divAns - 2));
                                options.add((divAns + 1));
                                Collections.shuffle(options);
                                tvOption1.setText(String.valueOf(options.get(0)));
                                tvOption2.setText(String.valueOf(options.get(1)));
                                tvOption3.setText(String.valueOf(options.get(2)));
                                tvOption4.setText(String.valueOf(options.get(3)));
                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                for (int i = 0; i < mainLayout.getChildCount(); i++) {
                                    View view = mainLayout.getChildAt(i);
                                    view.setEnabled(true);
                                }
                                timerView.start(time);
                            }
                        }
                    }, 1000);
                }
            }
        });

        // Timeout for division. It locks input and shows failure, and after 800 ms it takes a
        // life, clears the streak and redraws the stars. If the game goes on, it calls division
        // again with the same millisecond length.
        timerView.setOnTimeFinish(new OnTimeFinish() {
            @Override
            public void onFinish() {
                for (int i = 0; i < mainLayout.getChildCount(); i++) {
                    View view = mainLayout.getChildAt(i);
                    view.setEnabled(false);
                }
                timerView.failure();
                // Waits the same 800 ms as the other timeout callbacks.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (life > 0) {
                            life--;
                        }
                        correctAnswer = 0;
                        life();
                        // In random mode a timeout keeps the operation at division, because
                        // random() is not called.
                        if (life > 0) {
                            division(time);
                        }
                    }
                }, 800);
            }
        });
    }

    /**
     * Picks one of the four operations, marks the game as random mode and hands off to that
     * operation's method. That method draws the question, starts the countdown and reinstalls
     * every option and timeout handler. Called from start() in RANDOM_MODE, and from each
     * correct-answer handler once random is 1.
     */
    private void random() {
        // Math.random() * 4 + 1 lies in [1, 5), so the cast yields 1..4 and one of the four cases
        // always matches. For example, 0.62 gives 3.48, which becomes 3 and picks multiplication.
        int rand = (int) (Math.random() * 4 + 1);
        // The correct-answer handlers take this path instead of calling life() themselves, so the
        // score refresh and bonus check happen here, before the new question.
        life();
        // Once set, the correct-answer handlers of every operation call back into this method
        // instead of drawing their own next question.
        random=1;
        switch (rand){
            // Seconds from the picker are turned into milliseconds here, as in start().
            case 1: addition(time*1000); break;
            case 2: subtraction(time*1000); break;
            case 3: multiplication(time*1000); break;
            case 4: division(time*1000); break;
        }
    }

    /**
     * Redraws the score and the lives, grants bonus lives, and ends the game when no life remains.
     * It is called at startup, before each new question and after each miss or timeout, and it is
     * the only place that leaves for ScoreActivity.
     */
    public void life() {
        tvTotalScore.setText(String.valueOf(totalAnswer));
        // Bonus life at 30 and at 50 correct answers in a row
        if (life < 3) {
            // Each call where the streak equals exactly 30 or 50 adds one life, and the outer
            // check keeps the total at most 3; a streak of 31 adds nothing. For example, with life
            // 1 and a streak of 30, life becomes 2 and two stars are filled.
            if (correctAnswer == 30) {
                life++;
            } else if (correctAnswer == 50) {
                life++;
            }
        }
        // Stars fill from the left: 3 lives show three filled stars, 2 show two filled and one
        // blank, 1 shows one filled.
        if (life == 3) {
            ivLife1.setImageResource(R.drawable.icon_star);
            ivLife2.setImageResource(R.drawable.icon_star);
            ivLife3.setImageResource(R.drawable.icon_star);
        } else if (life == 2) {
            ivLife1.setImageResource(R.drawable.icon_star);
            ivLife2.setImageResource(R.drawable.icon_star);
            ivLife3.setImageResource(R.drawable.icon_star_blank);
        } else if (life == 1) {
            ivLife1.setImageResource(R.drawable.icon_star);
            ivLife2.setImageResource(R.drawable.icon_star_blank);
            ivLife3.setImageResource(R.drawable.icon_star_blank);
        } else {
            // life stays within 0..3, so reaching this branch means life is 0 and the game is
            // over: all stars go blank and the result screen opens.
            ivLife1.setImageResource(R.drawable.icon_star_blank);
            ivLife2.setImageResource(R.drawable.icon_star_blank);
            ivLife3.setImageResource(R.drawable.icon_star_blank);
            // Passes the score, the mode and the seconds per question to ScoreActivity.
            Intent intent = new Intent(GameActivity.this, ScoreActivity.class);
            intent.putExtra("score", totalAnswer);
            intent.putExtra("mode", SELECTED_MODE);
            intent.putExtra("time", time);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            // The game activity closes once the result screen has started, so going back from
            // ScoreActivity does not return to this game.
            GameActivity.this.finish();
        }
    }

    /**
     * While a countdown runs, back pauses instead of leaving: onPause() stops the timer and sets
     * isPaused, then onResume() sees the flag and shows the resume dialog. With no countdown
     * running, as on the picker, back leaves with a slide-right transition.
     */
    @Override
    public void onBackPressed() {
        if (timerView.isCountDownTimerRunning()) {
            onPause();
            onResume();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            GameActivity.this.finish();
        }
    }

    /**
     * Whenever the activity comes back while paused, it asks whether to continue. YES re-enables
     * input, clears the flag and calls start() for a fresh question; NO calls onBackPressed. The
     * dialog cannot be cancelled, so one of the two buttons has to be chosen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // isPaused is true after onPause stopped a running countdown or after the pause button was
        // pressed; otherwise resuming changes nothing here.
        if (isPaused) {
            // The button shows the play icon, matching the paused state while the dialog is up.
            ivPlayPause.setImageResource(R.drawable.icon_play);
            // The title, message and button labels are literal strings here rather than string
            // resources.
            new AlertDialog.Builder(this)
                    .setTitle("Paused!")
                    .setMessage("Want to start the game again?")
                    .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Input was locked when the game paused, so every answer control is
                            // enabled again before the new question starts.
                            for (int i = 0; i < mainLayout.getChildCount(); i++) {
                                View view = mainLayout.getChildAt(i);
                                view.setEnabled(true);
                            }
                            isPaused = false;
                            ivPlayPause.setImageResource(R.drawable.icon_pause);
                            // Like the play button, start() draws a new question for the selected
                            // mode with a full countdown.
                            start();
                        }
                    })
                    .setNegativeButton("NO. Back", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Goes through onBackPressed, which leaves the screen once the
                            // countdown is no longer reported as running.
                            onBackPressed();
                        }
                    })
                    .setIcon(R.mipmap.ic_launcher)
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Runs when the activity leaves the foreground and when onBackPressed calls it directly. It
     * acts only while a countdown runs: it stops the timer, calls ready() on it, marks the game as
     * paused and locks input, so that the next onResume asks before continuing.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // On the picker, where no countdown has started, nothing is marked as paused, so onResume
        // shows no dialog.
        if (timerView.isCountDownTimerRunning()) {
            timerView.stop();
            timerView.ready();
            isPaused = true;
            for (int i = 0; i < mainLayout.getChildCount(); i++) {
                View view = mainLayout.getChildAt(i);
                view.setEnabled(false);
            }
        }
    }
}
