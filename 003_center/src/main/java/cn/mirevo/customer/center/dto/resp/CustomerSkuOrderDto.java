/*
 * Groups a list of customer order responses under one SKU number.
 */
package cn.mirevo.customer.center.dto.resp;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * Lombok generates the getters, setters, equals, hashCode and toString.
 */
@Data
public class CustomerSkuOrderDto implements Serializable {

    private List<CustomerOrderInfoResp> orderInfoRespList;

    private String skuNo;
}
