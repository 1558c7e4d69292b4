// Stand-in for the platform (kd.bos): saves rows into the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MemoryStore;
import kd.bos.entity.operate.result.OperationResult;

/**
 * Rows without an id get a new one, written back on the saved object; a row with an id replaces
 * the stored row.
 */
public class SaveServiceHelper {

    public static void save(DynamicObject[] dataEntities) {
        for (DynamicObject row : dataEntities) {
            MemoryStore.save(row.getDataEntityType().getName(), row);
        }
    }

    public static void update(DynamicObject... dataEntities) {
        save(dataEntities);
    }

    public static OperationResult saveOperate(String entityName, DynamicObject[] dataEntities, OperateOption option) {
        for (DynamicObject row : dataEntities) {
            MemoryStore.save(entityName, row);
        }
        return new OperationResult(true);
    }
}
