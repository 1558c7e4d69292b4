// Stand-in for the sibling application ocepfp: administrative divisions (bd_admindivision).
package kd.occ.ocepfp.core.service.admindivision;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class AdminDivisionProcessor {

    /**
     * The division's row, then each parent's up the parent chain; empty for an unknown id.
     */
    public List<DynamicObject> getParentDivisionList(long divisionId) {
        List<DynamicObject> divisions = new ArrayList<>();
        DynamicObject division = BusinessDataServiceHelper.loadSingle(divisionId, "bd_admindivision");
        while (division != null) {
            divisions.add(division);
            long parentId = division.getLong("parent");
            division = parentId == 0 ? null : BusinessDataServiceHelper.loadSingle(parentId, "bd_admindivision");
        }
        return divisions;
    }
}
