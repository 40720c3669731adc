/*
 * Shows a dialog with two spinners for choosing the input and the display currency from the active
 * currency names, preselected with the stored choices. Either image button opens
 * CurrencySelectionFragment with this dialog as its target, and a RESULT_OK answer rebuilds both
 * spinners from the list as it then stands. Pressing OK stores both selections when either differs
 * from the names read when the dialog was built. It then reports the change to this dialog's own
 * target fragment through a direct onActivityResult call carrying two boolean extras.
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
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

public class CurrencyPickerFragment extends DialogFragment {
    public static final String TAG = "cbin.logging";
    /**
     * Request code given to CurrencySelectionFragment. Both image buttons share it, so any result
     * refreshes both spinners.
     */
    private static final int REQUEST_CURRENCY_ITEM_SELECTION = 0;
    /**
     * Extra keys of the Intent passed to the target fragment; each holds whether that currency was
     * written.
     */
    public static final String INPUT_CURRENCY_UPDATED = "input_currency_updated";
    public static final String DISPLAY_CURRENCY_UPDATED = "display_currency_updated";

    private Spinner mInputSpinner;
    private Spinner mDisplaySpinner;
    /**
     * Both start false and are set true together on OK when either selection changed, just before
     * notifyTargetFragment reads them.
     */
    private boolean inputCurrencyUpdated = false;
    private boolean displayCurrencyUpdated = false;

    public static CurrencyPickerFragment newInstance() {
        Bundle arguments = new Bundle();
        CurrencyPickerFragment fragment = new CurrencyPickerFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Kept final so the OK listener can write the chosen currencies through it.
        final ExpenseCurrency expenseCurrency = ExpenseCurrency.getInstance(getContext());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final LinearLayout content = (LinearLayout) inflater.inflate(R.layout.alert_dialog_currency, null);
        builder.setView(content);
        LinearLayout titleView = (LinearLayout) inflater.inflate(R.layout.alert_dialog_title, null);
        TextView titleTextView = (TextView) titleView.findViewById(R.id.alert_dialog_title_view);
        titleTextView.setText(getString(R.string.currency_picker_title));
        builder.setCustomTitle(titleView);

        // Both adapters share this one list, so the two spinners offer the same names in the same
        // order.
        final List<String> activeCurrencies = expenseCurrency.getActiveCurrencyDisplayNames();

        mInputSpinner = (Spinner) content.findViewById(R.id.currency_input_spinner);
        mDisplaySpinner = (Spinner) content.findViewById(R.id.currency_display_spinner);

        ArrayAdapter<String> inputAdapter = new ArrayAdapter<>(getContext(),
                R.layout.alert_dialog_currency_spinner_item, activeCurrencies);
        inputAdapter.setDropDownViewResource(R.layout.alert_dialog_currency_spinner_item);
        ArrayAdapter<String> displayAdapter = new ArrayAdapter<>(getContext(),
                R.layout.alert_dialog_currency_spinner_item, activeCurrencies);
        displayAdapter.setDropDownViewResource(R.layout.alert_dialog_currency_spinner_item);

        mInputSpinner.setAdapter(inputAdapter);
        mDisplaySpinner.setAdapter(displayAdapter);

        // These names are fixed when the dialog is built. The OK listener compares against them
        // even after updateSpinners has reselected items.
        final String currentInputCurrencyDisplayName = ExpenseCurrency.getDisplayName(expenseCurrency.getInputCurrency());
        final String currentDisplayCurrencyDisplayName = ExpenseCurrency.getDisplayName(expenseCurrency.getDisplayCurrency());
        mInputSpinner.setSelection(activeCurrencies.indexOf(currentInputCurrencyDisplayName));
        mDisplaySpinner.setSelection(activeCurrencies.indexOf(currentDisplayCurrencyDisplayName));

        ImageButton inputSpinnerItemSelection = (ImageButton) content.findViewById(R.id.currency_input_spinner_item_selection);
        ImageButton displaySpinnerItemSelection = (ImageButton) content.findViewById(R.id.currency_display_spinner_item_selection);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CurrencySelectionFragment currencySelectionFragment = CurrencySelectionFragment.newInstance();
                // Targeting this fragment routes the selection dialog's result into
                // onActivityResult below.
                currencySelectionFragment.setTargetFragment(CurrencyPickerFragment.this, REQUEST_CURRENCY_ITEM_SELECTION);
                currencySelectionFragment.show(getFragmentManager(), "currencyItemSelection");
            }
        };

        inputSpinnerItemSelection.setOnClickListener(onClickListener);
        displaySpinnerItemSelection.setOnClickListener(onClickListener);

        builder.setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String selectedInputCurrency = (String) mInputSpinner.getSelectedItem();
                String selectedDisplayCurrency = (String) mDisplaySpinner.getSelectedItem();
                // With no active currency nothing is selected, and the stored currencies stay.
                if (selectedInputCurrency == null) {
                    return;
                }

                // A change to either spinner writes both currencies and marks both as updated; an
                // unchanged pair leaves the store alone and sends nothing.
                if (!selectedInputCurrency.equals(currentInputCurrencyDisplayName) || !selectedDisplayCurrency.equals(currentDisplayCurrencyDisplayName)) {
                    expenseCurrency.setInputCurrency(selectedInputCurrency);
                    inputCurrencyUpdated = true;

                    expenseCurrency.setDisplayCurrency(selectedDisplayCurrency);
                    displayCurrencyUpdated = true;

                    notifyTargetFragment();
                }
            }
        });
        // Cancel only dismisses; nothing is stored or reported.
        builder.setNegativeButton(getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        return builder.create();
    }

    /**
     * Rebuilds both adapters from a fresh read of the active names to pick up changes made in the
     * selection dialog. It then selects the stored currency, or the first item when the stored
     * name is no longer listed.
     */
    private void updateSpinners() {
        final ExpenseCurrency expenseCurrency = ExpenseCurrency.getInstance(getContext());
        final List<String> activeCurrencies = expenseCurrency.getActiveCurrencyDisplayNames();

        ArrayAdapter<String> inputAdapter = new ArrayAdapter<>(getContext(), R.layout.alert_dialog_currency_spinner_item, activeCurrencies);
        inputAdapter.setDropDownViewResource(R.layout.alert_dialog_currency_spinner_item);
        ArrayAdapter<String> displayAdapter = new ArrayAdapter<>(getContext(), R.layout.alert_dialog_currency_spinner_item, activeCurrencies);
        displayAdapter.setDropDownViewResource(R.layout.alert_dialog_currency_spinner_item);

        mInputSpinner.setAdapter(inputAdapter);
        mDisplaySpinner.setAdapter(displayAdapter);

        final String currentInputCurrencyDisplayName = ExpenseCurrency.getDisplayName(expenseCurrency.getInputCurrency());
        final String currentDisplayCurrencyDisplayName = ExpenseCurrency.getDisplayName(expenseCurrency.getDisplayCurrency());

        int currentInputCurrencyIndex = activeCurrencies.indexOf(currentInputCurrencyDisplayName);
        int currentDisplayCurrencyIndex = activeCurrencies.indexOf(currentDisplayCurrencyDisplayName);
        if (currentInputCurrencyIndex >= 0) {
            mInputSpinner.setSelection(activeCurrencies.indexOf(currentInputCurrencyDisplayName));
        } else {
            mInputSpinner.setSelection(0);
        }
        if (currentDisplayCurrencyIndex >= 0) {
            mDisplaySpinner.setSelection(activeCurrencies.indexOf(currentDisplayCurrencyDisplayName));
        } else {
            mDisplaySpinner.setSelection(0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result other than RESULT_OK leaves the spinners as they were.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CURRENCY_ITEM_SELECTION:
                updateSpinners();
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing without a target; otherwise it calls the target's onActivityResult directly
     * with the target's request code, RESULT_OK and both update flags.
     */
    private void notifyTargetFragment() {
        if (getTargetFragment() == null) {
            return;
        }
        Intent i = new Intent();
        i.putExtra(INPUT_CURRENCY_UPDATED, inputCurrencyUpdated);
        i.putExtra(DISPLAY_CURRENCY_UPDATED, displayCurrencyUpdated);
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, i);
    }
}
