package cn.mirevo.customer.center.dto.req.order;

import cn.mirevo.customer.center.enums.OrderEventEnum;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 订单中心的一个事件：事件类型与它的数据
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class OrderDispatchReq implements Serializable {

    /**
     * {@link OrderEventEnum}
     */
    private int eventType;

    /**
     * 事件数据：CUSTOMER、LEADS 为 CustomerDetailReq；ORDER、PAY、LOGISTIC、REFUND 为
     * OrderReq、OrderRecordReq、LogisticsReq、SetOrderRefundInfoReq 的列表
     */
    private Object data;
}
