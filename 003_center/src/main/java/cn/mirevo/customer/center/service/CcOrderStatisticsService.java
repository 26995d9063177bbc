package cn.mirevo.customer.center.service;

import cn.mirevo.customer.center.dto.req.CcCustomerAreaReq;
import cn.mirevo.customer.center.dto.req.order.AmountStatisticsResp;
import cn.mirevo.customer.center.dto.req.order.BigScreenOrderReq;
import cn.mirevo.customer.center.dto.resp.CcCustomerStatisticsResp;
import cn.mirevo.customer.center.dto.resp.OrderSkuResp;

import java.util.List;

/**
 * 大屏订单统计
 */
public interface CcOrderStatisticsService {

    /**
     * 已支付订单滚动列表
     */
    List<OrderSkuResp> orderList(BigScreenOrderReq bigScreenReq);

    /**
     * 已支付订单的总金额、总数与每日金额
     */
    AmountStatisticsResp amountStatistics(BigScreenOrderReq bigScreenReq);

    /**
     * 付费客户的省份分布（线索数、占比、加微率）
     */
    List<CcCustomerStatisticsResp> orderMapStatistics(CcCustomerAreaReq req);
}
