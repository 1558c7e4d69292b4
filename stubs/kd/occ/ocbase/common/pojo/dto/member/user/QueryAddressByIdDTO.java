// Stand-in for the sibling application ocbase: a request to the ocdbd UserService.
package kd.occ.ocbase.common.pojo.dto.member.user;

public class QueryAddressByIdDTO {
    private Long userId;
    private Long addressId;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getAddressId() {
        return addressId;
    }

    public void setAddressId(Long addressId) {
        this.addressId = addressId;
    }
}
