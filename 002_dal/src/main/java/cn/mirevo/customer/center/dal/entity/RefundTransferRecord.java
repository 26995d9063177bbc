/*
 * Maps the transfer made for a refund that is paid by transfer. Lombok @Data gives accessors only,
 * and the database assigns id on insert. Account name, account and bank are stored as plain text,
 * and attachments holds a JSON list that callers encode and decode themselves.
 */
package cn.mirevo.customer.center.dal.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

import javax.persistence.Column;

import lombok.Data;

/**
 * 转账退款记录：一张转账退款单（refund_num）的转账流水
 */
@Data
@TableName("refund_transfer_record")
public class RefundTransferRecord {

    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    /**
     * bizId, orderNo and refundNum repeat the refund's keys, so the row can be queried without a
     * join.
     */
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
     * 转账类型
     */
    @Column(name = "transfer_type")
    private String transferType;

    @Column(name = "account_name")
    private String accountName;

    private String account;

    private String bank;

    /**
     * 转账流水号
     */
    @Column(name = "transfer_no")
    private String transferNo;

    /**
     * 转账截图，JSON 字符串列表
     */
    private String attachments;

    @Column(name = "create_by")
    private Long createBy;

    @Column(name = "update_by")
    private Long updateBy;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
