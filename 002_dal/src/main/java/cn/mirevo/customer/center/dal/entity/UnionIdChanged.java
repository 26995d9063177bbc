/*
 * Maps one group row for each unionId. Lombok supplies accessors, a builder and both constructors,
 * and the database assigns id on insert.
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
 * 一个 unionId 所在的变更组：relatedUnionIds 是组内全部 unionId 排序后逗号拼接（全局表，不按 bizId 分表）
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("union_id_changed")
public class UnionIdChanged {

    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    @Column(name = "union_id")
    private String unionId;

    /**
     * The list is sorted before it is joined, so every member of one group stores the same string;
     * for example, ids b and a both give "a,b".
     */
    @Column(name = "related_union_ids")
    private String relatedUnionIds;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
