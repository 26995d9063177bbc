package cn.mirevo.customer.center.service;

import cn.mirevo.customer.center.dto.req.QueryOrderSkuDepPayRecordReportReq;
import cn.mirevo.customer.center.dto.req.QueryPayRecordListReq;
import cn.mirevo.customer.center.dto.resp.OrderPayRecordResp;
import cn.mirevo.customer.center.dto.resp.OrderSkuDepPayRecordReportResp;
import cn.mirevo.customer.center.dto.resp.PagePayRecordResp;
import cn.mirevo.customer.center.dto.resp.PayRecordStatisticsResp;

import java.util.List;

/**
 * 订单支付流水：列表、合计、按商品与部门的收款报表
 */
public interface CcCustomerPayRecordService {

    /**
     * 支付流水合计：已支付金额、订单金额、剩余金额
     */
    PayRecordStatisticsResp queryPayRecordStatistics(QueryPayRecordListReq params);

    /**
     * 支付流水分页列表
     */
    PagePayRecordResp queryPayRecordList(QueryPayRecordListReq params);

    /**
     * 商品 × 部门的收款报表
     */
    OrderSkuDepPayRecordReportResp queryOrderSkuDepPayRecordReport(QueryOrderSkuDepPayRecordReportReq reqDto);

    /**
     * 按支付请求 id 查支付流水
     */
    List<OrderPayRecordResp> queryPayRecordsByRequestIds(List<String> requestIds);

    /**
     * 按支付请求 id 更正实付金额
     */
    void updateAmountByRequestId(String requestId, Long realPayAmount);
}
