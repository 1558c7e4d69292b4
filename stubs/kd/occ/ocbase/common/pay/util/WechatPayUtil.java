// Stand-in for the sibling application ocbase's WeChat refund (a billing service, not rebuilt).
package kd.occ.ocbase.common.pay.util;

import com.alibaba.fastjson.JSONObject;

import kd.occ.ocbase.common.pay.wechat.vo.RefundRequestParam;

/**
 * A refund fails (nothing was paid), unless a test has set refunds to succeed.
 */
public class WechatPayUtil {
    private static volatile boolean refundSucceeds;

    /**
     * For tests only: whether refunds succeed from now on.
     */
    public static void setRefundSucceeds(boolean succeeds) {
        refundSucceeds = succeeds;
    }

    public static JSONObject refund(RefundRequestParam param) {
        JSONObject response = new JSONObject();
        response.put("return_code", "SUCCESS");
        response.put("transaction_id", param.getTransactionId());
        response.put("out_refund_no", param.getOutRefundNo());
        if (refundSucceeds) {
            response.put("result_code", "SUCCESS");
            response.put("refund_id", "refund_" + param.getOutRefundNo());
            response.put("refund_fee", String.valueOf(param.getRefundFee()));
        } else {
            response.put("result_code", "FAIL");
            response.put("err_code_des", "the trade was not paid");
        }
        return response;
    }
}
