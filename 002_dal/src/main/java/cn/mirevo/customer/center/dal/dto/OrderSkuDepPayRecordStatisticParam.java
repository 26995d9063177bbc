/*
 * Query criteria for SKU and department payment statistics: a tenant id, a set of department ids,
 * a list of SKU numbers, a product name and a payment-time window.
 */
package cn.mirevo.customer.center.dal.dto;

import java.util.Date;
import java.util.List;
import java.util.Set;

import lombok.Data;

@Data
public class OrderSkuDepPayRecordStatisticParam {

    /**
     * 租户id
     */
    private Long bizId;

    /**
     * 部门id
     */
    private Set<Long> departIds;

    /**
     * 产品skuNo
     */
    private List<String> skuNos;

    /**
     * 产品名称
     */
    private String skuName;

    /**
     * 支付时间开始
     */
    private Date payTimeStart;

    /**
     * 支付时间结束
     */
    private Date payTimeEnd;
}
