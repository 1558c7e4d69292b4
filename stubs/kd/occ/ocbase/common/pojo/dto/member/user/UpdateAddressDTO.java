// Stand-in for the sibling application ocbase: a request to the ocdbd UserService.
package kd.occ.ocbase.common.pojo.dto.member.user;

public class UpdateAddressDTO extends AddAddressDTO {
    private Long addressId;

    public Long getAddressId() {
        return addressId;
    }

    public void setAddressId(Long addressId) {
        this.addressId = addressId;
    }
}
