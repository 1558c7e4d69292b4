/*
 * Exercises CartHelper against a small catalogue that shop saves before each test. The tests add,
 * merge, tick, change and delete cart rows per member, and they name and price cart and buy-now
 * details. They also compute freight from formulas and save or read back orders, exchange data,
 * checkout choices and invoices. Members 9 and 10 share channel 1, so each test can check that one
 * member's calls leave the other's rows alone. cart reads rows straight from storage in id order.
 */
package kd.occ.ocolsm.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.occ.ocepfp.common.entity.ExtDynamicObject;
import kd.occ.ocolsm.business.cart.CartHelper;
import kd.occ.ocolsm.business.member.MemberHelper;

public class CartHelperTest extends StoreTestBase {
    /**
     * All shop data lives on channel 1; channel 2 shows what another channel does not see.
     */
    private static final long CHANNEL = 1L;
    private static final long MEMBER = 9L;
    private long shoes;
    private long shirt;
    private long sku;
    private long spu;

    /**
     * A channel selling shoes by the box of 6 pieces, named by a SKU, and shirts by the piece,
     * named by an SPU.
     */
    @Before
    public void shop() {
        long material = save("bd_material", "taxrate", 13);
        // Unit ids 502 and 501 are used as bare numbers; no unit records are saved, only the
        // conversion between them.
        shoes = save("ocdbd_iteminfo", "name", "跑鞋", "weight", new BigDecimal("1.2"), "freighttype", 1, "saleunit", 502L,
                "baseunit", 501L, "assistunit", 502L, "material", material);
        shirt = save("ocdbd_iteminfo", "name", "T恤", "weight", new BigDecimal("0.3"), "freighttype", 1, "saleunit", 501L,
                "baseunit", 501L, "material", material);
        save("ocdbd_itemunitconv", "item", shoes, "fromunit", 502L, "tounit", 501L, "factor", 6);
        sku = save("ocdbd_auxpty", "name", "颜色:红色,尺寸:42");
        spu = save("ocdbd_spu", "name", "白色+L");
        // Shoes are priced 299 under the SKU with no SPU, and shirts 59 under the SPU with no SKU,
        // both on channel 1.
        save("ocolmm_itemsale_content", "channelid", CHANNEL, "itemid", shoes, "auxptyid", sku, "spuid", 0L, "price", 299);
        save("ocolmm_itemsale_content", "channelid", CHANNEL, "itemid", shirt, "auxptyid", 0L, "spuid", spu, "price", 59);
    }

    private static DynamicObject cartItem(long itemId, long auxpropId, long spuId, int qty) {
        return row("ocolsm_cartxml", "itemId", itemId, "auxpropId", auxpropId, "spuId", spuId, "qty", qty);
    }

    /**
     * Reads rows as stored, ordered by id, so tests see what CartHelper saved rather than its
     * computed details.
     */
    private static DynamicObjectCollection cart(long memberId) {
        return QueryServiceHelper.query("ocolsm_cartxml", "id,itemid,auxpropid,qty,ischecked",
                new QFilter("memberid", "=", memberId).toArray(), "id");
    }

    /**
     * Gives member 9 a shoes row (2) and a shirt row (3) and member 10 one shoes row (1), and
     * returns the three ids in that order, so index 2 is the other member's row.
     */
    private List<Long> fillCart() {
        CartHelper.addCartItems(CHANNEL, MEMBER, Arrays.asList(cartItem(shoes, sku, 0, 2), cartItem(shirt, 0, spu, 3)));
        CartHelper.addCartItems(CHANNEL, MEMBER + 1, Collections.singletonList(cartItem(shoes, sku, 0, 1)));
        DynamicObjectCollection rows = cart(MEMBER);
        return Arrays.asList(rows.get(0).getLong("id"), rows.get(1).getLong("id"), cart(MEMBER + 1).get(0).getLong("id"));
    }

    @Test
    public void addingTheSameItemAndSkuMergesAndAnotherSkuMakesANewRow() {
        CartHelper.addCartItems(CHANNEL, MEMBER, Collections.singletonList(cartItem(shoes, sku, 0, 2)));
        // The same item and SKU adds to the existing quantity, 2 + 1 = 3; SKU 777 is a different
        // variant, so it gets its own row, ticked when created.
        CartHelper.addCartItems(CHANNEL, MEMBER, Arrays.asList(cartItem(shoes, sku, 0, 1), cartItem(shoes, 777L, 0, 4)));
        DynamicObjectCollection rows = cart(MEMBER);
        assertEquals(2, rows.size());
        assertAmount("3", rows.get(0).get("qty"));
        assertEquals(777L, rows.get(1).getLong("auxpropid"));
        assertTrue(rows.get(1).getBoolean("ischecked"));
    }

    @Test
    public void removingTakesOnlyTheMembersRows() {
        List<Long> ids = fillCart();
        // ids.get(2) is member 10's row, so deleting it on behalf of member 9 leaves it in place.
        CartHelper.deleteCartByIds(MEMBER, Arrays.asList(ids.get(0), ids.get(2)));
        assertEquals(1, cart(MEMBER).size());
        assertEquals(1, cart(MEMBER + 1).size());
    }

    @Test
    public void tickingAllNoneOrJustTheListedRows() {
        List<Long> ids = fillCart();
        // A null id list means all of the member's rows; with false nothing is ticked, so the
        // ticked-only details are empty.
        CartHelper.updateCartCheckedByIds(MEMBER, null, false);
        assertEquals(0, CartHelper.getCartItemDetails(CHANNEL, MEMBER, true).size());
        // A list ticks only the rows it names, and the first row stays unticked.
        CartHelper.updateCartCheckedByIds(MEMBER, Collections.singletonList(ids.get(1)), true);
        DynamicObjectCollection rows = cart(MEMBER);
        assertEquals(Arrays.asList(false, true), Arrays.asList(rows.get(0).getBoolean("ischecked"), rows.get(1).getBoolean("ischecked")));
        CartHelper.updateCartCheckedByIds(MEMBER, null, true);
        assertEquals(2, CartHelper.getCartItemDetails(CHANNEL, MEMBER, true).size());
        // Member 10's row stays ticked through all of member 9's changes.
        assertTrue(cart(MEMBER + 1).get(0).getBoolean("ischecked"));
    }

    @Test
    public void quantityChangesOnTheMembersRowOnly() {
        List<Long> ids = fillCart();
        CartHelper.updateCartQtyById(MEMBER, ids.get(0), new BigDecimal("5"));
        // Member 9 cannot change member 10's row, so it stays at 1.
        CartHelper.updateCartQtyById(MEMBER, ids.get(2), new BigDecimal("8"));
        assertAmount("5", cart(MEMBER).get(0).get("qty"));
        assertAmount("1", cart(MEMBER + 1).get(0).get("qty"));
    }

    @Test
    public void cartDetailsNameItemsBySkuOrSpuAndConvertUnits() {
        List<Long> ids = fillCart();
        // Both rows were ticked when added; ticking only the shoes row unticks the shirt, as the
        // ticked-only read below confirms.
        CartHelper.updateCartCheckedByIds(MEMBER, Collections.singletonList(ids.get(0)), true);
        long blue = save("ocdbd_auxpty", "name", "颜色:蓝色,尺寸:43");
        save("ocolmm_itemsale_content", "channelid", CHANNEL, "itemid", shoes, "auxptyid", blue, "spuid", 0L, "price", 289);
        // This row is added on channel 2, so channel 1's details still hold only two rows.
        CartHelper.addCartItems(2L, MEMBER, Collections.singletonList(cartItem(shoes, blue, 0, 1)));
        List<JSONObject> all = CartHelper.getCartItemDetails(CHANNEL, MEMBER, false);
        assertEquals(2, all.size());
        JSONObject shoesRow = all.get(0);
        // The name joins the item name with the SKU's values after each colon, separated by a
        // space; the base quantity is 2 boxes × 6 = 12 pieces.
        assertEquals("跑鞋红色 42", shoesRow.getString("itemname"));
        assertAmount("12", shoesRow.get("baseunitqty"));
        assertAmount("299", shoesRow.get("memberprice"));
        assertEquals(ids.get(0), shoesRow.getLong("id"));
        // The + in an SPU name becomes a space.
        assertEquals("T恤白色 L", all.get(1).getString("itemname"));
        assertEquals(spu, all.get(1).getLongValue("spuid"));
        List<JSONObject> ticked = CartHelper.getCartItemDetails(CHANNEL, MEMBER, true);
        assertEquals(1, ticked.size());
        assertEquals(shoes, ticked.get(0).getLongValue("itemid"));
    }

    @Test
    public void buyNowTakesTheGivenItemAndQuantity() {
        // Buy now needs no cart row: 4 boxes × 6 = 24 pieces, with id 0. Channel 2 has no sale
        // price for the shoes, so nothing comes back.
        List<JSONObject> details = CartHelper.getBuyNowItemDetails(CHANNEL, shoes, sku, 0L, 4L);
        assertEquals(1, details.size());
        assertEquals("跑鞋红色 42", details.get(0).getString("itemname"));
        assertAmount("24", details.get(0).get("baseunitqty"));
        assertEquals(0L, details.get(0).getLongValue("id"));
        assertEquals(0, CartHelper.getBuyNowItemDetails(2L, shoes, sku, 0L, 4L).size());
    }

    @Test
    public void shippingPriceItemCarriesTheShippingPrice() {
        // The given 8 replaces the sale price and the quantity is 1; with no SKU or SPU, the plain
        // item name is used.
        List<JSONObject> details = CartHelper.getShipPriceItemDetails(CHANNEL, shirt, 0L, new BigDecimal("8"));
        assertAmount("8", details.get(0).get("memberprice"));
        assertEquals("T恤", details.get(0).getString("itemname"));
        assertAmount("1", details.get(0).get("qty"));
    }

    @Test
    public void freightUsesTheCityPriceElseTheShippingDefault() {
        long shipping = save("ocolmm_shipping", "channelid", CHANNEL, "weightfreight", "12+(w-1)*3", "volumefreight", "");
        DynamicObject price = row("ocolmm_shipprice", "channelid", CHANNEL, "shippingtypeid", shipping);
        entry(price, "ocolmm_shippriceentry", "city", 21L, "weightfreight", "10+(w-1)*2");
        save(price);
        // City 21 has its own entry. City 22 has none and falls back to the shipping type's
        // formula. Channel 2 has no price record for this shipping type, so it gives null.
        DynamicObject cityFreight = CartHelper.GetCityFreight(CHANNEL, shipping, 21L);
        assertEquals("10+(w-1)*2", cityFreight.getString("weightfreight"));
        assertEquals("12+(w-1)*3", CartHelper.GetCityFreight(CHANNEL, shipping, 22L).getString("weightfreight"));
        assertNull(CartHelper.GetCityFreight(2L, shipping, 21L));

        CartHelper.addCartItems(CHANNEL, MEMBER, Arrays.asList(cartItem(shoes, sku, 0, 2), cartItem(shirt, 0, spu, 3)));
        // The weight 1.2 × 2 + 0.3 × 3 = 3.3 is rounded up to 4, so 10 + (4 - 1) × 2 = 16.00,
        // whether the items come from cart details or from plain rows.
        assertEquals(new BigDecimal("16.00"), CartHelper.GetShipAmount(cityFreight, CartHelper.getCartItemDetails(CHANNEL, MEMBER, false)));
        assertEquals(new BigDecimal("16.00"), CartHelper.GetShipAmount(cityFreight, items(1, "1.2", 2, 1, "0.3", 3)));
    }

    /**
     * Builds item rows from triples of freight type, unit weight and quantity, so the argument
     * count must be a multiple of 3.
     */
    private static DynamicObjectCollection items(Object... typeWeightQty) {
        DynamicObjectCollection items = new DynamicObjectCollection(null);
        for (int i = 0; i < typeWeightQty.length; i += 3) {
            items.add(row("item", "freightType", typeWeightQty[i], "weight", typeWeightQty[i + 1], "qty", typeWeightQty[i + 2]));
        }
        return items;
    }

    /**
     * Prices the items with only the two formulas set, the way a city freight record carries them.
     */
    private static BigDecimal freight(String weightFormula, String volumeFormula, Object... typeWeightQty) {
        DynamicObject cityFreight = row("ocolmm_shipping", "weightfreight", weightFormula, "volumefreight", volumeFormula);
        return CartHelper.GetShipAmount(cityFreight, items(typeWeightQty));
    }

    @Test
    public void freightFormulaRules() {
        // A formula without w gives a flat 15.00 whatever the weight.
        assertEquals(new BigDecimal("15.00"), freight("15", "", 1, "2", 1));
        // Weight 12.3 is rounded up to 13: 10 + (13 - 5) × 2 = 26.00. In the next case, weight 3
        // would give 10 + (3 - 5) × 2 = 6, yet 10.00 is expected, so the negative excess adds
        // nothing.
        assertEquals(new BigDecimal("26.00"), freight("10+(w-5)*2", "", 1, "12.3", 1));
        assertEquals(new BigDecimal("10.00"), freight("10+(w-5)*2", "", 1, "3", 1));
        // Type 2 items go to the volume formula: 0.5 × 3 = 1.5, rounded up to 2, gives 5 + (2 - 1)
        // × 4 = 9, which is added to the weight part's 10 for 19.00.
        assertEquals(new BigDecimal("19.00"), freight("10+(w-5)*2", "5+(v-1)*4", 1, "3", 1, 2, "0.5", 3));
        // Freight type 3 is charged nothing.
        assertEquals(new BigDecimal("0.00"), freight("10+(w-5)*2", "", 3, "3", 1));
        // A formula that cannot be evaluated, or no freight record at all, gives 999999999.00.
        assertEquals(new BigDecimal("999999999.00"), freight("十元+(w-5)*2", "", 1, "3", 1));
        assertEquals(new BigDecimal("999999999.00"), CartHelper.GetShipAmount(null, new DynamicObjectCollection(null)));
    }

    @Test
    public void orderIsCreatedWithEntriesMoneyDetailsReceivePaysAndLocalAmounts() {
        // Exchange rate 6.5, given as text, turns the order amounts into local ones.
        DynamicObject order = row("ocolmm_orders", "billno", "SO1", "memberid", MEMBER, "exchangerate", "6.5");
        ExtDynamicObject item = ext("id", 1L, "itemId", shoes, "qty", 2, "isShipping", "false", "taxPriceTatol", "100",
                "price", "88.5", "entryTaxAmount", "11.5", "unitPrice", "44.25");
        List<ExtDynamicObject> money = Arrays.asList(ext("id", 1L, "moneytype", 1, "itemdetailamount", "100"),
                ext("id", 2L, "moneytype", 1, "itemdetailamount", "5"));
        assertTrue(CartHelper.CreateOrder(order, Collections.singletonList(item),
                Collections.singletonList(ext("paymentmethod", 5000000123L, "settlecurrid", 1, "recamount", "100")), money).isSuccess());
        DynamicObject saved = load(order.getLong("id"), "ocolmm_orders");
        DynamicObject entry = saved.getDynamicObjectCollection("ocolmm_ordersentry").get(0);
        // 100 × 6.5 = 650 comes from taxPriceTatol and 88.5 × 6.5 = 575.25 from price, while the
        // entry's stored price is the unitPrice 44.25.
        assertAmount("650", entry.get("allamount_lc"));
        assertAmount("575.25", entry.get("amount_lc"));
        assertAmount("44.25", entry.get("price"));
        // Only one of the two money details ends up under the entry; the first shares the item's
        // id 1.
        assertEquals(1, entry.getDynamicObjectCollection("ocolmm_oemoneydetail").size());
        DynamicObject receivePay = saved.getDynamicObjectCollection("ocolmm_receivepay").get(0);
        assertAmount("100", receivePay.get("recamount"));
        // The receipt row keeps its amount and its payment method.
        assertEquals(5000000123L, receivePay.getLong("paymentmethod"));
    }

    @Test
    public void exchangeDataOfTheOrgsCompany() throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        save("bos_org", "id", 10L, "company", 20L);
        save("bd_accountingsys", "company", 20L, "basecurrency", 1L, "exratetable", 300L);
        save("bd_exrate", "exratetable", 300L, "orgcur", 2L, "cur", 1L, "effectdate", day.parse("2026-01-01"), "excval", "7.2");
        // Org 10 leads to company 20, whose accounting system gives base currency 1 and rate table
        // 300; that table's row in effect on the asked day gives 7.2.
        ExtDynamicObject data = CartHelper.getExchangeData(10L, 2L, day.parse("2026-12-01"));
        assertEquals(1L, data.getLongValue("baseCurrencyId"));
        assertEquals(300L, data.getLongValue("exRateTableId"));
        assertAmount("7.2", data.get("exchangeRate"));
    }

    @Test
    public void checkoutOffersTheChannelsChoicesInStatusC() {
        for (String entity : new String[]{"ocolmm_paymenttype", "ocolmm_shipping"}) {
            save(entity, "channelid", CHANNEL, "status", "C", "name", "本渠道");
            save(entity, "channelid", 2L, "status", "C", "name", "其他渠道");
            save(entity, "channelid", CHANNEL, "status", "A", "name", "停用");
        }
        // Only channel 1's records in status C are offered; the other channel's records and those
        // in status A are left out.
        DynamicObjectCollection paymentTypes = CartHelper.getPaymentType(CHANNEL);
        assertEquals(1, paymentTypes.size());
        assertEquals("本渠道", paymentTypes.get(0).getString("name"));
        DynamicObjectCollection shippings = CartHelper.getShipping(CHANNEL);
        assertEquals(1, shippings.size());
        assertEquals("本渠道", shippings.get(0).getString("name"));
    }

    @Test
    public void orderInvoiceIsSaved() {
        long order = save("ocolmm_orders", "billno", "SO1", "memberid", MEMBER);
        DynamicObject invoice = row("ocolmm_ordersinvoice", "orderid", order, "memberid", MEMBER, "invoicetitle", "公司");
        assertTrue(CartHelper.CreateOrderInvoice(invoice).isSuccess());
        // The saved invoice reads back through MemberHelper with its order's bill number.
        assertEquals("SO1", MemberHelper.getOrderInvoice(invoice.getLong("id"), MEMBER).getString("orderbillno"));
    }
}
