/*
 * Lists stored expenses in a RecyclerView and routes each edit through a dialog and the database.
 * The host sets the month, week or category filters, and getExpenseList reads them on each refresh
 * to ask ExpenseDatabase for the matching rows. Menu items and row taps open a dialog with a
 * request code. onActivityResult turns an OK result into a database add, update or delete, and
 * refreshExpenseList then swaps the adapter's list and calls the host back. onAttach must bind the
 * host listener and onCreateView must build the adapter before any refresh, since
 * refreshExpenseList uses both without checks.
 */
package cbin.expensechart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The list of expenses below the chart. Every dialog is opened from here with this fragment as its
 * target, and every change ends in refreshExpenseList, so the chart follows.
 */
public class ExpenseListFragment extends Fragment {
    /**
     * The host activity must implement this, or onAttach throws.
     */
    public interface OnExpenseListUpdatedListener {
        /**
         * Called at the end of each refreshExpenseList, after the adapter has its new list.
         */
        void onExpenseListUpdated();
        /**
         * Receives the category names chosen in the category list dialog; this fragment does not
         * refresh itself after calling it.
         */
        void showCategoryTrendsChart(ArrayList<String> categoryList);
        /**
         * Called once the new expense is already in the database, before the list refresh.
         */
        void onCreateNewExpense(Expense expense);
    }
    /**
     * Set only when the attached context is an Activity; refreshExpenseList and onActivityResult
     * call it without a null check.
     */
    OnExpenseListUpdatedListener mCallback;

    private static final String TAG = "cbin.logging";
    /**
     * Has to match the authority of a FileProvider declared for the app, or getUriForFile in
     * exportExpenses throws IllegalArgumentException.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "cbin.expensechart.fileprovider";

    /**
     * Each dialog gets one of these through setTargetFragment, and onActivityResult switches on
     * it, so the values must stay distinct.
     */
    private static final int REQUEST_NEW_EXPENSE = 0;
    private static final int REQUEST_DATE = 1;
    private static final int REQUEST_CATEGORY = 2;
    private static final int REQUEST_AMOUNT = 3;
    private static final int REQUEST_DELETE = 4;
    private static final int REQUEST_CATEGORY_LIST = 5;
    private static final int REQUEST_DATE_INTERVAL = 6;
    private static final int REQUEST_CURRENCY = 7;
    private static final int REQUEST_IMPORT_EXPORT = 8;
    // Started through the activity, which forwards its result here
    private static final int REQUEST_IMPORT_FILE = 9;

    /**
     * Singleton stores fetched in onCreateView; getExpenseList and the row listeners use them, so
     * none of that may run before the view is created.
     */
    private ExpenseDatabase mExpenseDatabase;
    private ExpenseCurrency mExpenseCurrency;
    private ExpenseAdapter mExpenseAdapter;
    /**
     * Month, week and category list are filters where null means unset; any mix may be set at
     * once, and getExpenseList decides which one applies.
     */
    private Calendar mMonth;
    private Calendar mWeek;
    private ArrayList<String> mCategoryList;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            try {
                mCallback = (OnExpenseListUpdatedListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement OnExpenseListUpdatedListener");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mExpenseDatabase = ExpenseDatabase.getInstance(getContext());
        mExpenseCurrency = ExpenseCurrency.getInstance(getContext());
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.expense_list_fragment, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mExpenseAdapter = new ExpenseAdapter(getExpenseList());
        recyclerView.setAdapter(mExpenseAdapter);
        return recyclerView;
    }

    /* ------------------------------------- Filters set by MainActivity ---------------------------------- */
    public void setMonth(Calendar calendar) { mMonth = calendar; }
    /**
     * A week set while a month is also set has no effect until unsetMonth is called, because
     * getExpenseList checks the month first.
     */
    public void setWeek(Calendar calendar) { mWeek = calendar; }
    public void unsetMonth() { mMonth = null; }
    public void unsetWeek() { mWeek = null; }
    /**
     * The caller's list is kept as it is, not copied, so the caller's later changes to it show up
     * on the next refresh.
     */
    public void setCategoryList(ArrayList<String> categoryList) { mCategoryList = categoryList; }
    public void unsetCategoryList() { mCategoryList = null; }

    /**
     * The categories filter wins over the month or week one; with none set, the whole active
     * interval is listed.
     */
    private List<Expense> getExpenseList() {
        if (mCategoryList != null) {
            return mExpenseDatabase.getFilteredCategoryListExpenses(mCategoryList);
        } else if (mMonth != null) {
            // Month and week go through the same query; only the Calendar passed in differs.
            return mExpenseDatabase.getFilteredCalendarExpenseList(mMonth);
        } else if (mWeek != null) {
            return mExpenseDatabase.getFilteredCalendarExpenseList(mWeek);
        }
        return mExpenseDatabase.getFilteredExpenseList();
    }

    /**
     * notifyDataSetChanged rebinds every row. This matters because each row's date visibility
     * depends on the row above it, so a change in one row can show or hide the date of the next.
     */
    public void refreshExpenseList() {
        Log.d(TAG, "refreshExpenseList()");
        mExpenseAdapter.setExpenses(getExpenseList());
        mExpenseAdapter.notifyDataSetChanged();
        mCallback.onExpenseListUpdated();
    }

    /* ------------------------------------- Options menu ------------------------------------------------- */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.expense_list_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_new_expense:
                // An expense with amount 0, no label and the current time goes to the amount
                // dialog, and nothing is stored until that dialog returns OK under
                // REQUEST_NEW_EXPENSE. An empty names array would make the index -1 and throw.
                String[] categoryNames = ExpenseCategory.getCategoryNames();
                // The default category is the last of the names
                Expense expense = new Expense(Calendar.getInstance(),
                        new ExpenseCategory(categoryNames[categoryNames.length - 1]), "", 0,
                        mExpenseCurrency.getInputCurrency());
                showDialog(AmountPickerFragment.newInstance(expense), REQUEST_NEW_EXPENSE);
                return true;
            case R.id.menu_item_granularity:
                // The granularity lives in shared preferences; the refresh only makes the host
                // redraw with it.
                SharedPreferencesHelper.getInstance(getContext()).switchCurrentGranularity();
                refreshExpenseList();
                return true;
            case R.id.menu_item_categories:
                showDialog(CategoryPickerFragment.newInstance(), REQUEST_CATEGORY_LIST);
                return true;
            case R.id.menu_item_date_intervals:
                showDialog(DateIntervalPickerFragment.newInstance(), REQUEST_DATE_INTERVAL);
                return true;
            case R.id.menu_item_currencies:
                showDialog(CurrencyPickerFragment.newInstance(), REQUEST_CURRENCY);
                return true;
            case R.id.menu_item_export:
                // The count covers the whole active interval and ignores this list's month, week
                // and category filters; the export itself waits for the confirmation result.
                showDialog(ImportExportConfirmationFragment.newInstance(mExpenseDatabase.getFilteredExpenseList().size(),
                        mExpenseDatabase.getActiveDateInterval().getName()), REQUEST_IMPORT_EXPORT);
                return true;
            case R.id.menu_item_import:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("text/*");
                getActivity().startActivityForResult(intent, REQUEST_IMPORT_FILE);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The target fragment and request code are what route the dialog's result back to
     * onActivityResult here. The tag is the dialog's class name, so two open dialogs of one class
     * share a tag.
     */
    private void showDialog(DialogFragment dialogFragment, int requestCode) {
        dialogFragment.setTargetFragment(this, requestCode);
        dialogFragment.show(getFragmentManager(), dialogFragment.getClass().getSimpleName());
    }

    /* ------------------------------------- Dialog results ----------------------------------------------- */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "ExpenseListFragment.onActivityResult(" + requestCode + ", " + resultCode + ")");
        // A cancelled deletion keeps the expense, and no other dialog reports a cancel
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_NEW_EXPENSE:
                // The dialog sends the whole expense back in its extras.
                Expense expense = Expense.bundleToExpense(data.getExtras());
                mExpenseDatabase.addExpense(expense);
                mCallback.onCreateNewExpense(expense);
                break;
            case REQUEST_DATE:
            // The date, category and amount dialogs each return the full edited expense, so one
            // update call serves all three.
            case REQUEST_CATEGORY:
            case REQUEST_AMOUNT:
                mExpenseDatabase.updateExpense(Expense.bundleToExpense(data.getExtras()));
                break;
            case REQUEST_DELETE:
                mExpenseDatabase.deleteExpense(Expense.bundleToExpense(data.getExtras()));
                break;
            case REQUEST_CATEGORY_LIST:
                // The host filters this list and shows the trends chart, whose resume refreshes it
                mCallback.showCategoryTrendsChart(
                        data.getStringArrayListExtra(CategoryPickerFragment.KEY_SELECTED_CATEGORIES));
                return;
            // The file is parsed before the confirmation, and ExpenseCSVHelper keeps the parsed
            // expenses for getLastImportedExpenses. Nothing is stored yet, so the refresh is
            // skipped. For example, a file of 12 rows shows 12 in the dialog and adds 12 expenses
            // on OK.
            case REQUEST_IMPORT_FILE:
                Uri uri = data.getData();
                List<Expense> importedExpenses = ExpenseCSVHelper.getInstance(getContext()).parseExpenseCSV(uri);
                showDialog(ImportExportConfirmationFragment.newInstance(importedExpenses.size()), REQUEST_IMPORT_EXPORT);
                return;
            // Import and export share one request code, and the dialog's boolean extras tell them
            // apart. Export leaves the database as it is, so it returns without a refresh. A
            // result with neither flag only refreshes.
            case REQUEST_IMPORT_EXPORT:
                if (data.getBooleanExtra(ImportExportConfirmationFragment.EXPORT_CONFIRMED, false)) {
                    exportExpenses();
                    return;
                }
                if (data.getBooleanExtra(ImportExportConfirmationFragment.IMPORT_CONFIRMED, false)) {
                    // These are the expenses from the most recent parse under REQUEST_IMPORT_FILE,
                    // added one call at a time.
                    for (Expense importedExpense : ExpenseCSVHelper.getInstance(getContext()).getLastImportedExpenses()) {
                        mExpenseDatabase.addExpense(importedExpense);
                    }
                }
                break;
            default:
                // Date interval and currency changes are already stored by their dialogs
                break;
        }
        // Reached after an add, update, delete or import, and after the dialogs that store their
        // own changes, such as date interval and currency.
        refreshExpenseList();
    }

    /**
     * Hands the CSV of the active interval to an e-mail app, through a content Uri that the app
     * is allowed to read.
     */
    private void exportExpenses() {
        ExpenseCSVHelper expenseCSVHelper = ExpenseCSVHelper.getInstance(getContext());
        File expenseCSVFile;
        try {
            // On a write error the export stops after logging, and the user gets no message.
            expenseCSVFile = expenseCSVHelper.createExpenseCSV();
        } catch (IOException e) {
            Log.e(TAG, "Error while writing the expense CSV file: " + e.getMessage());
            return;
        }
        // The file must lie under a path the provider is configured to share, or this throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(getContext(), FILE_PROVIDER_AUTHORITY, expenseCSVFile);
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type makes the chooser offer e-mail apps.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, expenseCSVHelper.getEmailSubjectText());
        intent.putExtra(Intent.EXTRA_TEXT, expenseCSVHelper.getEmailBodyText());
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this grant the receiving app could not open the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.import_export_confirmation_title_export)));
    }

    /* ------------------------------------- The list ----------------------------------------------------- */
    private class ExpenseHolder extends RecyclerView.ViewHolder {
        /**
         * RecyclerView reuses each holder for many expenses. The listeners are set once in the
         * constructor, so they read mExpense at click time instead of capturing one expense.
         */
        private TextView mDateTextView;
        private ImageView mCategoryImageView;
        private EditText mLabelEditText;
        private TextView mAmountTextView;
        /**
         * The expense last bound. Every listener acts on it, and the label listener changes it in
         * place before writing it to the database.
         */
        private Expense mExpense;

        public ExpenseHolder(View itemView) {
            super(itemView);
            mDateTextView = (TextView) itemView.findViewById(R.id.expense_item_date);
            mCategoryImageView = (ImageView) itemView.findViewById(R.id.expense_item_category_icon);
            mLabelEditText = (EditText) itemView.findViewById(R.id.expense_item_label);
            mAmountTextView = (TextView) itemView.findViewById(R.id.expense_item_amount);
            ImageButton deleteButton = (ImageButton) itemView.findViewById(R.id.expense_item_delete_button);

            // A long press anywhere on the row changes the date, since the date shows once a day
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showDialog(DatePickerFragment.newInstance(mExpense), REQUEST_DATE);
                    return true;
                }
            });
            mCategoryImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(CategoryPickerFragment.newInstance(mExpense), REQUEST_CATEGORY);
                }
            });
            mAmountTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(AmountPickerFragment.newInstance(mExpense), REQUEST_AMOUNT);
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(DeleteConfirmationFragment.newInstance(mExpense), REQUEST_DELETE);
                }
            });
            // The label is stored when the keyboard's done key is pressed
            mLabelEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // This runs for any editor action id. Returning false leaves the platform's
                    // default handling of the action in place.
                    mExpense.setLabel(v.getText().toString());
                    mExpenseDatabase.updateExpense(mExpense);
                    refreshExpenseList();
                    return false;
                }
            });
        }

        /**
         * The date shows only when there is no row above or that row is on another day. For
         * example, three expenses on one day followed by one on the next show a date on rows 0 and
         * 3 only.
         */
        public void bindExpense(Expense expense, Expense previousExpense) {
            mExpense = expense;
            // Both branches set the visibility, since a reused view may still be hidden from its
            // previous row.
            if (previousExpense != null && expense.onSameDayAs(previousExpense)) {
                mDateTextView.setVisibility(View.GONE);
            } else {
                mDateTextView.setVisibility(View.VISIBLE);
                mDateTextView.setText(expense.getFormattedDateString());
            }
            mCategoryImageView.setImageResource(expense.getExpenseCategory().getIconId());
            // An unlabeled expense shows its category name in the editable field, so confirming
            // that field unchanged stores the category name as the label.
            mLabelEditText.setText(expense.hasLabel() ? expense.getLabel() : expense.getExpenseCategory().getCategory());
            // Shows the amount in the display currency with 2 decimals; for example, 684.56 USD
            // shows as €642.87 when EUR at 0.9391 per USD is displayed.
            mAmountTextView.setText(mExpenseCurrency.getFormattedAmount(expense.getAmount(), 2));
        }
    }

    /**
     * Holds the list it is given; setExpenses only swaps it, so the caller must notify the
     * adapter, as refreshExpenseList does.
     */
    private class ExpenseAdapter extends RecyclerView.Adapter<ExpenseHolder> {
        private List<Expense> mExpenses;

        public ExpenseAdapter(List<Expense> expenses) {
            mExpenses = expenses;
        }

        public void setExpenses(List<Expense> expenses) {
            mExpenses = expenses;
        }

        @Override
        public ExpenseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Passing the parent with attachToRoot false gives the row its layout params and
            // leaves the attaching to RecyclerView.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.expense_list_item, parent, false);
            return new ExpenseHolder(view);
        }

        @Override
        public void onBindViewHolder(ExpenseHolder holder, int position) {
            // Row 0 has no previous expense, so it always shows its date.
            Expense previousExpense = position > 0 ? mExpenses.get(position - 1) : null;
            holder.bindExpense(mExpenses.get(position), previousExpense);
        }

        @Override
        public int getItemCount() {
            return mExpenses.size();
        }
    }
}
