/*
 * Exercises OrderHelper's member-facing calls against the in-memory store: order lists and counts,
 * a single order with its items and pay details, creating, listing, cancelling and returning goods
 * on after-sales bills, and applying payment notices. Each test saves its own rows through the
 * StoreTestBase helpers, calls OrderHelper, then reloads or queries rows to check what it wrote.
 * The order and afterSales helpers build the fixtures most tests share. The notice helper builds a
 * successful payment notice whose attach field starts with the order id. Amounts are compared
 * numerically through assertAmount.
 */
package kd.occ.ocolsm.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.occ.ocolsm.business.member.OrderHelper;

public class OrderHelperTest extends StoreTestBase {

    /**
     * Saves an order for the member with two entries, items 11 and 12, the second flagged as
     * shipping, and returns its new id. Close and cancel status are both A. The bill number joins
     * member and status, so each member-status pair gets its own number.
     */
    private static long order(long memberId, String status) {
        DynamicObject order = row("ocolmm_orders", "billno", "SO-" + memberId + "-" + status, "memberid", memberId,
                "orderstatus", status, "closestatus", "A", "cancelstatus", "A");
        entry(order, "ocolmm_ordersentry", "itemid", 11L, "qty", 2, "unitid", 5L, "isshipping", false);
        entry(order, "ocolmm_ordersentry", "itemid", 12L, "qty", 1, "unitid", 5L, "isshipping", true);
        return save(order);
    }

    /**
     * Saves an after-sales bill for the order with one entry of item 11 and returns its id. Status
     * and cancel status vary per test so the listings can tell the bills apart.
     */
    private static long afterSales(long orderId, String billNo, String status, String cancelStatus) {
        DynamicObject bill = row("ocolmm_aftersales", "billno", billNo, "orderid", orderId, "billstatus", status, "cancelstatus", cancelStatus);
        entry(bill, "ocolmm_asentry", "itemid", 11L, "qty", 1);
        return save(bill);
    }

    @Test
    public void orderListIsTheMembersEntriesAndCountTakesTheFilter() {
        // Member 1 gets orders in statuses 1 and 3, and member 2 gets one in status 1, so the
        // member and status filter together leave a single order.
        order(1L, "1");
        order(2L, "1");
        order(1L, "3");
        DynamicObjectCollection rows = OrderHelper.getOrderList(1L, new QFilter("orderstatus", "=", "1"));
        // Rows are that order's entries, not orders: its two entries give 2, and the first is item
        // 11 with quantity 2.
        assertEquals(2, rows.size());
        assertEquals(11L, rows.get(0).getLong("itemid"));
        assertAmount("2", rows.get(0).get("qty"));
        // The count takes only the filter and no member, so both status-1 orders count, giving 2.
        assertEquals(2, OrderHelper.getOrdersCount(new QFilter("orderstatus", "=", "1")));
    }

    @Test
    public void oneOrderWithItemsAndPayInfo() {
        // Payment type, shipping and item rows are saved first so the order can point at them by
        // id and the helper can return their names.
        long payType = save("ocolmm_paymenttype", "name", "微信支付");
        long shipping = save("ocolmm_shipping", "name", "快递");
        long item = save("ocdbd_iteminfo", "name", "跑鞋", "number", "SHOE");
        DynamicObject order = row("ocolmm_orders", "billno", "SO1", "memberid", 1L, "orderstatus", "1", "paytype", payType,
                "shippingtype", shipping, "apamount", 100, "needpayamount", 60, "paidamount", 40);
        entry(order, "ocolmm_ordersentry", "itemid", item, "qty", 2, "isshipping", false);
        entry(order, "ocolmm_ordersentry", "itemid", 99L, "qty", 1, "isshipping", true);
        long id = save(order);
        // getOrder adds the pay type and shipping names under payTypeName and shippingName. Asking
        // as member 2 for member 1's order gives null.
        DynamicObject found = OrderHelper.getOrder(1L, id);
        assertEquals("微信支付", found.getString("payTypeName"));
        assertEquals("快递", found.getString("shippingName"));
        assertNull(OrderHelper.getOrder(2L, id));
        // With false both entries come back. With true only the entry whose isshipping is false
        // comes back, with its itemname read from the saved item row.
        assertEquals(2, OrderHelper.getOrderItem(1L, id, false).size());
        DynamicObjectCollection items = OrderHelper.getOrderItem(1L, id, true);
        assertEquals(1, items.size());
        assertEquals("跑鞋", items.get(0).getString("itemname"));
        // Pay info reports 60, the saved needpayamount, which here also equals apamount 100 less
        // paidamount 40.
        assertAmount("60", OrderHelper.getOrderPayInfo(1L, id).get("needPayAmount"));
    }

    @Test
    public void afterSalesBillIsCreatedWithItemRefundAndLogEntries() {
        // The bill is built but not saved. CreateAfterSales saves it with its item, refund and log
        // entries, and the reload below relies on it leaving the new id on this same row.
        DynamicObject bill = row("ocolmm_aftersales", "billno", "AS1", "orderid", order(1L, "6"));
        assertTrue(OrderHelper.CreateAfterSales(bill,
                Arrays.asList(ext("itemid", 11L, "qty", 2, "taxprice", "9.9"), ext("itemid", 12L, "qty", 1)),
                Collections.singletonList(ext("refundamount", "19.8", "collectiontype", "abc")),
                Collections.singletonList(ext("opdesc", "申请售后", "operatorrule", 1))).isSuccess());
        DynamicObject saved = load(bill.getLong("id"), "ocolmm_aftersales");
        DynamicObjectCollection items = saved.getDynamicObjectCollection("ocolmm_asentry");
        assertEquals(2, items.size());
        assertAmount("9.9", items.get(0).get("taxprice"));
        // A collection type that is not a number, here abc, is stored as -1. The adjust amount and
        // comment, which are not given, default to 0 and an empty string.
        DynamicObject refund = saved.getDynamicObjectCollection("ocolmm_asrefundentry").get(0);
        assertEquals(-1L, refund.getLong("collectiontype"));
        assertAmount("19.8", refund.get("refundamount"));
        assertAmount("0", refund.get("adjustamount"));
        assertEquals("", refund.getString("detailcomment"));
        assertEquals("申请售后", saved.getDynamicObjectCollection("ocolmm_aftersalesoplog").get(0).getString("opdesc"));
    }

    @Test
    public void afterSalesListShowsTheMembersOpenBillsAndDetail() {
        long order = order(1L, "6");
        // Four bills on member 1's orders: AS1 in status G, AS2 in status B, AS3 with cancel
        // status B (the value a cancel writes), and AS4 on an order in status 2.
        long inProgress = afterSales(order, "AS1", "G", "A");
        long other = afterSales(order, "AS2", "B", "A");
        afterSales(order, "AS3", "G", "B");
        afterSales(order(1L, "2"), "AS4", "G", "A");
        // Type 2 keeps only AS1. AS4 differs from AS1 only in its order status and bill number,
        // yet it is left out too.
        DynamicObjectCollection onlyInProgress = OrderHelper.getAfterSales(1L, "", "2", "1", "10");
        assertEquals(1, onlyInProgress.size());
        assertEquals(inProgress, onlyInProgress.get(0).getLong("aftersalesid"));
        // Type 1 with a null search text lists AS2 ahead of AS1.
        DynamicObjectCollection all = OrderHelper.getAfterSales(1L, null, "1", "1", "10");
        assertEquals(Arrays.asList(other, inProgress), Arrays.asList(all.get(0).getLong("aftersalesid"), all.get(1).getLong("aftersalesid")));
        // The search text matches part of the bill number: S2 finds AS2.
        assertEquals("AS2", OrderHelper.getAfterSales(1L, "S2", "1", "1", "10").get(0).getString("aftersalesno"));
        assertEquals(0, OrderHelper.getAfterSales(2L, "", "1", "1", "10").size());
        // The detail gives one row per entry of the bill, and no rows for a member who does not
        // own it.
        assertEquals(1, OrderHelper.getAfterSalesDetail(1L, inProgress).size());
        assertEquals(0, OrderHelper.getAfterSalesDetail(2L, inProgress).size());
    }

    @Test
    public void cancellingLogsTheMemberAndRefusesOthersOrAnUnknownUser() {
        // The member must exist as a channel user, since the cancel log takes the operator name
        // from that row.
        long member = save("ocdbd_channeluser", "name", "张三");
        long bill = afterSales(order(member, "6"), "AS1", "G", "A");
        // Another member's id is answered like a bill that does not exist.
        assertEquals("未找到该售后单", OrderHelper.cancelAfterSales(member + 1, bill));
        // An empty string means success. The cancel status turns to B, and a log entry records the
        // member's name and the cancel text.
        assertEquals("", OrderHelper.cancelAfterSales(member, bill));
        DynamicObject saved = load(bill, "ocolmm_aftersales");
        assertEquals("B", saved.getString("cancelstatus"));
        DynamicObject log = saved.getDynamicObjectCollection("ocolmm_aftersalesoplog").get(0);
        assertEquals("张三", log.getString("operator"));
        assertEquals("取消申请", log.getString("opdesc"));

        // Member 555 owns the bill but has no channel-user row, so the cancel fails with the
        // member-lookup message and leaves the cancel status at A.
        long unknownUsersBill = afterSales(order(555L, "6"), "AS2", "G", "A");
        assertEquals("获取会员信息失败", OrderHelper.cancelAfterSales(555L, unknownUsersBill));
        assertEquals("A", load(unknownUsersBill, "ocolmm_aftersales").getString("cancelstatus"));
    }

    @Test
    public void goodsAreSentBackWithLogisticsOrPickedUp() {
        long member = save("ocdbd_channeluser", "name", "张三");
        long order = order(member, "6");
        long sent = afterSales(order, "AS1", "G", "A");
        long picked = afterSales(order, "AS2", "G", "A");
        // One enabled and one disabled courier are saved. Only the enabled one is listed at the
        // end.
        long courier = save("bd_logisticcomp", "number", "SF", "name", "顺丰", "enable", true);
        save("bd_logisticcomp", "number", "OLD", "name", "停用", "enable", false);
        // Return type 2 sends the goods back by courier: the bill moves to status D, keeps the
        // tracking number and logs the send-back text. Type 1 is a pickup: no tracking number is
        // stored even though one is passed, and the log text differs.
        assertEquals("", OrderHelper.itemReturn(member, sent, 2, courier, "SF123", "尺码不合"));
        assertEquals("", OrderHelper.itemReturn(member, picked, 1, courier, "SF456", "上门"));
        DynamicObject sentBill = load(sent, "ocolmm_aftersales");
        assertEquals("D", sentBill.getString("billstatus"));
        assertEquals("SF123", sentBill.getString("retlogisticsno"));
        assertEquals("客户寄回", sentBill.getDynamicObjectCollection("ocolmm_aftersalesoplog").get(0).getString("opdesc"));
        DynamicObject pickedBill = load(picked, "ocolmm_aftersales");
        assertNull(pickedBill.get("retlogisticsno"));
        assertEquals("上门取件", pickedBill.getDynamicObjectCollection("ocolmm_aftersalesoplog").get(0).getString("opdesc"));
        // A non-owner gets the same not-found message as when cancelling.
        assertEquals("未找到该售后单", OrderHelper.itemReturn(member + 1, sent, 2, courier, "SF1", ""));
        DynamicObjectCollection couriers = OrderHelper.getLogisticComp();
        assertEquals(1, couriers.size());
        assertEquals("顺丰", couriers.get(0).getString("name"));
    }

    /**
     * attach carries the order id followed by two more ids, separated by underscores, in the same
     * form PayHelper builds. The last part becomes the receipt's pay type. total_fee is in
     * hundredths, so 3000 pays 30.
     */
    private static JSONObject notice(long orderId, String transactionId, String totalFee) {
        JSONObject notice = new JSONObject();
        notice.put("trade_state", "SUCCESS");
        notice.put("transaction_id", transactionId);
        notice.put("attach", orderId + "_7_8");
        notice.put("time_end", "20261216120000");
        notice.put("total_fee", totalFee);
        return notice;
    }

    @Test
    public void paymentNoticesPayPartThenTheRestOnce() {
        // The order has 50 to pay and nothing paid yet.
        long order = save("ocolmm_orders", "billno", "SO1", "memberid", 1L, "orderstatus", "1", "needpayamount", 50, "paidamount", 0);
        // A notice of 3000 pays 30. The order moves to status 2 with 20 left to pay, a receive-pay
        // entry of 30 is added, and a receipt stores pay type 8 from attach.
        OrderHelper.orderPaynotify(notice(order, "T1", "3000"));
        DynamicObject paidPart = load(order, "ocolmm_orders");
        assertEquals(2, paidPart.getInt("orderstatus"));
        assertAmount("20", paidPart.get("needpayamount"));
        assertAmount("30", paidPart.getDynamicObjectCollection("ocolmm_receivepay").get(0).get("recamount"));
        DynamicObject receipt = QueryServiceHelper.queryOne("ocolmm_receipts", "orderid,payamount,paytypeid", null);
        assertEquals(order, receipt.getLong("orderid"));
        assertEquals(8L, receipt.getLong("paytypeid"));

        // The same transaction id again changes nothing: still 20 to pay and a single receipt.
        OrderHelper.orderPaynotify(notice(order, "T1", "3000"));
        assertAmount("20", load(order, "ocolmm_orders").get("needpayamount"));
        assertEquals(1, QueryServiceHelper.query("ocolmm_receipts", "id", null).size());

        // A new transaction of 2000 pays the remaining 20. paidamount reaches 50, payment status
        // becomes 3, and there are two receive-pay entries.
        OrderHelper.orderPaynotify(notice(order, "T2", "2000"));
        DynamicObject paid = load(order, "ocolmm_orders");
        assertEquals(3, paid.getInt("paymentstatus"));
        assertAmount("50", paid.get("paidamount"));
        assertEquals(2, paid.getDynamicObjectCollection("ocolmm_receivepay").size());
    }

    @Test
    public void paymentNoticeLeavesAnOrderOutsideStatusOneOrTwo() {
        // Status 8 is outside 1 and 2, so even a notice for the full amount is ignored: nothing
        // paid and no receipt.
        long cancelled = save("ocolmm_orders", "billno", "SO1", "memberid", 1L, "orderstatus", "8", "needpayamount", 50, "paidamount", 0);
        OrderHelper.orderPaynotify(notice(cancelled, "T1", "5000"));
        assertAmount("50", load(cancelled, "ocolmm_orders").get("needpayamount"));
        assertEquals(0, QueryServiceHelper.query("ocolmm_receipts", "id", null).size());
    }
}
