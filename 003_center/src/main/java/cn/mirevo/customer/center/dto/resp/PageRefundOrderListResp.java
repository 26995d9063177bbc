/*
 * Wraps one page of refund order rows together with the library's PageDto paging data. The list
 * and the PageDto are stored and returned by reference. Value equality and the hash cover both
 * fields, so two responses match only when their rows match in the same order and their paging
 * data matches.
 */
package cn.mirevo.customer.center.dto.resp;

import com.syrizo.common.sqlbuilder.dto.PageDto;

import java.io.Serializable;
import java.util.List;

public class PageRefundOrderListResp implements Serializable {

    /**
     * 列表
     */
    private List<RefundOrderListResp> list;

    /**
     * 分页
     */
    private PageDto pageDto;

    public List<RefundOrderListResp> getList() {
        return this.list;
    }

    public PageDto getPageDto() {
        return this.pageDto;
    }

    public void setList(final List<RefundOrderListResp> list) {
        this.list = list;
    }

    public void setPageDto(final PageDto pageDto) {
        this.pageDto = pageDto;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof PageRefundOrderListResp)) {
            return false;
        }
        final PageRefundOrderListResp other = (PageRefundOrderListResp) o;
        if (!other.canEqual(this)) {
            return false;
        }
        final Object this$list = this.getList();
        final Object other$list = other.getList();
        // List.equals compares the elements pairwise in order, so the same rows in a different
        // order are not equal; an empty list is not equal to null.
        if (this$list == null ? other$list != null : !this$list.equals(other$list)) {
            return false;
        }
        final Object this$pageDto = this.getPageDto();
        final Object other$pageDto = other.getPageDto();
        if (this$pageDto == null ? other$pageDto != null : !this$pageDto.equals(other$pageDto)) {
            return false;
        }
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof PageRefundOrderListResp;
    }

    @Override
    public int hashCode() {
        // With both fields null the hash is (1*59+43)*59+43, which is 102*59+43 = 6061.
        final int PRIME = 59;
        int result = 1;
        final Object $list = this.getList();
        result = result * PRIME + ($list == null ? 43 : $list.hashCode());
        final Object $pageDto = this.getPageDto();
        result = result * PRIME + ($pageDto == null ? 43 : $pageDto.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // The list's own toString prints every row, so a large page gives a long string.
        return "PageRefundOrderListResp(list=" + this.getList() + ", pageDto=" + this.getPageDto() + ")";
    }
}
