/*
 * Hosts the expense screen: a chart container that switches between a time graph, a per-period pie
 * chart and category trends, above an expense list fragment. onCreate registers the twelve
 * categories, fills in currency defaults, seeds the exchange-rate and date-interval databases,
 * adds the graph and list fragments, and adds three sample expenses on first launch. Fragment
 * callbacks then keep the two panes in step. Chart touches and trend requests swap the chart
 * fragment, push it on the back stack and set list filters, resume callbacks clear or keep those
 * filters, and list updates refresh whichever chart is showing. Two flags shared across callbacks
 * each suppress one chart refresh or one filter reset.
 */
package cbin.expensechart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Calendar;

public class MainActivity extends AppCompatActivity
                                implements ExpenseListFragment.OnExpenseListUpdatedListener,
                                            ExpenseGraphFragment.OnExpenseGraphTouchListener,
                                            ExpensePieChartFragment.OnPieChartResumeListener,
                                            CategoryTrendsFragment.OnCategoryTrendsResumeListener {

    private final String TAG = "cbin.logging";
    private static final String PREFERENCE_KEY_RAN_BEFORE = "ran_before";
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Set by each chart resume callback and cleared by the next onExpenseListUpdated, which then
     * skips one chart refresh.
     */
    private boolean graphJustRecreated = false;
    /**
     * Set when a trends chart replaces an existing one; the next graph or pie-chart resume
     * callback clears it instead of resetting the list filters.
     */
    private boolean stackedCategoryTrends = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Setup expense category list
        String[] categoryLabels = getResources().getStringArray(R.array.category_labels);
        // Categories are taken by position from the category_labels array, so it must have at
        // least twelve entries, and its order fixes which icon each label gets; the twelfth entry
        // becomes the default category.
        ExpenseCategory.addCategory(categoryLabels[0], R.drawable.cafe);
        ExpenseCategory.addCategory(categoryLabels[1], R.drawable.dining);
        ExpenseCategory.addCategory(categoryLabels[2], R.drawable.drinks);
        ExpenseCategory.addCategory(categoryLabels[3], R.drawable.leisure);
        ExpenseCategory.addCategory(categoryLabels[4], R.drawable.shopping);
        ExpenseCategory.addCategory(categoryLabels[5], R.drawable.groceries);
        ExpenseCategory.addCategory(categoryLabels[6], R.drawable.devices);
        ExpenseCategory.addCategory(categoryLabels[7], R.drawable.services);
        ExpenseCategory.addCategory(categoryLabels[8], R.drawable.housing);
        ExpenseCategory.addCategory(categoryLabels[9], R.drawable.transport);
        ExpenseCategory.addCategory(categoryLabels[10], R.drawable.utilities);
        ExpenseCategory.addCategory(categoryLabels[11], R.drawable.other);
        ExpenseCategory.setDefaultCategory(categoryLabels[11]);

        // Display and Input currency. Will only need to be initialized once.
        ExpenseCurrency currencyInstance = ExpenseCurrency.getInstance(getApplicationContext());
        // Both currencies fall back to the USD entry only when the stored value is empty, so a
        // choice made earlier survives later launches.
        if (currencyInstance.getDisplayCurrency().equals("")) {
            currencyInstance.setDisplayCurrency("USD - American Dollar");
        }
        if (currencyInstance.getInputCurrency().equals("")) {
            currencyInstance.setInputCurrency("USD - American Dollar");
        }
        // Query exchange rates
        currencyInstance.queryExchangeRateRoutine();

        // Instantiate ExchangeRateDatabase
        // Initialize exchange rates if this has not been done before
        ExchangeRateDatabase exchangeRateDatabaseInstance = ExchangeRateDatabase.getInstance(getApplicationContext());

        // Rates and date intervals are seeded only when their tables are empty, so reopening the
        // app does not seed them twice.
        if (exchangeRateDatabaseInstance.isEmpty()) {
            exchangeRateDatabaseInstance.initializeExchangeRates();
        }

        // Instantiate ExpenseDatabase
        ExpenseDatabase expenseDatabase = ExpenseDatabase.getInstance(this);
        if (expenseDatabase.isDateIntervalListEmpty()) {
            expenseDatabase.initializeDateIntervalDatabase();
        }

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.chart_fragment);

        // The fragment manager restores fragments after recreation, so new ones are added only
        // when the container is empty; the tags given here are what onExpenseListUpdated
        // dispatches on.
        if (fragment == null) {
            fragment = new ExpenseGraphFragment();
            fm.beginTransaction()
                    .add(R.id.chart_fragment, fragment, "ExpenseGraphFragment")
                    .commit();
        }

        fragment = fm.findFragmentById(R.id.list_fragment);
        if (fragment == null) {
            fragment = new ExpenseListFragment();
            fm.beginTransaction()
                    .add(R.id.list_fragment, fragment, "ExpenseListFragment")
                    .commit();
        }

        // Clears the overlay once expenses exist; onExpenseListUpdated switches it between dark
        // and clear afterwards.
        if (!expenseDatabase.isExpenseListEmpty()) {
            FrameLayout overlay = (FrameLayout) findViewById(R.id.main_overlay);
            overlay.setBackgroundColor(getResources().getColor(R.color.transparent));
        }

        // The logged size is taken before any sample expenses are added below.
        int databaseSize = expenseDatabase.getUnfilteredExpenseList().size();
        Bundle params = new Bundle();
        params.putString("size", String.valueOf(databaseSize));
        mFirebaseAnalytics
                .logEvent("db_size", params);


        // Each add moves the same Calendar back one more month, so starting from 15 May the
        // samples land on 15 April, 15 March and 15 February.
        if (isFirstOpen()) {
            // Add sample expenses for the three previous months
            Calendar calSample = Calendar.getInstance();
            calSample.add(Calendar.MONTH, -1);
            Expense sampleExpense3 = new Expense(calSample, new ExpenseCategory("Other"), "Sample 3", 704.62, "USD");
            expenseDatabase.addExpense(sampleExpense3);

            calSample.add(Calendar.MONTH, -1);
            Expense sampleExpense2 = new Expense(calSample, new ExpenseCategory("Other"), "Sample 2", 824.68, "USD");
            expenseDatabase.addExpense(sampleExpense2);

            calSample.add(Calendar.MONTH, -1);
            Expense sampleExpense1 = new Expense(calSample, new ExpenseCategory("Other"), "Sample 1", 684.56, "USD");
            expenseDatabase.addExpense(sampleExpense1);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "MainActivity.onActivityResult(" + requestCode + ", " + resultCode + ")");
        // Only successful results are forwarded to the list fragment; cancelled or failed results
        // are dropped.
        if (resultCode == Activity.RESULT_OK) {
            ExpenseListFragment elFrag = (ExpenseListFragment)
                    getSupportFragmentManager()
                            .findFragmentById(R.id.list_fragment);
            elFrag.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onExpenseListUpdated() {
        Log.d(TAG, "onExpenseListUpdated() callback");
        // The first list update after a chart resume consumes the flag without refreshing the
        // chart.
        if (graphJustRecreated) {
            graphJustRecreated = false;
        } else {
            Fragment fragment = getSupportFragmentManager()
                    .findFragmentById(R.id.chart_fragment);
            // Dispatches on the tag given when the fragment was added or replaced; a fragment with
            // none of these three tags is not refreshed.
            if (fragment.getTag().equals("ExpenseGraphFragment")) {
                ExpenseGraphFragment egFrag = (ExpenseGraphFragment) fragment;
                egFrag.refreshExpenseGraph();
            } else if (fragment.getTag().equals("ExpensePieChartFragment")) {
                ExpensePieChartFragment epcFrag = (ExpensePieChartFragment) fragment;
                epcFrag.refreshExpensePieChart();
            } else if (fragment.getTag().equals("CategoryTrendsFragment")) {
                CategoryTrendsFragment ctFrag = (CategoryTrendsFragment) fragment;
                ctFrag.refreshCategoryTrendsChart();
            }
        }

        ExpenseDatabase expenseDatabase = ExpenseDatabase.getInstance(this);
        // The overlay is dark when there are no expenses and clear otherwise.
        if (expenseDatabase.isExpenseListEmpty()) {
            FrameLayout overlay = (FrameLayout) findViewById(R.id.main_overlay);
            overlay.setBackgroundColor(getResources().getColor(R.color.darkOverlay));
        } else {
            FrameLayout overlay = (FrameLayout) findViewById(R.id.main_overlay);
            overlay.setBackgroundColor(getResources().getColor(R.color.transparent));
        }

    }

    @Override
    public void showCategoryTrendsChart(ArrayList<String> categoryList) {
        // Sets the list filter before the swap, so the list shows the same categories as the new
        // chart.
        ExpenseListFragment elFrag = (ExpenseListFragment) getSupportFragmentManager()
                .findFragmentById(R.id.list_fragment);
        elFrag.setCategoryList(categoryList);


        CategoryTrendsFragment ctFragment
                = CategoryTrendsFragment.newInstance(categoryList);

        FragmentManager fragmentManager = getSupportFragmentManager();

        Fragment ctFrag = fragmentManager.findFragmentByTag("CategoryTrendsFragment");
        // Popping before adding keeps the back stack from growing by one entry per trend
        // selection; the flag makes the next graph or pie-chart resume callback leave the category
        // filter just set.
        if (ctFrag != null) {
            stackedCategoryTrends = true; // Prevent reloading of singular category
            fragmentManager.popBackStackImmediate();
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.chart_fragment, ctFragment, "CategoryTrendsFragment");
        // The back-stack entry lets Back restore the chart that was shown before.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onCreateNewExpense(Expense expense) {
        // Logs the category of each created expense to analytics.
        Bundle params = new Bundle();
        params.putString("category", expense.getExpenseCategory().getCategory());
        mFirebaseAnalytics.logEvent("new_expense", params);
    }

    @Override
    public void onExpenseGraphTouch(Calendar cal, String currentGranularity) {
        // The pie chart for the touched date replaces the graph and is pushed on the back stack,
        // so Back returns to the graph.
        ExpensePieChartFragment epcFragment
                = ExpensePieChartFragment.newInstance(cal);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.chart_fragment, epcFragment, "ExpensePieChartFragment");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

        // Set date
        ExpenseListFragment elFrag = (ExpenseListFragment) getSupportFragmentManager()
                .findFragmentById(R.id.list_fragment);

        // These strings match the values stored by SharedPreferencesHelper; any other value leaves
        // the list's date filter unchanged.
        if (currentGranularity.equals("index_month")) {
            elFrag.setMonth(cal);
        } else if (currentGranularity.equals("index_week")) {
            elFrag.setWeek(cal);
        }
    }

    @Override
    public void onExpenseGraphResume() {
        Log.d(TAG, "onExpenseGraphResume() callback");
        // Marks the chart as just recreated, so the next onExpenseListUpdated does not refresh it
        // again.
        graphJustRecreated = true;

        ExpenseListFragment elFrag = (ExpenseListFragment) getSupportFragmentManager()
                .findFragmentById(R.id.list_fragment);

        // Returning to the graph drops the week, month and category filters, unless a trends swap
        // just set the flag, in which case the filters are kept once.
        if (stackedCategoryTrends) {
            stackedCategoryTrends = false;
        } else {
            elFrag.unsetWeek();
            elFrag.unsetMonth();
            elFrag.unsetCategoryList();
            elFrag.refreshExpenseList();
        }
    }

    @Override
    public void onPieChartResume() {
        Log.d(TAG, "onPieChartResume() callback");
        graphJustRecreated = true;

        ExpenseListFragment elFrag = (ExpenseListFragment) getSupportFragmentManager()
                .findFragmentById(R.id.list_fragment);

        // Unlike the graph callback, this clears only the category filter, so the month or week
        // chosen by the graph touch still limits the list.
        if (stackedCategoryTrends) {
            stackedCategoryTrends = false;
        } else {
            elFrag.unsetCategoryList();
            elFrag.refreshExpenseList();
        }

    }

    @Override
    public void onCategoryTrendsResume() {
        Log.d(TAG, "onCategoryTrendsResume() callback");
        graphJustRecreated = true;

        ExpenseListFragment elFrag = (ExpenseListFragment) getSupportFragmentManager()
                .findFragmentById(R.id.list_fragment);
        // Refreshes with the filters unchanged and does not consult stackedCategoryTrends.
        elFrag.refreshExpenseList();

    }


    /**
     * Reads the flag and sets it in the same call, so it returns true only on the first call
     * against the activity's private preferences, and a second call in the same launch returns
     * false.
     */
    private boolean isFirstOpen() {
        SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
        boolean ranBefore = sharedPref.getBoolean(PREFERENCE_KEY_RAN_BEFORE, false);

        if (!ranBefore) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(PREFERENCE_KEY_RAN_BEFORE, true);
            editor.apply();
        }

        return !ranBefore;
    }

}
