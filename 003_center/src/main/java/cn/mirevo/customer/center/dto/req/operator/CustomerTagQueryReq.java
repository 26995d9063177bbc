/*
 * Holds a merchant's customer-tag query, filled through Lombok setters and checked by validate,
 * which throws IllegalArgumentException when a required field is missing.
 */
package cn.mirevo.customer.center.dto.req.operator;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

@Data
@NoArgsConstructor
public class CustomerTagQueryReq implements Serializable {
    /**
     * 商户ID
     */
    private Long bizId;

    /**
     * 产品线ID
     */
    private String productLineId;

    /**
     * 员工ID到企微账号的映射
     */
    private Map<Long, String> userId2WeworkUserNumMap;

    /**
     * Only the outer list must be non-empty; an inner list may itself be empty.
     */
    private List<List<String>> tagGroups;

    /**
     * The three checks run in order and stop at the first failure; productLineId is left
     * unchecked.
     */
    public void validate() {
        Preconditions.checkArgument(Objects.nonNull(bizId), "bizId can not be null or empty");
        Preconditions.checkArgument(MapUtils.isNotEmpty(userId2WeworkUserNumMap), "userId2WeworkUserNumMap can not be null or empty");
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(tagGroups), "tagGroups can not be null or empty");
    }
}
