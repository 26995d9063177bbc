/*
 * Carries a request to set tags on a customer; validate rejects it unless tag ids and the
 * inherited identity fields are present.
 */
package cn.mirevo.customer.center.dto.req;

import com.google.common.base.Preconditions;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class SetTagReq extends BaseReq {
    /**
     * 标签Id数组
     */
    private List<String> tagIds;

    public void validate() {
        Preconditions.checkArgument(bizId != null, "bizId不能为空");
        // Null and empty lists both fail; blank or duplicate ids inside a non-empty list still
        // pass.
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(tagIds), "tagIds不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(customerNum), "customerNum不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(source), "source不能为空");
    }
}
