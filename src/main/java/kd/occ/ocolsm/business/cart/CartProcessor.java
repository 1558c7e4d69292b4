/*
 * Keeps a member's shopping cart in the ocolsm_cartxml entity and turns its rows into order data.
 * Cart rows are added, merged, checked, re-quantified and deleted, always filtered by member and,
 * where given, channel. To show details, cart rows (or a one-off buy-now or shipping row) are
 * keyed as item_sku_spu, sent with item and SKU id arrays to a remote item service, and matched
 * back onto the returned item JSON. Freight is looked up per city with a fallback to the shipping
 * type's own rates, then computed from formula strings. Orders and invoices are built and saved
 * through the platform save operation.
 */
package kd.occ.ocolsm.business.cart;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.DoubleSummaryStatistics;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.occ.ocbase.common.util.ItemUtil;
import kd.occ.ocepfp.common.entity.ExtDynamicObject;
import kd.occ.ocepfp.core.service.auxpty.AuxptyHelper;
import kd.occ.ocolsm.common.util.StringUtil;

/**
 * Holds no per-call state besides the shared logger, so one instance can serve any member or
 * channel.
 */
public class CartProcessor {
	/**
	 * Written to only by the freight calculation when a formula cannot be parsed.
	 */
	private static Log Logger = LogFactory.getLog(CartProcessor.class);
	
	// 添加商品到购物车
	public void addCartItems(long channelId,long memberId,List<DynamicObject> datas)
	{
		// A null or empty list is a no-op, so the IN filters below are never built from empty
		// lists.
		if (datas==null||datas.size()==0) return;
		
		List<Long> lstItemId=datas.stream().map(r-> r.getLong("itemId")).collect(Collectors.toList());
        List<Long> lstAuxpropId=datas.stream().map(r-> r.getLong("auxpropId")).collect(Collectors.toList());
		
        //批量查询购物车数据
		DynamicObject[] cartAssistattrIdQty=
				this.getCartAuxpropIdQty(lstItemId,lstAuxpropId,channelId,memberId);
		// Keys existing rows by itemId_auxpropId. The query filters item and SKU with two separate
		// IN lists, so it can return rows for item/SKU pairs that were not asked for; the
		// exact-pair key makes sure only true matches are merged. On duplicate keys the first row
		// wins.
		Map<String,DynamicObject> cardMap=
				Arrays.asList(cartAssistattrIdQty).
				stream().collect(Collectors.toMap
						(k->k.getLong("itemId")+"_"+k.getLong("auxpropId"), Function.identity(),(m1,m2)->m1));
		// 是否存在这样的商品
		DynamicObject[] saveData=new DynamicObject[datas.size()];
		int i=0;
		MainEntityType entityType=EntityMetadataCache.getDataEntityType("ocolsm_cartxml");
		for (DynamicObject data : datas) {
			DynamicObject cart=null;
			//如果存在如下sku，则累加并修改qty
			if (cardMap.containsKey(data.getLong("itemId")+"_"+data.getLong("auxpropId"))) {
				// The loaded row holds only id, itemId, auxpropId, qty and modifytime, so the save
				// below changes only those fields on existing rows.
				cart=cardMap.get(data.getLong("itemId")+"_"+data.getLong("auxpropId"));
				// The incoming qty is added to the stored one, e.g. 2 in the cart plus 3 requested
				// gives 5. If the same pair appears twice in datas, both quantities accumulate on
				// the same object.
				cart.set("qty", data.getBigDecimal("qty").add(cart.getBigDecimal("qty")));
				cart.set("modifytime",new Date());
			}
			else
			{
				// A new row starts checked, with org and material ids of zero.
				cart=new DynamicObject(entityType);
				cart.set("channelId",channelId);
				cart.set("memberId", memberId);
				cart.set("itemId", data.getLong("itemId"));
				cart.set("auxpropId", data.getLong("auxpropId"));
				cart.set("spuid", data.getLong("spuId"));
				cart.set("qty", data.getBigDecimal("qty"));
				cart.set("orgId", 0);
				cart.set("ischecked",1);
				cart.set("materialId",0);
				cart.set("terminalType",2);    //APP模式
				cart.set("createtime",new Date());
				cart.set("modifytime",new Date());
			}
			saveData[i]=cart;
			
			i++;
		}
        // A single batch save covers both merged and new rows.
        SaveServiceHelper.save(saveData);
	}
	
	// 从购物车删除几条记录
	public void deleteCartByIds(long memberId,List<Long> lstCartId)
	{
		 // 删除购物车
		QFilter filter = new QFilter("memberId", QCP.equals,memberId);  
		// Restricting on memberId as well as id means a member can delete only their own rows,
		// whatever ids are passed.
		filter.and(new QFilter("id",QCP.in,lstCartId));
		// The delete runs only for a non-empty id list; otherwise nothing is removed.
		if(lstCartId!=null&&lstCartId.size()>0)
			DeleteServiceHelper.delete("ocolsm_cartxml", filter.toArray());
	}
	
	// 更新购物车是否选中记录
	public void updateCartCheckedByIds(long memberId,List<Long> lstCartId,boolean isChecked)
	{
		QFilter filter = new QFilter("memberId", QCP.equals,memberId);
		// Loads every cart row of the member, in every channel, because the unlisted rows may also
		// need to change.
		DynamicObject[] arrayCartChecked = BusinessDataServiceHelper.load("ocolsm_cartxml", "id,ischecked",
				filter.toArray());
		// 选择所有的 或者部分
		if(lstCartId==null)
		{	
			//选择
			if (isChecked) {
				for(DynamicObject cartChecked:arrayCartChecked)
				{
					cartChecked.set("ischecked", "1");
				}
			}
			else  //取消
			{
				for(DynamicObject cartChecked:arrayCartChecked)
				{
					cartChecked.set("ischecked", "0");
				}
			}
		}else
		{
			// With a list and isChecked true, the listed rows become checked and every other row
			// is unchecked, so an empty list unchecks the whole cart. With isChecked false, only
			// the listed rows are unchecked and the rest keep their state.
			if (isChecked) // 勾选所选中的
			{
				for(DynamicObject cartChecked:arrayCartChecked)
				{
					if (lstCartId.contains(cartChecked.getLong("id"))) {
						cartChecked.set("ischecked", "1");
					}else
						cartChecked.set("ischecked", "0");
				}	
			}
			else // 取消所选中的
			{
				for(DynamicObject cartChecked:arrayCartChecked)
				{
					if (lstCartId.contains(cartChecked.getLong("id")))
						cartChecked.set("ischecked", "0");
				}
			}
		}
		// All loaded rows are written back, including unchanged ones.
		SaveServiceHelper.update(arrayCartChecked);	
		
	}
	
	//更新购物车的购买数量
	public void updateCartQtyById(long memberId,long cartId,BigDecimal qty)
	{	
		QFilter filter = new QFilter("memberId", QCP.equals,memberId);
		// The member filter keeps one member from changing another's row. A cart id that is
		// missing or belongs to someone else is silently ignored.
		filter.and(new QFilter("id",QCP.equals,cartId));
		DynamicObject cartQty = BusinessDataServiceHelper.loadSingle("ocolsm_cartxml", "id,qty",
				filter.toArray());
		// The quantity is stored as given, with no range check.
		if(cartQty!=null) //有数据
		{
			cartQty.set("qty", qty);
			//更新到数据库
			SaveServiceHelper.save(new DynamicObject[] { cartQty });
		}
	}
	
	/**
	 * Same lookup rules as the quantity update: the member and id must match, or nothing happens.
	 */
	public void updateCartCheckedById(long memberId,long cartId,Boolean isChecked)
	{
		QFilter filter = new QFilter("memberId", QCP.equals,memberId);
		filter.and(new QFilter("id",QCP.equals,cartId));
		DynamicObject cartQty = BusinessDataServiceHelper.loadSingle("ocolsm_cartxml", "id,ischecked",
				filter.toArray());
		if(cartQty!=null) //有数据
		{
			// Stores the flag as the strings "1" or "0", as the bulk update does.
			cartQty.set("ischecked", isChecked?"1":"0");
			//更新到数据库
			SaveServiceHelper.update(cartQty);
		}
	}
	
	//获取指定的商品和规格的数据从购物车
	public DynamicObject[] getCartAuxpropIdQty(List<Long> lstItemId,List<Long> lstAuxpropId,long channelId,long memberId)
	{
		QFilter filter = new QFilter("memberId", QCP.equals,memberId);
		filter.and(new QFilter("channelId",QCP.equals,channelId));
		// Used by addCartItems to find rows that can be merged. The two IN lists are matched
		// independently, so callers must still pair item and SKU themselves.
		filter.and(new QFilter("itemId",QCP.in,lstItemId));
		filter.and(new QFilter("auxpropId",QCP.in,lstAuxpropId));
		DynamicObject[] cartAuxpropIdQty = BusinessDataServiceHelper.load("ocolsm_cartxml", "id,itemId,auxpropId,qty,modifytime",
				filter.toArray());		
		return cartAuxpropIdQty;
	}

	//根据购物车的查询商品详情数据
	public List<JSONObject> getCartItemDetails(long channelId,long memberId,boolean isOnlySelectChecked)
	{
		QFilter filter = new QFilter("memberId", QCP.equals,memberId);
		filter.and(new QFilter("channelId",QCP.equals,channelId));
		if(isOnlySelectChecked)
			filter.and(new QFilter("isChecked",QCP.equals,true)); //只选中的商品
		DynamicObjectCollection colCart = QueryServiceHelper.query("ocolsm_cartxml", "id,itemid,auxpropId,qty,channelId,isChecked,spuid",
				filter.toArray());
		// Groups rows by item_sku_spu. queryItemDetails reads only the first row of each group, so
		// duplicate rows for one combination show a single id and qty.
		Map<String, List<DynamicObject>> mapCart=colCart.stream().collect(Collectors.groupingBy(r->r.getLong("itemid")+"_"+r.getLong("auxpropId")+"_"+r.getLong("spuid"),Collectors.toList()));
		// Index i of both arrays describes the same cart row, so the remote service receives
		// aligned item and SKU ids, with repeats if rows repeat.
		String[] arrayItemId=new String[colCart.size()];
		String[] arrayAuxpropId=new String[colCart.size()];
		for (int i = 0; i < colCart.size(); i++) {
			arrayItemId[i]=colCart.get(i).getString("itemId");
			arrayAuxpropId[i]=colCart.get(i).getString("auxpropId");
		}
		
		return queryItemDetails(channelId,arrayItemId,arrayAuxpropId,mapCart);
	}
	
	//立即购买选择商品数据
	public List<JSONObject> getBuyNowItemDetails(long channelId,long itemId,long auxpropId,long spuid,long qty)
	{
		// Builds a transient, unsaved cart row with id 0 so buy-now goes through the same detail
		// path as a real cart.
		Map<String, List<DynamicObject>> mapCart=new HashMap<String, List<DynamicObject>>();
		DynamicObject object=BusinessDataServiceHelper.newDynamicObject("ocolsm_cartxml");
		object.set("id", 0);
		object.set("qty", qty);
		object.set("ischecked", "true");
		List<DynamicObject> lstItem=new ArrayList<DynamicObject>();
		lstItem.add(object);
		mapCart.put(itemId+"_"+auxpropId+"_"+spuid, lstItem);
		
		// Splitting a single number on a comma just wraps it in a one-element array, the shape
		// queryItemDetails expects.
		String[] arrayItemId=String.valueOf(itemId).split(",");
		String[] arrayAuxpropId=String.valueOf(auxpropId).split(",");
		
		return queryItemDetails(channelId,arrayItemId,arrayAuxpropId,mapCart);		
	}
	
	//对运费的商品查询
	public List<JSONObject> getShipPriceItemDetails(long channelId,long itemId,long auxpropId,BigDecimal shipPrice)
	{
		Map<String, List<DynamicObject>> mapCart=new HashMap<String, List<DynamicObject>>();
		MainEntityType entityType=EntityMetadataCache.getDataEntityType("ocolsm_cartxml");
		DynamicObject object=new DynamicObject(entityType); 
		// The id -1 marks this pseudo row as freight, not a stored cart row.
		object.set("id", -1);
		object.set("qty", 1);
		object.set("ischecked", "true");
		List<DynamicObject> lstItem=new ArrayList<DynamicObject>();
		lstItem.add(object);
		// The key has no spu part. No returned item can match it by the "key_" prefix, so the
		// direct lookup on itemId_auxpropId finds it and spuId ends up as 0.
		mapCart.put(itemId+"_"+auxpropId, lstItem);		
		
		String[] arrayItemId=String.valueOf(itemId).split(",");
		String[] arrayAuxpropId=String.valueOf(auxpropId).split(",");
		List<JSONObject> lstItemDetail=queryItemDetails(channelId,arrayItemId,arrayAuxpropId,mapCart);
		// Only the first returned item gets shipPrice as its memberprice.
		if (lstItemDetail!=null&&lstItemDetail.size()>0) {
			lstItemDetail.get(0).put("memberprice", shipPrice);
		}
		return lstItemDetail;
	}
	
	//根据商品信息与购物车进行中转查询商品详情返回商品data json
	public List<JSONObject> queryItemDetails(long channelId,String[] arrayItemId,String[] arrayAuxpropId,Map<String, List<DynamicObject>> mapCart)
	{
		// 设置查询的字段信息
		HashMap<String,String> map=new HashMap<String,String>();
		map.put("itemid.id", "itemid");
		map.put("itemid.weightunit", "weightunit");
		map.put("itemid.volumnunit", "volumnunit");
		map.put("itemid.saleunit", "saleunit");
		map.put("itemid.baseunit", "baseunit");
		map.put("itemid.assistunit", "assistunit");  //辅助单位
		map.put("itemid.material.taxrate", "taxrate");  //税率
		map.put("itemid.material.id", "materialid");
		
		
	    map.put("auxptyid", "auxptyid");	
	    
	    // Maps source paths to the aliases wanted in the result, e.g. itemid.material.taxrate
	    // comes back as taxrate. The map is sent as JSON to the remote service.
	    String appendFields=SerializationUtils.toJsonString(map);
		JSONObject returnData = (JSONObject)DispatchServiceHelper.invokeBizService("occ", "ocdbd", "ItemSaleContentService", "queryItemDetails",
				 new Object[] {"ocolmm_itemsale_content", String.valueOf(channelId), arrayItemId, arrayAuxpropId,appendFields});
		JSONObject item=null;
		List<JSONObject> lstItemDetail=new ArrayList<JSONObject>();
		// Any code other than "0000" yields an empty list, with no error raised.
		if(returnData.get("code").toString().equals("0000")){
			//需要循环处理购物车信息并返回商品结果信息数据
			 Set<String> cartItemSet=mapCart.keySet();
			 // Works on a copy so matched keys can be struck off without touching the caller's
			 // map.
			 HashSet<String> copyCartItemSet=new HashSet<String>();
			 copyCartItemSet.addAll(cartItemSet);   //复制一份
	         JSONArray items=returnData.getJSONArray("data");
	         String key=""; //商品+"_"+sku+"_"+spu
	         for (int i=0;i<items.size();i++) {
 					item=items.getJSONObject(i);
 					// Starts from the two-part item_sku key built from the returned row.
 					key=(item.getLong("itemid")+"_"+item.getLong("auxptyid"));
 					// Takes the first cart key starting with item_sku_ and removes it. Two
 					// returned rows for the same item and SKU then pair with different spu keys.
 					// Breaking right after the removal keeps the loop from iterating the changed
 					// set.
 					for(String cartItem:copyCartItemSet){
 						if (cartItem.indexOf(key+"_")==0) {
 							key=cartItem;
 							copyCartItemSet.remove(cartItem);
							break;
						}
 					}
 					// Returned items with no cart row are dropped, so the result holds only items
 					// that are in the cart.
 					if(mapCart.get(key)!=null){
 						DynamicObject cartItem=mapCart.get(key).get(0);
 	 					item.put("id", cartItem.getLong("id"));
 	 					item.put("qty", cartItem.getBigDecimal("qty"));
 	 					item.put("ischecked", cartItem.getString("ischecked"));
 	 					item.put("channelid", channelId);  
 	
 	 				    String itemName="";
 	 					// A two-part key (the shipping case) gives a spu of 0.
 	 					String[] keys=key.split("_");   //keys[1] 为Sku,keys[2]为Spu
 	 					long skuId=Long.parseLong(keys[1]);
 	 					long spuId=keys.length>2?Long.parseLong(keys[2]):0;
 	 					if(spuId>0){
 	 						
 	 						// With a spu, its name is used, with each plus sign turned into a
 	 						// space.
 	 						itemName=AuxptyHelper.getSpuDetail(spuId).getAuxptyName();
 	 					    itemName=itemName.replace('+', ' ');
 	 					}
 	 					else
 	 					{
 	 						if (skuId>0) {
 	 							
 	 							itemName=AuxptyHelper.getAuxptyName(skuId).getAuxptyName();
 	 					        StringBuilder sb=new StringBuilder();
 	 					        // Keeps only the value of each name:value pair, e.g.
 	 					        // "color:red,size:42" becomes "red 42".
 	 					        String[] keyValues=itemName.split(",");  //颜色:红色,尺寸:42
 	 					        for (String each : keyValues) {
									sb.append(each.split(":")[1]).append(' ');
								}
 	 					       itemName=sb.toString().trim();
							}
 	 					}
 	 					// The variant text is appended to the item name returned by the service.
 	 					item.put("itemname", item.get("itemname")+itemName);  //添加属性组合的商品名
 	 					// The service's own spuid is kept as pspuid before spuid is overwritten
 	 					// with the spu from the cart key.
 	 					item.put("pspuid",item.getLong("spuid"));  //切换到内码
 	 					item.put("spuid", spuId);
 	 					item.put("modelnumname", itemName);
 	 								
 	
 	 					        // 基本单位数量
 	 					        BigDecimal rate = ItemUtil.queryConversionFactor(item.getLong("itemid"), item.getLong("saleunit"), item.getLong("baseunit"));
 	 					        // Converts sale-unit quantity to base units, e.g. qty 3 with a
 	 					        // factor of 12 gives 36.
 	 					        BigDecimal baseUnitQty = item.getBigDecimal("qty").multiply(rate);
 	 					        item.put("baseunitqty", baseUnitQty);
 	 					       //辅助数量
 	 					       BigDecimal assistqty=item.getBigDecimal("qty").multiply(rate); 
 		                      item.put("assistUnit", item.getString("assistunit") );
 		                     item.put("assistQty", assistqty);
 		                      
 		              		
 	 					// Items keep the order the service returned them in, not the order of the
 	 					// cart.
 	 					lstItemDetail.add(item);
 					}
				}
		}
		return lstItemDetail;
	}
	
	//获取单个城市的运费
	public DynamicObject GetCityFreight(long channelId,long shippingId,long cityId)
	{
		// First looks for a city-specific rate on the price entry of this channel and shipping
		// type.
		QFilter filter = new QFilter("channelId", QCP.equals,channelId);
		filter.and(new QFilter("shippingTypeId", QCP.equals,shippingId));
		filter.and(new QFilter("ocolmm_shippriceentry.city", QCP.equals,cityId));
		DynamicObject cityFreight= QueryServiceHelper.queryOne("ocolmm_shipprice","id,ocolmm_shippriceentry.weightfreight weightfreight,ocolmm_shippriceentry.volumefreight volumefreight",
                filter.toArray());
		// 如果没有查询到数据则查询默认的
		if(cityFreight==null){
			// The fallback matches the shipping record by id, using its own weight and volume
			// formulas. If neither query finds a row, null is returned and the freight calculation
			// gives its fallback amount.
			filter = new QFilter("channelId", QCP.equals,channelId);
			filter.and(new QFilter("id", QCP.equals,shippingId));
			cityFreight= QueryServiceHelper.queryOne("ocolmm_shipping","id,weightfreight,volumefreight",
					       filter.toArray());
		}
		return cityFreight;
	}
	
	//根据订单的购物车商品数据集合，来进行对总费用的计算
	public BigDecimal GetShipAmount(DynamicObject cityFreight,DynamicObjectCollection  items)
	{
		// Sums weight times qty per freightType, e.g. two rows of type 1 with 2.5 x 2 and 1 x 3
		// total 8.0. Both overloads group the same way and differ only in the row type they read.
		Map<Long, DoubleSummaryStatistics> freightStatistics = 
				items.stream().collect(Collectors.groupingBy(r -> r.getLong("freightType"),
						Collectors.summarizingDouble(r->r.getBigDecimal("weight").multiply(r.getBigDecimal("qty")).doubleValue())));
		return CalculateShipAmount(cityFreight,freightStatistics);
	}
	
	//从商品查询的的data json 数据集合（比订单的购物车的商品集合多出一个商品运费的属性）进行运费计算
	public BigDecimal GetShipAmount(DynamicObject cityFreight,List<JSONObject>  items)
	{
		Map<Long, DoubleSummaryStatistics> freightStatistics = items.stream().collect(Collectors.groupingBy(r -> r.getLong("freightType"),
				Collectors.summarizingDouble(r->r.getBigDecimal("weight").multiply(r.getBigDecimal("qty")).doubleValue())));
		return CalculateShipAmount(cityFreight,freightStatistics);
	}
	
	//计算运费
	public BigDecimal CalculateShipAmount(DynamicObject cityFreight,Map<Long, DoubleSummaryStatistics> freightStatistics)
	{
		BigDecimal shipAmount = BigDecimal.ZERO;
		// With no freight row, this fixed large amount is returned straight away, and it is also
		// returned on any failure below.
		if(cityFreight==null) 
		{
			shipAmount=new BigDecimal("999999999.00");  //不支持此区域的线路
			return shipAmount;
		}
		
		String weightFreght=cityFreight.getString("weightfreight");	
		String volumeFreight=cityFreight.getString("volumefreight");
		try {
			double totalWeight=0; //总的重量
		    double totalVolume=0; //总的体积
		    for (Map.Entry<Long, DoubleSummaryStatistics> m :freightStatistics.entrySet()) {
		    	// Only keys 1 and 2 are read. Other freight types are ignored, and a missing key
		    	// leaves its total at zero.
		    	if (m.getKey()==1) {  //重量
					totalWeight=m.getValue().getSum();
				}else if(m.getKey()==2){  //体积
					totalVolume=m.getValue().getSum();
				}
			}
			BigDecimal weightAmount=BigDecimal.ZERO;
			BigDecimal volumeAmount=BigDecimal.ZERO;
			
			if(totalWeight>0)
			{
				// Puts the total in place of the first w. For example, formula "10+(w-5)*2" with a
				// total of 7.5 becomes "10+(7.5-5)*2". The text before the first plus sign is the
				// base amount, 10, and the rest, "(7.5-5)*2", is the extra charge.
				weightFreght=weightFreght.replaceFirst("w", String.valueOf(totalWeight));  //替换掉变量，计算结果
				// A plus sign at index 0 falls to the else branch, where the whole string fails to
				// parse and the fallback amount results.
				int lenght=weightFreght.indexOf('+');
				if (lenght>0) {
					String weightFreghtDetail=weightFreght.substring(0,lenght).trim(); //放去空格
					weightAmount=new BigDecimal(weightFreghtDetail);
					weightFreght=weightFreght.substring(lenght+1); //获取到元单价计算列表
				}
				else {
					// A formula with no plus sign is only a base amount, and there is no extra
					// charge.
					weightAmount=new BigDecimal(weightFreght);
					weightFreght="";
				}
			}
			else
			{
				weightFreght="";  //没有计费
			}
			
			if(totalVolume>0)
			{
				volumeFreight=volumeFreight.replaceFirst("v", String.valueOf(totalVolume));  //替换掉变量，计算结果
				int lenght=volumeFreight.indexOf('+');
				if (lenght>0) {
					String volumeFreightDetail=volumeFreight.substring(0,lenght);
					volumeAmount=new BigDecimal(volumeFreightDetail);
					volumeFreight=volumeFreight.substring(lenght+1); //获取到元单价计算列表
				}
				else {
					volumeAmount=new BigDecimal(volumeFreight);
					volumeFreight="";
				}
			}
			else //没有计费
			{
				volumeFreight="";
			}

			//处理计费项：括号内为可计费量，*后为单价
			int lenght=0;
			String[] item;
			int count;
			BigDecimal itemExpress=BigDecimal.ZERO;
			String itemPrice="";
			// An empty remainder, or a zero total, skips the extra charge.
			if(StringUtil.isNotEmpty(weightFreght)){
	            // The substring drops the first character and the one just before the asterisk.
	            // For "(7.5-5)*2" that leaves "7.5-5", which splits into 7.5 and 5.
	            lenght=weightFreght.indexOf('*');
	                 //5-10
	            item=weightFreght.substring(1,lenght-1).split("-");
	            
	            // With one number, that number is the chargeable amount. With two, the second is
	            // subtracted from the first. Any other count leaves the earlier value of
	            // itemExpress.
	            count=item.length;
     		   if(count==1)   //5 
     		   {
     			   itemExpress=new BigDecimal(item[0]);
     		   }
     		   else if(count==2){ 
     			  itemExpress=new BigDecimal(item[0]).subtract(new BigDecimal(item[1]));
     		   }
     		   itemPrice=weightFreght.substring(lenght+1,weightFreght.length());
     		   
     		    //向上取整
     		    itemExpress=itemExpress.setScale(0,BigDecimal.ROUND_UP);
     		   // 7.5 - 5 = 2.5 is rounded away from zero to 3, so 3 x 2 = 6 is added to the base
     		   // 10, giving 16. A difference of zero or less adds nothing.
     		   if(itemExpress.compareTo(BigDecimal.ZERO)>0) //需要计费
               	weightAmount=weightAmount.add(itemExpress.multiply(new BigDecimal(itemPrice)));
			}
			
			// Volume follows the same format, with v as its variable. itemExpress still holds the
			// weight value when the split gives a count other than one or two.
			if(StringUtil.isNotEmpty(volumeFreight)){
				lenght=volumeFreight.indexOf('*');
			     //5-10
			    item=volumeFreight.substring(1,lenght-1).split("-");
			    count=item.length;
			   if(count==1)   //5 
			   {
				   itemExpress=new BigDecimal(item[0]).setScale(0, BigDecimal.ROUND_UP);
			   }
			   else if(count==2){ 
				  itemExpress=new BigDecimal(item[0]).subtract(new BigDecimal(item[1])).setScale(0,BigDecimal.ROUND_UP);
     		   }
			   //向上取整
			   itemExpress=itemExpress.setScale(0,BigDecimal.ROUND_UP);
			   itemPrice=volumeFreight.substring(lenght+1,volumeFreight.length());
			   if(itemExpress.compareTo(BigDecimal.ZERO)>0) //需要计费
				  volumeAmount=volumeAmount.add(itemExpress.multiply(new BigDecimal(itemPrice))); 
	        }

			// The total is weight plus volume charges. Any parsing exception above skips this
			// line.
			shipAmount=weightAmount.add(volumeAmount);
		} catch (Exception e) {
			// Failures are logged and priced at the same amount as an unsupported route, so
			// callers see no exception.
			shipAmount=new BigDecimal("999999999.00");
			Logger.error("CalculateShipAmount方法里计算次重的金额发生异常，原因是："+e.getMessage());
		}
		   
		// The result always has two decimals, rounded half up.
		return shipAmount.setScale(2,BigDecimal.ROUND_HALF_UP);
	}
	
    //创建订单
    public OperationResult CreateOrder(DynamicObject orders,List<ExtDynamicObject> lstItemPrice,List<ExtDynamicObject> lstReceivePay,List<ExtDynamicObject> lstProductAmout)
    {
    	//更新订单明细
    	DynamicObjectCollection entrys= orders.getDynamicObjectCollection("ocolmm_ordersentry");
    	DynamicObjectType type = entrys.getDynamicObjectType();
    	// Appends one entry per priced item to the passed order object. Calling this twice on the
    	// same object adds the entries again.
    	for (ExtDynamicObject item : lstItemPrice) {
    		DynamicObject entry = new DynamicObject(type);
    		entry.set("isShipping", item.getString("isShipping"));
    		entry.set("itemId", item.getLong("itemId"));
    		entry.set("material", item.getLong("materialid"));
    		entry.set("auxpropId",item.getLong("auxpropId"));
    		entry.set("spuid", item.getLong("spuid"));
    		entry.set("modelnumname", item.getString("modelnumname"));
    		entry.set("unitId",item.getLong("unitId"));  //销售单位
    		entry.set("qty", item.getBigDecimal("qty"));
    		entry.set("assistUnit", item.getBigDecimal("assistUnit"));  //辅助单位
    		entry.set("assistQty", item.getBigDecimal("assistQty"));  // 辅助数量
    		entry.set("baseUnitId", item.getLong("baseUnitId")); //基本单位
    		entry.set("baseUnitQty", item.getBigDecimal("baseUnitQty"));  //基本数量
    		entry.set("taxPrice", item.getBigDecimal("taxPrice"));   // 理论含税单价 原价
    		entry.set("actUnitPrice", item.getBigDecimal("actUnitPrice"));    //实际成交单价(无税) 商品销售金额
    		entry.set("priceDiscount", item.getBigDecimal("priceDiscount"));      //折扣
    		entry.set("actTaxPrice", item.getBigDecimal("actTaxPrice")); //实际成交含税单价
    		entry.set("productAmount", item.getBigDecimal("productAmount"));   // 商品原价金额
    		entry.set("taxRate", item.getBigDecimal("taxRate"));
    		entry.set("price", item.getBigDecimal("unitPrice"));
    		entry.set("discount", item.getBigDecimal("discountPrice"));
    		entry.set("taxPriceTatol", item.getBigDecimal("taxPriceTatol"));
    		entry.set("amount", item.getBigDecimal("price"));
    		entry.set("entryTaxAmount", item.getBigDecimal("entryTaxAmount"));
    		// Local-currency amounts are the amount times the order's exchangeRate, e.g. 100 x 6.5
    		// = 650. The order must already hold a non-null exchangeRate, or multiply throws.
    		entry.set("allamount_lc", item.getBigDecimal("taxPriceTatol").multiply(orders.getBigDecimal("exchangeRate")));
    		entry.set("amount_lc", item.getBigDecimal("price").multiply(orders.getBigDecimal("exchangeRate")));
    		entry.set("taxamount_lc", item.getBigDecimal("entryTaxAmount").multiply(orders.getBigDecimal("exchangeRate")));
    		entry.set("shipments", item.getString("shipments")); //默认
    		entry.set("sostockId", item.getString("sostockId")); //默认
    		entry.set("shipmentsSupplier", item.getString("shipmentsSupplier")); //默认
    		entry.set("rowclosestatus", item.getString("rowclosestatus")); //默认
    		
    		//分录明细分摊展现
    		DynamicObjectCollection moneyEntrys=entry.getDynamicObjectCollection("ocolmm_oemoneydetail");
    		// Money-detail rows are tied to an item by equal id values. An item with none gets an
    		// empty detail collection.
    		List<ExtDynamicObject> lstThisProductAmount = lstProductAmout.stream().filter(r->r.getLong("id").longValue()==item.getLong("id").longValue()).collect(Collectors.toList());
    		DynamicObjectType moneyType=moneyEntrys.getDynamicObjectType();
    		for (ExtDynamicObject moneyItem : lstThisProductAmount) {
    			DynamicObject moneyEntry=new DynamicObject(moneyType);
    			moneyEntry.set("moneytype", moneyItem.getBigDecimal("moneytype"));
    			moneyEntry.set("itemdetailamount", moneyItem.getBigDecimal("itemdetailamount"));
    			moneyEntry.set("itemdetailnote", moneyItem.getString("itemdetailnote"));
    			
    			moneyEntrys.add(moneyEntry);
			}
    		entrys.add(entry);
		}
    	
    	//更新收款单
    	DynamicObjectCollection receivePays= orders.getDynamicObjectCollection("ocolmm_receivepay");
    	DynamicObjectType receivePayType = receivePays.getDynamicObjectType();
    	// Adds one collection row per payment line to the same order.
    	for (ExtDynamicObject item : lstReceivePay) {
    		DynamicObject receivePay = new DynamicObject(receivePayType);
    		receivePay.set("paymentmethod", item.getLong("paymentmethod"));
    		receivePay.set("settlecurrid", item.getLong("settlecurrid"));
    		receivePay.set("recamount", item.getBigDecimal("recamount"));
    		receivePay.set("collectiontime", item.get("collectiontime"));
    		
    		receivePays.add(receivePay);
		}
    	
    	//保存订单到数据库
    	OperateOption option = OperateOption.create();
    	// Header, entries, money details and payments are saved in one operation. The caller must
    	// check the returned result for success.
    	OperationResult result = SaveServiceHelper.saveOperate("ocolmm_orders", new DynamicObject[] { orders }, option);
    	
    	return result;
    }
    
  //获取汇率表等基础资料信息
    public ExtDynamicObject getExchangeData(Long orgId, Long srcCurId, Date date) {
		ExtDynamicObject obj = new ExtDynamicObject();
		// 获取当前组织是哪个公司的
		Map<String, Object> CompanyMap = OrgUnitServiceHelper.getCompanyByOrg(orgId, false, true);
		long CompanyId = (long) CompanyMap.get("id");
		// 获取公司的会计信息
		Map<String, Long> BaseAccountingMap = BaseDataServiceHelper.getBaseAccountingInfo(CompanyId);
		// 公司对应的汇率表
		long exRateTableId = BaseAccountingMap.get("exchangeRateTableID").longValue();
		// 公司对应的基础币别
		long baseCurrencyId = BaseAccountingMap.get("baseCurrencyID").longValue();
		// 获取相应汇率表下的汇率
		BigDecimal exchangeRate = BaseDataServiceHelper.getExchangeRate(exRateTableId, srcCurId, baseCurrencyId, date);
		// The caller can copy exchangeRate onto the order before CreateOrder, which multiplies by
		// it.
		obj.put("baseCurrencyId", baseCurrencyId);
		obj.put("exRateTableId", exRateTableId);
		obj.put("exchangeRate", exchangeRate);
		
		return obj;
    }
    
    public DynamicObjectCollection getPaymentType(long channelId) {
		QFilter filter = new QFilter("channelId", QCP.equals, channelId); 
		// Returns only the id and name of payment types in this channel whose status equals "C".
		filter.and(new QFilter("status", QCP.equals, "C"));
		DynamicObjectCollection paymentTypes = QueryServiceHelper.query("ocolmm_paymenttype", "id,name", filter.toArray());
		return paymentTypes;
    }
    
    public DynamicObjectCollection getShipping(long channelId) {
		QFilter filter = new QFilter("channelId", QCP.equals, channelId);
		// Shipping types use the same channel and status filter. Their ids are the shippingId
		// values that GetCityFreight accepts.
		filter.and(new QFilter("status", QCP.equals, "C"));
		DynamicObjectCollection shippings = QueryServiceHelper.query("ocolmm_shipping", "id,name", filter.toArray());
		return shippings;
    }
    
    /*
     * 增加订单发票
     */
    public OperationResult CreateOrderInvoice(DynamicObject orderInvoice)
    {
    	//保存订单发票到数据库
    	OperateOption option = OperateOption.create();
    	// Saves the invoice on its own, apart from the order, and returns the result for the
    	// caller to check.
    	OperationResult result = SaveServiceHelper.saveOperate("ocolmm_ordersinvoice", new DynamicObject[] { orderInvoice }, option);
    	
    	return result;
    }
}
