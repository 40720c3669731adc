/*
 * Plain holder for the rate of one currency on one date, keyed by a UUID; apart from the
 * accessors, only getDate derives a value. The first constructor draws a new random id. The other
 * two take an existing id, and only the third also takes the active flag; the shorter two start
 * with it false.
 */
package cbin.expensechart;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class ExchangeRate {

    private final String TAG = "cbin.logging";

    private UUID mUUID;
    private Calendar mCalendar;
    private String mCurrency;
    private double rate;
    private boolean isActive;

    public ExchangeRate(Calendar calendar, String currency, double rate){
        // A new random id is drawn for each rate built this way; the other constructors keep the
        // id they are given.
        mUUID = UUID.randomUUID();
        // The Calendar is kept by reference, not copied, so later changes made through the
        // caller's object show up here too.
        mCalendar = calendar;
        mCurrency=currency;
        this.rate=rate;
        isActive=false;
    }

    public ExchangeRate(UUID uuid, Calendar calendar, String currency, double rate){
        mUUID = uuid;
        mCalendar = calendar;
        mCurrency=currency;
        this.rate=rate;
        isActive=false;
    }

    public ExchangeRate(UUID uuid, Calendar calendar, String currency, double rate, boolean isActive){
        mUUID = uuid;
        mCalendar = calendar;
        mCurrency=currency;
        this.rate=rate;
        this.isActive=isActive;
    }

    public UUID getUUID() {
        return mUUID;
    }

    public void setUUID(UUID UUID) {
        this.mUUID = UUID;
    }

    public Calendar getCalendar() {
        return mCalendar;
    }

    public void setCalendar(Calendar calendar) {
        this.mCalendar = calendar;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public void setCurrency(String currency) {
        this.mCurrency = currency;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    /**
     * Returns the calendar's instant as a Date; this throws if no calendar was set.
     */
    public Date getDate(){
        return mCalendar.getTime();
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    @Override
    public String toString() {
        // The text leaves out the UUID and the date.
        return "Currency: "+mCurrency+" --- Rate: "+rate+" --- Active: "+isActive;
    }
}
