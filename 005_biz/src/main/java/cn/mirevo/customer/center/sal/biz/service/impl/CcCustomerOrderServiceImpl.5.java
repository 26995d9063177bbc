package cn.mirevo.customer.center.sal.biz.service.impl;
import cn.mirevo.customer.center.dal.dto.OrderStatisticResp;
import cn.mirevo.customer.center.dal.dto.QueryOrderDto;
import cn.mirevo.customer.center.dal.entity.Customer;
import cn.mirevo.customer.center.dal.entity.CustomerOrder;
import cn.mirevo.customer.center.dal.entity.CustomerOrderPayRecord;
import cn.mirevo.customer.center.dal.entity.CustomerRefundOrder;
import cn.mirevo.customer.center.dal.entity.OrderSkuList;
import cn.mirevo.customer.center.dal.mapper.CustomerMapper;
import cn.mirevo.customer.center.dal.mapper.CustomerOrderMapper;
import cn.mirevo.customer.center.dal.mapper.CustomerOrderPayRecordMapper;
import cn.mirevo.customer.center.dal.mapper.CustomerRefundOrderMapper;
import cn.mirevo.customer.center.dal.mapper.OrderSkuListMapper;
import cn.mirevo.customer.center.dal.util.BizTableContext;
import cn.mirevo.customer.center.dto.req.CustomerInfoPageReq;
import cn.mirevo.customer.center.dto.req.QueryOrderListReq;
import cn.mirevo.customer.center.dto.resp.CustomerOrderInfoResp;
import cn.mirevo.customer.center.dto.resp.CustomerOrderResp;
import cn.mirevo.customer.center.dto.resp.CustomerOrderWeworkInfoResp;
import cn.mirevo.customer.center.dto.resp.OrderListResp;
import cn.mirevo.customer.center.dto.resp.OrderTotalResp;
import cn.mirevo.customer.center.enums.OrderSource;
import cn.mirevo.customer.center.enums.PayChannelType;
import cn.mirevo.customer.center.enums.RefundStatusEnum;
import cn.mirevo.customer.center.enums.electricity.DouOrderStatusEnum;
import cn.mirevo.customer.center.enums.electricity.TaoBaoOrderStatusEnum;
import cn.mirevo.customer.center.enums.electricity.YzOrderStatusEnum;
import cn.mirevo.customer.center.service.CcCustomerOrderService;
import cn.mirevo.customer.common.OrderMsgDto;
import cn.mirevo.customer.utils.MobileUtils;

import com.alibaba.dubbo.config.annotation.Service;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.syrizo.common.utils.JacksonUtil;
import com.syrizo.common.utils.lang.BeanUtil;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.kafka.core.KafkaTemplate;

@Service
public class CcCustomerOrderServiceImpl implements CcCustomerOrderService {
    private static final Logger log = LoggerFactory.getLogger(CcCustomerOrderServiceImpl.class);
    @Value("${kafka.topic.trade_order}")
    private String topic;
    @Autowired
    private KafkaTemplate<String, String> kafkaTemplate;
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
    private CustomerRefundOrderMapper customerRefundOrderMapper;

    /**
     * Publishes an order event keyed by order number, so with Kafka's default partitioner all
     * events for one order land on one partition. Nothing is sent for TRADE_ORDER sources, blank
     * customer numbers, or customers without a non-blank mobile.
     */
    private void sendOrderMsg2Kafka(CustomerOrder customerOrder,
                                    String orderNo,
                                    CustomerOrder customerOrderV2,
                                    Integer leadsIsNew) {
        // SKU names are the order's own name first, then each non-blank name from the order's
        // undeleted SKU rows; duplicates are kept.
        List<String> skuGoods = Lists.newArrayList();
        if (StringUtils.isNotBlank(customerOrder.getSkuName())) {
            skuGoods.add(customerOrder.getSkuName());
        }

        QueryWrapper<OrderSkuList> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("biz_id", customerOrder.getBizId()).eq("order_no", orderNo).eq("is_deleted", 0);
        List<OrderSkuList> orderSkuLists = orderSkuListMapper.selectList(queryWrapper);
        log.info("order sku list: {}, query params order_no: {}", orderSkuLists, orderNo);
        for (OrderSkuList orderSku : orderSkuLists) {
            if (StringUtils.isNotBlank(orderSku.getSkuName())) {
                skuGoods.add(orderSku.getSkuName());
            }
        }

        // 查询用户信息
        if (!customerOrder.getSource().equals(OrderSource.TRADE_ORDER)
                && StringUtils.isNotBlank(customerOrder.getCustomerNum())) {
            Map<String, String> mobileByCustomerNums = customerNumService.getMobileByCustomerNums(
                    customerOrder.getBizId(),
                    Lists.newArrayList(customerOrder.getCustomerNum()));
            if (mobileByCustomerNums.containsKey(customerOrder.getCustomerNum()) && StringUtils.isNotBlank(mobileByCustomerNums.get(customerOrder.getCustomerNum()))) {
                // Mutates the caller's order: its paid amount is replaced by the one from
                // customerOrderV2 before the message is built.
                customerOrder.setPaidAmount(customerOrderV2.getPaidAmount());
                OrderMsgDto msgDto = buildOrderMsg(customerOrder,
                        mobileByCustomerNums.get(customerOrder.getCustomerNum()), null);
                msgDto.setSkuNames(skuGoods);
                // A null flag is sent as 0.
                msgDto.setNewLeads(Objects.isNull(leadsIsNew) ? 0 : leadsIsNew);
                log.info("send order msg to kafka crm refresh leads msgDto: {}", msgDto);
                kafkaTemplate.send(topic, customerOrder.getOrderNo(), JacksonUtil.obj2Str(msgDto));
            }
        }
    }

    /**
     * Pages the orders of every customer number linked to the requested one. Returns null, not an
     * empty response, when there are no linked numbers or the requested page has no orders, so the
     * page count stays unset in those cases.
     */
    @Override
    public CustomerOrderResp queryCustomerOrderInfo(CustomerInfoPageReq pageReq) {
        Preconditions.checkArgument(pageReq.getBizId() != null, "bizId is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(pageReq.getCustomerNum()), "customerNum is null");
        log.info("queryCustomerOrderInfo,pageReq:{}", pageReq);
        List<String> customerNums = customerNumService.getCustomerNums(pageReq.getBizId(), pageReq.getCustomerNum());
        if (CollectionUtils.isEmpty(customerNums)) {
            log.info("queryCustomerOrderInfo customerNums is null");
            return null;
        }
        List<CustomerOrder> orderList = customerOrderMapper.queryCustomerOrderList(pageReq.getBizId(),
                customerNums,
                pageReq.getPageDto().getOffset(),
                pageReq.getPageDto().getPageSize(),
                pageReq.getIsSystemAdmin(),
                pageReq.getExcludeBizIds());
        if (CollectionUtils.isEmpty(orderList)) {
            log.info("queryCustomerOrderInfo, 未查询到订单信息, bizId: {}, customerNum: {}", pageReq.getBizId(), pageReq.getCustomerNum());
            return null;
        }
        // The total is counted only after the page is known to be non-empty. It uses the same
        // filters as the page query and becomes the page's count, while curPageCount is the size
        // of this page only.
        int count = customerOrderMapper.queryCustomerOrderSize(pageReq.getBizId(),
                customerNums, pageReq.getIsSystemAdmin(), pageReq.getExcludeBizIds());
        pageReq.getPageDto().setCount(count);
        pageReq.getPageDto().setCurPageCount(orderList.size());
        List<String> orderNoList = orderList.stream().map(CustomerOrder::getOrderNo)
                .collect(Collectors.toList());
        List<CustomerOrderPayRecord> payRecordList = customerOrderPayRecordMapper
                .queryOrderPayRecord(pageReq.getBizId(), orderNoList);
        //退款信息
        List<CustomerRefundOrder> refundOrderList = customerRefundOrderMapper
                .queryCustomerRefundOrderList(orderNoList, null);
        // Refunds are grouped per order in the order the mapper returns them, and only the first
        // entry of each group is used below.
        Map<String, List<CustomerRefundOrder>> orderNoRefundOrderMap = refundOrderList.stream().collect(
                Collectors.groupingBy(CustomerRefundOrder::getOrderNo,
                        Collectors.mapping(Function.identity(), Collectors.toList())));

        //订单 sku信息
        List<OrderSkuList> orderSkus = orderSkuListMapper.querySkuListByOrderNos(orderNoList);
        Map<String, List<OrderSkuList>> orderSkuMap = orderSkus.stream().collect(Collectors.groupingBy(OrderSkuList::getOrderNo));

        List<CustomerOrderInfoResp> respList = Lists.newArrayList();
        for (CustomerOrder order: orderList) {
            CustomerOrderInfoResp infoResp = new CustomerOrderInfoResp();
            infoResp.setId(order.getNum());
            infoResp.setOrderNo(order.getOrderNo());
            infoResp.setOrderTime(order.getOrderTime());
            infoResp.setSkuNo(order.getSkuNo());
            infoResp.setSkuName(order.getSkuName());
            // When SKU rows exist they replace the order's own skuNo and skuName with comma-joined
            // values, skipping blank entries; e.g. rows "A", "", "B" give "A,B". An order whose
            // rows all have blank names ends up with an empty string.
            List<OrderSkuList> orderSkuList = orderSkuMap.getOrDefault(order.getOrderNo(), Lists.newArrayList());
            if (CollectionUtils.isNotEmpty(orderSkuList)) {
                //拼接 sku,
                List<String> skuNames = orderSkuList.stream()
                        .filter(it -> StringUtils.isNotBlank(it.getSkuName()))
                        .map(it -> it.getSkuName())
                        .collect(Collectors.toList());
                infoResp.setSkuName(Joiner.on(",").join(skuNames));

                List<String> skuNos = orderSkuList.stream()
                        .filter(it -> StringUtils.isNotBlank(it.getSkuNo()))
                        .map(it -> it.getSkuNo())
                        .collect(Collectors.toList());
                infoResp.setSkuNo(Joiner.on(",").join(skuNos));
            }
            infoResp.setOrderAmount(order.getOrderAmount());
            infoResp.setPaidAmount(order.getPaidAmount());
            infoResp.setRefundAmount(order.getRefundAmount());
            List<CustomerRefundOrder> customerRefundOrders = orderNoRefundOrderMap.get(order.getOrderNo());
            if (CollectionUtils.isNotEmpty(customerRefundOrders)) {
                // Refund time comes from the first refund record returned for the order.
                infoResp.setRefundTime(customerRefundOrders.get(0).getRefundTime());
            }
            infoResp.setRefundStatus(order.getRefundStatus());
            if (order.getRefundStatus() != null) {
                // An unknown status code leaves the description null while the raw code is still
                // returned.
                RefundStatusEnum refundStatusEnum = RefundStatusEnum.get(order.getRefundStatus());
                infoResp.setRefundStatusDesc(refundStatusEnum == null ? null : refundStatusEnum.getDesc());
            }
            infoResp.setCreateBy(order.getCreateBy());
            infoResp.setUserId(order.getUserId());
            // Pay records are scanned in full for each order, so cost grows with orders times
            // records.
            List<CustomerOrderPayRecord> recordList =
                    payRecordList.stream().filter(a -> a.getOrderNo().equals(order.getOrderNo()))
                            .collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(recordList)) {
                List<String> payTypeList = Lists.newArrayList();
                recordList.forEach(a -> {
                    // Channel types that are null or unknown to PayChannelType are dropped.
                    // payTypeList stays unset when the order has no pay records, and is empty when
                    // none of them map.
                    String payType = Optional.ofNullable(a.getChannelType())
                            .map(item -> PayChannelType.get(item))
                            .filter(Objects::nonNull)
                            .map(item -> item.getDesc())
                            .orElse(null);
                    if (StringUtils.isNotBlank(payType)) {
                        payTypeList.add(payType);
                    }
                });
                infoResp.setPayTypeList(payTypeList);
            }
            respList.add(infoResp);
        }
        CustomerOrderResp orderResp = new CustomerOrderResp();
        orderResp.setOrderInfoResps(respList);
        orderResp.setPageDto(pageReq.getPageDto());
        return orderResp;
    }

    /**
     * Throws IllegalArgumentException for an unknown customer. Returns null when it has no linked
     * numbers, otherwise one entry per user id the mapper returns.
     */
    public List<CustomerOrderWeworkInfoResp> queryCustomerOrderList(Long bizId, String customerNum) {
        Customer customer = customerMapper.getByNum(bizId, customerNum);
        Preconditions.checkArgument(customer != null, "Invalid customer num");
        // 查询客户关系
        List<String> customerNums = customerNumService.getCustomerNums(bizId, customerNum);
        log.info("queryCustomerOrderList customerNum: {},  customerNums: {}", customerNum, customerNums);
        if (CollectionUtils.isEmpty(customerNums)) {
            return null;
        }
        List<Long> userIdList = customerOrderMapper.queryCustomerOrderListByNum(bizId, customerNums);
        log.info("queryCustomerOrderList userIdList: {}", userIdList);
        List<CustomerOrderWeworkInfoResp> respList = Lists.newArrayList();
        userIdList.forEach(a -> {
            CustomerOrderWeworkInfoResp resp = new CustomerOrderWeworkInfoResp();
            resp.setUserId(a);
            respList.add(resp);
        });
        return respList;
    }

    public List<OrderTotalResp> orderCountList(QueryOrderListReq params){
        OrderTotalResp orderTotalResp = new OrderTotalResp();
        log.info("order list params: {}", params);
        Preconditions.checkArgument(params.getBizId() != null, "bizId不能为空");
        Long bizId = params.getBizId();
        // The biz id is held in BizTableContext for the mapper call and cleared before each return
        // below.
        BizTableContext.putBizId(bizId);
        QueryOrderDto queryParams = BeanUtil.convert(params, QueryOrderDto.class);
        List<OrderStatisticResp> orderStatisticResps = customerOrderMapper.queryOrderCountList(queryParams);
        if (CollectionUtils.isEmpty(orderStatisticResps)) {
            BizTableContext.clear();
            return Lists.newArrayList();
        }
        List<OrderTotalResp> orderTotalResps =
                orderStatisticResps.stream().map(item -> {
                    OrderTotalResp totalResp = new OrderTotalResp();
                    BeanUtils.copyProperties(item, totalResp);
                    return totalResp;
                }).collect(Collectors.toList());
        BizTableContext.clear();
        return orderTotalResps;
    }

    /**
     * Blank input becomes null so no name/mobile filter applies. Otherwise the trimmed text goes
     * to the mobile field if MobileUtils accepts it as a phone number, else to the name field;
     * nameOrMobile itself keeps its untrimmed value.
     */
    private void queryByNameOrMobile(QueryOrderDto queryParams) {
        if (StringUtils.isBlank(queryParams.getNameOrMobile())) {
            queryParams.setNameOrMobile(null);
            return;
        }
        String query = queryParams.getNameOrMobile().trim();
        if(MobileUtils.isPhone(query)){
            queryParams.setCustomerMobile(query);
        } else {
            queryParams.setCustomerName(query);
        }
    }

    @Override
    public OrderTotalResp orderTotal(QueryOrderListReq params) {
        OrderTotalResp resp = new OrderTotalResp();
        log.info("order list params: {}", params);
        Preconditions.checkArgument(params.getBizId() != null, "bizId不能为空");
        Long bizId = params.getBizId();
        BizTableContext.putBizId(bizId);
        QueryOrderDto queryParams = BeanUtil.convert(params, QueryOrderDto.class);
        // One unified status is translated into each platform's own status value so the count
        // queries can match orders from every source.
        if (queryParams.getStatus() != null) {
            queryParams.setYzStatus(YzOrderStatusEnum.getYzOrderStatus(queryParams.getStatus()));
            queryParams.setTaoBaoStatus(TaoBaoOrderStatusEnum.getTaoBaoOrderStatus(queryParams.getStatus()));
            queryParams.setDouStatus(DouOrderStatusEnum.getDouOrderStatus(queryParams.getStatus()));
        }
        queryByNameOrMobile(queryParams);
        // All three aggregates run on the same filters after the name/mobile split.
        int total = customerOrderMapper.queryOrderCount(queryParams);
        int customerTotal = customerOrderMapper.queryCustomerCount(queryParams);
        Long paidTotal = customerOrderMapper.queryOrderPaidAmount(queryParams);
        resp.setOrderTotal(total);
        resp.setCustomerTotal(customerTotal);
        resp.setPaidTotal(paidTotal);
        BizTableContext.clear();
        return resp;
    }

    public List<OrderListResp> pureQueryOrderList(QueryOrderListReq params) {
        Preconditions.checkArgument(params.getBizId() != null, "bizId不能为空");
        // Only null is rejected; an empty orderNos list passes this check.
        Preconditions.checkArgument(params.getOrderNos() != null, "orderNos不能为空");
        QueryOrderDto queryParams = BeanUtil.convert(params, QueryOrderDto.class);
        queryByNameOrMobile(queryParams);
        List<CustomerOrder> customerOrders = customerOrderMapper.queryOrderList(queryParams);
        List<OrderListResp> respList = Lists.newArrayList();
        if (CollectionUtils.isEmpty(customerOrders)) {
            return respList;
        }
        for (CustomerOrder customerOrder: customerOrders) {
            OrderListResp resp = new OrderListResp();
            resp.setOrderNo(customerOrder.getOrderNo());
            resp.setPromoterId(customerOrder.getPromoterId());
            resp.setCustomerNum(customerOrder.getCustomerNum());
            resp.setUserId(customerOrder.getUserId());
            resp.setSource(customerOrder.getSource());
            resp.setOrderTime(customerOrder.getOrderTime());
            resp.setOrderAmount(customerOrder.getOrderAmount());
            resp.setPaidAmount(customerOrder.getPaidAmount());
            resp.setShouldPayAmount(customerOrder.getShouldPayAmount());
            resp.setDiscountAmount(customerOrder.getDiscountAmount());
            resp.setRefundAmount(customerOrder.getRefundAmount());
            resp.setRemark(customerOrder.getRemark());
            respList.add(resp);
        }
        return respList;
    }

    /**
     * Requires at least one user id. The result carries only the per-user counts map, keyed by
     * user id.
     */
    public OrderTotalResp orderCountGroupByUser(QueryOrderListReq params) {
        Preconditions.checkArgument(params.getBizId() != null, "bizId不能为空");
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(params.getUserIds()), "user id 不能为空");
        QueryOrderDto queryParams = BeanUtil.convert(params, QueryOrderDto.class);
        Long bizId = params.getBizId();
        BizTableContext.putBizId(bizId);
        Map<Long, Integer> userOrderCounts = customerOrderMapper.queryOrderCountGroupByUserId(queryParams);
        OrderTotalResp resp = new OrderTotalResp();
        resp.setUserOrderCount(userOrderCounts);
        BizTableContext.clear();
        return resp;
    }
}
