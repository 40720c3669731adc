/*
 * Checks the main screen built by MainActivity. It covers the bar chart of sums per month or week
 * above the sample expenses, the pie chart a tapped bar opens, and the category trends chart with
 * its points and average lines. It also checks the default interval, currencies and rates of a
 * first start. Chart data is read back from the MPAndroidChart views, and taps are placed from
 * their layout, whose plot area spans 10% to 90% of each side.
 */
package cbin.expensechart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.widget.GridView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class MainActivityTest extends AppTestBase {

    private BarChart barChart() {
        return (BarChart) activity.findViewById(R.id.expense_bar_chart);
    }

    /** The bars as "x=y". */
    private List<String> bars() {
        List<String> bars = new ArrayList<>();
        BarData data = barChart().getData();
        // Reads only the first data set; x is cast to int, so a bar reads as "index=sum".
        for (int i = 0; i < data.getDataSetByIndex(0).getEntryCount(); i++) {
            Entry entry = data.getDataSetByIndex(0).getEntryForIndex(i);
            bars.add((int) entry.getX() + "=" + entry.getY());
        }
        return bars;
    }

    /** Adds a Cafe expense in the month of Sample 3, and starts the app again to show it. */
    private void addCoffeeBesideSample3() throws Exception {
        // A copy, so that the new expense and Sample 3 don't share one mutable Calendar.
        Calendar calendar = (Calendar) database().getUnfilteredExpenseList().get(2).getCalendar().clone();
        database().addExpense(new Expense(calendar, new ExpenseCategory("Cafe"), "Coffee", 100, "USD"));
        restart();
    }

    @Test
    public void firstStartShowsTheMonthlyChartAboveTheSampleExpenses() {
        start();
        assertEquals("Expense Chart", activity.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Sample 1 $684.56", "Sample 2 $824.68", "Sample 3 $704.62"), rows());
        List<Expense> expenses = database().getUnfilteredExpenseList();
        // Each sample lies in its own month, so there is one bar per sample at its month index.
        assertEquals(Arrays.asList((int) expenses.get(0).getMonthIndex() + "=684.56",
                (int) expenses.get(1).getMonthIndex() + "=824.68", (int) expenses.get(2).getMonthIndex() + "=704.62"), bars());
        // The overlay starts fully transparent.
        assertEquals(0, ((ColorDrawable) activity.findViewById(R.id.main_overlay).getBackground()).getAlpha());

        assertEquals(DateInterval.DEFAULT_INTERVAL_NAME, database().getActiveDateInterval().getName());
        ExpenseCurrency currency = ExpenseCurrency.getInstance(activity);
        assertEquals("USD", currency.getInputCurrency());
        assertEquals("USD", currency.getDisplayCurrency());
        assertEquals(Arrays.asList("USD - American Dollar"), currency.getActiveCurrencyDisplayNames());
        assertEquals(0.9391, ExchangeRateDatabase.getInstance(activity).getExchangeRate("EUR").getRate(), 0);
        // Logged before the samples were added
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.equals("db_size size=0")));
    }

    @Test
    public void switchesTheChartBetweenMonthsAndWeeks() {
        start();
        // The menu item toggles the granularity; pressing it again returns to months.
        menu(R.id.menu_item_granularity);
        List<Expense> expenses = database().getUnfilteredExpenseList();
        assertEquals(Arrays.asList((int) expenses.get(0).getWeekIndex() + "=684.56",
                (int) expenses.get(1).getWeekIndex() + "=824.68", (int) expenses.get(2).getWeekIndex() + "=704.62"), bars());
        menu(R.id.menu_item_granularity);
        assertEquals((int) expenses.get(0).getMonthIndex() + "=684.56", bars().get(0));
    }

    @Test
    public void aTappedBarShowsThatMonthsPieChartUntilBack() throws Exception {
        start();
        addCoffeeBesideSample3();
        BarChart bars = barChart();
        // The stand-in spreads the x range [min - 0.5, max + 0.5] over 80% of the width from 10%
        float lastBarX = bars.getWidth() * (0.1f + 2.5f / 3 * 0.8f);
        tap(bars, lastBarX, bars.getHeight() / 2f);

        PieChart pie = (PieChart) activity.findViewById(R.id.expense_pie_chart);
        // The 704.62 of Sample 3 plus the 100 of Coffee.
        assertEquals(804.62f, pie.getData().getYValueSum(), 0.01f);
        assertEquals(Arrays.asList("Sample 3 $704.62", "Coffee $100.00"), rows());
        // Slices run clockwise from the top in the order of their sums: Other, then Cafe. A tap
        // just left of the top, in the ring, lands on the last one.
        float radius = 0.4f * Math.min(pie.getWidth(), pie.getHeight());
        tap(pie, pie.getWidth() / 2f - radius * 0.1f, pie.getHeight() / 2f - radius * 0.8f);
        // The picked slice comes first, then the rest as Others, rounded to whole dollars: 704.62
        // shows as $705.
        assertEquals("Cafe: $100\nOthers: $705", pie.getDescription().getText());
        // A corner tap misses the pie and clears the description.
        tap(pie, 1, 1);
        assertEquals("", pie.getDescription().getText());

        activity.onBackPressed();
        idle();
        // Back restores all three bars and four rows.
        assertEquals(3, bars().size());
        assertEquals(4, rows().size());
    }

    @Test
    public void pickedCategoriesShowTheirTrendsAndOnlyTheirExpenses() throws Exception {
        start();
        // Two Leisure days 25 days apart, long before the Coffee
        Calendar firstLeisureDay = new GregorianCalendar(2025, Calendar.SEPTEMBER, 5);
        database().addExpense(new Expense((Calendar) firstLeisureDay.clone(), new ExpenseCategory("Leisure"), "Cinema", 35, "USD"));
        database().addExpense(new Expense(new GregorianCalendar(2025, Calendar.SEPTEMBER, 30), new ExpenseCategory("Leisure"), "Concert", 74, "USD"));
        addCoffeeBesideSample3();
        menu(R.id.menu_item_categories);
        GridView grid = (GridView) dialog().findViewById(R.id.grid_view);
        // Cells 0, 1 and 3 are Cafe, Dining and Leisure, as the legends below show.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        grid.performItemClick(grid.getChildAt(3), 3, 0);
        click(dialog(), DialogInterface.BUTTON_POSITIVE);

        // The samples are in none of the picked categories, so only these three rows remain.
        assertEquals(Arrays.asList("Cinema $35.00", "Concert $74.00", "Coffee $100.00"), rows());
        CombinedChart trends = (CombinedChart) activity.findViewById(R.id.category_trends_combined_chart);
        // Dining has no expenses: only Cafe's and Leisure's points and average lines are drawn
        assertEquals(4, trends.getData().getDataSetCount());
        LegendEntry[] legend = trends.getLegend().getEntries();
        assertEquals(2, legend.length);
        assertEquals("Cafe", legend[0].label);
        assertEquals("Leisure", legend[1].label);
        // The x range starts half of Leisure's average gap, 12.5 days, before its first day
        assertEquals(firstLeisureDay.getTimeInMillis() - 12.5 * 24 * 60 * 60 * 1000, trends.getData().getXMin(), 1e6);

        // The Coffee moved to Dining: the legend follows
        click(row(2).findViewById(R.id.expense_item_category_icon));
        GridView categories = (GridView) dialog().findViewById(R.id.grid_view);
        // Cell 1 is Dining; with Cafe now empty, its legend entry gives way to Dining's.
        categories.performItemClick(categories.getChildAt(1), 1, 0);
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        legend = trends.getLegend().getEntries();
        assertEquals(2, legend.length);
        assertEquals("Dining", legend[0].label);
        assertEquals("Leisure", legend[1].label);

        activity.onBackPressed();
        idle();
        // Back shows all six expenses again: the three samples, Cinema, Concert and Coffee.
        assertEquals(6, rows().size());
    }

    @Test
    public void theTrendsAverageCountsWholeDaysAcrossTheChangeToSummerTime() throws Exception {
        TimeZone defaultZone = TimeZone.getDefault();
        // Clocks go forward on March 9, 2025 there: the midnights of March 9 and 10 are 23 hours apart
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            start();
            // Leisure expenses of 10, 20, 30 and 40 on these days.
            int[] days = {1, 4, 9, 10};
            for (int i = 0; i < days.length; i++) {
                database().addExpense(new Expense(new GregorianCalendar(2025, Calendar.MARCH, days[i]),
                        new ExpenseCategory("Leisure"), "Game", 10 * (i + 1), "USD"));
            }
            // Restarting loads the new expenses into the screen.
            restart();
            menu(R.id.menu_item_categories);
            GridView grid = (GridView) dialog().findViewById(R.id.grid_view);
            // Cell 3 is Leisure.
            grid.performItemClick(grid.getChildAt(3), 3, 0);
            click(dialog(), DialogInterface.BUTTON_POSITIVE);

            LineData averages = ((CombinedChart) activity.findViewById(R.id.category_trends_combined_chart)).getData().getLineData();
            // 10 + 20 + 30 over the eight days from March 1 to 9, and 30 + 40 over March 9 to 10
            assertEquals(7.5f, averages.getYMin(), 1e-4f);
            // Counting hours instead, the 23 hours from March 9 to 10 would give 70 / (23 / 24) ≈
            // 73.04 rather than 70.
            assertEquals(70f, averages.getYMax(), 1e-4f);
        } finally {
            // Restored so that later tests use the default zone.
            TimeZone.setDefault(defaultZone);
        }
    }
}
