/*
 * Reads shop configuration for the online mall. Mall settings come from ocolmm_mallinfo through
 * BusinessDataServiceHelper.loadFromCache, while customer parameters and the delivery warehouse
 * come from direct queries. Four methods find the current store from the storeid value stored
 * under olsm in LoginContext, with 0 as the default given to ObjectUtil.toLong. When no mall
 * matches, each store-scoped method answers differently: null, an empty string, a new empty object
 * or false.
 */
package kd.occ.ocolsm.business.config;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.occ.ocepfp.common.entity.LoginContext;
import kd.occ.ocolsm.common.util.ObjectUtil;

public class ConfigProcessor {

    /**
     * 查询店铺登录信息
     * @param mallNumber
     * @return
     */
    public DynamicObject getMallInfo(String mallNumber){
        QFilter filter = new QFilter("number", "=", mallNumber);
        String selectProperties="id,appid,appsecret,"
                + "cancletimespan,signintimespan,completetimespan,autocancle,autoconfirm,autosignin,autocomplete";
        Map<Object, DynamicObject> map = BusinessDataServiceHelper.loadFromCache("ocolmm_mallinfo", selectProperties,
                filter.toArray());
        Collection<DynamicObject> collMallInfo = map.values();
        DynamicObject dynMallInfo=null;
        // The loop runs at most once. It takes the first cached value when the map has any, and
        // leaves null when it is empty. If several rows match, the one taken depends on the map's
        // iteration order.
        while(collMallInfo.size()>0){
            dynMallInfo = collMallInfo.iterator().next();
            break;
        }
        return dynMallInfo;
    }

    /**
     * 查询店铺logo图片
     * @return
     */
    public String getMallLogo(){
        String logo="";
        // When no store id is available, the default of 0 is used, so the filter then looks for id
        // 0.
        long id = ObjectUtil.toLong(LoginContext.get().get("olsm", "storeid"),0);
        QFilter filter = new QFilter("id", "=", id);
        String selectProperties="mobLogo";
        Map<Object, DynamicObject> map = BusinessDataServiceHelper.loadFromCache("ocolmm_mallinfo", selectProperties,
                filter.toArray());
        Collection<DynamicObject> collMallInfo = map.values();
        // At most one pass; the logo stays an empty string when no mall matches.
        while(collMallInfo.size()>0){
            DynamicObject data = collMallInfo.iterator().next();
            logo =  data.getString("mobLogo");
            break;
        }
        return logo;
    }

    /**
     * 查询客户参数信息
     * @param saleorgId
     * @return
     */
    public DynamicObject getCustomerParams(Long saleorgId){
        QFilter customerInfoFilter = new QFilter("saleorgid", "=", saleorgId);
        DynamicObject customerInfo = QueryServiceHelper.queryOne("ocdbd_customer_params",
                "isinventorymatch,isinvreserve",customerInfoFilter.toArray());
        // 查不到客户参数时，返回默认参数
        if(customerInfo==null){
            // newDynamicObject builds a fresh object of the parameter entity with both flags set
            // to false, so callers read it the same way as a queried row.
            customerInfo= BusinessDataServiceHelper.newDynamicObject("ocdbd_customer_params");
            customerInfo.set("isinventorymatch", Boolean.FALSE);
            customerInfo.set("isinvreserve", Boolean.FALSE);
        }
        return customerInfo;
    }


    /**
     * 查询仓库信息
     * @param channelId
     * @return
     */
    public DynamicObject getWarehouse(Long channelId){
        QFilter warehouseInfoFilter = new QFilter("ownerchannelid", "=", channelId);
        // Only warehouses owned by the channel and flagged for delivery qualify; queryOne returns
        // a single row.
        warehouseInfoFilter.and("isdelivery","=",true);
        DynamicObject warehouseInfo = QueryServiceHelper.queryOne("ococic_warehouse",
                "id,ownerchannelid",warehouseInfoFilter.toArray());
        return warehouseInfo;
    }

    /**
     * 获取店铺信息
     */
    public DynamicObject getMallInfoCache(){
        long id = ObjectUtil.toLong(LoginContext.get().get("olsm", "storeid"),0);
        QFilter filter = new QFilter("id", "=", id);
        String selectProperties="name,createorg,customerid,itemid,settleorgid";
        Map<Object, DynamicObject> map = BusinessDataServiceHelper.loadFromCache("ocolmm_mallinfo", selectProperties,
                filter.toArray());
        // Starts as an empty DynamicObject rather than null, so a missing store still gives
        // callers an object. If several entries match, the loop keeps the last one it iterates.
        DynamicObject dynMallInfo = new DynamicObject();
        Iterator iterator = map.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry<Object,DynamicObject> temp =(Map.Entry) iterator.next();
            dynMallInfo = temp.getValue();
        }
        return dynMallInfo;
    }

    /**
     * 获取渠道id
     * @return
     */
    public DynamicObject getChannelCache(){
        long id = ObjectUtil.toLong(LoginContext.get().get("olsm", "storeid"),0);
        QFilter filter = new QFilter("id", "=", id);
        Map<Object, DynamicObject> map = BusinessDataServiceHelper.loadFromCache("ocolmm_mallinfo", "channelid",
                filter.toArray());
        // Unlike getMallInfoCache, this starts at null, so a missing store yields null; only the
        // channelid field is loaded.
        DynamicObject dynMallInfo=null;
        Iterator iterator = map.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry<Object,DynamicObject> temp = (Map.Entry<Object,DynamicObject>) iterator.next();
            dynMallInfo =  temp.getValue();
        }
        return dynMallInfo;
    }

    /**
     * 售后相关配置，是否上门取件
     * @return
     */
    public Boolean getAfterSalesDoorTake(){
        long id = ObjectUtil.toLong(LoginContext.get().get("olsm", "storeid"),0);
        QFilter filter = new QFilter("id", "=", id);
        String selectProperties="isaftersalesdoortake";
        Map<Object, DynamicObject> map = BusinessDataServiceHelper.loadFromCache("ocolmm_mallinfo", selectProperties,
                filter.toArray());
        Collection<DynamicObject> collMallInfo = map.values();
        // Returns on the first pass, so only the first cached value is read; false is the default
        // when no mall matches.
        while(collMallInfo.size()>0){
            DynamicObject data = collMallInfo.iterator().next();
            return  data.getBoolean("isaftersalesdoortake");
        }

        return false;
    }
}
