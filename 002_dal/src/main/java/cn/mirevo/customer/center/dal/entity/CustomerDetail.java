/*
 * Maps one profile row of a customer. Lombok supplies accessors, a builder and both constructors,
 * and the database assigns id on insert (IdType.AUTO), so a built object keeps id null until it is
 * saved.
 */
package cn.mirevo.customer.center.dal.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

import javax.persistence.Column;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 客户明细：按 customer_num 存客户资料
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("customer_detail")
public class CustomerDetail {

    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    private String num;

    @Column(name = "biz_id")
    private Long bizId;

    @Column(name = "corp_id")
    private String corpId;

    @Column(name = "customer_num")
    private String customerNum;

    /**
     * Name, area and avatar are free text; no length or format is checked in this class.
     */
    private String name;

    private String area;

    private String avatar;

    @Column(name = "corp_name")
    private String corpName;

    @Column(name = "corp_full_name")
    private String corpFullName;

    private Integer type;

    private Integer gender;

    private String remark;

    private String source;

    private String region;

    /**
     * 渠道编号
     */
    @Column(name = "channel_id")
    private String channelId;

    @Column(name = "promoter_id")
    private Long promoterId;

    /**
     * Audit columns for the creator, the last editor and their times; nothing in this class fills
     * them.
     */
    @Column(name = "create_by")
    private Long createBy;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_by")
    private Long updateBy;

    @Column(name = "update_time")
    private Date updateTime;

    /**
     * customer.id1 filled by a join (queryEmptyChannelCustomerDetail); not a column of this table.
     */
    @TableField(exist = false)
    private String id1;
}
