/*
 * Serializable bean pairing a list of customer numbers with one order count.
 */
package cn.mirevo.customer.center.dto.resp;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class CustomerAndOrderResp implements Serializable {
    private List<String> customerNums;
    /**
     * A primitive int, so it reads 0 when it is never set.
     */
    private int orderCount;
}
