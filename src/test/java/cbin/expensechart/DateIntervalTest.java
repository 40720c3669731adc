/*
 * Works date intervals through the picker dialog. It creates, chooses, edits into an open-ended
 * interval and deletes an interval, with the list and chart following the active one. In a
 * twenty-interval list, it then checks that a recycled view's radio button and text tap act on the
 * row the view currently shows.
 */
package cbin.expensechart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.github.mikephil.charting.charts.BarChart;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class DateIntervalTest extends AppTestBase {

    /** The picker's row whose text starts with the name. */
    private static View intervalRow(android.app.Dialog picker, String name) {
        RecyclerView intervals = (RecyclerView) picker.findViewById(R.id.date_interval_recycler_view);
        // Only rows attached to the RecyclerView are searched, so the row must be on screen.
        for (int i = 0; i < intervals.getChildCount(); i++) {
            if (text(intervals.getChildAt(i), R.id.date_interval_item_text_view).startsWith(name)) {
                return intervals.getChildAt(i);
            }
        }
        throw new AssertionError("No interval " + name);
    }

    @Test
    public void createsChoosesEditsAndDeletesDateIntervals() {
        start();
        menu(R.id.menu_item_date_intervals);
        android.app.Dialog picker = dialog();
        // The neutral button opens the editor for a new interval.
        click(picker, DialogInterface.BUTTON_NEUTRAL);
        android.app.Dialog edit = dialog();
        ((EditText) edit.findViewById(R.id.date_interval_edit_edit_text)).setText("Last month");
        click(edit.findViewById(R.id.date_interval_edit_start_date));
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        ((DatePickerDialog) dialog()).updateDate(lastMonth.get(Calendar.YEAR), lastMonth.get(Calendar.MONTH), 1);
        click(((DatePickerDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        click(edit, DialogInterface.BUTTON_POSITIVE);

        // The radio button only marks the choice; the picker's OK makes it active.
        click(intervalRow(picker, "Last month").findViewById(R.id.date_interval_item_radio_button));
        click(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Last month", database().getActiveDateInterval().getName());
        // Only one of the three sample expenses falls in the new interval, and the chart has one
        // entry for it.
        assertEquals(Arrays.asList("Sample 3 $704.62"), rows());
        assertEquals(1, ((BarChart) activity.findViewById(R.id.expense_bar_chart)).getData().getEntryCount());

        menu(R.id.menu_item_date_intervals);
        picker = dialog();
        // Tapping an interval's text opens its editor.
        click(intervalRow(picker, "Last month").findViewById(R.id.date_interval_item_text_view));
        EditText name = (EditText) dialog().findViewById(R.id.date_interval_edit_edit_text);
        name.setText("Since last month");
        // The ongoing checkbox makes the interval open-ended.
        click(dialog().findViewById(R.id.date_interval_edit_ongoing_checkbox));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        DateInterval edited = database().getActiveDateInterval();
        assertEquals("Since last month", edited.getName());
        assertFalse(edited.isFinite());

        // The picker is still open; here the editor's neutral button deletes the interval.
        click(intervalRow(picker, "Since last month").findViewById(R.id.date_interval_item_text_view));
        click(dialog(), DialogInterface.BUTTON_NEUTRAL);
        click(picker, DialogInterface.BUTTON_POSITIVE);
        assertNull(database().getDateInterval("Since last month"));
        // Deleting the active interval falls back to the default one, so all three rows return.
        assertEquals(DateInterval.DEFAULT_INTERVAL_NAME, database().getActiveDateInterval().getName());
        assertEquals(3, rows().size());
    }

    @Test
    public void inALongListAnyRowCanBeChosenAndTheDefaultIntervalStaysUneditable() {
        start();
        DateInterval lastYear = null;
        // Twenty intervals, Year 2000 to Year 2019, push most rows out of sight, and Year 2019
        // becomes active.
        for (int year = 2000; year < 2020; year++) {
            lastYear = new DateInterval("Year " + year, new GregorianCalendar(year, Calendar.JANUARY, 1),
                    new GregorianCalendar(year, Calendar.DECEMBER, 31));
            database().addDateInterval(lastYear);
        }
        database().setActiveDateInterval(lastYear);
        menu(R.id.menu_item_date_intervals);
        android.app.Dialog picker = dialog();
        // The row of the active interval is out of sight
        click(intervalRow(picker, DateInterval.DEFAULT_INTERVAL_NAME).findViewById(R.id.date_interval_item_radio_button));
        click(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals(DateInterval.DEFAULT_INTERVAL_NAME, database().getActiveDateInterval().getName());

        // As the list scrolls, the checked row's view comes back for another row, which is chosen
        menu(R.id.menu_item_date_intervals);
        picker = dialog();
        RecyclerView intervals = (RecyclerView) picker.findViewById(R.id.date_interval_recycler_view);
        View checkedButton = intervalRow(picker, DateInterval.DEFAULT_INTERVAL_NAME).findViewById(R.id.date_interval_item_radio_button);
        String shown = DateInterval.DEFAULT_INTERVAL_NAME;
        // Scrolls one row height at a time, at most 20 steps, until the checked button's view
        // shows another interval's name. findContainingItemView gives null while that view is
        // detached, and the last name seen is then kept.
        for (int step = 0; step < 20 && shown.equals(DateInterval.DEFAULT_INTERVAL_NAME); step++) {
            intervals.scrollBy(0, intervals.getChildAt(0).getHeight());
            idle();
            View row = intervals.findContainingItemView(checkedButton);
            shown = row == null ? shown : text(row, R.id.date_interval_item_text_view);
        }
        // The click must choose the interval the view now shows, not the default interval it was
        // checked for.
        click(checkedButton);
        click(picker, DialogInterface.BUTTON_POSITIVE);
        // Row text begins with the name and a comma, so the active interval's name is checked
        // against that prefix.
        assertTrue(shown.startsWith(database().getActiveDateInterval().getName() + ", "));

        // After the list is reloaded, the default interval's row may show in another row's view
        menu(R.id.menu_item_date_intervals);
        picker = dialog();
        // Opening and confirming Year 2000's editor without changes makes the picker reload its
        // list.
        click(intervalRow(picker, "Year 2000").findViewById(R.id.date_interval_item_text_view));
        android.app.Dialog edit = dialog();
        click(edit, DialogInterface.BUTTON_POSITIVE);
        // After the reload the default interval's text may sit in a view that showed another row,
        // and tapping it must still act as the default row.
        click(intervalRow(picker, DateInterval.DEFAULT_INTERVAL_NAME).findViewById(R.id.date_interval_item_text_view));
        // No edit dialog opens after that one
        assertSame(edit, dialog());
    }
}
