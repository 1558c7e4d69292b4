/*
 * Checks ConfigHelper's reads of mall, customer and warehouse settings, and IndexHelper's home
 * page content, ads and floors, each against records the test saves. The home page test builds one
 * content record with entries dated around the current time, showing which entries count as in
 * effect now. Mall lookups are made both by number and through the signed-in store id in the login
 * context.
 */
package kd.occ.ocolsm.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.occ.ocepfp.common.entity.ExtDynamicObject;
import kd.occ.ocepfp.common.entity.LoginContext;
import kd.occ.ocolsm.business.config.ConfigHelper;
import kd.occ.ocolsm.business.index.IndexHelper;

public class ConfigIndexHelperTest extends StoreTestBase {
    /**
     * One day in milliseconds, 24 × 3600 × 1000 = 86,400,000, used to place entry dates a day or
     * ten days from now.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @Test
    public void mallIsFoundByItsNumber() {
        long mall = save("ocolmm_mallinfo", "number", "MALL01", "appid", "wx-app", "autocancle", true);
        save("ocolmm_mallinfo", "number", "MALL02", "appid", "wx-other");
        DynamicObject found = ConfigHelper.getMallInfo("MALL01");
        assertEquals(mall, found.getLong("id"));
        assertEquals("wx-app", found.getString("appid"));
        // An unknown number gives null.
        assertNull(ConfigHelper.getMallInfo("NONE"));
    }

    @Test
    public void signedInShopIsReadFromTheLoginContext() {
        long mall = save("ocolmm_mallinfo", "name", "示例商城", "moblogo", "logo.png", "channelid", 77L, "isaftersalesdoortake", "1");
        // The signed-in shop is the mall id stored under olsm / storeid. The logo, cached mall,
        // channel and after-sales flag all follow it, and isaftersalesdoortake "1" counts as true.
        LoginContext.get().put("olsm", "storeid", mall);
        assertEquals("logo.png", ConfigHelper.getMallLogo());
        assertEquals("示例商城", ConfigHelper.getMallInfoCache().getString("name"));
        assertEquals(77L, ConfigHelper.getChannelCache().getLong("channelid"));
        assertTrue(ConfigHelper.getAfterSalesDoorTake());

        // The id is now text naming no saved mall: the logo is empty, the cached mall has no name,
        // the channel is null and the flag is false.
        LoginContext.get().put("olsm", "storeid", String.valueOf(mall + 1));
        assertEquals("", ConfigHelper.getMallLogo());
        assertNull(ConfigHelper.getMallInfoCache().get("name"));
        assertNull(ConfigHelper.getChannelCache());
        assertFalse(ConfigHelper.getAfterSalesDoorTake());
    }

    @Test
    public void customerParamsAreStoredOrBothFalse() {
        save("ocdbd_customer_params", "saleorgid", 5L, "isinventorymatch", true, "isinvreserve", false);
        assertTrue(ConfigHelper.getCustomerParams(5L).getBoolean("isinventorymatch"));
        // Sale org 6 has no record, yet an object still comes back, with both flags false.
        DynamicObject defaults = ConfigHelper.getCustomerParams(6L);
        assertFalse(defaults.getBoolean("isinventorymatch"));
        assertEquals(Boolean.FALSE, defaults.get("isinvreserve"));
    }

    @Test
    public void warehouseIsTheChannelsDeliveryOne() {
        save("ococic_warehouse", "ownerchannelid", 1L, "isdelivery", false);
        // Only channel 1's delivery warehouse matches, and isdelivery "1" counts as true; channel
        // 3 has no warehouse, so it gives null.
        long delivery = save("ococic_warehouse", "ownerchannelid", 1L, "isdelivery", "1");
        save("ococic_warehouse", "ownerchannelid", 2L, "isdelivery", true);
        assertEquals(delivery, ConfigHelper.getWarehouse(1L).getLong("id"));
        assertNull(ConfigHelper.getWarehouse(3L));
    }

    @Test
    public void homePageGivesTheLatestContentAndEntriesInEffectNow() {
        Date past = new Date(System.currentTimeMillis() - DAY);
        Date future = new Date(System.currentTimeMillis() + DAY);
        Date longAgo = new Date(System.currentTimeMillis() - 10 * DAY);
        save("ocolmm_homecontent", "billno", "HC1", "channelid", 1L, "billstatus", "C");
        DynamicObject content = row("ocolmm_homecontent", "billno", "HC2", "channelid", 1L, "billstatus", "C");
        entry(content, "ocolmm_homeflashadentry", "flashadid", 31L, "fadsort", 1, "fadbegindate", past, "fadenddate", future);
        entry(content, "ocolmm_homeflashadentry", "flashadid", 32L, "fadsort", 2, "fadbegindate", longAgo, "fadenddate", past);
        entry(content, "ocolmm_homelmentry", "lmid", 41L, "lmsort", 1, "lmbegindate", past, "lmenddate", future);
        DynamicObject custom = entry(content, "ocolmm_homecustomadentry", "templatetype", "T2", "custadsort", 1,
                "custadbegindate", past, "custadenddate", future);
        entry(custom, "ocolmm_homecustomadsubent", "custadsubsort", 1, "customadid", 51L);
        entry(custom, "ocolmm_homecustomadsubent", "custadsubsort", 2, "customadid", 52L);
        entry(content, "ocolmm_homefloorentry", "floorid", 61L, "flrsort", 1, "flrbegindate", future, "flrenddate", future);
        entry(content, "ocolmm_homefloorentry", "floorid", 62L, "flrsort", 2, "flrbegindate", past, "flrenddate", future);
        long id = save(content);
        // HC3 is in status A and does not count, so channel 1 gets HC2's id, the content in status
        // C saved after HC1; channel 2 has no content and gets -1.
        save("ocolmm_homecontent", "billno", "HC3", "channelid", 1L, "billstatus", "A");

        assertEquals(id, IndexHelper.getHomeContentId(1L));
        assertEquals(-1L, IndexHelper.getHomeContentId(2L));
        // Flash ad 31 runs from yesterday to tomorrow and is returned; ad 32 ended yesterday and
        // is left out.
        DynamicObjectCollection flash = IndexHelper.getFlashAds(id);
        assertEquals(1, flash.size());
        assertEquals(31L, flash.get(0).getLong("adId"));
        assertEquals(41L, IndexHelper.getLmAds(id).get(0).getLong("lmId"));
        DynamicObjectCollection customAds = IndexHelper.getCustomAds(id);
        // Custom ad sub-entries are flattened in their sort order, each carrying its parent
        // entry's template type.
        assertEquals(Arrays.asList(51L, 52L), Arrays.asList(customAds.get(0).getLong("adId"), customAds.get(1).getLong("adId")));
        assertEquals("T2", customAds.get(1).getString("templateType"));
        DynamicObjectCollection floors = IndexHelper.getFloorAds(id);
        assertEquals(1, floors.size());
        // Floor 61 starts tomorrow, so only floor 62 is in effect.
        assertEquals(62L, floors.get(0).getLong("floorId"));
    }

    @Test
    public void adsAndFloorsInStatusCAndEnabledWithTheirItems() {
        long ad = save("ocolmm_homelm", "name", "大促", "adimg", "a.png", "status", "C", "enable", true);
        long disabled = save("ocolmm_homelm", "name", "停用", "status", "C", "enable", "0");
        // enable "0" counts as disabled; the remaining ad's id comes back as text.
        List<ExtDynamicObject> ads = IndexHelper.getAds(Arrays.asList(ad, disabled));
        assertEquals(1, ads.size());
        assertEquals(String.valueOf(ad), ads.get(0).getString("id"));

        DynamicObject floor = row("ocolmm_floor", "name", "鞋区", "number", "F1", "status", "C", "enable", "1");
        entry(floor, "ocolmm_floorentry", "itemid", 71L, "sort", 1);
        // This floor entry has no item and yields no floor item.
        entry(floor, "ocolmm_floorentry", "sort", 2);
        long floorId = save(floor);
        long draft = save("ocolmm_floor", "name", "草稿", "status", "A", "enable", "1");
        List<ExtDynamicObject> floors = IndexHelper.getFloors(Arrays.asList(floorId, draft));
        assertEquals(1, floors.size());
        assertEquals(floorId, floors.get(0).getLongValue("floorId"));
        // The draft floor in status A is skipped, and the one item id comes back as the text "71".
        List<ExtDynamicObject> items = IndexHelper.getFloorItems(Arrays.asList(floorId, draft));
        assertEquals(1, items.size());
        assertEquals("71", items.get(0).getString("itemId"));
    }
}
