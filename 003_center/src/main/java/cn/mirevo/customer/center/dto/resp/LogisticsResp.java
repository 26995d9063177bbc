/*
 * Serializable Lombok data holder for one shipment record, carrying order number, tracking number,
 * carrier code and name, ship time and delivery id.
 */
package cn.mirevo.customer.center.dto.resp;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 物流信息
 */
@Data
@NoArgsConstructor
public class LogisticsResp implements Serializable {

    private Long bizId;

    private String corpId;

    private String orderNo;

    private String trackingNo;

    private String company;

    private Date skipTime;

    private String deliveryId;

    private String companyName;
}
