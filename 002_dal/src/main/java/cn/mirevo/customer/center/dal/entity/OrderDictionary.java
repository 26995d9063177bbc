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
 * 商户的录单设置：自定义来源与扩展字段（JSON 的 DynamicFieldDto 列表）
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
     * 订单来源，JSON
     */
    private String sources;

    /**
     * 扩展字段，JSON
     */
    @Column(name = "extend_field")
    private String extendField;

    @Column(name = "extend_field_require")
    private Integer extendFieldRequire;

    @Column(name = "mobile_require")
    private Integer mobileRequire;

    @Column(name = "order_time_require")
    private Integer orderTimeRequire;

    @Column(name = "name_require")
    private Integer nameRequire;

    @Column(name = "create_by")
    private Long createBy;

    @Column(name = "update_by")
    private Long updateBy;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
