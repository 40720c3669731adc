/*
 * Persists an unlock status string and the time of its last validation through a lazily created
 * single instance. Both use the same preference file as SharedPreferencesHelper. The status is
 * written as STATUS_LOCKED or STATUS_UNLOCKED, and the date is kept as epoch milliseconds in a
 * string.
 */
package cbin.expensechart;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

public class UpgradeHelper {

    public static final String STATUS_UNLOCKED = "unlocked";
    public static final String STATUS_LOCKED   = "locked";

    private static final String TAG = "cbin.logging";

    private String mUnlockStatusKey;
    private String mLastValidationDateKey;
    private SharedPreferences mSharedPreferences;

    private static UpgradeHelper ourInstance;


    public static UpgradeHelper getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new UpgradeHelper(context);
        }
        return ourInstance;
    }

    private UpgradeHelper(Context context) {
        Context appContext = context.getApplicationContext();
        mSharedPreferences = appContext.getSharedPreferences(
                appContext.getString(R.string.preference_file_key),
                Context.MODE_PRIVATE);
        mUnlockStatusKey = appContext.getString(R.string.unlock_status);
        mLastValidationDateKey = appContext.getString(R.string.date_of_last_unlock_status_validation);
    }


    private String getUnlockStatus() {
        // With the empty default, a status that was never set reads as not unlocked.
        return mSharedPreferences.getString(mUnlockStatusKey, "");
    }


    private void setUnlockStatus(String status) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(mUnlockStatusKey, status);
        editor.apply();
    }


    public boolean isUnlocked() {
        // Only STATUS_UNLOCKED counts; a locked or missing status both return false.
        return getUnlockStatus().equals(STATUS_UNLOCKED);
    }


    public void setLocked() {
        setUnlockStatus(STATUS_LOCKED);
    }


    public void setUnlocked() {
        setUnlockStatus(STATUS_UNLOCKED);
    }


    public Calendar getLastValidationDate() {
        // Returns null when no date was ever stored, so callers must check. A stored value that is
        // not a number makes Long.valueOf throw NumberFormatException.
        String dateString = mSharedPreferences.getString(mLastValidationDateKey, "");
        Calendar date = Calendar.getInstance();

        if (!dateString.equals("")) {
            date.setTimeInMillis(Long.valueOf(dateString));
        } else {
            date = null;
        }

        return date;
    }


    public void setLastValidationDate(Calendar cal) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Only the instant is kept, not the Calendar's time zone, so the Calendar read back uses
        // the default zone.
        String dateString = String.valueOf(cal.getTimeInMillis());
        editor.putString(mLastValidationDateKey, dateString);
        editor.apply();
    }

}
