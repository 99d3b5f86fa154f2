/*
 * Checks that ReaderManager keeps readers, aliases and the selected reader, including after its
 * singleton is rebuilt from the same context, and how removal moves the selection.
 */
package com.zallador.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReaderManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Clears the private static instance field by reflection, so the next getInstance builds a new
     * manager. Whatever that manager returns must therefore come from what the previous one
     * stored, not from its memory.
     */
    private static ReaderManager restarted(Context context) throws Exception {
        Field instance = ReaderManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return ReaderManager.getInstance(context);
    }

    @Test
    public void readersAliasAndSelectionSurviveARestart() throws Exception {
        Reader acs = new Reader(ReaderVendor.ACS, "ACR1255U-J1", "AA:BB:CC:DD:EE:01");
        Reader feitian = new Reader(ReaderVendor.FEITIAN, "FT_301", "AA:BB:CC:DD:EE:02");
        feitian.setAlias("Office");
        ReaderManager manager = ReaderManager.getInstance(context);
        manager.addReader(acs);
        manager.addReader(feitian);
        manager.setSelectedReader(feitian);

        ReaderManager again = restarted(context);

        // Readers come back in the order they were added, ACS first.
        assertEquals(Arrays.asList(acs, feitian), again.getReaders());
        assertEquals("Office", again.getSelectedReader().getAlias());
        // A reader whose alias was never set reports its name as the alias.
        assertEquals("ACR1255U-J1", again.getReaders().get(0).getAlias());
        List<Reader> feitianOnly = again.getReadersByVendor(ReaderVendor.FEITIAN);
        assertEquals(Arrays.asList(feitian), feitianOnly);
    }

    @Test
    public void removingTheSelectedReaderFallsBackToTheFirstLeft() {
        Reader first = new Reader(ReaderVendor.ACS, "ACR-1", "00:00:00:00:00:01");
        Reader second = new Reader(ReaderVendor.ACS, "ACR-2", "00:00:00:00:00:02");
        ReaderManager manager = ReaderManager.getInstance(context);
        manager.addReader(first);
        manager.addReader(second);
        manager.setSelectedReader(second);

        // Removing the selected reader moves the selection to the first reader left, not to null.
        assertTrue(manager.removeReader(second));

        assertEquals(first, manager.getSelectedReader());
        // A second removal of the same reader returns false, because it is no longer stored.
        assertFalse(manager.removeReader(second));
        assertTrue(manager.removeReader(first));
        // After the last reader is removed, hasReaders reports false.
        assertFalse(manager.hasReaders());
    }
}
