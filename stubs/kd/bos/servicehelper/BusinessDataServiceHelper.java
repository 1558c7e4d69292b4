// Stand-in for the platform (kd.bos): loads whole rows from the in-memory store as copies.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MemoryStore;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

/**
 * The select fields are not needed here: a loaded row carries all its properties and entries.
 */
public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : MemoryStore.rows(entityName)) {
            if (QueryServiceHelper.matches(entityName, row, filters)) {
                rows.add(MemoryStore.copy(row));
            }
        }
        return rows.toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        DynamicObject[] rows = load(entityName, selectProperties, filters);
        return rows.length == 0 ? null : rows[0];
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return loadSingle(entityName, "id", new QFilter("id", "=", pk).toArray());
    }

    /**
     * This stub has no cache: each call reads the in-memory store again through load and returns
     * fresh copies keyed by id, unlike the platform call, which serves rows from its cache.
     */
    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
        Map<Object, DynamicObject> rows = new LinkedHashMap<>();
        for (DynamicObject row : load(entityName, selectProperties, filters)) {
            rows.put(row.getPkValue(), row);
        }
        return rows;
    }
}
