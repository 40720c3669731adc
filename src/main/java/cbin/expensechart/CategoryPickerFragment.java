/*
 * Shows expense categories in a grid dialog whose mode depends on whether arguments were given.
 * Built with an expense, the grid allows one choice, and OK returns that expense with the chosen
 * category. Built without arguments, the grid allows several choices, and OK returns the chosen
 * names as a string list under KEY_SELECTED_CATEGORIES. The adapter and the OK handler each read
 * ExpenseCategory.getCategoryNames() and match grid position i to entry i. Results go to the
 * target fragment's onActivityResult; nothing is sent on cancel, with nothing checked, or without
 * a target.
 */
package cbin.expensechart;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class CategoryPickerFragment extends DialogFragment {
    /**
     * Extra key under which multi-selection results are put into the result intent for the target
     * fragment to read.
     */
    public static final String KEY_SELECTED_CATEGORIES = "selected_categories";
    private static final String TAG = "cbin.logging";
    private Expense mExpense;
    /**
     * True when the dialog was created with an expense. It selects the choice mode, the title and
     * the kind of result.
     */
    private boolean mRequestSingle;
    private GridView mGridView;

    public static CategoryPickerFragment newInstance(Expense expense) {
        // Create arguments
        Bundle args = Expense.expenseToBundle(expense);

        // Create a fragment instance
        CategoryPickerFragment fragment = new CategoryPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No arguments are set here, so getArguments returns null in onCreateDialog, which selects
     * multi-selection mode.
     */
    public static CategoryPickerFragment newInstance() {
        // Create a fragment instance
        CategoryPickerFragment fragment = new CategoryPickerFragment();
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        mRequestSingle = args != null;
        if (mRequestSingle) {
            mExpense = Expense.bundleToExpense(args);
        }

        // Prepare data
        final String[] items = ExpenseCategory.getCategoryNames();

        // Inflate view
        LayoutInflater inflater = getActivity().getLayoutInflater();
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.alert_dialog_category, null);
        mGridView = (GridView) linearLayout.findViewById(R.id.grid_view);

        // Initialize the category grid view
        mGridView.setAdapter(new ImageAdapter(getActivity()));
        if (mRequestSingle) {
            mGridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        } else {
            mGridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
        }

        // Dialog title
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LinearLayout titleLayout = (LinearLayout) inflater.inflate(R.layout.alert_dialog_title, null);
        TextView titleTextView = (TextView) titleLayout.findViewById(R.id.alert_dialog_title_view);
        if (mRequestSingle)
            titleTextView.setText(getString(R.string.category_picker_title_single));
        else
            titleTextView.setText(getString(R.string.category_picker_title_plural));
        builder.setCustomTitle(titleLayout);

        builder.setView(linearLayout);

        builder.setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // With no item checked, OK only closes the dialog and sends no result.
                if (mGridView.getCheckedItemCount() > 0) {
                    // Catch selected categories
                    if (mRequestSingle) {
                        // Return the selected category to the target fragment
                        String checkedCategory = items[mGridView.getCheckedItemPosition()];
                        mExpense.setExpenseCategory(new ExpenseCategory(checkedCategory));
                        notifyTargetFragment();
                    } else {
                        // Return the selected categories to the target fragment
                        SparseBooleanArray booleanArray = mGridView.getCheckedItemPositions();
                        ArrayList<String> selectedCategoryList = new ArrayList<>();
                        // SparseBooleanArray.get returns false for positions never touched. For
                        // example, with positions 0 and 2 checked out of 4, the list holds
                        // items[0] and items[2] in grid order.
                        for (int i = 0; i < items.length; i++) {
                            if (booleanArray.get(i)) {
                                selectedCategoryList.add(items[i]);
                            }
                        }
                        notifyTargetFragment(selectedCategoryList);
                    }
                }
            }
        });

        builder.setNegativeButton(getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        return builder.create();
    }

    /**
     * Multi-selection result: only the category names are sent, with no expense.
     */
    private void notifyTargetFragment(ArrayList<String> categoryList) {
        if (getTargetFragment() != null) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra(KEY_SELECTED_CATEGORIES, categoryList);
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        }
    }

    /**
     * Single-selection result: the whole expense, now holding the chosen category, is sent as
     * extras.
     */
    private void notifyTargetFragment() {
        if (getTargetFragment() != null) {
            Intent intent = new Intent();
            intent.putExtras(Expense.expenseToBundle(mExpense));
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        }
    }

    /**
     * Builds each grid cell from the category name at its position, giving it an icon and a label.
     */
    private class ImageAdapter extends BaseAdapter {
        private Context mContext;
        private String[] mCategories;

        public ImageAdapter(Context c) {
            mContext = c;
            mCategories = ExpenseCategory.getCategoryNames();
        }

        @Override
        public int getCount() {
            return mCategories.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout linearLayout;
            // Recycled cells are reused as they are; new ones are inflated with attachToRoot false
            // because the GridView adds them itself.
            if (convertView == null) {
                linearLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.alert_dialog_category_item, parent, false);
            } else {
                linearLayout = (LinearLayout) convertView;
            }

            // Initialize the image view for every category
            ImageView imageView = (ImageView) linearLayout.findViewById(R.id.category_item_image);
            imageView.setImageResource(ExpenseCategory.getCategoryIconId(mCategories[position]));
            // Icons are tinted with the dark primary colour so every category shows in the same
            // colour.
            imageView.setColorFilter(getResources().getColor(R.color.colorPrimaryDark));

            // Initialize the category label as well
            TextView textView = (TextView) linearLayout.findViewById(R.id.category_item_text);
            textView.setText(mCategories[position]);

            return linearLayout;
        }
    }
}
