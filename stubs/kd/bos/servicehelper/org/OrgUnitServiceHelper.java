// Stand-in for the platform (kd.bos): the company an organization belongs to.
package kd.bos.servicehelper.org;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class OrgUnitServiceHelper {

    /**
     * "id" is the bos_org row's company, or the org itself when it names none.
     */
    public static Map<String, Object> getCompanyByOrg(Long orgId, boolean includeSelf, boolean onlyCompany) {
        DynamicObject org = QueryServiceHelper.queryOne("bos_org", "company", new QFilter("id", "=", orgId).toArray());
        long companyId = org == null ? 0 : org.getLong("company");
        Map<String, Object> company = new HashMap<>();
        company.put("id", companyId == 0 ? orgId : companyId);
        return company;
    }
}
