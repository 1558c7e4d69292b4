/*
 * Serves a member-facing storefront by reading a member's orders, order entries and payment
 * figures, building and saving after-sales bills, and letting the member cancel an after-sales
 * bill or report how items come back. Most reads and updates combine the record id with the member
 * id, either directly on the order or through the after-sales bill's linked order, so a member
 * only reaches their own data. CreateAfterSales relies on getAfterSalesData to fill the bill's
 * three entry collections before saving. cancelAfterSales and itemReturn follow the same order of
 * steps: check ownership, load the full bill, change a status, fetch the member's name from a
 * remote user service, append a log row, then save. orderPaynotify applies a payment notification
 * by updating the order's amounts and status, writing a receipt, and adding a collection row to
 * the order.
 */
package kd.occ.ocolsm.business.member;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocbase.common.pojo.dto.member.user.QueryUserByIdDTO;
import kd.occ.ocepfp.common.entity.ExtDynamicObject;
import kd.occ.ocolsm.common.util.ObjectUtil;
import kd.occ.ocolsm.common.util.StringUtil;

public class OrderProcessor {
    /**
     * Used only by orderPaynotify, to record a payment time that cannot be parsed and an order
     * that cannot be found.
     */
    private static Log logger = LogFactory.getLog(OrderProcessor.class);

    /***
     * 获取会员单据
     */
    public DynamicObjectCollection getOrderList(Long memberId, QFilter filter) {
        // Rows are one per order entry, of this member's orders only.
        QFilter memberFilter = new QFilter("memberId", "=", memberId);
        // The caller's filter is ANDed onto the member condition. Because entry fields are
        // selected, the query returns one row per order entry, so an order with three entries
        // appears as three rows sharing id and billno.
        memberFilter.and(filter);
        DynamicObjectCollection Orders = QueryServiceHelper.query("ocolmm_orders",
                "id,billno,orderstatus,ocolmm_ordersentry.itemid itemid,ocolmm_ordersentry.qty qty," +
                        "ocolmm_ordersentry.unitid unitid"
                , memberFilter.toArray());
        return Orders;
    }

    /**
     * Both the member condition and the id condition must match, so an order id that belongs to
     * another member yields no row.
     */
    public DynamicObject getOrder(Long memberId, long id) {
        QFilter filter = new QFilter("memberId", "=", memberId);
        filter.and(new QFilter("id", "=", id));
        //订单号
        String queryFields = "id,billNo,orderStatus,receiveContact,receiveMobile,fullAddress,note,createTime";
        //支付方式，配送方式
        queryFields = queryFields + ",payType.id as payTypeId,payType.name as payTypeName,shippingtype.name as shippingName";

        //商品总额，运费，应付金额，已付金额，需付金额，付款状态
        queryFields = queryFields + ",itemTotalAmount,shipAmount,apAmount,paidAmount,needPayAmount,paymentStatus";

        // Returns only the header-level fields assembled above, including the pay-type and
        // shipping-type names read through their references.
        return QueryServiceHelper.queryOne("ocolmm_orders", queryFields, filter.toArray());
    }

    /**
     * Returns one row per entry of a single order owned by the member, with order id and bill
     * number repeated on each row under the aliases orderid and orderno.
     */
    public DynamicObjectCollection getOrderItem(Long memberId, long id, boolean isFilterShipping) {
        QFilter filter = new QFilter("memberId", "=", memberId);
        filter.and(new QFilter("id", "=", id));

        // Sorting by entry id keeps the rows in the order the entries were stored.
        String orderBy = "ocolmm_ordersentry.id asc";

        // When the flag is true, only entries whose isshipping value is false are kept. When it is
        // false, every entry is returned.
        if (isFilterShipping) {
            filter.and(new QFilter("ocolmm_ordersentry.isshipping", "=", false));
        }

        // Every field has an alias, so callers read row values by names such as orderproductid or
        // itemname rather than by the entry path.
        String queryFields = "id orderid,billno orderno,ocolmm_ordersentry.id orderproductid," +
                "ocolmm_ordersentry.isshipping isshipping," +
                "ocolmm_ordersentry.itemid itemid" +
                ",ocolmm_ordersentry.spuid spuid" +
                ",ocolmm_ordersentry.auxpropid auxpropid" +
                ",ocolmm_ordersentry.material material" +
                ",ocolmm_ordersentry.unitid unitid" +
                ",ocolmm_ordersentry.qty qty" +
                ",ocolmm_ordersentry.assistunit assistunit" +
                ",ocolmm_ordersentry.assistqty assistqty" +
                ",ocolmm_ordersentry.baseunitid baseunitid" +
                ",ocolmm_ordersentry.baseunitqty baseunitqty" +
                ",ocolmm_ordersentry.taxprice taxprice" +
                ",ocolmm_ordersentry.actunitprice actunitprice" +
                ",ocolmm_ordersentry.pricediscount pricediscount" +
                ",ocolmm_ordersentry.acttaxprice acttaxprice" +
                ",ocolmm_ordersentry.productamount productamount" +
                ",ocolmm_ordersentry.taxrate taxrate" +
                ",ocolmm_ordersentry.price price" +
                ",ocolmm_ordersentry.discount discount" +
                ",ocolmm_ordersentry.taxpricetatol taxpricetatol" +
                ",ocolmm_ordersentry.amount amount" +
                ",ocolmm_ordersentry.entrytaxamount entrytaxamount" +
                ",ocolmm_ordersentry.allamount_lc allamount_lc" +
                ",ocolmm_ordersentry.amount_lc amount_lc" +
                ",ocolmm_ordersentry.taxamount_lc taxamount_lc" +
                ",ocolmm_ordersentry.shipments shipments" +
                ",ocolmm_ordersentry.sostockid sostockid" +
                ",ocolmm_ordersentry.shipmentssupplier shipmentssupplier" +

                //商品名称，编号，缩略图
                ",ocolmm_ordersentry.itemid.name as itemname" +
                ",ocolmm_ordersentry.itemid.number as itemnumber" +
                ",ocolmm_ordersentry.itemid.thumbnail as thumbnail" +
                ",ocolmm_ordersentry.modelnumname as modelnumname" +
                ",ocolmm_ordersentry.detailstockorgid as detailstockorgid" +
                ",ocolmm_ordersentry.mainbillentryseq as mainbillentryseq" +
                "";

        // This is the only order query here that passes an order-by argument.
        return QueryServiceHelper.query("ocolmm_orders", queryFields, filter.toArray(), orderBy);
    }

    /**
     * A narrower read than getOrder that covers only the amounts and payment status, under the
     * same member and id conditions.
     */
    public DynamicObject getOrderPayInfo(Long memberId, long id) {
        QFilter filter = new QFilter("memberId", "=", memberId);
        filter.and(new QFilter("id", "=", id));

        return QueryServiceHelper.queryOne("ocolmm_orders",
                "id,billno,ApAmount,paidAmount,needPayAmount,paymentStatus",
                filter.toArray());
    }
    //创建会员售后单据
    public OperationResult CreateAfterSales(DynamicObject afterSales,
                                            List<ExtDynamicObject> listOrderProduct,
                                            List<ExtDynamicObject> listProductRefund,
                                            List<ExtDynamicObject> listAfterSalesOplog) {
        // getAfterSalesData appends rows to the collections of the object passed in and returns
        // that same object. Passing in a bill that already holds rows adds the new rows after the
        // existing ones.
        afterSales = getAfterSalesData(afterSales, listOrderProduct, listProductRefund, listAfterSalesOplog);
        OperateOption option = OperateOption.create();
        // Saves through the save operation rather than a plain save, and returns the
        // OperationResult so the caller can inspect its outcome.
        OperationResult result = SaveServiceHelper.saveOperate("ocolmm_aftersales", new DynamicObject[]{afterSales}, option);
        return result;
    }
    //获取售后单数据
    public DynamicObject getAfterSalesData(DynamicObject afterSales,
                                           List<ExtDynamicObject> listOrderProduct,
                                           List<ExtDynamicObject> listProductRefund,
                                           List<ExtDynamicObject> listAfterSalesOplog) {
        //商品明细
        DynamicObjectCollection entrys = afterSales.getDynamicObjectCollection("ocolmm_asentry");
        // New rows are built from the collection's own type, so they carry the fields that entry
        // defines.
        DynamicObjectType type = entrys.getDynamicObjectType();
        // Each order product becomes one after-sales entry, with quantities, prices, amounts and
        // local-currency amounts copied field by field.
        for (ExtDynamicObject item : listOrderProduct) {
            DynamicObject entry = new DynamicObject(type);
            entry.set("itemid", item.getLong("itemid"));
            entry.set("assistunitid", item.getLong("assistunitid"));
            entry.set("baseunitid", item.getLong("baseunitid"));
            entry.set("unitid", item.getLong("unitid"));
            entry.set("materialid", item.getLong("materialid"));
            entry.set("skuid", item.getLong("skuid"));
            entry.set("qty", item.getBigDecimal("qty"));
            entry.set("assistqty", item.getBigDecimal("assistqty"));
            entry.set("baseqty", item.getBigDecimal("baseqty"));
            entry.set("taxprice", item.getBigDecimal("taxprice"));
            entry.set("realprice", item.getBigDecimal("realprice"));
            entry.set("discountrate", item.getBigDecimal("discountrate"));
            entry.set("actualunitprice", item.getBigDecimal("actualunitprice"));
            entry.set("itemamount", item.getBigDecimal("itemamount"));
            entry.set("unitprice", item.getBigDecimal("unitprice"));
            entry.set("discountamount", item.getBigDecimal("discountamount"));
            entry.set("amountandtax", item.getBigDecimal("amountandtax"));
            entry.set("amount", item.getBigDecimal("amount"));
            entry.set("taxamount", item.getBigDecimal("taxamount"));
            entry.set("taxrate", item.getBigDecimal("taxrate"));
            entry.set("lcamount", item.getBigDecimal("lcamount"));
            entry.set("lctaxamount", item.getBigDecimal("lctaxamount"));
            entry.set("lcallamount", item.getBigDecimal("lcallamount"));
            entry.set("detailstockorgid", item.getLong("detailstockorgid"));
            entry.set("sostockid", item.getLong("sostockid"));
            // The src* and main* fields copy the source and main bill references carried by each
            // item.
            entry.set("srcbillentity", item.getString("srcbillentity"));
            entry.set("srcbillid", item.getLong("srcbillid"));
            entry.set("srcbillnumber", item.getString("srcbillnumber"));
            entry.set("srcbillentryid", item.getLong("srcbillentryid"));
            entry.set("srcbillentryseq", item.getInt("srcbillentryseq"));
            entry.set("mainbillentity", item.getString("mainbillentity"));
            entry.set("mainbillid", item.getLong("mainbillid"));
            entry.set("mainbillnumber", item.getString("mainbillnumber"));
            entry.set("mainbillentryid", item.getLong("mainbillentryid"));
            entry.set("mainbillentryseq", item.getInt("mainbillentryseq"));

            entrys.add(entry);
        }
        //售后调整单
        DynamicObjectCollection asRefundEntrys = afterSales.getDynamicObjectCollection("ocolmm_asrefundentry");
        DynamicObjectType asRefundEntryType = asRefundEntrys.getDynamicObjectType();
        // Each refund item becomes one adjustment row. ObjectUtil receives -1 as the fallback for
        // the two id fields and zero as the fallback for the three amounts.
        for (ExtDynamicObject item : listProductRefund) {
            DynamicObject asRefundEntry = new DynamicObject(asRefundEntryType);
            asRefundEntry.set("collectiontype", ObjectUtil.toLong(item.get("collectiontype"), -1L));
            asRefundEntry.set("collectioncurrencyid", ObjectUtil.toLong(item.get("collectioncurrencyid"), -1L));
            asRefundEntry.set("refundamount", ObjectUtil.toBigDecimal(item.get("refundamount"), BigDecimal.ZERO));
            asRefundEntry.set("adjustamount", ObjectUtil.toBigDecimal(item.get("adjustamount"), BigDecimal.ZERO));
            asRefundEntry.set("realrefundamount", ObjectUtil.toBigDecimal(item.get("realrefundamount"), BigDecimal.ZERO));
            asRefundEntry.set("adjustseason", ObjectUtil.toString(item.get("adjustseason")));
            asRefundEntry.set("detailcomment", ObjectUtil.toString(item.get("detailcomment")));

            asRefundEntrys.add(asRefundEntry);
        }

        //操作日志
        DynamicObjectCollection afterSalesOplogs = afterSales.getDynamicObjectCollection("ocolmm_aftersalesoplog");
        DynamicObjectType afterSalesOplogType = afterSalesOplogs.getDynamicObjectType();
        // Log rows copy their values from the items. opcreatetime is taken with a plain get and
        // stored without any conversion.
        for (ExtDynamicObject item : listAfterSalesOplog) {
            DynamicObject afterSalesOplog = new DynamicObject(afterSalesOplogType);
            afterSalesOplog.set("operatorrule", item.getInt("operatorrule"));
            afterSalesOplog.set("operator", item.getString("operator"));
            afterSalesOplog.set("opdesc", item.getString("opdesc"));
            afterSalesOplog.set("opcomment", item.getString("opcomment"));
            afterSalesOplog.set("flag", item.getInt("flag"));
            afterSalesOplog.set("opcreatetime", item.get("opcreatetime"));
            afterSalesOplogs.add(afterSalesOplog);
        }
        // The returned object is the one passed in, now holding the appended rows.
        return afterSales;
    }

    //获取售后单详情
    /*
    参数：
        id:售后单id
    */
    public DynamicObjectCollection getAfterSalesDetail(Long memberId, long id) {
        // The member is matched through the bill's linked order, so an after-sales id belonging to
        // another member returns no rows.
        QFilter afterSalesfilter = new QFilter("id", "=", id);
        afterSalesfilter.and(new QFilter("ocolmm_aftersales.orderid.memberid", "=", memberId));
        //售后单信息
        String afterSalesQueryFields = "id,billno,billstatus,orderid,billtype,returnreason,comment,createtime";
        //收货人信息
        afterSalesQueryFields = afterSalesQueryFields + ",customerreceivermember,customerreceiverphone,customercountriesid,customerprovinecid,customercityid,customercountyid,customeraddress,customerreceiveraddress";
        //商品信息
        afterSalesQueryFields = afterSalesQueryFields + ",ocolmm_asentry.itemid itemid,ocolmm_asentry.srcbillentryid opid,ocolmm_asentry.itemid.number itemnumber,ocolmm_asentry.itemid.name itemname,ocolmm_asentry.itemid.thumbnail itemimg,ocolmm_asentry.actualunitprice actualunitprice,ocolmm_asentry.qty qty";

        // Produces one row per after-sales entry, with the header and receiver fields repeated on
        // each row.
        return QueryServiceHelper.query("ocolmm_aftersales", afterSalesQueryFields, afterSalesfilter.toArray());
    }

    //取消售后单据
    public String cancelAfterSales(Long memberId, long id) {
        QFilter filter = new QFilter("id", "=", id);
        filter.and(new QFilter("ocolmm_aftersales.orderid.memberid", "=", memberId));
        // The lightweight id query applies the member condition. loadSingle then loads the full
        // bill by id alone, so this check is what limits the load to the member's own bill.
        DynamicObject afterSales = QueryServiceHelper.queryOne("ocolmm_aftersales", "id", filter.toArray()) != null
                ? BusinessDataServiceHelper.loadSingle(id, "ocolmm_aftersales") : null;
        // An empty message means success. A non-empty message explains which step failed.
        String msg = "";
        if (afterSales != null) {
            // getAfterSales lists only bills whose cancelstatus is A, so after this value is saved
            // the bill no longer appears in that list.
            afterSales.set("cancelstatus", "B");

            //写入日志
            QueryUserByIdDTO dto = new QueryUserByIdDTO();
            dto.setUserId(memberId);
            // The user service is called with the member id. A code of "0" in the reply is treated
            // as success, and the name is then read from its data object.
            JSONObject returnData = (JSONObject) DispatchServiceHelper.invokeBizService("occ",
                    "ocdbd", "UserService", "queryUserById", new Object[]{dto});
            //获取会员名称
            String myname = "";
            // The save happens only inside this branch. If the user lookup fails, the cancel
            // status set above is never persisted and only the error message comes back.
            if (returnData.get("code").toString().equals("0")) {
                JSONObject memberInfo = returnData.getJSONObject("data");
                myname = memberInfo.getString("name");
                //售后日志
                DynamicObjectCollection afterSalesOplogs = afterSales.getDynamicObjectCollection("ocolmm_aftersalesoplog");
                DynamicObjectType afterSalesOplogType = afterSalesOplogs.getDynamicObjectType();
                DynamicObject afterSalesOplog = new DynamicObject(afterSalesOplogType);
                // operatorrule and flag are both set to 2, the same fixed values that itemReturn
                // writes in its log row.
                afterSalesOplog.set("operatorrule", 2);
                afterSalesOplog.set("operator", myname);
                afterSalesOplog.set("opdesc", "取消申请");
                afterSalesOplog.set("opcomment", "");
                afterSalesOplog.set("flag", 2);
                afterSalesOplog.set("opcreatetime", new Date());
                afterSalesOplogs.add(afterSalesOplog);

                //保存售后单据
                SaveServiceHelper.save(new DynamicObject[]{afterSales});
            } else
                msg = "获取会员信息失败";
        } else
            msg = "未找到该售后单";

        // Empty on success, otherwise one of the two failure messages.
        return msg;
    }

    /**
     * 获取订单数量
     *
     * @param filter
     * @return
     */
    public int getOrdersCount(QFilter filter) {
        String queryFields = "id";
        // Counts orders by fetching their ids under the caller's filter and taking the size of the
        // result.
        return QueryServiceHelper.query("ocolmm_orders", queryFields, filter.toArray()).size();
    }

    /**
     * 获取物流公司
     *
     * @return
     */
    public DynamicObjectCollection getLogisticComp() {
        // Only logistics companies with enable set to true are returned.
        QFilter filter = new QFilter("enable", "=", Boolean.TRUE);
        return QueryServiceHelper.query("bd_logisticcomp", "id,number,name", filter.toArray());
    }

    /**
     * 物品退回处理(客户寄回,上门取件)
     */
    public String itemReturn(long memberId, long id, int itemReturnType, long logisticsCompanyId, String retLogisticsNo,
                             String returnRemark) {
        // Uses the same ownership check, full load and user lookup sequence as cancelAfterSales.
        QFilter filter = new QFilter("id", "=", id);
        filter.and(new QFilter("ocolmm_aftersales.orderid.memberid", "=", memberId));
        DynamicObject afterSales = QueryServiceHelper.queryOne("ocolmm_aftersales", "id", filter.toArray()) != null
                ? BusinessDataServiceHelper.loadSingle(id, "ocolmm_aftersales") : null;
        String msg = "";
        if (afterSales != null) {
            // The D bill status and the return remark are set whatever the return type is.
            afterSales.set("billstatus", "D");
            afterSales.set("returnremark", returnRemark);

            // Type 2 stores the logistics company and tracking number and is logged as 客户寄回. Any
            // other value leaves those fields untouched and is logged as 上门取件.
            if (itemReturnType == 2) {
                afterSales.set("retlogisticscompanyid", logisticsCompanyId);
                afterSales.set("retlogisticsno", retLogisticsNo);
            }

            //写入日志
            QueryUserByIdDTO dto = new QueryUserByIdDTO();
            dto.setUserId(memberId);
            JSONObject returnData = (JSONObject) DispatchServiceHelper.invokeBizService("occ",
                    "ocdbd", "UserService", "queryUserById", new Object[]{dto});
            //获取会员名称
            String myname = "";
            // As in cancelAfterSales, the status, remark and logistics changes are saved only when
            // the user lookup returns code "0".
            if (returnData.get("code").toString().equals("0")) {
                JSONObject memberInfo = returnData.getJSONObject("data");
                myname = memberInfo.getString("name");
                //售后日志
                DynamicObjectCollection afterSalesOplogs = afterSales.getDynamicObjectCollection("ocolmm_aftersalesoplog");
                DynamicObjectType afterSalesOplogType = afterSalesOplogs.getDynamicObjectType();
                DynamicObject afterSalesOplog = new DynamicObject(afterSalesOplogType);
                afterSalesOplog.set("operatorrule", 2);
                afterSalesOplog.set("operator", myname);
                afterSalesOplog.set("opdesc", itemReturnType == 2 ? "客户寄回" : "上门取件");
                afterSalesOplog.set("opcomment", "");
                afterSalesOplog.set("flag", 2);
                afterSalesOplog.set("opcreatetime", new Date());
                afterSalesOplogs.add(afterSalesOplog);

                //保存售后单据
                SaveServiceHelper.save(new DynamicObject[]{afterSales});
            } else
                msg = "获取会员信息失败";
        } else
            msg = "未找到该售后单";

        // Empty on success, otherwise one of the two failure messages.
        return msg;
    }

    //获取售后列表
    /*
    参数：
        ServersStatus:2为只展示处理中的售后单，其他为全部
        searchinput:搜索框输入字符串
    */
    public DynamicObjectCollection getAfterSales(long memberId, String searchinput, String ServersStatus,
                                                 String page, String pageSize) {
        QFilter aftersalesfilter = new QFilter("ocolmm_aftersales.orderid.memberid", "=", memberId);
        // A status of "2" restricts the list to bills in billstatus G. Any other value adds no
        // billstatus condition.
        if (ServersStatus.equals("2")) {
            //展示售后处理中的数据
            aftersalesfilter.and(new QFilter("billstatus", "=", "G"));
        }
        //展示没有取消的售后数据
        aftersalesfilter.and(new QFilter("cancelstatus", "=", "A"));
        //订单的用户都确认收货或交易成功，才能在售后页面展示
        aftersalesfilter.and(new QFilter("ocolmm_aftersales.orderid.orderstatus", "in", Arrays.asList("6", "7", "8")));
        // The order must also be neither closed nor cancelled, in addition to having status 6, 7
        // or 8.
        aftersalesfilter.and(new QFilter("ocolmm_aftersales.orderid.closestatus", "=", "A"));
        aftersalesfilter.and(new QFilter("ocolmm_aftersales.orderid.cancelstatus", "=", "A"));
        // Bill numbers containing the search text are listed. An empty or absent search adds no
        // condition.
        if (StringUtil.isNotEmpty(searchinput)) {
            aftersalesfilter.and(new QFilter("ocolmm_aftersales.billno", "like", "%" + searchinput + "%"));
        }
        // Newest bills come first when ordering by id descending.
        String orderBy = "id desc";
        //售后单信息
        DynamicObjectCollection aftersales = QueryServiceHelper.query("ocolmm_aftersales",
                "id aftersalesid,billno aftersalesno,billtype,billstatus,ocolmm_aftersales.orderid.number orderno,ocolmm_asentry.srcbillentryid opid,ocolmm_asentry.qty qty,ocolmm_asentry.itemid itemid,ocolmm_asentry.itemid.number itemnumber,ocolmm_asentry.itemid.name itemname,ocolmm_asentry.itemid.thumbnail itemimg", aftersalesfilter.toArray(), orderBy);

        // Returns one row per after-sales entry, so a bill with two items appears twice with the
        // same aftersalesid.
        return aftersales;
    }
    /*
        微信支付通知
     */
    public void orderPaynotify(JSONObject queryResponse){
        //如果请求成功
        if(queryResponse.getString("trade_state").equals("SUCCESS")){
            // Only a trade_state of SUCCESS is processed. Any other state returns without doing
            // anything.
            String transaction_id = queryResponse.getString("transaction_id");//微信支付流水号
            String attach = queryResponse.getString("attach");//订单id_payConfigId_payTypeId
            // attach is split on underscores into three numbers. For example, "1001_20_30" gives
            // order id 1001, pay config id 20 and pay mode id 30.
            long orderId = Long.parseLong(attach.split("_")[0]);
            long payConfigId = Long.parseLong(attach.split("_")[1]);
            long payModeId = Long.parseLong(attach.split("_")[2]);
            // A receipt already carrying this transaction id means the notification was applied
            // before, so processing is skipped and a repeated notification does not add the amount
            // twice.
            QFilter filter = new QFilter("outtradeno","=",transaction_id);
            //查看单据是否存在
            DynamicObject receipts = QueryServiceHelper.queryOne("ocolmm_receipts", "id", filter.toArray());
            if(receipts==null){
                filter = new QFilter("id","=",orderId);
                // Only orders with status 1 or 2 are loaded. loadSingle reads just the listed
                // fields.
                filter.and(new QFilter("orderstatus","in",Arrays.asList("1","2")));
                //在确定是待处理，待支付的状态
                DynamicObject orders = BusinessDataServiceHelper.loadSingle ("ocolmm_orders",
                        "orderstatus,id,memberid,billsettlecurrid,billno,needpayamount,paidamount,paymentstatus,latestpaytime,org",
                        filter.toArray());
                // If no order matches, including an existing order whose status is neither 1 nor
                // 2, the else branch logs that the order was not found.
                if(orders!=null){
                    //支付的金额，待支付的金额，已支付的金额变更
                    Date paytime = new Date();
                    // paytime starts as the current time and is kept if time_end cannot be parsed
                    // with the yyyyMMddHHmmss pattern, in which case only an error is logged.
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                        paytime = sdf.parse(queryResponse.getString("time_end"));
                    } catch (ParseException e) {
                        logger.error("转换时间格发生异常，要转换的时间:"+queryResponse.getString("time_end"));
                    }
                    // total_fee is divided by 100 and rounded half-up to two decimals. For
                    // example, "1999" becomes 19.99.
                    BigDecimal payamount = new BigDecimal(queryResponse.getString("total_fee"));
                    payamount = payamount.divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP);
                    // The paid sum moves from needpayamount to paidamount. For example, with 50.00
                    // still to pay and 19.99 received, needpayamount becomes 30.01 and paidamount
                    // rises by 19.99.
                    BigDecimal needPayAmount = orders.getBigDecimal("needpayamount").subtract(payamount);
                    BigDecimal paidAmount = orders.getBigDecimal("paidAmount").add(payamount);
                    orders.set("needpayamount",needPayAmount);
                    orders.set("paidAmount",paidAmount);
                    orders.set("latestPayTime",paytime);
                    // Only an exact zero balance sets both statuses to 3. Any other balance,
                    // whether positive or negative, sets both to 2. In the example above, 30.01
                    // leads to 2.
                    if(needPayAmount.compareTo(BigDecimal.ZERO)==0){//待支付的为0判定为支付完成
                        orders.set("orderstatus",3);
                        orders.set("paymentstatus",3);
                    }else{
                        orders.set("orderstatus",2);
                        orders.set("paymentstatus",2);
                    }
                    //订单保存
                    SaveServiceHelper.update(orders);
                    //创建流水单
                    MainEntityType entityType = EntityMetadataCache.getDataEntityType("ocolmm_receipts");
                    // The receipt is built from the ocolmm_receipts metadata type and filled from
                    // the order loaded above.
                    receipts = new DynamicObject(entityType);
                    // The bill number is the current local time formatted as yyyyMMddHHmmss.
                    String billNo = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
                    receipts.set("billNo",billNo);
                    receipts.set("billStatus","B");
                    // Org, member and currency are read through the ".id" of the order's reference
                    // fields, which were among the fields loaded above.
                    receipts.set("org",orders.getLong("org.id"));
                    receipts.set("memberid",orders.getString("memberid.id"));
                    receipts.set("currency",orders.getLong("billsettlecurrid.id"));
                    receipts.set("payamount",payamount);
                    receipts.set("paydatetime",paytime);
                    receipts.set("paytypeid",payModeId);
                    receipts.set("isreceipt",1);
                    // Storing the transaction id here is what lets the check before the order load
                    // find this receipt when the same notification arrives again.
                    receipts.set("outtradeno",transaction_id);
                    receipts.set("orderno",orders.getString("billno"));
                    receipts.set("orderid",orders.getLong("id"));
                    receipts.set("payconfigid",payConfigId);
                    // Saved through the save operation. The returned result is not read.
                    SaveServiceHelper.saveOperate("ocolmm_receipts", new DynamicObject[]{receipts}, OperateOption.create());

                    //订单收款明细
                    DynamicObject order = BusinessDataServiceHelper.loadSingle(orders.getLong("id"),"ocolmm_orders");
                    // The order is loaded again in full because the earlier partial load did not
                    // include the ocolmm_receivepay collection. This reload also reflects the
                    // update saved just before.
                    DynamicObjectCollection receivePays = order.getDynamicObjectCollection("ocolmm_receivepay");
                    DynamicObjectType receivePayType = receivePays.getDynamicObjectType();
                    DynamicObject receivePay = new DynamicObject(receivePayType);
                    receivePay.set("paymentmethod",payModeId);//支付方式
                    // The settlement currency here is taken from the currency reference's
                    // masterid, while the receipt above uses its id.
                    receivePay.set("settlecurrid",order.getLong("billsettlecurrid.masterid"));
                    receivePay.set("recamount",payamount);//收款金额
                    receivePay.set("collectiontime",paytime);//收款时间
                    receivePays.add(receivePay);
                    // Saving the reloaded order persists the new collection row alongside the data
                    // already stored.
                    SaveServiceHelper.save(new DynamicObject[]{order});
                }else{
                    // Reached both when the order id does not exist and when the order's status
                    // rules it out.
                    logger.error("订单不存在,订单id:"+orderId);
                }
            }
        }
    }
}
