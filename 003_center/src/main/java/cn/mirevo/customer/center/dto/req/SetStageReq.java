/*
 * Carries a request to set a customer's stage, with optional remark, status, final stage and
 * reason; validate checks only the fields inherited from BaseReq.
 */
package cn.mirevo.customer.center.dto.req;

import com.google.common.base.Preconditions;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;

/**
 * 设置阶段请求参数
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class SetStageReq extends BaseReq {
    /**
     * 阶段id
     */
    private Long stageId;

    /**
     * 说明
     */
    private String remark;

    /**
     * 状态
     */
    private Integer status;

    /**
     * 最终阶段id
     */
    private Long finalStageId;

    /**
     * 阶段原因
     */
    private String stageReason;

    /**
     * 阶段原因Id
     */
    private Long stageReasonId;

    /**
     * Throws IllegalArgumentException at the first failed check, in order bizId, customerNum,
     * source; stageId and status are not checked, so they may be null after it passes.
     */
    public void validate() {
        Preconditions.checkArgument(bizId != null, "bizId不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(customerNum), "customerNum不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(source), "source不能为空");
    }
}
