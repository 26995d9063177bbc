package cn.mirevo.customer.center.sal.biz.service.impl;
import cn.mirevo.customer.center.dal.dto.OrderStatisticResp;
import cn.mirevo.customer.center.dal.dto.QueryOrderDto;
import cn.mirevo.customer.center.dal.entity.CustomerOrder;
import cn.mirevo.customer.center.dal.entity.CustomerOrderPayRecord;
import cn.mirevo.customer.center.dal.entity.OrderSkuList;
import cn.mirevo.customer.center.dal.mapper.CustomerDetailMapper;
import cn.mirevo.customer.center.dal.mapper.CustomerMapper;
import cn.mirevo.customer.center.dal.mapper.CustomerOrderMapper;
import cn.mirevo.customer.center.dal.mapper.CustomerOrderPayRecordMapper;
import cn.mirevo.customer.center.dal.mapper.OrderSkuListMapper;
import cn.mirevo.customer.center.dto.req.OrderStatisticsResp;
import cn.mirevo.customer.center.dto.req.order.OrderReq;
import cn.mirevo.customer.center.dto.resp.CustomerOrderInfoResp;
import cn.mirevo.customer.center.dto.resp.CustomerOrderSimpleInfoResp;
import cn.mirevo.customer.center.enums.PayStatusEnum;
import cn.mirevo.customer.center.service.CcCustomerOrderService;

import com.alibaba.dubbo.config.annotation.Service;
import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.syrizo.common.errorcode.CommonErrorCode;
import com.syrizo.common.exception.BusinessException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@Service
public class CcCustomerOrderServiceImpl implements CcCustomerOrderService {
    private static final Logger log = LoggerFactory.getLogger(CcCustomerOrderServiceImpl.class);

    @Autowired
    private CustomerOrderMapper customerOrderMapper;
    @Autowired
    private CustomerOrderPayRecordMapper customerOrderPayRecordMapper;
    @Autowired
    private CcCustomerNumServiceImpl customerNumService;
    @Autowired
    private CustomerMapper customerMapper;
    @Autowired
    private OrderSkuListMapper orderSkuListMapper;
    @Autowired
    private CustomerDetailMapper customerDetailMapper;
    @Autowired
    private CcCustomerService customerService;

    private List<OrderStatisticsResp> buildOrderStatisticsResp(List<OrderStatisticResp> statisticResps
            , List<OrderStatisticResp> customerLatestOrderInfo, Collection<String> customerNums) {
        Map<String, List<OrderStatisticResp>> orderStatistics = statisticResps.stream().filter(item -> StringUtils.isNotBlank(item.getCustomerNum())).collect(Collectors.groupingBy(OrderStatisticResp::getCustomerNum));
        Map<String, List<OrderStatisticResp>> customerLatestOrderStatistics = customerLatestOrderInfo.stream().filter(item -> StringUtils.isNotBlank(item.getCustomerNum())).collect(Collectors.groupingBy(OrderStatisticResp::getCustomerNum));
        List<OrderStatisticsResp> responses = new ArrayList<>();
        Map<String, Integer> customerNumsOrderTotal = Maps.newHashMap();
        Map<String, Long> customerNumsPaidAmount = Maps.newHashMap();
        Map<String, Long> customerNumsRefundAmount = Maps.newHashMap();
        Map<String, Date> customerNumsLatestOrderTime = Maps.newHashMap();
        Map<String, String> customerNumsLatestOrderNo = Maps.newHashMap();
        for (String customerNum : customerNums) {
            List<OrderStatisticResp> orderStatisticResps = orderStatistics.get(customerNum);
            if (CollectionUtils.isEmpty(orderStatisticResps)) {
                continue;
            }
            final Integer countOrDefault = customerNumsOrderTotal.getOrDefault(customerNum, 0);
            int orderTotal = orderStatisticResps.stream().filter(item -> Objects.nonNull(item.getOrderTotal())).mapToInt(item -> item.getOrderTotal()).sum();
            customerNumsOrderTotal.put(customerNum, countOrDefault + orderTotal);


            final Long paidAmountOrDefault = customerNumsPaidAmount.getOrDefault(customerNum, 0L);
            long paidAmount = orderStatisticResps.stream().filter(item -> Objects.nonNull(item.getTotalPaidAmount())).mapToLong((item) -> item.getTotalPaidAmount()).sum();
            customerNumsPaidAmount.put(customerNum, paidAmount + paidAmountOrDefault);


            final Long refundAmountOrDefault = customerNumsRefundAmount.getOrDefault(customerNum, 0L);
            long refundAmount = orderStatisticResps.stream().filter(item -> Objects.nonNull(item.getTotalRefundAmount())).mapToLong((item) -> item.getTotalRefundAmount()).sum();
            customerNumsRefundAmount.put(customerNum, refundAmount + refundAmountOrDefault);

            List<OrderStatisticResp> latestOrderInfo = customerLatestOrderStatistics.get(customerNum);
            if (CollectionUtils.isEmpty(latestOrderInfo)) {
                continue;
            }
            {
                final Date latestOrderTime = customerNumsLatestOrderTime.getOrDefault(customerNum, null);
                OrderStatisticResp latestRespInfo = latestOrderInfo.stream().max(Comparator.comparing(OrderStatisticResp::getLastOrderTime)).orElse(null);
                if (Objects.nonNull(latestRespInfo)) {
                    if (Objects.nonNull(latestOrderTime) && latestRespInfo.getLastOrderTime().before(latestOrderTime)) {
                        continue;
                    }
                    customerNumsLatestOrderTime.put(customerNum, latestRespInfo.getLastOrderTime());
                    customerNumsLatestOrderNo.put(customerNum, latestRespInfo.getLastOrderNo());
                }
            }
            OrderStatisticsResp resp = new OrderStatisticsResp();
            resp.setCustomerNum(customerNum);
            resp.setOrderCount(customerNumsOrderTotal.getOrDefault(customerNum, 0));
            resp.setTotalRefundAmount(customerNumsRefundAmount.getOrDefault(customerNum, 0L));
            resp.setTotalPaidAmount(customerNumsPaidAmount.getOrDefault(customerNum, 0L));
            resp.setLastOrderNo(customerNumsLatestOrderNo.get(customerNum));
            resp.setLastOrderTime(customerNumsLatestOrderTime.get(customerNum));
            responses.add(resp);
        }
        log.info("获取手机号对应的订单信息:{}", JSON.toJSONString(responses));
        return responses;
    }

    @Override
    public List<OrderStatisticsResp> queryByMobile(Long bizId, Collection<String> mobiles) {
        // Missing bizId or an empty mobile list returns null, not an empty list.
        if (CollectionUtils.isEmpty(mobiles) || Objects.isNull(bizId)) {
            log.error("查询手机号对应的订单数据 参数异常:biz{}; mobiles:{}", bizId, mobiles);
            return null;
        }
        // A mobile can map to several customer numbers, and their orders are added up under that
        // mobile. Example: mobile M maps to A (2 orders, paid 300) and B (1 order, paid 100),
        // which gives M an order count of 3 and a paid total of 400.
        Map<String, List<String>> mobileByCustomerNums = customerMapper.batchGetCustomerNumByMobile(bizId, mobiles);
        // The set keeps each customer number once, even when several mobiles share it, so each is
        // passed to the mapper once.
        Set<String> allCustomerNums = mobileByCustomerNums.values().stream().flatMap(item -> item.stream()).collect(Collectors.toSet());
        //统计订单信息
        List<OrderStatisticResp> statisticResps = customerOrderMapper.queryOrderInfoByCustomerNum(bizId, allCustomerNums);
        List<OrderStatisticResp> customerLatestOrderInfo = customerOrderMapper.queryLatestOrderInfo(bizId, allCustomerNums);
        {
            // Rows with a blank customer number are dropped. A customer can have several rows, and
            // they are summed below.
            Map<String, List<OrderStatisticResp>> orderStatistics = statisticResps.stream().filter(item -> StringUtils.isNotBlank(item.getCustomerNum())).collect(Collectors.groupingBy(OrderStatisticResp::getCustomerNum));
            Map<String, List<OrderStatisticResp>> customerLatestOrderStatistics = customerLatestOrderInfo.stream().filter(item -> StringUtils.isNotBlank(item.getCustomerNum())).collect(Collectors.groupingBy(OrderStatisticResp::getCustomerNum));
            Set<String> hasCustomerMobiles = mobileByCustomerNums.keySet();
            List<OrderStatisticsResp> responses = new ArrayList<>();
            Map<String, Integer> mobileOrderTotal = Maps.newHashMap();
            Map<String, Long> mobilePaidAmount = Maps.newHashMap();
            Map<String, Long> mobileRefundAmount = Maps.newHashMap();
            Map<String, Date> mobileLatestOrderTime = Maps.newHashMap();
            Map<String, String> mobileLatestOrderNo = Maps.newHashMap();
            // Each mobile key gets exactly one response, even when none of its customer numbers
            // has any orders. Such a mobile comes back with count 0, amounts 0 and no last order.
            for (String hasCustomerMobile : hasCustomerMobiles) {
                List<String> customerNums = mobileByCustomerNums.get(hasCustomerMobile);
                for (String customerNum : customerNums) {
                    List<OrderStatisticResp> orderStatisticResps = orderStatistics.get(customerNum);
                    // A customer with no statistic rows adds nothing to the totals, and its
                    // latest-order rows are not looked at either.
                    if (CollectionUtils.isEmpty(orderStatisticResps)) {
                        continue;
                    }
                    final Integer countOrDefault = mobileOrderTotal.getOrDefault(hasCustomerMobile, 0);
                    // A row with a null count or amount adds nothing instead of failing the sum.
                    int orderTotal = orderStatisticResps.stream().filter(item -> Objects.nonNull(item.getOrderTotal())).mapToInt(item -> item.getOrderTotal()).sum();
                    mobileOrderTotal.put(hasCustomerMobile, countOrDefault + orderTotal);


                    final Long paidAmountOrDefault = mobilePaidAmount.getOrDefault(hasCustomerMobile, 0L);
                    long paidAmount = orderStatisticResps.stream().filter(item -> Objects.nonNull(item.getTotalPaidAmount())).mapToLong((item) -> item.getTotalPaidAmount()).sum();
                    mobilePaidAmount.put(hasCustomerMobile, paidAmount + paidAmountOrDefault);


                    final Long refundAmountOrDefault = mobileRefundAmount.getOrDefault(hasCustomerMobile, 0L);
                    long refundAmount = orderStatisticResps.stream().filter(item -> Objects.nonNull(item.getTotalRefundAmount())).mapToLong((item) -> item.getTotalRefundAmount()).sum();
                    mobileRefundAmount.put(hasCustomerMobile, refundAmount + refundAmountOrDefault);

                    List<OrderStatisticResp> latestOrderInfo = customerLatestOrderStatistics.get(customerNum);
                    // A customer with totals but no latest-order row still counts toward the sums
                    // and leaves the stored last order unchanged.
                    if (CollectionUtils.isEmpty(latestOrderInfo)) {
                        continue;
                    }
                    {
                        final Date latestOrderTime = mobileLatestOrderTime.getOrDefault(hasCustomerMobile, null);
                        // Every latest-order row must carry a lastOrderTime, because
                        // Comparator.comparing throws on a null key.
                        OrderStatisticResp latestRespInfo = latestOrderInfo.stream().max(Comparator.comparing(OrderStatisticResp::getLastOrderTime)).orElse(null);
                        if (Objects.nonNull(latestRespInfo)) {
                            if (Objects.nonNull(latestOrderTime)) {
                                // On equal timestamps the customer visited later replaces the
                                // stored order number, so a tie goes to the last customer in the
                                // mapped list.
                                if (!latestRespInfo.getLastOrderTime().before(latestOrderTime)) {
                                    mobileLatestOrderTime.put(hasCustomerMobile, latestRespInfo.getLastOrderTime());
                                    mobileLatestOrderNo.put(hasCustomerMobile, latestRespInfo.getLastOrderNo());
                                }
                            } else {
                                mobileLatestOrderTime.put(hasCustomerMobile, latestRespInfo.getLastOrderTime());
                                mobileLatestOrderNo.put(hasCustomerMobile, latestRespInfo.getLastOrderNo());
                            }
                        }
                    }
                }
                OrderStatisticsResp resp = new OrderStatisticsResp();
                resp.setMobile(hasCustomerMobile);
                resp.setOrderCount(mobileOrderTotal.getOrDefault(hasCustomerMobile, 0));
                resp.setTotalRefundAmount(mobileRefundAmount.getOrDefault(hasCustomerMobile, 0L));
                resp.setTotalPaidAmount(mobilePaidAmount.getOrDefault(hasCustomerMobile, 0L));
                resp.setLastOrderNo(mobileLatestOrderNo.get(hasCustomerMobile));
                resp.setLastOrderTime(mobileLatestOrderTime.get(hasCustomerMobile));
                responses.add(resp);
            }
            log.info("获取手机号对应的订单信息:{}", JSON.toJSONString(responses));
            return responses;
        }
    }

    @Override
    public List<String> queryAllOrderCustomers(OrderReq orderReq) {
        // Bad input returns an empty list, never null.
        if (Objects.isNull(orderReq) || Objects.isNull(orderReq.getBizId())) {
            log.error("查询条件异常:{}", JSON.toJSONString(orderReq));
            return Lists.newArrayList();
        }
        // At least one of start time, end time or source must be set. A request with only bizId
        // and customer numbers is rejected with an empty list.
        if (Objects.isNull(orderReq.getOrderTimeStart()) && Objects.isNull(orderReq.getOrderTimeEnd()) && Objects.isNull(orderReq.getOrderSource())) {
            log.error("查询条件异常 必传参数未指定:{}", JSON.toJSONString(orderReq));
            return Lists.newArrayList();
        }
        QueryOrderDto queryOrderDto = new QueryOrderDto();
        queryOrderDto.setBizId(orderReq.getBizId());
        queryOrderDto.setOrderTimeStart(orderReq.getOrderTimeStart());
        queryOrderDto.setOrderTimeEnd(orderReq.getOrderTimeEnd());
        queryOrderDto.setSource(orderReq.getOrderSource());
        queryOrderDto.setCustomerNums(orderReq.getCustomerNums());
        List<String> customersNums = null;
        // Any mapper exception is turned into an empty list, so a caller cannot tell a failed
        // query from one that matched nothing.
        try {
            customersNums = customerOrderMapper.queryAllOrderCustomers(queryOrderDto);
        } catch (Exception e) {
            log.error("查询条件异常:{}", JSON.toJSONString(orderReq));
            customersNums = Lists.newArrayList();
        }
        return customersNums;
    }

    @Override
    public CustomerOrderSimpleInfoResp queryCustomerFirstOrderSimpleInfoByCustomerNums(Long bizId, String customerNum) {
        log.info("queryCustomerFirstOrderSimpleInfoByCustomerNums,bizId:{},customerNum:{}", bizId, customerNum);
        // Here bad arguments throw, while the other lookups in this class return null or an empty
        // list.
        if (bizId == null || bizId <= 0) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "bizId参数不能为空");
        }
        if (StringUtils.isBlank(customerNum)) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "customerNum参数不能为空");
        }
        // The single customer number is expanded into a list through customerNumService. The first
        // order is then looked up across that whole list. An empty list ends the call with null.
        List<String> customerNums = customerNumService.getCustomerNums(bizId, customerNum);
        if (CollectionUtils.isEmpty(customerNums)) {
            log.info("queryCustomerFirstOrderSimpleInfoByCustomerNums根据bizId:{},customerNum:{}未查询到customerNums", bizId, customerNum);
            return null;
        }
        final CustomerOrder customerOrder = customerOrderMapper.queryFirstOrderByCustomerNums(bizId, customerNums);
        if (customerOrder == null) {
            log.info("根据bizId:{},customerNums:{}未查询到订单", bizId, customerNums);
            return null;
        }
        List<OrderSkuList> orderSkuLists = orderSkuListMapper.selectByBizIdAndOrderNo(bizId, customerOrder.getOrderNo());
        CustomerOrderSimpleInfoResp resp = new CustomerOrderSimpleInfoResp();
        resp.setOrderNo(customerOrder.getOrderNo());
        resp.setOrderAmount(customerOrder.getPaidAmount());
        resp.setOrderTime(customerOrder.getOrderTime());
        List<String> skuNos = Lists.newArrayList();
        List<String> skuNames = Lists.newArrayList();
        // skuNos and skuNames are filled in the same order, so index i of one matches index i of
        // the other. With no SKU rows the list is empty and the joined name is "".
        for (OrderSkuList orderSkuList : orderSkuLists) {
            skuNos.add(orderSkuList.getSkuNo());
            skuNames.add(orderSkuList.getSkuName());
        }
        resp.setSkuNos(skuNos);
        resp.setSkuName(String.join(",", skuNames));
        return resp;
    }

    @Override
    public List<CustomerOrderInfoResp> queryOrderByTime(Long bizId, Collection<String> customerNums, Collection<PayStatusEnum> payStatusEnums, Date orderTimeBegin, Date orderTimeEnd) {
        log.info("queryOrderByTime,bizId:{},customerNums:{},payStatusEnums:{},orderTimeBegin:{},orderTimeEnd:{}", bizId, customerNums, payStatusEnums, orderTimeBegin, orderTimeEnd);
        // bizId, a non-empty customer list and at least one time bound are all required; otherwise
        // an empty list comes back.
        if (bizId == null || CollectionUtils.isEmpty(customerNums) || (orderTimeBegin == null && orderTimeEnd == null)) {
            return Collections.emptyList();
        }
        final QueryOrderDto params = new QueryOrderDto();
        params.setBizId(bizId);
        params.setCustomerNums(customerNums);
        // With no pay statuses given, payStatus stays unset on the query object. The set drops
        // duplicate enum values.
        if (CollectionUtils.isNotEmpty(payStatusEnums)) {
            params.setPayStatus(payStatusEnums.stream().map(PayStatusEnum::getValue).collect(Collectors.toSet()));
        }
        params.setOrderTimeStart(orderTimeBegin);
        params.setOrderTimeEnd(orderTimeEnd);
        final List<CustomerOrder> customerOrders = customerOrderMapper.selectOrderByTime(params);
        if (CollectionUtils.isEmpty(customerOrders)) {
            return Collections.emptyList();
        }
        List<CustomerOrderInfoResp> list = new ArrayList<>();
        // One entry is built per order, not per customer, so a customer with three matching orders
        // appears three times.
        for (CustomerOrder customerOrder : customerOrders) {
            final Long paidAmount = customerOrder.getPaidAmount();
            final String customerNum = customerOrder.getCustomerNum();
            final Long userId = customerOrder.getUserId();
            final CustomerOrderInfoResp dto = new CustomerOrderInfoResp();
            dto.setPaidAmount(paidAmount);
            dto.setCustomerNum(customerNum);
            dto.setUserId(userId);
            list.add(dto);
        }
        return list;
    }

    @Override
    public CustomerOrderSimpleInfoResp queryOrderSimpleInfoByOrderNo(Long bizId, String orderNo) {
        log.info("queryOrderSimpleInfoByOrderNo,bizId:{},orderNo:{}", bizId, orderNo);
        // Missing bizId or a blank order number returns null.
        if (bizId == null || StringUtils.isBlank(orderNo)) {
            return null;
        }
        CustomerOrder customerOrder = customerOrderMapper.selectByBizIdAndOrderNo(bizId, orderNo);
        if (customerOrder == null) {
            log.info("根据bizId:{},orderNo:{}未查询到订单", bizId, orderNo);
            return null;
        }
        List<OrderSkuList> orderSkuLists = orderSkuListMapper.selectByBizIdAndOrderNo(bizId, customerOrder.getOrderNo());
        // Several SKU names are joined with commas; an order without SKU rows gets "".
        String skuName = orderSkuLists.stream().map(OrderSkuList::getSkuName).collect(Collectors.joining(","));
        // The name lookup takes a collection, so the single customer number is wrapped in a
        // one-element set.
        Set<String> customerNums = Sets.newHashSet(customerOrder.getCustomerNum());
        final List<String> userMobileByNum = customerService.getUserMobileByNum(bizId, customerOrder.getCustomerNum());
        // A customer with several mobiles gets them all in one comma-separated string.
        String multiMobile = String.join(",", userMobileByNum);
        Map<String, String> customerNameMap = customerDetailMapper.queryCustomerNameMap(bizId, customerNums);
        CustomerOrderSimpleInfoResp simpleInfoResp = new CustomerOrderSimpleInfoResp();
        simpleInfoResp.setCustomerOrderId(customerOrder.getId());
        simpleInfoResp.setOrderNo(customerOrder.getOrderNo());
        simpleInfoResp.setOrderAmount(customerOrder.getOrderAmount());
        simpleInfoResp.setPaidAmount(customerOrder.getPaidAmount());
        simpleInfoResp.setDiscountAmount(customerOrder.getDiscountAmount());
        simpleInfoResp.setSkuName(skuName);
        simpleInfoResp.setCustomerNum(customerOrder.getCustomerNum());
        // The name is null when the lookup map has no entry for this customer.
        simpleInfoResp.setCustomerName(customerNameMap.get(customerOrder.getCustomerNum()));
        simpleInfoResp.setCustomerPhone(multiMobile);
        simpleInfoResp.setOrderStatus(customerOrder.getStatus());
        return simpleInfoResp;
    }

    @Override
    public void updateOrderContractSignStatus(String orderNo, Integer signStatus) {
        log.info("updateOrderContractSignStatus,orderNo:{},signStatus:{}", orderNo, signStatus);
        // A blank order number or a null status is logged and ignored without touching the mapper.
        if (StringUtils.isBlank(orderNo) || signStatus == null) {
            log.info("请求参数不合法");
            return;
        }
        customerOrderMapper.updateOrderContractSignStatus(orderNo, signStatus);
    }

    @Override
    public void cancelPay(String payNo) {
        log.info("cancelPay, payNo:{}", payNo);
        // Only payStatus and updateTime are set on the entity. Under MyBatis-Plus's default
        // not-null update strategy, the other columns keep their values.
        final CustomerOrderPayRecord payRecord = new CustomerOrderPayRecord();
        payRecord.setPayStatus(PayStatusEnum.CANCELED.getValue());
        payRecord.setUpdateTime(new Date());
        final QueryWrapper<CustomerOrderPayRecord> queryWrapper = new QueryWrapper<>();
        // Every pay record with this payNo is updated.
        queryWrapper.eq("pay_no", payNo);
        int ret = customerOrderPayRecordMapper.update(payRecord, queryWrapper);
        // Zero updated rows, such as an unknown payNo, is only logged. The caller gets no
        // exception.
        if (ret <= 0) {
            log.info("更新支付记录失败");
        }
    }
}
