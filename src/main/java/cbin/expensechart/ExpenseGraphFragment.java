/*
 * Shows the filtered expenses as a bar chart with one bar per month or per week, and reports taps
 * on a bar back to the hosting activity. onCreateView gets the currency, database and preference
 * helpers, configures the chart and both axes, then calls refreshExpenseGraph. refreshExpenseGraph
 * picks the monthly or weekly builder by comparing the stored granularity with INDEX_MONTH. Each
 * builder sums amounts per index, sorts the indices and emits one BarEntry per index. The tap
 * handler and the x-axis formatter repeat the same granularity check when they run, so bars built
 * under one granularity are labelled and resolved under whatever the preference holds at that
 * moment. The host activity must implement OnExpenseGraphTouchListener, because onResume calls it
 * on every resume.
 */
package cbin.expensechart;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ExpenseGraphFragment extends Fragment implements OnChartGestureListener{
    /**
     * The host receives a tapped bar's index converted back to a Calendar, together with the
     * granularity string that was used to convert it.
     */
    public interface OnExpenseGraphTouchListener {
        void onExpenseGraphTouch(Calendar calendar, String granularity);
        void onExpenseGraphResume();
    }
    /**
     * Assigned only in onAttach, and only when the context is an Activity.
     */
    OnExpenseGraphTouchListener mCallback;

    private static final String TAG = "cbin.logging";

    private ExpenseDatabase mExpenseDatabase;
    private SharedPreferencesHelper mSharedPreferencesHelper;
    private BarChart mBarChart;
    private ExpenseCurrency mExpenseCurrency;

    /**
     * These are the values compared against getCurrentGranularity(); any value other than
     * INDEX_MONTH is treated as weekly.
     */
    public static final String INDEX_WEEK = "index_week";
    public static final String INDEX_MONTH = "index_month";

    public ExpenseGraphFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            try {
                // A failed cast is rethrown with the activity's name, so a host that lacks the
                // interface fails at attach time instead of at the first callback.
                mCallback = (OnExpenseGraphTouchListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement OnExpenseGraphTouchListener");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView() expense graph fragment");
        // These helpers must be set before refreshExpenseGraph runs at the end of this method,
        // since it and the inner formatters read them.
        mExpenseCurrency = ExpenseCurrency.getInstance(getContext());
        mExpenseDatabase = ExpenseDatabase.getInstance(getContext());
        mSharedPreferencesHelper = SharedPreferencesHelper.getInstance(getContext());
        View rootView = inflater.inflate(R.layout.expense_graph_fragment, container, false);
        mBarChart = (BarChart) rootView.findViewById(R.id.expense_bar_chart);
        mBarChart.setOnChartGestureListener(this);

        mBarChart.setFitBars(true);
        mBarChart.getLegend().setEnabled(false);

        // Focus
        mBarChart.getDescription().setEnabled(false);
        // Highlighting is off, so a tap draws no selection; onChartSingleTapped still resolves the
        // bar under the finger itself.
        mBarChart.setHighlightPerTapEnabled(false);
        mBarChart.setHighlightPerDragEnabled(false);

        // Navigation/Zoom
        mBarChart.setScaleXEnabled(true);
        // Only horizontal zoom is allowed, so the user can spread out many months or weeks while
        // the y axis stays anchored at zero.
        mBarChart.setScaleYEnabled(false);
        mBarChart.setDragEnabled(true);
        mBarChart.setDoubleTapToZoomEnabled(false);

        // Text
        mBarChart.setNoDataTextColor(getResources().getColor(R.color.textColorDarker));
        // The default interval shows no placeholder text; any other interval names itself in the
        // empty-chart message.
        if (mExpenseDatabase.getActiveDateInterval().isDefaultInterval()) {
            mBarChart.setNoDataText("");
        } else {
            mBarChart.setNoDataText("Unable to find expense items within the " +
                    mExpenseDatabase.getActiveDateInterval().getName() + " interval");
        }
        mBarChart.setExtraBottomOffset(5f);

        // X axis
        XAxis xAxis = mBarChart.getXAxis();
        // A granularity of 1 keeps x labels at least one index apart, so the formatter is asked
        // only about whole month or week steps.
        xAxis.setGranularity(1f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(getResources().getColor(R.color.textColorDarker));
        xAxis.setValueFormatter(new XAxisValueFormatter());

        // Y axis
        YAxis yAxis = mBarChart.getAxisLeft();
        yAxis.setGranularity(1f);
        yAxis.setAxisMinimum(0f);
        yAxis.setDrawGridLines(false);
        yAxis.setTextColor(getResources().getColor(R.color.textColorDarker));
        yAxis.setValueFormatter(new YAxisValueFormatter());

        // Right Y axis
        mBarChart.getAxisRight().setEnabled(false);

        refreshExpenseGraph();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mCallback.onExpenseGraphResume();
    }

    /**
     * The host can call this after expenses or the granularity change; it rebuilds the data from
     * the database every time.
     */
    public void refreshExpenseGraph() {
        Log.d(TAG, "refreshExpenseGraph()");
        List<BarEntry> barEntries;
        if (mSharedPreferencesHelper.getCurrentGranularity().equals(INDEX_MONTH)) {
            barEntries = createMonthlyEntryList();
        } else {
            barEntries = createWeeklyEntryList();
        }

        // With no entries the data is set to null, so the chart shows the no-data text instead of
        // leaving the previous bars.
        if (barEntries.size() == 0) {
            mBarChart.setData(null);
            mBarChart.invalidate();
        } else {
            // Creating bar data set
            BarDataSet barDataSet = new BarDataSet(barEntries, "BarDataSet");
            BarData barData = new BarData(barDataSet);
            // The width is in x units, so a width of 0.9 leaves a gap of 0.1 between bars at
            // neighbouring indices.
            barData.setBarWidth(0.9f);

            barData.setValueFormatter(new AmountValueFormatter());
            barData.setValueTextSize(9f);
            barData.setValueTextColor(getResources().getColor(R.color.textColorDarker));
            // The category colours are cycled across the bars with an alpha of 180 out of 255.
            barDataSet.setColors(ExpenseCategory.categoryColors, 180);
            mBarChart.setData(barData);
            // notifyDataSetChanged makes the chart recompute axis ranges from the new data before
            // it redraws and animates.
            mBarChart.notifyDataSetChanged();
            mBarChart.invalidate();
            mBarChart.animateY(1200, Easing.EasingOption.EaseOutSine);
        }
    }

    /**
     * Example: expenses of 10 and 5 at month index 3 and 7 at index 1 produce the entries (1, 7)
     * and then (3, 15).
     */
    private List<BarEntry> createMonthlyEntryList() {
        List<BarEntry> monthlyEntryList = new ArrayList<>();
        HashMap<Float, Double> monthlySpending = new HashMap<>();

        mExpenseDatabase = ExpenseDatabase.getInstance(getContext());
        List<Expense> expenseList = mExpenseDatabase.getFilteredExpenseList();

        for (int i=0; i<expenseList.size(); i++ ) {
            Expense expense = expenseList.get(i);
            float monthIndex = expense.getMonthIndex();
            double expenseAmount = expense.getAmount();
            if (monthlySpending.containsKey(monthIndex)) {
                monthlySpending.put(monthIndex, monthlySpending.get(monthIndex)+expenseAmount);
            } else {
                monthlySpending.put(monthIndex, expenseAmount);
            }
        }

        // HashMap iteration order is arbitrary, so the keys are sorted ascending to give the
        // entries in increasing x order.
        List<Float> sortedMonthIndexList = new ArrayList(monthlySpending.keySet());
        Collections.sort(sortedMonthIndexList);

        for (float monthIndex: sortedMonthIndexList) {
            double amount = monthlySpending.get(monthIndex);
            // The double sum is narrowed to float because BarEntry stores float y values.
            monthlyEntryList.add(new BarEntry(monthIndex, (float) amount));
        }
        return monthlyEntryList;
    }

    /**
     * Works exactly like createMonthlyEntryList, but groups by getWeekIndex(), so each bar is one
     * week's total.
     */
    private List<BarEntry> createWeeklyEntryList() {
        List<BarEntry> weeklyEntryList = new ArrayList<>();
        HashMap<Float, Double> weeklySpending = new HashMap<>();

        mExpenseDatabase = ExpenseDatabase.getInstance(getContext());
        List<Expense> expenseList = mExpenseDatabase.getFilteredExpenseList();

        for (int i=0; i<expenseList.size(); i++ ) {
            Expense expense = expenseList.get(i);
            float weekIndex = expense.getWeekIndex();
            double expenseAmount = expense.getAmount();
            if (weeklySpending.containsKey(weekIndex)) {
                weeklySpending.put(weekIndex, weeklySpending.get(weekIndex)+expenseAmount);
            } else {
                weeklySpending.put(weekIndex, expenseAmount);
            }
        }

        List<Float> sortedWeekIndexList = new ArrayList(weeklySpending.keySet());
        Collections.sort(sortedWeekIndexList);

        for (float weekIndex: sortedWeekIndexList) {
            double amount = weeklySpending.get(weekIndex);
            weeklyEntryList.add(new BarEntry(weekIndex, (float) amount));
        }
        return weeklyEntryList;
    }

    /**
     * The gesture callbacks other than a single tap are intentionally empty; dragging and zooming
     * are handled by the chart itself.
     */
    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartLongPressed(MotionEvent me) {

    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {

    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {
        // Converts the touch position into the nearest bar; the result is null when there is no
        // data to hit.
        Highlight h = mBarChart.getHighlightByTouchPoint(me.getX(), me.getY());
        if (h != null) {
            // The highlight's x is the month or week index that the entry was built with, so it
            // can be turned back into a Calendar.
            float index = h.getX();
            Calendar calendar;
            if (mSharedPreferencesHelper.getCurrentGranularity().equals(INDEX_MONTH)) {
                calendar = Expense.monthIndexToCalendar(index);
            } else {
                calendar = Expense.weekIndexToCalendar(index);
            }
            mCallback.onExpenseGraphTouch(calendar, mSharedPreferencesHelper.getCurrentGranularity());
        }
    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {

    }

    public class YAxisValueFormatter implements IAxisValueFormatter {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // The cast truncates toward zero, so an axis value of 12.7 is labelled "$12".
            return "$" + (int) value;
        }

        @Override
        public int getDecimalDigits() { return 0; }
    }

    public class AmountValueFormatter implements IValueFormatter {
        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            // Bar value labels are formatted by the shared currency helper, with 0 passed as its
            // second argument.
            return mExpenseCurrency.getFormattedAmount(value, 0);
        }
    }

    public class XAxisValueFormatter implements IAxisValueFormatter {
        /**
         * Indexed by Calendar.MONTH, which is zero-based, so January is index 0.
         */
        private String[] mValues = new String[] {
                "Jan", "Feb", "Mar", "Apr", "May", "Jun",
                "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
        };

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            Calendar calendar;
            // Monthly labels show only the month name; weekly labels add the day of the month from
            // the week's calendar, for example "Mar 14".
            if (mSharedPreferencesHelper.getCurrentGranularity().equals(INDEX_MONTH)) {
                calendar = Expense.monthIndexToCalendar(value);
                return mValues[calendar.get(Calendar.MONTH)];
            }
            calendar = Expense.weekIndexToCalendar(value);
            return mValues[calendar.get(Calendar.MONTH)] + " " + calendar.get(Calendar.DATE);
        }

        @Override
        public int getDecimalDigits() { return 0; }
    }
}
