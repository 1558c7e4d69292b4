/*
 * Static entry point for member data. Each method passes its arguments to one shared
 * MemberProcessor and returns the result unchanged, covering the mini-program login record, the
 * summed point balance and order invoice lookups.
 */
package kd.occ.ocolsm.business.member;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class MemberHelper {
    /**
     * MemberProcessor holds no fields, so one instance can serve all callers.
     */
    private final static MemberProcessor processer = new MemberProcessor();

    /**
     * 获取用户登录信息
     */
    public static DynamicObject getMiniProgramMemberLoginInfo(Long memberId){
    	return processer.getMiniProgramMemberLoginInfo(memberId);
    }

    /**
     * 获取会员积分总数
     */
    public static BigDecimal getMemberScore(Long memberId, List<Long> pointTypeIdList){
    	return processer.getMemberScore(memberId,pointTypeIdList);
    }

    /**
     * 获取订单发票信息
     */
    public static DynamicObject getOrderInvoice(long invoiceId, long memberId){
        return processer.getOrderInvoice(invoiceId,memberId);
    }

    public static DynamicObjectCollection getOrderInvoices(List<Long> orderIds, long memberId){
    	return processer.getOrderInvoices(orderIds,memberId);
    }
}
