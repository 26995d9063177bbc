/*
 * Maps one binding row between a customer and a staff user. Lombok gives accessors, a builder and
 * both constructors, and the database assigns id on insert (IdType.AUTO). A binding is scoped by
 * business, corp, source and product line, and the unbound state is held in the row itself through
 * isDeleted, with deleteTime beside it.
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
 * 客户和用户（销售、企微员工）的绑定关系
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("customer_binding")
public class CustomerBinding {

    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    private String num;

    @Column(name = "biz_id")
    private Long bizId;

    @Column(name = "corp_id")
    private String corpId;

    @Column(name = "user_id")
    private Long userId;

    /**
     * The staff member is named both by userId and by WeWork user number; these are separate
     * columns, and nothing here keeps them in step.
     */
    @Column(name = "wework_user_num")
    private String weworkUserNum;

    @Column(name = "customer_num")
    private String customerNum;

    @Column(name = "product_line_id")
    private String productLineId;

    private String source;

    /**
     * 解绑标志 1:已解绑
     */
    @Column(name = "is_deleted")
    private Integer isDeleted;

    @Column(name = "delete_time")
    private Date deleteTime;

    @Column(name = "create_by")
    private Long createBy;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_by")
    private Long updateBy;

    @Column(name = "update_time")
    private Date updateTime;
}
