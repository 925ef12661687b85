/*
 * Draws its text itself as a single line stretched to a width taken from another TextView, so its
 * characters fill the span of that title. setTitleWidth records the target width and resizes the
 * view. onDraw then measures the text and places each character with an equal extra gap between
 * neighbours.
 */
package com.pelvevia.tdd.util;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class JustifyTextView extends AppCompatTextView {
    private int baseline;
    /**
     * Target width set by setTitleWidth; it stays 0 until that is called.
     */
    private float textWidth = 0.0f;


    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Draws one character at a time and adds the same gap after each. With a target of 100, a text
     * width of 70 and 4 characters, the gap is (100 - 70) / 3 = 10, so the last character ends
     * near the target width.
     */
    private void drawJustified(Canvas canvas, String line, float textWidth) {
        float currentTextWidth = 0;
        float spaceWidth = (this.textWidth - textWidth) / (line.length() - 1);
        for (int i = 0; i < line.length(); i++) {
            char currentChar = line.charAt(i);
            String word = String.valueOf(currentChar);
            float wordWidth = StaticLayout.getDesiredWidth(word, getPaint());
            canvas.drawText(word, currentTextWidth, baseline, getPaint());
            currentTextWidth += wordWidth + spaceWidth;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = this.getPaint();
        paint.setColor(this.getCurrentTextColor());
        paint.drawableState = this.getDrawableState();
        String text = (String) getText();
        baseline = 0;
        baseline += getTextSize();
        float textWidth = StaticLayout.getDesiredWidth(text, 0, text.length(), getPaint());
        drawJustified(canvas, text, textWidth);
        float top = paint.getFontMetrics().top;
        baseline += (int) top;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Measures the title with the title's own paint, so both views line up even when their text
     * styles differ.
     */
    public void setTitleWidth(TextView titleView) {
        String text = (String) titleView.getText();
        textWidth = StaticLayout.getDesiredWidth(text, 0, text.length(), titleView.getPaint());
        setWidth((int) textWidth);
        this.invalidate();
    }
}
