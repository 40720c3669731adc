/*
 * Confirmation dialog for deleting one expense, which travels in the fragment's arguments as a
 * bundle. It shows the expense's date, category, optional label and amount. Each answer is sent to
 * the target fragment's onActivityResult with the same expense bundle attached: RESULT_OK for OK
 * and RESULT_CANCELED for Cancel or any other cancel. The dialog itself deletes nothing; acting on
 * the answer is left to the target.
 */
package cbin.expensechart;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DeleteConfirmationFragment extends DialogFragment {

    private Expense mExpense;


    public static DeleteConfirmationFragment newInstance(Expense expense){

        Bundle args = Expense.expenseToBundle(expense);
        DeleteConfirmationFragment deleteConfirmationFragment = new DeleteConfirmationFragment();
        deleteConfirmationFragment.setArguments(args);
        return deleteConfirmationFragment;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle args = getArguments();

        // The expense is rebuilt from the arguments each time the dialog is created, so it is also
        // available after recreation.
        mExpense = Expense.bundleToExpense(args);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        LinearLayout titleLayout = (LinearLayout)inflater.inflate(R.layout.alert_dialog_title, null);
        TextView titleAlertDialog = (TextView) titleLayout.findViewById(R.id.alert_dialog_title_view);
        titleAlertDialog.setText(getString(R.string.delete_confirmation_title));
        builder.setCustomTitle(titleLayout);

        LinearLayout messageLayout = (LinearLayout)inflater.inflate(R.layout.alert_dialog_message, null);
        TextView messageAlertDialog = (TextView)messageLayout.findViewById(R.id.alert_dialog_message);

        ExpenseCurrency expenseCurrency = ExpenseCurrency.getInstance(getContext());

        // The label line is added only when hasLabel is true; otherwise the category line is
        // followed directly by the amount line.
        StringBuilder message = new StringBuilder();
        message.append(getString(R.string.delete_confirmation_date)).append(" ")
                .append(mExpense.getFormattedDateString()).append("\n")
                .append(getString(R.string.delete_confirmation_category)).append(" ")
                .append(mExpense.getExpenseCategory().getCategory())
                .append(mExpense.hasLabel() ?
                        "\n" + getString(R.string.delete_confirmation_label)+" "+mExpense.getLabel() : "")
                .append("\n")
                .append(getString(R.string.delete_confirmation_amount)).append(" ")
                .append(expenseCurrency.getFormattedAmount(mExpense.getAmount(),2));

        messageAlertDialog.setText(message.toString());

        builder.setView(messageLayout);



        builder.setPositiveButton(getString(R.string.ok_button),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                notifyTargetFragment(Activity.RESULT_OK);
            }
        });

        builder.setNegativeButton(getString(R.string.cancel_button),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The negative button only dismisses the dialog and does not trigger onCancel, so
                // it is routed there by hand to report the same RESULT_CANCELED as the back key or
                // a touch outside.
                onCancel(dialog);
            }
        });

        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);

        // Also reached for cancels that come from the dialog itself, such as the back key.
        notifyTargetFragment(Activity.RESULT_CANCELED);
    }

    /**
     * The expense bundle is attached to both results, so the target can tell which expense was
     * confirmed or declined.
     */
    private void notifyTargetFragment(int resultCode){

        if(getTargetFragment()!=null){

            Intent intent = new Intent();
            intent.putExtras(Expense.expenseToBundle(mExpense));

            getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, intent);
        }
    }
}
