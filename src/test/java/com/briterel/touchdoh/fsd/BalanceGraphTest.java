/*
 * Drives BalanceGraphActivity with native graphics, so the line chart lays out and draws real
 * pixels and taps can be aimed at data points through the chart's transformer. Before each test,
 * three characters are made active with balances 100, 200 and 300 and given transactions. The
 * graph is then opened and the PIN screen intent it starts is taken off. points and visibleSets
 * flatten the chart data into short strings so one assert can check a whole data set.
 */
package com.briterel.touchdoh.fsd;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.briterel.touchdoh.fsd.db.model.TransactionDM;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointD;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import static com.briterel.touchdoh.fsd.CharacterDiaryTest.addTransaction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The graph drawn to a real canvas (as the screen would) and tapped with touch events. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BalanceGraphTest extends AppCase {

    private BalanceGraphActivity graph;
    private MyLineChart chart;
    private TransactionDM spent;
    /**
     * Shared by every tap of a test, so each tap's events are timed after the previous tap's.
     */
    private long time = SystemClock.uptimeMillis();

    @Before
    public void openGraph() {
        setUpUser(100, 200, 300);
        // Character 1 received 120 two minutes ago and then spent 20, leaving 100, one minute ago.
        addTransaction(1, 1, 120, 120, 120);
        spent = addTransaction(1, 0, 20, 100, 60);
        // Forty days back, so it falls in an earlier month and must not appear among the points
        // below.
        addTransaction(1, 1, 999, 999, 40 * 24 * 3600); // an earlier month is not shown
        addTransaction(2, 1, 200, 200, 60);
        graph = Robolectric.buildActivity(BalanceGraphActivity.class).setup().get();
        Screens.nextIntent(graph); // the PIN gate of a cold start
        chart = graph.findViewById(R.id.line_chart);
    }

    @Test
    public void eachCharacterHasItsMonthUpToTodayAndATrendBeyond() throws Exception {
        StartApp.frame(graph);
        // Seven characters with two sets each: sets 0 to 6 hold each character's history, and sets
        // 7 to 13 the matching trend.
        assertEquals(14, chart.getData().getDataSetCount());
        // The two transactions sit at x 1 and 2, and today's point sits at 5 with the current
        // balance.
        assertEquals("1:120 2:100 5:100", points(0)); // today = longest history (2) + 3
        assertEquals("1:200 5:200", points(1));
        // Character 4 is inactive and has no transactions, so only today's point at balance 0 is
        // left.
        assertEquals("5:0", points(3));
        // The trend starts at today's 100, adds the 120 received to reach 220, then takes off the
        // 20 spent to end at 200.
        assertEquals("5:100 8:220 10:200", points(7)); // this month's changes replayed from today
        Entry today = set(0).getEntryForIndex(2);
        // Only today's entry is checked for the drawn icon that marks it as the tappable point.
        assertTrue(((MyLineEntry) today).isDrawIconEnabled());
    }

    @Test
    public void headBarFiltersToOneCharacterUntilTappedAgain() throws Exception {
        // Child 1 of the head bar is the second character.
        View head = ((ViewGroup) graph.findViewById(R.id.characterLayout)).getChildAt(1);
        head.findViewById(R.id.characterIV).performClick();
        // Only that character's history (1) and its trend (1 + 7) stay visible.
        assertEquals("1 8", visibleSets());
        assertEquals(View.VISIBLE, head.findViewById(R.id.characterHoverIV).getVisibility());
        assertTrue(chart.isDrawValueUpDownBitmapEnabled());
        // A frame is drawn in the filtered state before the filter is cleared.
        StartApp.frame(graph);
        head.findViewById(R.id.characterIV).performClick();
        assertEquals("0 1 2 3 4 5 6 7 8 9 10 11 12 13", visibleSets());
        assertEquals(View.INVISIBLE, head.findViewById(R.id.characterHoverIV).getVisibility());
    }

    @Test
    public void tapOnTodaysPointOpensTheCharacter() {
        // A tap exactly on character 1's today point at (5, 100).
        tap(5, 100, 0, 0);
        Intent next = Screens.nextIntent(graph);
        assertEquals(CharacterActivity.class.getName(), next.getComponent().getClassName());
        // Character 0 has gender 1, so the female nickname made by setUpUser is what gets passed
        // on.
        assertEquals("Ms Mahitaji", next.getStringExtra("CHARACTER_NAME"));
    }

    @Test
    public void transactionOpensOnASecondTapOnItsTooltip() throws Exception {
        // The first tap on the spent point (x 2, balance 100) only selects it, so no screen is
        // started.
        tap(2, 100, 0, 0);
        assertNull(Screens.nextIntent(graph));
        StartApp.frame(graph); // the renderer draws the tooltip above the selected point
        MyLineChartRenderer renderer = (MyLineChartRenderer) chart.getRenderer();
        // The second tap lands 20 px to the right and at the tooltip's vertical middle: its margin
        // plus half its height above the point.
        tap(2, 100, 20, -renderer.getToolTipMargin() - renderer.getToolTipH() / 2);
        Intent next = Screens.nextIntent(graph);
        assertEquals(CharacterTransactionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Ms Mahitaji", next.getStringExtra("CHARACTER_NAME"));
        assertEquals(spent.getId(), next.getIntExtra("TRANSACTION_ID", 0));
    }

    /** A tap dx, dy pixels off the point of the values x, y; taps are a second apart. */
    private void tap(float x, float y, float dx, float dy) {
        // Turns chart values into screen pixels on the left axis, which is where the tap must
        // land.
        MPPointD p = chart.getTransformer(YAxis.AxisDependency.LEFT).getPixelForValues(x, y);
        time += 1000;
        // A down and an up 50 ms apart at one spot, which the chart reads as a single tap.
        chart.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, (float) p.x + dx, (float) p.y + dy, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, (float) p.x + dx, (float) p.y + dy, 0));
    }

    private ILineDataSet set(int i) {
        return chart.getData().getDataSetByIndex(i);
    }

    private String points(int i) {
        StringBuilder s = new StringBuilder();
        for (int j = 0; j < set(i).getEntryCount(); j++) {
            Entry e = set(i).getEntryForIndex(j);
            // Each entry is written as "x:y" with both values cut to int, for example "5:100".
            s.append(j > 0 ? " " : "").append((int) e.getX()).append(':').append((int) e.getY());
        }
        return s.toString();
    }

    private String visibleSets() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < chart.getData().getDataSetCount(); i++) {
            // Only the indexes of visible sets are appended, joined by single spaces.
            s.append(set(i).isVisible() ? (s.length() > 0 ? " " : "") + i : "");
        }
        return s.toString();
    }
}
