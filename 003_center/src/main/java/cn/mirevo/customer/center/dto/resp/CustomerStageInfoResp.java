/*
 * Serializable Lombok @Data response holding a customer's stage id and description, status,
 * configured final stage id, and a stage reason with its id.
 */
package cn.mirevo.customer.center.dto.resp;

import lombok.Data;

import java.io.Serializable;

// 客户阶段信息返回值
@Data
public class CustomerStageInfoResp implements Serializable {
    /**
     * 阶段ID
     */
    private Long stageId;
    /**
     * 客户阶段描述
     */
    private String remark;

    /**
     * 客户状态
     */
    private Integer status;

    /**
     * 目标阶段id [最终阶段配置]
     */
    private Long finalStageId;


    /**
     * 带出阶段备注
     */
    private String stageReason;


    /**
     * Id matching the stageReason text; nothing in this class keeps the two consistent.
     */
    private Long stageReasonId;
}
