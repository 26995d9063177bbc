package cn.mirevo.customer.center.sal.biz.service.impl;
import cn.mirevo.customer.center.dal.entity.CustomerOrder;
import cn.mirevo.customer.center.dal.entity.CustomerOrderPayRecord;
import cn.mirevo.customer.center.dal.entity.CustomerRefundOrder;
import cn.mirevo.customer.center.dal.mapper.CustomerOrderMapper;
import cn.mirevo.customer.center.dal.mapper.CustomerOrderPayRecordMapper;
import cn.mirevo.customer.center.dal.mapper.CustomerRefundOrderMapper;
import cn.mirevo.customer.center.dal.mapper.OrderSkuListMapper;
import cn.mirevo.customer.center.dal.util.DateUtil;
import cn.mirevo.customer.center.dto.req.CollectionSaveReq;
import cn.mirevo.customer.center.dto.req.RevenueContractReq;
import cn.mirevo.customer.center.dto.req.order.PushOrder2YyReq;
import cn.mirevo.customer.center.dto.resp.CollectionSaveResponse;
import cn.mirevo.customer.center.dto.resp.RevenueContractResp;
import cn.mirevo.customer.center.dto.resp.YonbipNewInsertResp;
import cn.mirevo.customer.center.service.CcCustomerOrderService;
import cn.mirevo.customer.center.service.YongYouService;

import com.alibaba.dubbo.config.annotation.Service;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.syrizo.common.utils.JacksonUtil;
import com.syrizo.scrm.common.service.ScrmSchoolService;
import com.syrizo.scrm.common.service.ScrmSkuService;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.beans.factory.annotation.Autowired;

@Slf4j
@Service
public class CcCustomerOrderServiceImpl implements CcCustomerOrderService {

    @Autowired
    private CustomerOrderMapper customerOrderMapper;
    @Autowired
    private CustomerOrderPayRecordMapper customerOrderPayRecordMapper;
    @Autowired
    private OrderSkuListMapper orderSkuListMapper;
    @Autowired
    private CustomerRefundOrderMapper customerRefundOrderMapper;

    @Autowired
    private YongYouService yongYouService;

    @Autowired
    private ScrmSchoolService scrmSchoolService;

    @Autowired
    private ScrmSkuService scrmSkuService;

    private static final DateFormat YYYY_MM_DD_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Builds refund tuition reports for every refund order whose refund_time falls in the current
     * calendar month. A failure on one refund order is logged and the loop moves on. Only a
     * failure outside the per-order handling is rethrown as a RuntimeException.
     */
    public void tuitionReportSaveRefundOrder() {
        int year = LocalDate.now().getYear();
        int month = LocalDate.now().getMonthValue();
        try {
            //查询当月的退款单
            QueryWrapper<CustomerRefundOrder> queryWrapper = new QueryWrapper<>();
            queryWrapper.lambda().apply("YEAR(refund_time) = {0} AND MONTH(refund_time) = {1}", year, month);
            int pageSize = 1000;
            int offset = 0;
            List<CustomerRefundOrder> refundOrders;
            //分页处理,直到某一页不足pageSize条
            do {
                // The same wrapper is reused on every page, and each last() call replaces the
                // LIMIT clause set on the previous pass. With pageSize 1000 the pages are "LIMIT
                // 0,1000", then "LIMIT 1000,1000", and so on.
                queryWrapper.last("LIMIT " + offset + "," + pageSize);
                refundOrders = customerRefundOrderMapper.selectList(queryWrapper);
                for (CustomerRefundOrder refundOrder : refundOrders) {
                    try {
                        CustomerOrder customerOrder = customerOrderMapper.getByOrderNo(refundOrder.getBizId(), refundOrder.getOrderNo());
                        if (customerOrder != null) {
                            addSaveRefundTuitionReport(refundOrder, customerOrder);
                            log.info("成功生成退款学费报表: refundOrderNum={}", refundOrder.getNum());
                            continue;
                        }
                        log.warn("未找到关联的客户订单: bizId={}, orderNo={}", refundOrder.getBizId(), refundOrder.getOrderNo());
                    } catch (Exception e) {
                        log.error("处理退款订单生成学费报表时出错: refundOrderNum={}", refundOrder.getNum(), e);
                    }
                }
                // Paging stops at the first page with fewer than 1000 rows. If the total is an
                // exact multiple of 1000, one extra query returns an empty page.
                offset += pageSize;
            } while (refundOrders.size() == pageSize);
            log.info("退款学费报表生成完成: year={}, month={}", year, month);
        } catch (Exception e) {
            log.error("生成退款学费报表失败: year={}, month={}", year, month, e);
            throw new RuntimeException("生成退款学费报表失败", e);
        }
    }

    @Override
    public void syncOrder2Yy(PushOrder2YyReq req) {
        log.info("同步订单到用友,req{}", req);
        //查询订单
        if (CollectionUtils.isEmpty(req.getOrderNos())) {
            log.info("orderNos is empty");
            return;
        }
        List<CustomerOrder> customerOrders = customerOrderMapper.selectByOrderNos(req.getOrderNos());
        if (CollectionUtils.isEmpty(customerOrders)) {
            log.info("customerOrders is empty");
            return;
        }

        //查询订单对应的商品编号
        List<String> orderNos = customerOrders.stream().map(CustomerOrder::getOrderNo).collect(Collectors.toList());
        // Only the first SKU of each order is used, both for the material lookup and for the
        // contract.
        Map<String, List<String>> orderNo2SkuNoMap = orderSkuListMapper.queryOrderSkuNosMap(orderNos);
        //查询商品编号对应的用友物料id
        List<String> skuNos = orderNo2SkuNoMap.values().stream().flatMap(Collection::stream).collect(Collectors.toList());
        Map<String, Long> skuNo2YyProductIdMap = scrmSkuService.queryYyProductIdByProductIds(skuNos);

        //查询出订单对应的所有收款记录
        List<CustomerOrderPayRecord> customerPayRecords = customerOrderPayRecordMapper.selectByOrderNos(orderNos);
        Map<String, List<CustomerOrderPayRecord>> orderNo2PayRecordsMap = customerPayRecords.stream().collect(Collectors.groupingBy(CustomerOrderPayRecord::getOrderNo));
        //查询订单对应的所有退款记录
        List<CustomerRefundOrder> customerRefundOrders = customerRefundOrderMapper.selectByOrderNos(orderNos);
        Map<String, List<CustomerRefundOrder>> orderNo2RefundOrdersMap = customerRefundOrders.stream().collect(Collectors.groupingBy(CustomerRefundOrder::getOrderNo));


        //循环订单进行单个同步
        for (CustomerOrder customerOrder : customerOrders) {
            // This check only logs. Skipping is decided separately for the contract, each pay
            // record and each refund.
            if(NumberUtils.INTEGER_ONE.equals(customerOrder.getSyncYyStatus())){
                log.info("订单已同步成功,bizId={},orderNo={}", customerOrder.getBizId(), customerOrder.getOrderNo());
            }
            //同步学员
            if(StringUtils.isBlank(customerOrder.getYyCustomerCode())){
                log.info("学员未同步成功需要重新同步,bizId={},orderNo={}", customerOrder.getBizId(), customerOrder.getOrderNo());
                // The customer code is written both to the in-memory order and to the database.
                // buildRevenueContractReq and syncPayRecord2Yy read it from the order later in
                // this same pass.
                YonbipNewInsertResp yonbipNewInsertResp = yongYouService.idempotentNewInsert(customerOrder.getCustomerName(), customerOrder.getCustomerMobile());

                if(Objects.nonNull(yonbipNewInsertResp) && Objects.nonNull(yonbipNewInsertResp.getData())){
                    String yongyouCustomerCode = yonbipNewInsertResp.getData().getCode();
                    customerOrder.setYyCustomerCode(yongyouCustomerCode);
                    customerOrderMapper.updateYyCustomerCodeById(customerOrder.getId(), yongyouCustomerCode);;
                }else{
                    log.info("学员同步失败,bizId={},orderNo={}", customerOrder.getBizId(), customerOrder.getOrderNo());
                }
            }

            //同步物料
            List<String> orderSkuNos = orderNo2SkuNoMap.get(customerOrder.getOrderNo());
            Long yyProductId = skuNo2YyProductIdMap.get(orderSkuNos.get(0));
            if(Objects.isNull(yyProductId)){
                log.info("物料未同步成功需要重新同步,bizId={},orderNo={}", customerOrder.getBizId(), customerOrder.getOrderNo());
                yyProductId = scrmSkuService.syncProduct2Yy(orderSkuNos.get(0));
                if(Objects.isNull(yyProductId)){
                    log.info("物料同步失败,bizId={},orderNo={}", customerOrder.getBizId(), customerOrder.getOrderNo());
                }
            }

            //同步订单
            //customerOrder.getSyncYyStatus()为0才需要同步保存履约义务单, 为1表示已经同步成功不需要重复同步
            RevenueContractReq revenueContractReq = null;
            // Only status 0 builds and saves a new contract. Any other value goes to the else
            // branch, which reloads the request that was stored earlier.
            if(NumberUtils.INTEGER_ZERO.equals(customerOrder.getSyncYyStatus())){
                revenueContractReq = buildRevenueContractReq(customerOrder, orderSkuNos.get(0));
                if (revenueContractReq == null) {
                    log.info("构建履约义务单请求参数失败,bizId={},orderNo={}", customerOrder.getBizId(), customerOrder.getOrderNo());
                    // A null request means the finance code lookup threw. The order keeps status 0
                    // and is tried again on a later call.
                    continue;
                }

                // The request JSON is kept whether or not the save succeeds. It is persisted
                // below, and refunds read it back later.
                customerOrder.setYyRevenueContractReq(JacksonUtil.obj2Str(revenueContractReq));
                RevenueContractResp revenueContractResp = yongYouService.revenueContractSave(revenueContractReq);
                if(revenueContractResp != null && revenueContractResp.getCode().equals("200")){
                    customerOrder.setYyRevenueContractResp(JacksonUtil.obj2Str(revenueContractResp));
                    customerOrder.setSyncYyStatus(NumberUtils.INTEGER_ONE);
                }else{
                    log.info("订单同步失败,bizId={},orderNo={}", customerOrder.getBizId(), customerOrder.getOrderNo());
                    // The request, response and status are persisted on both success and failure.
                    // A failed order therefore stays at 0 and is retried later.
                    customerOrder.setSyncYyStatus(NumberUtils.INTEGER_ZERO);
                }
                //同步信息保存到customerOrder
                customerOrderMapper.updateYyInfoById(customerOrder.getYyRevenueContractReq(), customerOrder.getYyRevenueContractResp(), customerOrder.getSyncYyStatus(), customerOrder.getId());

                //订单同步失败,本次结束,继续处理下一个订单
                if(customerOrder.getSyncYyStatus() == NumberUtils.INTEGER_ZERO){
                    // After a failed contract save, pay records and refunds are not attempted,
                    // because both need the contract's bill ids.
                    continue;
                }
            }else{
                //如果syncYyStatus已经是1表示之前已经同步成功了后面只需要继续判断收款单、退款单的同步状态
                try {
                    revenueContractReq = JacksonUtil.str2Obj(customerOrder.getYyRevenueContractReq(), RevenueContractReq.class);
                } catch (IOException e) {
                    log.error("parse from json with error", e);
                }
            }

            //同步收款单
            List<CustomerOrderPayRecord> payRecords = orderNo2PayRecordsMap.get(customerOrder.getOrderNo());
            if(CollectionUtils.isNotEmpty(payRecords)){
                for (CustomerOrderPayRecord payRecord : payRecords) {
                    // Pay records already at status 1 are skipped, so calling this again does not
                    // resend them.
                    if(NumberUtils.INTEGER_ONE.equals(payRecord.getSyncYyStatus())){
                        log.info("收款单已同步成功,bizId={},orderNo={},payRecordId={}", payRecord.getBizId(), payRecord.getOrderNo(), payRecord.getId());
                        continue;
                    }
                    try {
                        syncPayRecord2Yy(payRecord, customerOrder, yyProductId);
                    } catch (Exception e){
                        log.error("收款单同步失败,bizId={},orderNo={},payRecordId={}", payRecord.getBizId(), payRecord.getOrderNo(), payRecord.getId(), e);
                    }
                }
            }

            // Pay records are still synced when the stored contract request could not be parsed.
            // Refunds need that request, so they stop here.
            if(revenueContractReq == null){
                log.info("订单不存在履约义务单,orderNo={}", customerOrder.getOrderNo());
                continue;
            }

            List<CustomerRefundOrder> refundOrders = orderNo2RefundOrdersMap.get(customerOrder.getOrderNo());
            if(CollectionUtils.isEmpty(refundOrders)){
                log.info("订单不存在退款单,orderNo={}", customerOrder.getOrderNo());
                continue;
            }
            // The index i gives each refund a suffix by its position in the list. For order
            // "A100", the second refund becomes "A100-T2". Refunds already at status 1 still use
            // up their index, so the numbering stays the same as long as the list order does.
            for (int i = 0; i < refundOrders.size(); i++ ) {
                CustomerRefundOrder refundOrder = refundOrders.get(i);
                if(NumberUtils.INTEGER_ONE.equals(refundOrder.getSyncYyStatus())){
                    log.info("退款单已同步成功,bizId={},orderNo={},refundOrderId={}", refundOrder.getBizId(), refundOrder.getOrderNo(), refundOrder.getId());
                }else{
                    try {
                        RevenueContractReq refundRevenueContractReq = JacksonUtil.str2Obj(customerOrder.getYyRevenueContractReq(), RevenueContractReq.class);
                        //构建退款实体 1.调整编号 2.调整金额
                        revenueContractReq.getData().setCode(customerOrder.getOrderNo()+"-T" + (i+1));
                        //减少实收金额
                        BigDecimal orimnyNotax = new BigDecimal((-refundOrder.getRefundAmount()) / 10000f).setScale(2, RoundingMode.HALF_UP);
                        // Amounts are stored as longs scaled by 10000 and are sent negated with
                        // two decimals. A refundAmount of 1234500 becomes -123.45.
                        revenueContractReq.getData().setOrimnyNotax(orimnyNotax);

                        RevenueContractResp revenueContractResp = yongYouService.revenueContractSave(revenueContractReq);
                        if(revenueContractResp != null && revenueContractResp.getCode().equals("200")){
                            // Status 1 is written only when the response code is "200". Any other
                            // outcome leaves the refund to be resent on the next call.
                            customerRefundOrderMapper.updateSyncYyStatusById(refundOrder.getId(), NumberUtils.INTEGER_ONE);
                        }

                        // The reversal copies the first pay record's stored collection request and
                        // overwrites every body item amount with the negated refund amount. It is
                        // skipped when no stored request exists.
                        if(CollectionUtils.isNotEmpty(payRecords) && StringUtils.isNotBlank(payRecords.get(0).getYyCollectionSaveReq())){
                            try {
                                CollectionSaveReq collectionSaveReq = JacksonUtil.str2Obj(payRecords.get(0).getYyCollectionSaveReq(), CollectionSaveReq.class);
                                collectionSaveReq.getData().getBodyItem().forEach(item -> {
                                    item.setOriTaxIncludedAmount(new BigDecimal((-refundOrder.getRefundAmount()) / 10000f).setScale(2, RoundingMode.HALF_UP));
                                });
                                yongYouService.collectionSave(collectionSaveReq);
                            }catch (Exception e){
                                log.error("退款时同步收款信息到用友失败", e);
                            }
                        }else{
                            log.info("退款时同步收款信息 yyCollectionSaveReq为空，orderNo:{}", customerOrder.getOrderNo());
                        }
                    } catch (IOException e) {
                        log.error("订单退款信息同步到履约义务中失败,bizId={},orderNo={}", customerOrder.getBizId(), customerOrder.getOrderNo(), e);
                    }
                }
            }
        }
    }




    /**
     * Returns null when the finance code lookup throws, so the caller can skip the order.
     * Otherwise it returns a contract with exactly one base-info row for the given SKU.
     */
    private RevenueContractReq buildRevenueContractReq(CustomerOrder customerOrder, String orderSkuNo) {

        String financeCode = "";
        try {
            financeCode = scrmSchoolService.getOrgCodeBySchoolId(customerOrder.getSchoolId());
        } catch (Exception e) {
            log.error("通过schoolId:{}获取对应的区域的财务编码失败,schoolId={},orderNo={}", customerOrder.getSchoolId(), customerOrder.getOrderNo(), e);
            return null;
        }

        RevenueContractReq revenueContractReq = new RevenueContractReq();
        RevenueContractReq.PerformanceData performanceData = new RevenueContractReq.PerformanceData();
        revenueContractReq.setData(performanceData);
        RevenueContractReq.ContractBaseInfo contractBaseInfo = new RevenueContractReq.ContractBaseInfo();
        List<RevenueContractReq.ContractBaseInfo> rclContractBaseInfoList = new ArrayList<>();
        rclContractBaseInfoList.add(contractBaseInfo);
        performanceData.setRclContractBaseInfoList(rclContractBaseInfoList);

        performanceData.setAccentityCode(financeCode);
        performanceData.setCode(customerOrder.getOrderNo());
        performanceData.setCustomerCode(customerOrder.getYyCustomerCode());
        //订单实付
        long discountAmount = customerOrder.getDiscountAmount() != null ? customerOrder.getDiscountAmount() : 0;
        // The 4 passed to setScale is BigDecimal.ROUND_HALF_UP. A null discount counts as 0. For
        // example, orderAmount 5000000 with discountAmount 1000000 gives (5000000 - 1000000) /
        // 10000 = 400.00.
        BigDecimal shouldPayAmount = new BigDecimal((customerOrder.getOrderAmount() - discountAmount) / 10000f).setScale(2, 4);
        performanceData.setOrimnyNotax(shouldPayAmount);

        //商品
        contractBaseInfo.setMaterialCode(orderSkuNo);
        //有效期起
        contractBaseInfo.setBeginDate(customerOrder.getValidateDateBegin());
        //有效期止
        contractBaseInfo.setEndDate(customerOrder.getValidateDateEnd());
        //开始执行期间编号
        String formattedDate = YYYY_MM_DD_FORMAT.format(customerOrder.getValidateDateBegin()).substring(0, 7);
        // The first 7 characters of "yyyy-MM-dd" are "yyyy-MM", which is the period code of the
        // start month.
        contractBaseInfo.setBeginApportionPeriodCode(formattedDate);
        //执行期数 = 结束月份-开始月份+1
        Long apportionNum = DateUtil.getMonthsBetween(customerOrder.getValidateDateBegin(), customerOrder.getValidateDateEnd()) + 1L;
        // The + 1 counts both the start and end months. intValue narrows the Long to an int.
        contractBaseInfo.setApportionNum(apportionNum.intValue());

        return revenueContractReq;
    }


    /**
     * Links one pay record to the order's performance contract, using the bill id, bill code,
     * first receipt plan row and first base-info row from the stored contract response. The order
     * must therefore already have a saved contract response.
     */
    private void syncPayRecord2Yy(CustomerOrderPayRecord payRecord, CustomerOrder customerOrder, Long yyProductId) throws IOException {
        String financialCode = scrmSchoolService.getOrgCodeBySchoolId(customerOrder.getSchoolId());
        //从保存的反查 收款单 需要
        RevenueContractResp revenueContractResp = JacksonUtil.str2Obj(customerOrder.getYyRevenueContractResp(), RevenueContractResp.class);
        //构建收款单
        CollectionSaveReq collectionSaveReq = new CollectionSaveReq();
        CollectionSaveReq.DataDTO dataDTO = new CollectionSaveReq.DataDTO();
        CollectionSaveReq.BodyItemDTO bodyItemDTO = new CollectionSaveReq.BodyItemDTO();
        List<CollectionSaveReq.BodyItemDTO> bodyItemDTOS = new ArrayList<>();
        bodyItemDTOS.add(bodyItemDTO);
        dataDTO.setBodyItem(bodyItemDTOS);
        collectionSaveReq.setData(dataDTO);
        //设置收款单
        dataDTO.setOrgCode(financialCode);
        dataDTO.setFinanceOrgCode(financialCode);
        dataDTO.setSrcBillId(revenueContractResp.getData().getBillDO().getId());
        dataDTO.setSourceId(revenueContractResp.getData().getBillDO().getId());
        dataDTO.setCustomerCode(customerOrder.getYyCustomerCode());
        String materialCode = orderSkuListMapper.querySkuNoByOrderNo(customerOrder.getBizId(),
                                                                     customerOrder.getOrderNo());
        //设置收款单表体
        bodyItemDTO.setOriTaxIncludedAmount(new BigDecimal(payRecord.getPayAmount() / 10000f).setScale(2, 4));
        bodyItemDTO.setMaterialCode(materialCode);
        //以下4个都是收款单与履约义务关联关系
        bodyItemDTO.setSrcBillId(revenueContractResp.getData().getBillDO().getId());
        bodyItemDTO.setSrcBillRowId(revenueContractResp.getData().getBillDO().getRclReceiptPlanList().get(0).getId());
        bodyItemDTO.setSourceId(revenueContractResp.getData().getBillDO().getId());
        bodyItemDTO.setSourceChildId(revenueContractResp.getData().getBillDO().getRclReceiptPlanList().get(0).getId());

        bodyItemDTO.setSrcBillNo(revenueContractResp.getData().getBillDO().getCode());
        bodyItemDTO.setSrcOrderRowId(revenueContractResp.getData().getBillDO().getRclContractBaseInfoList().get(0).getId());

        //保存请求
        String yyCollectionSaveReq = JacksonUtil.obj2Str(collectionSaveReq);
        // The request is kept on the record and saved even when the call fails. Refund reversals
        // later reuse it as a template.
        payRecord.setYyCollectionSaveReq(yyCollectionSaveReq);

        //保存收款单
        String yyCollectionSaveResp = "";
        CollectionSaveResponse collectionSaveResponse = yongYouService.collectionSave(collectionSaveReq);
        // Stays 0 unless the response code is "200". In that case the response is also saved, and
        // the record is skipped on later calls.
        int syncYyStatus = 0;
        if(Objects.nonNull(collectionSaveResponse) && collectionSaveResponse.getCode().equals("200")){
            yyCollectionSaveResp = JacksonUtil.obj2Str(collectionSaveResponse);
            payRecord.setYyCollectionSaveResp(yyCollectionSaveResp);
            syncYyStatus = 1;
        } else {
            log.error("收款单保存失败,bizId={},orderNo={},payRecordId={}", payRecord.getBizId(), payRecord.getOrderNo(),
                      payRecord.getId());
        }
        customerOrderPayRecordMapper.updateYyInfoByNum(yyCollectionSaveReq, yyCollectionSaveResp, syncYyStatus,
                                                       payRecord.getNum());
    }
}
