/*
 * Maps one step in a unionId's history. Lombok supplies accessors, a builder and both
 * constructors, and the database assigns id on insert. Following a row's toId to the next row's
 * fromId traces a chain of changes.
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
 * 一次 unionId 变更 fromId -> toId（全局表，不按 bizId 分表）
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("union_id_changed_log")
public class UnionIdChangedLog {

    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    @Column(name = "from_id")
    private String fromId;

    @Column(name = "to_id")
    private String toId;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
