package cn.mirevo.customer.center.sal.biz.service.impl;

import cn.mirevo.customer.center.dal.entity.CustomerOrder;
import cn.mirevo.customer.center.dal.mapper.CustomerOrderMapper;
import cn.mirevo.customer.center.dal.mapper.CustomerOrderPayRecordMapper;
import cn.mirevo.customer.center.dal.mapper.TuitionReportMapper;
import cn.mirevo.customer.center.dto.req.ModMobileReq;
import cn.mirevo.customer.center.dto.req.RevenueContractReq;
import cn.mirevo.customer.center.dto.req.order.OrderReq;
import cn.mirevo.customer.center.dto.req.order.PayAmountReq;
import cn.mirevo.customer.center.dto.req.order.RefundReq;
import cn.mirevo.customer.center.dto.resp.CustomerAndOrderResp;
import cn.mirevo.customer.center.dto.resp.CustomerOrderAmountResq;
import cn.mirevo.customer.center.dto.resp.CustomerOrderInfoResp;
import cn.mirevo.customer.center.dto.resp.PageCustomerOrderResp;
import cn.mirevo.customer.center.enums.OrderEntryMethodEnum;
import cn.mirevo.customer.center.enums.TuitionReportTypeEnum;
import cn.mirevo.customer.center.service.CcCustomerDetailService;
import cn.mirevo.customer.center.service.CcCustomerOrderService;
import cn.mirevo.customer.center.service.YongYouService;

import com.alibaba.dubbo.config.annotation.Service;
import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.syrizo.common.errorcode.CommonErrorCode;
import com.syrizo.common.exception.BusinessException;
import com.syrizo.common.sqlbuilder.dto.PageDto;
import com.syrizo.common.utils.JacksonUtil;
import com.syrizo.scrm.common.enums.YnEnum;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CcCustomerOrderServiceImpl implements CcCustomerOrderService {

    private static final Logger log = LoggerFactory.getLogger(CcCustomerOrderServiceImpl.class);

    @Autowired
    private CustomerOrderMapper customerOrderMapper;

    @Autowired
    private CustomerOrderPayRecordMapper customerOrderPayRecordMapper;

    @Autowired
    private CcCustomerDetailService customerDetailService;

    @Autowired
    private CcCustomerNumServiceImpl customerNumService;

    // userIds 中含有该值时，同时统计没有归属用户的订单
    private static final Long ADMIN_ID = -1L;

    @Autowired
    private TuitionReportMapper tuitionReportMapper;

    @Autowired
    private YongYouService yongYouService;

    private CustomerOrderInfoResp build(CustomerOrder customerOrder) {
        CustomerOrderInfoResp resp = new CustomerOrderInfoResp();
        resp.setId(customerOrder.getNum());
        resp.setCustomerNum(customerOrder.getCustomerNum());
        resp.setOrderTime(customerOrder.getOrderTime());
        resp.setOrderNo(customerOrder.getOrderNo());
        resp.setSkuNo(customerOrder.getSkuNo());
        resp.setSkuName(customerOrder.getSkuName());
        resp.setOrderAmount(customerOrder.getOrderAmount());
        resp.setPaidAmount(customerOrder.getPaidAmount());
        resp.setRefundAmount(customerOrder.getRefundAmount());
        resp.setRefundTime(customerOrder.getRefundTime());
        resp.setRefundStatus(customerOrder.getRefundStatus());
        resp.setUserId(customerOrder.getUserId());
        resp.setCreateBy(customerOrder.getCreateBy());
        resp.setCustomerName(customerOrder.getCustomerName());
        resp.setProductLineId(customerOrder.getProductLineId());
        return resp;
    }

    @Override
    public PageCustomerOrderResp queryByCustomerNum(Long bizId, List<String> customerNums, PageDto pageDto) {
        log.info("query by customerNum bizId: {}, customerNums: {}, pageDto: {}", bizId, customerNums, pageDto);
        if (CollectionUtils.isEmpty(customerNums)) {
            log.warn("queryByCustomerNum customerNums is empty");
            return null;
        }
        List<CustomerOrder> customerOrders = customerOrderMapper.selectByCustomerNums(bizId, customerNums, pageDto);
        if (pageDto != null) {
            int total = customerOrderMapper.selectByCustomerNumsCount(bizId, customerNums);
            pageDto.setCount(total);
            pageDto.setCurPageCount(customerOrders.size());
        }
        List<CustomerOrderInfoResp> list = Lists.newArrayList();
        for (CustomerOrder customerOrder : customerOrders) {
            CustomerOrderInfoResp orderInfoResp = build(customerOrder);
            list.add(orderInfoResp);
        }
        PageCustomerOrderResp resp = new PageCustomerOrderResp();
        resp.setList(list);
        resp.setPageDto(pageDto);
        return resp;
    }

    @Override
    public PageCustomerOrderResp queryCustomerOrderList(Long bizId, Long userId, String skuName,
                                                        List<String> customerNums, Long orderTimeBegin, Long orderTimeEnd, PageDto pageDto) {
        log.info("query customer order list bizId: {}, userId: {}, skuName: {}, customerNums: {}, orderTimeBegin:{}, orderTimeEnd: {}, pageDto: {}",
                bizId, userId, skuName, customerNums, orderTimeBegin, orderTimeEnd, pageDto);
        List<CustomerOrder> customerOrders = customerOrderMapper.selectCustomerOrderList(bizId, userId, skuName, customerNums, orderTimeBegin, orderTimeEnd, pageDto);
        if (pageDto != null) {
            int total = customerOrderMapper.selectCustomerOrderCount(bizId, userId, skuName, customerNums, orderTimeBegin, orderTimeEnd);
            pageDto.setCount(total);
            pageDto.setCurPageCount(customerOrders.size());
        }
        List<CustomerOrderInfoResp> list = Lists.newArrayList();
        for (CustomerOrder customerOrder : customerOrders) {
            CustomerOrderInfoResp infoResp = build(customerOrder);
            list.add(infoResp);
        }
        PageCustomerOrderResp resp = new PageCustomerOrderResp();
        resp.setPageDto(pageDto);
        resp.setList(list);
        return resp;
    }


    @Override
    public CustomerAndOrderResp countCustomerAndOrder(Long bizId, Long userId,
                                                  List<String> customerNums, Long orderTimeBegin, Long orderTimeEnd) {
        log.info("count customer order bizId: {}, userId: {}, customerNums: {}, orderTimeBegin: {}, orderTimeEnd: {}",
                bizId, userId, customerNums, orderTimeBegin, orderTimeEnd);
        int orderCount = customerOrderMapper.selectOrderCount(bizId, userId, customerNums, orderTimeBegin, orderTimeEnd);
        List<String> list = customerOrderMapper.selectOrderCustomerNums(bizId, userId, customerNums, orderTimeBegin, orderTimeEnd);
        CustomerAndOrderResp req = new CustomerAndOrderResp();
        req.setCustomerNums(list);
        req.setOrderCount(orderCount);
        return req;
    }

    @Override
    public Map<Long, List<String>> countCustomers(Long bizId, Date startTime, Date endTime, Set<Long> userIds, Long amount) {
        log.info("count customers bizId: {}, startTime: {}, endTime: {}, userIds: {}, amount: {}", bizId, startTime, endTime, userIds, amount);
        Integer containNullUserId = YnEnum.NO.getValue();
        if (CollectionUtils.isNotEmpty(userIds) && userIds.contains(ADMIN_ID)) {
            containNullUserId = YnEnum.YES.getValue();
        }
        return customerOrderMapper.countCustomers(bizId, userIds, startTime, endTime, amount, containNullUserId);
    }

    @Override
    public List<CustomerOrderAmountResq> sumAmountByCustomerNum(Long bizId, Collection<String> customerNums) {
        log.info("sum amount by customerNum bizId: {}, customerNums: {}", bizId, customerNums);
        List<Map<String, Object>> list = customerOrderMapper.sumAmountByCustomerNum(bizId, null, customerNums);
        List<CustomerOrderAmountResq> result = Lists.newArrayList();
        for (Map<String, Object> map : list) {
            CustomerOrderAmountResq resq = new CustomerOrderAmountResq();
            resq.setCustomerNum(map.get("customerNum").toString());
            resq.setOrderCount(NumberUtils.toInt(map.get("orderCount") == null ? "0" : map.get("orderCount").toString()));
            resq.setPaidAmount(NumberUtils.toLong(map.get("paidAmount") == null ? "0" : map.get("paidAmount").toString()));
            resq.setRefundAmount(NumberUtils.toLong(map.get("refundAmount") == null ? "0" : map.get("refundAmount").toString()));
            result.add(resq);
        }
        return result;
    }

    @Override
    public List<CustomerOrderAmountResq> sumAmountByUserAndCustomerNum(Long bizId, Long userId, Collection<String> customerNums) {
        log.info("sum amount by customerNum bizId: {}, userId:{}, customerNums: {}", bizId, userId, customerNums);
        List<Map<String, Object>> list = customerOrderMapper.sumAmountByCustomerNum(bizId, userId, customerNums);
        List<CustomerOrderAmountResq> result = Lists.newArrayList();
        for (Map<String, Object> map : list) {
            CustomerOrderAmountResq resq = new CustomerOrderAmountResq();
            resq.setCustomerNum(map.get("customerNum").toString());
            resq.setOrderCount(NumberUtils.toInt(map.get("orderCount") == null ? "0" : map.get("orderCount").toString()));
            resq.setPaidAmount(NumberUtils.toLong(map.get("paidAmount") == null ? "0" : map.get("paidAmount").toString()));
            resq.setRefundAmount(NumberUtils.toLong(map.get("refundAmount") == null ? "0" : map.get("refundAmount").toString()));
            result.add(resq);
        }
        return result;
    }

    @Override
    public List<CustomerOrderInfoResp> queryOrderListByUserAndCustomerNums(Long bizId, Long userId, Collection<String> customerNums) {
        log.info("count customers bizId: {}, userId: {}, customerNums: {}", bizId, userId, customerNums);
        List<CustomerOrder> customerOrders = customerOrderMapper.queryListByUserIdCustomerNums(bizId, userId, customerNums);
        List<CustomerOrderInfoResp> list = Lists.newArrayList();
        for (CustomerOrder customerOrder : customerOrders) {
            CustomerOrderInfoResp infoResp = build(customerOrder);
            list.add(infoResp);
        }
        return list;
    }

    @Override
    public Map<Long, Long> countPayAmount(Long bizId, Date startTime, Date endTime, Set<Long> userIds, Long amount) {
        log.info("countPayAmount bizId: {}, startTime: {}, endTime: {}, userIds: {}, amount: {}", bizId,
                startTime, endTime, userIds, amount);
        return customerOrderPayRecordMapper.countPayAmount(bizId, startTime, endTime, userIds, amount);
    }

    @Override
    public Map<Long, Long> countPayAmountByOrderTime(PayAmountReq req) {
        log.info("countPayAmountByOrderTime req: {},", JSON.toJSONString(req));
        if (Objects.isNull(req)) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "参数为空");
        }
        req.validate();
        Integer containNullUserId = YnEnum.NO.getValue();
        if (CollectionUtils.isNotEmpty(req.getUserIds()) && req.getUserIds().contains(ADMIN_ID)) {
            containNullUserId = YnEnum.YES.getValue();
        }

        Map<Long, Long> result = customerOrderMapper.countPayAmountByOrderTime(req.getBizId(), req.getStartTime(), req.getEndTime(),
                req.getUserIds(), containNullUserId);
        log.info("countPayAmountByOrderTime result: {}", JSON.toJSONString(result));
        return result;
    }

    @Override
    public Map<Long, Long> countRefundAmount(RefundReq req) {
        log.info("countRefundAmount request:{}", JSON.toJSONString(req));
        if (Objects.isNull(req) || Objects.isNull(req.getBizId())) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "bizId 为空");
        }
        if (Objects.isNull(req.getStartTime()) || Objects.isNull(req.getEndTime())) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "时间范围为空");
        }
        return customerOrderPayRecordMapper.countDiscountAmount(req.getBizId(), req.getStartTime(),
                req.getEndTime(), req.getUserIds());
    }

    @Override
    public String addOrderManuel(OrderReq params) {
        log.info("手动新增订单参数为:{}", JSON.toJSONString(params));
        if (StringUtils.isNotBlank(params.getCustomerMobile())) {
            String customerNum = customerNumService.getCustomerNumByMobile(params.getBizId(), params.getCustomerMobile());
            params.setCustomerNum(customerNum);
        }
        addOrder(params);
        //传入了客户姓名时，更新客户姓名
        if (StringUtils.isNotBlank(params.getCustomerName()) && StringUtils.isNotBlank(params.getCustomerNum())) {
            ModMobileReq modMobileReq = new ModMobileReq();
            modMobileReq.setCustomerNum(params.getCustomerNum());
            modMobileReq.setBizId(params.getBizId());
            modMobileReq.setName(params.getCustomerName());
            customerDetailService.updateCustomerDetail(modMobileReq, params.getCorpId());
        }
        //更新销售状态
        Set<Long> updateSaleStateUser = Sets.newHashSet();
        if (Objects.nonNull(params.getBeforeOrderUser())) {
            updateSaleStateUser.add(params.getBeforeOrderUser());
        }
        if (Objects.nonNull(params.getAfterOrderUser())) {
            updateSaleStateUser.add(params.getAfterOrderUser());
        }
        if (CollectionUtils.isNotEmpty(updateSaleStateUser)) {
            sendSaleStateMessage(params.getBizId(), params.getCorpId(), updateSaleStateUser);
        }
        return params.getCustomerOrderNum();
    }

    @Override
    public List<String> butchAdd(List<OrderReq> orderReq) {
        if (CollectionUtils.isEmpty(orderReq)) {
            return Lists.newArrayList();
        }
        // 校验
        orderReq.forEach(
                item -> {
                    Preconditions.checkArgument(Objects.nonNull(item), "item is null");
                    item.validate();
                    item.validateCustomerNumAndMobile();
                }
        );
        List<String> result = Lists.newArrayList();
        for (OrderReq param : orderReq) {
            result.add(addOrderManuel(param));
        }
        return result;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delOrder(OrderReq params) {
        Preconditions.checkArgument(params != null, ("params is null"));
        Preconditions.checkArgument(params.getOrderNo() != null, ("orderNo is null"));
        CustomerOrder record = customerOrderMapper.selectOne(
                Wrappers.<CustomerOrder>query().eq("order_no", params.getOrderNo()).eq("is_deleted", 0));
        if (Objects.isNull(record)) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "通过订单号：" + params.getOrderNo() + "没有找到订单信息");
        }
        if (!Objects.equals(record.getEntryMethod(), OrderEntryMethodEnum.MANUAL.getValue())) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "删除的订单不是手动录入不能删除");
        }
        //删除订单
        CustomerOrder customerOrder = new CustomerOrder();
        customerOrderMapper.logicDelById(record.getId());
        //删除支付记录
        customerOrderPayRecordMapper.logicDelByOrderNo(record.getOrderNo());
        //同步订单，更新销售状态
        if (Objects.nonNull(record.getUserId())) {
            sendSaleStateMessage(record.getBizId(), record.getCorpId(), Sets.newHashSet(record.getUserId()));
        }
        //把教务财收数据删除
        tuitionReportMapper.deleteByOrderNoAndBusinessDataType(record.getBizId(), record.getOrderNo(),
                TuitionReportTypeEnum.PAYMENT.getDesc());
        if (StringUtils.isBlank(record.getYyRevenueContractReq())) {
            log.info("record.getYyRevenueContractReq is blank");
            return;
        }

        //反冲用友数据
        try {
            RevenueContractReq revenueContractReq = (RevenueContractReq) JacksonUtil.str2Obj(
                    record.getYyRevenueContractReq(), RevenueContractReq.class);
            revenueContractReq.getData().setCode(record.getOrderNo() + "-S");
            long discountAmount = record.getDiscountAmount() != null ? record.getDiscountAmount() : 0L;
            BigDecimal orimnyNotax = new BigDecimal(
                    -(record.getOrderAmount() - discountAmount) / 10000f).setScale(2, RoundingMode.HALF_UP);
            revenueContractReq.getData().setOrimnyNotax(orimnyNotax);
            yongYouService.revenueContractSave(revenueContractReq);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Boolean checkOrderExist(String orderNo) {
        log.info("add customer order, biId={};orderNo:{}", orderNo);
        Preconditions.checkArgument(StringUtils.isNotBlank(orderNo), "orderNo is null");
        CustomerOrder record = customerOrderMapper.selectOne(
                Wrappers.<CustomerOrder>query().eq("order_no", orderNo).eq("is_deleted", 0));
        return Objects.nonNull(record) ? Boolean.TRUE : Boolean.FALSE;
    }

    @Override
    public void batchUpdate(Long bizId, List<String> orderNos, Long allocUserId, Long allocDeptId) {
        if (bizId == null) {
            throw new BusinessException(CommonErrorCode.PARAM_ERROR, "商户id不能为空");
        }
        if (CollectionUtils.isEmpty(orderNos)) {
            throw new BusinessException(CommonErrorCode.PARAM_ERROR, "订单id参数不能为空");
        }
        if (allocUserId == null && allocDeptId == null) {
            log.info("allocUserId and allocDeptId is null");
            return;
        }
        customerOrderMapper.batchUpdateAllocUserDept(bizId, orderNos, allocUserId, allocDeptId);
    }

    @Override
    public void updateOrderCustomerNum(Long bizId, String orderNo, String customerNum) {
        if (bizId == null) {
            throw new BusinessException(CommonErrorCode.PARAM_ERROR, "商户id不能为空");
        }
        if (StringUtils.isBlank(orderNo)) {
            throw new BusinessException(CommonErrorCode.PARAM_ERROR, "订单id参数不能为空");
        }
        if (StringUtils.isBlank(customerNum)) {
            throw new BusinessException(CommonErrorCode.PARAM_ERROR, "客户num不能为空");
        }
        customerOrderMapper.updateCustomerNumByOrderNo(bizId, orderNo, customerNum);
    }
}
