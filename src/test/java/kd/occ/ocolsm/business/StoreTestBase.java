/*
 * Base for the store tests. It resets the in-memory store before each test and offers helpers that
 * build rows and entry rows from name-value pairs, save them, load them back and compare amounts.
 */
package kd.occ.ocolsm.business;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;

import org.junit.Before;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocepfp.common.entity.ExtDynamicObject;

/**
 * Each test starts on an empty store and saves its own rows, as a caller would.
 */
public abstract class StoreTestBase {

    @Before
    public void emptyStore() {
        // Resetting also restarts ids at the store's first id, so ids depend only on the order of
        // saves within a test.
        MemoryStore.reset();
    }

    /**
     * Names and values alternate. Each name must be a String, and an odd count fails on the absent
     * last value.
     */
    protected static DynamicObject row(String entityName, Object... namesAndValues) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entityName);
        set(row, namesAndValues);
        return row;
    }

    /**
     * The entry collection is created on the parent if it has none yet, and the new row takes its
     * type. Nested entries are built the same way on the returned row.
     */
    protected static DynamicObject entry(DynamicObject parent, String entryName, Object... namesAndValues) {
        DynamicObjectCollection entries = parent.getDynamicObjectCollection(entryName);
        DynamicObject entry = new DynamicObject(entries.getDynamicObjectType());
        set(entry, namesAndValues);
        entries.add(entry);
        return entry;
    }

    /**
     * Reads the id back from the row passed in, since saving assigns new ids onto that row and its
     * entries.
     */
    protected static long save(DynamicObject row) {
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row.getLong("id");
    }

    protected static long save(String entityName, Object... namesAndValues) {
        return save(row(entityName, namesAndValues));
    }

    protected static DynamicObject load(long id, String entityName) {
        return BusinessDataServiceHelper.loadSingle(id, entityName);
    }

    /**
     * Builds the untyped objects that OrderHelper takes as lists, using the same pairing rule as
     * row.
     */
    protected static ExtDynamicObject ext(Object... namesAndValues) {
        ExtDynamicObject ext = new ExtDynamicObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            ext.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return ext;
    }

    /**
     * Compares by value, so 20 equals 20.00. A null actual becomes the text null and fails with a
     * NumberFormatException.
     */
    protected static void assertAmount(String expected, Object actual) {
        assertEquals(expected + " <> " + actual, 0, new BigDecimal(expected).compareTo(new BigDecimal(String.valueOf(actual))));
    }

    private static void set(DynamicObject row, Object[] namesAndValues) {
        for (int i = 0; i < namesAndValues.length; i += 2) {
            row.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
    }
}
