/*
 * Maps one expense row, with columns looked up by name, onto an Expense. The date column holds
 * epoch milliseconds and is rebuilt into a Calendar in the device's default time zone.
 */
package cbin.expensechart.database;

import android.database.Cursor;
import android.database.CursorWrapper;

import cbin.expensechart.Expense;
import cbin.expensechart.ExpenseCategory;

import java.util.Calendar;
import java.util.UUID;

/**
 * Reads the current row of the expense table as an Expense.
 */
public class ExpenseCursorWrapper extends CursorWrapper {

    public ExpenseCursorWrapper(Cursor cursor) {
        super(cursor);
    }

    /**
     * Throws IllegalArgumentException when the stored category is not registered.
     */
    public Expense getExpense() {
        // A malformed _id makes UUID.fromString throw IllegalArgumentException.
        String uuidString = getString(getColumnIndex("_id"));
        long date = getLong(getColumnIndex("date"));
        String category = getString(getColumnIndex("category"));
        String label = getString(getColumnIndex("label"));
        // The amount is read as stored, in the row's own currency; no conversion happens here.
        double amount = getDouble(getColumnIndex("amount"));
        String currency = getString(getColumnIndex("currency"));

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        return new Expense(UUID.fromString(uuidString), calendar, new ExpenseCategory(category),
                label, amount, currency);
    }
}
