// Stand-in for a remote service (ocdbd UserService): members and their address book, in the platform stand-in's store.
package kd.occ.ocdbd.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocbase.common.pojo.dto.member.user.AddAddressDTO;
import kd.occ.ocbase.common.pojo.dto.member.user.DeleteAddressByIdDTO;
import kd.occ.ocbase.common.pojo.dto.member.user.QueryAddressByIdDTO;
import kd.occ.ocbase.common.pojo.dto.member.user.QueryAddressListDTO;
import kd.occ.ocbase.common.pojo.dto.member.user.QueryDefaultAddressDTO;
import kd.occ.ocbase.common.pojo.dto.member.user.QueryUserByIdDTO;
import kd.occ.ocbase.common.pojo.dto.member.user.UpdateAddressDTO;

/**
 * Members are ocdbd_channeluser rows, addresses ocdbd_useraddress rows. Answers {code, msg, data}:
 * code "0" on success, "1" with a message for an unknown user, another member's or an unknown
 * address, or an address without contact, phone or detailed address.
 */
public class UserService {
    private static final String ADDRESS = "ocdbd_useraddress";
    private static final String[] ADDRESS_FIELDS = {"id", "userid", "addresstypeid", "contact", "phone", "countryid",
            "provinceid", "cityid", "districtid", "detailedaddress", "isdefault"};

    public JSONObject queryAddressList(QueryAddressListDTO dto) {
        if (user(dto.getUserId()) == null) {
            return result("1", "用户不存在", null);
        }
        JSONArray addresses = new JSONArray();
        for (DynamicObject address : addressesOf(dto.getUserId())) {
            addresses.add(toJson(address));
        }
        return result("0", "", addresses);
    }

    public JSONObject queryAddressById(QueryAddressByIdDTO dto) {
        DynamicObject address = address(dto.getUserId(), dto.getAddressId());
        return address == null ? result("1", "地址不存在", null) : result("0", "", toJson(address));
    }

    public JSONObject addAddress(AddAddressDTO dto) {
        if (user(dto.getUserId()) == null) {
            return result("1", "用户不存在", null);
        }
        return store(BusinessDataServiceHelper.newDynamicObject(ADDRESS), dto);
    }

    public JSONObject updateAddress(UpdateAddressDTO dto) {
        DynamicObject address = address(dto.getUserId(), dto.getAddressId());
        return address == null ? result("1", "地址不存在", null) : store(address, dto);
    }

    public JSONObject deleteAddressById(DeleteAddressByIdDTO dto) {
        if (address(dto.getUserId(), dto.getAddressId()) == null) {
            return result("1", "地址不存在", null);
        }
        DeleteServiceHelper.delete(ADDRESS, new QFilter("id", "=", dto.getAddressId()).toArray());
        return result("0", "", null);
    }

    /**
     * The member's default address; with queryAll, the first address when none is default.
     */
    public JSONObject queryDefaultAddressByUserId(QueryDefaultAddressDTO dto) {
        if (user(dto.getUserId()) == null) {
            return result("1", "用户不存在", null);
        }
        DynamicObject[] addresses = addressesOf(dto.getUserId());
        for (DynamicObject address : addresses) {
            if (address.getBoolean("isdefault")) {
                return result("0", "", toJson(address));
            }
        }
        boolean queryAll = Boolean.TRUE.equals(dto.getQueryAll()) && addresses.length > 0;
        return result("0", "", queryAll ? toJson(addresses[0]) : null);
    }

    public JSONObject queryUserById(QueryUserByIdDTO dto) {
        DynamicObject user = user(dto.getUserId());
        if (user == null) {
            return result("1", "用户不存在", null);
        }
        JSONObject data = new JSONObject();
        data.put("id", user.getPkValue());
        data.put("name", user.getString("name"));
        return result("0", "", data);
    }

    private JSONObject store(DynamicObject address, AddAddressDTO dto) {
        if (isEmpty(dto.getContact()) || isEmpty(dto.getPhone()) || isEmpty(dto.getDetailedAddress())) {
            return result("1", "联系人、电话和详细地址不能为空", null);
        }
        boolean isDefault = Boolean.TRUE.equals(dto.getDefaultAddress());
        address.set("userid", dto.getUserId());
        address.set("addresstypeid", dto.getAddressTypeId());
        address.set("contact", dto.getContact());
        address.set("phone", dto.getPhone());
        address.set("countryid", dto.getCountryId());
        address.set("provinceid", dto.getProvinceId());
        address.set("cityid", dto.getCityId());
        address.set("districtid", dto.getDistrictId());
        address.set("detailedaddress", dto.getDetailedAddress());
        address.set("isdefault", isDefault);
        if (isDefault) {
            for (DynamicObject other : addressesOf(dto.getUserId())) {
                if (other.getBoolean("isdefault") && other.getLong("id") != address.getLong("id")) {
                    other.set("isdefault", false);
                    SaveServiceHelper.save(new DynamicObject[]{other});
                }
            }
        }
        SaveServiceHelper.save(new DynamicObject[]{address});
        return result("0", "", toJson(address));
    }

    private static DynamicObject user(Long userId) {
        return userId == null ? null : BusinessDataServiceHelper.loadSingle(userId, "ocdbd_channeluser");
    }

    private static DynamicObject[] addressesOf(Long userId) {
        return BusinessDataServiceHelper.load(ADDRESS, "id", new QFilter("userid", "=", userId).toArray());
    }

    private static DynamicObject address(Long userId, Long addressId) {
        QFilter filter = new QFilter("id", "=", addressId).and("userid", "=", userId);
        return BusinessDataServiceHelper.loadSingle(ADDRESS, "id", filter.toArray());
    }

    private static JSONObject toJson(DynamicObject address) {
        JSONObject json = new JSONObject();
        for (String field : ADDRESS_FIELDS) {
            json.put(field, address.get(field));
        }
        return json;
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static JSONObject result(String code, String msg, Object data) {
        JSONObject result = new JSONObject();
        result.put("code", code);
        result.put("msg", msg);
        result.put("data", data);
        return result;
    }
}
