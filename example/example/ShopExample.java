/*
 * Runs one member's purchase from start to finish against the platform's data services. It first
 * saves a channel, a mall, units, two priced items and a shipping type whose freight formula is
 * overridden for one city, then adds the member's address. It then puts the mall id into the login
 * context and reads the channel back. Next it fills and reads the cart, prices freight for the
 * default address's city, creates an order with one entry per cart line, feeds a payment notice
 * and prints the stored order and its lines. Each step reads what an earlier one saved, so the
 * order of the calls matters; row and save build and store every record.
 */
package example;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocepfp.common.entity.ExtDynamicObject;
import kd.occ.ocepfp.common.entity.LoginContext;
import kd.occ.ocolsm.business.cart.CartHelper;
import kd.occ.ocolsm.business.config.ConfigHelper;
import kd.occ.ocolsm.business.member.AddressHelper;
import kd.occ.ocolsm.business.member.OrderHelper;

/**
 * Plays a shop's web layer: saves a small shop into the platform stand-in's store, signs the
 * shop in, then runs a purchase through the helpers and prints each result.
 */
public class ShopExample {

    public static void main(String[] args) {
        // The shop: a channel, its mall, two units and two items on sale.
        long channelId = save("ocdbd_channel", "name", "线上商城");
        long mallId = save("ocolmm_mallinfo", "number", "MALL01", "name", "示例商城", "channelid", channelId);
        long piece = save("bd_measureunits", "name", "件");
        long box = save("bd_measureunits", "name", "箱");
        long material = save("bd_material", "taxrate", new BigDecimal("13"));
        // Shoes sell by the box but are counted in pieces; the conversion saved below makes one
        // box 6 pieces, so 2 boxes in the cart become base quantity 12. The freight tests show
        // that freighttype 1 puts the item's weight under the weight formula.
        long shoes = save("ocdbd_iteminfo", "name", "跑鞋", "number", "SHOE", "weight", new BigDecimal("1.2"), "freighttype", 1,
                "saleunit", box, "baseunit", piece, "assistunit", box, "material", material);
        long shirt = save("ocdbd_iteminfo", "name", "T恤", "number", "SHIRT", "weight", new BigDecimal("0.3"), "freighttype", 1,
                "saleunit", piece, "baseunit", piece, "assistunit", piece, "material", material);
        save("ocdbd_itemunitconv", "item", shoes, "fromunit", box, "tounit", piece, "factor", new BigDecimal("6"));
        long sku = save("ocdbd_auxpty", "name", "颜色:红色,尺寸:42");
        long spu = save("ocdbd_spu", "name", "白色+L");
        // Sale prices are kept per channel and per variant: shoes are priced under a SKU with no
        // SPU (0), shirts under an SPU with no SKU (0), and the cart lines below use the same
        // pairs.
        save("ocolmm_itemsale_content", "channelid", channelId, "itemid", shoes, "auxptyid", sku, "spuid", 0L, "price", new BigDecimal("299"));
        save("ocolmm_itemsale_content", "channelid", channelId, "itemid", shirt, "auxptyid", 0L, "spuid", spu, "price", new BigDecimal("59"));

        // Delivery: the shipping type's default formula, and a formula for one city.
        long city = save("bd_admindivision", "fullname", "上海市", "longnumber", "02");
        // The shipping type's own formula is what GetCityFreight falls back to for a city without
        // its own entry; w is the cart's total weight.
        long shipping = save("ocolmm_shipping", "channelid", channelId, "name", "快递", "status", "C",
                "weightfreight", "12+(w-1)*3", "volumefreight", "");
        // The city entry is added to the price record's entry collection before the single save,
        // so the city and its formula are stored with the price record.
        DynamicObject shipPrice = row("ocolmm_shipprice", "channelid", channelId, "shippingtypeid", shipping);
        DynamicObjectCollection cities = shipPrice.getDynamicObjectCollection("ocolmm_shippriceentry");
        DynamicObject cityPrice = new DynamicObject(cities.getDynamicObjectType());
        cityPrice.set("city", city);
        cityPrice.set("weightfreight", "10+(w-1)*2");
        cities.add(cityPrice);
        SaveServiceHelper.save(new DynamicObject[]{shipPrice});

        // A member with an address.
        long memberId = save("ocdbd_channeluser", "name", "张三");
        ExtDynamicObject address = new ExtDynamicObject();
        address.put("linkman", "张三");
        address.put("linkphone", "13800000000");
        address.put("cityid", city);
        address.put("address", "人民路 1 号");
        address.put("isdefaultaddr", true);
        // The address is marked default, so getDefalutAddress later returns it, and its cityid
        // selects the city formula.
        System.out.println("add address:    " + AddressHelper.addAddress(memberId, address));

        // The shop signs in; its channel comes from the login context.
        LoginContext.get().put("olsm", "storeid", mallId);
        long channel = ConfigHelper.getChannelCache().getLong("channelid");
        System.out.println("channel:        " + channel);

        CartHelper.addCartItems(channel, memberId, Arrays.asList(
                row("ocolsm_cartxml", "itemId", shoes, "auxpropId", sku, "spuId", 0L, "qty", new BigDecimal("2")),
                row("ocolsm_cartxml", "itemId", shirt, "auxpropId", 0L, "spuId", spu, "qty", new BigDecimal("3"))));
        // true asks for ticked lines only; lines are ticked when added, so both come back.
        List<JSONObject> details = CartHelper.getCartItemDetails(channel, memberId, true);
        BigDecimal itemTotal = BigDecimal.ZERO;
        for (JSONObject item : details) {
            System.out.println("cart item:      " + item.getString("itemname") + " x " + item.getBigDecimal("qty")
                    + " at " + item.getBigDecimal("memberprice") + ", base quantity " + item.getBigDecimal("baseunitqty"));
            // Item total: 2 × 299 + 3 × 59 = 598 + 177 = 775.
            itemTotal = itemTotal.add(item.getBigDecimal("memberprice").multiply(item.getBigDecimal("qty")));
        }

        long memberCity = AddressHelper.getDefalutAddress(memberId).getJSONObject("data").getLongValue("cityid");
        // The member's city has its own entry, so 10+(w-1)*2 applies. The weight is 1.2 × 2 + 0.3
        // × 3 = 3.3, and the cart tests expect 16.00 for this cart: w is taken as 4, giving 10 + 3
        // × 2.
        BigDecimal freight = CartHelper.GetShipAmount(CartHelper.GetCityFreight(channel, shipping, memberCity), details);
        System.out.println("freight:        " + freight);

        // Payable and still-to-pay both start at 775 + 16.00 = 791.00 and paid starts at zero;
        // with exchange rate 1, the local amounts equal the order amounts.
        DynamicObject order = row("ocolmm_orders", "billno", "SO-0001", "memberid", memberId, "orderstatus", "1",
                "paymentstatus", "1", "exchangerate", BigDecimal.ONE, "itemtotalamount", itemTotal, "shipamount", freight,
                "apamount", itemTotal.add(freight), "needpayamount", itemTotal.add(freight), "paidamount", BigDecimal.ZERO,
                "shippingtype", shipping, "createtime", new Date());
        List<ExtDynamicObject> entries = new ArrayList<>();
        for (JSONObject item : details) {
            ExtDynamicObject entry = new ExtDynamicObject();
            BigDecimal amount = item.getBigDecimal("memberprice").multiply(item.getBigDecimal("qty"));
            // The keys follow the order tests' spelling (itemId, unitId, taxPriceTatol), while the
            // cart detail keys are lower case.
            entry.put("itemId", item.getLong("itemid"));
            entry.put("auxpropId", item.getLong("auxptyid"));
            entry.put("spuid", item.getLong("spuid"));
            entry.put("materialid", item.getLong("materialid"));
            entry.put("modelnumname", item.getString("modelnumname"));
            // Each line records both the sale unit with its quantity and the base unit with its
            // quantity, so the shoes line holds 2 boxes and 12 pieces.
            entry.put("unitId", item.getLong("saleunit"));
            entry.put("qty", item.getBigDecimal("qty"));
            entry.put("baseUnitId", item.getLong("baseunit"));
            entry.put("baseUnitQty", item.getBigDecimal("baseunitqty"));
            entry.put("taxPrice", item.getBigDecimal("memberprice"));
            entry.put("taxPriceTatol", amount);
            // price is set to the line amount here; in the order test, the entry's stored price
            // comes from a separate unitPrice, which is not given here.
            entry.put("price", amount);
            entry.put("entryTaxAmount", BigDecimal.ZERO);
            entries.add(entry);
        }
        // CreateOrder saves the order and gives it its id, which the payment notice and the reads
        // below rely on.
        System.out.println("create order:   success " + CartHelper.CreateOrder(order, entries, Collections.emptyList(),
                Collections.emptyList()).isSuccess() + ", order id " + order.getLong("id"));

        JSONObject notice = new JSONObject();
        notice.put("trade_state", "SUCCESS");
        notice.put("transaction_id", "4200000001");
        // attach begins with the saved order's id.
        notice.put("attach", order.getLong("id") + "_1_1");
        notice.put("time_end", "20261216120000");
        notice.put("total_fee", "50000");
        // The notice is fed only after the order exists, and the reads that follow show the order
        // as stored afterwards.
        OrderHelper.orderPaynotify(notice);

        DynamicObject paid = OrderHelper.getOrder(memberId, order.getLong("id"));
        System.out.println("order:          " + paid.getString("billno") + ", status " + paid.getString("orderstatus")
                + ", payable " + paid.getBigDecimal("apamount") + ", paid " + paid.getBigDecimal("paidamount")
                + ", still to pay " + paid.getBigDecimal("needpayamount") + ", shipping " + paid.getString("shippingName"));
        for (DynamicObject line : OrderHelper.getOrderItem(memberId, order.getLong("id"), true)) {
            System.out.println("order item:     " + line.getString("itemname") + " " + line.getString("modelnumname")
                    + " x " + line.getBigDecimal("qty") + " = " + line.getBigDecimal("amount"));
        }
    }

    /**
     * Builds an unsaved record of the named entity from alternating name and value arguments; with
     * an odd count, the last namesAndValues[i + 1] lookup throws ArrayIndexOutOfBoundsException.
     */
    private static DynamicObject row(String entityName, Object... namesAndValues) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entityName);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            row.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return row;
    }

    /**
     * Builds the record with row, saves it on its own and returns its id after saving, which
     * callers then put into later records as a reference.
     */
    private static long save(String entityName, Object... namesAndValues) {
        DynamicObject row = row(entityName, namesAndValues);
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row.getLong("id");
    }
}
