/*
 * Static entry points that pass exchange-rate lookups and item-evaluation saves straight to one
 * shared ProductProcessor.
 */
package kd.occ.ocolsm.business.product;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.occ.ocepfp.common.entity.ExtDynamicObject;

public class ProductHelper {
	
	/**
	 * This one instance serves every caller; ProductProcessor declares no fields, so sharing it
	 * carries no state between calls.
	 */
	private static final ProductProcessor processer = new ProductProcessor();
	
	public static BigDecimal getExchangeRate(Long targCurId, Long srcCurId, Date date) {
		return processer.getExchangeRate(targCurId, srcCurId, date);
	}
	
	public static OperationResult CreateItemEvaluate(DynamicObject itemEvaluate, List<ExtDynamicObject> entryEntity) {
		return processer.CreateItemEvaluate(itemEvaluate, entryEntity);
	}
	
	
}
