/*
 * Rebuilds an ExchangeRate from the exchange_rates row the cursor is on, looking each column up by
 * name.
 */
package cbin.expensechart.exchangeRateDb;

import android.database.Cursor;
import android.database.CursorWrapper;

import cbin.expensechart.ExchangeRate;

import java.util.Calendar;
import java.util.UUID;

/**
 * Reads the current row of the exchange_rates table as an ExchangeRate.
 */
public class ExchangeRateCursorWrapper extends CursorWrapper {

    public ExchangeRateCursorWrapper(Cursor cursor) {
        super(cursor);
    }

    public ExchangeRate getExchangeRate() {
        String uuidString = getString(getColumnIndex("_id"));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getLong(getColumnIndex("date")));
        String currency = getString(getColumnIndex("currency"));
        double rate = getDouble(getColumnIndex("rate"));
        // Only the value 1 counts as active. A 0, any other number, or a null, which getInt reads
        // as 0, counts as inactive.
        boolean active = getInt(getColumnIndex("active")) == 1;
        return new ExchangeRate(UUID.fromString(uuidString), calendar, currency, rate, active);
    }
}
