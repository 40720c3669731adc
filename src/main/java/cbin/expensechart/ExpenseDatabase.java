/*
 * Stores expenses and date intervals in two SQLite tables, "expense" and "date_intervals", and
 * reads them back as objects. Every expense read passes through queryExpenses, which orders rows
 * by date and rewrites each result's amount and currency into the display currency supplied by
 * ExpenseCurrency. The filtered reads add date bounds taken from the active date interval, whose
 * UUID is kept in SharedPreferences, and may narrow them further to one month or week-like bucket.
 * Dates are stored as epoch milliseconds, and bounds are bound as their decimal strings. An active
 * interval must have been stored, as initializeDateIntervalDatabase does, before any filtered
 * read.
 */
package cbin.expensechart;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cbin.expensechart.database.DateIntervalCursorWrapper;
import cbin.expensechart.database.ExpenseCursorWrapper;
import cbin.expensechart.database.ExpenseDbHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Singleton Pattern.
 * ExpenseDatabase is responsible for all interactions with the backing ExpenseDbHelper SQLite database.
 * For example, to add an expense to the database call addExpense(expense).
 */
public class ExpenseDatabase {
    /* --------------------------------- Constants ------------------------------------------ */
    private static final String TAG = "cbin.logging";

    /* ----------------------------------- Member Variables ------------------------------------------ */
    private SQLiteDatabase mSQLiteDatabase;
    /**
     * Supplies the display currency and the conversion rate applied to every expense read.
     */
    private ExpenseCurrency mExpenseCurrency;
    private SharedPreferences mSharedPreferences;
    /**
     * Preference key holding the active interval's UUID as a string.
     */
    private String mActiveDateIntervalKey;
    /**
     * Supplies the current granularity, which decides how long a calendar bucket lasts in
     * getDateIntervalRangeString.
     */
    private SharedPreferencesHelper mSharedPreferencesHelper;

    /* ------------------------------------- Lifecycle Methods --------------------------------------------- */
    private static ExpenseDatabase ourInstance;

    /**
     * Singleton Pattern
     */
    public static ExpenseDatabase getInstance(Context context) {
        // The first call builds the instance; later calls return it and ignore their context.
        if (ourInstance == null) {
            ourInstance = new ExpenseDatabase(context);
        }
        return ourInstance;
    }

    private ExpenseDatabase(Context context) {
        Context context_application = context.getApplicationContext();
        // The writable database is opened once here and kept for the lifetime of the singleton.
        mSQLiteDatabase = new ExpenseDbHelper(context_application).getWritableDatabase();
        mExpenseCurrency = ExpenseCurrency.getInstance(context_application);
        mSharedPreferences = context_application.getSharedPreferences(
                context_application.getString(R.string.preference_file_key),
                Context.MODE_PRIVATE);
        mActiveDateIntervalKey = context_application.getString(R.string.active_date_interval);
        mSharedPreferencesHelper = SharedPreferencesHelper.getInstance(context_application);
    }

    /* ------------------------------------- Public Methods -------------------------------------------- */
    public void addExpense(Expense expense) {
        // The row's _id is the expense's UUID string, so update and delete can find it again.
        ContentValues contentValues = getContentValues(expense);
        mSQLiteDatabase.insert("expense", null, contentValues);
    }

    public void updateExpense(Expense expense) {
        String uuidString = expense.getUUID().toString();
        ContentValues contentValues = getContentValues(expense);

        // Matches on _id only; if no row has that id, nothing changes and nothing is inserted.
        mSQLiteDatabase.update("expense",
                contentValues,
                "_id = ?",
                new String[]{uuidString});
    }

    public void deleteExpense(Expense expense) {
        ContentValues contentValues = getContentValues(expense);
        // This equals expense.getUUID().toString(); the other values are built but not used.
        String expenseUUIDString = contentValues.get("_id").toString();
        mSQLiteDatabase.delete("expense",
                "_id = ?",
                new String[]{expenseUUIDString});
    }

    public boolean isExpenseListEmpty() {
        // Counts only expenses inside the active interval, and runs the full query and conversion
        // to do it.
        return getFilteredExpenseList().size() == 0;
    }

    /**
     * A null whereClause returns every row; each "?" is bound in order from whereArgs.
     */
    public List<Expense> queryExpenses(String whereClause, String [] whereArgs) {
        Cursor cursor = mSQLiteDatabase.query(
                "expense",
                null, // Columns - null selects all columns
                whereClause,
                whereArgs,
                null, // groupBy
                null, // having
                "date ASC" //orderBy
        );
        ExpenseCursorWrapper expenseCursorWrapper = new ExpenseCursorWrapper(cursor);
        List<Expense> expenseList = new ArrayList<>();
        try {
            // On an empty cursor moveToFirst leaves isAfterLast true, so the loop is skipped and
            // the list stays empty.
            expenseCursorWrapper.moveToFirst();
            while (!expenseCursorWrapper.isAfterLast()) {
                expenseList.add(expenseCursorWrapper.getExpense());
                expenseCursorWrapper.moveToNext();
            }
        } finally {
            // Closing in finally frees the cursor even if building an Expense throws.
            expenseCursorWrapper.close();
        }
        // Callers get amounts in the display currency, not as stored.
        return convertExpenseCurrencies(expenseList);
    }

    public List<Expense> getUnfilteredExpenseList() {
        return queryExpenses(null, null);
    }

    public List<Expense> getFilteredExpenseList() {
        return getFilteredCalendarExpenseList(null);
    }

    /**
     * With a null calendar only the active interval bounds the query; otherwise the result is the
     * overlap of the interval and the bucket starting at calendar.
     */
    public List<Expense> getFilteredCalendarExpenseList(Calendar calendar) {
        Log.d(TAG, "getFilteredExpenseList() in ExpenseDatabase");
        List<Expense> expenseList;
        String startDate;
        String endDate;
        // Get the date range to query
        String[] dateStringArray = getDateIntervalRangeString(calendar);
        // startDate is null only for the default interval with no calendar; a calendar always
        // supplies both bounds.
        startDate = dateStringArray[0];
        endDate = dateStringArray[1];


        // startDate should only be null if this is the default interval.
        // endDate should only be null if this does not currently have an end date.
        if (startDate == null) { // Handle the default interval all expenses
            expenseList = queryExpenses(null, null);
        } else {
            String whereClause;
            String whereArgs[];
            if (endDate == null) {
                // If endDate is null then this is a currently active date interval
                whereClause = "date >= ?";
                whereArgs = new String[]{startDate};
            } else {
                // The lower bound is inclusive and the upper exclusive; for a finite interval the
                // upper bound is the midnight after the end day, so the whole end day is included.
                whereClause = "date >= ? AND date < ?";
                whereArgs = new String[]{startDate, endDate};
            }
            expenseList = queryExpenses(whereClause, whereArgs);
        }
        return expenseList;
    }

    public List<Expense> getFilteredCategoryExpenses(String category){
        List<String> categories = new ArrayList<>();
        categories.add(category);
        // Wraps the single category so both methods share one query builder.
        return getFilteredCategoryListExpenses(categories);
    }

    public List<Expense> getFilteredCategoryListExpenses(List<String> categoryList) {
        List<Expense> filteredExpenseList;
        List<String> whereArgList = new ArrayList<>();
        Log.d(TAG, "getFilteredCategoryListExpenses()");
        // Get the date range to query
        String[] dateStringArray = getDateIntervalRangeString(null);
        String startDate = dateStringArray[0];
        String endDate = dateStringArray[1];

        // Build the whereClause string
        if (categoryList.size() == 0) { // No categories given: return all expenses
            // An empty list returns every expense with no date filter, not even the active
            // interval.
            filteredExpenseList = queryExpenses(null, null);
        } else {
            // Example: ["Food", "Rent"] in an interval starting S with no end gives "(category = ?
            // OR category = ?) AND date >= ?" with args [Food, Rent, S]; the parentheses make the
            // date test apply to every category.
            String whereClause = "(";
            for (int i = 0; i < categoryList.size(); i++) { // Handle each category in the category list
                // Add in the category portion of the query
                whereClause += "category = ?";
                if (i < categoryList.size() - 1) { //If there is another category to search, use an OR
                    whereClause += " OR ";
                }
                whereArgList.add(categoryList.get(i));
            }
            whereClause += ")";
            // Add in the date range portion of the query
            if (startDate != null) {
                if (endDate == null) { // There is no ending date boundary!
                    whereClause += " AND date >= ?";
                    whereArgList.add(startDate);
                } else { // There is an ending date boundary
                    whereClause += " AND date >= ? AND date < ?";
                    whereArgList.add(startDate);
                    whereArgList.add(endDate);
                }
            }

            // Arguments were added in the same order as their placeholders, which binding
            // requires.
            String[] whereArgs = whereArgList.toArray(new String[0]);
            filteredExpenseList = queryExpenses(whereClause, whereArgs);
        }

        return filteredExpenseList;
    }

    // Convert the interval date range from long to string
    private String[] getDateIntervalRangeString(Calendar ci) {
        // Returns {start, end} as millisecond strings, with null meaning no bound on that side.
        DateInterval activeDateInterval = getActiveDateInterval();
        Long startDateLong = activeDateInterval.getStartCalendarMidnight().getTime().getTime();
        Long endDateLong = null;
        // Only a finite interval gets an upper bound.
        if (activeDateInterval.isFinite()) {
            endDateLong = activeDateInterval.getEndCalendarNextDayMidnight().getTime().getTime();
        }
        // The default interval's stored start is epoch 0, but it is treated as having no lower
        // bound at all.
        if (activeDateInterval.isDefaultInterval()) { // The default interval has no start boundary
            startDateLong = null;
        }
        if (ci != null) {
            Calendar ciStart = ci;
            // ciEnd is a copy, so advancing it leaves the caller's calendar unchanged.
            Calendar ciEnd = Calendar.getInstance();
            ciEnd.setTime(ciStart.getTime());
            // Month granularity ends the bucket one month later. Otherwise buckets run seven days,
            // except that a start on day 22 or later ends at the first of next month: a start of
            // 15 March ends 22 March, and 22 March ends 1 April, so the last bucket absorbs the
            // rest of the month.
            if (mSharedPreferencesHelper.getCurrentGranularity().equals("index_month")) {
                ciEnd.add(Calendar.MONTH, 1);
            } else {
                if (ciStart.get(Calendar.DAY_OF_MONTH) >= 22) {
                    ciEnd.add(Calendar.MONTH, 1);
                    ciEnd.set(Calendar.DAY_OF_MONTH, 1);
                } else {
                    ciEnd.add(Calendar.DAY_OF_MONTH, 7);
                }
            }
            // Takes the later of the two starts and, below, the earlier of the two ends. Example:
            // interval from 10 March with no end and a bucket from 8 March gives start 10 March
            // and end 15 March.
            if (startDateLong == null) {
                startDateLong = ciStart.getTimeInMillis();
            } else {
                if (ciStart.getTimeInMillis() > startDateLong) {
                    startDateLong = ciStart.getTimeInMillis();
                }
            }

            if (endDateLong == null) {
                endDateLong = ciEnd.getTimeInMillis();
            } else {
                if (ciEnd.getTimeInMillis() < endDateLong) {
                    endDateLong = ciEnd.getTimeInMillis();
                }
            }
        }

        // Long values become plain decimal digit strings to match the millisecond date column.
        String startDateString = null;
        if (startDateLong != null) {
            startDateString = String.valueOf(startDateLong);
        }
        String endDateString = null;
        if (endDateLong != null) {
            endDateString = String.valueOf(endDateLong);
        }
        return new String[]{startDateString, endDateString};
    }

    public void printExpenseList() {
        List<Expense> expenseList = getFilteredExpenseList();
        for (Expense expense : expenseList) {
            Log.d(TAG, expense.toString());
        }
    }

    /**
     * Expense objects are changed in place; ones already in the display currency are left as they
     * are.
     */
    private List<Expense> convertExpenseCurrencies(List<Expense> expenseList) {
        String displayCurrency = mExpenseCurrency.getDisplayCurrency();
        for (Expense expense : expenseList) {
            if (!expense.getCurrency().equals(displayCurrency)) {
                // A rate is looked up for each converted expense; the amount becomes amount times
                // that rate.
                double convertedAmount = mExpenseCurrency.exchangeAmount(expense.getCurrency(),
                        displayCurrency,
                        expense.getAmount());
                expense.setAmount(convertedAmount);
                expense.setCurrency(displayCurrency);
            }
        }
        return expenseList;
    }

    /* ------------------------------------- Private Methods ----------------------------------------------*/
    private static ContentValues getContentValues(Expense expense) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("_id", expense.getUUID().toString());
        // Stored as epoch milliseconds, the same unit as the query bounds.
        contentValues.put("date", expense.getDate().getTime());
        contentValues.put("category",
                expense.getExpenseCategory().getCategory());
        contentValues.put("label", expense.getLabel());
        contentValues.put("amount", expense.getAmount());
        contentValues.put("currency", expense.getCurrency());
        return contentValues;
    }

    /******************************* DateInterval-Specific Methods **************************************************/

    public void addDateInterval(DateInterval dateInterval) {
        ContentValues contentValues = getContentValues(dateInterval);
        mSQLiteDatabase.insert("date_intervals", null, contentValues);
    }

    public void updateDateInterval(DateInterval dateInterval) {
        String uuidString = dateInterval.getUUID().toString();
        ContentValues contentValues = getContentValues(dateInterval);

        mSQLiteDatabase.update("date_intervals",
                contentValues,
                "_id = ?",
                new String[]{uuidString});
    }

    public void deleteDateInterval(DateInterval dateInterval) {
        ContentValues contentValues = getContentValues(dateInterval);
        String dateIntervalUUIDString = contentValues.get("_id").toString();
        mSQLiteDatabase.delete("date_intervals",
                "_id = ?",
                new String[]{dateIntervalUUIDString});
    }

    /**
     * Returns the match with the earliest start_date, or null when none matches.
     */
    public DateInterval getDateInterval(UUID uuid) {

        String whereClause = "_id = ?";
        String[] whereArgs = new String[]{uuid.toString()};

        List<DateInterval> dateIntervalList = queryDateIntervals(whereClause, whereArgs);
        if (dateIntervalList.size() > 0) {
            return dateIntervalList.get(0);
        }
        return null;
    }

    public DateInterval getDateInterval(String name) {

        String whereClause = "name = ?";
        String[] whereArgs = new String[]{name};

        List<DateInterval> dateIntervalList = queryDateIntervals(whereClause, whereArgs);
        if (dateIntervalList.size() > 0) {
            return dateIntervalList.get(0);
        }
        return null;
    }

    public DateInterval getDefaultInterval() {
        // Found by the name initializeDateIntervalDatabase gives it. If several intervals share
        // it, the one with the earliest start wins.
        return getDateInterval(DateInterval.DEFAULT_INTERVAL_NAME);
    }

    public DateInterval getActiveDateInterval() {
        // Requires a stored UUID string: the default "" used when nothing is stored cannot be
        // parsed by UUID.fromString, so initializeDateIntervalDatabase or setActiveDateInterval
        // must run first.
        String uuidString = mSharedPreferences.getString(mActiveDateIntervalKey, "");
        return getDateInterval(UUID.fromString(uuidString));
    }

    public void setActiveDateInterval(DateInterval dateInterval) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // apply updates the in-memory preferences at once, so the next getActiveDateInterval sees
        // the new interval while the disk write finishes later.
        editor.putString(mActiveDateIntervalKey, dateInterval.getUUID().toString());
        editor.apply();
    }

    public List<DateInterval> queryDateIntervals(String whereClause, String[] whereArgs) {

        Cursor cursor = mSQLiteDatabase.query(
                "date_intervals",
                null, // Columns - null selects all columns
                whereClause,
                whereArgs,
                null, // groupBy
                null, // having
                "start_date ASC" //orderBy
        );
        DateIntervalCursorWrapper dateIntervalCursorWrapper = new DateIntervalCursorWrapper(cursor);
        List<DateInterval> dateIntervalList = new ArrayList<>();
        try {
            dateIntervalCursorWrapper.moveToFirst();
            while (!dateIntervalCursorWrapper.isAfterLast()) {
                dateIntervalList.add(dateIntervalCursorWrapper.getDateInterval());
                dateIntervalCursorWrapper.moveToNext();
            }
        } finally {
            dateIntervalCursorWrapper.close();
        }
        return dateIntervalList;
    }

    public List<DateInterval> getDateIntervalList() {
        return queryDateIntervals(null, null);
    }

    public boolean isDateIntervalListEmpty() {
        String countQuery = "SELECT COUNT(*) FROM date_intervals";
        // Counting in SQL avoids building DateInterval objects just to check emptiness.
        Cursor cursor = mSQLiteDatabase.rawQuery(countQuery, null);
        // COUNT(*) always returns exactly one row, so moveToFirst always lands on it.
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return (count <= 0);
    }

    public void printDateIntervalList() {
        Log.d(TAG, "Printing date intervals...");
        List<DateInterval> dateIntervalList = getDateIntervalList();
        for (DateInterval d : dateIntervalList) {
            Log.d(TAG, d.toString());
        }
    }

    /**
     * Deletes every interval one id at a time, then inserts a fresh default interval and makes it
     * active, so any earlier active selection is replaced.
     */
    public void initializeDateIntervalDatabase() {
        // Delete all of the current intervals
        List<DateInterval> dateIntervalList = getDateIntervalList();
        for (DateInterval d : dateIntervalList) {
            deleteDateInterval(d);
        }

        // Re-populate the database with a default interval
        Calendar startCalendar = Calendar.getInstance();
        // A start at epoch 0 with a null end gives an open-ended interval covering all stored
        // dates.
        startCalendar.setTime(new Date(0));
        DateInterval dateInterval = new DateInterval(
                DateInterval.DEFAULT_INTERVAL_NAME,
                startCalendar,
                null
        );
        addDateInterval(dateInterval);
        setActiveDateInterval(dateInterval);
    }

    private static ContentValues getContentValues(DateInterval dateInterval) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("_id", dateInterval.getUUID().toString());
        contentValues.put("name", dateInterval.getName());
        contentValues.put("start_date", dateInterval.getStartCalendar().getTime().getTime());
        // A missing end calendar is stored as SQL NULL rather than a number.
        if (dateInterval.getEndCalendar() != null) {
            contentValues.put("end_date", dateInterval.getEndCalendar().getTime().getTime());
        } else {
            contentValues.putNull("end_date");
        }
        return contentValues;
    }
}
