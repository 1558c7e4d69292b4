// Stand-in for the sibling application ocbase: a request to the ocdbd UserService.
package kd.occ.ocbase.common.pojo.dto.member.user;

public class QueryDefaultAddressDTO {
    private Long userId;
    private Boolean queryAll;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Boolean getQueryAll() {
        return queryAll;
    }

    public void setQueryAll(Boolean queryAll) {
        this.queryAll = queryAll;
    }
}
