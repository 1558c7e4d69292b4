// Stand-in for the sibling application ocbase: a WeChat refund request.
package kd.occ.ocbase.common.pay.wechat.vo;

import java.util.Date;
import java.util.Map;

public class RefundRequestParam {
    private String transactionId;
    private String outRefundNo;
    private int refundFee;
    private int totalFee;

    /**
     * The pay configuration, bill, operator and time go to the payment service, which this
     * stand-in does not call.
     */
    public RefundRequestParam(Map<String, String> payConfig, String billNo, long operatorId, Date operaTime) {
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getOutRefundNo() {
        return outRefundNo;
    }

    public void setOutRefundNo(String outRefundNo) {
        this.outRefundNo = outRefundNo;
    }

    public int getRefundFee() {
        return refundFee;
    }

    public void setRefundFee(int refundFee) {
        this.refundFee = refundFee;
    }

    public void setTotalFee(int totalFee) {
        this.totalFee = totalFee;
    }
}
