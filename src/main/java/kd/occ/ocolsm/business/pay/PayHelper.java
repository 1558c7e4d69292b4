/*
 * Static entry point for payment operations: each method passes its arguments unchanged to one
 * shared PayProcessor and returns its result. It lists a channel's payment types, builds payment
 * data for an order, polls trade status, reads pay configuration and issues refunds.
 */
package kd.occ.ocolsm.business.pay;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class PayHelper {
    /**
     * One instance serves every call; PayProcessor declares no instance fields, so calls share no
     * per-call state through it.
     */
    private static final PayProcessor processer = new PayProcessor();

    public static DynamicObjectCollection getPaymentType(long channelId) {
        return processer.getPaymentType(channelId);
    }

    public static HashMap<String, String> getPayData(long channelId, long orderId, long memberId, long payConfigId, long payModeId) {
        return processer.getPayData(channelId, orderId, memberId, payConfigId, payModeId);
    }

    public static JSONObject loopTradeQuery(long payModeId, Map<String, String> payConfig, String tradeNo, int loopTimes, int sleepMilliSeconds) {
        return processer.loopTradeQuery(payModeId, payConfig, tradeNo, loopTimes, sleepMilliSeconds);
    }

    public static String getPayWayType(long payModeId) {
        return processer.getPayWayType(payModeId);
    }

    public static Map<String, String> getPayConfig(long payConfigId, long payModeId) {
        return processer.getPayConfig(payConfigId, payModeId);
    }

    public static JSONObject tradeRefund(long payModeId, Map<String, String> payConfig, HashMap<String, String> refundData) {
        return processer.tradeRefund(payModeId, payConfig, refundData);
    }
}
