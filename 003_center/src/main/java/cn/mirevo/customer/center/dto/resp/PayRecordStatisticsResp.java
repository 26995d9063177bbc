/*
 * Holds aggregate payment-record figures: summed order, paid and outstanding amounts plus an order
 * count; Lombok supplies accessors, toString, a no-argument constructor and equality over all four
 * fields.
 */
package cn.mirevo.customer.center.dto.resp;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
public class PayRecordStatisticsResp implements Serializable {

    /**
     * 累计订单金额
     */
    private Long totalOrderAmount;
    /**
     * 累计支付金额
     */
    private Long totalPayAmount;
    /**
     * 累计未结清金额
     */
    private Long totalRemainAmount;
    /**
     * 累计订单数量
     */
    private Integer orderCount;
}
