/*
 * Maps one shipment record of an order. Lombok supplies accessors, a builder and both
 * constructors, and the database assigns id on insert. The row has no bizId or corpId column, so
 * it is found through orderNo alone.
 */
package cn.mirevo.customer.center.dal.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

import javax.persistence.Column;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 订单物流: keyed by order number, shared by all businesses.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("order_logistic")
public class OrderLogistic {

    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    @Column(name = "order_no")
    private String orderNo;

    /**
     * 运单号
     */
    @Column(name = "tracking_no")
    private String trackingNo;

    /**
     * 物流公司简称
     */
    private String company;

    /**
     * 物流公司全称
     */
    @Column(name = "company_name")
    private String companyName;

    /**
     * 物流揽件时间
     */
    @Column(name = "skip_time")
    private Date skipTime;

    /**
     * 商品物流id
     */
    @Column(name = "delivery_id")
    private String deliveryId;

    /**
     * Audit columns set by whoever writes the row; nothing in this class fills them.
     */
    @Column(name = "create_by")
    private Long createBy;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_by")
    private Long updateBy;

    @Column(name = "update_time")
    private Date updateTime;
}
