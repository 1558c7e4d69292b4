/*
 * Static facade for home page content: each method forwards to one shared IndexProcessor.
 * getHomeContentId turns a channel into the home content id that the four entry queries for flash,
 * carousel, custom and floor ads take as input. The id lists for getAds, getFloors and
 * getFloorItems are gathered by the caller.
 */
package kd.occ.ocolsm.business.index;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.occ.ocepfp.common.entity.ExtDynamicObject;

public class IndexHelper{

    private static final IndexProcessor processer = new IndexProcessor();

    /**
     * 获取首页内容id，主要用于查询广告使用
     * @param channelId
     * @return
     */
    public static long getHomeContentId(long channelId){
        // A result of -1 means no home content row matched. Passing it to the entry queries makes
        // them filter on id -1.
        return processer.getHomeContentId(channelId);
    }

    /**
     * 获取闪屏广告，取分录
     * @param homeContentId
     * @return
     */
    public static DynamicObjectCollection getFlashAds(long homeContentId){
        return processer.getFlashAds(homeContentId);
    }

    /**
     * 获取轮播广告，取分录
     * @param homeContentId
     * @return
     */
    public static DynamicObjectCollection getLmAds(long homeContentId){
        return processer.getLmAds(homeContentId);
    }

    /**
     * 获取定制广告，取分录
     * @param homeContentId
     * @return
     */
    public static DynamicObjectCollection getCustomAds(long homeContentId){
        return processer.getCustomAds(homeContentId);
    }

    /**
     * 获取楼层id,从分录获取，过滤时间戳
     * @param homeContentId
     * @return
     */
    public static DynamicObjectCollection getFloorAds(long homeContentId){
        return processer.getFloorAds(homeContentId);
    }

    /**
     * 根据id查询广告父表的单据体信息
     * @param lstId
     * @return
     */
    public static List<ExtDynamicObject> getAds(List<Long> lstId){
        return processer.getAds(lstId);
    }

    /**
     * 查询楼层信息
     * @param lstId
     * @return
     */
    public static List<ExtDynamicObject> getFloors(List<Long> lstId){
        return processer.getFloors(lstId);
    }

    /**
     * 查询楼层的商品信息
     * @param lstId
     * @return
     */
    public static List<ExtDynamicObject> getFloorItems(List<Long> lstId){
        return processer.getFloorItems(lstId);
    }

}
