/*
 * Checks that UpgradeHelper keeps its unlock flag and last validation date in the preferences. A
 * new instance starts locked with no date, and values set on one instance are seen by a new one
 * after the singletons are reset.
 */
package cbin.expensechart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

public class UpgradeHelperTest extends AppTestBase {

    @Test
    public void keepsTheUnlockStatusAndTheLastValidationDateInThePreferences() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        UpgradeHelper upgradeHelper = UpgradeHelper.getInstance(context);
        assertFalse(upgradeHelper.isUnlocked());
        assertNull(upgradeHelper.getLastValidationDate());

        upgradeHelper.setUnlocked();
        Calendar validated = Calendar.getInstance();
        upgradeHelper.setLastValidationDate(validated);
        // Makes the next getInstance build a new helper, so the asserts below read what was
        // stored.
        resetSingletons();
        upgradeHelper = UpgradeHelper.getInstance(context);
        assertTrue(upgradeHelper.isUnlocked());
        // Millis are compared because Calendar.equals also weighs fields such as the time zone.
        assertEquals(validated.getTimeInMillis(), upgradeHelper.getLastValidationDate().getTimeInMillis());

        upgradeHelper.setLocked();
        assertFalse(upgradeHelper.isUnlocked());
    }
}
