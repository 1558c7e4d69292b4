/*
 * Static entry points for article lookups: each call goes to one shared ArticleProcessor instance,
 * which keeps no fields, and its result comes back unchanged.
 */
package kd.occ.ocolsm.business.article;

import kd.bos.dataentity.entity.DynamicObject;

public class ArticleHelper{

    private static final ArticleProcessor processer = new ArticleProcessor();

    /**
     * 查询新闻内容
     * @param billNo
     * @return
     */
    public static DynamicObject getNews(String billNo){
        return processer.getNews(billNo);
    }

    /**
     * 查询帮助中心内容
     * @param billNo
     * @return
     */
    public static DynamicObject getHelp(String billNo){
        return processer.getHelp(billNo);
    }
}
