/*
 * Builds a request DTO for each member address operation and sends it to the ocdbd app's
 * UserService through DispatchServiceHelper.invokeBizService, then returns the reply cast to a
 * JSONObject. Every request carries the member id as the user id, so the remote service scopes
 * queries, updates and deletes to that member. getFullDivision is the one local method: it reads a
 * division's parent chain and packs the division's own path into a flat object.
 */
package kd.occ.ocolsm.business.member;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.occ.ocbase.common.pojo.dto.member.user.AddAddressDTO;
import kd.occ.ocbase.common.pojo.dto.member.user.DeleteAddressByIdDTO;
import kd.occ.ocbase.common.pojo.dto.member.user.QueryAddressByIdDTO;
import kd.occ.ocbase.common.pojo.dto.member.user.QueryAddressListDTO;
import kd.occ.ocbase.common.pojo.dto.member.user.QueryDefaultAddressDTO;
import kd.occ.ocbase.common.pojo.dto.member.user.UpdateAddressDTO;
import kd.occ.ocepfp.common.entity.ExtDynamicObject;
import kd.occ.ocepfp.core.service.admindivision.AdminDivisionProcessor;

/**
 * 地址服务
 */
public class AddressProcessor {

	/**
	 * 获取有效的地址列表
	 */
	public JSONObject getAddresses(Long memberId){
		//获取地址列表
		JSONObject returnData = null;
		QueryAddressListDTO dto = new QueryAddressListDTO();
		dto.setUserId(memberId);
        // The reply is returned without checking its code or content, so callers must inspect the
        // service result themselves.
        returnData = (JSONObject) DispatchServiceHelper.invokeBizService("occ", "ocdbd", "UserService",
                "queryAddressList", new Object[]{dto});
        return returnData;
	}
	
	/**
	 * 根据id获取地址
	 */
	public JSONObject getAddress(long memberId,long addressId){
		JSONObject returnData = null;
		QueryAddressByIdDTO dto = new QueryAddressByIdDTO();
		dto.setUserId(memberId);
		dto.setAddressId(addressId);
		returnData=(JSONObject) DispatchServiceHelper.invokeBizService("occ", "ocdbd", "UserService",
                "queryAddressById", new Object[]{dto});
		return returnData;
	}
	
	/**
	 * 添加通讯地址
	 */
	public JSONObject addAddress(Long memberId, ExtDynamicObject address){
		AddAddressDTO dto = new AddAddressDTO();
		dto.setUserId(memberId);
		// New addresses are always sent with this fixed address type id, while updateAddress takes
		// the type from the input's "addrtypeid" field.
		dto.setAddressTypeId(749865059609482240L);
		// The input object must use these field names: linkman, linkphone, countryid, provinceid,
		// cityid, districtid, address and isdefaultaddr. updateAddress reads the same names plus
		// addressid and addrtypeid.
		dto.setContact(address.getString("linkman"));
		dto.setPhone(address.getString("linkphone"));
		dto.setCountryId(address.getLong("countryid"));
		dto.setProvinceId(address.getLong("provinceid"));
		dto.setCityId(address.getLong("cityid"));
		dto.setDistrictId(address.getLong("districtid"));		
		dto.setDetailedAddress(address.getString("address"));
		dto.setDefaultAddress(address.getBoolean("isdefaultaddr"));
		JSONObject returnData = null;
        returnData=(JSONObject) DispatchServiceHelper.invokeBizService("occ", "ocdbd", "UserService",
                "addAddress", new Object[]{dto});
		return returnData;
	}
	
	/**
	 * 更新通讯地址
	 */
	public JSONObject updateAddress(Long memberId, ExtDynamicObject address){
		UpdateAddressDTO dto = new UpdateAddressDTO();
		dto.setUserId(memberId);
		// The address to change is identified by "addressid" inside the input object, not by a
		// separate argument as in deleteAddress.
		dto.setAddressId(address.getLong("addressid"));
		dto.setAddressTypeId(address.getLong("addrtypeid"));
		dto.setContact(address.getString("linkman"));
		dto.setPhone(address.getString("linkphone"));
		dto.setCountryId(address.getLong("countryid"));
		dto.setProvinceId(address.getLong("provinceid"));
		dto.setCityId(address.getLong("cityid"));
		dto.setDistrictId(address.getLong("districtid"));		
		dto.setDetailedAddress(address.getString("address"));
		dto.setDefaultAddress(address.getBoolean("isdefaultaddr"));
		JSONObject returnData = null;
        returnData=(JSONObject) DispatchServiceHelper.invokeBizService("occ", "ocdbd", "UserService",
                "updateAddress", new Object[]{dto});
		return returnData;
	}
	
	/**
	 * 删除通讯地址
	 */
	public JSONObject deleteAddress(Long memberId, Long addressId){
		DeleteAddressByIdDTO dto = new DeleteAddressByIdDTO();
		dto.setUserId(memberId);
		dto.setAddressId(addressId);
		return (JSONObject) DispatchServiceHelper.invokeBizService("occ", "ocdbd", "UserService",
                "deleteAddressById", new Object[]{dto});
	}
	
	/**
	 * 获取完整区域
	 */
	public ExtDynamicObject getFullDivision(long divisionId){
		// The list holds the division and its ancestors. The loop keeps only the entry whose id
		// equals divisionId.
		List<DynamicObject> lst = new AdminDivisionProcessor().getParentDivisionList(divisionId);
		DynamicObject region = null;
		for(DynamicObject item : lst) {
			if(item.getLong("id")==divisionId) {
				region = item;
				break;
			}
		}
		ExtDynamicObject extRegion = new ExtDynamicObject();
		String  longnumber="" ;
		String fullname = "";
		// If no entry matches, the method returns an empty ExtDynamicObject rather than null, so
		// callers find no id, fullids or fullname keys.
		if(region!=null) {
			longnumber = region.getString("longnumber");
			fullname = region.getString("fullname");
			// Each dot-separated segment of longnumber is parsed as a long and printed again,
			// which drops leading zeros; for example "001.0002.03" becomes "1_2_3" in fullids. A
			// segment that is not a number makes Long.parseLong throw NumberFormatException.
			String[] numbers = longnumber.split("\\.");
			int length = numbers.length;
			String[] ids = new String[length];
			for (int i = 0; i < length; i++) {
				ids[i] = String.valueOf(Long.parseLong(numbers[i]));
			}
			extRegion.put("id", divisionId);
			extRegion.put("countryid", region.getString("country.id"));
			extRegion.put("fullids", String.join("_", ids));
			extRegion.put("fullname", fullname);
		}
		return extRegion;
	}
	
	/**
	 * 获取用户默认地址
	 */
	public JSONObject getDefalutAddress(long memberId){
		QueryDefaultAddressDTO dto = new QueryDefaultAddressDTO();
		dto.setUserId(memberId);
		// queryAll is set to true on every default-address request; what it changes is decided by
		// the remote service.
		dto.setQueryAll(true);
		return (JSONObject) DispatchServiceHelper.invokeBizService("occ", "ocdbd", "UserService",
                "queryDefaultAddressByUserId", new Object[]{dto});
	}

}
