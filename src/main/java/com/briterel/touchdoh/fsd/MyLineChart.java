/*
 * Line chart built on MPAndroidChart's BarLineChartBase that replaces the base touch listener and
 * renderer with its own, and stores up/down bitmaps and a flag for them through getters and
 * setters. Taps go through MyTouchListener: it scans the first half of the data sets for entries
 * with attached data, hands a tap within 30 px of a point to the default tap handling, highlights
 * a selected entry when its tooltip area is tapped, and consumes any other tap. When the view is
 * detached, the renderer's bitmap is released.
 */
package com.briterel.touchdoh.fsd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet;
import com.github.mikephil.charting.listener.BarLineChartTouchListener;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.Transformer;

import java.util.List;

public class MyLineChart extends BarLineChartBase<LineData> implements LineDataProvider {
    /**
     * Only stored here; this class draws nothing with them and exposes them through the getters
     * below.
     */
    private Bitmap valueUpBitmap;
    private Bitmap valueDownBitmap;
    private boolean drawValueUpDownBitmapEnabled;

    public MyLineChart(Context context) {
        super(context);
    }

    public MyLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();

        // super.init() installs the default listener and renderer, so it must run first for these
        // replacements to stay; 3f is the drag trigger distance.
        mChartTouchListener = new MyTouchListener(this, mViewPortHandler.getMatrixTouch(), 3f);
        mRenderer = new MyLineChartRenderer(this, mAnimator, mViewPortHandler);
    }

    @Override
    public LineData getLineData() {
        return mData;
    }

    public void setDrawValueUpDownBitmapEnabled(boolean enable){
        this.drawValueUpDownBitmapEnabled = enable;
    }
    public boolean isDrawValueUpDownBitmapEnabled(){
        return drawValueUpDownBitmapEnabled;
    }

    public void setValueUpBitmap(Bitmap bitmap){
        valueUpBitmap = bitmap;
    }

    public Bitmap getValueUpBitmap(){
        return valueUpBitmap;
    }

    public void setValueDownBitmap(Bitmap bitmap){
        valueDownBitmap = bitmap;
    }

    public Bitmap getValueDownBitmap(){
        return valueDownBitmap;
    }

    @Override
    protected void onDetachedFromWindow() {
        // instanceof is already false for null; releasing the renderer's bitmap on detach frees
        // its memory while the chart is off screen.
        if(mRenderer != null && mRenderer instanceof LineChartRenderer){

            ((LineChartRenderer)mRenderer).releaseBitmap();
        }

        super.onDetachedFromWindow();
    }

    private class MyTouchListener extends BarLineChartTouchListener{

        /**
         * Constructor with initialization parameters.
         *
         * @param chart          The chart on which the touch listener should perform its actions
         * @param touchMatrix    The matrix object that is used for translating touch gestures
         *                       into chart transformations
         * @param dragTrigger    the magic trigger value for scaling and dragging
         *                       ({@link BarLineChartTouchListener}) - recommendation 3f
         */
        public MyTouchListener(BarLineChartBase<? extends BarLineScatterCandleBubbleData<? extends IBarLineScatterCandleBubbleDataSet<? extends Entry>>> chart, Matrix touchMatrix, float dragTrigger) {
            super(chart, touchMatrix, dragTrigger);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            float x = e.getX();
            float y = e.getY();

            boolean bHighlight = false;
            MyLineEntry selTipEntry = null;

            // Get all entries
            Transformer tf = mChart.getTransformer(YAxis.AxisDependency.LEFT);
            // Raw casts assume every data set is a LineDataSet.
            List<LineDataSet> dataSets = ((BarLineScatterCandleBubbleData) ((BarLineChartBase) mChart).getData()).getDataSets();

            // Only the first half of the data sets is scanned; with 4 sets, indices 0 and 1 are
            // checked, and with a single set none are, so every tap is consumed without a
            // highlight.
            for(int index = 0; index < dataSets.size()/2; index++) {
                LineDataSet dataSet = dataSets.get(index);

                // Get each entry
                for (int i = 0; i < dataSet.getEntryCount(); i++) {
                    // Every entry must be a MyLineEntry, or the cast throws.
                    MyLineEntry entry = (MyLineEntry) dataSet.getEntryForIndex(i);

                    // no highlight if touching data containing no data
                    if(entry.getData() == null) continue;

                    //Transform from entry value to pixel postion
                    MPPointD mpPointD = tf.getPixelForValues(entry.getX(), entry.getY());

                    // Hit box of 60 px around the point with strict bounds; a point at x=100
                    // accepts taps from just above 70 to just below 130.
                    boolean bx = (x < mpPointD.x+30 && x > mpPointD.x-30) ;
                    boolean by = (y < mpPointD.y+30 && y > mpPointD.y-30);
                    // Tool tip dimensions from the renderer
                    int nWidth  = ((MyLineChartRenderer) mRenderer).getToolTipW();
                    int nHeight = ((MyLineChartRenderer) mRenderer).getToolTipH();
                    int nMargin = ((MyLineChartRenderer) mRenderer).getToolTipMargin();
                    // xLimitToolTip
                    boolean bxTT = (x > mpPointD.x && x < (mpPointD.x + nWidth));
                    // yLimitToolTip
                    boolean byTT = (y < (mpPointD.y-nMargin-40) && y > (mpPointD.y-nHeight-nMargin));

                    // A hit on the point itself is checked before the tooltip and ends the scan of
                    // this data set.
                    if(bx && by) {
                        bHighlight = true;
                        break;
                    }

                    // A tooltip hit counts only for an entry that is already selected.
                    if(bxTT && byTT && entry.isSelected()){

                        selTipEntry = entry;
                        break;
                    }
                }

                // Stops at the first match, so earlier data sets and entries win over later ones.
                if(bHighlight || selTipEntry != null){
                    break;
                }
            }
            if(selTipEntry != null){

                // Converts the entry back to pixels so the highlight is looked up at the point
                // itself, not where the tooltip was tapped.
                MPPointD mpPointD = tf.getPixelForValues(selTipEntry.getX(), selTipEntry.getY());
                Highlight h = mChart.getHighlightByTouchPoint((float)mpPointD.x, (float)mpPointD.y);

                performHighlight(h, e);
            }

            // Point hits go through the base tap handling; every other tap returns true and is
            // consumed.
            return bHighlight ? super.onSingleTapUp(e) : true;
        }

        // Highlights h, or clears the highlight when h is null
        @Override
        protected void performHighlight(Highlight h, MotionEvent e) {

            // A non-null h is applied without comparing it to mLastHighlighted, so tapping the
            // same point again keeps it highlighted.
            if (h == null) {
                mChart.highlightValue(null, true);
                mLastHighlighted = null;
            } else {
                mChart.highlightValue(h, true);
                mLastHighlighted = h;
            }
        }
    }
}
