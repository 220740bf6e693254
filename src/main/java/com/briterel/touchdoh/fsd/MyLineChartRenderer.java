/*
 * Draws a line chart's value layer with additions: a translucent column behind today's x position,
 * a tooltip bitmap with a type label and formatted amount above each selected MyLineEntry,
 * per-entry icons and values, and, when the owning MyLineChart enables it, up or down bitmaps
 * beside each transaction point. drawValues and drawValueUpDownIndicators both walk each data
 * set's visible index window from mXBounds and map points to pixels with that data set's
 * transformer. Both paths cast mChart to MyLineChart, and they read entry data as TransactionDM
 * where they treat it as a transaction.
 */
package com.briterel.touchdoh.fsd;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.briterel.touchdoh.fsd.app.Application;
import com.briterel.touchdoh.fsd.db.model.CharacterDM;
import com.briterel.touchdoh.fsd.db.model.TransactionDM;

import java.text.DecimalFormat;
import java.util.List;

public class MyLineChartRenderer extends LineChartRenderer {
    public int getToolTipH() {
        return toolTipH;
    }

    public int getToolTipW() {
        return toolTipW;
    }

    public int getToolTipMargin() {
        return toolTipMargin;
    }

    /**
     * Width and height of the last tooltip bitmap drawn, and the gap left between it and its
     * point; all three stay 0 until a selected MyLineEntry is drawn.
     */
    private int toolTipW;
    private int toolTipH;
    private int toolTipMargin;

    public void setTodayPos(int todayPos) {
        this.todayPos = todayPos;
    }

    /**
     * X value, in left-axis data units, of the column shaded behind the values; it defaults to 0.
     */
    private int todayPos;

    public MyLineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    public void drawValues(Canvas c) {

        // Returning here also skips the today column, so the column appears only when the chart
        // allows values to be drawn.
        if (!isDrawingValuesAllowed(mChart)) {
            return;
        }
        List<ILineDataSet> dataSets = mChart.getLineData().getDataSets();

        // highlight the column of today's position
        MPPointD pixelForValues ;
        Transformer tf =  mChart.getTransformer(YAxis.AxisDependency.LEFT);
        // Only the x of the mapped point is used; the y of 0 has no effect on the column.
        pixelForValues = tf.getPixelForValues(todayPos,0);
        Paint todayBgPaint = new Paint();
        todayBgPaint.setColor(Color.GRAY);
        todayBgPaint.setAlpha(88);
        float xPos = (float) pixelForValues.x;
        // The column spans 80 px on each side of today's x, from the x-axis label height plus 20
        // down to the canvas bottom; for x at 400 that is 320 to 480.
        int carthAxisHeight = ((MyLineChart)mChart).getXAxis().mLabelHeight+20;
        int canvasH = c.getHeight();
        c.drawRect(-80+xPos,carthAxisHeight,xPos+80,canvasH,todayBgPaint);

        for (int i = 0; i < dataSets.size(); i++) {

            ILineDataSet dataSet = dataSets.get(i);

            if (dataSet.getEntryCount() == 0 || !shouldDrawValues(dataSet))
                continue;

            // apply the text-styling defined by the DataSet
            applyValueTextStyle(dataSet);

            Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
            int valOffset;

            // Labels sit 1.75 circle radii above the point, halved when circles are off: a radius
            // of 4 gives 7, or 3 after integer division.
            valOffset = (int) (dataSet.getCircleRadius() * 1.75f);
            if (!dataSet.isDrawCirclesEnabled()) {
                valOffset = valOffset / 2;
            }
            mXBounds.set(mChart, dataSet);

            // Holds x,y pixel pairs for entries from mXBounds.min onward, so pair j/2 is entry min
            // + j/2; with min 5 and j 4 that is entry 7.
            float[] positions = trans.generateTransformedValuesLine(dataSet, mAnimator.getPhaseX(), mAnimator.getPhaseY(), mXBounds.min, mXBounds.max);

            {

                for (int j = 0; j < positions.length; j += 2) {

                    float x = positions[j];
                    float y = positions[j + 1];

                    // Scanning stops at the first point beyond the right edge, while points off
                    // the left edge or outside vertically are skipped.
                    if (!mViewPortHandler.isInBoundsRight(x))
                        break;

                    if (!mViewPortHandler.isInBoundsLeft(x) || !mViewPortHandler.isInBoundsY(y))
                        continue;

                    Entry entry = dataSet.getEntryForIndex(j / 2 + mXBounds.min);

                    if (entry instanceof MyLineEntry) {

                        MyLineEntry myLineEntry = ((MyLineEntry)entry);
                        Bitmap icon = myLineEntry.getIcon();
                        if (myLineEntry.isSelected())
                        {

                            // Selected entries must carry TransactionDM data; the receive type
                            // picks the receive hover bitmap and a 100 px margin, and any other
                            // type picks the spend bitmap and 20 px.
                            TransactionDM transactionDM = (TransactionDM) myLineEntry.getData();
                            Bitmap b= BitmapFactory.decodeResource(Application.getInstance().getResources(),transactionDM.getTransactionType()==TransactionDM.TRANSACTION_TYPE_RECEIVE?R.mipmap.graph_hover:R.mipmap.graph_hover_spend);
                            toolTipW = b.getWidth();toolTipH = b.getHeight();
                            toolTipMargin = transactionDM.getTransactionType()==TransactionDM.TRANSACTION_TYPE_RECEIVE?100:20;
                            float hoverY = y- b.getHeight()-toolTipMargin;
                            c.drawBitmap(b, x, hoverY, mValuePaint);

                            Paint p = new Paint();
                            p.setColor(Color.WHITE);
                            p.setTextSize(30);
                            c.drawText(transactionDM.getTransactionType()==TransactionDM.TRANSACTION_TYPE_RECEIVE?"RECEIVED":"SPENT", x+80,hoverY+80,p);
                            p.setTextSize(50);p.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                            // The amount gets thousands grouping and no decimals in the default
                            // locale; with a comma separator, 1234567 becomes KES 1,234,567.
                            c.drawText("KES "+new DecimalFormat("#,###,###").format(transactionDM.getAmount()), x+80,hoverY+80+50,p);
                            Bitmap arrow = BitmapFactory.decodeResource(Application.getInstance().getResources(),R.mipmap.front_arrow);
                            c.drawBitmap(arrow, x+b.getWidth()-arrow.getWidth()-30f, hoverY+(b.getHeight()-arrow.getHeight())*0.5f-30f, mDrawPaint);

                        }

                        // When enabled and present, the icon is centred on the point and painted
                        // after any tooltip.
                        if (myLineEntry.isDrawIconEnabled()) {

                            if (icon != null) {
                                c.drawBitmap(icon,
                                        x - 0.5F * icon.getWidth(),
                                        y - 0.5F * icon.getHeight(),
                                        null);
                            }

                        }

                        // MyLineEntry values are drawn only when enabled, while plain entries
                        // below always get a value.
                        if (myLineEntry.isDrawValueEnabled()) {
                            drawValue(c, dataSet.getValueFormatter(), entry.getY(), entry, i, x, y - valOffset, dataSet.getValueTextColor(j / 2));
                        }

                    } else {

                        drawValue(c, dataSet.getValueFormatter(), entry.getY(), entry, i, x, y - valOffset, dataSet.getValueTextColor(j / 2));
                    }
                }
            }
        }
    }

    @Override
    public void drawExtras(Canvas c) {
        // Base extras are drawn first so the indicators paint over them.
        super.drawExtras(c);

        if (((MyLineChart)mChart).isDrawValueUpDownBitmapEnabled()) {
            drawValueUpDownIndicators(c);
        }
    }

    protected void drawValueUpDownIndicators(Canvas c) {

        mRenderPaint.setStyle(Paint.Style.FILL);

        float phaseY = mAnimator.getPhaseY();

        List<ILineDataSet> dataSets = mChart.getLineData().getDataSets();

        for (int i = 0; i < dataSets.size(); i++) {

            ILineDataSet dataSet = dataSets.get(i);

            if (!dataSet.isVisible() || dataSet.getEntryCount() == 0) {
                continue;
            }

            Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());

            mXBounds.set(mChart, dataSet);

            // The upper bound is inclusive: a min of 2 and a range of 3 visit indices 2 to 5.
            int maxx = mXBounds.min + mXBounds.range;
            for (int j = mXBounds.min; j <= maxx; j++) {

                Entry e = dataSet.getEntryForIndex(j);
                Entry preEntry = (j>mXBounds .min)? dataSet.getEntryForIndex(j-1):null;


                // Entries without data get no indicator.
                if (e == null || e.getData()==null) {
                    continue;
                }

                MyLineChart myLineChart = (MyLineChart) mChart;
                if (e.getData()instanceof CharacterDM)
                {

                }else {
                    TransactionDM transactionDM =  ((TransactionDM)e.getData()) ;

                    Bitmap bmp ;
                    // Receive transactions use the chart's up bitmap, and all other types use the
                    // down bitmap.
                    if (transactionDM.getTransactionType()==TransactionDM.TRANSACTION_TYPE_RECEIVE)
                        bmp = myLineChart.getValueUpBitmap();
                    else
                        bmp = myLineChart.getValueDownBitmap();

                    float[] positions = new float[]{e.getX(),e.getY()};
                    // Converts this single point from data values to pixels in place.
                    trans.pointValuesToPixel(positions);

                    if (!mViewPortHandler.isInBoundsRight(positions[0])) {
                        break;
                    }

                    if (!mViewPortHandler.isInBoundsLeft(positions[0]) || !mViewPortHandler.isInBoundsY(positions[1])) {
                        continue;
                    }

                    if (bmp != null) {

                        // up bitmap goes above the point, down bitmap below it
                        float y = positions[1];
                            // The up bitmap's bottom ends 10 px above the point and the down
                            // bitmap's top starts 10 px below it; for y 300 and an up bitmap 40 px
                            // high, the top is at 250.
                            if (bmp == myLineChart.getValueUpBitmap()) {
                                y = y - (bmp.getHeight()+10);
                            } else {
                                y = y + 10;
                            }

                        c.drawBitmap(bmp,
                                positions[0] - 0.5F * bmp.getWidth(),
                                y,
                                mRenderPaint);
                    }

                }

            }
        }
    }
}
