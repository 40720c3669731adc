package cbin.expensechart;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as a user would and reaches its views. Each test gets a new application, so the
 * singletons that keep the first context they were given are reset before each start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected MainActivity activity;

    @Before
    public void resetSingletons() throws Exception {
        for (Class<?> singleton : new Class<?>[] {ExpenseDatabase.class, ExchangeRateDatabase.class,
                ExpenseCurrency.class, SharedPreferencesHelper.class, UpgradeHelper.class, ExpenseCSVHelper.class}) {
            Field field = singleton.getDeclaredField("ourInstance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    protected MainActivity start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Starts the app again, as after it was closed: the singletons are made anew. */
    protected MainActivity restart() throws Exception {
        resetSingletons();
        return start();
    }

    /** Runs what the main looper has due, and the next frames' layout. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    protected void menu(int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        idle();
    }

    protected static android.app.Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static void click(android.app.Dialog dialog, int button) {
        click(((android.support.v7.app.AlertDialog) dialog).getButton(button));
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    protected RecyclerView list() {
        return (RecyclerView) activity.findViewById(R.id.expense_recycler_view);
    }

    /** The row at this position, scrolled into view as a user would. */
    protected View row(int position) {
        list().scrollToPosition(position);
        idle();
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    /** The label field and the amount of each row, e.g. "Sample 1 $684.56". */
    protected List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) {
            rows.add(text(row(i), R.id.expense_item_label) + " " + text(row(i), R.id.expense_item_amount));
        }
        return rows;
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** A single tap at (x, y) of the view. */
    protected static void tap(View view, float x, float y) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    protected ExpenseDatabase database() {
        return ExpenseDatabase.getInstance(activity);
    }
}
