/*
 * Static facade over one shared ConfigProcessor for mall, customer, warehouse and after-sales
 * settings; each method passes its arguments through and returns the processor's result unchanged.
 * The store-scoped lookups take no argument because the processor reads the store id from the
 * login context itself.
 */
package kd.occ.ocolsm.business.config;

import kd.bos.dataentity.entity.DynamicObject;

public class ConfigHelper {

    private final static ConfigProcessor processer = new ConfigProcessor();

    /**
     * Fixed precision constants: amounts and prices carry 2 decimal places, quantities 0. Nothing
     * in this class applies them itself.
     */
    public static final int AMTPRECISION = 2;//金额精度
    public static final int PRICEPRECISION = 2;//价格精度
    public static final int QTYPRECISION = 0;//数量精度

    /**
     * 查询店铺登录信息
     * @param mallNumber
     * @return
     */
    public static DynamicObject getMallInfo(String mallNumber){
        return processer.getMallInfo(mallNumber);
    }

    /**
     * 查询店铺logo图片
     * @return
     */
    public static String getMallLogo(){
        return processer.getMallLogo();
    }

    /**
     * 查询客户参数信息
     * @param saleorgId
     * @return
     */
    public static DynamicObject getCustomerParams(Long saleorgId){
        return processer.getCustomerParams(saleorgId);
    }

    /**
     * 查询仓库信息
     * @param channelId
     * @return
     */
    public static DynamicObject getWarehouse(Long channelId){
        return processer.getWarehouse(channelId);
    }

    /**
     * 获取店铺信息
     */
    public static DynamicObject getMallInfoCache(){
       return processer.getMallInfoCache();
    }

    /**
     * 获取渠道id
     * @return
     */
    public static DynamicObject getChannelCache(){
        return processer.getChannelCache();
    }

    /**
     * 售后相关配置，是否上门取件
     * @return
     */
    public static Boolean getAfterSalesDoorTake(){
        return processer.getAfterSalesDoorTake();
    }

}
