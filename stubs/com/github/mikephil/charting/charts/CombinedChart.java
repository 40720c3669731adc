// Stand-in for the chart library com.github.mikephil.charting (not served by any registry here): only what this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;

/**
 * Scatter points (filled circles) and lines (straight segments between the entries in list order)
 * over the x range [minX, maxX] of all entries (see BarLineChartBase for the pixel mapping),
 * drawn in the draw order. No values are drawn and taps select nothing.
 */
public class CombinedChart extends BarLineChartBase<CombinedData> {
    public enum DrawOrder { SCATTER, LINE }

    private DrawOrder[] mDrawOrder = { DrawOrder.SCATTER, DrawOrder.LINE };

    public CombinedChart(Context context) {
        super(context);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawOrder(DrawOrder[] order) { mDrawOrder = order; }

    @Override
    protected float[] xRange() {
        float min = mData.getXMin();
        float max = mData.getXMax();
        return max > min ? new float[] { min, max } : new float[] { min - 0.5f, min + 0.5f };
    }

    @Override
    protected void drawChart(Canvas canvas) {
        drawAxes(canvas);
        for (DrawOrder order : mDrawOrder) {
            if (order == DrawOrder.SCATTER && mData.getScatterData() != null) {
                mPaint.setStyle(Paint.Style.FILL);
                for (IScatterDataSet set : mData.getScatterData().getDataSets()) {
                    float radius = dp(set.getScatterShapeSize()) / 2f;
                    for (int i = 0; i < set.getEntryCount(); i++) {
                        Entry e = set.getEntryForIndex(i);
                        mPaint.setColor(set.getColor(i));
                        canvas.drawCircle(xToPixel(e.getX()), yToPixel(e.getY()), radius, mPaint);
                    }
                }
            } else if (order == DrawOrder.LINE && mData.getLineData() != null) {
                for (ILineDataSet set : mData.getLineData().getDataSets()) {
                    Path path = new Path();
                    for (int i = 0; i < set.getEntryCount(); i++) {
                        Entry e = set.getEntryForIndex(i);
                        if (i == 0) {
                            path.moveTo(xToPixel(e.getX()), yToPixel(e.getY()));
                        } else {
                            path.lineTo(xToPixel(e.getX()), yToPixel(e.getY()));
                        }
                    }
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setStrokeWidth(dp(set.getLineWidth()));
                    mPaint.setColor(set.getColor());
                    canvas.drawPath(path, mPaint);
                }
            }
        }
    }
}
