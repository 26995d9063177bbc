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
    private Integer orderTotal;

    private Long paidTotal;

    /**
     * 下单客户数
     */
    private Integer customerTotal;

    /**
     * Keys are Long, so a lookup with an Integer id never matches.
     */
    private Map<Long, Integer> userOrderCount;
}
