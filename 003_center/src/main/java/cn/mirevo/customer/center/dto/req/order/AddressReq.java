/*
 * Serializable request DTO carrying an order's receiver and buyer contact details. Each detail is
 * held both in plain form and in an encode-prefixed form, and Lombok generates the accessors,
 * equals, hashCode and toString.
 */
package cn.mirevo.customer.center.dto.req.order;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class AddressReq implements Serializable {

    private static final long serialVersionUID = 347153898668765007L;

    private Long bizId;

    /**
     * Nothing in this class links this field to deliveryAddress; each pair is set independently.
     */
    private String encodeDeliveryAddress;

    private String encodeReceiveName;

    private String encodeReceiveTel;

    private String deliveryAddress;

    private String receiveName;

    private String receiveTel;

    private String encodeBuyerTel;

    private String encodeBuyerName;

    private String buyerTel;

    private String buyerName;

}
