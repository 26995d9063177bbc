/*
 * Maps the table that records finished business set-up. The database assigns id on insert
 * (IdType.AUTO), so callers leave it null and read it back after saving.
 */
package cn.mirevo.customer.center.dal.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

import javax.persistence.Column;

import lombok.Data;

/**
 * 机构初始化记录：一个 bizId 的分表建好后记一行（全局表，不按 bizId 分表）
 */
@Data
@TableName("biz_init_record")
public class BizInitRecord {

    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    @Column(name = "biz_id")
    private Long bizId;

    @Column(name = "create_time")
    private Date createTime;
}
