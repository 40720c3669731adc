/*
 * Stores one row per currency in the exchange_rates SQLite table, each rate taken against the US
 * dollar, and serves single rates, sorted lists and cross-currency conversion factors from it. One
 * instance per process, built from the application context, owns the writable database handle and
 * a Volley request queue. initializeExchangeRates seeds the table from the offline rates in
 * ExpenseCurrency. queryExchangeRates asks a remote Yahoo query service for every currency pair in
 * one asynchronous GET. Its response listener hands the XML to parseExchangeRateXML, and readFeed
 * overwrites the rate of each matching stored row. Reads find rows by the currency column, and
 * updates find them by the UUID in _id.
 */
package cbin.expensechart;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.Xml;

import cbin.expensechart.exchangeRateDb.ExchangeRateCursorWrapper;
import cbin.expensechart.exchangeRateDb.ExchangeRateDbHelper;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ExchangeRateDatabase {

    /**
     * Created lazily by getInstance and then kept for the life of the process, so later calls
     * ignore the context they pass.
     */
    private static ExchangeRateDatabase ourInstance;
    private SQLiteDatabase mSQLiteDatabase;
    private RequestQueue mRequestQueue;
    private final String TAG = "cbin.logging";

    public static ExchangeRateDatabase getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new ExchangeRateDatabase(context);
        }
        return ourInstance;
    }

    private ExchangeRateDatabase(Context context) {
        Log.d(TAG, "ExchangeRateDatabase constructor call: " + context.toString());
        // Only the application context reaches the helper and the queue, so an Activity passed in
        // is not held once construction ends.
        context = context.getApplicationContext();
        // The handle is opened once here and reused by every query and write below; nothing in
        // this class closes it.
        mSQLiteDatabase = new ExchangeRateDbHelper(context).getWritableDatabase();
        mRequestQueue = Volley.newRequestQueue(context);
    }

    // Return true if the exchange rate table is empty, otherwise false
    public boolean isEmpty() {
        // COUNT(*) always yields exactly one row, so moveToFirst and getInt(0) need no row check;
        // an empty table gives 0 and so true.
        Cursor cursor = mSQLiteDatabase.rawQuery("SELECT COUNT(*) FROM exchange_rates", null);
        cursor.moveToFirst();
        int recordCount = cursor.getInt(0);
        cursor.close();
        if (recordCount > 0) {
            return false;
        } else {
            return true;
        }
    }

    public void addExchangeRate(ExchangeRate exchangeRate) {
        ContentValues values = getContentValues(exchangeRate);
        // Adds a new row keyed by the object's UUID without checking for a row of the same
        // currency; readFeed changes existing rows through updateExchangeRate instead.
        mSQLiteDatabase.insert("exchange_rates", null, values);
    }

    public void updateExchangeRate(ExchangeRate exchangeRate) {
        String uuidString = exchangeRate.getUUID().toString();
        ContentValues values = getContentValues(exchangeRate);
        // Matches the row whose _id equals the UUID string that getContentValues wrote at insert,
        // and rewrites every column from the object, active and date included.
        mSQLiteDatabase.update("exchange_rates", values, "_id = ?", new String[] { uuidString });
    }

    // Returns an ExchangeRate object for the exchange rate between the currency
    // specified in the arguments and USD
    public ExchangeRate getExchangeRate(String currency) {
        String whereClause = "currency = ?";
        String[] whereArgs = new String[] { currency };
        Cursor cursor = mSQLiteDatabase.query("exchange_rates", null, whereClause, whereArgs, null, null, null);
        ExchangeRateCursorWrapper wrapper = new ExchangeRateCursorWrapper(cursor);
        // The USD rate of 1 is replaced by the first matching row read through the wrapper; if
        // several rows share the currency, only the first is returned.
        ExchangeRate exchangeRate = new ExchangeRate(Calendar.getInstance(), "USD", 1);
        try {
            wrapper.moveToFirst();
            exchangeRate = wrapper.getExchangeRate();
        } finally {
            wrapper.close();
        }
        return exchangeRate;
    }

    // Returns a list of ExchangeRate objects, one for each currency that is
    // active (stored in the database as active = 1)
    public List<ExchangeRate> getActiveExchangeRates() {
        String whereClause = "active = ?";
        // getContentValues stores the active Boolean as 1 or 0, so the string "1" selects the
        // active currencies.
        String[] whereArgs = new String[] { "1" };
        String orderBy = "currency ASC";
        Cursor cursor = mSQLiteDatabase.query("exchange_rates", null, whereClause, whereArgs, null, null, orderBy);
        ExchangeRateCursorWrapper wrapper = new ExchangeRateCursorWrapper(cursor);
        List<ExchangeRate> exchangeRates = new ArrayList<>();
        try {
            wrapper.moveToFirst();
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // never runs and an empty list is returned.
            while (!wrapper.isAfterLast()) {
                exchangeRates.add(wrapper.getExchangeRate());
                wrapper.moveToNext();
            }
        } finally {
            wrapper.close();
        }
        return exchangeRates;
    }

    // Returns a list of ExchangeRate objects, one for each currency contained in the database
    public List<ExchangeRate> getExchangeRates() {
        // A null selection returns every row, active or not, still sorted by currency code.
        String whereClause = null;
        String[] whereArgs = null;
        String orderBy = "currency ASC";
        Cursor cursor = mSQLiteDatabase.query("exchange_rates", null, whereClause, whereArgs, null, null, orderBy);
        ExchangeRateCursorWrapper wrapper = new ExchangeRateCursorWrapper(cursor);
        List<ExchangeRate> exchangeRates = new ArrayList<>();
        try {
            wrapper.moveToFirst();
            while (!wrapper.isAfterLast()) {
                exchangeRates.add(wrapper.getExchangeRate());
                wrapper.moveToNext();
            }
        } finally {
            wrapper.close();
        }
        return exchangeRates;
    }

    // Returns a conversion rate for a given set of a base currency and
    // a display currency. The base currency corresponds to the currency
    // recorded in the expense rows while the display currency is the
    // currency of choice for the user.
    public double getConversionRate(String baseCurrency, String displayCurrency) {
        double conversionRate = 1;
        // Each stored rate is treated as units of that currency per US dollar: 1/base turns one
        // base unit into dollars, and the display rate turns dollars into display units. With a
        // base rate of 0.5 and a display rate of 100 the factor is 2 * 100 = 200, and equal
        // currencies give 1. A stored rate of 0 makes the double division yield Infinity rather
        // than an exception.
        ExchangeRate baseExchangeRate = getExchangeRate(baseCurrency);
        double baseUSD = 1 / baseExchangeRate.getRate();
        ExchangeRate displayExchangeRate = getExchangeRate(displayCurrency);
        double displayUSD = displayExchangeRate.getRate();
        conversionRate = baseUSD * displayUSD;
        return conversionRate;
    }

    public void initializeExchangeRates() {
        // Get a list of hard-coded exchange rates from ExpenseCurrency
        List<ExchangeRate> exchangeRateList = ExpenseCurrency.getOfflineExchangeRates();
        // Add these exchange rates to the database
        for (ExchangeRate exchangeRate : exchangeRateList) {
            // USD is forced active here; the other rates keep whatever active state the offline
            // list gives them.
            if (exchangeRate.getCurrency().equals("USD")) {
                exchangeRate.setActive(true);
            }
            addExchangeRate(exchangeRate);
        }
    }

    public void printExchangeRates() {
        Log.d(TAG, "Printing exchange rates...");
        List<String> currencyCodes = ExpenseCurrency.getCurrencyCodes();
        for (String currencyCode : currencyCodes) {
            // Runs one database query per known currency code and logs the results in the order of
            // the code list.
            ExchangeRate exchangeRate = getExchangeRate(currencyCode);
            Log.d(TAG, exchangeRate.toString());
        }
    }

    public void queryExchangeRates() {
        Log.d(TAG, "queryExchangeRates()");
        // Construct the query URL
        String currencyString = "";
        List<String> currencyCodes = ExpenseCurrency.getCurrencyCodes();
        for (String currency : currencyCodes) {
            // For the codes EUR and JPY this builds "USDEUR", "USDJPY"; a USD code yields the pair
            // USDUSD.
            currencyString = currencyString + "\"USD" + currency + "\"";
            // The separator is left out only after an entry equal to the last code in the list.
            if (!currency.equals(currencyCodes.get(currencyCodes.size() - 1))) {
                currencyString = currencyString + ", ";
            }
        }
        String stringURL = "http://query.yahooapis.com/v1/public/yql?q=select * from yahoo.finance.xchange where pair in (" + currencyString + ")&env=store://datatables.org/alltableswithkeys";
        // Acquire exchange rate information by sending a request to Yahoo
        // Finance
        // Need to encode the URL to make sure spaces are escaped in the
        // request string
        URL encodedURL;
        try {
            URL urlObject = new URL(stringURL);
            // The multi-argument URI constructor percent-encodes the characters that are illegal
            // in each component, such as the spaces and quotes in the query. The single-string URL
            // parse above leaves those characters as they are.
            URI uriObject = new URI(urlObject.getProtocol(), urlObject.getUserInfo(), urlObject.getHost(), urlObject.getPort(), urlObject.getPath(), urlObject.getQuery(), urlObject.getRef());
            encodedURL = uriObject.toURL();
        } catch (Exception exception) {
            Log.e(TAG, "Error while encoding URL query to Yahoo API: " + exception.getMessage());
            // An encoding failure only logs and returns, so no request is sent and the table keeps
            // its current rates.
            return;
        }
        String url = encodedURL.toString();
        Log.d(TAG, "URL: " + url);
        // The GET runs asynchronously: this method returns before any response, and the stored
        // rates change only later, inside onResponse.
        StringRequest request = new StringRequest(com.android.volley.Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response received from exchange rate server");
                // Parsing writes the new rates straight into the table while it walks the XML.
                parseExchangeRateXML(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Some Volley errors carry no message, so this check picks a plain log line
                // instead of appending null.
                if (error != null && error.getMessage() != null) {
                    Log.e(TAG, "Error during request to Yahoo exchange rate API: " + error.getMessage());
                } else {
                    Log.e(TAG, "Error during request to Yahoo exchange rate API");
                }
            }
        });
        // Add request to the RequestQueue
        mRequestQueue.add(request);
        Log.d(TAG, "Volley request has been added to the RequestQueue");
    }

    // Parse the raw XML response to update the exchange rate database
    private List<ExchangeRate> parseExchangeRateXML(String response) {
        List<ExchangeRate> exchangeRates = new ArrayList<>();
        StringReader stringReader = new StringReader(response);
        try {
            XmlPullParser parser = Xml.newPullParser();
            // Namespace processing is off, so getName returns tag names exactly as written, and
            // readFeed compares them literally.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(stringReader);
            // nextTag advances from the document start to the root start tag, where readFeed
            // begins its walk.
            parser.nextTag();
            exchangeRates = readFeed(parser);
        } catch (XmlPullParserException | IOException | NumberFormatException | IndexOutOfBoundsException exception) {
            Log.e(TAG, "Error while parsing XML response from Yahoo API: " + exception.getMessage());
        } finally {
            stringReader.close();
        }
        return exchangeRates;
    }

    /**
     * Walks every parser event until the document ends and keeps one current ExchangeRate. A Name
     * start tag loads the stored row for the named currency, and a Rate start tag sets its rate.
     * The end of an element named rate, in lowercase, writes the row back. Names are compared
     * case-sensitively, so Rate and rate are different tags.
     */
    private List<ExchangeRate> readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<ExchangeRate> exchangeRates = new ArrayList<>();
        // Placeholder current rate, used until the first Name tag loads a stored row.
        ExchangeRate exchangeRate = new ExchangeRate(Calendar.getInstance(), "USD", 1);
        while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.END_TAG) {
                if (parser.getName().equals("rate")) {
                    // Only the rate changed by a Rate tag differs from the row; the other columns
                    // go back with the values getExchangeRate returned.
                    updateExchangeRate(exchangeRate);
                }
            } else if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (parser.getName().equals("Name")) {
                    // next steps from the start tag onto its text event, which getText then
                    // returns.
                    parser.next();
                    // The Name text is split on "/" and the second part taken: "USD/EUR" selects
                    // EUR. Text without a "/" throws ArrayIndexOutOfBoundsException, which ends
                    // the parse in parseExchangeRateXML.
                    String[] nameArray = parser.getText().split("/");
                    String currency = nameArray[1];
                    exchangeRate = getExchangeRate(currency);
                } else if (parser.getName().equals("Rate")) {
                    parser.next();
                    // Non-numeric text throws NumberFormatException, which ends the parse in
                    // parseExchangeRateXML; the rates read before it stay stored.
                    double rate = Double.valueOf(parser.getText());
                    exchangeRate.setRate(rate);
                }
            }
            // Advancing once more at the end of every pass steps past the text event the branches
            // above already read.
            parser.next();
        }
        return exchangeRates;
    }

    /**
     * Builds the full row for both insert and update, so both write the same five columns.
     */
    private static ContentValues getContentValues(ExchangeRate exchangeRate) {
        ContentValues values = new ContentValues();
        values.put("_id", exchangeRate.getUUID().toString());
        values.put("date", exchangeRate.getDate().getTime());
        values.put("currency", exchangeRate.getCurrency());
        values.put("rate", exchangeRate.getRate());
        values.put("active", exchangeRate.isActive());
        return values;
    }
}
