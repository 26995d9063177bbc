/*
 * Wraps a list of refund number strings as a serializable request.
 */
package cn.mirevo.customer.center.dto.req;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class PushRefund2YyReq implements Serializable {
    private List<String> refundNos;
}
