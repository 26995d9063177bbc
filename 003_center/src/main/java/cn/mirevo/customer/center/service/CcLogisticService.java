package cn.mirevo.customer.center.service;

import cn.mirevo.customer.center.dto.req.order.LogisticsReq;

import java.util.List;

/**
 * 订单物流
 */
public interface CcLogisticService {

    /**
     * 保存订单物流信息，替换这些订单原有的物流记录
     */
    void addLogistic(List<LogisticsReq> req);
}
