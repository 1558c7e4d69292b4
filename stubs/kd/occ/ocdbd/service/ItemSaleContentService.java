// Stand-in for a remote service (ocdbd ItemSaleContentService): a channel's items on sale, from the platform stand-in's store.
package kd.occ.ocdbd.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ItemSaleContentService {

    /**
     * Answers code "0000" and, in data, one object for each requested (itemIds[i], auxptyIds[i])
     * pair that the entity has for the channel: itemid, auxptyid, spuid, itemname, weight,
     * freightType, memberprice, and each path of the appendFields JSON map under its alias.
     */
    public JSONObject queryItemDetails(String entityName, String channelId, String[] itemIds, String[] auxptyIds, String appendFields) {
        Map<String, String> columns = new LinkedHashMap<>();
        columns.put("itemid", "itemid");
        columns.put("auxptyid", "auxptyid");
        columns.put("spuid", "spuid");
        columns.put("itemname", "itemid.name");
        columns.put("weight", "itemid.weight");
        columns.put("freightType", "itemid.freighttype");
        columns.put("memberprice", "price");
        JSON.parseObject(appendFields).forEach((path, alias) -> columns.put(alias.toString(), path));
        String fields = columns.entrySet().stream().map(c -> c.getValue() + " " + c.getKey()).collect(Collectors.joining(","));
        JSONArray items = new JSONArray();
        for (int i = 0; i < itemIds.length; i++) {
            QFilter filter = new QFilter("channelid", "=", channelId).and("itemid", "=", itemIds[i]).and("auxptyid", "=", auxptyIds[i]);
            DynamicObject row = QueryServiceHelper.queryOne(entityName, fields, filter.toArray());
            if (row != null) {
                JSONObject item = new JSONObject();
                columns.keySet().forEach(alias -> item.put(alias, row.get(alias)));
                items.add(item);
            }
        }
        JSONObject result = new JSONObject();
        result.put("code", "0000");
        result.put("data", items);
        return result;
    }
}
