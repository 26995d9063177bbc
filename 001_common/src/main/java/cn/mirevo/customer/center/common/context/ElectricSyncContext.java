package cn.mirevo.customer.center.common.context;

import lombok.Data;

/**
 * @Description in synchronized data, the relation of contact
 */
@Data
public class ElectricSyncContext {
    /**
     * account id
     */
    private Long bizId;
    /**
     * buyer's customer id
     */
    private String buyerCustomerNum;
    /**
     * buyer's phone
     */
    private String buyerTel;
    /**
     * buyer's name
     */
    private String buyerName;
    /**
     * receive's phone
     */
    private String receiveTel;
    /**
     * receive's name
     */
    private String receiveName;
    /**
     * receive's address
     */
    private String receiveAddress;
    /**
     * source
     */
    private String source;
}
