/*
 * Holds only the user id linked to a customer's order.
 */
package cn.mirevo.customer.center.dto.resp;

import java.io.Serializable;

import lombok.Data;

@Data
public class CustomerOrderWeworkInfoResp implements Serializable {

    private Long userId;
}
