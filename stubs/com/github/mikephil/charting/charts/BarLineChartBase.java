// Stand-in for the chart library com.github.mikephil.charting (not served by any registry here): only what this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Base of the charts with x and y axes.
 *
 * Layout: the content (plot) rectangle is left = 0.1 * width, top = 0.1 * height,
 * right = 0.9 * width, bottom = 0.9 * height. Data x in [xRange()[0], xRange()[1]] maps linearly
 * onto [left, right]; data y in [yMin, yMax] onto [bottom, top], where yMin = min(0, smallest y)
 * and yMax = max(0, largest y) (yMax = yMin + 1 when they are equal).
 */
public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private boolean mScaleXEnabled = true;
    private boolean mScaleYEnabled = true;
    private boolean mDragEnabled = true;
    private boolean mDoubleTapToZoomEnabled = true;
    private boolean mHighlightPerDragEnabled = true;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() { return mXAxis; }

    public YAxis getAxisLeft() { return mAxisLeft; }

    public YAxis getAxisRight() { return mAxisRight; }

    /** Only stored (no zooming). */
    public void setScaleXEnabled(boolean enabled) { mScaleXEnabled = enabled; }

    /** Only stored (no zooming). */
    public void setScaleYEnabled(boolean enabled) { mScaleYEnabled = enabled; }

    /** Only stored (no dragging). */
    public void setDragEnabled(boolean enabled) { mDragEnabled = enabled; }

    /** Only stored (no zooming). */
    public void setDoubleTapToZoomEnabled(boolean enabled) { mDoubleTapToZoomEnabled = enabled; }

    /** Only stored. */
    public void setHighlightPerDragEnabled(boolean enabled) { mHighlightPerDragEnabled = enabled; }

    /** The data x range spread over the content width: {min, max}, with max > min. */
    protected abstract float[] xRange();

    protected float[] yRange() {
        float min = Math.min(0f, mData.getYMin());
        float max = Math.max(0f, mData.getYMax());
        return new float[] { min, max > min ? max : min + 1f };
    }

    @Override
    protected void calculateOffsets() {
        getViewPortHandler().setContentRect(0.1f * getWidth(), 0.1f * getHeight(), 0.9f * getWidth(), 0.9f * getHeight());
    }

    /** Pixel x of data x (offsets must be calculated). */
    protected float xToPixel(float x) {
        float[] r = xRange();
        ViewPortHandler vp = getViewPortHandler();
        return toPixel(x, r[0], r[1], vp.contentLeft(), vp.contentRight());
    }

    /** Pixel y of data y (offsets must be calculated). */
    protected float yToPixel(float y) {
        float[] r = yRange();
        ViewPortHandler vp = getViewPortHandler();
        return toPixel(y, r[0], r[1], vp.contentBottom(), vp.contentTop());
    }

    /** Linear map of value in [min, max] onto [pixelMin, pixelMax]. */
    static float toPixel(float value, float min, float max, float pixelMin, float pixelMax) {
        return pixelMin + (value - min) / (max - min) * (pixelMax - pixelMin);
    }

    /**
     * Label positions in [min, max]: a step of a fifth of the range, rounded up to a multiple of the
     * granularity when there is one, starting at the first multiple of the step.
     */
    static float[] axisValues(float min, float max, float granularity) {
        float step = (max - min) / 5f;
        if (granularity > 0f) {
            step = Math.max(granularity, (float) Math.ceil(step / granularity) * granularity);
        }
        if (!(step > 0f)) {
            return new float[] { min };
        }
        float first = (float) Math.ceil(min / step) * step;
        int count = Math.max(0, Math.min(10, (int) Math.floor((max - first) / step) + 1));
        float[] values = new float[count];
        for (int i = 0; i < count; i++) {
            values[i] = first + i * step;
        }
        return values;
    }

    /** Axis lines and labels (through the axes' value formatters). */
    protected void drawAxes(Canvas canvas) {
        ViewPortHandler vp = getViewPortHandler();
        if (mXAxis.isEnabled()) {
            boolean top = mXAxis.getPosition() == XAxis.XAxisPosition.TOP;
            float lineY = top ? vp.contentTop() : vp.contentBottom();
            if (mXAxis.isDrawAxisLineEnabled()) {
                drawLine(canvas, mXAxis, vp.contentLeft(), lineY, vp.contentRight(), lineY);
            }
            setTextPaint(mXAxis.getTextColor(), mXAxis.getTextSize(), Paint.Align.CENTER);
            float textY = top ? lineY - dp(4f) : lineY + dp(4f) + mPaint.getTextSize();
            float[] r = xRange();
            for (float v : axisValues(r[0], r[1], mXAxis.getGranularity())) {
                canvas.drawText(axisLabel(mXAxis, v), xToPixel(v), textY, mPaint);
            }
        }
        drawYAxis(canvas, mAxisLeft, vp.contentLeft(), Paint.Align.RIGHT, -dp(4f));
        drawYAxis(canvas, mAxisRight, vp.contentRight(), Paint.Align.LEFT, dp(4f));
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float lineX, Paint.Align align, float textDx) {
        if (!axis.isEnabled()) {
            return;
        }
        ViewPortHandler vp = getViewPortHandler();
        if (axis.isDrawAxisLineEnabled()) {
            drawLine(canvas, axis, lineX, vp.contentTop(), lineX, vp.contentBottom());
        }
        setTextPaint(axis.getTextColor(), axis.getTextSize(), align);
        float[] r = yRange();
        for (float v : axisValues(r[0], r[1], axis.getGranularity())) {
            canvas.drawText(axisLabel(axis, v), lineX + textDx, yToPixel(v) + mPaint.getTextSize() / 3f, mPaint);
        }
    }

    private void drawLine(Canvas canvas, AxisBase axis, float x1, float y1, float x2, float y2) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp(1f));
        mPaint.setColor(axis.getTextColor());
        canvas.drawLine(x1, y1, x2, y2, mPaint);
    }

    private static String axisLabel(AxisBase axis, float value) {
        IAxisValueFormatter formatter = axis.getValueFormatter();
        return formatter == null ? formatNumber(value) : formatter.getFormattedValue(value, axis);
    }
}
