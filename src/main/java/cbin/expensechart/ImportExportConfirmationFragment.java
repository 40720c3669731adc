/*
 * Shows a confirmation dialog for either importing or exporting expenses. The mode depends only on
 * whether an interval name is present in the arguments. The one-argument newInstance gives import
 * and the two-argument one gives export. Pressing OK reports back to the target fragment through
 * its onActivityResult, with a boolean extra under IMPORT_CONFIRMED or EXPORT_CONFIRMED. Cancel
 * reports nothing, and without a target fragment the OK press reports nothing either.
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

public class ImportExportConfirmationFragment extends DialogFragment {
    /**
     * These are the extra keys the target reads; exactly one is set, matching the dialog's mode.
     */
    public static final String IMPORT_CONFIRMED = "import_confirmed";
    public static final String EXPORT_CONFIRMED = "export_confirmed";

    private static final String KEY_EXPENSE_LIST_SIZE = "expense_list_size";
    private static final String KEY_DATE_INTERVAL_NAME = "date_interval_name";

    private int mExpenseListSize;
    private String mIntervalName;

    public ImportExportConfirmationFragment() {
    }

    /**
     * Import mode: the arguments carry no interval name key.
     */
    public static ImportExportConfirmationFragment newInstance(int expenseListSize) {
        ImportExportConfirmationFragment importExportConfirmationFragment = new ImportExportConfirmationFragment();

        Bundle args = new Bundle();
        args.putInt(KEY_EXPENSE_LIST_SIZE, expenseListSize);
        importExportConfirmationFragment.setArguments(args);

        return importExportConfirmationFragment;
    }

    /**
     * Export mode. A null intervalName still stores the key, but with a null value, so
     * onCreateDialog reads null and shows the import texts.
     */
    public static ImportExportConfirmationFragment newInstance(int expenseListSize, String intervalName) {
        ImportExportConfirmationFragment importExportConfirmationFragment = new ImportExportConfirmationFragment();

        Bundle args = new Bundle();
        args.putInt(KEY_EXPENSE_LIST_SIZE, expenseListSize);
        args.putString(KEY_DATE_INTERVAL_NAME, intervalName);
        importExportConfirmationFragment.setArguments(args);

        return importExportConfirmationFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        mExpenseListSize = bundle.getInt(KEY_EXPENSE_LIST_SIZE);
        // Starting from null means a missing key selects import mode in the title, the message and
        // the result extra.
        mIntervalName = null;
        if (bundle.containsKey(KEY_DATE_INTERVAL_NAME)) {
            mIntervalName = bundle.getString(KEY_DATE_INTERVAL_NAME);
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        // Set up custom title layout
        LayoutInflater inflater = getActivity().getLayoutInflater();
        LinearLayout titleLayout = (LinearLayout) inflater.inflate(R.layout.alert_dialog_title, null);
        TextView titleTextView = (TextView) titleLayout.findViewById(R.id.alert_dialog_title_view);
        if (mIntervalName == null) {
            titleTextView.setText(getString(R.string.import_export_confirmation_title_import));
        } else {
            titleTextView.setText(getString(R.string.import_export_confirmation_title_export));
        }
        alertDialog.setCustomTitle(titleLayout);

        // Set up custom message layout
        LinearLayout messageLayout = (LinearLayout) inflater.inflate(R.layout.alert_dialog_message, null);
        TextView messageTextView = (TextView) messageLayout.findViewById(R.id.alert_dialog_message);
        if (mIntervalName == null) {
            // Import shows only the count; export shows the count and the interval name on
            // separate lines.
            messageTextView.setText("This will add " + mExpenseListSize + " expenses.");
        } else {
            messageTextView.setText("Number of expenses: " + mExpenseListSize +
                    "\n" + "Interval: " + mIntervalName);
        }
        alertDialog.setView(messageLayout);

        alertDialog.setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                notifyTargetFragment(true);
            }
        });

        // Cancel sends no result, so the target receives no call at all and must treat the absence
        // of a callback as a refusal.
        alertDialog.setNegativeButton(getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        return alertDialog.create();
    }

    /**
     * This is only ever called with true, and the result code is always RESULT_OK; the extra key
     * follows the same null test on the interval name as the texts.
     */
    private void notifyTargetFragment(boolean confirmed) {
        if (getTargetFragment() != null) {
            Intent intent = new Intent();
            if (mIntervalName == null) {
                intent.putExtra(IMPORT_CONFIRMED, confirmed);
            } else {
                intent.putExtra(EXPORT_CONFIRMED, confirmed);
            }
            // Calls the target's onActivityResult directly, passing the request code that was
            // given when the target was set.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        }
    }
}
