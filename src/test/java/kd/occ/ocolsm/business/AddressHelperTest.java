/*
 * Checks the member address book in AddressHelper: adding, changing and deleting addresses,
 * choosing the default one, and building an administrative division's full id path and name. Each
 * test saves its own member or divisions and reads results from the JSON that AddressHelper
 * returns.
 */
package kd.occ.ocolsm.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import kd.occ.ocepfp.common.entity.ExtDynamicObject;
import kd.occ.ocolsm.business.member.AddressHelper;

public class AddressHelperTest extends StoreTestBase {

    /**
     * Builds address input with a fixed phone, city 21 and street; only the contact and the
     * default flag vary.
     */
    private static ExtDynamicObject address(String linkman, boolean isDefault) {
        return ext("linkman", linkman, "linkphone", "13800000000", "cityid", 21L, "address", "人民路 1 号", "isdefaultaddr", isDefault);
    }

    @Test
    public void addressBookIsAddedChangedAndDeleted() {
        long member = save("ocdbd_channeluser", "name", "张三");
        long first = AddressHelper.addAddress(member, address("张三", true)).getJSONObject("data").getLongValue("id");
        // Both addresses are added as default; the change and the deletion below pick them by
        // these ids.
        long second = AddressHelper.addAddress(member, address("李四", true)).getJSONObject("data").getLongValue("id");

        ExtDynamicObject change = address("王五", false);
        // addressid selects the address to change; the input key linkman comes back as contact.
        change.put("addressid", second);
        assertEquals("0", AddressHelper.updateAddress(member, change).getString("code"));
        assertEquals("0", AddressHelper.deleteAddress(member, first).getString("code"));
        JSONArray addresses = AddressHelper.getAddresses(member).getJSONArray("data");
        assertEquals(1, addresses.size());
        assertEquals("王五", addresses.getJSONObject(0).getString("contact"));
    }

    @Test
    public void defaultAddressFallsBackToTheFirst() {
        long member = save("ocdbd_channeluser", "name", "张三");
        AddressHelper.addAddress(member, address("甲", false));
        AddressHelper.addAddress(member, address("乙", false));
        // With no address marked default, the first one added is returned.
        assertEquals("甲", AddressHelper.getDefalutAddress(member).getJSONObject("data").getString("contact"));
        AddressHelper.addAddress(member, address("丙", true));
        JSONObject found = AddressHelper.getDefalutAddress(member).getJSONObject("data");
        assertEquals("丙", found.getString("contact"));
        assertTrue(found.getBoolean("isdefault"));
    }

    @Test
    public void fullDivisionJoinsTheLongNumberAndAnUnknownIdGivesNothing() {
        long country = save("bd_admindivision", "longnumber", "01", "fullname", "中国");
        long province = save("bd_admindivision", "longnumber", "01.002", "fullname", "中国_广东", "parent", country, "country", country);
        // fullids takes each dot-separated part of the city's long number as a number, so
        // 01.002.0003 gives 1_2_3; the country id comes from the country field.
        long city = save("bd_admindivision", "longnumber", "01.002.0003", "fullname", "中国_广东_广州", "parent", province, "country", country);
        ExtDynamicObject division = AddressHelper.getFullDivision(city);
        assertEquals("1_2_3", division.getString("fullids"));
        assertEquals("中国_广东_广州", division.getString("fullname"));
        assertEquals(String.valueOf(country), division.getString("countryid"));
        // An id with no division gives an empty object, not null.
        assertTrue(AddressHelper.getFullDivision(424242L).isEmpty());
    }
}
