/*
 * Checks the read helpers for articles, products and members against records each test saves. The
 * tests show which status and owner filters apply and how amounts are picked or summed. Results
 * are read from DynamicObject fields or compared as amounts.
 */
package kd.occ.ocolsm.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.occ.ocolsm.business.article.ArticleHelper;
import kd.occ.ocolsm.business.member.MemberHelper;
import kd.occ.ocolsm.business.product.ProductHelper;

public class ArticleProductMemberTest extends StoreTestBase {

    @Test
    public void newsIsReadInStatusCOnly() {
        // Only bills in status C are published; N2 is in status A, so getNews returns null for it.
        save("ocolmm_article", "billno", "N1", "billstatus", "C", "articletitle", "开业", "articlecontent_tag", "<p>欢迎</p>");
        save("ocolmm_article", "billno", "N2", "billstatus", "A", "articletitle", "草稿");
        assertEquals("<p>欢迎</p>", ArticleHelper.getNews("N1").getString("articlecontent_tag"));
        assertNull(ArticleHelper.getNews("N2"));
    }

    @Test
    public void helpArticleIsSelectedByItsBillNumber() {
        save("ocolmm_article", "billno", "H1", "billstatus", "C", "articletitle", "退货");
        save("ocolmm_article", "billno", "H2", "billstatus", "C", "articletitle", "发票");
        // Both help articles are published, so the bill number alone decides which one is read.
        assertEquals("发票", ArticleHelper.getHelp("H2").getString("articletitle"));
    }

    @Test
    public void exchangeRateIsTheLatestInEffectAndNullTargetIsTheBaseCurrency() throws ParseException {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // The rate is found through the chain org 100000 → company 200 → accounting system → rate
        // table 300; the null target currency becomes that system's base currency 1.
        save("bos_org", "id", 100000L, "company", 200L);
        save("bd_accountingsys", "company", 200L, "basecurrency", 1L, "exratetable", 300L);
        // The asked date falls after the first two of table 300's rows and before the third, so
        // the latest rate in effect, 7.2, is chosen; the 9.9 row belongs to table 301 and is
        // ignored.
        save("bd_exrate", "exratetable", 300L, "orgcur", 2L, "cur", 1L, "effectdate", day.parse("2026-01-01"), "excval", 7.0);
        save("bd_exrate", "exratetable", 300L, "orgcur", 2L, "cur", 1L, "effectdate", day.parse("2026-06-01"), "excval", 7.2);
        save("bd_exrate", "exratetable", 300L, "orgcur", 2L, "cur", 1L, "effectdate", day.parse("2027-01-01"), "excval", 7.5);
        save("bd_exrate", "exratetable", 301L, "orgcur", 2L, "cur", 1L, "effectdate", day.parse("2026-07-01"), "excval", 9.9);
        Date date = day.parse("2026-12-01");
        assertAmount("7.2", ProductHelper.getExchangeRate(null, 2L, date));
    }

    @Test
    public void itemEvaluationIsSavedWithOneEntryPerRow() {
        DynamicObject evaluation = row("ocolmm_item_evaluate", "itemid", 9L, "memberid", 1L);
        // Scores arrive as the number 5 and the text "4"; both are stored as integers, one entry
        // per input row, in input order.
        assertTrue(ProductHelper.CreateItemEvaluate(evaluation, Arrays.asList(
                ext("evaluatetag", "质量好", "score", 5), ext("evaluatetag", "物流快", "score", "4"))).isSuccess());
        DynamicObjectCollection entries = load(evaluation.getLong("id"), "ocolmm_item_evaluate").getDynamicObjectCollection("entryentity");
        assertEquals(2, entries.size());
        assertEquals("物流快", entries.get(1).getString("evaluatetag"));
        assertEquals(4, entries.get(1).getInt("score"));
    }

    @Test
    public void memberLoginInfoGivesTheMembersOpenid() {
        save("ocepfp_memberologininfo", "member", 1L, "openid", "openid-one");
        save("ocepfp_memberologininfo", "member", 2L, "openid", "openid-two");
        // Each login record belongs to one member, so member 2's record gives openid-two.
        assertEquals("openid-two", MemberHelper.getMiniProgramMemberLoginInfo(2L).getString("openid"));
    }

    @Test
    public void memberScoreSumsTheListedPointTypes() {
        save("ocric_pointsaving", "memberid", 1L, "pointtypeid", 10L, "availableqty", 30);
        save("ocric_pointsaving", "memberid", 1L, "pointtypeid", 11L, "availableqty", "12.5");
        save("ocric_pointsaving", "memberid", 1L, "pointtypeid", 12L, "availableqty", 100);
        save("ocric_pointsaving", "memberid", 2L, "pointtypeid", 10L, "availableqty", 7);
        // Member 1's types 10 and 11 are summed: 30 + 12.5 = 42.5. Type 12 is not listed, and
        // member 2's points are not counted; the text "12.5" is read as a decimal.
        assertAmount("42.5", MemberHelper.getMemberScore(1L, Arrays.asList(10L, 11L)));
    }

    @Test
    public void orderInvoicesAreTheMembersWithTheirOrder() {
        long order = save("ocolmm_orders", "billno", "SO1", "memberid", 1L, "orderstatus", "3", "createtime", new Date());
        long other = save("ocolmm_orders", "billno", "SO2", "memberid", 2L, "orderstatus", "1");
        long invoice = save("ocolmm_ordersinvoice", "billno", "INV1", "orderid", order, "memberid", 1L, "invoicetitle", "公司");
        save("ocolmm_ordersinvoice", "billno", "INV2", "orderid", other, "memberid", 2L);
        // The invoice comes back carrying its order's bill number and status.
        DynamicObject found = MemberHelper.getOrderInvoice(invoice, 1L);
        assertEquals("SO1", found.getString("orderbillno"));
        assertEquals("3", found.getString("orderstatus"));
        // The same invoice requested for member 2 gives null, because it belongs to member 1.
        assertNull(MemberHelper.getOrderInvoice(invoice, 2L));
        // Both orders are listed, but only member 1's invoice matches.
        DynamicObjectCollection invoices = MemberHelper.getOrderInvoices(Arrays.asList(order, other), 1L);
        assertEquals(1, invoices.size());
        assertEquals("INV1", invoices.get(0).getString("billno"));
    }
}
