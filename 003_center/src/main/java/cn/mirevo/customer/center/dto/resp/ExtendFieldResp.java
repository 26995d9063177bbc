/*
 * Pairs an extra field's key and display name with the order's value for it.
 */
package cn.mirevo.customer.center.dto.resp;

import java.io.Serializable;

import lombok.Data;

/**
 * 订单的一个扩展字段：key 与值来自订单的 dynamic_col，name 取自录单设置
 */
@Data
public class ExtendFieldResp implements Serializable {

    private String key;
    private String name;
    private String value;
}
