// Stand-in for the sibling application ocbase: the data a mini-program needs to start paying.
package kd.occ.ocbase.common.pay.config;

import com.alibaba.fastjson.JSONObject;

public class MiniPayResult {
    private final TradeStatus tradeStatus;
    private final String timeStamp;
    private final String nonceStr;
    private final String packages;
    private final String signType;
    private final String paySign;
    private final String errorMessage;
    private final JSONObject payResponse;

    public MiniPayResult(TradeStatus tradeStatus, String timeStamp, String nonceStr, String packages, String signType,
                         String paySign, String errorMessage, JSONObject payResponse) {
        this.tradeStatus = tradeStatus;
        this.timeStamp = timeStamp;
        this.nonceStr = nonceStr;
        this.packages = packages;
        this.signType = signType;
        this.paySign = paySign;
        this.errorMessage = errorMessage;
        this.payResponse = payResponse;
    }

    public TradeStatus getTradeStatus() {
        return tradeStatus;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getPackages() {
        return packages;
    }

    public String getSignType() {
        return signType;
    }

    public String getPaySign() {
        return paySign;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public JSONObject getPayResponse() {
        return payResponse;
    }
}
