/*
 * Serializable record tying a customer number to its unionId, openId, appId and contactId.
 */
package cn.mirevo.customer.center.dal.dto;

import java.io.Serializable;

import lombok.Data;

@Data
public class CustomerInfo implements Serializable {

    /**
     * Changing this value stops earlier serialized instances from being deserialized.
     */
    private static final long serialVersionUID = 9065324288631629331L;
    private String customerNum;
    private String unionId;
    private String openId;
    private String appId;
    private String contactId;

}
