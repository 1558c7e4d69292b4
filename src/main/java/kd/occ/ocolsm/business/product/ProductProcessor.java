/*
 * Looks up exchange rates through the accounting setup of the company above a fixed organization,
 * and saves item evaluations after appending one entry row per supplied tag and score. The two
 * methods share no state.
 */
package kd.occ.ocolsm.business.product;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.occ.ocepfp.common.entity.ExtDynamicObject;

public class ProductProcessor {
	
	public BigDecimal getExchangeRate(Long targCurId, Long srcCurId, Date date) {
		
	    
		BigDecimal ExchangeRate = null;
		Long orgId = 100000L;
		// The company found for the fixed organization selects its base accounting data, which
		// supplies both the rate table and the fallback target currency.
		Map<String, Object> CompanyMap = OrgUnitServiceHelper.getCompanyByOrg(orgId, Boolean.FALSE, Boolean.TRUE);
		Long CompanyID = (Long)CompanyMap.get("id");
		Map<String, Long> BaseAccountingMap = BaseDataServiceHelper.getBaseAccountingInfo(CompanyID);
		Long exRateTableId = (Long)BaseAccountingMap.get("exchangeRateTableID");
		
		
		// With no target given, the rate is taken against the company's base currency.
		if(targCurId == null) {
			targCurId = (Long)BaseAccountingMap.get("baseCurrencyID");
		}
		
		
		// Source currency comes before target here, the reverse of this method's own parameters.
		ExchangeRate = BaseDataServiceHelper.getExchangeRate(exRateTableId, srcCurId, targCurId, date);
		
		return ExchangeRate;
	}
	
	public OperationResult CreateItemEvaluate(DynamicObject itemEvaluate, List<ExtDynamicObject> entryEntity) {
		DynamicObjectCollection entrys = itemEvaluate.getDynamicObjectCollection("entryentity");
		DynamicObjectType type = entrys.getDynamicObjectType();
	
		// Each item becomes a new row of the collection's own row type, added after any rows
		// already present; an empty list adds none.
		for(ExtDynamicObject item : entryEntity) {
        	DynamicObject entry = new DynamicObject(type);
        	entry.set("evaluatetag", item.getString("evaluatetag"));
        	entry.set("score", item.getInt("score"));
        	entrys.add(entry);
        }
		
		OperateOption option = OperateOption.create(); 
        // Header and new rows are saved together as one record.
        OperationResult result = SaveServiceHelper.saveOperate("ocolmm_item_evaluate", new DynamicObject[]{itemEvaluate}, option);
		
		return result;
	}

}
