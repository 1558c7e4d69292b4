/*
 * Static entry point for member address work. Each public method passes its arguments unchanged to
 * one shared AddressProcessor and returns its result, so callers reach the remote address service
 * and the division lookup without creating a processor.
 */
package kd.occ.ocolsm.business.member;

import com.alibaba.fastjson.JSONObject;

import kd.occ.ocepfp.common.entity.ExtDynamicObject;

public class AddressHelper {
    /**
     * A single processor serves every call. AddressProcessor holds no fields, so concurrent
     * callers share no mutable state through it.
     */
    private final static AddressProcessor processer = new AddressProcessor();

    /**
     * 添加通讯地址
     */
    public static JSONObject addAddress(long memberId, ExtDynamicObject address){
    	return processer.addAddress(memberId,address);
    }

    public static JSONObject updateAddress(Long memberId, ExtDynamicObject address){
        return processer.updateAddress(memberId,address);
    }

    public static JSONObject deleteAddress(Long memberId, Long addressId){
        return processer.deleteAddress(memberId,addressId);
    }

    /**
     * 获取有效的地址列表
     */
    public static JSONObject getAddresses(Long memberId){
    	return processer.getAddresses(memberId);
    }

    /**
     * 获取地址
     */
    public static JSONObject getAddress(long memberId, long addressId){
    	return processer.getAddress(memberId,addressId);
    }

    /**
     * 获取完整的区域
     */
    public static ExtDynamicObject getFullDivision(long divisionId){
    	return processer.getFullDivision(divisionId);
    }
    /**
     * 获取用户默认地址
     */
    public static JSONObject getDefalutAddress(long memberId){
    	return processer.getDefalutAddress(memberId);
    }
  
}
