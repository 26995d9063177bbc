/*
 * Base for batch requests, where each subclass fixes the item type T and shares one validation of
 * the common fields.
 */
package cn.mirevo.customer.center.dto.req;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * A batch request: one bizId and source for every item in list.
 */
@Data
public abstract class BaseBatchReq<T> implements Serializable {

    protected Long bizId;
    protected String source;
    protected List<T> list;

    /**
     * Throws IllegalArgumentException at the first failing check, in order: null bizId, blank
     * source, then null or empty list. The items themselves are not checked.
     */
    public void validate() {
        Preconditions.checkArgument(bizId != null, "bizId不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(source), "source不能为空");
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(list), "list不能为空");
    }
}
