/*
 * Tests the pull list inside a Robolectric activity. setUp fills it with thirty clickable rows,
 * counts load-more callbacks in a field and lays it out at 480 by 400 pixels. Each test either
 * jumps to the last row with more data flagged and expects exactly one load, or sends a down then
 * a move event and expects the list to intercept the move.
 */
package com.zalbevia.view.pulllistview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zalbevia.student.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The pull list as a screen holds it: thirty rows in a list shorter than they are. */
@RunWith(AppTestRunner.class)
public class PullListView2Test {

    private PullListView2 list;
    /**
     * Counts onLoadMore calls. JUnit builds a fresh instance per test, so it starts at zero in
     * each test.
     */
    private int loads;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            rows.add("row " + i);
        }
        list = new PullListView2(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                // Clickable rows can take touches themselves, so the intercept test shows the list
                // claiming a drag that starts over a row.
                row.setClickable(true);
                return row;
            }
        });
        list.setMoreListener(new PullListView2.MoreListener() {
            @Override
            public void onLoadMore() {
                loads++;
            }
        });
        activity.setContentView(list);
        layOut();
    }

    /**
     * Exact measure specs fix the size regardless of the activity window. The 400-pixel height
     * keeps most of the thirty rows off screen.
     */
    private void layOut() {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 400);
    }

    /**
     * Flags more data, jumps to row 29 (the last of 0 to 29), then lays out again so the new
     * position takes effect.
     */
    private void scrollToEnd() {
        list.setHasMore(true);
        list.setSelection(29);
        layOut();
    }

    @Test
    public void scrollingToTheEndLoadsMore() {
        list.setHasMoreListener(new PullListView2.HasMoreListener() {
            @Override
            public boolean canLoadMore(View moreFooterView) {
                return true;
            }
        });
        scrollToEnd();
        assertEquals(1, loads);
    }

    @Test
    public void scrollingToTheEndWithoutAHasMoreListenerLoadsMore() {
        // No HasMoreListener is set here, yet one load is still expected.
        scrollToEnd();
        assertEquals(1, loads);
    }

    @Test
    public void interceptingTakesAVerticalDragOverTheRows() {
        list.setInterceptEvent(true);
        long now = SystemClock.uptimeMillis();
        // Down at y=300 and move at y=200 make a 100-pixel upward drag with no horizontal change,
        // 50 ms apart.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 300, 0);
        MotionEvent move = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 40, 200, 0);
        // The down goes through dispatchTouchEvent so the list sees the gesture start before the
        // move is offered for interception.
        list.dispatchTouchEvent(down);
        assertTrue(list.onInterceptTouchEvent(move));
    }
}
