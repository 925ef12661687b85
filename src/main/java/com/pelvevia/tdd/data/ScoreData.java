package com.pelvevia.tdd.data;

/**
 * One score flow row; a type above 0 adds the score.
 */
public class ScoreData {
    private String remark;
    private String time;
    private int type;
    private String score;
    private String cursor;

    public String getCursor() {
        return cursor;
    }

    public String getRemark() {
        return remark;
    }

    public String getScore() {
        return score;
    }

    public String getTime() {
        return time;
    }

    public int getType() {
        return type;
    }
}
