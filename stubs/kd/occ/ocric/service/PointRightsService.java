// Stand-in for a remote service (ocric PointRightsService): members' point savings, from the platform stand-in's store.
package kd.occ.ocric.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class PointRightsService {

    /**
     * Answers code "0" and, in data, {pointTypeId, availableQty} for each of the member's
     * ocric_pointsaving rows whose type is in pointTypeIdList (all of them when it is empty).
     */
    public JSONObject queryPointSavingByMemberId(JSONObject param) {
        QFilter filter = new QFilter("memberid", "=", param.getLong("memberId"));
        JSONArray pointTypeIds = param.getJSONArray("pointTypeIdList");
        if (pointTypeIds != null && !pointTypeIds.isEmpty()) {
            filter.and("pointtypeid", "in", pointTypeIds);
        }
        JSONArray savings = new JSONArray();
        for (DynamicObject row : QueryServiceHelper.query("ocric_pointsaving", "pointtypeid,availableqty", filter.toArray())) {
            JSONObject saving = new JSONObject();
            saving.put("pointTypeId", row.getLong("pointtypeid"));
            saving.put("availableQty", row.getBigDecimal("availableqty"));
            savings.add(saving);
        }
        JSONObject result = new JSONObject();
        result.put("code", "0");
        result.put("data", savings);
        return result;
    }
}
