/*
 * Maps one approver's decision on a refund. Lombok @Data supplies accessors only, and the database
 * assigns id on insert. Each row carries both orderNo and refundNum, so records can be found by
 * order or by refund without a join.
 */
package cn.mirevo.customer.center.dal.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

import javax.persistence.Column;

import lombok.Data;

/**
 * 退款审批记录：一张退款单（refund_num）每发起一次审批，每个审批人一条
 */
@Data
@TableName("refund_approval_record")
public class RefundApprovalRecord {

    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    @Column(name = "biz_id")
    private Long bizId;

    @Column(name = "order_no")
    private String orderNo;

    /**
     * 退款单 num
     */
    @Column(name = "refund_num")
    private String refundNum;

    /**
     * 审批人
     */
    @Column(name = "user_id")
    private Long userId;

    /**
     * The approver's WeWork number, kept beside userId as in the binding and stage tables.
     */
    @Column(name = "wework_user_num")
    private String weworkUserNum;

    /**
     * {@link cn.mirevo.customer.center.enums.ApprovalStatus}
     */
    @Column(name = "approval_status")
    private Integer approvalStatus;

    @Column(name = "create_by")
    private Long createBy;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_by")
    private Long updateBy;

    @Column(name = "update_time")
    private Date updateTime;
}
