/*
 * Shows a dialog for editing an expense's amount, with the input currency symbol kept as a prefix
 * on the text field. onCreateDialog rebuilds the Expense from the arguments written by
 * newInstance, converts its amount into the input currency and switches the expense to that
 * currency. A text watcher puts the symbol back after every edit. On OK the symbol characters are
 * stripped, the text is parsed and floored to two decimals, and the updated expense is passed to
 * the target fragment's onActivityResult, which receives it only if the caller set a target
 * fragment.
 */
package cbin.expensechart;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.Locale;

public class AmountPickerFragment extends DialogFragment {
    private static final String TAG = "cbin.logging";
    private ExpenseCurrency mExpenseCurrency;
    private Expense mExpense;

    /**
     * The whole expense travels in the argument bundle, so onCreateDialog can rebuild it from
     * getArguments, including when the fragment is recreated.
     */
    public static AmountPickerFragment newInstance(Expense expense) {
        // Create arguments
        Bundle args = Expense.expenseToBundle(expense);

        // Create a fragment instance
        AmountPickerFragment fragment = new AmountPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Supplies the input currency, its symbol and the exchange used by the watcher, the
        // initial text and the OK handler.
        mExpenseCurrency = ExpenseCurrency.getInstance(getContext());
        Bundle args = getArguments();
        mExpense = Expense.bundleToExpense(args);

        // Inflate view
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.alert_dialog_amount, null);

        // Handle amount field
        final EditText editText = (EditText) view.findViewById(R.id.amount_field);
        Drawable drawable = editText.getBackground();
        // SRC_IN keeps the shape of the field's background but paints it in the primary colour.
        drawable.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

        editText.addTextChangedListener(new TextWatcher() {

            // Computed in beforeTextChanged and applied in afterTextChanged, because by then
            // setText has replaced the text and moved the caret.
            int cursorPosition = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d(TAG, "s: " + s.toString() + " - start: " + start + " - count: " + count + " - after: " + after);
                // Predicts where the caret should land once the symbol prefix is restored. At
                // start 0 it moves past the prepended symbol. For example, typing "5" into an
                // empty field gives start 0 and after 1, so with "$" the caret goes to 2.
                cursorPosition = start + after;
                if (start == 0) {
                    cursorPosition += mExpenseCurrency.getInputCurrencySymbol().length();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d(TAG, "s: " + s.toString() + " - start: " + start + " - before: " + before + " - count: " + count);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String s = editable.toString();
                // The watcher is detached while the text is rewritten, otherwise setText would
                // call afterTextChanged again and recurse.
                editText.removeTextChangedListener(this);
                String cleanString = "";
                // If the text is shorter than the symbol, for example after part of a
                // multi-character symbol is deleted, everything is dropped and only the symbol is
                // restored.
                if (s.length() >= mExpenseCurrency.getInputCurrencySymbol().length()) {
                    cleanString = removeInputCurrencySymbol(s);
                }
                // Example with "$": typing "5" at the end of "$12" gives "$125", which strips to
                // "125" and becomes "$125" again.
                String formatted = mExpenseCurrency.getInputCurrencySymbol() + cleanString;
                editText.setText(formatted);
                editText.setSelection(cursorPosition);

                editText.addTextChangedListener(this);
            }
        });

        // This setText also runs through the watcher that is already attached, so a zero amount
        // shows just the symbol. A non-zero 12.5 with "$" becomes "12.50", then "$12.50" with the
        // caret at 0 + 5 + 1 = 6, the end.
        if (mExpense.getAmount() == 0) {
            editText.setText("");
        }
        else {
            // Converts from the expense's own currency into the input currency before showing it
            // with two decimals and the decimal point that the OK button reads back.
            double amount = mExpenseCurrency.exchangeAmount(mExpense.getCurrency(), mExpenseCurrency.getInputCurrency(), mExpense.getAmount());
            editText.setText(String.format(Locale.US, "%.2f", amount));
        }

        // Overwriting expense currency
        mExpense.setCurrency(mExpenseCurrency.getInputCurrency());

        // Clear amount button functionality
        ImageButton imageButton = (ImageButton) view.findViewById(R.id.amount_clear_button);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing also passes through the watcher, so the field keeps the symbol.
                editText.setText("");
            }
        });

        // Dialog title
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LinearLayout titleLayout = (LinearLayout) inflater.inflate(R.layout.alert_dialog_title, null);
        TextView titleTextView = (TextView) titleLayout.findViewById(R.id.alert_dialog_title_view);
        titleTextView.setText(getString(R.string.amount_picker_title));
        builder.setCustomTitle(titleLayout);
        builder.setView(view);

        builder.setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                double amount;
                // An empty field strips to "", which BigDecimal rejects with
                // NumberFormatException.
                try {
                    String cleanString = removeInputCurrencySymbol(editText.getText().toString());
                    // ROUND_FLOOR truncates extra digits toward negative infinity, so "$12.349"
                    // gives 12.34.
                    BigDecimal bigDecimal = new BigDecimal(cleanString).setScale(2, BigDecimal.ROUND_FLOOR);
                    amount = bigDecimal.doubleValue();
                } catch (NumberFormatException e) {
                    Log.e(TAG, "Error while parsing an amount submitted by AmountPickerFragment: " + e.getMessage());
                    // On a parse failure the dialog still closes, but the target fragment receives
                    // nothing.
                    return;
                }
                mExpense.setAmount(amount);
                notifyTargetFragment();
            }
        });

        builder.setNegativeButton(getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        Dialog dialog = builder.create();
        // Opens the soft keyboard together with the dialog so the amount can be typed at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return dialog;
    }

    /**
     * Removes every character that appears in the input currency symbol, wherever it occurs, not
     * only the prefix. The symbol is empty where the locale puts it after the number.
     */
    private String removeInputCurrencySymbol(String text) {
        String symbol = mExpenseCurrency.getInputCurrencySymbol();
        // The symbol is used as a regex character class, so each of its characters is removed on
        // its own. With "US$", every "U", "S" and "$" goes.
        return symbol.isEmpty() ? text : text.replaceAll("[" + symbol + "]", "");
    }

    /**
     * Passes the result straight to the target's onActivityResult with RESULT_OK and the expense
     * as extras. Without a target the edited amount is discarded.
     */
    private void notifyTargetFragment() {
        if (getTargetFragment() != null) {
            Intent intent = new Intent();
            intent.putExtras(Expense.expenseToBundle(mExpense));
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        }
    }
}
