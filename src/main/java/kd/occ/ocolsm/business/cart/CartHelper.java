package kd.occ.ocolsm.business.cart;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.occ.ocepfp.common.entity.ExtDynamicObject;

public class CartHelper{

    /**
     * All cart operations go through this single static processor instance.
     */
    private final static CartProcessor processer = new CartProcessor();

    /**
     * 新增购物车项
     * @param channelId
     * @param memberId
     * @param datas
     */
    public static void addCartItems(long channelId, long memberId, List<DynamicObject> datas){
        processer.addCartItems(channelId, memberId, datas);
    }

    /**
     * 删除购物车
     * @param memberId
     * @param lstCartId
     */
    public static void deleteCartByIds(long memberId, List<Long> lstCartId){
        // memberId is passed along with the ids; this helper does no filtering of its own.
        processer.deleteCartByIds(memberId, lstCartId);
    }

    /**
     * 更新购物车是否选中
     * @param memberId
     * @param lstCartId
     * @param isChecked
     */
    public static void updateCartCheckedByIds(long memberId, List<Long> lstCartId, boolean isChecked){
        processer.updateCartCheckedByIds(memberId, lstCartId, isChecked);
    }

    /**
     * 更新购物车的数量
     * @param memberId
     * @param cartId
     * @param qty
     */
    public static void updateCartQtyById(long memberId, long cartId, BigDecimal qty){
        // Quantity here is a BigDecimal, while the buy-now path takes a whole long quantity.
        processer.updateCartQtyById(memberId, cartId, qty);
    }

    /**
     * 购物车查询
     * @param channelId
     * @param memberId
     * @param isOnlySelectChecked
     * @return
     */
    public static List<JSONObject> getCartItemDetails(long channelId, long memberId, boolean isOnlySelectChecked){
       return processer.getCartItemDetails(channelId, memberId, isOnlySelectChecked);
    }

    /**
     * 立即购买
     * @param channelId
     * @param itemId
     * @param auxpropId
     * @param spuid
     * @param qty
     * @return
     */
    public static List<JSONObject> getBuyNowItemDetails(long channelId, long itemId, long auxpropId, long spuid, long qty){
        // Buy-now details are built from the given item, auxiliary property and SPU, not from
        // stored cart rows.
        return processer.getBuyNowItemDetails(channelId, itemId, auxpropId, spuid, qty);
    }

    /**
     * 获取运费商品明细
     * @param channelId
     * @param itemId
     * @param auxpropId
     * @param shipPrice
     * @return
     */
    public static List<JSONObject> getShipPriceItemDetails(long channelId, long itemId, long auxpropId, BigDecimal shipPrice){
        return processer.getShipPriceItemDetails(channelId, itemId, auxpropId, shipPrice);
    }

    /**
     * 获取运费
     * @param channelId
     * @param shippingMethodId
     * @param cityId
     * @return
     */
    public static DynamicObject GetCityFreight(long channelId, long shippingMethodId, long cityId){
        return processer.GetCityFreight(channelId, shippingMethodId, cityId);
    }

    /**
     * 获取运费
     * @param cityFreight
     * @param items
     * @return
     */
    public static BigDecimal GetShipAmount(DynamicObject cityFreight, DynamicObjectCollection items){
        // Overload for items held as a DynamicObjectCollection; the form below takes the
        // List<JSONObject> type returned by getCartItemDetails and getBuyNowItemDetails.
        return processer.GetShipAmount(cityFreight, items);
    }

    /**
     * 获取运费
     * @param cityFreight
     * @param items
     * @return
     */
    public static BigDecimal GetShipAmount(DynamicObject cityFreight, List<JSONObject> items){
        return processer.GetShipAmount(cityFreight, items);
    }

    /**
     * 生成销售订单
     * @param orders
     * @param lstItemPrice
     */
    public static OperationResult CreateOrder(DynamicObject orders, List<ExtDynamicObject> lstItemPrice,
                                              List<ExtDynamicObject> lstReceivePay, List<ExtDynamicObject> lstProductAmout){
        // The three lists are passed through as given, in this order: item prices, receive/pay
        // rows, product amounts.
        return processer.CreateOrder(orders, lstItemPrice, lstReceivePay, lstProductAmout);
    }

    /**
     * 获取币别转汇率
     * @param srcCurId
     * @param date
     * @param orgId
     * @return
     */
    public static ExtDynamicObject getExchangeData(Long orgId, Long srcCurId, Date date){
        // Arguments reach the processor in the order orgId, srcCurId, date, which differs from the
        // order listed in the doc comment above.
        return processer.getExchangeData(orgId, srcCurId, date);
    }

    /**
     * 获取支付方式
     * @param channelId
     * @return
     */
    public static DynamicObjectCollection getPaymentType(long channelId){
        return processer.getPaymentType(channelId);
    }

    /**
     * 获取配送方式
     * @param channelId
     * @return
     */
    public static DynamicObjectCollection getShipping(long channelId){
        return processer.getShipping(channelId);
    }

    /**
     * 生成电子发票
     * @param orderInvoice
     * @return
     */
    public static OperationResult CreateOrderInvoice(DynamicObject orderInvoice){
       return processer.CreateOrderInvoice(orderInvoice);
    }

}
