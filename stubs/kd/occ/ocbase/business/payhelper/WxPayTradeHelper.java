// Stand-in for the sibling application ocbase's WeChat trade query (a billing service, not rebuilt).
package kd.occ.ocbase.business.payhelper;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every trade is unpaid (NOTPAY), unless a test has set another state for its trade number.
 */
public class WxPayTradeHelper {
    private static final Map<String, String> TRADE_STATES = new ConcurrentHashMap<>();

    /**
     * For tests only: the trade_state that queries of this trade number answer from now on.
     */
    public static void setTradeState(String tradeNo, String tradeState) {
        TRADE_STATES.put(tradeNo, tradeState);
    }

    public static JSONObject tradeQuery(Map<String, String> payConfig, String billNo, String transactionId, String tradeNo,
                                        long operatorId, Date operaTime) {
        JSONObject response = new JSONObject();
        response.put("return_code", "SUCCESS");
        response.put("result_code", "SUCCESS");
        response.put("out_trade_no", tradeNo);
        response.put("trade_state", TRADE_STATES.getOrDefault(tradeNo, "NOTPAY"));
        return response;
    }
}
