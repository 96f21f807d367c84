/*
 * Shows the result of a finished game and lets the player put it on a ten-row scoreboard kept by
 * DB_Manager. onCreate reads the score, mode and time from the launching intent and reads the
 * scoreboard's lowest score, row count and lowest row id once. From these it shows either the
 * plain score or a name form that inserts a new row or overwrites the lowest one. The back and
 * restart buttons play a pulse animation and leave only when it ends; restart reopens GameActivity
 * with the same mode and time. The screen also loads an interstitial ad, two native ads and a
 * share button.
 */
package com.evrenia.mathgame;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrenia.mathgame.database.DB_Manager;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.github.hujiaweibujidao.wava.Techniques;
import com.github.hujiaweibujidao.wava.YoYo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

public class ScoreActivity extends AppCompatActivity {
    DB_Manager db_manager;
    private EditText etName;
    private ImageView ivBack;
    private ImageView ivFbShare;
    private ImageView ivRestart;
    private LinearLayout layoutScore;
    private LinearLayout layoutScoreWithName;
    String name;
    ShareDialog shareDialog;
    private TextView tvGreenScore;
    private TextView tvSubmit;
    private TextView tvTotalScore;
    private int totalScore;
    int minScore = 0;
    int totalId = 0;
    int minId = 0;
    int mode = 0;
    int time = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The SDK is initialized before anything else, so the ShareDialog built later in
        // publishScore has it ready.
        FacebookSdk.sdkInitialize(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score);
        this.tvTotalScore = (TextView) findViewById(R.id.tvScore);
        this.tvGreenScore = (TextView) findViewById(R.id.tvGreenScore);
        this.tvSubmit = (TextView) findViewById(R.id.tvSubmit);
        this.etName = (EditText) findViewById(R.id.etName);
        this.layoutScore = (LinearLayout) findViewById(R.id.layoutScore);
        this.layoutScoreWithName = (LinearLayout) findViewById(R.id.layoutScoreWithName);
        this.ivBack = (ImageView) findViewById(R.id.ivBack);
        this.ivRestart = (ImageView) findViewById(R.id.ivRestart);
        this.ivFbShare = (ImageView) findViewById(R.id.fbShare);
        this.ivFbShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScoreActivity.this.publishScore();
            }
        });
        // Each missing extra defaults to 1, so an intent without "score" still counts as a
        // positive score and offers the name form.
        this.totalScore = getIntent().getIntExtra("score", 1);
        this.mode = getIntent().getIntExtra("mode", 1);
        this.time = getIntent().getIntExtra("time", 1);
        this.tvTotalScore.setText(String.valueOf(this.totalScore));
        this.db_manager = new DB_Manager(this);
        // These three values are read once here; both submit handlers use these cached values, not
        // fresh queries.
        this.minScore = this.db_manager.getMinScore();
        this.totalId = this.db_manager.getCountId();
        this.minId = this.db_manager.getMinId();
        // The plain score is the default view; it stays when the board is full and the score does
        // not beat the lowest one.
        this.layoutScore.setVisibility(View.VISIBLE);
        // Fewer than 10 entries: add a new row; otherwise replace the lowest score if beaten
        if (this.totalId < 10) {
            // Only positive scores may fill a free slot; with four rows and a score of 0, the
            // plain score is shown.
            if (this.totalScore > 0) {
                this.layoutScore.setVisibility(View.GONE);
                this.layoutScoreWithName.setVisibility(View.VISIBLE);
                this.tvGreenScore.setText(String.valueOf(this.totalScore));
                this.tvSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Whitespace-only names are rejected, but the stored name is the untrimmed
                        // text, so " Ann " keeps its spaces.
                        if (ScoreActivity.this.etName.getText().toString().trim().equals("")) {
                            ScoreActivity.this.etName.setError("Please write your name");
                            return;
                        }
                        ScoreActivity.this.name = ScoreActivity.this.etName.getText().toString();
                        // This branch runs only while fewer than 10 rows exist, so one insert
                        // brings the count to at most 10.
                        ScoreActivity.this.db_manager.insertScore(ScoreActivity.this.name, ScoreActivity.this.totalScore);
                        Toast.makeText(ScoreActivity.this.getApplicationContext(), "Successfully updated", Toast.LENGTH_LONG).show();
                        // Leaves through onBackPressed, so saving ends with the same slide
                        // transition and finish as the back button.
                        ScoreActivity.this.onBackPressed();
                    }
                });
            } else {
                this.layoutScore.setVisibility(View.VISIBLE);
                this.layoutScoreWithName.setVisibility(View.GONE);
            }
        } else if (this.totalScore > this.minScore) {
            this.layoutScore.setVisibility(View.GONE);
            this.layoutScoreWithName.setVisibility(View.VISIBLE);
            this.tvGreenScore.setText(String.valueOf(this.totalScore));
            this.tvSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A blank name is rejected here too, as on the insert path.
                    if (ScoreActivity.this.etName.getText().toString().trim().equals("")) {
                        ScoreActivity.this.etName.setError("Please write your name");
                        return;
                    }
                    ScoreActivity.this.name = ScoreActivity.this.etName.getText().toString();
                    // Overwrites the row found by getMinId when the screen opened, so a full board
                    // keeps exactly its row count.
                    ScoreActivity.this.db_manager.updateScore(ScoreActivity.this.name, ScoreActivity.this.totalScore, ScoreActivity.this.minId);
                    Toast.makeText(ScoreActivity.this.getApplicationContext(), "Successfully updated", Toast.LENGTH_LONG).show();
                    ScoreActivity.this.onBackPressed();
                }
            });
        }
        this.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation waits for the 600 ms pulse to end, so the animation is seen before
                // the screen closes.
                YoYo.with(Techniques.Pulse).duration(600L).interpolate(new AccelerateDecelerateInterpolator()).listen(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        ScoreActivity.this.onBackPressed();
                    }
                }).playOn(v);
            }
        });
        this.ivRestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.Pulse).duration(600L).interpolate(new AccelerateDecelerateInterpolator()).listen(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The "restart" extra of 1 and the original mode and time let GameActivity
                        // start the same kind of game again.
                        ScoreActivity.this.startActivity(new Intent(ScoreActivity.this, GameActivity.class).putExtra("mode", ScoreActivity.this.mode).putExtra("restart", 1).putExtra("time", ScoreActivity.this.time));
                        ScoreActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                        // Finishing here keeps this score screen from staying under the new game
                        // on the back stack.
                        ScoreActivity.this.finish();
                    }
                }).playOn(v);
            }
        });
        // The interstitial is loaded and shown on its own; the two native ads below are loaded
        // independently of it.
        showInterstitialAds();
        NativeExpressAdView adView = (NativeExpressAdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        final NativeExpressAdView adView2 = (NativeExpressAdView) findViewById(R.id.adView2);
        AdRequest adRequest2 = new AdRequest.Builder().build();
        adView2.loadAd(adRequest2);
        adView2.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Leave room at the bottom for the loaded ad
                LinearLayout lay_bottom_buttons = (LinearLayout) ScoreActivity.this.findViewById(R.id.lay_bottom_buttons);
                // Left, top and right padding are 10 dp converted to pixels; the bottom padding
                // equals the ad's height in pixels once it has loaded.
                lay_bottom_buttons.setPadding(SizeConverter.dpToPx(ScoreActivity.this.getApplicationContext(), 10), SizeConverter.dpToPx(ScoreActivity.this.getApplicationContext(), 10), SizeConverter.dpToPx(ScoreActivity.this.getApplicationContext(), 10), adView2.getHeight());
            }
        });
    }

    private void publishScore() {
        // The description embeds the current total score; the content and image links are fixed.
        ShareLinkContent linkContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse("https://share.example/mathgame")).setContentTitle("Math Game").setImageUrl(Uri.parse("https://images.example/mathgame.png")).setContentDescription("My score is " + this.totalScore + ". Who can challenge me ").build();
        this.shareDialog = new ShareDialog(this);
        // AUTOMATIC mode lets the Facebook SDK pick how the share dialog is presented.
        this.shareDialog.show(linkContent, ShareDialog.Mode.AUTOMATIC);
    }

    @Override
    public void onBackPressed() {
        // Every exit through this method uses the push_right transition, the same one the restart
        // path uses.
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        finish();
    }

    /**
     * Builds a new interstitial on each call and shows it as soon as it finishes loading; closing
     * it does nothing further.
     */
    public void showInterstitialAds() {
        final InterstitialAd mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mInterstitialAd.show();
            }

            @Override
            public void onAdClosed() {
            }
        });
    }
}
