/*
 * Request to set a customer's stage within a product line, with an optional remark, status, final
 * stage, and a reason given as text or id.
 */
package cn.mirevo.customer.center.dto.req;

import java.io.Serializable;

import lombok.Data;

/**
 * 客户阶段入参
 *
 */
@Data
public class CustomerStageReq implements Serializable {
    //用户ID
    private Long userId;
    // 员工编号
    private String weworkUserNum;
    //客户编号
    private String customerNum;
    //产品线ID
    private String productLineId;
    //阶段ID
    private Long stageId;

    private String remark;

    private Integer status;

    private Long finalStageId;

    private String stageReason;

    private Long stageReasonId;

}
