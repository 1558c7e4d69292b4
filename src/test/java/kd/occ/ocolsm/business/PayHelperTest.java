/*
 * Checks PayHelper against the in-memory store: listing pay modes for a channel, building WeChat
 * prepay data for an order, polling trade state, reading a pay mode's way type and settings, and
 * refunding. The @Before method saves two pay modes and two channel configurations, whose ids the
 * tests pass in. unpaidOrder adds an order and links its member to an openid. Trade state and
 * refund outcome come from static switches on WxPayTradeHelper and WechatPayUtil, so the refund
 * test turns its switch back off in finally.
 */
package kd.occ.ocolsm.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.occ.ocbase.business.payhelper.WxPayTradeHelper;
import kd.occ.ocbase.common.pay.util.WechatPayUtil;
import kd.occ.ocolsm.business.pay.PayHelper;

public class PayHelperTest extends StoreTestBase {
    /**
     * The openid used for the accepted prepay; a short value such as short is rejected with an
     * openid error.
     */
    private static final String OPENID = "oUpF8uMuAJO_M2pxb1Q9zNjWeS6o";
    /**
     * Ids of the saved WeChat and Ali pay modes and of channel 1's configuration, set anew before
     * each test.
     */
    private long weChat;
    private long aliPay;
    private long config;

    /**
     * A WeChat and an Ali pay mode; channel 1's configuration sets both, channel 2's WeChat alone.
     */
    @Before
    public void payModes() {
        // Each pay mode points to a way-type row, whose number getPayWayType returns.
        DynamicObject weChatMode = row("ocdbd_paymode", "name", "微信支付");
        entry(weChatMode, "paywaytype", "fbasedataid", save("ocdbd_paywaytype", "number", "WeChatPayType"));
        weChat = save(weChatMode);
        DynamicObject aliMode = row("ocdbd_paymode", "name", "支付宝");
        entry(aliMode, "paywaytype", "fbasedataid", save("ocdbd_paywaytype", "number", "AliPay"));
        aliPay = save(aliMode);

        // Channel 1's configuration: its branch entry names channel 1, and its WeChat entry
        // carries two parameter pairs that getPayConfig returns as a map.
        DynamicObject channelConfig = row("ocdbd_payconfigs", "status", "C", "onstoreeffect", "1");
        entry(channelConfig, "treeentryentity", "branch", 1L);
        DynamicObject weChatEntry = entry(channelConfig, "entryentity", "channel", weChat);
        entry(weChatEntry, "subentryentity", "paramkey", "appid", "paramvalue", "wx-app");
        entry(weChatEntry, "subentryentity", "paramkey", "mchid", "paramvalue", "1900000001");
        entry(channelConfig, "entryentity", "channel", aliPay);
        config = save(channelConfig);
        // A second configuration, for channel 2 with WeChat only, so listing every entry gives
        // three.
        DynamicObject otherConfig = row("ocdbd_payconfigs", "status", "C", "onstoreeffect", "1");
        entry(otherConfig, "treeentryentity", "branch", 2L);
        entry(otherConfig, "entryentity", "channel", weChat);
        save(otherConfig);
    }

    @Test
    public void paymentTypesOfTheChannelElseAll() {
        // Channel 1 gets its own configuration's entries in order, WeChat then Ali, each carrying
        // the configuration id. Channel 3 has no configuration, so every entry of every
        // configuration is listed: 2 + 1 = 3.
        DynamicObjectCollection types = PayHelper.getPaymentType(1L);
        assertEquals(2, types.size());
        assertEquals("微信支付", types.get(0).getString("name"));
        assertEquals(config, types.get(1).getLong("payconfigid"));
        assertEquals(3, PayHelper.getPaymentType(3L).size());
    }

    private static long unpaidOrder(long memberId, String status, String openid) {
        // A login-info row links the member to the openid that the WeChat request sends.
        save("ocepfp_memberologininfo", "member", memberId, "openid", openid);
        return save("ocolmm_orders", "billno", "SO" + memberId, "memberid", memberId, "orderstatus", status, "needpayamount", "12.345");
    }

    @Test
    public void payDataIsAPrepayForAnUnpaidOrder() {
        long order = unpaidOrder(5L, "1", OPENID);
        // The arguments are channel, order, member, configuration and pay mode. Success gives a
        // prepay package and the request sent as payResponse.
        HashMap<String, String> payData = PayHelper.getPayData(1L, order, 5L, config, weChat);
        assertEquals("SUCCESS", payData.get("tradeStatus"));
        assertTrue(payData.get("package").startsWith("prepay_id="));
        assertEquals("WeChatPayType", payData.get("payWayType"));
        JSONObject request = JSON.parseObject(payData.get("payResponse"));
        // attach joins the order, configuration and pay mode ids with underscores, the form that
        // payment notices carry back. The amount 12.345 appears as 12.35, rounded to two places
        // with the half going up.
        assertEquals(order + "_" + config + "_" + weChat, request.getString("attach"));
        assertEquals("订单SO5,共支付12.35元", request.getString("body"));
        assertEquals(OPENID, request.getString("openid"));
    }

    @Test
    public void payDataRefusesPaidCancelledBadOpenidAndOtherPayModes() {
        assertEquals("订单已支付，不要重复支付", PayHelper.getPayData(1L, unpaidOrder(5L, "3", OPENID), 5L, config, weChat).get("errorMessage"));
        assertEquals("订单已取消", PayHelper.getPayData(1L, unpaidOrder(6L, "8", OPENID), 6L, config, weChat).get("errorMessage"));
        // Status 2 is not refused for its status; the call fails on the openid instead.
        HashMap<String, String> badOpenid = PayHelper.getPayData(1L, unpaidOrder(7L, "2", "short"), 7L, config, weChat);
        assertEquals("FAILED", badOpenid.get("tradeStatus"));
        assertEquals("openId不正确", badOpenid.get("errorMessage"));
        // A non-WeChat pay mode fails with the general message but still reports its way type.
        HashMap<String, String> notWeChat = PayHelper.getPayData(1L, unpaidOrder(8L, "1", OPENID), 8L, config, aliPay);
        assertEquals("支付失败", notWeChat.get("errorMessage"));
        assertEquals("AliPay", notWeChat.get("payWayType"));
    }

    @Test
    public void pollingKeepsTheLastAnswerWhileUnpaid() {
        Map<String, String> payConfig = PayHelper.getPayConfig(config, weChat);
        // While the state stays NOTPAY, the loop returns the last answer it got. Empty settings or
        // a non-WeChat mode give null instead.
        JSONObject answer = PayHelper.loopTradeQuery(weChat, payConfig, "SO-unpaid", 3, 1);
        assertEquals("NOTPAY", answer.getString("trade_state"));
        assertNull(PayHelper.loopTradeQuery(weChat, Collections.emptyMap(), "SO-unpaid", 3, 1));
        assertNull(PayHelper.loopTradeQuery(aliPay, payConfig, "SO-unpaid", 3, 1));
    }

    @Test(timeout = 5000)
    public void pollingStopsOnAFinalState() {
        // The state of bill SO-paid is set to SUCCESS beforehand. The 5000 ms timeout fails the
        // test unless the loop returns on that final answer rather than running on with 60000 as
        // its last argument.
        WxPayTradeHelper.setTradeState("SO-paid", "SUCCESS");
        JSONObject answer = PayHelper.loopTradeQuery(weChat, PayHelper.getPayConfig(config, weChat), "SO-paid", 2, 60000);
        assertEquals("SUCCESS", answer.getString("trade_state"));
    }

    @Test
    public void payWayTypeAndTheSettingsOfAPayMode() {
        assertEquals("WeChatPayType", PayHelper.getPayWayType(weChat));
        // An unknown pay mode id gives an empty way type and empty settings, not null.
        assertEquals("", PayHelper.getPayWayType(424242L));
        Map<String, String> payConfig = PayHelper.getPayConfig(config, weChat);
        // Only the WeChat entry's two parameter pairs come back, keyed by paramkey.
        assertEquals(2, payConfig.size());
        assertEquals("1900000001", payConfig.get("mchid"));
        assertTrue(PayHelper.getPayConfig(config, 424242L).isEmpty());
    }

    @Test
    public void refundFailsUnlessThePaymentServiceRefunds() {
        // A refund request with the keys tradeRefund reads. A successful result echoes refund_fee
        // and out_refund_no, and returns operaTime as opera_time.
        HashMap<String, String> refund = new HashMap<>();
        refund.put("billNo", "SO5");
        refund.put("operatorId", "1");
        refund.put("operaTime", "20261216120000");
        refund.put("transaction_id", "4200000001");
        refund.put("out_refund_no", "R1");
        refund.put("refund_fee", "1000");
        refund.put("total_fee", "1235");
        Map<String, String> payConfig = PayHelper.getPayConfig(config, weChat);
        // By default the payment service refuses, giving pay_status FAILED. A non-WeChat mode
        // gives an empty object.
        assertEquals("FAILED", PayHelper.tradeRefund(weChat, payConfig, refund).getString("pay_status"));
        assertTrue(PayHelper.tradeRefund(aliPay, payConfig, refund).isEmpty());
        // The switch is static and outlives this test, so finally turns it off again for the tests
        // that expect a failure.
        WechatPayUtil.setRefundSucceeds(true);
        try {
            JSONObject result = PayHelper.tradeRefund(weChat, payConfig, refund);
            assertEquals("SUCCESS", result.getString("pay_status"));
            assertEquals("1000", result.getString("refund_fee"));
            assertEquals("R1", result.getString("out_refund_no"));
            assertEquals("20261216120000", result.getString("opera_time"));
        } finally {
            WechatPayUtil.setRefundSucceeds(false);
        }
    }
}
