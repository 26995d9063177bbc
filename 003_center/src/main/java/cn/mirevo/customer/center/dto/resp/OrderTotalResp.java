/*
 * Aggregates order statistics for one shop: order, undecoded, paid and customer totals, plus
 * per-user order counts.
 */
package cn.mirevo.customer.center.dto.resp;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;
import java.util.Map;

@Getter
@Setter
@ToString
@EqualsAndHashCode
public class OrderTotalResp implements Serializable {
    /** 校区id */
    private String shopId;

    private Integer orderTotal;

    /** 未解密订单总数 */
    private Integer totalUnDecodeOrderCount;

    private Long paidTotal;

    /**
     * 下单客户数
     */
    private Integer customerTotal;

    /**
     * Maps a Long key to an Integer order count and stays null unless a caller sets it.
     */
    private Map<Long, Integer> userOrderCount;
}
