/*
 * One timed line of text, ordered by its start time; initRow lays the text out centred at a given
 * width so that getTextHeight can measure it.
 */
package com.zalbevia.teacher.view.lrcview;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class LrcRow implements Comparable<LrcRow>
{
    public final static String TAG = "LrcRow";

    public String content;
    public String strTime;
    public long time;
    public TextPaint paint;
    public StaticLayout staticLayout;

    public LrcRow(String strTime, long time, String content)
    {
        this.strTime = strTime;
        this.time = time;
        this.content = content;
    }

    /**
     * Rebuilds the layout on each call, so a new width or paint needs another call.
     */
    public void initRow(TextPaint paint, int width)
    {
        this.paint = paint;
        this.staticLayout = new StaticLayout(content, this.paint, width, Layout.Alignment
                .ALIGN_CENTER, 1f, 0f, false);
    }


    /**
     * Line count times text size, ignoring line spacing: three lines at 40px give 120. Returns 0
     * before initRow has run.
     */
    public int getTextHeight()
    {
        return (paint != null && staticLayout != null) ? (int) (staticLayout.getLineCount() *
                paint.getTextSize()) : 0;
    }

    @Override
    public int compareTo(LrcRow o)
    {
        return (int) (this.time - o.time);
    }
}
