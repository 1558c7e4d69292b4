/*
 * Looks up a single row of ocolmm_article by bill number, limited to status value C, and returns
 * only its title and content tag fields. The news and help lookups build the same filter and
 * select the same fields.
 */
package kd.occ.ocolsm.business.article;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ArticleProcessor{

    /**
     * 查询新闻内容
     * @param billNo
     * @return
     */
    public DynamicObject getNews(String billNo){
        QFilter filter = new QFilter("billNo","=",billNo);
        // Rows with any other status value are excluded, so an existing bill number can still
        // yield no row.
        filter.and(new QFilter("billstatus","=","C"));
        return QueryServiceHelper.queryOne("ocolmm_article","articletitle,articlecontent_tag",filter.toArray());
    }

    /**
     * 查询帮助中心内容
     * @param billNo
     * @return
     */
    public DynamicObject getHelp(String billNo){
        QFilter filter = new QFilter("billNo","=",billNo);
        filter.and(new QFilter("billstatus","=","C"));
        return QueryServiceHelper.queryOne("ocolmm_article","articletitle,articlecontent_tag",filter.toArray());
    }

}
