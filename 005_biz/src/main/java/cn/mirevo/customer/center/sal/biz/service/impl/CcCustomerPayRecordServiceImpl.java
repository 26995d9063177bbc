/*
 * Serves pay-record queries for one business: aggregate totals, a page of records joined with data
 * from several other sources, a per-SKU report broken down by department, lookup by request ids,
 * and an amount update keyed by request id. The totals and list methods put the bizId into
 * BizTableContext before their mapper calls and clear it just before returning; the report, lookup
 * and update methods never touch that context. The list method collects ids from the fetched
 * records, batch-loads users, SKUs, customers, channels, a source dictionary and remote order
 * info, then fills each response row from those maps in memory. The report groups statistic rows
 * by SKU, totals them, and then sums department rows over each department's descendants within the
 * same SKU.
 */
package cn.mirevo.customer.center.sal.biz.service.impl;

import cn.mirevo.customer.center.dal.dto.OrderPayRecordDto;
import cn.mirevo.customer.center.dal.dto.OrderPayRecordStatisticDto;
import cn.mirevo.customer.center.dal.dto.OrderSkuDepPayRecordStatisticDto;
import cn.mirevo.customer.center.dal.dto.OrderSkuDepPayRecordStatisticParam;
import cn.mirevo.customer.center.dal.dto.QueryOrderPayRecordDto;
import cn.mirevo.customer.center.dal.entity.CustomerOrderPayRecord;
import cn.mirevo.customer.center.dal.entity.OrderDictionary;
import cn.mirevo.customer.center.dal.entity.OrderSkuList;
import cn.mirevo.customer.center.dal.mapper.CustomerDetailMapper;
import cn.mirevo.customer.center.dal.mapper.CustomerMapper;
import cn.mirevo.customer.center.dal.mapper.CustomerOrderPayRecordMapper;
import cn.mirevo.customer.center.dal.mapper.OrderDictionaryMapper;
import cn.mirevo.customer.center.dal.mapper.OrderSkuListMapper;
import cn.mirevo.customer.center.dal.util.BizTableContext;
import cn.mirevo.customer.center.dto.req.QueryOrderSkuDepPayRecordReportReq;
import cn.mirevo.customer.center.dto.req.QueryPayRecordListReq;
import cn.mirevo.customer.center.dto.resp.DynamicFieldDto;
import cn.mirevo.customer.center.dto.resp.OrderPayRecordResp;
import cn.mirevo.customer.center.dto.resp.OrderSkuDepPayRecordReportList;
import cn.mirevo.customer.center.dto.resp.OrderSkuDepPayRecordReportResp;
import cn.mirevo.customer.center.dto.resp.PagePayRecordResp;
import cn.mirevo.customer.center.dto.resp.PayRecordListResp;
import cn.mirevo.customer.center.dto.resp.PayRecordStatisticsResp;
import cn.mirevo.customer.center.enums.OrderSource;
import cn.mirevo.customer.center.enums.PayChannelType;
import cn.mirevo.customer.center.enums.PayStatusEnum;
import cn.mirevo.customer.center.enums.RefundStatusEnum;
import cn.mirevo.customer.center.service.CcCustomerPayRecordService;
import cn.mirevo.trade.dto.RpcOrderInfoRespDto;
import cn.mirevo.trade.service.RpcOrderService;

import com.alibaba.dubbo.config.annotation.Service;
import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.syrizo.common.utils.JacksonUtil;
import com.syrizo.scrm.common.service.NodeService;
import com.syrizo.scrm.common.service.ScrmBizService;
import com.syrizo.scrm.common.service.ScrmChannelService;
import com.syrizo.scrm.common.service.ScrmUserService;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Published as a Dubbo service through the alibaba dubbo Service annotation, and wired with Spring
 * field injection; every method reads the pay-record mapper, and the other collaborators serve
 * only the list and report methods.
 */
@Slf4j
@Service
public class CcCustomerPayRecordServiceImpl implements CcCustomerPayRecordService {
    /**
     * Pay-record mapper shared by all five methods: two aggregate queries, count and list for
     * paging, the SKU and department statistic, lookup by request ids and the amount update.
     */
    @Autowired
    private CustomerOrderPayRecordMapper customerOrderPayRecordMapper;

    @Autowired
    private ScrmBizService scrmBizService;
    @Autowired
    private ScrmUserService scrmUserService;
    @Autowired
    private OrderSkuListMapper orderSkuListMapper;
    @Autowired
    private RpcOrderService rpcOrderService;
    @Autowired
    private CustomerMapper customerMapper;
    @Autowired
    private CustomerDetailMapper customerDetailMapper;
    @Autowired
    private ScrmChannelService scrmChannelService;
    @Autowired
    private OrderDictionaryMapper orderDictionaryMapper;
    @Autowired
    private NodeService nodeService;

    @Override
    public PayRecordStatisticsResp queryPayRecordStatistics(QueryPayRecordListReq params) {
        log.info("queryPayRecordStatistics req:{}", params);
        Long bizId = params.getBizId();
        // The bizId must sit in the context before the mapper calls below, because the context is
        // set up for the mapper layer to use per business; the clear at the end removes it again
        // for the current thread.
        BizTableContext.putBizId(bizId);
        QueryOrderPayRecordDto queryOrderPayRecordDto = new QueryOrderPayRecordDto();
        // copyProperties copies only the properties whose names and types match on both beans;
        // request fields the DTO lacks are dropped from the filter.
        BeanUtils.copyProperties(params, queryOrderPayRecordDto);
        OrderPayRecordStatisticDto orderPayRecordPayAmountStatisticDto = customerOrderPayRecordMapper.queryOrderyPayRecordPayAmountStatistic(queryOrderPayRecordDto);
        OrderPayRecordStatisticDto orderPayRecordTotalAmountStatisticDto = customerOrderPayRecordMapper.queryOrderyPayRecordTotalAmountStatistic(queryOrderPayRecordDto);
        PayRecordStatisticsResp result = new PayRecordStatisticsResp();
        if(orderPayRecordPayAmountStatisticDto != null){
            result.setTotalPayAmount(orderPayRecordPayAmountStatisticDto.getTotalPayAmount());
        }
        if(orderPayRecordTotalAmountStatisticDto != null){
            result.setTotalOrderAmount(orderPayRecordTotalAmountStatisticDto.getTotalOrderAmount());
            result.setTotalRemainAmount(orderPayRecordTotalAmountStatisticDto.getTotalRemainAmount());
        }
        BizTableContext.clear();
        return result;
    }

    @Override
    public PagePayRecordResp queryPayRecordList(QueryPayRecordListReq params) {
        log.info("queryPayRecordList req:{}", params);
        Long bizId = params.getBizId();
        // corpId is used only for the remote order lookup further down; it is read from the
        // business record before the table context is set.
        String corpId = scrmBizService.getById(bizId).getCorpId();
        BizTableContext.putBizId(bizId);
        List<PayRecordListResp> payRecordListRespList = Lists.newArrayList();
        QueryOrderPayRecordDto queryOrderPayRecordDto = new QueryOrderPayRecordDto();
        BeanUtils.copyProperties(params, queryOrderPayRecordDto);
        // The count goes into the caller's PageDto and decides whether the list query runs at all.
        int count = customerOrderPayRecordMapper.queryOrderyPayRecordCount(queryOrderPayRecordDto);
        PagePayRecordResp result = new PagePayRecordResp();
        // The caller's own PageDto object is changed here and then passed back unchanged in the
        // result at the end.
        if(params.getPageDto() != null){
            params.getPageDto().setCount(count);
        }
        if(count == 0){
            // The value set here is replaced at the end by payRecordListRespList, which stays
            // empty in this branch, so callers get an empty ArrayList.
            result.setList(Collections.EMPTY_LIST);
        }else{
            // Uses the same filter DTO as the count, so the count and the rows follow the same
            // conditions.
            List<OrderPayRecordDto> customerOrderPayRecordList = customerOrderPayRecordMapper.queryOrderyPayRecordList(queryOrderPayRecordDto);
            Set<Long> userIds = customerOrderPayRecordList.stream().map(OrderPayRecordDto::getUserId).collect(Collectors.toSet());
            Map<Long, String> userMap = scrmUserService.getNameByIds(userIds);
            List<String> orderNoList = customerOrderPayRecordList.stream().map(CustomerOrderPayRecord::getOrderNo).collect(Collectors.toList());
            QueryWrapper<OrderSkuList> queryWrapper = Wrappers.<OrderSkuList>query().eq("biz_id", bizId)
                    .in("order_no", orderNoList);
            List<OrderSkuList> skuList = orderSkuListMapper.selectList(queryWrapper);
            // Groups SKU names per order number, keeping the order of the query rows; an order
            // with SKU rows named A and B later shows "A,B" in skuName.
            Map<String, List<String>> orderNoSkuNameMap = skuList.stream().collect(Collectors.groupingBy(OrderSkuList::getOrderNo,Collectors.mapping(OrderSkuList::getSkuName, Collectors.toList())));
            // Customer numbers are collected once into a set, so the phone and name maps each take
            // one batch query rather than one per record.
            Set<String> customerNums = customerOrderPayRecordList.stream().map(OrderPayRecordDto::getCustomerNum).collect(Collectors.toSet());
            Map<String, String> customerNumMobileMap = customerMapper.selectMobileByNums(bizId, customerNums);
            Map<String, String> customerNameMap = customerDetailMapper.queryCustomerNameMap(bizId, customerNums);
            // This map stays null when there are no channel numbers; the MapUtils.isNotEmpty check
            // inside the loop accepts null, so no channel name is set in that case.
            Map<String, String> channelNum2NameMap = null;
            // Collected as a list, so duplicates and nulls from the records are passed to the
            // channel lookup as they are.
            List<String> channelNums = customerOrderPayRecordList.stream().map(OrderPayRecordDto::getChannelNum).collect(Collectors.toList());
            if(CollectionUtils.isNotEmpty(channelNums)) {
                channelNum2NameMap = scrmChannelService.getNameByNums(bizId, channelNums);
            }
            Map<String, String> sourceMap = Maps.newHashMap();
            // Takes the newest dictionary row for the business, ordered by create_time descending;
            // its JSON columns hold key and name pairs.
            OrderDictionary orderDictionary = orderDictionaryMapper.selectOne(Wrappers.<OrderDictionary>query().eq("biz_id", bizId).orderByDesc("create_time"));
            Map<String, String> keyNames = Maps.newHashMap();
            if(orderDictionary != null && StringUtils.isNotBlank(orderDictionary.getExtendField())){
                try {
                    // A parse failure is only logged, and keyNames stays an empty map; only
                    // entries whose isDeleted equals 0 are kept.
                    List<DynamicFieldDto> fieldDtos = JacksonUtil.str2List(orderDictionary.getExtendField(), DynamicFieldDto.class);
                    keyNames = fieldDtos.stream().filter(it -> it.getIsDeleted() == 0).collect(Collectors.toMap(DynamicFieldDto::getKey, DynamicFieldDto::getName));
                } catch (IOException e) {
                    log.error("error: ", e);
                }
            }
            if(orderDictionary != null && StringUtils.isNotBlank(orderDictionary.getSources())){
                try {
                    // A parse failure is logged and sourceMap stays empty. Collectors.toMap throws
                    // IllegalStateException on a repeated key and NullPointerException on a null
                    // name, and those exceptions are not caught here.
                    List<DynamicFieldDto> fieldDtos = JacksonUtil.str2List(orderDictionary.getSources(), DynamicFieldDto.class);
                    sourceMap = fieldDtos.stream().collect(Collectors.toMap(DynamicFieldDto::getKey, DynamicFieldDto::getName));
                } catch (IOException e) {
                    log.error("error: ", e);
                }
            }
            // Enum entries are written after the dictionary entries, so an OrderSource value
            // replaces any dictionary entry that uses the same key.
            for(OrderSource orderSource : OrderSource.values()){
                sourceMap.put(orderSource.getValue(), orderSource.getDesc());
            }
            List<String> orderNos = customerOrderPayRecordList.stream().map(CustomerOrderPayRecord::getOrderNo).collect(Collectors.toList());
            // A single remote call for every order on the page; the toMap below throws
            // IllegalStateException if the response holds the same order number twice.
            List<RpcOrderInfoRespDto> rpcOrderList = rpcOrderService.queryOrderInfoByOrderNos(corpId, orderNos);
            Map<String, RpcOrderInfoRespDto> orderNo2RpcOrder = rpcOrderList.stream().collect(Collectors.toMap(RpcOrderInfoRespDto::getOrderNo, it -> it));
            for(OrderPayRecordDto orderPayRecordDto : customerOrderPayRecordList) {
                PayRecordListResp resp = new PayRecordListResp();
                // Copies the matching fields first; each step below then fills only the fields
                // that need a lookup or a calculation.
                BeanUtils.copyProperties(orderPayRecordDto, resp);
                if(userMap.get(resp.getUserId()) != null){
                    resp.setUserName(userMap.get(resp.getUserId()));
                }
                if(CollectionUtils.isNotEmpty(orderNoSkuNameMap.get(orderPayRecordDto.getOrderNo()))){
                    resp.setSkuName(orderNoSkuNameMap.get(orderPayRecordDto.getOrderNo()).stream().collect(Collectors.joining(",")));
                }
                if(StringUtils.isNotBlank(orderPayRecordDto.getSource())){
                    resp.setSourceDesc(sourceMap.get(orderPayRecordDto.getSource()));
                }
                // Only student types 1 and 2 get a fixed label; any other value, or null, leaves
                // studentTypeName unset.
                if(Objects.nonNull(orderPayRecordDto.getStudentType())){
                    if(NumberUtils.INTEGER_ONE.equals(orderPayRecordDto.getStudentType())){
                        resp.setStudentTypeName("合作单位");
                    }else if(NumberUtils.INTEGER_TWO.equals(orderPayRecordDto.getStudentType())){
                        resp.setStudentTypeName("社会生");
                    }
                }
                // Exam type, performance node and sales node names come only from the remote
                // order; orders missing from the remote reply keep those fields unset.
                if(orderNo2RpcOrder.get(orderPayRecordDto.getOrderNo()) != null){
                    RpcOrderInfoRespDto rpcOrderInfoRespDto = orderNo2RpcOrder.get(orderPayRecordDto.getOrderNo());
                    resp.setExamTypeName(rpcOrderInfoRespDto.getExamTypeName());
                    resp.setPerformanceNodeName(rpcOrderInfoRespDto.getPerformanceNodeName());
                    resp.setSalesNodeName(rpcOrderInfoRespDto.getSalesNodeName());
                }
                if(StringUtils.isNotBlank(orderPayRecordDto.getChannelNum()) && MapUtils.isNotEmpty(channelNum2NameMap)){
                    resp.setChannelName(channelNum2NameMap.get(orderPayRecordDto.getChannelNum()));
                }
                // Phone and name are set only when the lookup has an entry, so fields already
                // copied from the record are not overwritten with null.
                if(customerNumMobileMap.get(resp.getCustomerNum()) != null){
                    resp.setCustomerPhone(customerNumMobileMap.get(resp.getCustomerNum()));
                }
                if(customerNameMap.get(resp.getCustomerNum()) != null){
                    resp.setCustomerName(customerNameMap.get(resp.getCustomerNum()));
                }
                // Total is stayFee plus orderAmount, or orderAmount alone when stayFee is null;
                // with stayFee 500 and orderAmount 10000 the total is 10500.
                if(orderPayRecordDto.getStayFee() != null){
                    resp.setTotalAmount(orderPayRecordDto.getStayFee() + orderPayRecordDto.getOrderAmount());
                }else{
                    resp.setTotalAmount(orderPayRecordDto.getOrderAmount());
                }
                // Remaining is 0 when the record is PAID, or when its refund status is set to
                // anything other than NONE. Otherwise it is stayFee + orderAmount - paidAmount -
                // discountAmount, with null read as 0: 500 + 10000 - 3000 - 1000 = 6500. It is not
                // clamped, so it goes negative when paid plus discount exceed the total.
                if((orderPayRecordDto.getPayStatus() != null && orderPayRecordDto.getPayStatus().equals(PayStatusEnum.PAID.getValue()) || (orderPayRecordDto.getRefundStatus() != null && !orderPayRecordDto.getRefundStatus().equals(RefundStatusEnum.NONE.getValue())))){
                    resp.setTotalRemainAmount(0L);
                }else{
                    resp.setTotalRemainAmount((orderPayRecordDto.getStayFee() == null ? 0L : orderPayRecordDto.getStayFee()) + (orderPayRecordDto.getOrderAmount() == null ? 0L : orderPayRecordDto.getOrderAmount()) - (orderPayRecordDto.getPaidAmount() == null? 0L : orderPayRecordDto.getPaidAmount()) - (orderPayRecordDto.getDiscountAmount() == null ? 0L : orderPayRecordDto.getDiscountAmount()));
                }
                // A channel type that PayChannelType does not recognise is cleared to null, so
                // callers see either a known type with its description or neither.
                if (resp.getChannelType() != null && PayChannelType.get(resp.getChannelType()) != null) {
                    resp.setTypeDesc(PayChannelType.get(resp.getChannelType()).getDesc());
                }else{
                    resp.setChannelType(null);
                }
                payRecordListRespList.add(resp);
            }
            BeanUtils.copyProperties(customerOrderPayRecordList, payRecordListRespList);
        }
        result.setPageDto(params.getPageDto());
        result.setList(payRecordListRespList);
        // Cleared after all mapper calls; the earlier return paths here all lead through this
        // line.
        BizTableContext.clear();
        return result;
    }

    @Override
    public OrderSkuDepPayRecordReportResp queryOrderSkuDepPayRecordReport(QueryOrderSkuDepPayRecordReportReq reqDto) {
        log.info("queryOrderSkuDepPayRecordReport req:{}", JSON.toJSONString(reqDto));
        // Request validation runs before any query or remote call; its rules are defined on the
        // request type.
        reqDto.validate();
        OrderSkuDepPayRecordReportResp result = new OrderSkuDepPayRecordReportResp();
        OrderSkuDepPayRecordStatisticParam params = new OrderSkuDepPayRecordStatisticParam();
        BeanUtils.copyProperties(reqDto, params);
        // The requested departments are replaced by their descendant set; if that set comes back
        // empty, params keeps whatever copyProperties set above.
        if(CollectionUtils.isNotEmpty(reqDto.getDepartIds())){
            Set<Long> departIds = nodeService.getPosterityIds(reqDto.getDepartIds(), reqDto.getBizId());
            if(CollectionUtils.isNotEmpty(departIds)){
                params.setDepartIds(departIds);
            }
        }
        List<OrderSkuDepPayRecordStatisticDto> list = customerOrderPayRecordMapper.queryOrderSkuDepPayRecordStatistic(params);
        if(CollectionUtils.isEmpty(list)){
            result.setList(Lists.newArrayList());
            return result;
        }
        // Names are fetched once for the distinct non-null department ids; rows with a null
        // department get a fixed label later.
        List<Long> departIds = list.stream().filter(dto -> dto.getDepartId() != null).map(OrderSkuDepPayRecordStatisticDto::getDepartId).distinct().collect(Collectors.toList());
        Map<Long, String> nodeId2NameMap = nodeService.getNameByIds(reqDto.getBizId(), departIds);
        log.info("queryOrderSkuDepPayRecordReport nodeId2NameMap resp:{}", JSON.toJSONString(nodeId2NameMap));
        List<OrderSkuDepPayRecordReportList> resultList = Lists.newArrayList();
        // groupingBy builds a HashMap, so the SKU order in the result is not defined, and a row
        // with a null skuNo makes it throw NullPointerException.
        Map<String, List<OrderSkuDepPayRecordStatisticDto>> map = list.stream().collect(Collectors.groupingBy(OrderSkuDepPayRecordStatisticDto::getSkuNo));
        // Running totals over all SKUs that become the report statistics; SKUs with pay totals 300
        // and 700 give a totalPayAmount of 1000.
        Long respTotalPayAmount = 0L;
        Long respTotalRemainAmount = 0L;
        Long respTotalOrderAmount = 0L;
        Integer respOrderCount = 0;
        for(Map.Entry<String, List<OrderSkuDepPayRecordStatisticDto>> entry : map.entrySet()){
            String skuNo = entry.getKey();
            List<OrderSkuDepPayRecordStatisticDto> skuRows = entry.getValue();
            OrderSkuDepPayRecordReportList resp = new OrderSkuDepPayRecordReportList();
            resp.setSkuNo(skuNo);
            // The SKU name comes from the first row; rows of one SKU are assumed to carry the same
            // name.
            resp.setSkuName(skuRows.get(0).getSkuName());
            resp.setTotalPayAmount(skuRows.stream().mapToLong(OrderSkuDepPayRecordStatisticDto::getTotalPayAmount).sum());
            resp.setTotalOrderAmount(skuRows.stream().mapToLong(OrderSkuDepPayRecordStatisticDto::getTotalOrderAmount).sum());
            resp.setTotalRemainAmount(skuRows.stream().mapToLong(OrderSkuDepPayRecordStatisticDto::getTotalRemainAmount).sum());
            resp.setOrderCount(skuRows.stream().mapToInt(OrderSkuDepPayRecordStatisticDto::getOrderCount).sum());
            // The department list starts empty and is filled in the second pass, after the grand
            // totals are set.
            resp.setDepList(Lists.newArrayList());
            respTotalPayAmount += resp.getTotalPayAmount();
            respTotalRemainAmount += resp.getTotalRemainAmount();
            respTotalOrderAmount += resp.getTotalOrderAmount();
            respOrderCount += resp.getOrderCount();
            resultList.add(resp);
        }
        PayRecordStatisticsResp statisticsResp = new PayRecordStatisticsResp();
        statisticsResp.setTotalOrderAmount(respTotalOrderAmount);
        statisticsResp.setOrderCount(respOrderCount);
        statisticsResp.setTotalRemainAmount(respTotalRemainAmount);
        statisticsResp.setTotalPayAmount(respTotalPayAmount);
        result.setStatistics(statisticsResp);
        // Second pass: every statistic row of the SKU yields one department entry, so a SKU with
        // three department rows gets three entries.
        for(OrderSkuDepPayRecordReportList resp : resultList){
            List<OrderSkuDepPayRecordStatisticDto> depList = map.get(resp.getSkuNo());
            for(OrderSkuDepPayRecordStatisticDto dto : depList){
                if(dto.getDepartId() != null) {
                    // Sums the rows of this SKU whose department is in the set returned for this
                    // department. If department A with 100 has child B with 50, and A's set holds
                    // A and B, A's entry shows 150. Entries can therefore overlap, and their sum
                    // can exceed the SKU total. This makes one node-service call per row that has
                    // a department.
                    Set<Long> posterityIds = nodeService.getPosterityIds(dto.getDepartId(), reqDto.getBizId());
                    List<OrderSkuDepPayRecordStatisticDto> childDtos = depList.stream().filter(child -> posterityIds.contains(child.getDepartId())).collect(Collectors.toList());
                    long totalPayAmount = childDtos.stream().mapToLong(OrderSkuDepPayRecordStatisticDto::getTotalPayAmount).sum();
                    long totalOrderAmount = childDtos.stream().mapToLong(OrderSkuDepPayRecordStatisticDto::getTotalOrderAmount).sum();
                    long totalRemainAmount = childDtos.stream().mapToLong(OrderSkuDepPayRecordStatisticDto::getTotalRemainAmount).sum();
                    int totalOrderCount = childDtos.stream().mapToInt(OrderSkuDepPayRecordStatisticDto::getOrderCount).sum();
                    OrderSkuDepPayRecordReportList depResp = new OrderSkuDepPayRecordReportList();
                    // A department that the name lookup does not know keeps departName unset,
                    // while its amounts are still filled in.
                    if(nodeId2NameMap.get(dto.getDepartId()) != null){
                        depResp.setDepartName(nodeId2NameMap.get(dto.getDepartId()));
                    }
                    depResp.setSkuNo(dto.getSkuNo());
                    depResp.setSkuName(dto.getSkuName());
                    depResp.setTotalPayAmount(totalPayAmount);
                    depResp.setTotalOrderAmount(totalOrderAmount);
                    depResp.setTotalRemainAmount(totalRemainAmount);
                    depResp.setOrderCount(totalOrderCount);
                    resp.getDepList().add(depResp);
                }else{
                    // A row with no department is copied as it is, without summing, under a fixed
                    // catch-all department label.
                    OrderSkuDepPayRecordReportList depResp = new OrderSkuDepPayRecordReportList();
                    depResp.setSkuNo(dto.getSkuNo());
                    depResp.setSkuName(dto.getSkuName());
                    depResp.setTotalPayAmount(dto.getTotalPayAmount());
                    depResp.setTotalOrderAmount(dto.getTotalOrderAmount());
                    depResp.setTotalRemainAmount(dto.getTotalRemainAmount());
                    depResp.setOrderCount(dto.getOrderCount());
                    depResp.setDepartName("其他(网校)");
                    resp.getDepList().add(depResp);
                }
            }
        }
        result.setList(resultList);
        return result;
    }

    @Override
    public List<OrderPayRecordResp> queryPayRecordsByRequestIds(List<String> requestIds) {
        // Null or empty input returns an immutable empty list without querying, so callers must
        // not add to the result.
        if(CollectionUtils.isEmpty(requestIds)){
            log.info("requestIds is empty");
            return Collections.emptyList();
        }
        List<CustomerOrderPayRecord> payRecords = customerOrderPayRecordMapper.queryPayRecordsByRequestIds(requestIds);
        if(CollectionUtils.isEmpty(payRecords)){
            return Collections.emptyList();
        }
        return payRecords.stream().map(
                payRecord -> {
                    OrderPayRecordResp orderPayRecordResp = new OrderPayRecordResp();
                    orderPayRecordResp.setNum(payRecord.getNum());
                    orderPayRecordResp.setBizId(payRecord.getBizId());
                    orderPayRecordResp.setCorpId(payRecord.getCorpId());
                    orderPayRecordResp.setOrderNo(payRecord.getOrderNo());
                    orderPayRecordResp.setChannelType(payRecord.getChannelType());
                    orderPayRecordResp.setPayNo(payRecord.getPayNo());
                    orderPayRecordResp.setPayAmount(payRecord.getPayAmount());
                    orderPayRecordResp.setPayTime(payRecord.getPayTime());
                    orderPayRecordResp.setPayStatus(payRecord.getPayStatus());
                    orderPayRecordResp.setFkType(payRecord.getFkType());
                    orderPayRecordResp.setFkId(payRecord.getFkId());
                    orderPayRecordResp.setPostAmount(payRecord.getPostAmount());
                    orderPayRecordResp.setTransaction(payRecord.getTransaction());
                    orderPayRecordResp.setPlatformType(payRecord.getPlatformType());
                    orderPayRecordResp.setPaymentVoucherUrl(payRecord.getPaymentVoucherUrl());
                    orderPayRecordResp.setRequestId(payRecord.getRequestId());
                    orderPayRecordResp.setWeworkProductId(payRecord.getWeworkProductId());
                    return orderPayRecordResp;
                }
        ).collect(Collectors.toList());
    }

    @Override
    public void updateAmountByRequestId(final String requestId, final Long realPayAmount) {
        log.info("updateAmountByRequestId with requestId={}, realPayAmount={}", requestId, realPayAmount);
        if (StringUtils.isBlank(requestId) || Objects.isNull(realPayAmount)) {
            return;
        }
        // Runs without the table context; which rows change is decided only by the mapper's update
        // for this requestId.
        customerOrderPayRecordMapper.updateAmountByRequestId(requestId, realPayAmount);
    }
}
