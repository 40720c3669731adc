// Stand-in for the chart library com.github.mikephil.charting (not served by any registry here): only what this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

/**
 * Base chart view: data, description, legend, no-data text and touch handling.
 *
 * Touch: ACTION_DOWN then ACTION_UP with the pointer moved at most the system touch slop (no
 * timing involved) is a single tap. It calls OnChartGestureListener.onChartSingleTapped(upEvent),
 * then, if highlight-per-tap is on and a value-selected listener is set, onValueSelected(entry, h)
 * for getHighlightByTouchPoint(x, y), or onNothingSelected() when that is null.
 */
public abstract class Chart<T extends ChartData<?>> extends View {
    protected T mData;
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private String mNoDataText = "No chart data available.";
    private int mNoDataTextColor = Color.BLACK;
    private OnChartGestureListener mGestureListener;
    private OnChartValueSelectedListener mSelectionListener;
    private boolean mHighlightPerTapEnabled = true;
    private float mExtraBottomOffset;
    private float mExtraRightOffset;
    private float mDownX;
    private float mDownY;
    private boolean mTapCandidate;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the data (null shows the no-data text), then notifyDataSetChanged. */
    public void setData(T data) {
        mData = data;
        notifyDataSetChanged();
    }

    public T getData() { return mData; }

    /** Recomputes the legend entries unless a custom legend was set. */
    public void notifyDataSetChanged() {
        if (!mLegend.isLegendCustom()) {
            mLegend.setEntries(computeLegendEntries());
        }
        invalidate();
    }

    /** One entry per data set: its label and its first colour. */
    private LegendEntry[] computeLegendEntries() {
        if (mData == null) {
            return new LegendEntry[0];
        }
        LegendEntry[] entries = new LegendEntry[mData.getDataSetCount()];
        for (int i = 0; i < entries.length; i++) {
            IDataSet<? extends Entry> set = mData.getDataSetByIndex(i);
            entries[i] = new LegendEntry(set.getLabel(), set.getColor());
        }
        return entries;
    }

    public Description getDescription() { return mDescription; }

    public Legend getLegend() { return mLegend; }

    public ViewPortHandler getViewPortHandler() { return mViewPortHandler; }

    public void setNoDataText(String text) { mNoDataText = text; }

    public void setNoDataTextColor(int color) { mNoDataTextColor = color; }

    public void setOnChartGestureListener(OnChartGestureListener listener) { mGestureListener = listener; }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) { mSelectionListener = listener; }

    public void setHighlightPerTapEnabled(boolean enabled) { mHighlightPerTapEnabled = enabled; }

    /** Only stored. */
    public void setExtraBottomOffset(float offset) { mExtraBottomOffset = offset; }

    /** Only stored. */
    public void setExtraRightOffset(float offset) { mExtraRightOffset = offset; }

    /** No animation: redraws at once. */
    public void animateX(int durationMillis, Easing.EasingOption easing) { invalidate(); }

    /** No animation: redraws at once. */
    public void animateY(int durationMillis, Easing.EasingOption easing) { invalidate(); }

    /** The value under the view point (x, y) in pixels, or null; see the subclasses. */
    public Highlight getHighlightByTouchPoint(float x, float y) { return null; }

    /** The entry a highlight from getHighlightByTouchPoint stands for. */
    protected Entry getEntryForHighlight(Highlight h) {
        IDataSet<? extends Entry> set = mData.getDataSetByIndex(h.getDataSetIndex());
        for (int i = 0; i < set.getEntryCount(); i++) {
            if (set.getEntryForIndex(i).getX() == h.getX()) {
                return set.getEntryForIndex(i);
            }
        }
        return null;
    }

    /** Sets the view port's content rectangle from the view size. */
    protected abstract void calculateOffsets();

    /** Draws the data; mData is not null here and the offsets are calculated. */
    protected abstract void drawChart(Canvas canvas);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            if (mNoDataText != null && !mNoDataText.isEmpty()) {
                setTextPaint(mNoDataTextColor, 12f, Paint.Align.CENTER);
                canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
            }
            return;
        }
        calculateOffsets();
        drawChart(canvas);
        drawDescription(canvas);
    }

    /** Description lines, right-aligned in the bottom right corner, moved by the x/y offsets (dp). */
    private void drawDescription(Canvas canvas) {
        String text = mDescription.getText();
        if (!mDescription.isEnabled() || text == null || text.isEmpty()) {
            return;
        }
        setTextPaint(mDescription.getTextColor(), mDescription.getTextSize(), Paint.Align.RIGHT);
        String[] lines = text.split("\n");
        float lineHeight = mPaint.getFontSpacing();
        float x = getWidth() - dp(10f) + dp(mDescription.getXOffset());
        float y = getHeight() - dp(10f) + dp(mDescription.getYOffset()) - (lines.length - 1) * lineHeight;
        for (String line : lines) {
            canvas.drawText(line, x, y, mPaint);
            y += lineHeight;
        }
    }

    /** The value label text of entry e of data set dataSetIndex, through the data's formatter. */
    protected String formatValue(Entry e, int dataSetIndex) {
        IValueFormatter formatter = mData.getValueFormatter();
        return formatter == null ? formatNumber(e.getY())
                : formatter.getFormattedValue(e.getY(), e, dataSetIndex, mViewPortHandler);
    }

    static String formatNumber(float value) {
        return new DecimalFormat("#,##0.##").format(value);
    }

    protected void setTextPaint(int color, float sizeDp, Paint.Align align) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(color);
        mPaint.setTextSize(dp(sizeDp));
        mPaint.setTextAlign(align);
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mTapCandidate = true;
                if (mGestureListener != null) {
                    mGestureListener.onChartGestureStart(event, ChartTouchListener.ChartGesture.NONE);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (movedTooFar(event)) {
                    mTapCandidate = false;
                }
                return true;
            case MotionEvent.ACTION_UP:
                boolean tap = mTapCandidate && !movedTooFar(event);
                mTapCandidate = false;
                if (tap) {
                    onSingleTap(event);
                }
                if (mGestureListener != null) {
                    mGestureListener.onChartGestureEnd(event, tap
                            ? ChartTouchListener.ChartGesture.SINGLE_TAP : ChartTouchListener.ChartGesture.DRAG);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mTapCandidate = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private boolean movedTooFar(MotionEvent event) {
        float slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        return Math.abs(event.getX() - mDownX) > slop || Math.abs(event.getY() - mDownY) > slop;
    }

    private void onSingleTap(MotionEvent up) {
        if (mGestureListener != null) {
            mGestureListener.onChartSingleTapped(up);
        }
        if (mHighlightPerTapEnabled && mSelectionListener != null) {
            Highlight h = getHighlightByTouchPoint(up.getX(), up.getY());
            Entry e = h == null ? null : getEntryForHighlight(h);
            if (e == null) {
                mSelectionListener.onNothingSelected();
            } else {
                mSelectionListener.onValueSelected(e, h);
            }
        }
    }
}
