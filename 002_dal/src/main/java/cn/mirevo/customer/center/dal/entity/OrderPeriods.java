/*
 * Maps one row of the order_periods table: the class-hour counts of a single order number, kept as
 * BigDecimal so fractional hours keep their exact value, plus the row's creation time.
 */
package cn.mirevo.customer.center.dal.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;

import lombok.Data;

/**
 * Lombok generates the accessors, equals, hashCode and toString for every field.
 */
@Data
@TableName("order_periods")
public class OrderPeriods {

    /**
     * IdType.AUTO leaves id to the database's auto-increment on insert, and MyBatis-Plus then
     * writes the generated key back into this field.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Long id;
    /**
     * 订单号
     */
    @Column(name = "order_no")
    private String orderNo;
    /**
     * 总课时
     */
    @Column(name = "periods_count")
    private BigDecimal periodsCount;
    /**
     * 确认课时
     */
    @Column(name = "confirm_periods_count")
    private BigDecimal confirmPeriodsCount;
    /**
     * 分发课时
     */
    @Column(name = "dispatch_periods_count")
    private BigDecimal dispatchPeriodsCount;
    /**
     * 建议退款课时
     */
    @Column(name = "refund_periods_count")
    private BigDecimal refundPeriodsCount;
    /**
     * 剩余课时，创建时，剩余课时刚好等于总课时；
     * 后续随着上课扣除课时，或线下退款，就不动总课时，只要调整剩余课时就行
     */
    @Column(name = "surplus_periods_count")
    private BigDecimal surplusPeriodsCount;


    @Column(name = "create_time")
    private Date createTime;
}
