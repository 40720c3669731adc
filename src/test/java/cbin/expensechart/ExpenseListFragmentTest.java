/*
 * Drives the expense list through its dialogs and menus: adding an expense by amount, editing a
 * row's date, category, amount and label, and reading an amount in a comma-decimal locale. It also
 * covers deleting after confirmation and exporting and importing CSV. Each test starts the app
 * with its three sample expenses and checks the rows as "label $amount" or the stored expenses;
 * restart() shows that changes were saved.
 */
package cbin.expensechart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ExpenseListFragmentTest extends AppTestBase {

    /**
     * Fills the amount field of the open dialog and confirms it.
     */
    private void typeAmount(String amount) {
        ((EditText) dialog().findViewById(R.id.amount_field)).setText(amount);
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void addsAnExpenseTypedInTheAmountDialog() {
        start();
        menu(R.id.menu_item_new_expense);
        // Cut to cents
        typeAmount("12.509");

        // 12.509 becomes 12.50, not 12.51, and the new expense is listed last.
        assertEquals(Arrays.asList("Sample 1 $684.56", "Sample 2 $824.68", "Sample 3 $704.62", "Other $12.50"), rows());
        // The new expense is reported under the FirebaseAnalytics log tag with its category.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.equals("new_expense category=Other")));
        // An amount that can't be read adds nothing
        menu(R.id.menu_item_new_expense);
        typeAmount("");
        // Still only the three samples and the expense added above.
        assertEquals(4, database().getUnfilteredExpenseList().size());
    }

    @Test
    public void changesTheDateCategoryAmountAndLabelOfAnExpense() throws Exception {
        start();
        // A long click opens the date picker; idle() lets it show.
        row(0).performLongClick();
        idle();
        ((DatePickerDialog) dialog()).updateDate(2020, Calendar.MARCH, 15);
        click(((DatePickerDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        click(row(0).findViewById(R.id.expense_item_category_icon));
        GridView grid = (GridView) dialog().findViewById(R.id.grid_view);
        // The first cell is Cafe, as the check after the restart shows; it is marked activated
        // once picked.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertTrue(grid.getChildAt(0).isActivated());
        click(dialog(), DialogInterface.BUTTON_POSITIVE);

        click(row(0).findViewById(R.id.expense_item_amount));
        typeAmount("42");

        EditText label = (EditText) row(0).findViewById(R.id.expense_item_label);
        label.setText("Breakfast");
        // The Done action commits the typed label.
        label.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();

        // Restarting reloads from storage, so the asserts below see saved values, not just the
        // views.
        restart();
        Expense expense = database().getUnfilteredExpenseList().get(0);
        assertEquals("03/15/2020", expense.getFormattedDateString());
        assertEquals("Cafe", expense.getExpenseCategory().getCategory());
        assertEquals(42.0, expense.getAmount(), 0);
        assertEquals("Breakfast", expense.getLabel());
        // The edited expense stays in the first row.
        assertEquals(Arrays.asList("Breakfast $42.00", "Sample 2 $824.68", "Sample 3 $704.62"), rows());
    }

    @Test
    public void theAmountDialogReadsBackTheAmountItShowsWhereTheDecimalSeparatorIsAComma() {
        Locale defaultLocale = Locale.getDefault();
        // Its currency format puts the symbol after the number
        Locale.setDefault(Locale.GERMANY);
        try {
            start();
            // The dialog shows the amount in German form. Putting 1 in front of 684,56 gives
            // 1684,56, which must read back as 1684.56 rather than fail on the comma or the
            // symbol.
            click(row(0).findViewById(R.id.expense_item_amount));
            ((EditText) dialog().findViewById(R.id.amount_field)).getText().insert(0, "1");
            click(dialog(), DialogInterface.BUTTON_POSITIVE);
            assertEquals(1684.56, database().getUnfilteredExpenseList().get(0).getAmount(), 0);
        } finally {
            // Restored so that later tests format in the default locale.
            Locale.setDefault(defaultLocale);
        }
    }

    @Test
    public void deletesAnExpenseOnlyAfterConfirmation() {
        start();
        click(row(0).findViewById(R.id.expense_item_delete_button));
        // The confirmation names the expense by its label.
        assertTrue(text(dialog().getWindow().getDecorView(), R.id.alert_dialog_message).contains("Label: Sample 1"));
        // Cancelling keeps all three rows.
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, rows().size());

        click(row(0).findViewById(R.id.expense_item_delete_button));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Sample 2 $824.68", "Sample 3 $704.62"), rows());
    }

    @Test
    public void exportsTheIntervalsExpensesAsCsvToAnEmailApp() throws Exception {
        start();
        menu(R.id.menu_item_export);
        // The message counts the active interval's expenses; no interval is set, so it is the
        // default one.
        assertEquals("Number of expenses: 3\nInterval: All Expenses",
                text(dialog().getWindow().getDecorView(), R.id.alert_dialog_message));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);

        // The started intent wraps the send intent in EXTRA_INTENT, as a chooser does.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Expense Chart CSV Report", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Number of expenses: 3"));
        // The CSV is attached as a content URI and read back through the content resolver.
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                activity.getContentResolver().openInputStream(uri)))) {
            reader.lines().forEach(lines::add);
        }
        Expense first = database().getUnfilteredExpenseList().get(0);
        // A header, then one line per expense in list order, with the amount written without the
        // symbol.
        assertEquals(Arrays.asList("Date,Category,Label,Amount ($),Currency",
                first.getFormattedDateString() + ",Other,Sample 1,684.56,USD"), lines.subList(0, 2));
        // The header plus the three samples.
        assertEquals(4, lines.size());
    }

    @Test
    public void importsTheExpensesOfACsvFileAfterConfirmation() throws Exception {
        start();
        File csv = new File(activity.getCacheDir(), "import.csv");
        try (FileWriter writer = new FileWriter(csv)) {
            // Five rows, of which the import keeps three. An unknown category and an amount that
            // is not a number are skipped, while "Fish, chips" still reads though its comma is
            // unquoted.
            writer.write("Date,Category,Label,Amount ($),Currency\n"
                    + "03/15/2020,Cafe,Coffee,3.5,USD\n"
                    + "03/16/2020,Unknown,Skipped,1.0,USD\n"
                    + "03/17/2020,Dining,Skipped,not a number,USD\n"
                    + "03/18/2020,Dining,Dinner,20.0,USD\n"
                    + "03/19/2020,Dining,Fish, chips,7.5,USD\n");
        }
        menu(R.id.menu_item_import);
        // Import opens a content picker for a result; the test answers it with the file's URI.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(csv)));
        // Lets the result be handled and the confirmation dialog appear.
        idle();
        assertEquals("This will add 3 expenses.", text(dialog().getWindow().getDecorView(), R.id.alert_dialog_message));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);

        // The imports come first, in file order, ahead of the samples.
        assertEquals(Arrays.asList("Coffee $3.50", "Dinner $20.00", "Fish, chips $7.50", "Sample 1 $684.56", "Sample 2 $824.68",
                "Sample 3 $704.62"), rows());
    }
}
