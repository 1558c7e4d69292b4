/*
 * Builds home page data from three entities. ocolmm_homecontent supplies the time-windowed entry
 * lists, ocolmm_homelm the ads, and ocolmm_floor the floors and their items. Entry queries return
 * raw DynamicObjectCollection rows, one for each entry line active at the moment of the call. The
 * id-list lookups copy selected fields into ExtDynamicObject maps under the key names callers
 * read. No state is kept between calls.
 */
package kd.occ.ocolsm.business.index;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.occ.ocepfp.common.entity.ExtDynamicObject;

public class IndexProcessor{

    /**
     * 获取首页内容id，主要用于查询广告使用
     * @param channelId
     * @return
     */
    public long getHomeContentId(long channelId){
        // -1 is the sentinel returned when the channel has no home content row with status C.
        long id = -1;
        QFilter filter = new QFilter("channelId", "=", channelId);
        filter.and(new QFilter("billstatus", "=", "C"));
        // Sorting by id descending with a limit of 1 picks the highest id: with matches 101 and
        // 205 the result is 205.
        DynamicObjectCollection homeContent = QueryServiceHelper.query("ocolmm_homecontent", "id", filter.toArray(),
                "id desc", 1);
        if (homeContent.size() > 0){
            id = homeContent.get(0).getLong("id");
        }
        return id;
    }

    /**
     * 获取闪屏广告，取分录
     * @param homeContentId
     * @return
     */
    public DynamicObjectCollection getFlashAds(long homeContentId){
        // Both bounds are strict and each creates its own new Date, so an entry that starts or
        // ends at exactly the current moment is excluded. The filter acts on entry rows, giving
        // one result row for each active flash entry.
        QFilter filter = new QFilter("ocolmm_homeflashadentry.fadbegindate", "<", new Date());
        filter.and(new QFilter("ocolmm_homeflashadentry.fadenddate", ">", new Date()));
        filter.and(new QFilter("id", "=", homeContentId));
        // The aliases adId and sort rename the entry fields in the returned rows.
        return QueryServiceHelper.query("ocolmm_homecontent",
                "billno,ocolmm_homeflashadentry.flashadid adId,ocolmm_homeflashadentry.fadsort sort",
                filter.toArray());
    }

    /**
     * 获取轮播广告，取分录
     * @param homeContentId
     * @return
     */
    public DynamicObjectCollection getLmAds(long homeContentId){
        // Same strict time window as getFlashAds, applied to the carousel entry dates.
        QFilter filter = new QFilter("ocolmm_homelmentry.lmBeginDate", "<", new Date());
        filter.and(new QFilter("ocolmm_homelmentry.lmEndDate", ">", new Date()));
        filter.and(new QFilter("id", "=", homeContentId));
        return QueryServiceHelper.query("ocolmm_homecontent",
                "billno,ocolmm_homelmentry.lmid lmId,ocolmm_homelmentry.lmbegindate lmbegindate,ocolmm_homelmentry.lmenddate lmenddate,ocolmm_homelmentry.lmsort sort",
                filter.toArray());
    }

    /**
     * 获取定制广告，取分录
     * @param homeContentId
     * @return
     */
    public DynamicObjectCollection getCustomAds(long homeContentId){
        QFilter filter = new QFilter("ocolmm_homecustomadentry.custadbegindate", "<", new Date());
        filter.and(new QFilter("ocolmm_homecustomadentry.custadenddate", ">", new Date()));
        filter.and(new QFilter("id", "=", homeContentId));
        // Selecting through the nested subentry gives one row per sub-entry of each active custom
        // entry, with the parent's templateType and sort repeated on each.
        return QueryServiceHelper.query("ocolmm_homecontent",
                "id,billno,ocolmm_homecustomadentry.templateType templateType,ocolmm_homecustomadentry.custadsort sort,"
                        + "ocolmm_homecustomadentry.ocolmm_homecustomadsubent.custadsubsort subSort,ocolmm_homecustomadentry.ocolmm_homecustomadsubent.customadid adId",
                filter.toArray());
    }

    /**
     * 获取楼层id,从分录获取，过滤时间戳
     * @param homeContentId
     * @return
     */
    public DynamicObjectCollection getFloorAds(long homeContentId){
        QFilter filter = new QFilter("ocolmm_homefloorentry.flrbegindate", "<", new Date());
        filter.and(new QFilter("ocolmm_homefloorentry.flrenddate", ">", new Date()));
        filter.and(new QFilter("id", "=", homeContentId));
        // Returns only floorId and sort, with no billno, unlike the other entry queries.
        return QueryServiceHelper.query("ocolmm_homecontent",
                "ocolmm_homefloorentry.floorid floorId,ocolmm_homefloorentry.flrsort sort", filter.toArray());
    }

    /**
     * 根据id查询广告父表的单据体信息
     * @param lstId
     * @return
     */
    public List<ExtDynamicObject> getAds(List<Long> lstId){
        // An in filter on the given ids, further limited to status C and enable 1.
        QFilter filter = new QFilter("id", "in", lstId);
        filter.and(new QFilter("status", "=", "C"));
        filter.and(new QFilter("enable", "=", "1"));
        DynamicObjectCollection colAd = QueryServiceHelper.query("ocolmm_homelm",
                "id,number,name,useorg,channelId,terminalType,adType,adImg,url", filter.toArray());
        List<ExtDynamicObject> lstAd = new ArrayList<>();
        for (DynamicObject data : colAd){
            ExtDynamicObject exData = new ExtDynamicObject();
            // id is stored as a String here, while getFloors stores floorId as a long.
            exData.put("id", data.getString("id"));
            exData.put("name", data.getString("name"));
            exData.put("adImg", data.getString("adImg"));
            exData.put("url", data.getString("url"));
            lstAd.add(exData);
        }
        return lstAd;
    }

    /**
     * 查询楼层信息
     * @param lstId
     * @return
     */
    public List<ExtDynamicObject> getFloors(List<Long> lstId){
        QFilter filter = new QFilter("id", "in", lstId);
        // Status and enable are qualified with the entity name ocolmm_floor here, unlike in
        // getAds.
        filter.and(new QFilter("ocolmm_floor.status", "=", "C"));
        filter.and(new QFilter("ocolmm_floor.enable", "=", "1"));
        DynamicObjectCollection colAd = QueryServiceHelper.query("ocolmm_floor",
                "id,name,number,channelId,useorg,categoryId,terminalType,url,adImg,link", filter.toArray());
        List<ExtDynamicObject> lstAd = new ArrayList<>();
        for (DynamicObject data : colAd){
            ExtDynamicObject exData = new ExtDynamicObject();
            // floorId is kept as a long and categoryId as a String.
            exData.put("floorId", data.getLong("id"));
            exData.put("name", data.getString("name"));
            exData.put("number", data.getString("number"));
            exData.put("categoryId", data.getString("categoryId"));

            exData.put("url", data.getString("url"));
            exData.put("adImg", data.getString("adImg"));
            exData.put("link", data.getString("link"));

            lstAd.add(exData);
        }
        return lstAd;
    }

    /**
     * 查询楼层的商品信息
     * @param lstId
     * @return
     */
    public List<ExtDynamicObject> getFloorItems(List<Long> lstId){
        QFilter filter = new QFilter("id", "in", lstId);
        // Gives one row per floor entry line, carrying the parent floor id; no status or enable
        // filter is applied here.
        DynamicObjectCollection colFloorItemEntry = QueryServiceHelper.query("ocolmm_floor",
                 "id,ocolmm_floorentry.itemid itemId,ocolmm_floorentry.sort sort", filter.toArray());
        List<ExtDynamicObject> lstFloorItemEntry = new ArrayList<>();
        for (DynamicObject data : colFloorItemEntry){
            // Rows whose itemId is 0 or negative are skipped, so only entries that point at an
            // item are returned.
            if (data.getLong("itemId") > 0){
                ExtDynamicObject exData = new ExtDynamicObject();
                exData.put("floorId", data.getLong("id"));
                // itemId is returned as a String, while floorId stays a long and sort an int.
                exData.put("itemId", data.getString("itemId"));
                exData.put("sort", data.getInt("sort"));
                lstFloorItemEntry.add(exData);
            }
        }
        return lstFloorItemEntry;
    }

}
