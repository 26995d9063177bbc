/*
 * Carries a merchant's customer-stage query: a caller fills the fields through Lombok setters,
 * then calls validate, which throws Guava's IllegalArgumentException on the first failing check.
 */
package cn.mirevo.customer.center.dto.req.operator;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

@Data
@NoArgsConstructor
public class CustomerStageQueryReq implements Serializable {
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
    private Map<Long, String> userIdWeworkUserNumMap;

    /**
     * Must hold at least one ID; validate rejects both null and empty sets.
     */
    private Set<Long> stageIds;

    private Long firstStageId;

    /**
     * Checks run in order and stop at the first failure; productLineId is never checked, so it may
     * stay null.
     */
    public void validate() {
        Preconditions.checkArgument(Objects.nonNull(bizId), "bizId can not be null or empty");
        Preconditions.checkArgument(Objects.nonNull(firstStageId), "firstStageId can not be null or empty");
        Preconditions.checkArgument(MapUtils.isNotEmpty(userIdWeworkUserNumMap), "weworkUserNums can not be null or empty");
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(stageIds), "stageIds can not be null or empty");
    }
}
