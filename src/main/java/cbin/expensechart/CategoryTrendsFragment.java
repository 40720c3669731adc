/*
 * Plots, for each category given at creation, the daily expense totals as dots and a smoothed
 * trend as a curved line on one combined chart, with time on the x-axis. onCreateView sets up the
 * chart, axes and legend, then refreshCategoryTrendsChart loads the data. The scatter sets must be
 * built before the line sets, because building them widens the shared
 * chartLeftExtreme/chartRightExtreme range that the line code reads to reach the chart's edges.
 * Both paths group expenses into per-day totals keyed by local midnight in milliseconds. The host
 * activity must implement the resume listener, which is called on each resume.
 */
package cbin.expensechart;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class CategoryTrendsFragment extends Fragment {
    private static final String TAG = "cbin.logging";
    private static final String ARG_CATEGORY_LIST = "category_list";
    /**
     * Milliseconds in a 24-hour day (86,400,000), which fits in an int; times seven it is
     * 604,800,000, which still fits.
     */
    private static final int DAY_IN_MS = 1000 * 60 * 60 * 24;

    /**
     * Implemented by the host activity; onAttach casts the activity to it and onResume calls it
     * each time this fragment resumes.
     */
    public interface OnCategoryTrendsResumeListener {
        void onCategoryTrendsResume();
    }
    OnCategoryTrendsResumeListener mCallback;

    private ExpenseDatabase mExpenseDatabase;
    private CombinedChart mCombinedChart;
    private ArrayList<String> mCategoryList = null;
    /**
     * Earliest and latest x-values, in epoch milliseconds, across all categories' padded date
     * ranges. They are null until the first non-empty category of a refresh sets them, and they
     * are reset to null in onCreateView and at the start of each refresh.
     */
    private Long chartLeftExtreme;
    private Long chartRightExtreme;

    /**
     * Passes the category names through the arguments bundle so onCreateView can read them back,
     * also after the fragment is recreated.
     */
    public static CategoryTrendsFragment newInstance(ArrayList<String> categoryList) {
        Bundle arguments = new Bundle();
        arguments.putStringArrayList(ARG_CATEGORY_LIST, categoryList);
        CategoryTrendsFragment fragment = new CategoryTrendsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only an Activity context is checked; if the activity lacks the listener interface, the
        // cast fails with a message naming the activity.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            try {
                mCallback = (OnCategoryTrendsResumeListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement OnCategoryTrendsResumeListener");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView() category trends fragment");
        // Read on each view creation; refreshCategoryTrendsChart needs this list, the database and
        // the chart to be set before it runs.
        mCategoryList = getArguments().getStringArrayList(ARG_CATEGORY_LIST);
        mExpenseDatabase = ExpenseDatabase.getInstance(getContext());
        chartLeftExtreme = null;
        chartRightExtreme = null;

        View view = inflater.inflate(R.layout.category_trends_fragment, container, false);

        mCombinedChart = (CombinedChart) view.findViewById(R.id.category_trends_combined_chart);
        mCombinedChart.getDescription().setEnabled(false);
        mCombinedChart.setNoDataTextColor(getResources().getColor(R.color.textColorDarker));
        mCombinedChart.setNoDataText(getString(R.string.category_trends_no_data_text));
        // Scatter is drawn first, so the trend lines are painted over the dots.
        mCombinedChart.setDrawOrder(new CombinedChart.DrawOrder[] {
                CombinedChart.DrawOrder.SCATTER, CombinedChart.DrawOrder.LINE });
        mCombinedChart.setExtraBottomOffset(5.0f);

        Legend legend = mCombinedChart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);
        legend.setXEntrySpace(12f);
        legend.setYOffset(5f);
        legend.setTextSize(12f);
        legend.setTextColor(getResources().getColor(R.color.textColorDarker));

        String[] monthLabels = getResources().getStringArray(R.array.month_labels);
        // X-values are epoch milliseconds of local midnights. Calendar.MONTH is zero-based, hence
        // the +1, so month index 2 and day 5 format as 3/5.
        IAxisValueFormatter chartXAxisFormatter = new IAxisValueFormatter() {
            @Override
            public int getDecimalDigits() {
                return 0;
            }

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                Calendar dateCalendar = Calendar.getInstance();
                dateCalendar.setTimeInMillis((long) value);
                return (dateCalendar.get(Calendar.MONTH) + 1) + "/" + dateCalendar.get(Calendar.DAY_OF_MONTH);
            }
        };
        double weekInMilliseconds = DAY_IN_MS * 7;
        XAxis xAxis = mCombinedChart.getXAxis();
        // A granularity of one week in milliseconds keeps adjacent x labels at least seven days
        // apart when zooming.
        xAxis.setGranularity((float) weekInMilliseconds);
        xAxis.setValueFormatter(chartXAxisFormatter);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(getResources().getColor(R.color.textColorDarker));

        YAxis yAxis = mCombinedChart.getAxisLeft();
        yAxis.setAxisMinimum(0f);
        yAxis.setTextColor(getResources().getColor(R.color.textColorDarker));

        YAxis yAxisRight = mCombinedChart.getAxisRight();
        yAxisRight.setAxisMinimum(0f);
        yAxisRight.setTextColor(getResources().getColor(R.color.textColorDarker));

        refreshCategoryTrendsChart();

        return view;
    }

    /**
     * Rebuilds the chart from the database. It can be called again after onCreateView has run, but
     * not before, since it uses mCombinedChart and mExpenseDatabase.
     */
    public void refreshCategoryTrendsChart() {
        Log.d(TAG, "refreshCategoryTrendsChart()");
        // The range is rebuilt from scratch, so categories dropped since the last refresh no
        // longer widen it.
        chartLeftExtreme = null;
        chartRightExtreme = null;

        List<Expense> expenseList = mExpenseDatabase.getFilteredCategoryListExpenses(mCategoryList);
        // With no matching expenses the chart shows its no-data text, and an empty custom legend
        // replaces any entries left from earlier data.
        if (expenseList.size() == 0) {
            mCombinedChart.setData(null);
            Legend emptyLegend = mCombinedChart.getLegend();
            LegendEntry[] emptyEntries = new LegendEntry[] {};
            emptyLegend.setCustom(emptyEntries);
        } else {
            CombinedData combinedData = new CombinedData();
            // Order matters: generateScatterData fills the chart date range that generateLineData
            // reads through movingAverageData.
            combinedData.setData(generateScatterData(mCategoryList));
            combinedData.setData(generateLineData(mCategoryList));
            // A custom legend left from an earlier refresh would keep the chart from computing the
            // entries of this data.
            mCombinedChart.getLegend().resetCustom();
            mCombinedChart.setData(combinedData);
            // build a custom legend with one entry per label, sorted by label
            Legend legend = mCombinedChart.getLegend();
            HashMap<String, LegendEntry> legendEntryMap = new HashMap<>();
            LegendEntry[] defaultLegendEntries = legend.getEntries();
            // Scatter and line sets share each category's label, so the map keeps one entry per
            // label, whichever comes later in the computed array.
            for (LegendEntry entry : defaultLegendEntries) {
                legendEntryMap.put(entry.label, entry);
            }
            List<LegendEntry> legendEntries = new ArrayList<>();
            ArrayList<String> legendLabels = new ArrayList<>(legendEntryMap.keySet());
            Collections.sort(legendLabels);
            for (String legendLabel : legendLabels) {
                legendEntries.add(legendEntryMap.get(legendLabel));
            }
            legend.setCustom(legendEntries);
        }
        // Redraws with either the new data or the no-data text.
        mCombinedChart.invalidate();

        // Animates the y-values in over 1600 ms with an ease-out sine curve, on both the empty and
        // the filled path.
        mCombinedChart.animateY(1600, Easing.EasingOption.EaseOutSine);
    }

    @Override
    public void onResume() {
        super.onResume();
        // mCallback is set in onAttach; the host is notified on every resume.
        mCallback.onCategoryTrendsResume();
    }

    /**
     * Returns one circle-shaped scatter set per category with at least one expense, with one dot
     * per day at that day's summed amount. As a side effect, it widens the chart date range for
     * each such category.
     */
    private ScatterData generateScatterData(List<String> categoryList) {
        List<IScatterDataSet> scatterDataSets = new ArrayList<>();

        // Advances only for non-empty categories and wraps around the palette. It matches the same
        // walk in generateLineData, so a category's dots and line get the same color as long as
        // both reads return the same expenses.
        int colorIndex = 0;
        for (String category : categoryList) {
            List<Expense> categoryExpenses = mExpenseDatabase.getFilteredCategoryExpenses(category);
            if (categoryExpenses.size() == 0) {
                continue;
            }

            HashMap<Long, Double> dayTotalsMap = calculateDayTotals(categoryExpenses);
            List<Long> days = new ArrayList<>(dayTotalsMap.keySet());
            Collections.sort(days);
            // Needs days sorted in ascending order, since the range uses the first and last
            // elements.
            updateChartDateRange(days);

            List<Entry> entries = new ArrayList<>();
            for (long day : days) {
                double total = dayTotalsMap.get(day);
                entries.add(new Entry(day, (float) total));
            }

            ScatterDataSet scatterDataSet = new ScatterDataSet(entries, category);
            scatterDataSet.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
            scatterDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            scatterDataSet.setScatterShapeSize(12f);
            scatterDataSet.setColor(ExpenseCategory.categoryColors[colorIndex]);
            colorIndex = (colorIndex + 1) % ExpenseCategory.categoryColors.length;

            scatterDataSets.add(scatterDataSet);
        }

        ScatterData scatterData = new ScatterData(scatterDataSets);
        scatterData.setDrawValues(false);
        scatterData.setValueTextSize(6f);
        scatterData.setValueTextColor(getResources().getColor(R.color.textColorDarker));
        scatterData.setHighlightEnabled(false);

        return scatterData;
    }

    /**
     * Builds one smoothed cubic line per non-empty category from movingAverageData. It relies on
     * generateScatterData having set the chart range during the same refresh.
     */
    private LineData generateLineData(List<String> categoryList) {
        List<ILineDataSet> lineDataSets = new ArrayList<>();

        int colorIndex = 0;
        for (String category : categoryList) {
            List<Expense> categoryExpenses = mExpenseDatabase.getFilteredCategoryExpenses(category);
            if (categoryExpenses.size() == 0) {
                continue;
            }

            List<Entry> entries = movingAverageData(categoryExpenses);

            LineDataSet lineDataSet = new LineDataSet(entries, category);
            lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            lineDataSet.setDrawCircleHole(false);
            lineDataSet.setDrawCircles(false);
            lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            lineDataSet.setCubicIntensity(0.125f);
            lineDataSet.setCircleColor(ExpenseCategory.categoryColors[colorIndex]);
            lineDataSet.setColor(ExpenseCategory.categoryColors[colorIndex]);
            lineDataSet.setDrawCircleHole(true);
            lineDataSet.setLineWidth(2.25f);
            colorIndex = (colorIndex + 1) % ExpenseCategory.categoryColors.length;

            lineDataSets.add(lineDataSet);
        }
        LineData lineData = new LineData(lineDataSets);
        lineData.setDrawValues(false);
        lineData.setValueTextSize(6f);
        lineData.setValueTextColor(getResources().getColor(R.color.textColorDarker));
        lineData.setHighlightEnabled(false);

        return lineData;
    }

    /**
     * Turns a category's expenses into trend points. Day totals are summed over a sliding window
     * and divided by the window's span in days, which gives an average spend per calendar day
     * rather than per expense. Categories with one to three distinct days get a flat line instead.
     * In both cases the result starts and ends at the chart's edges.
     */
    private List<Entry> movingAverageData(List<Expense> categoryExpenses) {
        List<Entry> averageEntries = new ArrayList<>();

        LinkedList<Long> movingAverageDates = new LinkedList<>();
        LinkedList<Double> movingAverageCosts = new LinkedList<>();
        HashMap<Long, Double> dayTotalsMap = calculateDayTotals(categoryExpenses);
        List<Long> days = new ArrayList<>(dayTotalsMap.keySet());
        Collections.sort(days);

        int movingAverageWindowHalfSize;
        // The half-window is picked by the count of distinct days: more than nine gives 9, six to
        // nine gives 5, and otherwise 3. Only one to three days then fall into the flat case; for
        // example, four days give 3, and since 4 > 3 they go to the moving average.
        if (days.size() > 9) {
            movingAverageWindowHalfSize = 9;
        } else if (days.size() > 5) {
            movingAverageWindowHalfSize = 5;
        } else {
            movingAverageWindowHalfSize = 3;
        }
        if (days.size() <= movingAverageWindowHalfSize) {
            // category has too few entries to average
            Long[] chartDateRange = getChartDateRange();
            // Range length in whole days, with both ends counted. A single-day category on its own
            // is padded by one day on each side, giving 2 + 1 = 3 days, so a total of 30 draws at
            // 10 per day.
            long nDays = ((chartDateRange[1] - chartDateRange[0]) / DAY_IN_MS) + 1;

            double total = 0;
            for (long day : days) {
                total += dayTotalsMap.get(day);
            }
            double totalPerDay = total / nDays;

            // create two entries so the line renders horizontally
            averageEntries.add(new Entry(chartDateRange[0], (float) totalPerDay));
            averageEntries.add(new Entry(chartDateRange[1], (float) totalPerDay));
        } else {
            // Seeds the window with the first half-window days. The dates and costs lists are
            // always grown and trimmed together, so index j refers to the same day in both.
            for (int i = 0; i < movingAverageWindowHalfSize; i++) {
                long day = days.get(i);
                movingAverageDates.addLast(day);
                movingAverageCosts.addLast(dayTotalsMap.get(day));
            }

            // find average value for each point starting with center of moving average window, up
            // until entries run out partway through window
            for (int i = movingAverageWindowHalfSize; i < days.size(); i++) {
                // Trace with half-window 3: the first pass averages days 0 to 2, places the point
                // at day 0, then adds day 3.
                long averageDate = days.get(i - movingAverageWindowHalfSize);
                double total = 0;
                for (int j = 0; j < movingAverageDates.size(); j++) {
                    total += movingAverageCosts.get(j);
                }

                // The divisor is the window's span in whole days, not its entry count. Costs 10,
                // 20 and 30 on days 0, 2 and 5 give 60 / 5 = 12 per day. Rounded, since a daylight
                // saving change makes a day 23 or 25 hours long.
                int spanDays = (int) Math.round((movingAverageDates.getLast() - movingAverageDates.getFirst()) / (double) DAY_IN_MS);
                float average = (float) (total / spanDays);
                averageEntries.add(new Entry(averageDate, average));

                long newDay = days.get(i);
                movingAverageDates.addLast(newDay);
                movingAverageCosts.addLast(dayTotalsMap.get(newDay));
                // Once the window reaches 2h-1 entries after adding, the oldest is dropped, so it
                // holds at most 2h-2 entries when averaged; with half-window 3 that is four days.
                if (movingAverageDates.size() >= movingAverageWindowHalfSize * 2 - 1) {
                    movingAverageDates.removeFirst();
                }
                if (movingAverageCosts.size() >= movingAverageWindowHalfSize * 2 - 1) {
                    movingAverageCosts.removeFirst();
                }
            }

            // find average value for each point starting with the first point in window having more
            // entries after it than before it, up to the last point
            for (int i = days.size(); i < days.size() + movingAverageWindowHalfSize; i++) {
                long averageDate = days.get(i - movingAverageWindowHalfSize);
                double total = 0;
                for (int j = 0; j < movingAverageDates.size(); j++) {
                    total += movingAverageCosts.get(j);
                }
                int spanDays = (int) Math.round((movingAverageDates.getLast() - movingAverageDates.getFirst()) / (double) DAY_IN_MS);
                float average = (float) (total / spanDays);
                averageEntries.add(new Entry(averageDate, average));

                movingAverageDates.removeFirst();
                movingAverageCosts.removeFirst();
            }

            // draw entry at leftmost and rightmost x-coordinates of chart
            Long[] chartDateRange = getChartDateRange();
            // Copies the first and last averages to the chart edges so each line spans the full x
            // range, as in the flat case.
            averageEntries.add(0, new Entry(chartDateRange[0], averageEntries.get(0).getY()));
            averageEntries.add(new Entry(chartDateRange[1], averageEntries.get(averageEntries.size() - 1).getY()));
        }

        return averageEntries;
    }

    /**
     * Sums amounts per local-midnight timestamp; two expenses of 5 and 7 on one day give a single
     * entry of 12. Empty input gives an empty map.
     */
    private HashMap<Long, Double> calculateDayTotals(List<Expense> categoryExpenses) {
        HashMap<Long, Double> dayTotals = new HashMap<>();

        for (Expense expense : categoryExpenses) {
            long expenseDay = expense.getCalendarMidnight().getTimeInMillis();
            if (dayTotals.containsKey(expenseDay)) {
                dayTotals.put(expenseDay, expense.getAmount() + dayTotals.get(expenseDay));
            } else {
                dayTotals.put(expenseDay, expense.getAmount());
            }
        }

        return dayTotals;
    }

    /**
     * Sample standard deviation of the values; fewer than two values log an error and return 1.0
     * instead of dividing by zero.
     */
    private Double findStandardDeviation(List<Long> values) {
        if (values.size() <= 1) {
            Log.e(TAG, "Calling findStandardDeviation with an empty or singular list");
            return 1.0;
        }
        long sumOfValues = 0;
        for (long value : values) {
            sumOfValues += value;
        }
        double meanOfValues = sumOfValues / values.size();

        double sumOfSquaredDiffs = 0;
        for (long value : values) {
            sumOfSquaredDiffs += Math.pow(value - meanOfValues, 2);
        }

        // this implementation is for sampling (dividing by N-1); to calculate total variance,
        // divide by N instead
        return Math.sqrt(sumOfSquaredDiffs / (values.size() - 1));
    }

    /**
     * Pads a category's sorted, non-empty dates by half their mean spacing on each side, or by one
     * day for a single date, then widens the shared extremes to include that span. Dates at days
     * 0, 2 and 4 have a mean gap of 2 days, so the span runs from day -1 to day 5.
     */
    private void updateChartDateRange(List<Long> entryDates) {
        Long leftBoundary;
        Long rightBoundary;

        if (entryDates.size() == 1) {
            leftBoundary = entryDates.get(0) - DAY_IN_MS;
            rightBoundary = entryDates.get(0) + DAY_IN_MS;
        } else {
            long avgDistance = findAverageDistance(entryDates);
            leftBoundary = entryDates.get(0) - (avgDistance / 2);
            rightBoundary = entryDates.get(entryDates.size() - 1) + (avgDistance / 2);
        }

        if (chartLeftExtreme == null) {
            chartLeftExtreme = leftBoundary;
        } else if (chartLeftExtreme > leftBoundary) {
            chartLeftExtreme = leftBoundary;
        }

        if (chartRightExtreme == null) {
            chartRightExtreme = rightBoundary;
        } else if (chartRightExtreme < rightBoundary) {
            chartRightExtreme = rightBoundary;
        }
    }

    /**
     * Both values are null when no category has been processed since the last reset.
     */
    private Long[] getChartDateRange() {
        return new Long[] { chartLeftExtreme, chartRightExtreme };
    }

    /**
     * Mean absolute gap between consecutive values, truncated by long division. Callers must pass
     * at least two values, since one value leaves no differences to divide by;
     * updateChartDateRange handles a single date itself.
     */
    private long findAverageDistance(List<Long> values) {
        List<Long> differences = new ArrayList<>();
        Long lastValue = null;
        for (long value : values) {
            if (lastValue == null) {
                lastValue = value;
            } else {
                differences.add(Math.abs(value - lastValue));
                lastValue = value;
            }
        }

        long sumOfValues = 0;
        for (long value : differences) {
            sumOfValues += value;
        }
        return sumOfValues / differences.size();
    }
}
