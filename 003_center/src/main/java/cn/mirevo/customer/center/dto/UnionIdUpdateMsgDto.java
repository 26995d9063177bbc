package cn.mirevo.customer.center.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * Kafka message: a customer of the net school got a union id.
 */
@Data
public class UnionIdUpdateMsgDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long bizId;

    private String customerNum;

    private String userId;

    private String unionId;
}
