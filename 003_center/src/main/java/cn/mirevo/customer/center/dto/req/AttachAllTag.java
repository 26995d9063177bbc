/*
 * Request naming a set of tag ids to attach for one customer. validate() checks required fields
 * inherited from BaseReq before the request is used.
 */
package cn.mirevo.customer.center.dto.req;

import com.google.common.base.Preconditions;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;

/**
 * Equality and toString also include BaseReq's fields through callSuper.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class AttachAllTag extends BaseReq {
    /**
     * 标签id集合
     */
    private List<String> allTagIds;

    /**
     * Each check throws IllegalArgumentException with its message, stopping at the first failure.
     * A blank customerNum or source, such as "" or "  ", fails just like null.
     */
    public void validate() {
        Preconditions.checkArgument(bizId != null, "bizId不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(customerNum), "customerNum不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(source), "source不能为空");
    }
}
