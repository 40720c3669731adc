package cbin.expensechart.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the expense table and the date_intervals table. Every _id is a UUID string, dates are epoch
 * milliseconds, and a null end_date marks an open-ended interval.
 */
public class ExpenseDbHelper extends SQLiteOpenHelper {
    private static final int VERSION = 1;
    private static final String DATABASE_NAME = "expenseBase.db";

    public ExpenseDbHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table expense (" +
                "_id text primary key, " +
                "date integer, " +
                "category text, " +
                "label text, " +
                "amount real, " +
                "currency text)");
        db.execSQL("create table date_intervals (" +
                "_id text primary key, " +
                "name text, " +
                "start_date integer, " +
                "end_date integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
