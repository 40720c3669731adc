/*
 * Shows a dialog that edits a DateInterval's name, start date, and either an end date or an
 * ongoing checkbox. The interval comes in as a nested Bundle in the arguments and is edited in
 * mDateInterval, which is saved and restored across recreation. Date picks come back from
 * DatePickerFragment through onActivityResult, using a request code to tell start from end. OK or
 * Delete reports to the target fragment's onActivityResult with the interval's Bundle keys plus
 * DELETE_FLAG and ACTIVE_FLAG as extras; Cancel reports nothing.
 */
package cbin.expensechart;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

public class DateIntervalEditFragment extends DialogFragment {
    private static final String TAG = "cbin.logging";

    private static final String ARG_DATE_INTERVAL_TO_EDIT = "date_interval_to_edit";
    private static final String ARG_INTERVAL_WAS_ACTIVE = "interval_was_active";
    private static final String ON_SAVE_STATE_DATE_INTERVAL = "on_save_date_interval";

    /**
     * Passed as target request codes to the date pickers so onActivityResult knows which of the
     * two dates a returned Calendar replaces.
     */
    private static final int REQUEST_DATE_INTERVAL_START_DATE = 0;
    private static final int REQUEST_DATE_INTERVAL_END_DATE = 1;

    /**
     * Extra keys in the result Intent, read by the target fragment alongside the interval's own
     * Bundle keys.
     */
    public static final String DELETE_FLAG = "delete";
    public static final String ACTIVE_FLAG = "active";

    private TextView mStartDateTextView, mEndDateTextView, mEndDateTextViewLabel;

    /**
     * mDateInterval is the working copy that edits go into. mDateIntervalCarbonCopy is always
     * rebuilt from the arguments, so it keeps the interval exactly as it was passed in. mWasActive
     * is returned to the target unchanged.
     */
    private DateInterval mDateInterval;
    private DateInterval mDateIntervalCarbonCopy;
    private boolean mWasActive;


    public static DateIntervalEditFragment newInstance(DateInterval dateIntervalToEdit, boolean wasActive) {
        Bundle args = new Bundle();
        args.putBundle(ARG_DATE_INTERVAL_TO_EDIT, DateInterval.dateIntervalToBundle(dateIntervalToEdit));
        args.putBoolean(ARG_INTERVAL_WAS_ACTIVE, wasActive);

        DateIntervalEditFragment fragment = new DateIntervalEditFragment();
        fragment.setArguments(args);

        return fragment;
    }

    // Used to create a new date interval.
    public static DateIntervalEditFragment newInstance(boolean wasActive) {
        // Two separate Calendar instances, both set to now, so later setting one date does not
        // move the other.
        Calendar todayStartCalendar = Calendar.getInstance();
        Calendar todayEndCalendar = Calendar.getInstance();
        DateInterval dateIntervalToEdit = new DateInterval("", todayStartCalendar, todayEndCalendar);

        return newInstance(dateIntervalToEdit, wasActive);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();

        // On first creation the working copy comes from the arguments; after recreation it comes
        // from the state saved in onSaveInstanceState, so dates picked before the recreation are
        // kept.
        if (savedInstanceState == null) {
            mDateInterval = DateInterval.bundleToDateInterval(args.getBundle(ARG_DATE_INTERVAL_TO_EDIT));
        } else {
            mDateInterval = DateInterval.bundleToDateInterval(savedInstanceState.getBundle(ON_SAVE_STATE_DATE_INTERVAL));
        }

        // Taken from the arguments even after recreation, so the original stays free of edits.
        mDateIntervalCarbonCopy = DateInterval.bundleToDateInterval(args.getBundle(ARG_DATE_INTERVAL_TO_EDIT));
        mWasActive = args.getBoolean(ARG_INTERVAL_WAS_ACTIVE);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();

        LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(R.layout.alert_dialog_date_interval_edit, null);
        dialogBuilder.setView(linearLayout);

        LinearLayout titleLinearLayout = (LinearLayout) layoutInflater.inflate(R.layout.alert_dialog_title, null);
        TextView titleTextView = (TextView) titleLinearLayout.findViewById(R.id.alert_dialog_title_view);
        titleTextView.setText(getString(R.string.date_interval_edit_title));
        dialogBuilder.setCustomTitle(titleLinearLayout);

        final EditText editText = (EditText) linearLayout.findViewById(R.id.date_interval_edit_edit_text);
        editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT);
        editText.append(mDateInterval.getName());

        mStartDateTextView = (TextView) linearLayout.findViewById(R.id.date_interval_edit_start_date);
        mStartDateTextView.setText(mDateInterval.getFormattedStartDateString());
        mStartDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target fragment and request code route the picked date back to this
                // fragment's onActivityResult.
                DatePickerFragment datePickerFragment = DatePickerFragment.newInstance(mDateInterval.getStartCalendar());

                datePickerFragment.setTargetFragment(DateIntervalEditFragment.this, REQUEST_DATE_INTERVAL_START_DATE);
                datePickerFragment.show(getFragmentManager(), "dateIntervalStartDate");
            }
        });

        mEndDateTextView = (TextView) linearLayout.findViewById(R.id.date_interval_edit_end_date);
        mEndDateTextView.setText(mDateInterval.getFormattedEndDateString());
        mEndDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The end date view is only visible while the ongoing box is unchecked, and
                // unchecking gives an open-ended interval a non-null end, so this always has a
                // Calendar to pass.
                DatePickerFragment datePickerFragment = DatePickerFragment.newInstance(mDateInterval.getEndCalendar());

                datePickerFragment.setTargetFragment(DateIntervalEditFragment.this, REQUEST_DATE_INTERVAL_END_DATE);
                datePickerFragment.show(getFragmentManager(), "dateIntervalStartDate");
            }
        });

        mEndDateTextViewLabel = (TextView) linearLayout.findViewById(R.id.date_interval_edit_end_date_label);

        final CheckBox checkBox = (CheckBox) linearLayout.findViewById(R.id.date_interval_edit_ongoing_checkbox);
        // Registered before the setChecked call below so the initial state runs through it. For an
        // open-ended interval, setChecked(true) fires this listener and hides the end views. For a
        // finite one, the box stays unchecked, no callback fires, and the end views keep the
        // layout's visibility.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box only hides the views and keeps the end Calendar, so unchecking
                // again shows the previous end date; the end is cleared only when OK is pressed.
                if (isChecked) {
                    mEndDateTextView.setVisibility(View.GONE);
                    mEndDateTextViewLabel.setVisibility(View.GONE);
                } else {
                    if (!mDateInterval.isFinite()) {  // Set end date to today if previously infinite
                        mDateInterval.setEndCalendar(Calendar.getInstance());
                    }

                    mEndDateTextView.setText(mDateInterval.getFormattedEndDateString());
                    mEndDateTextView.setVisibility(View.VISIBLE);
                    mEndDateTextViewLabel.setVisibility(View.VISIBLE);
                }
            }
        });

        // Initialize date interval edit dialog
        checkBox.setChecked(!mDateInterval.isFinite());

        dialogBuilder.setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The typed name reaches the interval only here, on OK.
                mDateInterval.setName(editText.getText().toString());
                if (checkBox.isChecked()) {
                    mDateInterval.setEndCalendar(null);
                }

                notifyTargetFragment(false);
            }
        });
        dialogBuilder.setNegativeButton(getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // Delete sends the unedited carbon copy, so the target receives the interval as it was
        // passed in and unsaved edits are ignored.
        dialogBuilder.setNeutralButton(getString(R.string.delete_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                notifyTargetFragment(true);
            }
        });

        return dialogBuilder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the working copy, including any picked dates, for the restore path in
        // onCreateDialog.
        outState.putBundle(ON_SAVE_STATE_DATE_INTERVAL, DateInterval.dateIntervalToBundle(mDateInterval));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picker closed without a result leaves both dates unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_DATE_INTERVAL_START_DATE) {
            // The picker returns its result as a Calendar under its ARG_CALENDAR extra.
            Calendar newStartCalendar = (Calendar) data.getSerializableExtra(DatePickerFragment.ARG_CALENDAR);
            mDateInterval.setStartCalendar(newStartCalendar);
            mStartDateTextView.setText(mDateInterval.getFormattedStartDateString());
        } else if (requestCode == REQUEST_DATE_INTERVAL_END_DATE) {
            Calendar newEndCalendar = (Calendar) data.getSerializableExtra(DatePickerFragment.ARG_CALENDAR);
            mDateInterval.setEndCalendar(newEndCalendar);
            mEndDateTextView.setText(mDateInterval.getFormattedEndDateString());
        }
    }

    /**
     * The interval's fields go in as top-level extras under DateInterval's Bundle keys, so the
     * target can rebuild it with DateInterval.bundleToDateInterval(data.getExtras()).
     */
    private void notifyTargetFragment(boolean deleteFlag) {
        if (getTargetFragment() != null) {
            Intent data = new Intent();

            if (deleteFlag) {
                data.putExtras(DateInterval.dateIntervalToBundle(mDateIntervalCarbonCopy));
            } else {
                data.putExtras(DateInterval.dateIntervalToBundle(mDateInterval));
            }

            data.putExtra(DELETE_FLAG, deleteFlag);
            data.putExtra(ACTIVE_FLAG, mWasActive);

            // Calls the target directly rather than through an activity; without a target, the
            // edits and the delete request are not delivered anywhere.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
        }
    }
}
