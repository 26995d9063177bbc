/*
 * One key-value pair among an order's extension fields.
 */
package cn.mirevo.customer.center.dto.req;

import java.io.Serializable;

import lombok.Data;

/**
 * 订单扩展字段的值，key 对应订单配置的扩展字段
 */
@Data
public class ExtendFieldDto implements Serializable {

    private String key;
    private String value;
}
