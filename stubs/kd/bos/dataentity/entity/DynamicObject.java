// Stand-in for the platform (kd.bos): a data row whose property names are case-insensitive.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject {
    private final DynamicObjectType type;
    final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject() {
        this(null);
    }

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Object getPkValue() {
        return get("id");
    }

    public void set(String name, Object value) {
        values.put(key(name), value);
    }

    /**
     * A property of this row, or a dotted path: a literal name first, then through a row held
     * here, or through a plain id looked up among the stored rows.
     */
    public Object get(String name) {
        String key = key(name);
        if (values.containsKey(key)) {
            return values.get(key);
        }
        int dot = key.indexOf('.');
        if (dot < 0) {
            // In this stub, a plain name that is not stored gives null, and number falls back to
            // billno; the platform instead resolves names through the row's entity metadata.
            return "number".equals(key) ? values.get("billno") : null;
        }
        Object head = values.get(key.substring(0, dot));
        String rest = key.substring(dot + 1);
        if (head instanceof DynamicObject) {
            return ((DynamicObject) head).get(rest);
        }
        if (head == null || head instanceof DynamicObjectCollection) {
            return null;
        }
        if ("id".equals(rest)) {
            return head;
        }
        DynamicObject row = MemoryStore.find(head);
        return row == null ? null : row.get(rest);
    }

    public String getString(String name) {
        Object value = scalar(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        return MemoryStore.toLong(scalar(name));
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public BigDecimal getBigDecimal(String name) {
        BigDecimal value = MemoryStore.toDecimal(scalar(name));
        return value == null ? BigDecimal.ZERO : value;
    }

    public boolean getBoolean(String name) {
        return MemoryStore.toBoolean(scalar(name));
    }

    public DynamicObject getDynamicObject(String name) {
        Object value = get(name);
        if (value == null || value instanceof DynamicObject) {
            return (DynamicObject) value;
        }
        DynamicObject row = MemoryStore.find(value);
        return row == null ? null : MemoryStore.copy(row);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        String key = key(name);
        Object value = values.get(key);
        if (!(value instanceof DynamicObjectCollection)) {
            value = new DynamicObjectCollection(new DynamicObjectType(key));
            values.put(key, value);
        }
        return (DynamicObjectCollection) value;
    }

    @Override
    public String toString() {
        return values.toString();
    }

    DynamicObject copy(DynamicObjectType copyType) {
        DynamicObject copy = new DynamicObject(copyType);
        values.forEach((k, v) -> copy.values.put(k, v instanceof DynamicObject ? MemoryStore.copy((DynamicObject) v)
                : v instanceof DynamicObjectCollection ? ((DynamicObjectCollection) v).copy() : v));
        return copy;
    }

    private Object scalar(String name) {
        Object value = get(name);
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    private static String key(String name) {
        return name.toLowerCase(Locale.ROOT);
    }
}
