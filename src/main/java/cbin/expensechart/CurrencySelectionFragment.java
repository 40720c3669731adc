/*
 * Shows a dialog listing every exchange rate from ExchangeRateDatabase, each with a checkbox for
 * its active flag. Checkbox changes set the flag on the listed ExchangeRate objects right away and
 * are tracked in mUpdatedExchangeRates. OK writes only the tracked rates back through
 * updateExchangeRate, then calls the target fragment's onActivityResult. Cancel writes nothing to
 * the database.
 */
package cbin.expensechart;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CurrencySelectionFragment extends DialogFragment {
    private static final String TAG = "cbin.logging";

    /**
     * Holds the rates whose active flag now differs from the value they had when the list was
     * loaded, that is, rates toggled an odd number of times. For example, unchecking an active
     * rate adds it, and checking it again removes it.
     */
    private List<ExchangeRate> mUpdatedExchangeRates;

    /**
     * The arguments Bundle is empty because the dialog needs no input; its data comes from the
     * database.
     */
    public static CurrencySelectionFragment newInstance() {
        Bundle args = new Bundle();

        CurrencySelectionFragment fragment = new CurrencySelectionFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();

        LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(R.layout.alert_dialog_currency_item_selection, null);
        dialogBuilder.setView(linearLayout);

        LinearLayout titleLinearLayout = (LinearLayout) layoutInflater.inflate(R.layout.alert_dialog_title, null);
        TextView titleTextView = (TextView) titleLinearLayout.findViewById(R.id.alert_dialog_title_view);
        titleTextView.setText(getString(R.string.currency_selection_title));
        dialogBuilder.setCustomTitle(titleLinearLayout);

        final ExchangeRateDatabase exchangeRateDatabase = ExchangeRateDatabase.getInstance(getContext());

        List<ExchangeRate> exchangeRates = exchangeRateDatabase.getExchangeRates();
        // Recreated on every onCreateDialog, so changes tracked by an earlier dialog instance are
        // dropped along with the freshly loaded list.
        mUpdatedExchangeRates = new ArrayList<>();

        RecyclerView recyclerView = (RecyclerView) linearLayout.findViewById(R.id.currency_item_selection_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        CurrencyAdapter currencyAdapter = new CurrencyAdapter(exchangeRates);
        recyclerView.setAdapter(currencyAdapter);

        dialogBuilder.setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Persists only the changed rates; if nothing was toggled, this loop does nothing
                // but the target is still notified.
                for (ExchangeRate updatedExchangeRate : mUpdatedExchangeRates) {
                    exchangeRateDatabase.updateExchangeRate(updatedExchangeRate);
                }

                notifyTargetFragment();
            }
        });
        // Does no database writes, but any setActive calls already made on the listed ExchangeRate
        // objects are not undone here.
        dialogBuilder.setNegativeButton(getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        return dialogBuilder.create();
    }

    /**
     * Reports back by calling the target fragment's onActivityResult directly with RESULT_OK and
     * an empty Intent, so the target only learns that something may have changed and must re-read
     * the database. With no target set, nothing happens.
     */
    private void notifyTargetFragment() {
        if (getTargetFragment() != null) {
            Intent data = new Intent();

            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
        }
    }

    /**
     * Binds the list of rates loaded in onCreateDialog to rows. Each row is a CurrencyHolder,
     * which is recycled between positions.
     */
    private class CurrencyAdapter extends RecyclerView.Adapter<CurrencyHolder> {
        private List<ExchangeRate> mExchangeRates;

        public CurrencyAdapter(List<ExchangeRate> exchangeRates) {
            mExchangeRates = exchangeRates;
        }

        @Override
        public CurrencyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View view = layoutInflater.inflate(R.layout.currency_list_item, parent, false);

            return new CurrencyHolder(view);
        }

        @Override
        public void onBindViewHolder(CurrencyHolder holder, int position) {
            ExchangeRate exchangeRate = mExchangeRates.get(position);

            holder.bindExchangeRate(exchangeRate);
        }

        @Override
        public int getItemCount() {
            return mExchangeRates.size();
        }
    }

    /**
     * One checkbox listener is attached per holder in the constructor, and it acts on whichever
     * rate mExchangeRate points to at the time of the callback, so rebinding a recycled holder
     * retargets it.
     */
    private class CurrencyHolder extends RecyclerView.ViewHolder {
        private TextView mTextView;
        private CheckBox mCheckBox;

        private ExchangeRate mExchangeRate;

        public CurrencyHolder(View itemView) {
            super(itemView);

            mTextView = (TextView) itemView.findViewById(R.id.currency_list_item_text);
            mCheckBox = (CheckBox) itemView.findViewById(R.id.currency_list_item_checkbox);
            mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // setChecked in bindExchangeRate fires this listener when the box state
                    // changes. At that moment isChecked equals the newly bound rate's flag, so
                    // this guard keeps binding from being counted as a user change.
                    if (isChecked != mExchangeRate.isActive()) {
                        if (mUpdatedExchangeRates.contains(mExchangeRate)) {
                            mUpdatedExchangeRates.remove(mExchangeRate);
                            mExchangeRate.setActive(isChecked);
                        } else {
                            mExchangeRate.setActive(isChecked);
                            mUpdatedExchangeRates.add(mExchangeRate);
                        }
                    }
                }
            });
        }

        public void bindExchangeRate(ExchangeRate exchangeRate) {
            // Must be assigned before setChecked below, so that the listener triggered by
            // setChecked compares against the new rate rather than the one previously shown in
            // this row.
            mExchangeRate = exchangeRate;

            mTextView.setText(ExpenseCurrency.getDisplayName(exchangeRate.getCurrency()));
            mCheckBox.setChecked(exchangeRate.isActive());
        }
    }
}
