// Stand-in for the platform (kd.bos): removes rows from the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DeleteServiceHelper {

    public static int delete(String entityName, QFilter[] filters) {
        DynamicObject[] rows = BusinessDataServiceHelper.load(entityName, "id", filters);
        for (DynamicObject row : rows) {
            MemoryStore.delete(entityName, row.getPkValue());
        }
        return rows.length;
    }
}
