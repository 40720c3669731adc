/*
 * Shows a dialog that lists the date intervals stored in ExpenseDatabase as radio-button rows. In
 * it the user can pick the active interval, open a non-default interval for editing or deletion,
 * or create a new one. The pick lives in mActiveDateInterval. The row holders' radio listeners
 * update it, and it is kept across recreation as a bundle. It reaches the database only when OK is
 * pressed, which then calls the target fragment's onActivityResult. Edit and create requests go to
 * DateIntervalEditFragment with this fragment as target. Their results return through
 * onActivityResult, which writes the change to the database and reloads the list.
 */
package cbin.expensechart;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

public class DateIntervalPickerFragment extends DialogFragment {

    /**
     * Key for the bundle of the unsaved pick, written in onSaveInstanceState and read back in
     * onCreateDialog.
     */
    private static final String KEY_CURRENTLY_CHECKED_INTERVAL = "currently_checked_interval";

    private RecyclerView mRecyclerView;


    private DateIntervalAdapter mDateIntervalAdapter;

    private List<DateInterval> mDateIntervals;

    private ExpenseDatabase mExpenseDatabase;

    /**
     * Radio button that currently shows the checked row, so that checking another row can uncheck
     * it; null while that row is not bound to any holder.
     */
    private RadioButton mLastCheckedRadioButton;
    /**
     * Interval picked in the dialog but not yet saved; each row compares itself to it with sameAs
     * when it is bound.
     */
    private DateInterval mActiveDateInterval;

    private static final String TAG = "cbin.logging";

    /**
     * Request codes given to DateIntervalEditFragment; onActivityResult uses them to tell an
     * update from an insert.
     */
    private static final int REQUEST_DATE_INTERVAL_EDIT = 0;
    private static final int REQUEST_DATE_INTERVAL_CREATE = 1;


    public static DateIntervalPickerFragment newInstance() {
        Bundle args = new Bundle();
        DateIntervalPickerFragment dateIntervalPickerFragment = new DateIntervalPickerFragment();
        dateIntervalPickerFragment.setArguments(args);
        return dateIntervalPickerFragment;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dateIntervalAlertDialog=new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        LinearLayout dateIntervalAlertDialogLayout =
                (LinearLayout)inflater.inflate(R.layout.alert_dialog_date_interval, null);

        dateIntervalAlertDialog.setView(dateIntervalAlertDialogLayout);


        LinearLayout titleLayout = (LinearLayout)inflater.inflate(R.layout.alert_dialog_title, null);
        TextView titleTextView = (TextView) titleLayout.findViewById(R.id.alert_dialog_title_view);
        titleTextView.setText(getString(R.string.date_interval_picker_title));
        dateIntervalAlertDialog.setCustomTitle(titleLayout);

        mExpenseDatabase = ExpenseDatabase.getInstance(getContext());

        // The list is loaded once here and replaced from the database after every edit result.
        mDateIntervals = mExpenseDatabase.getDateIntervalList();


        mRecyclerView = (RecyclerView)dateIntervalAlertDialogLayout.findViewById(R.id.date_interval_recycler_view);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mDateIntervalAdapter = new DateIntervalAdapter(mDateIntervals);
        mRecyclerView.setAdapter(mDateIntervalAdapter);

        // On a fresh start the database's active interval is preselected; after recreation the
        // unsaved pick from the bundle is restored instead, so a choice made before rotation
        // survives.
        if(savedInstanceState==null){
            mActiveDateInterval = mExpenseDatabase.getActiveDateInterval();
        }
        else{
            Bundle bundle = savedInstanceState.getBundle(KEY_CURRENTLY_CHECKED_INTERVAL);
            mActiveDateInterval = DateInterval.bundleToDateInterval(bundle);
        }

        dateIntervalAlertDialog.setPositiveButton(getString(R.string.ok_button),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only here does the pick reach the database; the target is then told through an
                // intent with no extras.
                mExpenseDatabase.setActiveDateInterval(mActiveDateInterval);
                Log.d(TAG, "Active date interval: "+mExpenseDatabase.getActiveDateInterval());
                notifyTargetFragment();
            }
        });

        dateIntervalAlertDialog.setNegativeButton(getString(R.string.cancel_button),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // The real click handler is set in onStart so the dialog stays open
        dateIntervalAlertDialog.setNeutralButton(getString(R.string.create_new_button),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });


        return dateIntervalAlertDialog.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the dialog's pick, not the database's active interval, so onCreateDialog can
        // restore an unconfirmed choice.
        Bundle bundle = DateInterval.dateIntervalToBundle(mActiveDateInterval);

        outState.putBundle(KEY_CURRENTLY_CHECKED_INTERVAL, bundle);
    }

    @Override
    public void onStart() {
        super.onStart();

        // An AlertDialog's buttons can be fetched only once it is shown, so the neutral button's
        // listener is replaced here rather than in onCreateDialog.
        AlertDialog dateIntervalAlertDialog = (AlertDialog)getDialog();
        // getDialog returns null when the fragment is not shown as a dialog, and then there is no
        // button to wire.
        if(dateIntervalAlertDialog!=null) {
            Button neutralButton = dateIntervalAlertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            neutralButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DateIntervalEditFragment dateIntervalEditFragment =
                            DateIntervalEditFragment.newInstance(false);

                    // The new interval comes back through onActivityResult under
                    // REQUEST_DATE_INTERVAL_CREATE and is added to the database there.
                    dateIntervalEditFragment.setTargetFragment(DateIntervalPickerFragment.this,
                            REQUEST_DATE_INTERVAL_CREATE);
                    dateIntervalEditFragment.show(getFragmentManager(), "dateIntervalEdit");
                }
            });
        }
    }



    /**
     * One row: a text view with the name and, for non-default intervals, the years, plus a radio
     * button; it keeps the interval it is bound to now, because holders are reused for other
     * positions.
     */
    private class DateIntervalHolder extends RecyclerView.ViewHolder{

        private TextView mTextView;
        private RadioButton mRadioButton;
        private DateInterval mDateInterval;

        public DateIntervalHolder(View itemView) {
            super(itemView);

            mTextView = (TextView)itemView.findViewById(R.id.date_interval_item_text_view);
            mRadioButton = (RadioButton)itemView.findViewById(R.id.date_interval_item_radio_button);


            // The listener is set once per holder but reads mDateInterval when it fires, so it
            // always acts for the interval bound at that moment.
            mRadioButton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // With the checked row out of sight no button is known yet, and only the
                    // selection moves.
                    if (isChecked && !mRadioButton.equals(mLastCheckedRadioButton)) {
                        if (mLastCheckedRadioButton != null) {
                            // Unchecking the old button fires its own listener with false, which
                            // that listener ignores.
                            mLastCheckedRadioButton.setChecked(false);
                        }
                        mLastCheckedRadioButton = mRadioButton;
                        mActiveDateInterval = mDateInterval;
                    }
                }
            });
        }

        public void bindDateInterval(DateInterval dateInterval){
            mDateInterval=dateInterval;

            // Example: start 2019 and end 2020 give "2019 - 2020"; both in 2019 give "2019"; an
            // interval that is not finite shows only its start year.
            String yearsString = String.valueOf(mDateInterval.getStartCalendar().get(Calendar.YEAR));
            if(mDateInterval.isFinite()) {
                if (mDateInterval.getStartCalendar().get(Calendar.YEAR) !=
                        mDateInterval.getEndCalendar().get(Calendar.YEAR)) {
                    yearsString += " - " + String.valueOf(mDateInterval.getEndCalendar().get(Calendar.YEAR));
                }
            }

            // Default intervals show only their name and lose any edit listener that a recycled
            // holder brought, so they cannot be opened for editing or deletion.
            if(mDateInterval.isDefaultInterval()){
                mTextView.setText(mDateInterval.getName());
                mTextView.setOnClickListener(null);
            }
            else {
                mTextView.setText(mDateInterval.getName() + ", " + yearsString);
                mTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Tells the edit dialog whether this row is the checked one. It is echoed
                        // back as ACTIVE_FLAG and decides in onActivityResult whether the selection
                        // follows the edit or delete.
                        boolean isActive = false;

                        if(mRadioButton.isChecked()){
                            isActive = true;
                        }

                        // Both the edit and a delete come back through onActivityResult under
                        // REQUEST_DATE_INTERVAL_EDIT.
                        FragmentManager fragmentManager = getFragmentManager();

                        DateIntervalEditFragment dateIntervalEditFragment =
                                DateIntervalEditFragment.newInstance(mDateInterval, isActive);
                        dateIntervalEditFragment.setTargetFragment(DateIntervalPickerFragment.this,
                                REQUEST_DATE_INTERVAL_EDIT);
                        dateIntervalEditFragment.show(fragmentManager, "dateIntervalEdit");
                    }
                });
            }

            // mLastCheckedRadioButton is set before setChecked(true), so the listener that fires
            // sees this button as already known and neither unchecks another row nor reassigns the
            // pick.
            if(mDateInterval.sameAs(mActiveDateInterval)){
                mLastCheckedRadioButton=mRadioButton;
                mRadioButton.setChecked(true);
            }
            else{
                // The listener fires here with false and changes nothing.
                mRadioButton.setChecked(false);
                // A recycled holder's button no longer shows the checked row
                if (mRadioButton.equals(mLastCheckedRadioButton)) {
                    mLastCheckedRadioButton = null;
                }
            }

        }




    }

    /**
     * Holds a list reference that is not copied; setDateIntervals swaps it without notifying, so
     * the caller must call notifyDataSetChanged afterwards.
     */
    private class DateIntervalAdapter extends RecyclerView.Adapter<DateIntervalHolder>{

        private List<DateInterval> mAdapterDateIntervals;


        public DateIntervalAdapter(List<DateInterval> dateIntervals){
            mAdapterDateIntervals = dateIntervals;
        }


        @Override
        public DateIntervalHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with the parent but without attaching lets the RecyclerView apply the
            // item's layout params itself.
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View view = layoutInflater.inflate(R.layout.alert_dialog_date_interval_item, parent, false);
            return new DateIntervalHolder(view);
        }

        @Override
        public void onBindViewHolder(DateIntervalHolder holder, int position) {
            DateInterval dateInterval = mAdapterDateIntervals.get(position);
            holder.bindDateInterval(dateInterval);

        }

        @Override
        public int getItemCount() {
            return mAdapterDateIntervals.size();
        }


        public void setDateIntervals(List<DateInterval> dateIntervals){
            mAdapterDateIntervals= dateIntervals;
        }
    }

    /**
     * The edited or created interval arrives as the intent's extras bundle; any result other than
     * RESULT_OK leaves the database and the pick unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode!= Activity.RESULT_OK){
            return;
        }

        Bundle bundle = data.getExtras();
        DateInterval dateInterval = DateInterval.bundleToDateInterval(bundle);
        boolean deleteFlag = data.getBooleanExtra(DateIntervalEditFragment.DELETE_FLAG, false);
        boolean activeFlag = data.getBooleanExtra(DateIntervalEditFragment.ACTIVE_FLAG, false);

        // The delete flag is tested before the request code, so a delete wins whatever request it
        // came from; if the deleted row was checked, the pick and the stored active interval move
        // to the default interval before the row is removed.
        if(deleteFlag){
            if(activeFlag){
                DateInterval defaultInterval = mExpenseDatabase.getDefaultInterval();
                mActiveDateInterval=defaultInterval;
                mExpenseDatabase.setActiveDateInterval(defaultInterval);
            }
            mExpenseDatabase.deleteDateInterval(dateInterval);
        }
        else if(requestCode==REQUEST_DATE_INTERVAL_EDIT){
            mExpenseDatabase.updateDateInterval(dateInterval);
            // When the checked row was edited, the pick takes the edited copy, so pressing OK
            // saves the new values.
            if(activeFlag){
                mActiveDateInterval=dateInterval;
            }
        }
        else if(requestCode==REQUEST_DATE_INTERVAL_CREATE){
            // A newly created interval is added without being selected.
            mExpenseDatabase.addDateInterval(dateInterval);
        }


        // Rebinding every row reapplies the check mark from mActiveDateInterval to the reloaded
        // list.
        mDateIntervalAdapter.setDateIntervals(mExpenseDatabase.getDateIntervalList());
        mDateIntervalAdapter.notifyDataSetChanged();

    }

    /**
     * Calls the target's onActivityResult directly with its own request code; with no target set,
     * nothing happens.
     */
    private void notifyTargetFragment(){

        if(getTargetFragment()!=null){
            Intent intent = new Intent();

            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        }
    }
}
