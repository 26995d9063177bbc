package cn.mirevo.customer.center.sal.biz.service.impl;
import cn.mirevo.customer.center.dal.dto.OrderStatisticResp;
import cn.mirevo.customer.center.dal.dto.QueryOrderDto;
import cn.mirevo.customer.center.dal.entity.Customer;
import cn.mirevo.customer.center.dal.entity.CustomerOrder;
import cn.mirevo.customer.center.dal.entity.CustomerOrderPayRecord;
import cn.mirevo.customer.center.dal.entity.CustomerRefundOrder;
import cn.mirevo.customer.center.dal.entity.OrderDictionary;
import cn.mirevo.customer.center.dal.entity.OrderLogistic;
import cn.mirevo.customer.center.dal.entity.OrderSkuList;
import cn.mirevo.customer.center.dal.mapper.CustomerDetailMapper;
import cn.mirevo.customer.center.dal.mapper.CustomerMapper;
import cn.mirevo.customer.center.dal.mapper.CustomerOrderMapper;
import cn.mirevo.customer.center.dal.mapper.CustomerOrderPayRecordMapper;
import cn.mirevo.customer.center.dal.mapper.CustomerRefundOrderMapper;
import cn.mirevo.customer.center.dal.mapper.OrderDictionaryMapper;
import cn.mirevo.customer.center.dal.mapper.OrderLogisticMapper;
import cn.mirevo.customer.center.dal.mapper.OrderSkuListMapper;
import cn.mirevo.customer.center.dal.util.BizTableContext;
import cn.mirevo.customer.center.dto.req.OrderStatisticsResp;
import cn.mirevo.customer.center.dto.req.order.OrderQueryReq;
import cn.mirevo.customer.center.dto.resp.DynamicFieldDto;
import cn.mirevo.customer.center.dto.resp.ExtendFieldResp;
import cn.mirevo.customer.center.dto.resp.LogisticsResp;
import cn.mirevo.customer.center.dto.resp.OrderListResp;
import cn.mirevo.customer.center.dto.resp.OrderPayRecordResp;
import cn.mirevo.customer.center.dto.resp.OrderSkuResp;
import cn.mirevo.customer.center.dto.resp.RefundOrderListResp;
import cn.mirevo.customer.center.enums.PayChannelType;
import cn.mirevo.customer.center.enums.PayStatusEnum;
import cn.mirevo.customer.center.enums.RefundStatusEnum;
import cn.mirevo.customer.center.enums.RefundTypeEnum;
import cn.mirevo.customer.center.enums.electricity.DouOrderStatusEnum;
import cn.mirevo.customer.center.enums.electricity.OrderStatusEnum;
import cn.mirevo.customer.center.enums.electricity.PlatformEnum;
import cn.mirevo.customer.center.enums.electricity.TaoBaoOrderStatusEnum;
import cn.mirevo.customer.center.enums.electricity.YzOrderStatusEnum;
import cn.mirevo.customer.center.service.CcCustomerOrderService;

import com.alibaba.dubbo.config.annotation.Service;
import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.syrizo.common.utils.JacksonUtil;
import com.syrizo.scrm.common.service.NodeService;
import com.syrizo.scrm.common.service.ScrmUserService;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Dubbo service that answers order queries for the customer center. It reads orders together with
 * their SKU, payment, refund and logistics rows, and builds the list and detail responses.
 */
@Service
public class CcCustomerOrderServiceImpl implements CcCustomerOrderService {

    private static final Logger log = LoggerFactory.getLogger(CcCustomerOrderServiceImpl.class);

    @Autowired
    private CustomerOrderMapper customerOrderMapper;
    @Autowired
    private CustomerOrderPayRecordMapper customerOrderPayRecordMapper;
    @Autowired
    private CustomerMapper customerMapper;
    @Autowired
    private OrderSkuListMapper orderSkuListMapper;
    @Autowired
    private CustomerDetailMapper customerDetailMapper;
    @Autowired
    private OrderDictionaryMapper orderDictionaryMapper;
    @Autowired
    private ScrmUserService scrmUserService;
    @Autowired
    private NodeService nodeService;
    @Autowired
    private CcCustomerService customerService;
    @Autowired
    private CustomerRefundOrderMapper customerRefundOrderMapper;
    @Autowired
    private OrderLogisticMapper orderLogisticMapper;

    /**
     * Returns the numbers of customers who have a paid order matching the filters. User IDs, SKU
     * numbers and order numbers are combined with AND. An empty list is returned when no filter is
     * given or when the filters cannot match.
     */
    @Override
    public List<String> queryCustomerNumsByOrder(OrderQueryReq req) {
        Long bizId = req.getBizId();
        // Null filters become new mutable lists, so orderNos can take the SKU order numbers added
        // further down.
        Collection<Long> orderUserIds = req.getOrderUserIds() == null ? Lists.newArrayList() : req.getOrderUserIds();
        Collection<String> skuNos = req.getSkuNos() == null ? Lists.newArrayList() : req.getSkuNos();
        Collection<String> orderNos = req.getOrderNos() == null ? Lists.newArrayList() : req.getOrderNos();

        log.info("queryCustomerNumsByOrder: bizId:{}, userIds:{}, skuNos:{}, orderNos:{}",
                bizId, orderUserIds, skuNos, orderNos);
        Preconditions.checkArgument(bizId != null, "商户Id不能为空");
        // With no filter at all, return nothing instead of querying every order of the business.
        if (CollectionUtils.isEmpty(orderUserIds) && CollectionUtils.isEmpty(skuNos) &&
                CollectionUtils.isEmpty(orderNos)) {
            return Lists.newArrayList();
        }

        // A SKU filter is turned into order numbers. If none of the SKUs belongs to an order, no
        // customer can match.
        if (CollectionUtils.isNotEmpty(skuNos)) {
            List<String> orderNosByProduct = orderSkuListMapper.queryOrderNoBySkuNo(bizId, skuNos);
            if (CollectionUtils.isEmpty(orderNosByProduct)) {
                return Lists.newArrayList();
            } else {
                if (CollectionUtils.isNotEmpty(orderNos)) {
                    // Both filters must hold. For example, orderNos {A, B} and SKU orders {B, C}
                    // give {B}.
                    orderNos = CollectionUtils.intersection(orderNos, orderNosByProduct);
                    if (CollectionUtils.isEmpty(orderNos)) {
                        return Lists.newArrayList();
                    }
                } else {
                    // orderNos is empty on this branch, so it becomes exactly the SKU's order
                    // numbers.
                    orderNos.addAll(orderNosByProduct);
                }
            }
        }
        log.info("queryCustomerNumsByOrder: bizId:{}, userIds:{}, orderNos:{}", bizId, orderUserIds, orderNos);
        // The mapper is only reached with at least one order number or user ID.
        if (CollectionUtils.isEmpty(orderNos) && CollectionUtils.isEmpty(orderUserIds)) {
            return Lists.newArrayList();
        }

        QueryOrderDto queryOrderDto = new QueryOrderDto();
        queryOrderDto.setBizId(bizId);
        queryOrderDto.setOrderNos(orderNos);
        // The user filter is left unset when no user IDs were given.
        if (CollectionUtils.isNotEmpty(orderUserIds)) {
            queryOrderDto.setUserIds(Lists.newArrayList(orderUserIds));
        }
        // Only paid orders count. Manually entered orders use these statuses, and each platform
        // keeps its own status codes. So the paid set of each platform is passed separately.
        List<Integer> statusList = Lists.newArrayList();
        statusList.add(OrderStatusEnum.HAD_PAY.getValue());
        statusList.add(OrderStatusEnum.WAIT_DELIVERY.getValue());
        statusList.add(OrderStatusEnum.SUCCESSED.getValue());
        queryOrderDto.setStatusList(statusList);
        List<Integer> yzList = YzOrderStatusEnum.getPaidStatus();
        queryOrderDto.setYzStatus(yzList);
        List<Integer> taobaoList = TaoBaoOrderStatusEnum.getPaidStatus();
        queryOrderDto.setTaoBaoStatus(taobaoList);
        List<Integer> doudianList = DouOrderStatusEnum.getPaidStatus();
        queryOrderDto.setDouStatus(doudianList);

        List<String> customerNums = customerOrderMapper.queryCustomerNumsByOrder(queryOrderDto);

        log.info("queryCustomerNumsByOrder: bizId:{}, userIds:{}, orderNos:{}, customerNums:{}",
                bizId, orderUserIds, orderNos, customerNums);
        return customerNums;
    }

    /**
     * Builds the full detail of one non-deleted order by its num. It returns null when no such
     * order exists. A blank num throws IllegalArgumentException.
     */
    @Override
    public OrderListResp customerOrdDetail(String num) {
        Preconditions.checkArgument(StringUtils.isNotBlank(num), "客户中心订单num 不能为空");

        // 查看订单基本信息
        CustomerOrder customerOrder =
                customerOrderMapper.selectOne(Wrappers.<CustomerOrder>query().eq("num", num).eq("is_deleted",
                        0));
        if (Objects.isNull(customerOrder)) {
            log.warn("未查到对应订单信息num:{}", num);
            return null;
        }

        // Payment records are matched by order number only.
        List<CustomerOrderPayRecord> payRecords = customerOrderPayRecordMapper.selectList(Wrappers.<CustomerOrderPayRecord>query()
                .eq("order_no", customerOrder.getOrderNo()));


        // A single-element set, so the batch lookups below can be reused for one customer.
        Set<String> customerNums = Sets.newHashSet(customerOrder.getCustomerNum());

        // 获取客户手机号
        BizTableContext.putBizId(customerOrder.getBizId());
        List<String> userMobileByNum = customerService.getUserMobileByNum(customerOrder.getBizId(), customerOrder.getCustomerNum());
        // All mobiles of the customer are joined with commas. For example, mobiles a and b become
        // "a,b". No mobiles give an empty string.
        String multiMobile = String.join(",", userMobileByNum);

        // 查询所有头客户手机号
        Map<String, String> customerNumMobileMap = customerMapper.selectMobileByNums(customerOrder.getBizId(),
                customerNums);
        // 查询所有子客户手机号
        List<Customer> customerList = customerMapper.selectMobileByMainNums(customerOrder.getBizId(), customerNums);
        // A child customer's mobile is stored under its main num, replacing the head customer's
        // entry. With several children, the last one read wins.
        for (Customer customer : customerList) {
            customerNumMobileMap.put(customer.getMainNum(), customer.getId1());
        }

        // 查询客户姓名
        Map<String, String> customerNameMap =
                this.customerDetailMapper.queryCustomerNameMap(customerOrder.getBizId(), customerNums);

        // 查询所属部门
        Long achieveDepartId = customerOrder.getAchieveDepartId();
        // Stays empty without a department ID, so the department description is then null.
        Map<Long, String> orgNameMap = Maps.newHashMap();
        if (Objects.nonNull(achieveDepartId)) {
            orgNameMap.putAll(nodeService.getNameByIds(customerOrder.getBizId(), Sets.newHashSet(achieveDepartId)));
        }

        // 获取订单动态字段名称
        OrderDictionary orderDictionary =
                orderDictionaryMapper.selectOne(Wrappers.<OrderDictionary>query().eq("biz_id", customerOrder.getBizId()).orderByDesc("create_time"));
        Map<String, String> keyNames = Maps.newHashMap();
        Map<String, String> sourceMap = Maps.newHashMap();
        // If parsing fails, the error is logged and the maps stay empty, so names and source
        // descriptions come out null. Duplicate keys make toMap throw IllegalStateException, which
        // this catch does not cover.
        if (orderDictionary != null && StringUtils.isNotBlank(orderDictionary.getExtendField())) {
            try {
                List<DynamicFieldDto> fieldDtos = JacksonUtil.str2List(orderDictionary.getExtendField(),
                        DynamicFieldDto.class);
                keyNames = fieldDtos.stream().collect(Collectors.toMap(DynamicFieldDto::getKey,
                        DynamicFieldDto::getName));
            } catch (IOException e) {
                log.error("error: ", e);
            }
        }
        if (orderDictionary != null && StringUtils.isNotBlank(orderDictionary.getSources())) {
            try {
                List<DynamicFieldDto> fieldDtos = JacksonUtil.str2List(orderDictionary.getSources(),
                        DynamicFieldDto.class);
                sourceMap = fieldDtos.stream().collect(Collectors.toMap(DynamicFieldDto::getKey,
                        DynamicFieldDto::getName));
            } catch (IOException e) {
                log.error("error: ", e);
            }
        }

        //查询归属人
        Map<Long, String> userNameMap = Maps.newHashMap();
        // The owner and the consultant are resolved in one name lookup. It is skipped when neither
        // is set.
        Set<Long> userIds = Sets.newHashSet();
        if (Objects.nonNull(customerOrder.getUserId())) {
            userIds.add(customerOrder.getUserId());
        }
        if (Objects.nonNull(customerOrder.getConsultantId())) {
            userIds.add(customerOrder.getConsultantId());
        }
        if (CollectionUtils.isNotEmpty(userIds)) {
            userNameMap = scrmUserService.getNameByIds(userIds);
        }

        QueryWrapper<OrderSkuList> queryWrapper =
                Wrappers.<OrderSkuList>query().eq("biz_id", customerOrder.getBizId()).in("order_no",
                        Sets.newHashSet(customerOrder.getOrderNo()));
        List<OrderSkuList> skuList = orderSkuListMapper.selectList(queryWrapper);

        OrderListResp order = new OrderListResp();
        order.setBizId(customerOrder.getBizId());
        order.setCorpId(customerOrder.getCorpId());
        if (CollectionUtils.isNotEmpty(skuList)) {
            List<OrderSkuResp> skuRespList = Lists.newArrayList();
            skuList.stream().forEach(orderSkuList -> {
                OrderSkuResp orderSkuResp = new OrderSkuResp();
                BeanUtils.copyProperties(orderSkuList, orderSkuResp);
                skuRespList.add(orderSkuResp);
            });
            order.setSkuList(skuRespList);
        }
        if (CollectionUtils.isNotEmpty(payRecords)) {
            //针对每项进行赋值
            List<OrderPayRecordResp> orderPayRecordResps = Lists.newArrayList();
            payRecords.stream().forEach(customerOrderPayRecord -> {
                OrderPayRecordResp orderPayRecordResp = new OrderPayRecordResp();
                BeanUtils.copyProperties(customerOrderPayRecord, orderPayRecordResp);
                // An unknown or missing channel type is cleared to null. The response then never
                // carries a channel code without a description.
                if (orderPayRecordResp.getChannelType() != null && PayChannelType.get(orderPayRecordResp.getChannelType()) != null) {
                    orderPayRecordResp.setTypeDesc(PayChannelType.get(orderPayRecordResp.getChannelType()).getDesc());
                } else {
                    orderPayRecordResp.setChannelType(null);
                }
                if (orderPayRecordResp.getPayStatus() != null && PayStatusEnum.get(orderPayRecordResp.getPayStatus()) != null) {
                    orderPayRecordResp.setPayStatusDesc(PayStatusEnum.get(orderPayRecordResp.getPayStatus()).getDesc());
                }
                String paymentVoucherUrl = customerOrderPayRecord.getPaymentVoucherUrl();
                if (StringUtils.isNotBlank(paymentVoucherUrl)) {
                    // Voucher URLs are stored comma-separated. For example, "u1,u2" becomes [u1,
                    // u2]. Trailing empty parts are dropped by split.
                    List<String> vocherList = Arrays.asList(paymentVoucherUrl.split(","));
                    orderPayRecordResp.setPaymentVoucherUrlList(vocherList);
                }
                orderPayRecordResps.add(orderPayRecordResp);
            });

            order.setPayRecordList(orderPayRecordResps);
        }
        // Refunds are looked up by business and order number.
        List<CustomerRefundOrder> refundOrderList = customerRefundOrderMapper.getByOrderNo(customerOrder.getBizId(),
                customerOrder.getOrderNo());
        if (CollectionUtils.isNotEmpty(refundOrderList)) {
            // 针对每项进行赋值
            List<RefundOrderListResp> refundOrderListResps = Lists.newArrayList();
            for (CustomerRefundOrder refundOrder : refundOrderList) {
                RefundOrderListResp refundOrderListResp = new RefundOrderListResp();
                BeanUtils.copyProperties(refundOrder, refundOrderListResp);
                Integer status = refundOrder.getStatus();
                // The refund status is set from getStatus directly, not left to the property copy.
                refundOrderListResp.setRefundStatus(status);
                if (status != null && RefundStatusEnum.get(status) != null) {
                    refundOrderListResp.setRefundStatusDesc(RefundStatusEnum.get(status).getDesc());
                }
                if (refundOrderListResp.getRefundType() != null && RefundTypeEnum.get(refundOrderListResp.getRefundType()) != null) {
                    refundOrderListResp.setRefundTypeDesc(RefundTypeEnum.get(refundOrderListResp.getRefundType()).getDesc());
                }
                refundOrderListResps.add(refundOrderListResp);
            }

            order.setRefundOrderList(refundOrderListResps);
        }

        // Logistics rows are matched by order number only.
        List<OrderLogistic> logisticList = orderLogisticMapper.selectList(Wrappers.<OrderLogistic>query().eq("order_no",
                customerOrder.getOrderNo()));
        if (CollectionUtils.isNotEmpty(logisticList)) {
            List<LogisticsResp> logisticsRespList = Lists.newArrayList();
            logisticList.stream().forEach(orderLogistic -> {
                LogisticsResp logisticsResp = new LogisticsResp();
                BeanUtils.copyProperties(orderLogistic, logisticsResp);
                logisticsRespList.add(logisticsResp);
            });
            order.setLogisticsList(logisticsRespList);
        }

        // The response ID is the order's num, not its database ID.
        order.setId(customerOrder.getNum());
        order.setOrderNo(customerOrder.getOrderNo());
        order.setOrderTime(customerOrder.getOrderTime());
        order.setSource(customerOrder.getSource());
        order.setSourceDesc(sourceMap.get(customerOrder.getSource()));
        // Falls back to the order's own single SKU name when no SKU names are set.
        if (CollectionUtils.isEmpty(order.getSkuNames())) {
            order.setSkuNames(Lists.newArrayList(customerOrder.getSkuName()));
        }
        // Missing amounts are returned as 0 rather than null.
        order.setOrderAmount(customerOrder.getOrderAmount() == null ? 0L : customerOrder.getOrderAmount().longValue());
        order.setDiscountAmount(customerOrder.getDiscountAmount() == null ? 0L :
                customerOrder.getDiscountAmount().longValue());
        order.setPaidAmount(customerOrder.getPaidAmount() == null ? 0L : customerOrder.getPaidAmount().longValue());
        order.setDeliveryAddress(customerOrder.getDeliveryAddress());
        order.setReceiveName(customerOrder.getReceiveName());
        order.setReceiveTel(customerOrder.getReceiveTel());
        order.setPromoterId(customerOrder.getPromoterId());
        order.setStatus(customerOrder.getStatus());
        order.setOrderStatus(order.getStatus());
        // The meaning of a status code depends on the platform. A missing or unknown platform type
        // is passed on as null. The description stays unset when no status enum is resolved.
        if (order.getStatus() != null) {
            PlatformEnum platformEnum =
                    Optional.ofNullable(customerOrder.getPlatformType()).map(item -> PlatformEnum.get(item)).orElse(null);
            OrderStatusEnum orderStatusEnum = deWrapperByPlatform(platformEnum, order.getStatus());
            if (Objects.nonNull(orderStatusEnum)) {
                order.setStatusDesc(orderStatusEnum.getDesc());
            }
        }
        order.setCustomerMobile(multiMobile);
        order.setCustomerName(customerNameMap.get(customerOrder.getCustomerNum()));
        order.setUserName(userNameMap.get(customerOrder.getUserId()));
        // The user ID is exposed only when a name was resolved for it.
        if (StringUtils.isNotBlank(order.getUserName())) {
            order.setUserId(customerOrder.getUserId());
        }
        order.setAchieveDepartId(customerOrder.getAchieveDepartId());
        order.setAchieveDepartDesc(orgNameMap.get(customerOrder.getAchieveDepartId()));
        order.setEntryUser(userNameMap.get(customerOrder.getCreateBy()));
        order.setEntryTime(customerOrder.getCreateTime());
        order.setRemark(customerOrder.getRemark());
        order.setIsEntry(customerOrder.getEntryMethod());
        order.setShouldPayAmount(customerOrder.getShouldPayAmount());
        order.setRealServicePeriod(customerOrder.getRealServicePeriod());
        order.setRealServicePeriodTime(customerOrder.getRealServicePeriodTime());
        order.setFreeServicePeriod(customerOrder.getFreeServicePeriod());
        order.setFreeServicePeriodTime(customerOrder.getFreeServicePeriodTime());
        order.setQqWechat(customerOrder.getQqWechat());
        order.setValidateDateBegin(customerOrder.getValidateDateBegin());
        order.setValidateDateEnd(customerOrder.getValidateDateEnd());

        order.setConsultantId(customerOrder.getConsultantId());
        if (Objects.nonNull(customerOrder.getConsultantId())) {
            order.setConsultantName(userNameMap.get(customerOrder.getConsultantId()));
        }

        // If the dynamic columns cannot be parsed, the error is logged and the extend fields are
        // left unset. Keys missing from the dictionary get a null name.
        try {
            if (StringUtils.isNotBlank(customerOrder.getDynamicCol())) {
                List<ExtendFieldResp> extendFieldRespList = JacksonUtil.str2List(customerOrder.getDynamicCol(),
                        ExtendFieldResp.class);
                for (ExtendFieldResp extendField : extendFieldRespList) {
                    extendField.setName(keyNames.get(extendField.getKey()));
                }
                order.setExtendFiled(extendFieldRespList);
            }
        } catch (IOException e) {
            log.error("json parse error: ", e);
        }
        // Clears the biz ID put in place before the customer lookups. The null return for a
        // missing order happens before it is set.
        BizTableContext.clear();
        return order;
    }

    /**
     * Returns null, not an empty list, when bizId is null or customerNums is empty. Otherwise the
     * per-customer order statistics and latest orders are queried separately and merged.
     */
    @Override
    public List<OrderStatisticsResp> queryByCustomerNums(Long bizId, Collection<String> customerNums) {
        if (CollectionUtils.isEmpty(customerNums) || Objects.isNull(bizId)) {
            log.error("查询customer_num 对应的订单数据 参数异常:biz{}; mobiles:{}", bizId, customerNums);
            return null;
        }
        // 1. 查询订单统计信息
        List<OrderStatisticResp> statisticResps = customerOrderMapper.queryOrderInfoByCustomerNum(bizId, customerNums);

        // 2. 查询客户最近的订单信息
        List<OrderStatisticResp> customerLatestOrderInfo =
                customerOrderMapper.queryLatestOrderInfo(bizId, customerNums);

        // 3. 封装数据
        return buildOrderStatisticsResp(statisticResps, customerLatestOrderInfo, customerNums);
    }

}
