/*
 * Serializable entry pairing a time label with that period's order amount, used as an element of
 * AmountStatisticsResp.orderAmountList.
 */
package cn.mirevo.customer.center.dto.req.order;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class OrderAmountResp implements Serializable {

    private static final long serialVersionUID = 7846925391032860449L;

    /**
     * 时间
     */
    private String dateTime;

    /**
     * 订单金额
     */
    private Long orderAmount;
}
