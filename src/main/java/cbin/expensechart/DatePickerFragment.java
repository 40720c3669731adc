/*
 * Date picker dialog with two modes, chosen by the newInstance overload that builds it: one holds
 * a bare Calendar cloned under CALENDAR_KEY, the other an Expense stored as the arguments bundle.
 * onCreateDialog restores whichever the arguments hold and opens the picker on that date.
 * onDateSet writes the picked date back and calls the target fragment's onActivityResult with it.
 * The date goes either as the Calendar under ARG_CALENDAR or as the whole expense bundle.
 */
package cbin.expensechart;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener{

    public static final String ARG_CALENDAR = "calendar";

    private static final String CALENDAR_KEY= "date_interval_edit_calendar";

    private Calendar mCalendar;
    private Expense mExpense;

    public static DatePickerFragment newInstance(Expense expense){

        Bundle args = Expense.expenseToBundle(expense);

        DatePickerFragment fragment = new DatePickerFragment();

        fragment.setArguments(args);

        return fragment;
    }

    public static DatePickerFragment newInstance(Calendar calendar){
        Bundle args  =  new Bundle();
        DatePickerFragment fragment = new DatePickerFragment();
        // The clone keeps the caller's Calendar from being changed when onDateSet later sets
        // fields on mCalendar.
        args.putSerializable(CALENDAR_KEY, (Calendar)calendar.clone());
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle  arguments = getArguments();

        // The mode is chosen by whether CALENDAR_KEY is present; otherwise the arguments are read
        // as an expense bundle.
        if(arguments.containsKey(CALENDAR_KEY))
            mCalendar=(Calendar) arguments.getSerializable(CALENDAR_KEY);
        else {

            mExpense = Expense.bundleToExpense(arguments);
            mCalendar = mExpense.getCalendar();
        }

        int year = mCalendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, as DatePickerDialog does, so it is passed unchanged.
        int month = mCalendar.get(Calendar.MONTH);
        int day =  mCalendar.get(Calendar.DAY_OF_MONTH);

        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {

        // In calendar mode only the date fields change, so the time of day is kept; in expense
        // mode a fresh Calendar built from now gets the picked date, so its time of day is the
        // current one.
        if(mExpense==null){
            mCalendar.set(year, month, day);
        }
        else{
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, day);
            mExpense.setCalendar(calendar);
        }

        notifyTargetFragment();
    }

    private void notifyTargetFragment(){

        if(getTargetFragment()!=null){
            Intent intent = new Intent();

            // The target reads the Calendar under ARG_CALENDAR in calendar mode, or the expense
            // extras otherwise.
            if(mExpense==null)
                intent.putExtra(ARG_CALENDAR, mCalendar);
            else
                intent.putExtras(Expense.expenseToBundle(mExpense));

            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        }
    }

}
