package cbin.expensechart.exchangeRateDb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the exchange_rates table: one row per currency, its rate per USD, and whether it is active
 * (1 or 0).
 */
public class ExchangeRateDbHelper extends SQLiteOpenHelper {
    private static final int VERSION = 1;
    private static final String DATABASE_NAME = "exchangeRateBase.db";

    public ExchangeRateDbHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table exchange_rates (" +
                "_id text primary key, " +
                "date integer, " +
                "currency text, " +
                "rate real, " +
                "active integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
