/*
 * Stores the chart granularity, index_month or index_week, in the app's shared preference file
 * through a lazily created single instance.
 */
package cbin.expensechart;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper {

    private static SharedPreferencesHelper ourInstance;

    private SharedPreferences mSharedPreferences;
    private String mGranularityKey;


    public static SharedPreferencesHelper getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new SharedPreferencesHelper(context);
        }
        return ourInstance;
    }

    private SharedPreferencesHelper(Context context) {
        // Uses the application context, so the long-lived instance holds no Activity.
        Context appContext = context.getApplicationContext();
        mSharedPreferences = appContext.getSharedPreferences(
               appContext.getString(R.string.preference_file_key),
               Context.MODE_PRIVATE);
        mGranularityKey = appContext.getString(R.string.current_granularity);
    }

    public String getCurrentGranularity() {
        // Returns index_month when nothing is stored yet.
        return mSharedPreferences.getString(mGranularityKey, "index_month");
    }

    public void setCurrentGranularity(String granularity) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(mGranularityKey, granularity);
        // apply writes in the background, but later reads through the same preferences see the new
        // value at once.
        editor.apply();
    }

    public void switchCurrentGranularity() {
       String granularity = getCurrentGranularity();
       // Any value other than index_month, including an unexpected one, switches to index_month.
       if (granularity.equals("index_month")) {
           setCurrentGranularity("index_week");
       } else {
           setCurrentGranularity("index_month");
       }
    }

}
