// Stand-in for the platform (kd.bos): a company's accounting data and its exchange rates.
package kd.bos.servicehelper.basedata;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BaseDataServiceHelper {

    /**
     * From the company's bd_accountingsys row: baseCurrencyID and exchangeRateTableID; empty when
     * the company has none.
     */
    public static Map<String, Long> getBaseAccountingInfo(Long companyId) {
        Map<String, Long> info = new HashMap<>();
        DynamicObject accounting = QueryServiceHelper.queryOne("bd_accountingsys", "basecurrency,exratetable",
                new QFilter("company", "=", companyId).toArray());
        if (accounting != null) {
            info.put("baseCurrencyID", accounting.getLong("basecurrency"));
            info.put("exchangeRateTableID", accounting.getLong("exratetable"));
        }
        return info;
    }

    /**
     * The rate of the table's latest bd_exrate row from srcCurId to targetCurId in effect on the
     * date; 1 for the same currency, null when the table has none.
     */
    public static BigDecimal getExchangeRate(Long exRateTableId, Long srcCurId, Long targetCurId, Date date) {
        if (srcCurId.equals(targetCurId)) {
            return BigDecimal.ONE;
        }
        QFilter filter = new QFilter("exratetable", "=", exRateTableId).and("orgcur", "=", srcCurId)
                .and("cur", "=", targetCurId).and("effectdate", "<", new Date(date.getTime() + 1));
        DynamicObjectCollection rates = QueryServiceHelper.query("bd_exrate", "excval", filter.toArray(), "effectdate desc", 1);
        return rates.isEmpty() ? null : rates.get(0).getBigDecimal("excval");
    }
}
