/*
 * Static entry point for order and after-sales work. Each method passes its arguments to one
 * shared OrderProcessor and returns whatever it returns, with no checks or conversion of its own.
 * It covers order queries, after-sales creation and handling, item returns, logistics lookups and
 * payment notifications.
 */
package kd.occ.ocolsm.business.member;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.occ.ocepfp.common.entity.ExtDynamicObject;

public class OrderHelper {
    /**
     * Every call goes through this one instance, so any state OrderProcessor holds is shared by
     * all callers.
     */
    private final static OrderProcessor processer = new OrderProcessor();

    /**
     * 获取订单
     */
    public static DynamicObjectCollection getOrderList(Long memberId, QFilter extFilter) {
        // extFilter is passed on as given; OrderProcessor decides how it combines with the member
        // id.
        return processer.getOrderList(memberId,extFilter);
    }

    /**
     * 获取订单数据
     */
    public static DynamicObject getOrder(Long memberId, long id){
    	return processer.getOrder(memberId,id);
    }

    /**
     * 获取订单产品明细
     */
    public static DynamicObjectCollection getOrderItem(Long memberId, long id, boolean isFilterShipping){
    	return processer.getOrderItem(memberId,id,isFilterShipping);
    }
    /**
     * 获取订单信息
     */
    public static DynamicObject getOrderPayInfo(Long memberId, long id){
    	return processer.getOrderPayInfo(memberId,id);
    }
    
    /**
     * The afterSales object and the three lists are passed on in parameter order.
     * getAfterSalesData takes the same four arguments.
     */
    public static OperationResult CreateAfterSales(DynamicObject afterSales, List<ExtDynamicObject> listOrderProduct, List<ExtDynamicObject> listProductRefund, List<ExtDynamicObject> listAfterSalesOplog){
    	return processer.CreateAfterSales(afterSales,listOrderProduct,listProductRefund,listAfterSalesOplog);
    }
    
    public static DynamicObject getAfterSalesData(DynamicObject afterSales, List<ExtDynamicObject> listOrderProduct, List<ExtDynamicObject> listProductRefund, List<ExtDynamicObject> listAfterSalesOplog){
    	return processer.getAfterSalesData(afterSales,listOrderProduct,listProductRefund,listAfterSalesOplog);
    }
    /**
     * 获取售后详情
     */
    public static DynamicObjectCollection getAfterSalesDetail(Long memberId, long id){
    	return processer.getAfterSalesDetail(memberId,id);
    }
    /**
     * 订单取消售后
     */
    public static String cancelAfterSales(Long memberId, long id){
    	return processer.cancelAfterSales(memberId,id);
    }
    
    public static int getOrdersCount(QFilter extFilter){
    	return processer.getOrdersCount(extFilter);
    }

    /**
     * 获取物流信息
     */
    public static DynamicObjectCollection getLogisticComp() {
        return processer.getLogisticComp();
    }
    /**
     * 退货
     */
    public static String itemReturn(long memberId, long id, int itemReturnType, long logisticsCompanyId,
                                    String retLogisticsNo, String returnRemark) {
        return processer.itemReturn(memberId,id,itemReturnType,logisticsCompanyId,retLogisticsNo,returnRemark);
    }
    /**
     * searchinput, ServersStatus, page and pageSize arrive as strings and are passed on without
     * parsing.
     */
    public static DynamicObjectCollection getAfterSales(long memberId,String searchinput,String ServersStatus,String page,String pageSize){
    	return processer.getAfterSales(memberId,searchinput,ServersStatus,page,pageSize);
    }
    
    /**
     * Returns nothing: the payment query response goes to OrderProcessor, so any effect happens
     * there.
     */
    public static void orderPaynotify(JSONObject queryResponse) {
    	processer.orderPaynotify(queryResponse);
    }
}
