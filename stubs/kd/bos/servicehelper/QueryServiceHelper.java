// Stand-in for the platform (kd.bos): queries over the in-memory store, entries joined as rows.
package kd.bos.servicehelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MemoryStore;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

/**
 * Each result row is a stored row joined with one row of each entry (and sub-entry) that the
 * fields, filters and order name, as a left join. A path may start with the entity's own name.
 */
public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null, -1);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBys) {
        return query(entityName, selectFields, filters, orderBys, -1);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBys, int top) {
        Map<String, String> columns = new LinkedHashMap<>();
        for (String field : selectFields.split(",")) {
            String[] words = field.trim().split("\\s+");
            columns.put(words[words.length - 1], words[0]);
        }
        List<String> paths = new ArrayList<>(columns.values());
        paths.addAll(filterPaths(filters));
        Comparator<Map<String, DynamicObject>> order = (a, b) -> 0;
        for (String orderBy : orderBys == null ? new String[0] : orderBys.split(",")) {
            String[] words = orderBy.trim().split("\\s+");
            paths.add(words[0]);
            Comparator<Map<String, DynamicObject>> byPath = (a, b) -> compareNullsFirst(
                    value(entityName, a, words[0]), value(entityName, b, words[0]));
            order = order.thenComparing(words.length > 1 && words[1].equalsIgnoreCase("desc") ? byPath.reversed() : byPath);
        }
        List<Map<String, DynamicObject>> found = new ArrayList<>();
        for (DynamicObject row : MemoryStore.rows(entityName)) {
            for (Map<String, DynamicObject> joined : join(entityName, row, paths)) {
                if (passes(filters, path -> value(entityName, joined, path))) {
                    found.add(joined);
                }
            }
        }
        found.sort(order);
        DynamicObjectCollection result = new DynamicObjectCollection(EntityMetadataCache.getDataEntityType(entityName));
        for (Map<String, DynamicObject> joined : found.subList(0, top < 0 ? found.size() : Math.min(top, found.size()))) {
            DynamicObject row = new DynamicObject(result.getDynamicObjectType());
            columns.forEach((alias, path) -> {
                Object value = value(entityName, joined, path);
                row.set(alias, value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            });
            result.add(row);
        }
        return result;
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Whether any joined row of this stored row passes the filters.
     */
    static boolean matches(String entityName, DynamicObject row, QFilter[] filters) {
        return join(entityName, row, filterPaths(filters)).stream()
                .anyMatch(joined -> passes(filters, path -> value(entityName, joined, path)));
    }

    private static List<String> filterPaths(QFilter[] filters) {
        List<String> paths = new ArrayList<>();
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            paths.add(filter.getProperty());
            paths.addAll(filterPaths(filter.getNests().toArray(new QFilter[0])));
        }
        return paths;
    }

    private static String normalize(String entityName, String path) {
        String lower = path.toLowerCase(Locale.ROOT);
        String prefix = entityName.toLowerCase(Locale.ROOT) + ".";
        return lower.startsWith(prefix) ? lower.substring(prefix.length()) : lower;
    }

    /**
     * The row joined with each row of the entries and sub-entries that the paths name; keys are
     * "" for the row, the entry name, and "entry.subentry".
     */
    private static List<Map<String, DynamicObject>> join(String entityName, DynamicObject row, Collection<String> paths) {
        Map<String, Set<String>> entries = new LinkedHashMap<>();
        for (String path : paths) {
            String[] segments = normalize(entityName, path).split("\\.");
            if (segments.length < 2 || !(row.get(segments[0]) instanceof DynamicObjectCollection)) {
                continue;
            }
            Set<String> subEntries = entries.computeIfAbsent(segments[0], k -> new LinkedHashSet<>());
            for (DynamicObject entry : row.getDynamicObjectCollection(segments[0])) {
                if (segments.length > 2 && entry.get(segments[1]) instanceof DynamicObjectCollection) {
                    subEntries.add(segments[1]);
                }
            }
        }
        Map<String, DynamicObject> start = new HashMap<>();
        start.put("", row);
        List<Map<String, DynamicObject>> joined = Collections.singletonList(start);
        for (Map.Entry<String, Set<String>> entry : entries.entrySet()) {
            String name = entry.getKey();
            joined = expand(joined, name, parts -> parts.get("").getDynamicObjectCollection(name));
            for (String subEntry : entry.getValue()) {
                joined = expand(joined, name + "." + subEntry, parts -> parts.get(name) != null
                        && parts.get(name).get(subEntry) instanceof DynamicObjectCollection
                        ? parts.get(name).getDynamicObjectCollection(subEntry) : Collections.emptyList());
            }
        }
        return joined;
    }

    private static List<Map<String, DynamicObject>> expand(List<Map<String, DynamicObject>> joined, String key,
                                                           Function<Map<String, DynamicObject>, List<DynamicObject>> children) {
        List<Map<String, DynamicObject>> expanded = new ArrayList<>();
        for (Map<String, DynamicObject> parts : joined) {
            List<DynamicObject> rows = children.apply(parts);
            for (DynamicObject child : rows.isEmpty() ? Collections.singletonList((DynamicObject) null) : rows) {
                Map<String, DynamicObject> next = new HashMap<>(parts);
                next.put(key, child);
                expanded.add(next);
            }
        }
        return expanded;
    }

    private static Object value(String entityName, Map<String, DynamicObject> joined, String path) {
        String normalized = normalize(entityName, path);
        String[] segments = normalized.split("\\.", 3);
        DynamicObject owner = joined.get("");
        String rest = normalized;
        if (segments.length > 1 && joined.containsKey(segments[0])) {
            owner = joined.get(segments[0]);
            rest = normalized.substring(segments[0].length() + 1);
            if (segments.length > 2 && joined.containsKey(segments[0] + "." + segments[1])) {
                owner = joined.get(segments[0] + "." + segments[1]);
                rest = segments[2];
            }
        }
        return owner == null ? null : owner.get(rest);
    }

    private static boolean passes(QFilter[] filters, Function<String, Object> valueOf) {
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            if (!test(filter, valueOf)) {
                return false;
            }
        }
        return true;
    }

    private static boolean test(QFilter filter, Function<String, Object> valueOf) {
        Object value = valueOf.apply(filter.getProperty());
        Object wanted = filter.getValue();
        boolean passed;
        switch (filter.getCP().toLowerCase(Locale.ROOT)) {
            case "=":
                passed = same(value, wanted);
                break;
            case "<":
                passed = value != null && wanted != null && compare(value, wanted) < 0;
                break;
            case ">":
                passed = value != null && wanted != null && compare(value, wanted) > 0;
                break;
            case "in":
                Collection<?> list = wanted instanceof Object[] ? Arrays.asList((Object[]) wanted) : (Collection<?>) wanted;
                passed = list != null && list.stream().anyMatch(item -> same(value, item));
                break;
            case "like":
                passed = value != null && value.toString().matches(
                        "\\Q" + wanted.toString().replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q") + "\\E");
                break;
            // Only =, <, >, in and like are handled here, so any other operator, such as != or >=,
            // throws, while the platform's own queries accept those operators.
            default:
                throw new IllegalArgumentException("operator not supported: " + filter.getCP());
        }
        return passed && passes(filter.getNests().toArray(new QFilter[0]), valueOf);
    }

    /**
     * Loose equality, as typed fields compare: a row by its id, booleans with "1"/1/"true",
     * numbers by value whatever their type; text against text as text.
     */
    private static boolean same(Object a, Object b) {
        a = a instanceof DynamicObject ? ((DynamicObject) a).getPkValue() : a;
        if (a instanceof Boolean || b instanceof Boolean || isBooleanText(a) || isBooleanText(b)) {
            return MemoryStore.toBoolean(a) == MemoryStore.toBoolean(b);
        }
        return a == null || b == null ? a == b : compare(a, b) == 0;
    }

    private static boolean isBooleanText(Object value) {
        return value instanceof String && (value.equals("true") || value.equals("false"));
    }

    private static int compareNullsFirst(Object a, Object b) {
        return a == null || b == null ? (a == null ? 0 : 1) - (b == null ? 0 : 1) : compare(a, b);
    }

    private static int compare(Object a, Object b) {
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        if (a instanceof String && b instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        BigDecimal x = number(a);
        BigDecimal y = number(b);
        return x != null && y != null ? x.compareTo(y) : a.toString().compareTo(b.toString());
    }

    private static BigDecimal number(Object value) {
        try {
            return value instanceof Date ? null : MemoryStore.toDecimal(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
