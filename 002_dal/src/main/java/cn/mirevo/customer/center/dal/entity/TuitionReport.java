/*
 * Maps one report line for a payment or a refund. Lombok @Data supplies accessors only, and the
 * database assigns id on insert. year and month are stored as separate columns beside
 * payOrRefundTime, so writers must keep them consistent with that time.
 */
package cn.mirevo.customer.center.dal.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

import javax.persistence.Column;

import lombok.Data;

/**
 * 教务财收报表：一条收款或退款记录一行
 */
@Data
@TableName("tuition_report")
public class TuitionReport {

    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    @Column(name = "biz_id")
    private Long bizId;

    private Integer year;

    private Integer month;

    @Column(name = "order_no")
    private String orderNo;

    /**
     * 收款或退款时间
     */
    @Column(name = "pay_or_refund_time")
    private Date payOrRefundTime;

    /**
     * {@link cn.mirevo.customer.center.enums.TuitionReportTypeEnum} 的描述
     */
    @Column(name = "business_data_type")
    private String businessDataType;

    /**
     * 收款记录或退款单的 num
     */
    @Column(name = "business_data_num")
    private String businessDataNum;

    @Column(name = "school_id")
    private Long schoolId;

    @Column(name = "sku_no")
    private String skuNo;

    /**
     * Marks a report line as removed in place.
     */
    @Column(name = "is_deleted")
    private Integer isDeleted;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
