/*
 * Names one order-entry setting item by key and display name, flagged as deleted or built in.
 */
package cn.mirevo.customer.center.dto.resp;

import java.io.Serializable;

import lombok.Data;

/**
 * 订单录入配置的一项（来源或扩展字段）
 */
@Data
public class DynamicFieldDto implements Serializable {

    private String key;
    private String name;
    /**
     * 1: 已删除
     */
    private Integer isDeleted;
    /**
     * 1: 内置项
     */
    private Integer isDefault;
}
