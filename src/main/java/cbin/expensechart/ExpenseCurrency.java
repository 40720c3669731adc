package cbin.expensechart;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Singleton Pattern
 * ExpenseCurrency is responsible for converting user's expenses from one currency to another.
 * It interfaces with ExchangeRateDatabase to get the currency conversion rate for the expense amount.
 */

public class ExpenseCurrency {
    /* --------------------------------- Constants ------------------------------------------ */
    private static final String TAG = "cbin.logging";

    /* ----------------------------------- Member Variables ------------------------------------------ */
    private ExchangeRateDatabase mExchangeRateDatabase;
    private SharedPreferences mSharedPreferences;
    private String mInputCurrencyKey;
    private String mDisplayCurrencyKey;
    private String mLastUpdatedKey;

    /**
     * Every entry must start with a three-letter code followed by " - ", since getCurrencyCode and
     * getDisplayName parse that prefix. getCurrencyPosition returns indexes into this order.
     */
    public static final List<String> currencyList = Arrays.asList(
            "AED - U.A.E. Dirham",              //United Arab Emirates
            "ANG - Netherlands Antilles Florin",//Dutch Antilles
            "ARS - Argentine Peso",             //Argentina
            "AUD - Australian Dollar",          //Australia
            "BGN - Bulgarian Lev",              //Bulgaria
            "BRL - Brazilian Real",             //Brazil
            "BSD - Bahamian Dollar",            //Bahamas
            "CAD - Canadian Dollar",            //Canada
            "CHF - Swiss Franc",                //Swiss Confederation, Liechtenstein
            "CLP - Chilean Peso",               //Chile
            "CNY - Chinese Yuan",               //Peoples Republic of China
            "COP - Colombian Peso",             //Colombia
            "CYP - Cyprus Pound",               //Cyprus
            "CZK - Czech Koruna",               //Czech Republic
            "DKK - Danish Krone",               //Denmark
            "EUR - Euro",                       //Eurozone
            "FJD - Fiji Dollar",                //Fiji
            "GBP - British Pound",              //United Kingdom
            "GHS - Ghanaian Cedi",              //Ghana
            "GTQ - Guatemalan Quetzal",         //Guatemala
            "HKD - Hong Kong Dollar",           //Hong Kong
            "HNL - Honduran Lempira",           //Honduras
            "HRK - Croatian Kuna",              //Croatia
            "HUF - Hungarian Forint",           //Hungary
            "IDR - Indonesian Rupiah",          //Indonesia
            "ILS - Israeli New Shekel",         //Israel
            "INR - Indian Rupee",               //India
            "ISK - Icelandic Krona",            //Iceland
            "JMD - Jamaican Dollar",            //Jamaica
            "JPY - Japanese Yen",               //Japan
            "KHR - Cambodian Riel",             //Cambodia
            "KRW - South Korean Won",           //South Korea
            "LKR - Sri Lankan Rupee",           //Sri Lanka
            "LTL - Lithuanian Litas",           //Lithuania
            "LVL - Latvian Lats",               //Latvia
            "MAD - Moroccan Dirham",            //Morocco
            "MMK - Myanmar Kyat",               //Myanmar
            "MXN - Mexican Peso",               //Mexico
            "MYR - Malaysian Ringgit",          //Malaysia
            "NGN - Nigerian Naira",             //Nigeria
            "NOK - Norwegian Krone",            //Norway
            "NZD - New Zealand Dollar",         //New Zealand
            "PAB - Panamanian balboa",          //Panama
            "PEN - Peruvian New Sol",           //Peru
            "PHP - Philippine Peso",            //Phillippines
            "PKR - Pakistan Rupee",             //Pakistan
            "PLN - Polish Zloty",               //Poland
            "QAR - Qatari Riyal",               //Qatar
            "RON - Romanian Leu",               //Romania
            "RSD - Serbian Dinar",              //Serbia
            "RUB - Russian Rouble",             //Russian Federation
            "SAR - Saudi Riyal",                //Saudi Arabia
            "SEK - Swedish Krona",              //Sweden
            "SGD - Singapore Dollar",           //Singapore
            "THB - Thailand Baht",              //Thailand
            "TND - Tunisian Dinar",             //Tunisia
            "TRY - Turkish Lira",               //Turkey
            "TTD - Trinidad & Tobago Dollar",   //Trinidad & Tobago
            "TWD - New Taiwan Dollar",          //Taiwan
            "USD - American Dollar",            //United States
            "VEF - Venezuela Bolivar Fuerte",   //Venezuela
            "VND - Vietnamese Dong",            //Vietnam
            "XAF - Central African CFA Franc",  //Central African Financial Cooperation
            "XCD - East Caribbean Dollar",      //South East Caribbean
            "XPF - French Pacific Franc",       //United French Pacific Isles
            "ZAR - South African Rand"          //South Africa
    );

    /**
     * Offline exchange rates using USD as reference
     */
    public static final List<String> rateList = Arrays.asList(
            "AED - 3.6728",
            "ANG - 1.77",
            "ARS - 15.839",
            "AUD - 1.3317",
            "BGN - 1.8346",
            "BRL - 3.2208",
            "BSD - 1.0",
            "CAD - 1.3109",
            "CHF - 1.0087",
            "CLP - 659.2",
            "CNY - 6.8984",
            "COP - 2943.0",
            "CYP - 0.5196",
            "CZK - 25.355",
            "DKK - 6.987",
            "EUR - 0.9391",
            "FJD - 2.085",
            "GBP - 0.8208",
            "GHS - 4.2385",
            "GTQ - 7.5335",
            "HKD - 7.7532",
            "HNL - 22.81",
            "HRK - 7.0377",
            "HUF - 288.67",
            "IDR - 13321.0",
            "ILS - 3.8129",
            "INR - 68.16",
            "ISK - 113.7",
            "JMD - 127.76",
            "JPY - 114.467",
            "KHR - 4021.0",
            "KRW - 1173.5",
            "LKR - 149.82",
            "LTL - 3.0487",
            "LVL - 0.6205",
            "MAD - 10.003",
            "MMK - 1357.0",
            "MXN - 21.468",
            "MYR - 4.46",
            "NGN - 315.0",
            "NOK - 8.4966",
            "NZD - 1.4018",
            "PAB - 1.0",
            "PEN - 3.3595",
            "PHP - 49.82",
            "PKR - 104.65",
            "PLN - 4.1205",
            "QAR - 3.6404",
            "RON - 4.2206",
            "RSD - 116.1623",
            "RUB - 59.6175",
            "SAR - 3.7503",
            "SEK - 8.9002",
            "SGD - 1.4259",
            "THB - 35.41",
            "TND - 2.3048",
            "TRY - 3.7237",
            "TTD - 6.6895",
            "TWD - 31.558",
            "USD - 1.0",
            "VEF - 9.9748",
            "VND - 22559.0",
            "XAF - 616.46",
            "XCD - 2.7",
            "XPF - 111.97",
            "ZAR - 13.4998"
    );

    /* ------------------------------------- Lifecycle Methods --------------------------------------------- */
    private static ExpenseCurrency ourInstance;

    /**
     * Singleton Pattern
     */
    public static ExpenseCurrency getInstance(Context context) {
        // The first call creates the instance. Later calls return it and ignore their context.
        if (ourInstance == null) {
            ourInstance = new ExpenseCurrency(context);
        }
        return ourInstance;
    }

    private ExpenseCurrency(Context context) {
        // Holds the application context, so this long-lived object does not keep an Activity
        // alive.
        Context context_application = context.getApplicationContext();
        mExchangeRateDatabase = ExchangeRateDatabase.getInstance(context_application);
        // Same preference file as ExpenseDatabase, which reads the active interval from it.
        mSharedPreferences = context_application.getSharedPreferences(context_application.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        mInputCurrencyKey = context_application.getString(R.string.input_currency);
        mDisplayCurrencyKey = context_application.getString(R.string.display_currency);
        mLastUpdatedKey = context_application.getString(R.string.date_of_last_exchange_rate_update);
    }

    /* ------------------------------------- Public Methods -------------------------------------------- */

    public List<String> getCurrencyDisplayNames() {
        return currencyList;
    }

    public String getInputCurrency() {
        // Returns "" until a currency has been chosen.
        return mSharedPreferences.getString(mInputCurrencyKey, "");
    }

    public String getDisplayCurrency() {
        return mSharedPreferences.getString(mDisplayCurrencyKey, "");
    }

    public String getDateOfLastExchangeRateUpdate() {
        return mSharedPreferences.getString(mLastUpdatedKey, "");
    }

    /**
     * Only the three-letter code is stored, so callers pass a full entry such as "USD - American
     * Dollar"; a string that does not match the "XXX - name" form stores "".
     */
    public void setInputCurrency(String currencyDisplayName) {
        String currencyAbbr = getCurrencyCode(currencyDisplayName);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(mInputCurrencyKey, currencyAbbr);
        editor.apply();
    }

    /**
     * Same rule as setInputCurrency: the display name is reduced to its code, or "" when it does
     * not match.
     */
    public void setDisplayCurrency(String currencyDisplayName) {
        String currencyAbbr = getCurrencyCode(currencyDisplayName);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(mDisplayCurrencyKey, currencyAbbr);
        editor.apply();
    }

    public void setDateOfLastExchangeRateUpdate(String dateAsString) { //yyyymmdd format
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(mLastUpdatedKey, dateAsString);
        editor.apply();
    }

    public double exchangeAmount(String inputCurrency, String displayCurrency, double amount) {
        // The amount is multiplied by the rate, e.g. 10 at a rate of 1.5 gives 15.
        double rate = mExchangeRateDatabase.getConversionRate(inputCurrency, displayCurrency);
        return amount * rate;
    }

    public String getFormattedAmount(double amount, int decimalDigits) {
        // Uses the default locale's layout. An unknown or empty code makes Currency.getInstance
        // throw, which skips both the currency and the digit limit, so the locale's own currency
        // and fraction digits apply.
        NumberFormat numFormat = NumberFormat.getCurrencyInstance();
        try {
            Currency cur = Currency.getInstance(getDisplayCurrency());
            numFormat.setCurrency(cur);
            numFormat.setMaximumFractionDigits(decimalDigits);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, e.getMessage());
        }
        return numFormat.format(amount);
    }

    public String getCurrencySymbol(String currencyAbbr) {
        NumberFormat numFormat = NumberFormat.getCurrencyInstance();
        try {
            Currency cur = Currency.getInstance(currencyAbbr);
            numFormat.setCurrency(cur);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, e.getMessage());
        }
        // Formats zero and keeps the text before the first '0', e.g. "$0.00" gives "$". Only a
        // symbol placed before the digits is returned; where the locale puts it after the number,
        // the first piece is empty.
        return numFormat.format(0).split("0")[0];
    }

    public String getInputCurrencySymbol(){
        return getCurrencySymbol(getInputCurrency());
    }

    public String getDisplayCurrencySymbol(){
        return getCurrencySymbol(getDisplayCurrency());
    }

    public void queryExchangeRateRoutine() {
        // Get the date of the last internet query from sharedPreferences
        String dateOfLastQueryString = getDateOfLastExchangeRateUpdate();

        // Determine if the date of the last query is early enough to justify another net query
        // Get today's date
        Calendar calendarToday = Calendar.getInstance();
        Calendar calendarLastQueryCalendar = Calendar.getInstance();
        // Must match the yyyyMMdd text written below and by setDateOfLastExchangeRateUpdate, or
        // the stored date fails to parse.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        if (!dateOfLastQueryString.equals("")) {
            try {
                Date dateLastQuery = simpleDateFormat.parse(dateOfLastQueryString);
                calendarLastQueryCalendar.setTime(dateLastQuery);
            } catch (ParseException e) {
                Log.e(TAG, "Error while parsing the date of the latest exchange rate query: " + e);
                // An unreadable date counts as long ago too
                calendarLastQueryCalendar.setTime(new Date(0));
            }
        } else {
            // Never queried: counts as long ago, so the first start queries
            calendarLastQueryCalendar.setTime(new Date(0));
        }

        // Check that today is in a later calendar month than the last query date; otherwise do nothing
        if(calendarToday.get(Calendar.YEAR) > calendarLastQueryCalendar.get(Calendar.YEAR) ||
           (calendarToday.get(Calendar.YEAR) == calendarLastQueryCalendar.get(Calendar.YEAR) &&
            calendarToday.get(Calendar.MONTH) > calendarLastQueryCalendar.get(Calendar.MONTH))) {
            // Perform the internet query
            mExchangeRateDatabase.queryExchangeRates();

            // Update the date of the latest query
            setDateOfLastExchangeRateUpdate(simpleDateFormat.format(calendarToday.getTime()));
        }
    }

    public List<String> getActiveCurrencyDisplayNames() {
        // A currency with no entry in currencyList adds "" to the list.
        List<ExchangeRate> erList = mExchangeRateDatabase.getActiveExchangeRates();
        List<String> names = new ArrayList<>();
        for(ExchangeRate er : erList) {
            names.add(getDisplayName(er.getCurrency()));
        }
        return names;
    }

    /* ------------------------------------- Static Methods-------------------------------------------- */
    /**
     * @param currencyAbbr - three letter currency abbreviation e.g., "USD"
     * @return index position in currencyList associated with the input Abbreviation
     */
    public static int getCurrencyPosition(String currencyAbbr) {
        // Returns -1 when the code has no entry in currencyList.
        return currencyList.indexOf(getDisplayName(currencyAbbr));
    }

    /**
     * @param currencyAbbr - three letter currency abbreviation e.g., "USD"
     * @return long name of the currency associated with input abbreviation
     */
    public static String getDisplayName(String currencyAbbr) {
        // Matches by prefix and keeps the last match, so "US" also finds "USD - American Dollar".
        // No match returns "".
        String name = "";
        for (String code : currencyList) {
            if (code.startsWith(currencyAbbr)) {
                name = code;
            }
        }
        return name;
    }

    /**
     * @param currencyAbbr - three letter currency abbreviation e.g., "USD"
     * @return exchange rate associated with the input currency abbreviation if available, else 1
     */
    public static double getOfflineExchangeRate(String currencyAbbr) {
        // Rates are units per USD. Splitting "AED - 3.6728" on "- " gives "3.6728". Codes with no
        // entry fall back to 1, which leaves amounts unchanged.
        double rate = 1;
        for (String r : rateList) {
            if (r.startsWith(currencyAbbr)) {
                rate = Double.valueOf(r.split("- ")[1]);
            }
        }
        return rate;
    }

    // Currency names are unpredictable, so rely on the FIRST three letters with a space after for reference!
    public static String getCurrencyCode(String currencyDisplayName) {
        // Exactly three characters at the start, then " - ": "EUR - Euro" gives "EUR", and
        // anything may follow the dash.
        Pattern pattern = Pattern.compile("(^.{3}) - (.*)");
        Matcher matcher = pattern.matcher(currencyDisplayName);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return "";
    }


    /**
     * Codes come out in currencyList order, one per entry.
     */
    public static List<String> getCurrencyCodes() {
        List<String> currencyCodes = new ArrayList<>();
        for (String currency : currencyList) {
            currencyCodes.add(getCurrencyCode(currency));
        }
        return currencyCodes;
    }

    public static List<ExchangeRate> getOfflineExchangeRates() {
        List<ExchangeRate> exchangeRates = new ArrayList<>();
        // Each rate is stamped with the current time. A rate that is not a valid number makes
        // Double.valueOf throw NumberFormatException.
        Pattern pattern = Pattern.compile("(^.{3}) - (.*)");

        for (String r : rateList) {
            Matcher matcher = pattern.matcher(r);
            if (matcher.find()) {
                Calendar calendar = Calendar.getInstance();
                String currency = matcher.group(1);
                double rate = Double.valueOf(matcher.group(2));
                ExchangeRate exchange = new ExchangeRate(calendar, currency, rate);
                exchangeRates.add(exchange);
            }
        }

        return exchangeRates;
    }

}
