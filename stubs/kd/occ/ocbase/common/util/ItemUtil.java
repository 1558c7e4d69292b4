// Stand-in for the sibling application ocbase: item unit conversion (ocdbd_itemunitconv).
package kd.occ.ocbase.common.util;

import java.math.BigDecimal;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ItemUtil {

    /**
     * How many of toUnitId one fromUnitId of the item makes: 1 for the same unit, else the stored
     * factor; a missing conversion throws.
     */
    public static BigDecimal queryConversionFactor(Long itemId, Long fromUnitId, Long toUnitId) {
        if (Objects.equals(fromUnitId, toUnitId)) {
            return BigDecimal.ONE;
        }
        QFilter filter = new QFilter("item", "=", itemId).and("fromunit", "=", fromUnitId).and("tounit", "=", toUnitId);
        DynamicObject conversion = QueryServiceHelper.queryOne("ocdbd_itemunitconv", "factor", filter.toArray());
        if (conversion == null) {
            throw new IllegalStateException("no unit conversion of item " + itemId + " from unit " + fromUnitId + " to unit " + toUnitId);
        }
        return conversion.getBigDecimal("factor");
    }
}
