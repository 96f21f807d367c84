package com.evrenia.mathgame.data;

/**
 * One scoreboard row: the player's name and score.
 */
public class Score {
    private String name;
    private int score;

    /**
     * There are no setters, so a row keeps the values it was built with.
     */
    public Score(String name, int score) {
        this.name = name;
        this.score = score;
    }

    public String getName() {
        return this.name;
    }

    public int getScore() {
        return this.score;
    }
}
