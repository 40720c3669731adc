/*
 * Drives the currency dialogs as a user would. It checks that activating a currency offers it for
 * display, that rows and the amount dialog show converted amounts, that the choices survive a
 * restart, and that turning every currency off keeps the stored input currency.
 */
package cbin.expensechart;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;

import java.util.Arrays;

public class CurrencyTest extends AppTestBase {

    /** Opens the currency dialog and turns the currency on or off in its selection dialog. */
    private android.app.Dialog toggleInCurrencyDialog(String name) {
        menu(R.id.menu_item_currencies);
        android.app.Dialog picker = dialog();
        click(picker.findViewById(R.id.currency_display_spinner_item_selection));
        RecyclerView currencies = (RecyclerView) dialog().findViewById(R.id.currency_item_selection_recycler_view);
        // A holder exists only for an on-screen row, so the list is scrolled to the currency's
        // position first.
        int position = ExpenseCurrency.currencyList.indexOf(name);
        currencies.scrollToPosition(position);
        idle();
        View row = currencies.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(name, text(row, R.id.currency_list_item_text));
        click(row.findViewById(R.id.currency_list_item_checkbox));
        // Confirms the selection dialog; the currency picker under it stays open and is returned.
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        return picker;
    }

    @Test
    public void anActivatedCurrencyCanBeChosenForDisplayAndAmountsShowConverted() throws Exception {
        start();
        android.app.Dialog picker = toggleInCurrencyDialog("EUR - Euro");

        Spinner display = (Spinner) picker.findViewById(R.id.currency_display_spinner);
        // USD and EUR once EUR is active.
        assertEquals(2, display.getCount());
        // Position 0 is EUR, matching the order asserted after the restart.
        display.setSelection(0);
        click(picker, DialogInterface.BUTTON_POSITIVE);

        // 684.56 USD at 0.9391 EUR per USD
        assertEquals("Sample 1 €642.87", rows().get(0));
        restart();
        assertEquals(Arrays.asList("EUR - Euro", "USD - American Dollar"),
                ExpenseCurrency.getInstance(activity).getActiveCurrencyDisplayNames());
        assertEquals("EUR", ExpenseCurrency.getInstance(activity).getDisplayCurrency());
        assertEquals("USD", ExpenseCurrency.getInstance(activity).getInputCurrency());
    }

    @Test
    public void conversionGoesThroughUsdAndTheAmountDialogShowsTheInputCurrency() {
        start();
        ExpenseCurrency currency = ExpenseCurrency.getInstance(activity);
        // The conversion goes through USD: 10 EUR is 10 / 0.9391 USD, and times 114.467 that gives
        // about 1218.9 JPY.
        assertEquals(114.467 / 0.9391 * 10, currency.exchangeAmount("EUR", "JPY", 10), 1e-9);
        currency.setInputCurrency("EUR - Euro");
        click(row(0).findViewById(R.id.expense_item_amount));
        // The stored 684.56 USD shows in the EUR input currency as €642.87.
        assertEquals("€642.87", text(dialog().getWindow().getDecorView(), R.id.amount_field));
    }

    @Test
    public void withEveryCurrencyTurnedOffTheStoredOnesStay() {
        start();
        // USD is the only active currency, so this toggle leaves none active.
        click(toggleInCurrencyDialog("USD - American Dollar"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("USD", ExpenseCurrency.getInstance(activity).getInputCurrency());
        assertEquals(3, rows().size());
    }
}
