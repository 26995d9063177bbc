package cn.mirevo.customer.center.dto.req;

import java.io.Serializable;

import lombok.Data;

/**
 * 审批人待办查询：审批人的企微账号与其收到的退款单
 */
@Data
public class ApprovalReq implements Serializable {

    /**
     * 审批人企微账号
     */
    private String weworkUserNum;

    /**
     * 退款单 num
     */
    private String refundOrderNum;
}
