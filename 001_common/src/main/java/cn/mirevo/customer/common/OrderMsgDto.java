/*
 * Carries one order event as a plain serializable bean. Lombok's @Data supplies getters, setters,
 * equals, hashCode and toString, so every field may be null and no field is checked here.
 */
package cn.mirevo.customer.common;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 订单消息（kafka.topic.trade_order，key 为订单号，JSON）：CRM 用它刷新线索
 */
@Data
public class OrderMsgDto implements Serializable {

    private Long bizId;
    private String corpId;
    /**
     * 客户姓名
     */
    private String name;
    /**
     * 订单归属人
     */
    private Long userId;
    private String source;
    private String productLineNo;
    private String mobile;
    private String orderNo;
    /**
     * 订单原价
     */
    private Long orderPrice;
    /**
     * 下单时间，毫秒
     */
    private Long orderTime;
    /**
     * 实付金额
     */
    private Long tradeAmount;
    /**
     * {@link cn.mirevo.crm.common.enums.OrderTradeType}
     */
    private Integer tradeType;
    private Long channelId;
    /**
     * SKU names of the order; nothing in this class fills the list, so it may be null or empty.
     */
    private List<String> skuNames;
    /**
     * 1: 新线索
     */
    private Integer newLeads;
}
