/*
 * Rebuilds a DateInterval from the date_intervals row under the cursor, finding each column by
 * name, so column order in the query does not matter.
 */
package cbin.expensechart.database;

import android.database.Cursor;
import android.database.CursorWrapper;

import cbin.expensechart.DateInterval;

import java.util.Calendar;
import java.util.UUID;

/**
 * Reads the current row of the date_intervals table as a DateInterval.
 */
public class DateIntervalCursorWrapper extends CursorWrapper {

    public DateIntervalCursorWrapper(Cursor cursor) {
        super(cursor);
    }

    public DateInterval getDateInterval() {
        // _id must hold a UUID string; otherwise UUID.fromString throws IllegalArgumentException.
        String uuidString = getString(getColumnIndex("_id"));
        String name = getString(getColumnIndex("name"));
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(getLong(getColumnIndex("start_date")));

        // A null end_date is an interval with no end.
        Calendar endCalendar = null;
        int endDateIndex = getColumnIndex("end_date");
        // Without this check getLong would read the null as 0, making the interval end at the
        // start of the epoch.
        if (!isNull(endDateIndex)) {
            endCalendar = Calendar.getInstance();
            endCalendar.setTimeInMillis(getLong(endDateIndex));
        }
        return new DateInterval(UUID.fromString(uuidString), name, startCalendar, endCalendar);
    }
}
