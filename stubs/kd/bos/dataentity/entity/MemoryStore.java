// Stand-in for the platform (kd.bos): the in-memory store of rows behind the service helpers.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.entity.EntityMetadataCache;

/**
 * One table of rows per entity name, keyed by id; ids are unique across the store. Rows go in and
 * come out as deep copies, so a change that is not saved does not reach the store.
 */
public final class MemoryStore {
    private static final long FIRST_ID = 1_000_000L;
    private static final Map<String, Map<Long, DynamicObject>> TABLES = new HashMap<>();
    private static long nextId = FIRST_ID;

    /**
     * Empties the store, for tests.
     */
    public static synchronized void reset() {
        TABLES.clear();
        nextId = FIRST_ID;
    }

    /**
     * The stored rows of an entity themselves, in the order they were first saved: for reading.
     */
    public static synchronized List<DynamicObject> rows(String entity) {
        return new ArrayList<>(table(entity).values());
    }

    /**
     * The stored row with this id, whatever its entity, or null.
     */
    public static synchronized DynamicObject find(Object id) {
        if (!(id instanceof Number || id instanceof String && ((String) id).matches("-?\\d+"))) {
            return null;
        }
        for (Map<Long, DynamicObject> table : TABLES.values()) {
            DynamicObject row = table.get(toLong(id));
            if (row != null) {
                return row;
            }
        }
        return null;
    }

    public static DynamicObject copy(DynamicObject row) {
        return row.copy(row.getDataEntityType());
    }

    /**
     * Gives the row and its entry rows that have no id a new one, then stores a copy of the row,
     * replacing a stored row with the same id.
     */
    public static synchronized void save(String entity, DynamicObject row) {
        assignIds(row);
        table(entity).put(toLong(row.getPkValue()), row.copy(EntityMetadataCache.getDataEntityType(entity)));
    }

    public static synchronized void delete(String entity, Object id) {
        table(entity).remove(toLong(id));
    }

    public static long toLong(Object value) {
        BigDecimal decimal = toDecimal(value);
        return decimal == null ? 0 : decimal.longValue();
    }

    public static BigDecimal toDecimal(Object value) {
        if (value == null || value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        String text = value.toString().trim();
        return text.isEmpty() ? null : new BigDecimal(text);
    }

    /**
     * true, "true", "1" and any non-zero number are true.
     */
    public static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        String text = value == null ? "" : value.toString().trim();
        try {
            return text.equalsIgnoreCase("true") || new BigDecimal(text).signum() != 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static void assignIds(DynamicObject row) {
        if (toLong(row.getPkValue()) == 0) {
            row.set("id", nextId++);
        }
        for (Object value : row.values.values()) {
            if (value instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) value).forEach(MemoryStore::assignIds);
            }
        }
    }

    private static Map<Long, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity.toLowerCase(Locale.ROOT), k -> new LinkedHashMap<>());
    }
}
