/*
 * Declares the customer order operations. They create orders singly, manually or in batch, record
 * payments, refunds and status changes, run paged and grouped queries, compute amounts per owner,
 * and run the monthly tuition report jobs. Most methods are scoped by a business id, passed under
 * the name bizId, corpId or userId, and address orders by order number or by customer number.
 * Refund and payment state use separate calls: refundOrder recomputes an order's refund amount,
 * while cancelPay and setOrderPayTimeoutStatus mark payment records by pay number.
 */
package cn.mirevo.customer.center.service;

import cn.mirevo.customer.center.dto.req.CustomerInfoPageReq;
import cn.mirevo.customer.center.dto.req.OrderStatisticsResp;
import cn.mirevo.customer.center.dto.req.QueryOrderListReq;
import cn.mirevo.customer.center.dto.req.TuitionReportReq;
import cn.mirevo.customer.center.dto.req.order.OrderPeriodsReq;
import cn.mirevo.customer.center.dto.req.order.OrderQueryReq;
import cn.mirevo.customer.center.dto.req.order.OrderRecordReq;
import cn.mirevo.customer.center.dto.req.order.OrderReq;
import cn.mirevo.customer.center.dto.req.order.PayAmountReq;
import cn.mirevo.customer.center.dto.req.order.PushOrder2YyReq;
import cn.mirevo.customer.center.dto.req.order.RefundReq;
import cn.mirevo.customer.center.dto.req.order.SetOrderPayStatusReq;
import cn.mirevo.customer.center.dto.req.order.SetOrderRefundInfoReq;
import cn.mirevo.customer.center.dto.req.order.SetOrderReq;
import cn.mirevo.customer.center.dto.resp.CustomerAndOrderResp;
import cn.mirevo.customer.center.dto.resp.CustomerOrderAmountResq;
import cn.mirevo.customer.center.dto.resp.CustomerOrderInfoResp;
import cn.mirevo.customer.center.dto.resp.CustomerOrderResp;
import cn.mirevo.customer.center.dto.resp.CustomerOrderSimpleInfoResp;
import cn.mirevo.customer.center.dto.resp.CustomerOrderSkuList;
import cn.mirevo.customer.center.dto.resp.CustomerOrderWeworkInfoResp;
import cn.mirevo.customer.center.dto.resp.OrderListResp;
import cn.mirevo.customer.center.dto.resp.OrderTotalResp;
import cn.mirevo.customer.center.dto.resp.PageCustomerOrderResp;
import cn.mirevo.customer.center.dto.resp.PageOrderListResp;
import cn.mirevo.customer.center.dto.resp.TuitionReportRespDto;
import cn.mirevo.customer.center.enums.PayStatusEnum;
import cn.mirevo.customer.center.enums.electricity.OrderStatusEnum;

import com.syrizo.common.sqlbuilder.dto.PageDto;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * In the amount queries, userId is documented as the enterprise id. The methods that also take
 * orderUserId filter by a second Long, so the two Long arguments must not be swapped.
 */
public interface CcCustomerOrderService {
    /**
     * 添加客户订单
     *
     * @param param 客户订单信息
     */
    void addOrder(OrderReq param);

    /**
     * 添加客户订单支付记录
     *
     * @param param 订单信息
     */
    void addOrderPayRecord(OrderRecordReq param);

    /**
     * 设置订单支付状态
     *
     * @param param 设置支付状态对象
     */
    void setOrderPayStatus(SetOrderPayStatusReq param);

    /**
     * 设置订单信息
     *
     * @param param 入参
     */
    void setOrder(SetOrderReq param);

    /**
     * 设置订单退款信息
     *
     * @param param 退款申请信息
     */
    void setOrderRefundInfo(SetOrderRefundInfoReq param);


    /**
     * 客户订单信息
     *
     * @param param 订单查询条件
     */
    CustomerOrderResp queryCustomerOrderInfo(CustomerInfoPageReq param);

    /**
     * 客户订单信息
     *
     * @param corpId       corpId
     * @param customerNums 用客户号查询客户号
     */
    List<CustomerOrderWeworkInfoResp> queryCustomerOrderList(Long corpId, String customerNums);

    /**
     * 插叙订单列表
     * @param param 查询条件
     */
    PageOrderListResp orderList(QueryOrderListReq param);

    /**
     * 订单列表
     * @param param 查询条件
     */
    OrderTotalResp orderCountGroupByUser(QueryOrderListReq param);

    /**
     * Takes the same QueryOrderListReq as orderList and orderCountGroupByUser, and returns the
     * same OrderTotalResp type as orderCountGroupByUser, so one request object can drive both a
     * list and its totals.
     */
    OrderTotalResp orderTotal(QueryOrderListReq param);

    /**
     * 根据客户号查询订单列表
     *
     * @param corpId       corpId
     * @param customerNums 批量查询数据
     */
    public PageCustomerOrderResp queryByCustomerNum(Long corpId, List<String> customerNums, PageDto page);


    /**
     * Unlike queryByCustomerNum, takes both corpId and userId, one customerNum plus a list of
     * mobiles, and a time window as Long values rather than Date; page controls the paging of the
     * result.
     */
    public PageCustomerOrderResp queryCustomerOrderList(Long corpId, Long userId, String customerNum, List<String> mobiles, Long startTime, Long endTime, PageDto page);

    /**
     * 获取员工签单客户数
     */
    CustomerAndOrderResp countCustomerAndOrder(Long corpId, Long userId, List<String> mobiles, Long startTime, Long endTime);

    /**
     * 统计客户数
     */
    Map<Long, List<String>> countCustomers(Long corpId, Date startTime, Date endTime, Set<Long> userIds, Long deptId);

    /**
     * 根据客户编号统计金额
     * @param userId 企业id
     * @param customerNums 客户编号
     */
    List<CustomerOrderAmountResq> sumAmountByCustomerNum(Long userId, Collection<String> customerNums);

    /**
     * Returns the same result type as sumAmountByCustomerNum, narrowed by the extra orderUserId.
     */
    List<CustomerOrderAmountResq> sumAmountByUserAndCustomerNum(Long userId, Long orderUserId, Collection<String> customerNums);

    /**
     * Returns per-order rows rather than summed amounts for the same userId, orderUserId and
     * customer-number inputs.
     */
    List<CustomerOrderInfoResp> queryOrderListByUserAndCustomerNums(Long userId, Long orderUserId, Collection<String> customerNums);

    /**
     * Takes the same corpId, Date window, userIds set and deptId as countCustomers, but returns
     * one Long per Long key instead of lists of strings.
     */
    Map<Long, Long> countPayAmount(Long corpId, Date startTime, Date endTime, Set<Long> userIds, Long deptId);

    /**
     * Returns the same Map<Long, Long> shape as countPayAmount, but every filter arrives inside a
     * RefundReq.
     */
    Map<Long, Long> countRefundAmount(RefundReq refundReq);

    /**
     * Adds one order from an OrderReq and returns a String, whereas addOrder with the same request
     * type returns nothing.
     */
    String addOrderManuel(OrderReq addReq);

    /**
     * Batch counterpart of addOrderManuel: takes a list of OrderReq and returns a list of strings.
     */
    List<String> butchAdd(List<OrderReq> addReq);

    /**
     * Identifies the order to delete through a whole OrderReq rather than a bare order number.
     */
    void delOrder(OrderReq req);
    /**
     *订单详情
     *
     * @param num 客户中心订单num
     */
    OrderListResp customerOrdDetail(String num);

    /**
     * Checks whether an undeleted order has this order number; the result is a boxed Boolean.
     */
    Boolean checkOrderExist(String orderNo);


    /**
     * 根据客户编号集合查询订单是否存在
     */
    Map<String,Integer> queryCustomerOrderSizeByCustomerNums(Long userId, List<String> customerNums);

    /**
     * 订单退款：新增、更新或删除一张退款单，并重算订单的退款金额
     */
    void refundOrder(SetOrderRefundInfoReq params);

    /**
     * 把订单、收款单、退款单同步到用友
     */
    void syncOrder2Yy(PushOrder2YyReq req);

    /**
     * 按下单时间统计归属人的实付金额
     */
    Map<Long, Long> countPayAmountByOrderTime(PayAmountReq req);

    /**
     * 批量分配订单的归属人与业绩部门
     */
    void batchUpdate(Long bizId, List<String> orderNos, Long allocUserId, Long allocDeptId);

    /**
     * Moves one order, found by bizId and orderNo, under the given customer number.
     */
    void updateOrderCustomerNum(Long bizId, String orderNo, String customerNum);

    /**
     * 设置订单状态
     */
    void setOrderStatus(Long bizId, String orderNo, OrderStatusEnum orderStatusEnum);

    /**
     * Returns customer numbers rather than orders for the conditions in an OrderQueryReq.
     */
    List<String> queryCustomerNumsByOrder(OrderQueryReq req);

    /**
     * Returns order statistics for a set of customer numbers within one bizId.
     */
    List<OrderStatisticsResp> queryByCustomerNums(Long bizId, Collection<String> customerNums);

    /**
     * Returns the same statistics type as queryByCustomerNums, selected by mobiles instead of
     * customer numbers.
     */
    List<OrderStatisticsResp> queryByMobile(Long bizId, Collection<String> mobiles);

    /**
     * Reuses OrderReq as a filter and returns a list of strings.
     */
    List<String> queryAllOrderCustomers(OrderReq orderReq);

    /**
     * Takes a single customerNum within a bizId and returns a single simple-info object.
     */
    CustomerOrderSimpleInfoResp queryCustomerFirstOrderSimpleInfoByCustomerNums(Long bizId, String customerNum);

    /**
     * Filters by customer numbers, a collection of PayStatusEnum values and an order-time window
     * given as Date values.
     */
    List<CustomerOrderInfoResp> queryOrderByTime(Long bizId, Collection<String> customerNums, Collection<PayStatusEnum> payStatusEnums,
                                                 Date orderTimeBegin, Date orderTimeEnd);

    /**
     * Returns the same simple-info type as queryCustomerFirstOrderSimpleInfoByCustomerNums, looked
     * up by bizId and orderNo.
     */
    CustomerOrderSimpleInfoResp queryOrderSimpleInfoByOrderNo(Long bizId, String orderNo);

    /**
     * Takes no bizId, so the order number alone identifies the order; signStatus is a boxed
     * Integer.
     */
    void updateOrderContractSignStatus(String orderNo, Integer signStatus);

    /**
     * 取消支付：该支付流水号的支付记录置为已取消
     */
    void cancelPay(String payNo);

    /**
     * 支付超时：这些支付流水号的支付记录置为支付超时
     */
    void setOrderPayTimeoutStatus(List<String> orderNos, List<String> payNos);

    /**
     * Searches the order SKUs within one bizId by skuName.
     */
    List<CustomerOrderSkuList> searchOrderSkuList(Long bizId, String skuName);

    /**
     * Returns a boxed Long amount for one order within one bizId.
     */
    Long getOrderRemainPayAmount(Long bizId, String orderNo);

    /**
     * Resolves the bizId from the order number alone, so callers holding only an order number can
     * find its business.
     */
    Long getOrderBizIdByOrderNo(String orderNo);

    /**
     * Saves order-period data from an OrderPeriodsReq and returns nothing.
     */
    void addSaveOrderPeriods(OrderPeriodsReq req);

    /**
     * 教务财收报表
     */
    TuitionReportRespDto tuitionReportList(TuitionReportReq req);

    /**
     * 按当月已支付的支付记录生成教务财收报表的收款行（每月任务）
     */
    void tuitionReportSavePaymentOrder();

    /**
     * 按当月的退款单生成教务财收报表的退款行（每月任务）
     */
    void tuitionReportSaveRefundOrder();

    /**
     * 按门店统计订单
     */
    List<OrderTotalResp> orderCountList(QueryOrderListReq params);

    /**
     * 按订单号等条件查询订单的基本信息
     */
    List<OrderListResp> pureQueryOrderList(QueryOrderListReq params);

    /**
     * 通知销售状态重算
     */
    void sendSaleStateMessage(Long bizId, String corpId, Set<Long> userId);
}
