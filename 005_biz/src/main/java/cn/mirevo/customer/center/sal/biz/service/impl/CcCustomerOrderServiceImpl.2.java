package cn.mirevo.customer.center.sal.biz.service.impl;

import cn.mirevo.customer.center.common.service.RedisDistributedLock;
import cn.mirevo.customer.center.common.utils.IdGen;
import cn.mirevo.customer.center.dal.entity.CustomerOrder;
import cn.mirevo.customer.center.dal.entity.CustomerOrderPayRecord;
import cn.mirevo.customer.center.dal.entity.CustomerRefundOrder;
import cn.mirevo.customer.center.dal.entity.TuitionReport;
import cn.mirevo.customer.center.dal.mapper.CustomerOrderMapper;
import cn.mirevo.customer.center.dal.mapper.CustomerOrderPayRecordMapper;
import cn.mirevo.customer.center.dal.mapper.OrderSkuListMapper;
import cn.mirevo.customer.center.dal.mapper.TuitionReportMapper;
import cn.mirevo.customer.center.dto.req.CollectionSaveReq;
import cn.mirevo.customer.center.dto.req.order.OrderRecordReq;
import cn.mirevo.customer.center.dto.req.order.OrderReq;
import cn.mirevo.customer.center.dto.resp.CollectionSaveResponse;
import cn.mirevo.customer.center.dto.resp.RevenueContractResp;
import cn.mirevo.customer.center.enums.OrderSource;
import cn.mirevo.customer.center.enums.PayStatusEnum;
import cn.mirevo.customer.center.enums.TuitionReportTypeEnum;
import cn.mirevo.customer.center.service.CcCustomerOrderService;
import cn.mirevo.customer.center.service.YongYouService;

import com.alibaba.dubbo.config.annotation.Service;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.google.common.base.Preconditions;
import com.syrizo.common.utils.JacksonUtil;
import com.syrizo.scrm.common.service.ScrmBizService;
import com.syrizo.scrm.common.service.ScrmSchoolService;
import com.syrizo.scrm.common.service.dto.resp.BizSimpleDto;

import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;

@Service
public class CcCustomerOrderServiceImpl implements CcCustomerOrderService {
    private static final Logger log = LoggerFactory.getLogger(CcCustomerOrderServiceImpl.class);

    @Autowired
    private IdGen idGen;
    @Autowired
    private CustomerOrderMapper customerOrderMapper;
    @Autowired
    private CustomerOrderPayRecordMapper customerOrderPayRecordMapper;
    @Autowired
    private ScrmBizService scrmBizService;
    @Autowired
    private OrderSkuListMapper orderSkuListMapper;
    @Autowired
    private RedisDistributedLock distributedLock;
    @Autowired
    private TuitionReportMapper tuitionReportMapper;
    @Autowired
    private YongYouService yongYouService;
    @Autowired
    private ScrmSchoolService scrmSchoolService;

    private OrderRecordReq buildOrdPayRecordReq(OrderReq orderReq) {
        OrderRecordReq orderRecordReq = new OrderRecordReq();
        BeanUtils.copyProperties(orderReq, orderRecordReq);
        orderRecordReq.setChannelType(orderReq.getPaidChannelType());
        orderRecordReq.setPayTime(orderReq.getCreateTime());
        orderRecordReq.setPayAmount(orderReq.getPaidAmount());
        return orderRecordReq;
    }

    @Override
    public void addOrderPayRecord(OrderRecordReq params) {
        log.info("add order pay record, params={}", params);

        Preconditions.checkArgument(params != null, "params is null");
        Preconditions.checkArgument(params.getBizId() != null, "bizId is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(params.getSource()), "source is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(params.getOrderNo()), "orderNo is null");

        // The lock key combines bizId and orderNo, so pay-record writes for one order run one at a
        // time, while different orders proceed in parallel. The unlock sits in finally so a failed
        // write never leaves the key held.
        String key = params.getBizId() + "_orderRecord_" + params.getOrderNo();
        try {
            distributedLock.reentrantLock(key);
            adOrderRecordDynamic(params);
        } catch (Exception e) {
            throw e;
        } finally {
            distributedLock.unlock(key);
        }
    }

    /**
     * Adds, updates or deletes one pay record of an existing order and keeps the tuition report,
     * customer code and paid amount in step with it. The caller must hold the per-order lock.
     */
    private void adOrderRecordDynamic(OrderRecordReq params) {
        // Blank payNo is normalised so null never reaches the pay_no equality queries or the
        // stored column.
        if (StringUtils.isBlank(params.getPayNo())) {
            params.setPayNo("");
        }
        // 查询订单
        CustomerOrder customerOrder = customerOrderMapper.selectOne(Wrappers.<CustomerOrder>query()
                .eq("biz_id", params.getBizId())
                .eq("order_no", params.getOrderNo())
                .eq("is_deleted", 0));
        Preconditions.checkArgument(customerOrder != null, "order not found:" + params.getOrderNo());

        // 判断是否删除
        if (params.getIsDeleted() == 1 && StringUtils.isNotBlank(params.getNum())) {
            customerOrderPayRecordMapper.delete(Wrappers.<CustomerOrderPayRecord>query()
                    .eq("biz_id", params.getBizId())
                    .eq("num", params.getNum()));

            this.updatePaidAmount(customerOrder, params);
            tuitionReportMapper.deleteByNum(customerOrder.getBizId(), TuitionReportTypeEnum.PAYMENT.getDesc(), params.getNum());
            return;
        }

        CustomerOrderPayRecord record = null;
        // With entry 1 the record is found by num, and a blank num always leads to a new record.
        // Any other entry value finds it by orderNo plus payNo.
        if (params.getEntry() != null && params.getEntry() == 1) {
            if (StringUtils.isNotBlank(params.getNum())) {
                record = customerOrderPayRecordMapper.selectOne(Wrappers.<CustomerOrderPayRecord>query()
                        .eq("biz_id", params.getBizId())
                        .eq("num", params.getNum()));
            }

        } else {
            record = customerOrderPayRecordMapper.selectOne(Wrappers.<CustomerOrderPayRecord>query()
                    .eq("biz_id", params.getBizId())
                    .eq("order_no", params.getOrderNo())
                    .eq("pay_no", params.getPayNo()));
        }


        boolean exist = true;
        // A missing payStatus is stored as 3.
        int payStatus = Objects.isNull(params.getPayStatus()) ? 3 : params.getPayStatus();
        if (record == null) {
            // A new record must not reuse a payNo already recorded for the same order.
            if (StringUtils.isNotBlank(params.getPayNo())) {
                // 判断pay_no是否重复
                CustomerOrderPayRecord existPayRecord = customerOrderPayRecordMapper.selectOne(Wrappers
                        .<CustomerOrderPayRecord>query()
                        .eq("biz_id", params.getBizId())
                        .eq("order_no", params.getOrderNo())
                        .eq("pay_no", params.getPayNo()));
                Preconditions.checkArgument(existPayRecord == null, "支付单已存在");
            }
            record = new CustomerOrderPayRecord();
            record.setNum(idGen.getNum());
            record.setBizId(params.getBizId());

            // A failing lookup is only logged here. A null biz then surfaces as the "invalid
            // bizId" argument error, so no record is created without a corpId.
            BizSimpleDto biz = null;
            try {
                biz = scrmBizService.getById(params.getBizId());
            } catch (Exception e) {
                log.error("调用scrmBizService.getById 异常：:param{}", params.getBizId(), e);
            }
            Preconditions.checkArgument(biz != null, "invalid bizId");
            record.setCorpId(biz.getCorpId());
            exist = false;
            log.warn("not exist bizId={}, payNo={}", params.getBizId(), params.getPayNo());

            // A new record gets a tuition row only if it arrives already PAID. Without a payTime
            // the current time is used, matching the payTime stored below.
            if (PayStatusEnum.PAID.getValue() == payStatus) {// 新添加的订单支付记录,生成学费记录
                Date payTime;
                if (params.getPayTime() == null) {
                    payTime = new Date();
                } else {
                    payTime = params.getPayTime();
                }
                addSavePaymentTuitionReport(customerOrder, payTime, record.getNum(), params.getPayAmount());
            }
        } else {
            log.warn("Exist bizId={}, payNo={}", params.getBizId(), params.getPayNo());
            // An existing record gets a tuition row only on its first move into PAID, so repeated
            // PAID updates add no second row. The row uses the stored payTime and amount, not the
            // incoming ones.
            if (record.getPayStatus() != PayStatusEnum.PAID.getValue() && payStatus == PayStatusEnum.PAID.getValue()) {
                addSavePaymentTuitionReport(customerOrder,record.getPayTime(),record.getNum(),record.getPayAmount());
            }
        }

        record.setPaymentVoucherUrl(params.getPaymentVoucherUrl());

        // A non-empty voucher list replaces the single URL, joined with commas.
        if (CollectionUtils.isNotEmpty(params.getPaymentVoucherUrlList())) {
            record.setPaymentVoucherUrl(StringUtils.join(params.getPaymentVoucherUrlList(), ","));
        }

        // A missing channelType is stored as -1.
        record.setChannelType(Objects.isNull(params.getChannelType()) ? -1 : params.getChannelType());
        record.setPayNo(params.getPayNo());
        record.setPayStatus(payStatus);
        record.setPayAmount(params.getPayAmount());
        if (params.getPayTime() == null) {
            record.setPayTime(new Date());
        } else {
            record.setPayTime(params.getPayTime());
        }
        record.setOrderNo(params.getOrderNo());
        record.setFkType(params.getFkType());
        record.setFkId(params.getFkId());
        record.setUpdateTime(new Date());
        record.setRequestId(params.getRequestId());
        record.setWeworkProductId(params.getWeworkProductId());
        // postAmount, transaction and platformType are written only on insert; updates keep the
        // stored values.
        if (exist) {
            customerOrderPayRecordMapper.updateById(record);
        } else {
            record.setCreateTime(new Date());
            record.setPostAmount(params.getPostAmount());
            record.setTransaction(params.getTransaction());
            record.setPlatformType(params.getPlatformType());
            customerOrderPayRecordMapper.insert(record);
        }
        // 支付成功 且 customerCode为空 且 手机号不为空
        if (PayStatusEnum.PAID.getValue() == record.getPayStatus() && Objects.isNull(customerOrder.getCustomerCode())
                && StringUtils.isNotBlank(customerOrder.getCustomerMobile())) {
            Long customerCode = customerOrderMapper.queryCustomerCodeByBizSchoolIdAndMobile(customerOrder.getBizId(),
                    customerOrder.getSchoolId(), customerOrder.getCustomerMobile());
            if (Objects.isNull(customerCode)) {
                customerCode = customerOrderMapper.queryMaxCustomerCodeByBizSchoolId(customerOrder.getBizId(), customerOrder.getSchoolId());
                if (Objects.isNull(customerCode)) {
                    customerCode = NumberUtils.LONG_ONE;
                } else {
                    customerCode = customerCode + NumberUtils.LONG_ONE;
                }
            }
            customerOrderMapper.updateCustomerCodeById(customerOrder.getId(), customerCode);
        }

        // TRADE_ORDER pay records leave the order's paid amount unchanged.
        if (!params.getSource().equals(OrderSource.TRADE_ORDER.getValue())) {
            this.updatePaidAmount(customerOrder, params);
        }
    }

    /**
     * Inserts one PAYMENT tuition row for a pay record, then posts a collection to YongYou if the
     * order holds a revenue-contract response. Nothing here checks for an existing row, so every
     * call inserts one.
     */
    private void addSavePaymentTuitionReport(CustomerOrder customerOrder,Date payTime,String payRecordNum,Long paidAmount) {
        //根据订单号 查询订单商品skuNo
        String skuNo = orderSkuListMapper.querySkuNoByOrderNo(customerOrder.getBizId(), customerOrder.getOrderNo());
        //生成支付学费记录
        TuitionReport tuitionReport = new TuitionReport();
        tuitionReport.setBizId(customerOrder.getBizId());
        // Year and month come from the order time, not the pay time, in the server's default zone.
        // An order placed in May but paid in June is reported under May.
        Date orderTime = customerOrder.getOrderTime();
        // 转换为 LocalDate
        LocalDate localDate = orderTime.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();

        // 获取年份和月份
        int year = localDate.getYear();
        int month = localDate.getMonthValue();
        tuitionReport.setYear(year);
        tuitionReport.setMonth(month);
        tuitionReport.setOrderNo(customerOrder.getOrderNo());
        tuitionReport.setPayOrRefundTime(payTime);
        tuitionReport.setBusinessDataType(TuitionReportTypeEnum.PAYMENT.getDesc());
        tuitionReport.setBusinessDataNum(payRecordNum);
        tuitionReport.setSchoolId(customerOrder.getSchoolId());
        tuitionReport.setSkuNo(skuNo);
        tuitionReport.setCreateTime(new Date());
        tuitionReport.setUpdateTime(new Date());
        tuitionReport.setIsDeleted(NumberUtils.INTEGER_ZERO);
        tuitionReportMapper.insert(tuitionReport);

        // An order with no stored contract response gets the tuition row only, with no YongYou
        // call.
        if (StringUtils.isBlank(customerOrder.getYyRevenueContractResp())) {
            // 订单未保存履约义务到用友
            log.info("订单orderNo:{}未同步到用友", customerOrder.getOrderNo());
            return;
        }
        try {
            String financialCode = scrmSchoolService.getOrgCodeBySchoolId(customerOrder.getSchoolId());
            RevenueContractResp revenueContractResp = JacksonUtil.str2Obj(customerOrder.getYyRevenueContractResp(), RevenueContractResp.class);
            CollectionSaveReq collectionSaveReq = new CollectionSaveReq();
            CollectionSaveReq.DataDTO dataDTO = new CollectionSaveReq.DataDTO();
            CollectionSaveReq.BodyItemDTO bodyItemDTO = new CollectionSaveReq.BodyItemDTO();
            List<CollectionSaveReq.BodyItemDTO> bodyItemDTOS = new ArrayList<>();
            bodyItemDTOS.add(bodyItemDTO);
            dataDTO.setBodyItem(bodyItemDTOS);
            collectionSaveReq.setData(dataDTO);
            dataDTO.setOrgCode(financialCode);
            dataDTO.setFinanceOrgCode(financialCode);
            dataDTO.setSrcBillId(revenueContractResp.getData().getBillDO().getId());
            dataDTO.setSourceId(revenueContractResp.getData().getBillDO().getId());
            dataDTO.setCustomerCode(customerOrder.getYyCustomerCode());
            String materialCode = orderSkuListMapper.querySkuNoByOrderNo(customerOrder.getBizId(), customerOrder.getOrderNo());
            // Amounts are held in ten-thousandths. For example, 1234500 becomes 123.45 at two
            // decimals, rounded half up.
            bodyItemDTO.setOriTaxIncludedAmount(new BigDecimal((float) paidAmount / 10000).setScale(2, BigDecimal.ROUND_HALF_UP));
            bodyItemDTO.setMaterialCode(materialCode);
            bodyItemDTO.setSrcBillId(revenueContractResp.getData().getBillDO().getId());
            // The first receipt-plan and contract-base-info entries are used, so both lists must
            // be non-empty.
            bodyItemDTO.setSrcBillRowId(revenueContractResp.getData().getBillDO().getRclReceiptPlanList().get(0).getId());
            bodyItemDTO.setSourceId(revenueContractResp.getData().getBillDO().getId());
            bodyItemDTO.setSourceChildId(revenueContractResp.getData().getBillDO().getRclReceiptPlanList().get(0).getId());
            bodyItemDTO.setSrcBillNo(revenueContractResp.getData().getBillDO().getCode());
            bodyItemDTO.setSrcOrderRowId(revenueContractResp.getData().getBillDO().getRclContractBaseInfoList().get(0).getId());
            String yyCollectionSaveReq = JacksonUtil.obj2Str(collectionSaveReq);
            String yyCollectionSaveResp = "";
            // The request is always stored against the pay record by num. The response and status
            // 1 are stored only when the code is "200", otherwise the response is empty and the
            // status is 0.
            int syncYyStatus = 0;

            CollectionSaveResponse collectionSaveResponse = yongYouService.collectionSave(collectionSaveReq);
            if (Objects.nonNull(collectionSaveResponse) && collectionSaveResponse.getCode().equals("200")) {
                yyCollectionSaveResp = JacksonUtil.obj2Str(collectionSaveResponse);
                syncYyStatus = 1;
            }
            customerOrderPayRecordMapper.updateYyInfoByNum(yyCollectionSaveReq, yyCollectionSaveResp, syncYyStatus, payRecordNum);

        } catch (IOException e) {
            log.error("解析用友履约义务响应结果失败", e);
        }
    }

    /**
     * Refund rows take year and month from the refund time, unlike payment rows, which use the
     * order time.
     */
    private void addSaveRefundTuitionReport(CustomerRefundOrder customerRefundOrder, CustomerOrder customerOrder) {
        String skuNo = orderSkuListMapper.querySkuNoByOrderNo(customerOrder.getBizId(), customerOrder.getOrderNo());
        //生成退费学费记录
        TuitionReport tuitionReport = new TuitionReport();
        tuitionReport.setBizId(customerOrder.getBizId());
        // 转换为 LocalDate
        LocalDate localDate = customerRefundOrder.getRefundTime().toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        // 获取年份和月份
        int year = localDate.getYear();
        int month = localDate.getMonthValue();
        tuitionReport.setYear(year);
        tuitionReport.setMonth(month);
        tuitionReport.setOrderNo(customerOrder.getOrderNo());
        tuitionReport.setPayOrRefundTime(customerRefundOrder.getRefundTime());
        tuitionReport.setBusinessDataType(TuitionReportTypeEnum.REFUND.getDesc());
        tuitionReport.setBusinessDataNum(customerRefundOrder.getNum());
        tuitionReport.setSchoolId(customerOrder.getSchoolId());
        tuitionReport.setSkuNo(skuNo);
        tuitionReport.setCreateTime(new Date());
        tuitionReport.setUpdateTime(new Date());
        tuitionReport.setIsDeleted(NumberUtils.INTEGER_ZERO);
        tuitionReportMapper.insert(tuitionReport);
    }

    /**
     * Rebuilds PAYMENT tuition rows, and the YongYou posts, for every PAID pay record in the
     * current month. Each run inserts again for every matching record.
     */
    public void tuitionReportSavePaymentOrder() {
        int year = LocalDate.now().getYear();
        int month = LocalDate.now().getMonthValue();
        try {
            // 1. 构建查询条件，获取当月的所有已支付流水记录
            QueryWrapper<CustomerOrderPayRecord> queryWrapper = new QueryWrapper<>();
            // YEAR and MONTH are evaluated by the database on pay_time.
            queryWrapper.lambda().apply("YEAR(pay_time) = {0} AND MONTH(pay_time) = {1}", year, month)
                    .eq(CustomerOrderPayRecord::getPayStatus, PayStatusEnum.PAID.getValue());

            // 分批查询，避免全量加载
            int offset = 0;
            List<CustomerOrderPayRecord> payRecords;

            do {
                // last() replaces the previous LIMIT on each pass, so the same wrapper pages
                // through 1000 rows at a time: 0-999, then 1000-1999, and so on.
                queryWrapper.last("LIMIT " + offset + "," + 1000);
                payRecords = customerOrderPayRecordMapper.selectList(queryWrapper);

                for (CustomerOrderPayRecord payRecord : payRecords) {
                    // A failing record is logged and skipped so the rest of the batch still runs.
                    try {
                        // 查询关联的客户订单详情
                        CustomerOrder customerOrder = customerOrderMapper.getByOrderNo(
                                payRecord.getBizId(),
                                payRecord.getOrderNo()
                        );

                        if (customerOrder != null) {
                            // 执行学费记录生成逻辑
                            addSavePaymentTuitionReport(
                                    customerOrder,
                                    payRecord.getPayTime(),
                                    payRecord.getNum(),
                                    payRecord.getPayAmount()
                            );

                            log.info("成功生成支付学费报表: payRecordNum={}", payRecord.getNum());
                        } else {
                            log.warn("未找到关联的客户订单: bizId={}, orderNo={}",
                                    payRecord.getBizId(), payRecord.getOrderNo());
                        }
                    } catch (Exception e) {
                        log.error("处理支付订单生成学费报表时出错: payRecordNum={}",
                                payRecord.getNum(), e);
                        // 单条记录处理失败不影响其他记录
                    }
                }

                offset += 1000;
            } while (payRecords.size() == 1000); // 当查询结果等于分页大小时，继续查询下一页

            log.info("支付学费报表生成完成: year={}", year);
        } catch (Exception e) {
            log.error("生成支付学费报表失败: year={}", year, e);
            throw new RuntimeException("生成支付学费报表失败", e);
        }
    }

}
