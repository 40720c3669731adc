// Stand-in for the chart library com.github.mikephil.charting (not served by any registry here): only what this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Pie of the (first) data set's entries. Layout: centre (width / 2, height / 2), radius
 * R = 0.4 * min(width, height), hole radius = R * holeRadius / 100 (holeRadius in percent, default
 * 50). Slices start at the top (12 o'clock) and go clockwise on screen in entry order; slice k spans
 * the angles [360 * (v0 + ... + v(k-1)) / sum, 360 * (v0 + ... + vk) / sum) measured clockwise
 * from the top. A point in slice k: mid angle a = that span's middle, r = (hole + R) / 2, point
 * (cx + r * sin(a), cy - r * cos(a)). Taps inside the hole or outside the circle select nothing.
 */
public class PieChart extends Chart<PieData> {
    private float mHoleRadiusPercent = 50f;
    private float mTransparentCircleRadiusPercent = 55f;
    private boolean mDrawEntryLabels = true;
    private int mEntryLabelColor = Color.WHITE;
    private float mEntryLabelTextSize = 13f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Hole radius in percent of the pie radius (0 = no hole). */
    public void setHoleRadius(float percent) { mHoleRadiusPercent = percent; }

    /** Only stored. */
    public void setTransparentCircleRadius(float percent) { mTransparentCircleRadiusPercent = percent; }

    public void setDrawEntryLabels(boolean enabled) { mDrawEntryLabels = enabled; }

    public void setEntryLabelColor(int color) { mEntryLabelColor = color; }

    /** Entry label text size in dp. */
    public void setEntryLabelTextSize(float size) { mEntryLabelTextSize = size; }

    @Override
    protected void calculateOffsets() {
        getViewPortHandler().setContentRect(0f, 0f, getWidth(), getHeight());
    }

    private float radius() {
        return 0.4f * Math.min(getWidth(), getHeight());
    }

    private float[] sliceValues() {
        PieDataSet set = mData.getDataSet();
        float[] values = new float[set == null ? 0 : set.getEntryCount()];
        for (int i = 0; i < values.length; i++) {
            values[i] = set.getEntryForIndex(i).getY();
        }
        return values;
    }

    /**
     * The slice under the point: Highlight(x = slice index, y = slice value, data set 0); null
     * outside the circle, in the hole, or without data.
     */
    @Override
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null || mData.getDataSet() == null) {
            return null;
        }
        float radius = radius();
        float[] values = sliceValues();
        int index = sliceIndexAt(values, x - getWidth() / 2f, y - getHeight() / 2f, radius,
                radius * mHoleRadiusPercent / 100f);
        return index < 0 ? null : new Highlight(index, values[index], 0);
    }

    @Override
    protected Entry getEntryForHighlight(Highlight h) {
        return mData.getDataSet().getEntryForIndex((int) h.getX());
    }

    /**
     * Index of the slice holding the point (dx, dy) relative to the centre (screen axes, y down),
     * or -1 when its distance is above radius or below holeRadius, or the values sum to 0 or less.
     */
    static int sliceIndexAt(float[] values, float dx, float dy, float radius, float holeRadius) {
        float sum = 0f;
        for (float v : values) {
            sum += v;
        }
        double distance = Math.hypot(dx, dy);
        if (values.length == 0 || sum <= 0f || distance > radius || distance < holeRadius) {
            return -1;
        }
        double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 90.0 + 360.0) % 360.0; // clockwise from top
        double end = 0.0;
        for (int k = 0; k < values.length; k++) {
            end += 360.0 * values[k] / sum;
            if (angle < end) {
                return k;
            }
        }
        return values.length - 1;
    }

    @Override
    protected void drawChart(Canvas canvas) {
        PieDataSet set = mData.getDataSet();
        float sum = mData.getYValueSum();
        if (set == null || sum <= 0f) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = radius();
        float hole = radius * mHoleRadiusPercent / 100f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float start = -90f; // Canvas angles: 0 = 3 o'clock, clockwise
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = 360f * set.getEntryForIndex(i).getY() / sum;
            mPaint.setColor(set.getColor(i));
            canvas.drawArc(oval, start, sweep, true, mPaint);
            start += sweep;
        }
        if (hole > 0f) {
            mPaint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, hole, mPaint);
        }
        start = -90f;
        float labelRadius = (hole + radius) / 2f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            float sweep = 360f * e.getY() / sum;
            double mid = Math.toRadians(start + sweep / 2f);
            float x = cx + labelRadius * (float) Math.cos(mid);
            float y = cy + labelRadius * (float) Math.sin(mid);
            if (mData.isDrawValuesEnabled()) {
                setTextPaint(mData.getValueTextColor(), mData.getValueTextSize(), Paint.Align.CENTER);
                canvas.drawText(formatValue(e, 0), x, y, mPaint);
            }
            if (mDrawEntryLabels && e.getLabel() != null) {
                setTextPaint(mEntryLabelColor, mEntryLabelTextSize, Paint.Align.CENTER);
                canvas.drawText(e.getLabel(), x, y + mPaint.getTextSize(), mPaint);
            }
            start += sweep;
        }
    }
}
