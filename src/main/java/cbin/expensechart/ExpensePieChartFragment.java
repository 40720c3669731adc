/*
 * Shows a pie chart of spending per category for the expenses the database returns for one
 * Calendar given at creation. newInstance stores that Calendar in the arguments, and onCreateView
 * reads it back, styles the chart and legend, then calls refreshExpensePieChart. The refresh sums
 * amounts per category, orders the categories by descending sum and turns each one into a slice.
 * The total of all slices is kept in mYValueSum, which the slice label formatter and the selection
 * handler both read. The host activity must implement OnPieChartResumeListener, because onResume
 * calls it.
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
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ExpensePieChartFragment extends Fragment implements OnChartValueSelectedListener {
    public interface OnPieChartResumeListener {
        void onPieChartResume();
    }
    /**
     * Assigned only in onAttach, and only when the context is an Activity.
     */
    OnPieChartResumeListener mCallback;

    private static final String TAG = "cbin.logging";
    private static final String ARG_CALENDAR = "calendar";
    private Calendar mCalendar;
    private PieChart mPieChart;
    /**
     * Written by refreshExpensePieChart only when there are expenses; PieChartValueFormatter and
     * onValueSelected divide by or subtract from it.
     */
    private float mYValueSum;
    private ExpenseCurrency mExpenseCurrency;

    public static ExpensePieChartFragment newInstance(Calendar calendar) {
        Bundle args = new Bundle();
        // Keeping the Calendar in the arguments lets it come back when the framework recreates the
        // fragment.
        args.putSerializable(ARG_CALENDAR, calendar);

        ExpensePieChartFragment fragment = new ExpensePieChartFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            try {
                mCallback = (OnPieChartResumeListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement OnPieChartResumeListener");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mExpenseCurrency = ExpenseCurrency.getInstance(getContext());
        View rootView = inflater.inflate(R.layout.expense_pie_chart_fragment, container, false);
        // This must be read before refreshExpensePieChart at the end of this method, which queries
        // the database with it.
        mCalendar = (Calendar) getArguments().getSerializable(ARG_CALENDAR);
        mPieChart = (PieChart) rootView.findViewById(R.id.expense_pie_chart);

        Description description = mPieChart.getDescription();
        description.setTextColor(getResources().getColor(R.color.textColorDarker));
        // The description stays empty until a slice is selected, and onValueSelected fills it in.
        description.setText("");
        description.setXOffset(-30);
        description.setYOffset(-5);
        description.setTextSize(12f);
        description.setTextColor(getResources().getColor(R.color.textColorDarker));
        mPieChart.setNoDataTextColor(getResources().getColor(R.color.textColorDarker));
        mPieChart.setNoDataText("Unable to find expense items for the selected month");
        mPieChart.setHoleRadius(28f);
        mPieChart.setTransparentCircleRadius(34f);
        // Slice labels are off; the category names appear only in the legend.
        mPieChart.setDrawEntryLabels(false);
        mPieChart.setEntryLabelColor(getResources().getColor(R.color.textColorDarker));
        mPieChart.setEntryLabelTextSize(12f);

        mPieChart.setOnChartValueSelectedListener(this);
        mPieChart.setExtraBottomOffset(5f); // Setting a minimum
        // The extra right offset leaves room for the vertical legend placed at the top right.
        mPieChart.setExtraRightOffset(25f);

        Legend legend = mPieChart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setOrientation(Legend.LegendOrientation.VERTICAL);
        legend.setDrawInside(false);
        legend.setYEntrySpace(0f);
        legend.setYOffset(0f);
        legend.setTextSize(12f);
        legend.setTextColor(getResources().getColor(R.color.textColorDarker));

        refreshExpensePieChart();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mCallback.onPieChartResume();
    }

    public void refreshExpensePieChart() {
        Log.d(TAG, "refreshExpensePieChart() in ExpensePieChartFragment");
        List<PieEntry> pieEntries = new ArrayList<>();
        ExpenseDatabase expenseDatabase = ExpenseDatabase.getInstance(getActivity());
        List<Expense> expenseList = expenseDatabase.getFilteredCalendarExpenseList(mCalendar);

        // With no expenses the data is set to null, so the chart shows the no-data text instead of
        // leaving the previous slices.
        if (expenseList.size() == 0) {
            mPieChart.setData(null);
            mPieChart.invalidate();
        } else {
            // <CategoryName, CategorySum>
            HashMap<String, Double> categorySpending = new HashMap<>();
            for (Expense expense : expenseList) {
                String category = expense.getExpenseCategory().getCategory();
                double expenseAmount = expense.getAmount();

                if (categorySpending.containsKey(category)) {
                    categorySpending.put(category, categorySpending.get(category)+expenseAmount);
                } else {
                    categorySpending.put(category, expenseAmount);
                }
            }

            // Convert the HashMap to a new HashMap<Double, List<String>>
            // This is done to make sorting the category sums with the corresponding
            // category names easier.
            HashMap<Double, List<String>> reverseCategoryMap = new HashMap<>();
            // The map is inverted so the sums can be sorted; categories with equal sums share one
            // list and none is lost. Example: Food 20, Rent 50 and Gas 20 become {50: [Rent], 20:
            // [Food, Gas]}.
            for (String categoryName : categorySpending.keySet()) {
                double categorySum = categorySpending.get(categoryName);
                if (reverseCategoryMap.containsKey(categorySum)) {
                    List<String> categoryList = reverseCategoryMap.get(categorySum);
                    categoryList.add(categoryName);
                    reverseCategoryMap.put(categorySum, categoryList);
                } else {
                    List<String> categoryList = new ArrayList<>();
                    categoryList.add(categoryName);
                    reverseCategoryMap.put(categorySum, categoryList);
                }
            }

            List<Double> sortedCategorySums = new ArrayList(reverseCategoryMap.keySet());
            // Sorting in descending order puts the largest slice first; tied categories keep the
            // order of their list, which follows HashMap iteration.
            Collections.sort(sortedCategorySums, Collections.reverseOrder());

            for (double amount: sortedCategorySums) {
                List<String> categoryList = reverseCategoryMap.get(amount);
                for (String category: categoryList) {
                    PieEntry pieEntry = new PieEntry((float) amount, category);
                    pieEntry.setLabel(category);
                    pieEntries.add(pieEntry);
                }
            }

            PieDataSet pieDataSet = new PieDataSet(pieEntries, "");
            // The category colours are cycled with an alpha of 130 out of 255.
            pieDataSet.setColors(ExpenseCategory.categoryColors, 130);
            pieDataSet.setSliceSpace(1f);

            PieData pieData = new PieData(pieDataSet);
            // The total is captured here because the formatter attached next divides each value by
            // it.
            mYValueSum = pieData.getYValueSum();

            pieData.setValueTextSize(12f);
            pieData.setValueFormatter(new PieChartValueFormatter());
            pieData.setValueTextColor(getResources().getColor(R.color.textColorDarker));

            mPieChart.setData(pieData);
            mPieChart.invalidate();
            mPieChart.animateX(1200, Easing.EasingOption.EaseOutSine);
        }
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        // The pattern groups thousands with commas and prints no decimals, so 1234.6 is shown as
        // "1,235".
        DecimalFormat format = new DecimalFormat("###,###,##0");

        PieEntry pieEntry = (PieEntry) e;
        String categoryName = pieEntry.getLabel();

        // Others is the total minus the selected slice; for a total of 100 and a selected slice of
        // 30 it reads "Others: $70".
        mPieChart.getDescription().setText(categoryName + ": $" +
                format.format((e.getY())) + "\n" + "Others: $" +
                format.format(mYValueSum-e.getY()));
    }

    @Override
    public void onNothingSelected() {
        mPieChart.getDescription().setText("");
    }

    public class PieChartValueFormatter implements IValueFormatter {
        protected DecimalFormat mFormat;

        public PieChartValueFormatter() {
            mFormat = new DecimalFormat("###,###,##0");
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            // Slices under 3 percent of the total get no value label, so a value of 2 out of 100
            // (ratio 0.02) prints "".
            float ratio = value/mYValueSum;
            if (ratio<0.03) {
                return "";
            }
            return mExpenseCurrency.getFormattedAmount(value, 0);
        }
    }

}
