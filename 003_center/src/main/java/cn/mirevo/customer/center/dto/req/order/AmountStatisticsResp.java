/*
 * Serializable response holding order totals (amount and count) plus a time-keyed list of
 * OrderAmountResp entries; Lombok's @Data supplies accessors and field-based equality.
 */
package cn.mirevo.customer.center.dto.req.order;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class AmountStatisticsResp implements Serializable {

    private static final long serialVersionUID = -3462088431441856250L;

    /**
     * 订单总金额
     */
    private Long totalOrderAmount;

    /**
     * 订单总数
     */
    private Long totalOrderCount;

    /**
     * 订单明细(按时间)
     */
    private List<OrderAmountResp> orderAmountList;
}
