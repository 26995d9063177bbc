package cn.mirevo.customer.center.sal.biz.service.impl;
import cn.mirevo.customer.center.dal.dto.TuitionReportQuery;
import cn.mirevo.customer.center.dal.entity.CustomerOrder;
import cn.mirevo.customer.center.dal.entity.CustomerOrderPayRecord;
import cn.mirevo.customer.center.dal.entity.CustomerRefundOrder;
import cn.mirevo.customer.center.dal.entity.OrderLogistic;
import cn.mirevo.customer.center.dal.entity.OrderPeriods;
import cn.mirevo.customer.center.dal.entity.OrderSkuList;
import cn.mirevo.customer.center.dal.entity.TuitionReport;
import cn.mirevo.customer.center.dal.mapper.CustomerOrderMapper;
import cn.mirevo.customer.center.dal.mapper.CustomerOrderPayRecordMapper;
import cn.mirevo.customer.center.dal.mapper.CustomerRefundOrderMapper;
import cn.mirevo.customer.center.dal.mapper.OrderLogisticMapper;
import cn.mirevo.customer.center.dal.mapper.OrderPeriodsMapper;
import cn.mirevo.customer.center.dal.mapper.OrderSkuListMapper;
import cn.mirevo.customer.center.dal.mapper.TuitionReportMapper;
import cn.mirevo.customer.center.dal.util.BizTableContext;
import cn.mirevo.customer.center.dto.req.TuitionReportReq;
import cn.mirevo.customer.center.dto.req.order.OrderPeriodsReq;
import cn.mirevo.customer.center.dto.resp.CustomerOrderSkuList;
import cn.mirevo.customer.center.dto.resp.TuitionReportDto;
import cn.mirevo.customer.center.dto.resp.TuitionReportRespDto;
import cn.mirevo.customer.center.enums.RefundTypeEnum;
import cn.mirevo.customer.center.enums.TuitionReportTypeEnum;
import cn.mirevo.customer.center.enums.electricity.OrderStatusEnum;
import cn.mirevo.customer.center.enums.electricity.PlatformEnum;
import cn.mirevo.customer.center.service.CcCustomerOrderService;

import com.alibaba.dubbo.config.annotation.Service;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.syrizo.common.errorcode.CommonErrorCode;
import com.syrizo.common.exception.BusinessException;
import com.syrizo.scrm.common.service.ScrmUserService;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import joptsimple.internal.Strings;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.time.DateUtils;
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
    private OrderSkuListMapper orderSkuListMapper;
    @Autowired
    private ScrmUserService scrmUserService;
    @Autowired
    private CustomerRefundOrderMapper customerRefundOrderMapper;
    @Autowired
    private OrderLogisticMapper orderLogisticMapper;
    @Autowired
    private OrderPeriodsMapper orderPeriodsMapper;
    @Autowired
    private TuitionReportMapper tuitionReportMapper;

    private static final DateFormat YYYY_MM_DD_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Returns only the SKU number and name of each matching SKU.
     */
    @Override
    public List<CustomerOrderSkuList> searchOrderSkuList(Long bizId, String skuName) {
        // A null or non-positive bizId is rejected. skuName is passed through as given.
        if (Objects.isNull(bizId) || bizId <= 0) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "bizId参数不能为空");
        }
        List<OrderSkuList> orderSkuListList = orderSkuListMapper.querySkuListBySkuName(bizId, skuName);
        if (CollectionUtils.isEmpty(orderSkuListList)) {
            // No match returns a new empty list, not null.
            return Lists.newArrayList();
        }
        List<CustomerOrderSkuList> resps = Lists.newArrayList();
        orderSkuListList.forEach(item -> {
            CustomerOrderSkuList resp = new CustomerOrderSkuList();
            resp.setSkuNo(item.getSkuNo());
            resp.setSkuName(item.getSkuName());
            resps.add(resp);
        });
        return resps;
    }

    @Override
    public Long getOrderRemainPayAmount(Long bizId, String orderNo) {
        CustomerOrder customerOrder = customerOrderMapper.selectByBizIdAndOrderNo(bizId, orderNo);
        if (Objects.isNull(customerOrder) || customerOrder.getIsDeleted() == 1) {
            return NumberUtils.LONG_ZERO;
        }
        Long orderAmount = customerOrder.getOrderAmount() != null ? customerOrder.getOrderAmount() : NumberUtils.LONG_ZERO;
        Long discountAmount = customerOrder.getDiscountAmount() != null ? customerOrder.getDiscountAmount() : NumberUtils.LONG_ZERO;
        Long paidAmount = customerOrder.getPaidAmount() != null ? customerOrder.getPaidAmount() : NumberUtils.LONG_ZERO;
        // Missing amounts count as zero and the result never drops below zero. For example, 10000
        // - 2000 - 9000 gives -1000, so 0 is returned.
        return Math.max(orderAmount - discountAmount - paidAmount, NumberUtils.LONG_ZERO);
    }

    @Override
    public Long getOrderBizIdByOrderNo(String orderNo) {
        return customerOrderMapper.queryBizIdByOrderNo(orderNo);
    }

    @Override
    public void addSaveOrderPeriods(OrderPeriodsReq req) {
        log.info("addSaveOrderPeriods req:{}", req);
        // The bizId goes into BizTableContext before the insert, since the entity built below
        // carries no bizId of its own.
        BizTableContext.putBizId(req.getBizId());
        OrderPeriods orderPeriods = convert2OrderPeriods(req);
        orderPeriodsMapper.insert(orderPeriods);
    }

    /**
     * Builds one page of tuition report rows. It collects order, payment, refund, logistic and
     * period data for the page in batch queries and then merges them per row.
     */
    @Override
    public TuitionReportRespDto tuitionReportList(TuitionReportReq req) {
        log.info("tuitionReportList,req:{}", req);

        //保留请求的页码，校验后重新设回
        int pageNum = req.getPageDto() != null ? req.getPageDto().getPageNum() : 1;
        req.validate();
        // This relies on validate leaving a non-null page DTO.
        req.getPageDto().setPageNum(pageNum);

        TuitionReportQuery query = convert2TuitionReportQuery(req);
        List<TuitionReport> tuitionReports = tuitionReportMapper.selectListByQuery(query);
        if (CollectionUtils.isEmpty(tuitionReports)) {
            // An empty page returns null, not an empty response.
            return null;
        }

        // The count is only queried once the page has rows, so a page past the end returns null
        // and carries no count.
        int count = tuitionReportMapper.selectCountByQuery(query);
        req.getPageDto().setCount(count);

        Set<String> orderNos = Sets.newHashSet();
        Set<String> payRecordNums = Sets.newHashSet();
        Set<String> refundRecordNums = Sets.newHashSet();

        for (TuitionReport tuitionReport: tuitionReports){
            orderNos.add(tuitionReport.getOrderNo());
            // Any type other than the PAYMENT description, including null, is treated as a refund
            // row and looked up among refund records.
            if (TuitionReportTypeEnum.PAYMENT.getDesc().equals(tuitionReport.getBusinessDataType())){
                payRecordNums.add(tuitionReport.getBusinessDataNum());
            }else {
                refundRecordNums.add(tuitionReport.getBusinessDataNum());
            }
        }

        List<CustomerOrder> customerOrders = customerOrderMapper.selectByOrderNos(orderNos);
        // Empty number sets skip the mapper call and use an empty list. The order number set is
        // never empty here, since the page has rows.
        List<CustomerOrderPayRecord> payRecords = CollectionUtils.isEmpty(payRecordNums) ? Collections.emptyList() : customerOrderPayRecordMapper.selectByNums(payRecordNums);
        List<CustomerRefundOrder> refundRecords = CollectionUtils.isEmpty(refundRecordNums) ? Collections.emptyList() : customerRefundOrderMapper.selectByNums(refundRecordNums);

        //物流单
        List<OrderLogistic> orderLogistics = orderLogisticMapper.queryOrderNo2TrackingNosMap(orderNos);
        // Tracking numbers and company names are grouped from the same logistic rows. groupingBy
        // rejects a null order number as a key.
        Map<String, List<String>> orderNo2TrackingNosMap = orderLogistics.stream()
                .collect(Collectors.groupingBy(OrderLogistic::getOrderNo, Collectors.mapping(OrderLogistic::getTrackingNo, Collectors.toList())));
        Map<String, List<String>> orderNo2LogisticsCompanyMap = orderLogistics.stream()
                .collect(Collectors.groupingBy(OrderLogistic::getOrderNo, Collectors.mapping(OrderLogistic::getCompanyName, Collectors.toList())));

        //订单期数
        List<OrderPeriods> orderPeriods = orderPeriodsMapper.selectByOrderNos(orderNos);

        TuitionReportRespDto resp = buildTuitionReportRespDto(tuitionReports,customerOrders,payRecords,refundRecords,orderNo2TrackingNosMap,orderNo2LogisticsCompanyMap,orderPeriods);
        resp.setPageDto(req.getPageDto());

        return resp;
    }

    /**
     * Produces one DTO per report row, in report order. Order data, names, logistics and periods
     * are joined by order number, and pay or refund data by business data number.
     */
    private TuitionReportRespDto buildTuitionReportRespDto(List<TuitionReport> tuitionReports, List<CustomerOrder> customerOrders, List<CustomerOrderPayRecord> payRecords, List<CustomerRefundOrder> refundRecords, Map<String, List<String>> orderNo2TrackingNosMap, Map<String, List<String>> orderNo2LogisticsCompanyMap, List<OrderPeriods> orderPeriodsList) {

        // Order numbers must be unique here, since toMap without a merge function throws on a
        // duplicate key. The same holds for pay record numbers and order periods below. Refund
        // records keep the first one of a duplicate pair.
        Map<String, CustomerOrder> orderNo2OrderMap = customerOrders.stream().collect(Collectors.toMap(CustomerOrder::getOrderNo, item -> item));
        Map<String, CustomerOrderPayRecord> payRecordNums2PayRecordMap = payRecords.stream()
                .filter(Objects::nonNull).filter(e->e.getNum()!=null).collect(Collectors.toMap(CustomerOrderPayRecord::getNum, item -> item));
        Map<String, CustomerRefundOrder> refundRecordNums2RefundRecordMap = refundRecords.stream()
                .filter(Objects::nonNull).filter(item->item.getNum()!=null).collect(Collectors.toMap(CustomerRefundOrder::getNum,item->item,(v1,v2)->v1));
        Map<String, OrderPeriods> orderNo2OrderPeriodsMap =orderPeriodsList.stream()
                .filter(Objects::nonNull).filter(item->item.getOrderNo()!=null).collect(Collectors.toMap(OrderPeriods::getOrderNo,item->item));

        Set<Long> userIds = Sets.newHashSet();
        Set<Long> deptIds = Sets.newHashSet();
        for (CustomerOrder customerOrder : customerOrders) {
            // Only positive user and consultant ids are collected. Both go into one set, so one
            // name lookup serves both.
            if (Objects.nonNull(customerOrder.getUserId()) && customerOrder.getUserId() > 0) {
                userIds.add(customerOrder.getUserId());
            }
            if (Objects.nonNull(customerOrder.getConsultantId()) && customerOrder.getConsultantId() > 0) {
                userIds.add(customerOrder.getConsultantId());
            }
            if(Objects.nonNull(customerOrder.getAchieveDepartId())){
                deptIds.add(customerOrder.getAchieveDepartId());
            }
        }
        Map<Long, String> userId2NameMap = scrmUserService.getNameByIds(userIds);
        TuitionReportRespDto resp = new TuitionReportRespDto();
        List<TuitionReportDto> tuitionReportDtos = Lists.newArrayList();

        for (TuitionReport tuitionReport : tuitionReports){
            TuitionReportDto tuitionReportDto = new TuitionReportDto();
            tuitionReportDtos.add(tuitionReportDto);
            tuitionReportDto.setOrderNo(tuitionReport.getOrderNo());
            tuitionReportDto.setId(tuitionReport.getId());
            tuitionReportDto.setYear(tuitionReport.getYear());
            tuitionReportDto.setMonth(tuitionReport.getMonth());
            tuitionReportDto.setPayOrRefundTime(tuitionReport.getPayOrRefundTime());
            tuitionReportDto.setBusinessDataType(tuitionReport.getBusinessDataType());
            tuitionReportDto.setSchoolId(tuitionReport.getSchoolId());
            tuitionReportDto.setSkuNo(tuitionReport.getSkuNo());

            // Every report row's order is expected among the fetched orders, because its fields
            // are read directly below.
            CustomerOrder customerOrder = orderNo2OrderMap.get(tuitionReport.getOrderNo());

            if (Objects.nonNull(customerOrder.getCustomerCode())) {
                tuitionReportDto.setCustomerCode(String.valueOf(customerOrder.getCustomerCode()));
            }
            // A report row without its own school falls back to the order's school.
            if(Objects.isNull(tuitionReport.getSchoolId())){
                tuitionReportDto.setSchoolId(customerOrder.getSchoolId());
            }

            tuitionReportDto.setCustomerName(customerOrder.getCustomerName());
            tuitionReportDto.setCustomerMobile(customerOrder.getCustomerMobile());
            tuitionReportDto.setQqWechat(customerOrder.getQqWechat());
            tuitionReportDto.setServiceBeginTime(customerOrder.getOrderTime());

            int totalPeriods = 0;
            if (Objects.nonNull(customerOrder.getRealServicePeriod())){
                totalPeriods += customerOrder.getRealServicePeriod();
                tuitionReportDto.setServiceEndTime(DateUtils.addMonths(customerOrder.getOrderTime(),customerOrder.getRealServicePeriod()));
            }
            if (Objects.nonNull(customerOrder.getFreeServicePeriod())){
                totalPeriods += customerOrder.getFreeServicePeriod();
            }
            // The gift end date adds the real and the free months together. If both are null it
            // equals the order time. DateUtils.addMonths clamps the day, so Jan 31 plus one month
            // lands on the last day of February, and it rejects a null order time.
            tuitionReportDto.setGiftServiceEndTime(DateUtils.addMonths(customerOrder.getOrderTime(),totalPeriods));

            tuitionReportDto.setValidateDateBegin(customerOrder.getValidateDateBegin());
            tuitionReportDto.setValidateDateEnd(customerOrder.getValidateDateEnd());

            if (Objects.nonNull(customerOrder.getValidateDateBegin()) && Objects.nonNull(customerOrder.getValidateDateEnd())) {
                // Both ends must be present for the range text, which has the form
                // "yyyy-MM-dd至yyyy-MM-dd".
                String validateDateStr = YYYY_MM_DD_FORMAT.format(customerOrder.getValidateDateBegin()) + "至" + YYYY_MM_DD_FORMAT.format(customerOrder.getValidateDateEnd());
                tuitionReportDto.setValidateDateStr(validateDateStr);
            }
            tuitionReportDto.setSignContractStatus("未签");

            OrderPeriods orderPeriods = orderNo2OrderPeriodsMap.get(tuitionReport.getOrderNo());
            if (Objects.nonNull(orderPeriods)){
                tuitionReportDto.setConfirmPeriodsCount(orderPeriods.getConfirmPeriodsCount());
                tuitionReportDto.setDispatchPeriodsCount(orderPeriods.getDispatchPeriodsCount());
                tuitionReportDto.setRefundPeriodsCount(orderPeriods.getRefundPeriodsCount());
                tuitionReportDto.setSurplusPeriodsCount(orderPeriods.getSurplusPeriodsCount());
            }

            // Only an Integer 1 counts as containing physical goods. Null or any other value maps
            // to 0 and "否".
            if (NumberUtils.INTEGER_ONE.equals(customerOrder.getIsContainPhysical())){
                tuitionReportDto.setIsContainPhysical(NumberUtils.INTEGER_ONE);
                tuitionReportDto.setIsContainPhysicalDesc("是");
            }else {
                tuitionReportDto.setIsContainPhysical(NumberUtils.INTEGER_ZERO);
                tuitionReportDto.setIsContainPhysicalDesc("否");
            }

            // Blank company names and tracking numbers are dropped and the rest joined with
            // commas. The field stays unset if nothing remains.
            if (MapUtils.isNotEmpty(orderNo2LogisticsCompanyMap) && orderNo2LogisticsCompanyMap.containsKey(tuitionReport.getOrderNo())){
                List<String> companyNames = orderNo2LogisticsCompanyMap.get(tuitionReport.getOrderNo()).stream().filter(company-> StringUtils.isNotBlank(company))
                        .collect(Collectors.toList());
                if (CollectionUtils.isNotEmpty(companyNames)){
                    tuitionReportDto.setLogisticsCompany(Strings.join(companyNames, ","));
                }
            }

            if (MapUtils.isNotEmpty(orderNo2TrackingNosMap) && orderNo2TrackingNosMap.containsKey(tuitionReport.getOrderNo())){
                List<String> trackingNos = orderNo2TrackingNosMap.get(tuitionReport.getOrderNo()).stream().filter(trackingNo->StringUtils.isNotBlank(trackingNo))
                        .collect(Collectors.toList());
                if (CollectionUtils.isNotEmpty(trackingNos)){
                    tuitionReportDto.setTrackingNo(Strings.join(trackingNos, ","));
                }
            }

            if (TuitionReportTypeEnum.PAYMENT.getDesc().equals(tuitionReport.getBusinessDataType())){
                CustomerOrderPayRecord payRecord = payRecordNums2PayRecordMap.get(tuitionReport.getBusinessDataNum());

                // An unknown pay channel type yields an empty name rather than null.
                if (Objects.nonNull(cn.mirevo.pay.business.enums.PayChannelType.get(payRecord.getChannelType()))){
                    tuitionReportDto.setChannelTypeName(cn.mirevo.pay.business.enums.PayChannelType.get(payRecord.getChannelType()).getDesc());
                }else {
                    tuitionReportDto.setChannelTypeName("");
                }
                tuitionReportDto.setTradeNo(payRecord.getPayNo());
                // Amounts are divided by 10000 and rounded half-up to two places, so a stored
                // 123456 is shown as "12.35". The same scaling is used for refund, order and
                // discount amounts below.
                tuitionReportDto.setRealAmount(new BigDecimal(payRecord.getPayAmount()).divide(new BigDecimal(10000), 2, BigDecimal.ROUND_HALF_UP).toString());
                tuitionReportDto.setChannelType(payRecord.getChannelType());
                PlatformEnum platformEnum = Optional.ofNullable(customerOrder.getPlatformType())
                        .map(item -> PlatformEnum.get(item)).orElse(null);
                OrderStatusEnum orderStatusEnum = deWrapperByPlatform(platformEnum, customerOrder.getStatus());
                // The status description stays unset when no order status resolves from the
                // platform and status.
                if (Objects.nonNull(orderStatusEnum)){
                    tuitionReportDto.setStatusDesc(orderStatusEnum.getDesc());
                }
            }else {
                CustomerRefundOrder refundRecord = refundRecordNums2RefundRecordMap.get(tuitionReport.getBusinessDataNum());
                if (Objects.nonNull(refundRecord.getRefundType())){
                    tuitionReportDto.setChannelTypeName(RefundTypeEnum.get(refundRecord.getRefundType()).getDesc());
                }
                tuitionReportDto.setTradeNo(refundRecord.getRefundSerialNo());
                tuitionReportDto.setRealAmount(new BigDecimal(refundRecord.getRefundAmount()).divide(new BigDecimal(10000), 2, BigDecimal.ROUND_HALF_UP).toString());
                tuitionReportDto.setRefundReason(refundRecord.getReason());
                tuitionReportDto.setRefundWay(refundRecord.getRefundWay());
                // Refund rows are always labelled "已成功", whatever the refund record holds.
                tuitionReportDto.setStatusDesc("已成功");
                tuitionReportDto.setRefundSerialNo(refundRecord.getRefundSerialNo());
            }

            tuitionReportDto.setOrderAmount(new BigDecimal(customerOrder.getOrderAmount()).divide(new BigDecimal(10000), 2, BigDecimal.ROUND_HALF_UP).toString());
            // A null discount is shown as 0.00, while the order amount has no such fallback.
            tuitionReportDto.setDiscountAmount(new BigDecimal(customerOrder.getDiscountAmount()==null ? 0L : customerOrder.getDiscountAmount()).divide(new BigDecimal(10000), 2, BigDecimal.ROUND_HALF_UP).toString());

            // Ids missing from the name map leave the names null.
            if (MapUtils.isNotEmpty(userId2NameMap)){
                if (Objects.nonNull(customerOrder.getUserId())){
                    tuitionReportDto.setUserName(userId2NameMap.get(customerOrder.getUserId()));
                }
                if (Objects.nonNull(customerOrder.getConsultantId())){
                    tuitionReportDto.setConsultantName(userId2NameMap.get(customerOrder.getConsultantId()));
                }
            }
            tuitionReportDto.setOrderRemark(customerOrder.getRemark());
            tuitionReportDto.setAchieveDepartId(customerOrder.getAchieveDepartId());
            // The deletion flag comes from the report row, not the order.
            tuitionReportDto.setIsDeleted(tuitionReport.getIsDeleted());
            if (NumberUtils.INTEGER_ONE.equals(tuitionReport.getIsDeleted())){
                tuitionReportDto.setIsDeletedDesc("是");
            }else {
                tuitionReportDto.setIsDeletedDesc("否");
            }

            tuitionReportDto.setPayGroupKey(customerOrder.getPayGroupKey());
        }

        resp.setTuitionReportDtos(tuitionReportDtos);
        return resp;
    }

    private TuitionReportQuery convert2TuitionReportQuery(TuitionReportReq req) {
        TuitionReportQuery query = new TuitionReportQuery();
        query.setBizId(req.getBizId());
        query.setIsMainBizId(req.getIsMainBizId());
        query.setExcludeBizIds(req.getExcludeBizIds());
        query.setBeginTime(req.getBeginTime());
        query.setEndTime(req.getEndTime());
        query.setSchoolId(req.getSchoolId());
        query.setSkuNos(req.getSkuNos());
        // The query holds the request's own page DTO object, so the count set on the request later
        // lands on the same instance.
        query.setPageDto(req.getPageDto());
        return query;
    }

    /**
     * Copies the period counts and create time only. The id and bizId are not set here.
     */
    private OrderPeriods convert2OrderPeriods(OrderPeriodsReq req) {
        OrderPeriods orderPeriods = new OrderPeriods();
        orderPeriods.setOrderNo(req.getOrderNo());
        orderPeriods.setPeriodsCount(req.getPeriodsCount());
        orderPeriods.setConfirmPeriodsCount(req.getConfirmPeriodsCount());
        orderPeriods.setDispatchPeriodsCount(req.getDispatchPeriodsCount());
        orderPeriods.setRefundPeriodsCount(req.getRefundPeriodsCount());
        orderPeriods.setSurplusPeriodsCount(req.getSurplusPeriodsCount());
        orderPeriods.setCreateTime(req.getCreateTime());
        return orderPeriods;
    }
}
