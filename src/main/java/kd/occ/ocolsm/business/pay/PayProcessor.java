/*
 * Handles online-store payments: it lists the pay configurations for a store, builds WeChat
 * mini-program payment parameters for an unpaid order, polls trade status, reads a configuration's
 * key/value parameters and issues WeChat refunds. getPayData, tradeQuery and tradeRefund first
 * resolve the pay way type through getPayWayType, and only the WeChat type does any work. For
 * other types getPayData reports failure, tradeQuery returns null and tradeRefund returns an empty
 * JSON object. Payment results travel as string maps with tradeStatus and errorMessage entries,
 * and refund results as JSON carrying pay_status.
 */
package kd.occ.ocolsm.business.pay;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.occ.ocbase.business.payhelper.PayTradeHelper;
import kd.occ.ocbase.business.payhelper.WxPayTradeHelper;
import kd.occ.ocbase.common.pay.config.CheckOutCounterInfo;
import kd.occ.ocbase.common.pay.config.MiniPayResult;
import kd.occ.ocbase.common.pay.config.TradeStatus;
import kd.occ.ocbase.common.pay.util.PayUtil;
import kd.occ.ocbase.common.pay.util.WechatPayUtil;
import kd.occ.ocbase.common.pay.wechat.vo.RefundRequestParam;
import kd.occ.ocepfp.common.util.LogUtil;
import kd.occ.ocolsm.business.member.MemberHelper;
import kd.occ.ocolsm.business.member.OrderHelper;
import kd.occ.ocolsm.common.constant.PayModeEnum;

public class PayProcessor {

    private static Log logger = LogFactory.getLog(PayProcessor.class);


    /**
     * 根据门店查询当前门店支持的支付类型
     *
     * @param channelId 渠道ID
     * @return 渠道可用的支付类型信息
     */
    public DynamicObjectCollection getPaymentType(long channelId) {
        // Selects configurations with status "C" and onstoreeffect "1" whose tree entry names this
        // channel; each row gives the config id plus one channel entry's id and name.
        QFilter filter = new QFilter("status", "=", "C");
        filter.and(new QFilter("onstoreeffect", "=", "1"));
        filter.and(new QFilter("treeentryentity.branch.id", "=", channelId));
        String orderBy = "entryentity.id asc";
        String queryFields = "ocdbd_payconfigs.id payconfigid,entryentity.channel.id id,entryentity.channel.name name";
        DynamicObjectCollection colChannelPayment = QueryServiceHelper.query("ocdbd_payconfigs", queryFields, filter.toArray(), orderBy);
        // With no channel-specific match, the same two conditions are queried without the channel
        // condition, so the caller cannot tell a channel-specific list from the general one.
        if (colChannelPayment.size() == 0) {
            // 没找到，直接获取全部渠道支付信息
            filter = new QFilter("status", "=", "C");
            filter.and(new QFilter("onstoreeffect", "=", "1"));
            colChannelPayment = QueryServiceHelper.query("ocdbd_payconfigs", queryFields, filter.toArray(), orderBy);
        }
        return colChannelPayment;
    }


    /**
     * 获取支付数据
     */
    public HashMap<String, String> getPayData(long channelId, long orderId, long memberId, long payConfigId, long payModeId) {
        LogUtil.info(PayProcessor.class, "channelId=" + channelId + "，memberId=" + memberId);
        HashMap<String, String> ext = new HashMap<>();
        DynamicObject orderDetail = OrderHelper.getOrder(memberId, orderId);
        long orderStatus = orderDetail.getLong("orderStatus");
        // The code treats status below 3 as unpaid and 8 as cancelled, and reports every other
        // status as already paid: status 2 goes on to payment, 8 gets "订单已取消", 5 gets the
        // repeated-payment message.
        if (orderStatus < 3L) {
            //未支付
            HashMap<String, String> orderData = new HashMap<>();
            // Values are stored as strings; invokeMiniPay parses storeId, memberId, payModeId and
            // payConfigId back with Long.parseLong and needPayAmount with new BigDecimal.
            orderData.put("payConfigId", String.valueOf(payConfigId));
            orderData.put("payModeId", String.valueOf(payModeId));
            orderData.put("memberId", String.valueOf(memberId));
            orderData.put("orderId", String.valueOf(orderId));
            orderData.put("needPayAmount", String.valueOf(orderDetail.getBigDecimal("needPayAmount")));
            orderData.put("billNo", orderDetail.getString("billNo"));
            orderData.put("subject", "");
            // Rounded half up, so an amount of 12.345 is shown as 12.35. The needPayAmount entry
            // above keeps the unrounded value.
            String body = "订单" + orderDetail.getString("billNo") + ",共支付" + orderDetail.getBigDecimal("needPayAmount").setScale(2, BigDecimal.ROUND_HALF_UP) + "元";
            orderData.put("body", body);
            orderData.put("storeId", String.valueOf(channelId));
            // These stay empty here; invokeMiniPay takes the IP from the request context and the
            // openId from the member's login record.
            orderData.put("spbillCreateIp", "");
            orderData.put("openId", "");
            // Only the WeChat pay way type is sent to invokeMiniPay; any other type, including the
            // empty string returned for an unknown mode, becomes a failure.
            String payWayType = new PayProcessor().getPayWayType(payModeId);
            if (payWayType.equals(PayModeEnum.WeChatPayType.toString())) {
                ext = invokeMiniPay(orderData);
            } else {
                ext.put("tradeStatus", TradeStatus.FAILED.toString());
                ext.put("errorMessage", "支付失败");
            }
            // Added to every unpaid-branch result, whether or not payment was requested.
            ext.put("payWayType", payWayType);
        } else if (orderStatus == 8L) {
            ext.put("tradeStatus", TradeStatus.FAILED.toString());
            ext.put("errorMessage", "订单已取消");
        } else {
            ext.put("tradeStatus", TradeStatus.FAILED.toString());
            ext.put("errorMessage", "订单已支付，不要重复支付");
        }
        return ext;
    }

    /**
     * 微信小程序收银台支付
     */
    public static HashMap<String, String> invokeMiniPay(HashMap<String, String> orderData) {
        // Any exception in the block below is caught and turned into a FAILED result with a
        // generic message, so callers get a map rather than an exception.
        HashMap<String, String> ext = new HashMap<>();
        try {
            CheckOutCounterInfo payData = new CheckOutCounterInfo();
            payData.setBillNo(orderData.get("billNo"));
            payData.setSubject(orderData.get("subject"));
            payData.setBody(orderData.get("body"));
            payData.setOperaTime(TimeServiceHelper.now());
            payData.setStoreId(Long.parseLong(orderData.get("storeId")));
            // The IP comes from the login context, not from orderData's spbillCreateIp entry.
            payData.setSpbillCreateIp(RequestContext.get().getLoginIP());
            // 获取openID
            if (ext.get("tradeStatus") == TradeStatus.FAILED.toString()) {
                return ext;
            }
            // The openid comes from the member's mini-program login record; one shorter than 28
            // characters ends with a failure and no payment request.
            DynamicObject memberLoginInfo = MemberHelper.getMiniProgramMemberLoginInfo(Long.parseLong(orderData.get("memberId")));
            String openId = memberLoginInfo.getString("openid");
            if (openId.length() < 28) {
                ext.put("tradeStatus", TradeStatus.FAILED.toString());
                ext.put("errorMessage", "openId不正确");
            }
            if (ext.get("tradeStatus") == TradeStatus.FAILED.toString()) {
                return ext;
            }
            payData.setOpenId(openId);
            String orderId = orderData.get("orderId");
            long paymode = Long.parseLong(orderData.get("payModeId"));
            long payConfigId = Long.parseLong(orderData.get("payConfigId"));
            // Joins order id, config id and mode id with underscores, e.g. order 1001, config 5,
            // mode 7 gives "1001_5_7".
            String attach = orderId+"_"+payConfigId+"_"+paymode;
            payData.setAttach(attach);

            // 支付结果异步通知地址
            String notifyUrl = "";
            // The amount is rebuilt from the unrounded needPayAmount string, not the rounded
            // figure shown in the body text.
            MiniPayResult miniPayResult = PayTradeHelper.getMiniPayData(payData, new BigDecimal(orderData.get("needPayAmount")), paymode, notifyUrl);
            // A success returns the signing fields (timeStamp, nonceStr, package, signType,
            // paySign) plus the raw payResponse JSON; any other status returns only status and
            // message.
            if (miniPayResult.getTradeStatus() == TradeStatus.SUCCESS) {
                ext.put("timeStamp", miniPayResult.getTimeStamp());
                ext.put("nonceStr", miniPayResult.getNonceStr());
                ext.put("package", miniPayResult.getPackages());
                ext.put("signType", miniPayResult.getSignType());
                ext.put("paySign", miniPayResult.getPaySign());
                ext.put("tradeStatus", miniPayResult.getTradeStatus().toString());
                ext.put("errorMessage", miniPayResult.getErrorMessage());
                ext.put("payResponse", miniPayResult.getPayResponse().toJSONString());
            } else {
                ext.put("tradeStatus", miniPayResult.getTradeStatus().toString());
                ext.put("errorMessage", miniPayResult.getErrorMessage());
            }

        } catch (Exception e) {
            ext.put("tradeStatus", TradeStatus.FAILED.toString());
            ext.put("errorMessage", "支付失败");
            logger.error("invokeMiniPay方法发生异常，原因是：" + e);
        }

        return ext;
    }


    /**
     * 查询订单支付状态
     */
    public static JSONObject tradeQuery(long payModeId, Map<String, String> payConfig, String tradeNo) {
        // Returns null when the config map is empty or the pay way type is not WeChat;
        // loopTradeQuery counts null as no answer.
        JSONObject result = null;
        if (CollectionUtils.isEmpty(payConfig)) {
            return result;
        }
        String payWayType = new PayProcessor().getPayWayType(payModeId);
        if (payWayType.equals(PayModeEnum.WeChatPayType.toString())) {
            result = WxPayTradeHelper.tradeQuery(payConfig, "", "", tradeNo, 0L, new Date());
        }

        return result;
    }

    /**
     * 循环查询订单支付状态
     */
    public JSONObject loopTradeQuery(long payModeId, Map<String, String> payConfig, String tradeNo, int loopTimes, int sleepMilliSeconds) {
        // The first query runs immediately and each later one waits first. Example: loopTimes 3
        // and 2000 ms gives at most three queries and two 2-second sleeps. It returns the first
        // response stopQuery accepts, otherwise the last non-null one, or null if none came or
        // loopTimes is zero or less.
        JSONObject queryResult = null;
        for (int i = 0; i < loopTimes; i++) {
            if (i > 0) {
                PayUtil.sleep(sleepMilliSeconds);
            }

            JSONObject tradeQueryResponse = tradeQuery(payModeId, payConfig, tradeNo);
            if (tradeQueryResponse != null) {
                if (stopQuery(tradeQueryResponse)) {
                    return tradeQueryResponse;
                }
                // Keeps the latest response so the caller sees the most recent status even when no
                // final state was reached.
                queryResult = tradeQueryResponse;
            }
        }
        return queryResult;
    }

    /**
     * 判断是否需要停止查询订单支付状态
     */
    protected static boolean stopQuery(JSONObject response) {
        // Polling stops only when return_code and result_code are both SUCCESS and trade_state is
        // SUCCESS, REVOKED, CLOSED or PAYERROR; any other or missing trade_state keeps it going.
        if ("SUCCESS".equals(response.getString("return_code")) && "SUCCESS".equals(response.getString("result_code"))) {
            // 以下交易状态需要停止查询
            if ("SUCCESS".equals(response.getString("trade_state")) || "REVOKED".equals(response.getString("trade_state")) || "CLOSED".equals(response.getString("trade_state")) || "PAYERROR".equals(response.getString("trade_state"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取支付方式类型
     *
     * @param payModeId
     * @return 返回字符串
     */
    public String getPayWayType(long payModeId) {
        // Stays empty when the mode is not found or has no pay way type entry; callers compare it
        // with the WeChat type, so empty means not WeChat.
        String payWayType = "";
        QFilter filter = new QFilter("id", "=", payModeId);
        DynamicObject payModePayWayType = BusinessDataServiceHelper.loadSingle("ocdbd_paymode", "paywaytype.number", new QFilter[]{filter});
        if (payModePayWayType != null) {
            // Only the first pay way type entry of the mode is used; a mode without entries stays empty.
            DynamicObjectCollection paywayTypes = payModePayWayType.getDynamicObjectCollection("paywaytype");
            DynamicObject paywayType = paywayTypes.isEmpty() ? null : paywayTypes.get(0);
            if (paywayType != null) {
                // The entry holds the referenced pay way type record under fbasedataid, and that
                // record's number is the result.
                payWayType = paywayType.getDynamicObject("fbasedataid").getString("number");
            }
        }

        return payWayType;
    }

    /**
     * 获取支付配置参数
     */
    public Map<String, String> getPayConfig(long payConfigId, long payModeId) {
        QFilter filter = new QFilter("id", "=", payConfigId);
        // The pay mode id is matched against the configuration entry's channel id.
        filter.and(new QFilter("entryentity.channel.id", "=", payModeId));
        DynamicObjectCollection payChannelDatas = QueryServiceHelper.query("ocdbd_payconfigs", "id,entryentity.id,entryentity.subentryentity.id,entryentity.subentryentity.paramkey," + "entryentity.subentryentity.paramvalue,entryentity.channel.id", new QFilter[]{filter});
        // Each row carries one sub-entry parameter; a repeated paramkey keeps the last row's
        // value, and no rows yields an empty map, which makes tradeQuery return null.
        Map<String, String> payConfig = new HashMap<>(8);
        if (!CollectionUtils.isEmpty(payChannelDatas)) {
            for (DynamicObject payChannelData : payChannelDatas) {
                payConfig.put(payChannelData.getString("entryentity.subentryentity.paramkey"), payChannelData.getString("entryentity.subentryentity.paramvalue"));
            }
        }
        return payConfig;
    }

    /**
     * 交易退款
     */
    public JSONObject tradeRefund(long payModeId, Map<String, String> payConfig, HashMap<String, String> refundData) {
        // Stays empty for non-WeChat pay types; on success it copies the refund identifiers and
        // echoes the request's operaTime, on failure only pay_status is set.
        JSONObject refundResult = new JSONObject();
        String payWayType = new PayProcessor().getPayWayType(payModeId);
        // 微信支付
        if (payWayType.equals(PayModeEnum.WeChatPayType.toString())) {
            JSONObject refundResponse = WeChatPayRefund(payConfig, refundData);
            // fastjson's getString turns the TradeStatus enum stored by WeChatPayRefund into its
            // toString form, so this string comparison matches it.
            if (refundResponse.getString("pay_status").equals(TradeStatus.SUCCESS.toString())) {
                refundResult.put("pay_status", TradeStatus.SUCCESS);
                // 退款成功
                refundResult.put("refund_fee", refundResponse.getString("refund_fee"));
                refundResult.put("transaction_id", refundResponse.getString("transaction_id"));
                refundResult.put("out_refund_no", refundResponse.getString("out_refund_no"));
                refundResult.put("refund_id", refundResponse.getString("refund_id"));
                refundResult.put("opera_time", refundData.get("operaTime"));
            } else {
                refundResult.put("pay_status", TradeStatus.FAILED);
            }
        }
        return refundResult;
    }

    /**
     * 微信退款
     */
    private JSONObject WeChatPayRefund(Map<String, String> payConfig, HashMap<String, String> refundData) {
        // refundData must supply billNo, operatorId, transaction_id, out_refund_no and integer
        // strings refund_fee and total_fee; a missing or non-numeric number throws here, since
        // only the date parse is caught.
        String billNo = refundData.get("billNo");
        long operatorId = Long.parseLong(refundData.get("operatorId"));
        // Defaults to now; a missing operaTime (NullPointerException) or one not in 14-digit
        // yyyyMMddHHmmss form is logged and the current time is used instead.
        Date operaTime = new Date();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            operaTime = sdf.parse(refundData.get("operaTime"));
        } catch (ParseException | NullPointerException e) {
            logger.error("转换时间格发生异常，要转换的时间:" + refundData.get("operaTime"));
        }

        RefundRequestParam refundRequestParam = new RefundRequestParam(payConfig, billNo, operatorId, operaTime);
        // 通过微信订单号退款
        refundRequestParam.setTransactionId(refundData.get("transaction_id"));
        refundRequestParam.setOutRefundNo(refundData.get("out_refund_no"));
        refundRequestParam.setRefundFee(Integer.parseInt(refundData.get("refund_fee")));
        refundRequestParam.setTotalFee(Integer.parseInt(refundData.get("total_fee")));

        // 退款结果
        JSONObject refundResponse = WechatPayUtil.refund(refundRequestParam);
        // No response is reported as FAILED with no other fields.
        if (refundResponse == null) {
            refundResponse = new JSONObject();
            refundResponse.put("pay_status", TradeStatus.FAILED);
            return refundResponse;
        }
        // Copies refund_id under trade_no as well.
        refundResponse.put("trade_no", refundResponse.getString("refund_id"));
        // FAIL in either return_code or result_code means failure; anything else, including
        // missing codes, is marked SUCCESS.
        if ("FAIL".equals(refundResponse.getString("return_code"))) {
            refundResponse.put("pay_status", TradeStatus.FAILED);
        } else if ("FAIL".equals(refundResponse.getString("result_code"))) {
            refundResponse.put("pay_status", TradeStatus.FAILED);
        } else {
            refundResponse.put("pay_status", TradeStatus.SUCCESS);
        }
        return refundResponse;
    }


}
