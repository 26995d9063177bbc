package cn.mirevo.customer.center.dal.dto;

import lombok.Data;

/**
 * The key of a customer stage row: business, user, customer, source and product line.
 */
@Data
public class CustomerStageParam {

    private Long bizId;

    private Long userId;

    private String customerNum;

    private String source;

    private String productLineId;
}
