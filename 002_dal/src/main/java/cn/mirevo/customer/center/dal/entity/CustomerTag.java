/*
 * Maps one tag held by a customer. Lombok supplies accessors, a builder and both constructors, and
 * the database assigns id on insert. A customer with several tags has several rows that differ in
 * tagId, and the scope columns repeat on each row.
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
 * 客户标签: one row per tag of a customer in one scope (source, user, WeWork user, product line).
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("customer_tag")
public class CustomerTag {

    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    private String num;

    @Column(name = "biz_id")
    private Long bizId;

    @Column(name = "corp_id")
    private String corpId;

    @Column(name = "user_id")
    private Long userId;

    @Column(name = "wework_user_num")
    private String weworkUserNum;

    @Column(name = "customer_num")
    private String customerNum;

    /**
     * A string id, so callers comparing tag ids compare text, not numbers.
     */
    @Column(name = "tag_id")
    private String tagId;

    /**
     * source and productLineId narrow the tag to one scope, the same pair that CustomerStageParam
     * uses as part of a stage key.
     */
    private String source;

    @Column(name = "product_line_id")
    private String productLineId;

    @Column(name = "create_by")
    private Long createBy;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_by")
    private Long updateBy;

    @Column(name = "update_time")
    private Date updateTime;

    /**
     * 1: 已删除
     */
    @Column(name = "is_deleted")
    private Integer isDeleted;
}
