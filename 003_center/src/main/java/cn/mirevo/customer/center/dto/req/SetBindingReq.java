/*
 * Sets or removes one customer's binding, on BaseReq's bizId, customerNum and source.
 */
package cn.mirevo.customer.center.dto.req;

import com.google.common.base.Preconditions;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;

/**
 * 设置客户绑定
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class SetBindingReq extends BaseReq {

    /**
     * 解绑标志 1:解绑
     */
    private Integer isDeleted;
    /**
     * 解绑时间
     */
    private Date deleteTime;

    /**
     * Throws IllegalArgumentException at the first missing value: bizId, then blank customerNum,
     * then blank source. isDeleted and deleteTime are unchecked, so a null isDeleted passes.
     */
    public void validate() {
        Preconditions.checkArgument(bizId != null, "bizId不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(customerNum), "customerNum不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(source), "source不能为空");
    }
}
