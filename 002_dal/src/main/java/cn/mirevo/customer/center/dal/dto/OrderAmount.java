package cn.mirevo.customer.center.dal.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * The paid amount of one day's orders.
 */
@Data
public class OrderAmount implements Serializable {

    private static final long serialVersionUID = 7846925391032860449L;

    /**日期时间*/
    private String dateTime;

    /**订单金额*/
    private Long orderAmount;
}
