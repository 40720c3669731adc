// Stand-in for the chart library com.github.mikephil.charting (not served by any registry here): only what this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Bars at their entries' x. Pixel mapping (see BarLineChartBase): x range is
 * [minX - 0.5, maxX + 0.5] over all entries, spread over [0.1 * width, 0.9 * width]; so the bar
 * with x value X has its centre at pixel x = 0.1 * w + (X - minX + 0.5) / (maxX - minX + 1) * 0.8 * w
 * and spans X +- barWidth / 2 in data units. y goes from min(0, minY) at 0.9 * height up to
 * max(0, maxY) at 0.1 * height.
 */
public class BarChart extends BarLineChartBase<BarData> {
    private boolean mFitBars;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Only stored; the x range always has half a unit of room on each side. */
    public void setFitBars(boolean enabled) { mFitBars = enabled; }

    @Override
    protected float[] xRange() {
        return new float[] { mData.getXMin() - 0.5f, mData.getXMax() + 0.5f };
    }

    /**
     * The bar whose column (its x span, anywhere between the content top 0.1 * height and bottom
     * 0.9 * height) holds the point: Highlight(entry x, entry y, data set index); null if none.
     */
    @Override
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null || mData.getEntryCount() == 0) {
            return null;
        }
        calculateOffsets();
        ViewPortHandler vp = getViewPortHandler();
        if (y < vp.contentTop() || y > vp.contentBottom()) {
            return null;
        }
        float half = mData.getBarWidth() / 2f;
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            BarDataSet set = mData.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                if (x >= xToPixel(e.getX() - half) && x <= xToPixel(e.getX() + half)) {
                    return new Highlight(e.getX(), e.getY(), s);
                }
            }
        }
        return null;
    }

    @Override
    protected void drawChart(Canvas canvas) {
        drawAxes(canvas);
        float half = mData.getBarWidth() / 2f;
        float zero = yToPixel(0f);
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            BarDataSet set = mData.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float top = yToPixel(e.getY());
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getColor(i));
                canvas.drawRect(xToPixel(e.getX() - half), Math.min(top, zero), xToPixel(e.getX() + half),
                        Math.max(top, zero), mPaint);
                if (mData.isDrawValuesEnabled()) {
                    setTextPaint(mData.getValueTextColor(), mData.getValueTextSize(), Paint.Align.CENTER);
                    canvas.drawText(formatValue(e, s), xToPixel(e.getX()), Math.min(top, zero) - dp(4f), mPaint);
                }
            }
        }
    }
}
