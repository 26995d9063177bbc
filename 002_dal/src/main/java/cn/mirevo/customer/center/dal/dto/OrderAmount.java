package cn.mirevo.customer.center.dal.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * orderAmount holds an order count per its field comment, not money.
 */
@Data
public class OrderAmount implements Serializable {

    private static final long serialVersionUID = 7846925391032860449L;

    /**日期时间*/
    private String dateTime;

    /**订单数*/
    private Long orderAmount;
}
