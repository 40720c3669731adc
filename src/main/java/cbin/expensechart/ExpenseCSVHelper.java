/*
 * Exports the currently filtered expenses to a CSV file in the app's external cache directory and
 * imports expenses from a CSV chosen by URI. It also builds the subject and body of a report
 * email. One instance per process, built from the application context, holds the expense database,
 * currency settings and content resolver. Export and import share the column order date, category,
 * label, amount, currency, with dates as MM/dd/yyyy. Imported expenses live in mExpenses, which
 * parseExpenseCSV clears and refills and getLastImportedExpenses returns.
 */
package cbin.expensechart;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ExpenseCSVHelper {

    private File mCacheDirectory;
    private ExpenseDatabase mExpenseDatabase;
    private ExpenseCurrency mExpenseCurrency;
    private ContentResolver mContentResolver;
    /**
     * parseExpenseCSV and getLastImportedExpenses both return this same list object, so a later
     * import clears and refills a list that callers may still hold.
     */
    private List<Expense> mExpenses;
    private static ExpenseCSVHelper ourInstance;
    private final static String TAG = "cbin.logging";

    public static ExpenseCSVHelper getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new ExpenseCSVHelper(context);
        }
        return ourInstance;
    }

    private ExpenseCSVHelper(Context context) {
        context = context.getApplicationContext();
        mExpenseDatabase = ExpenseDatabase.getInstance(context);
        mExpenseCurrency = ExpenseCurrency.getInstance(context);
        mCacheDirectory = context.getExternalCacheDir();
        mContentResolver = context.getContentResolver();
        mExpenses = new ArrayList<>();
    }

    // Creates a CSV file of expenses from the filtered expense list
    public File createExpenseCSV() throws IOException {
        List<Expense> filteredExpenseList = mExpenseDatabase.getFilteredExpenseList();
        // The file name is fixed, so each export overwrites the previous one.
        File expenseCSVFile = new File(mCacheDirectory.getAbsolutePath() + "/expenses.csv");
        // Both are closed when writing fails too
        try (FileOutputStream filestream = new FileOutputStream(expenseCSVFile);
             OutputStreamWriter outputStreamWriter = new OutputStreamWriter(filestream)) {
            // Write the output of table rows in CSV format
            String displayCurrencySymbol = mExpenseCurrency.getDisplayCurrencySymbol();
            // The header has five column titles, and the amount title carries the display currency
            // symbol.
            String columnTitles = "Date,Category,Label,Amount (" + displayCurrencySymbol + "),Currency\n";
            outputStreamWriter.append(columnTitles);
            // Fields are written unquoted. Only the label may hold commas, and parseExpenseCSV
            // takes the fields between the category and the amount as the label.
            for (Expense expense : filteredExpenseList) {
                outputStreamWriter.append(expense.getFormattedDateString() + ",");
                outputStreamWriter.append(expense.getExpenseCategory().getCategory() + ",");
                outputStreamWriter.append(expense.getLabel() + ",");
                // String.valueOf gives Java's plain double text, such as 12.5, which
                // Double.valueOf in parseExpenseCSV reads back.
                outputStreamWriter.append(String.valueOf(expense.getAmount()) + ",");
                outputStreamWriter.append(expense.getCurrency() + "\n");
            }
        }
        return expenseCSVFile;
    }

    public List<Expense> parseExpenseCSV(Uri uri) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");
        // Clearing first means an empty or unreadable file leaves an empty list, not the previous
        // import.
        mExpenses.clear();
        // Both are closed when reading fails too
        try (InputStream inputStream = mContentResolver.openInputStream(uri);
             BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream))) {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // String.split drops trailing empty fields, so a line ending in a comma yields
                // fewer fields.
                String[] expenseArray = line.split(",");
                int last = expenseArray.length - 1;
                // The header line also has five fields; its date fails to parse and the line is
                // skipped. A label with commas makes more.
                if (expenseArray.length >= 5) {
                    try {
                        Date date = simpleDateFormat.parse(expenseArray[0]);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        ExpenseCategory expenseCategory = new ExpenseCategory(expenseArray[1]);
                        // Take a six-field line such as date,Food,a,b,4.5,USD, where last is 5.
                        // Fields 2 to 3 join back into the label a,b, field 4 is the amount and
                        // field 5 the currency. With exactly five fields the label is field 2
                        // alone.
                        String label = TextUtils.join(",", Arrays.copyOfRange(expenseArray, 2, last - 1));
                        double amount = Double.valueOf(expenseArray[last - 1]);
                        String currency = expenseArray[last];
                        Expense expense = new Expense(calendar, expenseCategory, label, amount, currency);
                        mExpenses.add(expense);
                    } catch (ParseException exception) {
                        Log.d(TAG, "Could not parse an expense field: " + exception.getMessage());
                    } catch (IllegalArgumentException exception) {
                        Log.d(TAG, "Could not parse expense category: " + exception.getMessage());
                    }
                }
            }
        } catch (FileNotFoundException exception) {
            // A missing document throws FileNotFoundException on opening; this and any later read
            // error end the import, keeping the expenses parsed so far.
            Log.e(TAG, "Could not find the provided CSV file: " + exception.getMessage());
        } catch (IOException exception) {
            Log.e(TAG, "Error while reading the provided CSV file: " + exception.getMessage());
        }
        return mExpenses;
    }

    public List<Expense> getLastImportedExpenses() {
        return mExpenses;
    }

    public String getEmailSubjectText() {
        return "Expense Chart CSV Report";
    }

    public String getEmailBodyText() {
        List<Expense> filteredExpenseList = mExpenseDatabase.getFilteredExpenseList();
        String emailBodyText = "Date interval: " + mExpenseDatabase.getActiveDateInterval().getName() + "\n";
        if (filteredExpenseList.size() > 0) {
            // The range ends come from the first and last list elements, so they match the list's
            // order; an empty list skips this line and reports 0 expenses.
            emailBodyText = emailBodyText + "Date range: " + filteredExpenseList.get(0).getFormattedDateString() + " to " + filteredExpenseList.get(filteredExpenseList.size() - 1).getFormattedDateString() + "\n";
        }
        emailBodyText = emailBodyText + "Number of expenses: " + filteredExpenseList.size() + "\n";
        emailBodyText = emailBodyText + "Display currency: " + mExpenseCurrency.getDisplayCurrency();
        return emailBodyText;
    }
}
