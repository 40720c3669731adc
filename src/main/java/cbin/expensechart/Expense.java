/*
 * Holds one expense (identity, date, category, label, amount and currency) and converts its date
 * into float indices for charting, into strings for display and CSV, and to and from an Android
 * Bundle. The month and week indices turn a date into one number per bucket. The static ToCalendar
 * methods map an index back to the first day of its bucket at midnight. The Bundle helpers write
 * and read the same ARG_ keys, and reading rebuilds the category by name, so that name must be
 * registered in ExpenseCategory.
 */
package cbin.expensechart;

import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class Expense {

    private UUID mUUID;
    /**
     * Stored by reference, not copied, so a caller that later changes the Calendar it passed in
     * also changes this expense's date.
     */
    private Calendar mCalendar;
    private ExpenseCategory mExpenseCategory;
    private String mLabel;
    private double amount;
    private String mCurrency;
    private static final String TAG = "cbin.logging";

    public static final String ARG_UUID = "uuid";
    public static final String ARG_CALENDAR = "calendar";
    public static final String ARG_CATEGORY = "category";
    public static final String ARG_LABEL = "label";
    public static final String ARG_AMOUNT = "amount";
    public static final String ARG_CURRENCY = "currency";

    public UUID getUUID() {
        return mUUID;
    }

    public Calendar getCalendar() { return mCalendar; }
    public void setCalendar(Calendar calendar) {
        mCalendar = calendar;
    }

    public ExpenseCategory getExpenseCategory() {
        return mExpenseCategory;
    }
    public void setExpenseCategory(ExpenseCategory expenseCategory) {
        mExpenseCategory = expenseCategory;
    }

    public String getLabel() {
        return mLabel;
    }
    public void setLabel(String label) {
        mLabel = label;
    }
    public boolean hasLabel() {
        // A label equal to the category name counts as no label, just like an empty one.
        if (mLabel.length() == 0 || mExpenseCategory.getCategory().equals(mLabel)) {
            return false;
        } else {
            return true;
        }
    }

    public double getAmount() { return amount; }
    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getCurrency() { return mCurrency; }
    public void setCurrency(String currency) { mCurrency = currency; }

    public Date getDate() {
        return mCalendar.getTime();
    }
    public Calendar getCalendarMidnight() {
        // Works on a fresh Calendar so the expense's own date is not truncated; the result is the
        // start of the same day in the default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(this.getCalendar().getTime());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    // Functions to convert Calendar date to a float

    // A month index is the number of months counted as YEAR*12 + MONTH. It
    // can be used as an x-value for the graph.
    public float getMonthIndex() {
        // Calendar.MONTH is zero-based, so March (2) in year 5 gives 5*12 + 2 = 62.
        float monthIndex = getCalendar().get(Calendar.MONTH) + getCalendar().get(Calendar.YEAR)*12;
        return monthIndex;
    }
    // Take a month index and return a Calendar object
    public static Calendar monthIndexToCalendar(float monthIndex) {
        // The cast drops any fraction, so 62.7 acts as 62. Then 62 % 12 = 2 is the month and (62 -
        // 2) / 12 = 5 is the year, which reverses getMonthIndex.
        int monthIndexInt = (int) monthIndex;
        int monthInt = monthIndexInt%12;
        int yearInt = (monthIndexInt-monthInt)/12;
        Calendar calendar = Calendar.getInstance();
        calendar.set(yearInt, monthInt, 1, 0, 0, 0);
        // set(year, month, day, h, m, s) leaves the milliseconds that getInstance took from the
        // current time, hence this reset.
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    // A week index counts 4 weeks per month and 48 weeks per year; days 29
    // and later belong to the fourth week of the month
    public float getWeekIndex() {
        float weekIndex = getCalendar().get(Calendar.MONTH)*4 + getCalendar().get(Calendar.YEAR)*48;
        int numberOfWeek = 0;
        // Days 1-7 give week 0, 8-14 week 1, 15-21 week 2 and 22 onward week 3. For example, day
        // 30 of MONTH 5 in year 2 gives 2*48 + 5*4 + 3 = 119.
        if (getCalendar().get(Calendar.DAY_OF_MONTH) >= 29) {
            numberOfWeek = 3;
        } else {
            numberOfWeek = (getCalendar().get(Calendar.DAY_OF_MONTH) - 1) / 7;
        }
        weekIndex = weekIndex + numberOfWeek;
        return weekIndex;
    }
    public static Calendar weekIndexToCalendar(float weekIndex) {
        int weekIndexInt = (int) weekIndex;
        // Reversing 119: 119 / 48 = 2 is the year and 119 % 48 = 23 the week of the year. That
        // gives month 23 / 4 = 5 and week 23 % 4 = 3, so the date is day 3*7 + 1 = 22.
        int yearInt = weekIndexInt/48;
        int weekOfYear = weekIndexInt%48;
        int monthInt = weekOfYear/4;
        int numberOfWeek = weekOfYear%4;
        int dayOfMonth = numberOfWeek*7 + 1;
        Calendar calendar = Calendar.getInstance();
        calendar.set(yearInt, monthInt, dayOfMonth, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public Expense(Calendar cal, ExpenseCategory category, String label, double amount, String currency) {
        // A new expense gets a random UUID; the other constructor keeps a given one, so a Bundle
        // round trip keeps the same identity.
        mUUID = UUID.randomUUID();
        mCalendar = cal;
        mExpenseCategory = category;
        mLabel = label;
        this.amount = amount;
        mCurrency = currency;
    }

    public Expense(UUID uuid, Calendar cal, ExpenseCategory category, String label, double amount, String currency) {
        mUUID = uuid;
        mCalendar = cal;
        mExpenseCategory = category;
        mLabel = label;
        this.amount = amount;
        mCurrency = currency;
    }

    public static Bundle expenseToBundle(Expense expense) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_UUID, expense.getUUID());
        args.putSerializable(ARG_CALENDAR, expense.getCalendar());
        // Only the category name goes into the Bundle; bundleToExpense rebuilds the object, and
        // with it the icon lookup, from that name.
        args.putString(ARG_CATEGORY, expense.getExpenseCategory().getCategory());
        args.putString(ARG_LABEL, expense.getLabel());
        args.putDouble(ARG_AMOUNT, expense.getAmount());
        args.putString(ARG_CURRENCY, expense.getCurrency());
        return args;
    }

    public static Expense bundleToExpense(Bundle args) {
        // Get UUID and calendar
        UUID uuid = (UUID) args.getSerializable(ARG_UUID);
        Calendar calendar = (Calendar) args.getSerializable(ARG_CALENDAR);
        // The ExpenseCategory constructor throws IllegalArgumentException if the name is no longer
        // registered.
        ExpenseCategory category = new ExpenseCategory(args.getString(ARG_CATEGORY));
        String label = args.getString(ARG_LABEL);
        double amount = args.getDouble(ARG_AMOUNT);
        String currency = args.getString(ARG_CURRENCY);
        return new Expense(uuid, calendar, category, label, amount, currency);
    }

    public boolean onSameDayAs(Expense compareExpense) {
        // Formatting both dates as yyyyMMdd in the default time zone compares calendar days and
        // ignores the time of day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Calendar calendar1 = getCalendar();
        String dateString1 = sdf.format(calendar1.getTime());
        Calendar calendar2 = compareExpense.getCalendar();
        String dateString2 = sdf.format(calendar2.getTime());
        if (dateString1.equals(dateString2)) {
            return true;
        } else {
            return false;
        }
    }

    public String getFormattedDateString() {
        // This MM/dd/yyyy form is also what ExpenseCSVHelper writes and parses back.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        String returnString = sdf.format(getCalendar().getTime());
        return returnString;
    }

    @Override
    public String toString() {
        return "Date: " + getFormattedDateString() + " --- Category: " + getExpenseCategory().getCategory() + " --- Label: " + getLabel() + " --- Amount: " + getAmount() + " --- Currency: " + getCurrency();
    }
}
