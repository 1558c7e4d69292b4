// Stand-in for the sibling application ocbase's payment service (a billing service, not rebuilt).
package kd.occ.ocbase.business.payhelper;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import kd.occ.ocbase.common.pay.config.CheckOutCounterInfo;
import kd.occ.ocbase.common.pay.config.MiniPayResult;
import kd.occ.ocbase.common.pay.config.TradeStatus;

/**
 * Answers every request with a prepay made from the request; nothing is paid.
 */
public class PayTradeHelper {

    public static MiniPayResult getMiniPayData(CheckOutCounterInfo payData, BigDecimal amount, long payModeId, String notifyUrl) {
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        String nonceStr = UUID.randomUUID().toString().replace("-", "");
        String prepayId = "prepay_" + nonceStr;
        JSONObject payResponse = new JSONObject();
        payResponse.put("prepay_id", prepayId);
        payResponse.put("out_trade_no", payData.getBillNo());
        payResponse.put("subject", payData.getSubject());
        payResponse.put("body", payData.getBody());
        payResponse.put("total_fee", amount.movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString());
        payResponse.put("time_start", payData.getOperaTime());
        payResponse.put("store_id", payData.getStoreId());
        payResponse.put("spbill_create_ip", payData.getSpbillCreateIp());
        payResponse.put("openid", payData.getOpenId());
        payResponse.put("attach", payData.getAttach());
        payResponse.put("notify_url", notifyUrl);
        String packages = "prepay_id=" + prepayId;
        String paySign = md5("nonceStr=" + nonceStr + "&package=" + packages + "&signType=MD5&timeStamp=" + timeStamp);
        return new MiniPayResult(TradeStatus.SUCCESS, timeStamp, nonceStr, packages, "MD5", paySign, "", payResponse);
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
