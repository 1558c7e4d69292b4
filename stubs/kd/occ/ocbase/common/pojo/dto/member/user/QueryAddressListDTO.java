// Stand-in for the sibling application ocbase: a request to the ocdbd UserService.
package kd.occ.ocbase.common.pojo.dto.member.user;

public class QueryAddressListDTO {
    private Long userId;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
