/*
 * Holds a named date range, identified by a UUID, with a start Calendar and an end Calendar that
 * is null when the range is open-ended. It derives midnight bounds covering whole days, formats
 * the dates for display, and compares two intervals field by field. It also converts itself to and
 * from a Bundle using four fixed keys, which is how the fragments pass intervals around.
 */
package cbin.expensechart;

import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

public class DateInterval {
    private static final String ARG_UUID = "ARG_UUID";
    private static final String ARG_NAME = "ARG_NAME";
    private static final String ARG_START_CALENDAR = "ARG_START_CALENDAR";
    private static final String ARG_END_CALENDAR = "ARG_END_CALENDAR";

    private final String TAG = "cbin.logging";

    /**
     * isDefaultInterval recognises the default interval only by this exact name, not by its dates
     * or UUID.
     */
    public static final String DEFAULT_INTERVAL_NAME = "All Expenses";

    private UUID mUUID;
    private String mName;
    /**
     * A null mEndCalendar marks an open-ended interval; isFinite and the formatting and comparison
     * methods branch on it.
     */
    private Calendar mStartCalendar, mEndCalendar;

    public DateInterval(String name, Calendar startCalendar, Calendar endCalendar) {
        mUUID = UUID.randomUUID();
        mName = name;
        mStartCalendar = startCalendar;
        mEndCalendar = endCalendar;
    }

    public DateInterval(UUID UUID, String name, Calendar startCalendar, Calendar endCalendar) {
        mUUID = UUID;
        mName = name;
        mStartCalendar = startCalendar;
        mEndCalendar = endCalendar;
    }

    /**
     * Copies references, so the new interval shares the same Calendar objects as the source;
     * changing fields on one Calendar is seen by both.
     */
    public DateInterval(DateInterval dateInterval) {
        mUUID = dateInterval.getUUID();
        mName = dateInterval.getName();
        mStartCalendar = dateInterval.getStartCalendar();
        mEndCalendar = dateInterval.getEndCalendar();
    }

    public UUID getUUID() {
        return mUUID;
    }

    public void setUUID(UUID UUID) {
        mUUID = UUID;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public Calendar getStartCalendar() {
        return mStartCalendar;
    }

    public void setStartCalendar(Calendar startCalendar) {
        mStartCalendar = startCalendar;
    }

    public Calendar getEndCalendar() {
        return mEndCalendar;
    }

    public void setEndCalendar(Calendar endCalendar) {
        mEndCalendar = endCalendar;
    }

    /**
     * Works on a new Calendar so the stored start is not modified. For example, a start at 14:30
     * on some day yields 00:00:00.000 of that same day, computed in the default time zone.
     */
    public Calendar getStartCalendarMidnight() {
        Calendar calendarMidnight = Calendar.getInstance();
        calendarMidnight.setTime(getStartCalendar().getTime());

        calendarMidnight.set(Calendar.HOUR_OF_DAY, 0);
        calendarMidnight.set(Calendar.MINUTE, 0);
        calendarMidnight.set(Calendar.SECOND, 0);
        calendarMidnight.set(Calendar.MILLISECOND, 0);

        return calendarMidnight;
    }

    /**
     * Adds a day before zeroing the time, which gives an exclusive upper bound. For example, an
     * end at 14:30 on some day yields 00:00:00.000 of the following day. The end is dereferenced
     * directly, so this requires isFinite().
     */
    public Calendar getEndCalendarNextDayMidnight() {
        Calendar calendarMidnight = Calendar.getInstance();
        calendarMidnight.setTime(getEndCalendar().getTime());

        calendarMidnight.add(Calendar.DAY_OF_YEAR, 1);

        calendarMidnight.set(Calendar.HOUR_OF_DAY, 0);
        calendarMidnight.set(Calendar.MINUTE, 0);
        calendarMidnight.set(Calendar.SECOND, 0);
        calendarMidnight.set(Calendar.MILLISECOND, 0);

        return calendarMidnight;
    }

    public boolean isDefaultInterval() {
        return mName.equals(DEFAULT_INTERVAL_NAME);
    }

    public boolean isFinite() {
        return mEndCalendar != null;
    }

    public String getFormattedStartDateString () {
        // Builds a new formatter per call with the default locale. The output is the abbreviated
        // month, a two-digit day and a four-digit year.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy");
        return simpleDateFormat.format(getStartCalendar().getTime());
    }

    public String getFormattedEndDateString () {
        // Open-ended intervals show this placeholder instead of a date.
        String endDateString = "...";

        if (isFinite()) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy");
            endDateString = simpleDateFormat.format(getEndCalendar().getTime());
        }

        return endDateString;
    }

    @Override
    public String toString() {
        String dateIntervalAsString = "UUID: " + mUUID.toString() + " --- Name: " + mName + " --- Start: " + getFormattedStartDateString();

        if (isFinite()) {
            dateIntervalAsString += " --- End: " + getFormattedEndDateString();
        }

        return dateIntervalAsString;
    }

    /**
     * Compares the UUID, name and start instant, then finiteness. End instants are compared only
     * when both intervals are finite, so two open-ended intervals never reach the null end.
     * Calendar.compareTo compares instants only, not time zones or other settings.
     */
    public boolean sameAs (DateInterval otherDateInterval) {
        if (getUUID().compareTo(otherDateInterval.getUUID()) != 0) return false;
        if (!getName().equals(otherDateInterval.getName())) return false;
        if (getStartCalendar().compareTo(otherDateInterval.getStartCalendar()) != 0) return false;
        if (isFinite() != otherDateInterval.isFinite()) return false;
        if (isFinite()) {
            if (getEndCalendar().compareTo(otherDateInterval.getEndCalendar()) != 0) return false;
        }

        return true;
    }

    public static Bundle dateIntervalToBundle (DateInterval dateInterval) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_UUID, dateInterval.getUUID());
        bundle.putString(ARG_NAME, dateInterval.getName());
        bundle.putSerializable(ARG_START_CALENDAR, dateInterval.getStartCalendar());
        // A null end is stored too, and getSerializable returns null for it, so an open-ended
        // interval stays open-ended after a round trip through bundleToDateInterval.
        bundle.putSerializable(ARG_END_CALENDAR, dateInterval.getEndCalendar());
        return bundle;
    }

    /**
     * Reverses dateIntervalToBundle and keeps the stored UUID instead of generating a new one.
     * Extra keys in the Bundle are ignored, which lets a result Intent's extras be passed in
     * directly.
     */
    public static DateInterval bundleToDateInterval (Bundle bundle) {
        UUID uuid = (UUID) bundle.getSerializable(ARG_UUID);
        String name = bundle.getString(ARG_NAME);
        Calendar startCalendar = (Calendar) bundle.getSerializable(ARG_START_CALENDAR);
        Calendar endCalendar = (Calendar) bundle.getSerializable(ARG_END_CALENDAR);

        return new DateInterval(uuid, name, startCalendar, endCalendar);
    }
}
