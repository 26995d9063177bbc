/*
 * Serializable pair of an SKU number and an SKU name. Lombok generates its accessors.
 */
package cn.mirevo.customer.center.dto.resp;

import java.io.Serializable;

import lombok.Data;

@Data
public class CustomerOrderSkuList implements Serializable {
    /**
     * SKU ID
     */
    private String skuNo;
    /**
     * SKU 名称
     */
    private String skuName;
}
