package cn.mirevo.customer.center.sal.biz.service.impl;

import cn.mirevo.customer.center.dal.dto.QueryOrderDto;
import cn.mirevo.customer.center.dal.entity.CustomerOrder;
import cn.mirevo.customer.center.dal.entity.CustomerOrderPayRecord;
import cn.mirevo.customer.center.dal.entity.CustomerRefundOrder;
import cn.mirevo.customer.center.dal.entity.OrderDictionary;
import cn.mirevo.customer.center.dal.entity.OrderLogistic;
import cn.mirevo.customer.center.dal.entity.OrderSkuList;
import cn.mirevo.customer.center.dal.mapper.CustomerOrderMapper;
import cn.mirevo.customer.center.dal.mapper.CustomerOrderPayRecordMapper;
import cn.mirevo.customer.center.dal.mapper.CustomerRefundOrderMapper;
import cn.mirevo.customer.center.dal.mapper.OrderDictionaryMapper;
import cn.mirevo.customer.center.dal.mapper.OrderLogisticMapper;
import cn.mirevo.customer.center.dal.mapper.OrderSkuListMapper;
import cn.mirevo.customer.center.dto.req.QueryOrderListReq;
import cn.mirevo.customer.center.dto.resp.DynamicFieldDto;
import cn.mirevo.customer.center.dto.resp.ExtendFieldResp;
import cn.mirevo.customer.center.dto.resp.LogisticsResp;
import cn.mirevo.customer.center.dto.resp.OrderListResp;
import cn.mirevo.customer.center.dto.resp.OrderPayRecordResp;
import cn.mirevo.customer.center.dto.resp.OrderSkuResp;
import cn.mirevo.customer.center.dto.resp.PageOrderListResp;
import cn.mirevo.customer.center.dto.resp.RefundOrderListResp;
import cn.mirevo.customer.center.enums.OrderSource;
import cn.mirevo.customer.center.enums.PayChannelType;
import cn.mirevo.customer.center.enums.PayStatusEnum;
import cn.mirevo.customer.center.enums.RefundStatusEnum;
import cn.mirevo.customer.center.enums.RefundTypeEnum;
import cn.mirevo.customer.center.enums.electricity.DouOrderStatusEnum;
import cn.mirevo.customer.center.enums.electricity.OrderStatusEnum;
import cn.mirevo.customer.center.enums.electricity.PayOrderStatusEnum;
import cn.mirevo.customer.center.enums.electricity.PlatformEnum;
import cn.mirevo.customer.center.enums.electricity.TaoBaoOrderStatusEnum;
import cn.mirevo.customer.center.enums.electricity.YzOrderStatusEnum;
import cn.mirevo.customer.center.service.CcCustomerOrderService;
import cn.mirevo.pay.business.dto.request.PayConfigGroupQuery;
import cn.mirevo.pay.business.dto.response.PayConfigGroupDto;
import cn.mirevo.pay.business.dto.response.PayConfigGroupDtoResp;
import cn.mirevo.pay.business.service.ScrmPayConfigService;

import com.alibaba.dubbo.config.annotation.Service;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.syrizo.common.sqlbuilder.dto.PageDto;
import com.syrizo.common.utils.JacksonUtil;
import com.syrizo.common.utils.lang.BeanUtil;
import com.syrizo.scrm.common.service.NodeService;
import com.syrizo.scrm.common.service.ScrmBizService;
import com.syrizo.scrm.common.service.ScrmChannelService;
import com.syrizo.scrm.common.service.ScrmUserService;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StopWatch;

@Slf4j
@Service
public class CcCustomerOrderServiceImpl implements CcCustomerOrderService {
    @Autowired
    private CustomerOrderMapper customerOrderMapper;

    @Autowired
    private CustomerOrderPayRecordMapper customerOrderPayRecordMapper;

    @Autowired
    private ScrmBizService scrmBizService;

    @Autowired
    private OrderSkuListMapper orderSkuListMapper;

    @Autowired
    private OrderDictionaryMapper orderDictionaryMapper;

    @Autowired
    private ScrmUserService scrmUserService;

    @Autowired
    private ScrmChannelService scrmChannelService;

    @Autowired
    private NodeService nodeService;

    @Autowired
    private CustomerRefundOrderMapper customerRefundOrderMapper;

    @Autowired
    private OrderLogisticMapper orderLogisticMapper;

    @Resource
    private ScrmPayConfigService scrmPayConfigService;

    @Override
    public PageOrderListResp orderList(QueryOrderListReq params) {
        log.info("order list params: {}", params);
        // StopWatch allows only one running task, and start() throws IllegalStateException while
        // another task runs. Every start below is stopped before the next one, including the
        // per-bizId loops that are timed as a single task.
        StopWatch timer = new StopWatch("orderList");
        QueryOrderDto queryParams = BeanUtil.convert(params, QueryOrderDto.class);

        queryByNameOrMobile(queryParams);

        PageDto pageDto = params.getPageDto();
        // 根据订单状态查询条件  查询不同平台的订单状态
        if (queryParams.getStatus() != null) {
            // The one requested status is turned into each platform's own status code, so the
            // query can match orders from every platform with a single filter value.
            queryParams.setScrmStatus(PayOrderStatusEnum.getScrmStatus(queryParams.getStatus()));
            queryParams.setYzStatus(YzOrderStatusEnum.getYzOrderStatus(queryParams.getStatus()));
            queryParams.setTaoBaoStatus(TaoBaoOrderStatusEnum.getTaoBaoOrderStatus(queryParams.getStatus()));
            queryParams.setDouStatus(DouOrderStatusEnum.getDouOrderStatus(queryParams.getStatus()));
        }

        // The count query runs only when paging is requested. Without a pageDto, no total is
        // computed.
        if (pageDto != null) {
            timer.start("queryOrderCount");
            int total = customerOrderMapper.queryOrderCount(queryParams);
            timer.stop();
            pageDto.setCount(total);
        }

        timer.start("queryOrderList");
        List<CustomerOrder> customerOrders = customerOrderMapper.queryOrderList(queryParams);
        timer.stop();
        // orderNoSkuMap   订单对应的sku
        Map<String, List<OrderSkuList>> orderNoSkuMap = Maps.newHashMap();
        // orderNoPayRecordMap  订单对应的支付记录
        Map<String, List<CustomerOrderPayRecord>> orderNoPayRecordMap = Maps.newHashMap();
        // orderNoRefundOrderMap  订单对应的退款记录
        Map<String, List<CustomerRefundOrder>> orderNoRefundOrderMap = Maps.newHashMap();
        // orderNoLogisticMap  订单对应的订单物流记录
        Map<String, List<OrderLogistic>> orderNoLogisticMap = Maps.newHashMap();
        Map<String, CustomerOrderPayRecord> orderNoPayTypeMap = Maps.newHashMap();
        Map<String, List<String>> orderNoSkuNameMap = Maps.newHashMap();
        List<String> orderNoList = customerOrders.stream().map(it -> it.getOrderNo()).collect(Collectors.toList());
        // For an empty page all four batch lookups are skipped, and the per-order maps stay empty.
        if (CollectionUtils.isNotEmpty(orderNoList)) {
            timer.start("orderSkuListMapperSelectList");
            QueryWrapper<OrderSkuList> queryWrapper = Wrappers.<OrderSkuList>query().in("order_no", orderNoList);
            List<OrderSkuList> skuList = orderSkuListMapper.selectList(queryWrapper);
            timer.stop();
            // groupingBy keeps the query's row order inside each order's list, which the
            // first-record choice at line 356 depends on.
            orderNoSkuNameMap = skuList.stream().
                    collect(Collectors.groupingBy(OrderSkuList::getOrderNo, Collectors.mapping(OrderSkuList::getSkuName, Collectors.toList())));
            orderNoSkuMap = skuList.stream().
                    collect(Collectors.groupingBy(OrderSkuList::getOrderNo, Collectors.mapping(Function.identity(), Collectors.toList())));
            timer.start("customerOrderPayRecordMapperSelectList");
            QueryWrapper<CustomerOrderPayRecord> orderPayRecordQueryWrapper = Wrappers.<CustomerOrderPayRecord>query().in("order_no", orderNoList);
            List<CustomerOrderPayRecord> payRecords = customerOrderPayRecordMapper.selectList(orderPayRecordQueryWrapper);
            timer.stop();
            for (CustomerOrderPayRecord payRecord : payRecords) {
                if (!orderNoPayTypeMap.containsKey(payRecord.getOrderNo())) {
                    orderNoPayTypeMap.put(payRecord.getOrderNo(), payRecord);
                }
            }
            orderNoPayRecordMap = payRecords.stream().
                    collect(Collectors.groupingBy(CustomerOrderPayRecord::getOrderNo, Collectors.mapping(Function.identity(), Collectors.toList())));
            timer.start("queryCustomerRefundOrderList");
            List<CustomerRefundOrder> refundOrderList = customerRefundOrderMapper.queryCustomerRefundOrderList(orderNoList, null);
            timer.stop();
            orderNoRefundOrderMap = refundOrderList.stream().
                    collect(Collectors.groupingBy(CustomerRefundOrder::getOrderNo, Collectors.mapping(Function.identity(), Collectors.toList())));
            timer.start("orderLogisticMapperSelectList");
            List<OrderLogistic> logisticList = orderLogisticMapper.selectList(Wrappers.<OrderLogistic>query().in("order_no", orderNoList));
            timer.stop();
            orderNoLogisticMap = logisticList.stream().collect(Collectors.groupingBy(OrderLogistic::getOrderNo, Collectors.mapping(Function.identity(), Collectors.toList())));
        }
        // 获取订单对应的部门Id
        Map<Long, Set<String>> bizIdCustomerNumsMap = customerOrders.stream().collect(Collectors.groupingBy(CustomerOrder::getBizId, Collectors.mapping(CustomerOrder::getCustomerNum, Collectors.toSet())));
        // Orders without an achieve department are left out, so nodeService is never asked for a
        // null id. groupingBy throws on a null bizId, and line 295 also unboxes it, so bizId must
        // never be null.
        Map<Long, Set<Long>> bizId2OrgIds = customerOrders.stream().filter(it -> it.getAchieveDepartId() != null).collect(Collectors.groupingBy(CustomerOrder::getBizId, Collectors.mapping(CustomerOrder::getAchieveDepartId, Collectors.toSet())));
        Map<Long, String> orgNameMap = Maps.newHashMap();
        if (MapUtils.isNotEmpty(bizId2OrgIds)) {
            timer.start("getNameByIds");
            for (Map.Entry<Long, Set<Long>> entry : bizId2OrgIds.entrySet()) {
                // nodeService is called once per bizId, but the names are merged into one map
                // keyed only by org id. Org ids are therefore assumed to be unique across bizIds.
                Map<Long, String> bizOrgNameMap = nodeService.getNameByIds(entry.getKey(), entry.getValue());
                if (MapUtils.isNotEmpty(bizOrgNameMap)) {
                    orgNameMap.putAll(bizOrgNameMap);
                }
            }
            timer.stop();
        }
        timer.start("orderDictionaryMapperSelectOne");
        List<OrderDictionary> orderDictionarys = orderDictionaryMapper.selectList(Wrappers.<OrderDictionary>query().orderByDesc("create_time"));
        // toMap has no merge function, so two dictionary rows with the same bizId make it throw
        // IllegalStateException; at most one row per bizId is expected here. The descending
        // create_time order does not pick a winner.
        Map<Long, OrderDictionary> bizId2OrderDictionaryMap = orderDictionarys.stream().collect(Collectors.toMap(OrderDictionary::getBizId, Function.identity()));
        timer.stop();
        Map<Long, Map<String, String>> bizId2KeyNames = Maps.newHashMap();
        Map<Long, Map<String, String>> bizId2SourceMap = Maps.newHashMap();
        for (Map.Entry<Long, OrderDictionary> entry : bizId2OrderDictionaryMap.entrySet()) {
            long bizId = entry.getKey();
            OrderDictionary orderDictionary = entry.getValue();
            if (StringUtils.isNotBlank(orderDictionary.getExtendField())) {
                try {
                    List<DynamicFieldDto> fieldDtos = JacksonUtil.str2List(orderDictionary.getExtendField(), DynamicFieldDto.class);
                    // Only fields with isDeleted 0 become names. A null isDeleted fails on
                    // unboxing, and a repeated key or a null name makes toMap throw.
                    Map<String, String> keyNames = fieldDtos.stream().filter(it -> it.getIsDeleted() == 0).collect(Collectors.toMap(DynamicFieldDto::getKey, DynamicFieldDto::getName));
                    bizId2KeyNames.put(bizId, keyNames);
                } catch (IOException e) {
                    log.error("error: ", e);
                }
            }
            // "scrm" and every OrderSource value always get a description, even when the
            // dictionary defines no sources.
            Map<String, String> sourceMap = Maps.newHashMap();
            // 系统录入
            sourceMap.put("scrm", "scrm");
            for (OrderSource orderSource : OrderSource.values()) {
                sourceMap.put(orderSource.getValue(), orderSource.getDesc());
            }
            if (StringUtils.isNotBlank(orderDictionary.getSources())) {
                try {
                    List<DynamicFieldDto> fieldDtos = JacksonUtil.str2List(orderDictionary.getSources(), DynamicFieldDto.class);
                    // Dictionary sources are added after the defaults, so a dictionary key equal
                    // to "scrm" or to an OrderSource value replaces the built-in description.
                    sourceMap.putAll(fieldDtos.stream().collect(Collectors.toMap(DynamicFieldDto::getKey, DynamicFieldDto::getName)));
                } catch (IOException e) {
                    log.error("error: ", e);
                }
            }
            bizId2SourceMap.put(bizId, sourceMap);
        }
        Set<Long> userIdSet = Sets.newHashSet();
        Set<String> channelNums = Sets.newHashSet();
        Map<Long, Set<String>> bizId2PayGroupKeys = Maps.newHashMap();
        for (CustomerOrder customerOrder : customerOrders) {
            if (customerOrder.getUserId() != null) {
                userIdSet.add(customerOrder.getUserId());
            }
            userIdSet.add(customerOrder.getCreateBy());
            // 渠道
            if (StringUtils.isNotBlank(customerOrder.getChannelNum())) {
                channelNums.add(customerOrder.getChannelNum());
            }
            if (StringUtils.isNotBlank(customerOrder.getPayGroupKey())) {
                // Pay group keys are collected per bizId so each corp's pay configuration is
                // queried once.
                Set<String> payGroupKeys = bizId2PayGroupKeys.get(customerOrder.getBizId());
                if (payGroupKeys == null) {
                    payGroupKeys = Sets.newHashSet();
                }
                payGroupKeys.add(customerOrder.getPayGroupKey());
                bizId2PayGroupKeys.put(customerOrder.getBizId(), payGroupKeys);
            }
            if (Objects.nonNull(customerOrder.getConsultantId())) {
                userIdSet.add(customerOrder.getConsultantId());
            }
        }
        // getNameByIds 获取用户名
        Map<Long, String> userNameMap = Maps.newHashMap();
        if (CollectionUtils.isNotEmpty(userIdSet)) {
            timer.start("getNameByIds");
            userNameMap = scrmUserService.getNameByIds(userIdSet);
            timer.stop();
        }
        // This stays null when no order has a channel number. Line 457 checks it before use.
        Map<String, String> channalNum2NameMap = null;
        if (CollectionUtils.isNotEmpty(channelNums)) {
            timer.start("getNameByNums");
            channalNum2NameMap = scrmChannelService.queryChannelNamesByNums(channelNums);
            timer.stop();
        }
        // 获取支付分组名称
        Map<String, String> payGroupKey2NameMap = null;
        if (MapUtils.isNotEmpty(bizId2PayGroupKeys)) {
            payGroupKey2NameMap = Maps.newHashMap();
            timer.start("scrmBizService.getById");
            // Corp ids for all bizIds are fetched in one call. Pay groups are then queried once
            // per bizId, using that bizId's corp id.
            Map<Long, String> bizId2CorpIdMap = scrmBizService.getCorpIdsByIds(bizId2PayGroupKeys.keySet());
            timer.stop();
            timer.start("queryConfigGroup");
            for (Map.Entry<Long, Set<String>> entry : bizId2PayGroupKeys.entrySet()) {
                Long bizId = entry.getKey();
                Set<String> payGroupKeys = entry.getValue();
                String corpId = bizId2CorpIdMap.get(bizId);
                PayConfigGroupQuery payConfigGroupQuery = new PayConfigGroupQuery();
                payConfigGroupQuery.setCorpId(corpId);
                payConfigGroupQuery.setGroupKeys(payGroupKeys);
                PayConfigGroupDtoResp payConfigGroupDtoResp = scrmPayConfigService.queryConfigGroup(payConfigGroupQuery);
                if (payConfigGroupDtoResp != null && CollectionUtils.isNotEmpty(payConfigGroupDtoResp.getList())) {
                    // Group names from all corps go into one map keyed only by group key. A key
                    // repeated in a later corp's response overwrites the earlier name. A key
                    // repeated inside one response makes toMap throw.
                    payGroupKey2NameMap.putAll(payConfigGroupDtoResp.getList().stream().collect(Collectors.toMap(PayConfigGroupDto::getGroupKey, PayConfigGroupDto::getGroupName)));
                }
            }
            timer.stop();
        }
        timer.start("loop");
        List<OrderListResp> list = Lists.newArrayList();
        for (CustomerOrder customerOrder : customerOrders) {
            OrderListResp order = new OrderListResp();
            list.add(order);
            long bizId = customerOrder.getBizId();
            order.setBizId(bizId);
            order.setSyncYyStatus(customerOrder.getSyncYyStatus());
            order.setCorpId(customerOrder.getCorpId());
            order.setRealServicePeriod(customerOrder.getRealServicePeriod());
            order.setFreeServicePeriod(customerOrder.getFreeServicePeriod());
            order.setRealServicePeriodTime(customerOrder.getRealServicePeriodTime());
            order.setFreeServicePeriodTime(customerOrder.getFreeServicePeriodTime());
            // The school id is exposed only when it is positive. Zero or a negative value is
            // treated as no school.
            if (Objects.nonNull(customerOrder.getSchoolId()) && customerOrder.getSchoolId() > 0) {
                order.setNetSchoolId(customerOrder.getSchoolId());
            }
            order.setIsNetSchoolOrder(customerOrder.getIsNetSchoolOrder());
            // The response id is the order's num, not its database id.
            order.setId(customerOrder.getNum());
            order.setOrderNo(customerOrder.getOrderNo());
            order.setOrderTime(customerOrder.getOrderTime());
            order.setSource(customerOrder.getSource());
            // Every bizId on the page needs a dictionary row, because the source map is only built
            // for bizIds found in the dictionary and is read here without a null check.
            order.setSourceDesc(bizId2SourceMap.get(bizId).get(customerOrder.getSource()));
            // 设置订单sku
            List<OrderSkuList> orderSkuLists = orderNoSkuMap.get(customerOrder.getOrderNo());
            if (CollectionUtils.isNotEmpty(orderSkuLists)) {
                List<OrderSkuResp> skuRespList = Lists.newArrayList();
                orderSkuLists.stream().forEach(orderSkuList -> {
                    OrderSkuResp orderSkuResp = new OrderSkuResp();
                    BeanUtils.copyProperties(orderSkuList, orderSkuResp);
                    skuRespList.add(orderSkuResp);
                });
                order.setSkuList(skuRespList);
            }
            // Orders with no sku rows fall back to a single sku built from the order's own sku
            // columns. Line 381 applies the same fallback to skuNames.
            if (CollectionUtils.isEmpty(order.getSkuList()) && StringUtils.isNotBlank(customerOrder.getSkuName())) {
                OrderSkuResp orderSkuResp = new OrderSkuResp();
                orderSkuResp.setSkuName(customerOrder.getSkuName());
                orderSkuResp.setSkuNo(customerOrder.getSkuNo());
                orderSkuResp.setSkuImgUrl(customerOrder.getSkuImgUrl());
                order.setSkuList(Lists.newArrayList(orderSkuResp));
            }
            // A null amount is reported as 0. longValue drops any fractional part, so 12.9 becomes
            // 12.
            order.setOrderAmount(customerOrder.getOrderAmount() == null ? 0L : customerOrder.getOrderAmount().longValue());
            order.setDiscountAmount(customerOrder.getDiscountAmount() == null ? 0L : customerOrder.getDiscountAmount().longValue());
            order.setPaidAmount(customerOrder.getPaidAmount() == null ? 0L : customerOrder.getPaidAmount().longValue());
            order.setShouldPayAmount(customerOrder.getShouldPayAmount() == null ? 0L : customerOrder.getShouldPayAmount().longValue());
            // 设置支付记录
            List<CustomerOrderPayRecord> customerOrderPayRecords = orderNoPayRecordMap.get(customerOrder.getOrderNo());
            if (CollectionUtils.isNotEmpty(customerOrderPayRecords)) {
                List<OrderPayRecordResp> orderPayRecordResps = Lists.newArrayList();
                customerOrderPayRecords.stream().forEach(customerOrderPayRecord -> {
                    OrderPayRecordResp orderPayRecordResp = new OrderPayRecordResp();
                    BeanUtils.copyProperties(customerOrderPayRecord, orderPayRecordResp);
                    // 获取渠道描述
                    if (orderPayRecordResp.getChannelType() != null && PayChannelType.get(orderPayRecordResp.getChannelType()) != null) {
                        orderPayRecordResp.setTypeDesc(PayChannelType.get(orderPayRecordResp.getChannelType()).getDesc());
                    }
                    if (orderPayRecordResp.getPayStatus() != null && PayStatusEnum.get(orderPayRecordResp.getPayStatus()) != null) {
                        orderPayRecordResp.setPayStatusDesc(PayStatusEnum.get(orderPayRecordResp.getPayStatus()).getDesc());
                    }
                    String paymentVoucherUrl = customerOrderPayRecord.getPaymentVoucherUrl();
                    if (StringUtils.isNotBlank(paymentVoucherUrl)) {
                        // Voucher URLs are stored comma-separated, so "a.png,b.png" becomes two
                        // entries. Arrays.asList returns a fixed-size list.
                        List<String> vocherList = Arrays.asList(paymentVoucherUrl.split(","));
                        orderPayRecordResp.setPaymentVoucherUrlList(vocherList);
                    }
                    orderPayRecordResps.add(orderPayRecordResp);
                });
                order.setPayRecordList(orderPayRecordResps);
                // The first pay record in query order supplies the order's paid channel type and
                // pay number. The list is non-empty here, so index 0 exists.
                CustomerOrderPayRecord payRecord = customerOrderPayRecords.get(0);
                if (payRecord != null) {
                    Integer payType = payRecord.getChannelType();
                    // 支付类型
                    order.setPaidChannelType(payType);
                    if (payType != null && PayChannelType.get(payType) != null) {
                        order.setPaidTypeDesc(PayChannelType.get(payType).getDesc());
                    }
                    //  支付流水号
                    order.setPayNo(payRecord.getPayNo());
                }
            }

            order.setStatus(customerOrder.getStatus());
            if (order.getStatus() != null) {
                PlatformEnum platformEnum = Optional.ofNullable(customerOrder.getPlatformType())
                        .map(item -> PlatformEnum.get(item)).orElse(null);
                // The raw platform status is replaced by the unified value only when it can be
                // mapped. Otherwise the raw value stays and statusDesc is left unset. platformEnum
                // is null when platformType is null or PlatformEnum.get returns null.
                OrderStatusEnum orderStatusEnum = deWrapperByPlatform(platformEnum, order.getStatus());
                if (Objects.nonNull(orderStatusEnum)) {
                    order.setStatusDesc(orderStatusEnum.getDesc());
                    order.setStatus(orderStatusEnum.getValue());
                }
            }
            // 设置商品名称
            order.setSkuNames(orderNoSkuNameMap.get(customerOrder.getOrderNo()));
            if (CollectionUtils.isEmpty(order.getSkuNames()) && StringUtils.isNotBlank(customerOrder.getSkuName())) {
                order.setSkuNames(Lists.newArrayList(customerOrder.getSkuName()));
            }
            // 设置物流信息
            List<OrderLogistic> orderLogisticList = orderNoLogisticMap.get(customerOrder.getOrderNo());
            if (CollectionUtils.isNotEmpty(orderLogisticList)) {
                List<LogisticsResp> logisticsRespList = Lists.newArrayList();
                orderLogisticList.stream().forEach(orderLogistic -> {
                    LogisticsResp logisticsResp = new LogisticsResp();
                    BeanUtils.copyProperties(orderLogistic, logisticsResp);
                    logisticsRespList.add(logisticsResp);
                });
                order.setLogisticsList(logisticsRespList);
            }
            order.setDeliveryAddress(customerOrder.getDeliveryAddress());
            order.setReceiveName(customerOrder.getReceiveName());
            order.setReceiveTel(customerOrder.getReceiveTel());
            order.setCustomerMobile(customerOrder.getCustomerMobile());
            order.setCustomerName(customerOrder.getCustomerName());
            order.setUserId(customerOrder.getUserId());
            order.setUserName(userNameMap.get(customerOrder.getUserId()));
            order.setAchieveDepartId(customerOrder.getAchieveDepartId());
            order.setAchieveDepartDesc(orgNameMap.get(customerOrder.getAchieveDepartId()));
            // 录入人
            order.setEntryUser(userNameMap.get(customerOrder.getCreateBy()));
            // 录入时间
            order.setEntryTime(customerOrder.getCreateTime());
            order.setRemark(customerOrder.getRemark());
            order.setIsEntry(customerOrder.getEntryMethod());
            order.setPromoterId(customerOrder.getPromoterId());
            // 设置退款信息
            List<CustomerRefundOrder> refundOrderList = orderNoRefundOrderMap.get(customerOrder.getOrderNo());
            if (CollectionUtils.isNotEmpty(refundOrderList)) {
                List<RefundOrderListResp> refundOrderListResps = Lists.newArrayList();
                for (CustomerRefundOrder refundOrder : refundOrderList) {
                    RefundOrderListResp refundOrderListResp = new RefundOrderListResp();
                    BeanUtils.copyProperties(refundOrder, refundOrderListResp);
                    // 设置退款状态
                    Integer status = refundOrder.getStatus();
                    refundOrderListResp.setRefundStatus(status);
                    if (status != null && RefundStatusEnum.get(status) != null) {
                        refundOrderListResp.setRefundStatusDesc(RefundStatusEnum.get(status).getDesc());
                    }
                    // 设置退款类型
                    if (refundOrderListResp.getRefundType() != null && RefundTypeEnum.get(refundOrderListResp.getRefundType()) != null) {
                        refundOrderListResp.setRefundTypeDesc(RefundTypeEnum.get(refundOrderListResp.getRefundType()).getDesc());
                    } else {
                        refundOrderListResp.setRefundTypeDesc(refundOrder.getRefundWay());
                    }
                    refundOrderListResps.add(refundOrderListResp);
                }
                order.setRefundOrderList(refundOrderListResps);
            }
            order.setRefundAmount(customerOrder.getRefundAmount() == null ? 0L : customerOrder.getRefundAmount().longValue());
            // 设置扩展字段
            try {
                if (StringUtils.isNotBlank(customerOrder.getDynamicCol())) {
                    List<ExtendFieldResp> extendFieldRespList = JacksonUtil.str2List(customerOrder.getDynamicCol(), ExtendFieldResp.class);
                    for (ExtendFieldResp extendField : extendFieldRespList) {
                        // Names come from this bizId's current non-deleted dictionary fields. A
                        // key with no match gets a null name and is dropped in the next step, so a
                        // field removed from the dictionary disappears from the output.
                        extendField.setName(bizId2KeyNames.get(bizId).get(extendField.getKey()));
                    }
                    extendFieldRespList = extendFieldRespList.stream().filter(it -> it.getName() != null).collect(Collectors.toList());
                    order.setExtendFiled(extendFieldRespList);
                }
            } catch (IOException e) {
                log.error("json parse error: ", e);
            }
            order.setCanBeDecode(canBeDecode(order.getSource(), customerOrder.getCustomerNum()));
            order.setCreateBy(customerOrder.getCreateBy());
            if (Objects.nonNull(customerOrder.getStudentType())) {
                // Only student types 1 and 2 have labels. Any other value leaves studentTypeName
                // unset.
                if (NumberUtils.INTEGER_ONE.equals(customerOrder.getStudentType())) {
                    order.setStudentTypeName("合作单位");
                } else if (NumberUtils.INTEGER_TWO.equals(customerOrder.getStudentType())) {
                    order.setStudentTypeName("社会生");
                }
            }
            if (StringUtils.isNotBlank(customerOrder.getChannelNum()) && MapUtils.isNotEmpty(channalNum2NameMap)) {
                order.setChannelName(channalNum2NameMap.get(customerOrder.getChannelNum()));
            }
            if (MapUtils.isNotEmpty(payGroupKey2NameMap)) {
                order.setPayGroupName(payGroupKey2NameMap.get(customerOrder.getPayGroupKey()));
            }
            order.setQqWechat(customerOrder.getQqWechat());
            order.setConsultantId(customerOrder.getConsultantId());
            if (Objects.nonNull(customerOrder.getConsultantId())) {
                order.setConsultantName(userNameMap.get(customerOrder.getConsultantId()));
            }
            order.setValidateDateBegin(customerOrder.getValidateDateBegin());
            order.setValidateDateEnd(customerOrder.getValidateDateEnd());
        }
        timer.stop();
        log.info(timer.prettyPrint());
        PageOrderListResp resp = new PageOrderListResp();
        resp.setList(list);
        // The same pageDto comes back with its count filled in when paging was requested.
        resp.setPageDto(pageDto);
        return resp;
    }

}
