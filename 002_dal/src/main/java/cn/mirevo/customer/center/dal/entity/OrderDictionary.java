/*
 * Maps a business's order entry settings. Lombok supplies accessors, a builder and both
 * constructors, and the database assigns id on insert. Custom sources and extra fields are stored
 * as JSON text that callers encode and decode themselves.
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
 * 订单录入设置: one row per business, shared table.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("order_dictionary")
public class OrderDictionary {

    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    private String num;

    @Column(name = "biz_id")
    private Long bizId;

    @Column(name = "corp_id")
    private String corpId;

    /**
     * 自定义来源，DynamicFieldDto 列表的 JSON
     */
    private String sources;

    /**
     * 扩展字段，DynamicFieldDto 列表的 JSON
     */
    @Column(name = "extend_field")
    private String extendField;

    /**
     * 开关 0 否 1 是
     */
    @Column(name = "extend_field_require")
    private Integer extendFieldRequire;

    /**
     * mobileRequire, orderTimeRequire and nameRequire are Integer switches like
     * extendFieldRequire; nothing in this class limits their values.
     */
    @Column(name = "mobile_require")
    private Integer mobileRequire;

    @Column(name = "order_time_require")
    private Integer orderTimeRequire;

    @Column(name = "name_require")
    private Integer nameRequire;

    @Column(name = "create_by")
    private Long createBy;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_by")
    private Long updateBy;

    @Column(name = "update_time")
    private Date updateTime;
}
