/*
 * Holds order lookup criteria: one business ID plus collections of order user IDs, SKU numbers and
 * order numbers, with Lombok-generated accessors.
 */
package cn.mirevo.customer.center.dto.req.order;

import java.io.Serializable;
import java.util.Collection;

import lombok.Data;

/**
 * 订单查询参数
 *
 */
@Data
public class OrderQueryReq implements Serializable {


    private static final long serialVersionUID = 1L;

    private Long bizId;

    private Collection<Long> orderUserIds;

    private Collection<String> skuNos;

    private Collection<String> orderNos;

}
