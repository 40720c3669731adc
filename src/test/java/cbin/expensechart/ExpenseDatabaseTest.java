/*
 * Checks the database's filtered lists against expenses dated in 2020: an active date interval, a
 * month or week slice, and a set of categories. Each test stores one-dollar expenses labelled by
 * date and compares the labels of the filtered list, in order.
 */
package cbin.expensechart;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class ExpenseDatabaseTest extends AppTestBase {

    /**
     * Minutes, seconds and milliseconds are zeroed so that two calls with the same arguments give
     * equal times.
     */
    private static Calendar calendar(int month, int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2020, month, day, hour, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /** Stores an expense labelled with its month/day, e.g. "3/10". */
    private Expense add(int month, int day, int hour, String category) {
        // Calendar months count from 0, hence month + 1: MARCH and day 10 give "3/10".
        Expense expense = new Expense(calendar(month, day, hour), new ExpenseCategory(category),
                (month + 1) + "/" + day, 1, "USD");
        database().addExpense(expense);
        return expense;
    }

    private static List<String> labels(List<Expense> expenses) {
        List<String> labels = new ArrayList<>();
        for (Expense expense : expenses) {
            labels.add(expense.getLabel());
        }
        return labels;
    }

    /**
     * Adds the interval and makes it active; a null end leaves it open, as below.
     */
    private void activate(Calendar start, Calendar end) {
        DateInterval interval = new DateInterval("2020", start, end);
        database().addDateInterval(interval);
        database().setActiveDateInterval(interval);
    }

    @Test
    public void aFiniteIntervalHoldsItsWholeFirstAndLastDays() {
        start();
        add(Calendar.MARCH, 4, 23, "Cafe");
        add(Calendar.MARCH, 5, 0, "Cafe");
        add(Calendar.MARCH, 10, 23, "Cafe");
        add(Calendar.MARCH, 11, 0, "Cafe");
        // The start at 15:00 and the end at 09:00 are widened to whole days. The expenses at 00:00
        // of the first day and 23:00 of the last are kept, and those an hour outside are dropped.
        activate(calendar(Calendar.MARCH, 5, 15), calendar(Calendar.MARCH, 10, 9));
        assertEquals(Arrays.asList("3/5", "3/10"), labels(database().getFilteredExpenseList()));
    }

    @Test
    public void aMonthOrWeekSliceEndsAtTheNextOneOrAtTheMonthsEnd() {
        start();
        add(Calendar.JANUARY, 14, 12, "Cafe");
        Expense jan21 = add(Calendar.JANUARY, 21, 12, "Cafe");
        Expense jan22 = add(Calendar.JANUARY, 22, 12, "Cafe");
        add(Calendar.JANUARY, 31, 12, "Cafe");
        add(Calendar.FEBRUARY, 1, 12, "Cafe");

        // The January slice holds all four January expenses, from the 14th to the 31st, but not
        // the one on February 1.
        assertEquals(Arrays.asList("1/14", "1/21", "1/22", "1/31"), labels(database()
                .getFilteredCalendarExpenseList(Expense.monthIndexToCalendar(jan21.getMonthIndex()))));
        // From here on the slices are weeks.
        SharedPreferencesHelper.getInstance(activity).switchCurrentGranularity();
        // Weeks follow the day of the month, not the weekday. The 21st and 22nd, a Tuesday and a
        // Wednesday in 2020, land in different slices, and the 14th is outside too.
        assertEquals(Arrays.asList("1/21"), labels(database()
                .getFilteredCalendarExpenseList(Expense.weekIndexToCalendar(jan21.getWeekIndex()))));
        // The fourth week runs to the end of the month
        assertEquals(Arrays.asList("1/22", "1/31"), labels(database()
                .getFilteredCalendarExpenseList(Expense.weekIndexToCalendar(jan22.getWeekIndex()))));
    }

    @Test
    public void categoriesAreFilteredWithinTheActiveInterval() {
        start();
        add(Calendar.JANUARY, 1, 12, "Cafe");
        add(Calendar.MARCH, 1, 12, "Cafe");
        add(Calendar.MARCH, 2, 12, "Dining");
        add(Calendar.MARCH, 3, 12, "Groceries");
        List<String> categories = Arrays.asList("Cafe", "Dining");
        // No interval was set, so the January expense counts; Groceries is not picked.
        assertEquals(Arrays.asList("1/1", "3/1", "3/2"), labels(database().getFilteredCategoryListExpenses(categories)));
        // Starting from February 1 with no end drops the January expense.
        activate(calendar(Calendar.FEBRUARY, 1, 0), null);
        assertEquals(Arrays.asList("3/1", "3/2"), labels(database().getFilteredCategoryListExpenses(categories)));
    }
}
