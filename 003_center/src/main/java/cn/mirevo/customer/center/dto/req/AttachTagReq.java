/*
 * Request body for adding and removing a customer's tags, on top of the shared customer context it
 * inherits from the base request.
 */
package cn.mirevo.customer.center.dto.req;

import com.google.common.base.Preconditions;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;

/**
 * 标签修改请求入参
 *
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class AttachTagReq extends BaseReq {
    private List<String> addTagIds;
    private List<String> removeTagIds;


    /**
     * Throws IllegalArgumentException on a null bizId or a blank customerNum or source; the two
     * tag lists are not checked.
     */
    public void validate() {
        Preconditions.checkArgument(bizId != null, "bizId不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(customerNum), "customerNum不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(source), "source不能为空");
    }
}
