package cn.mirevo.customer.center.sal.biz.service.impl;
import cn.mirevo.customer.center.common.service.RedisDistributedLock;
import cn.mirevo.customer.center.common.utils.IdGen;
import cn.mirevo.customer.center.dal.entity.CustomerOrder;
import cn.mirevo.customer.center.dal.entity.CustomerOrderPayRecord;
import cn.mirevo.customer.center.dal.entity.CustomerRefundOrder;
import cn.mirevo.customer.center.dal.entity.RefundTransferRecord;
import cn.mirevo.customer.center.dal.mapper.CustomerOrderMapper;
import cn.mirevo.customer.center.dal.mapper.CustomerOrderPayRecordMapper;
import cn.mirevo.customer.center.dal.mapper.CustomerRefundOrderMapper;
import cn.mirevo.customer.center.dal.mapper.RefundTransferRecordMapper;
import cn.mirevo.customer.center.dto.req.CollectionSaveReq;
import cn.mirevo.customer.center.dto.req.RevenueContractReq;
import cn.mirevo.customer.center.dto.req.order.OrderRecordReq;
import cn.mirevo.customer.center.dto.req.order.SetOrderPayStatusReq;
import cn.mirevo.customer.center.dto.req.order.SetOrderRefundInfoReq;
import cn.mirevo.customer.center.dto.req.order.SetOrderReq;
import cn.mirevo.customer.center.dto.resp.RevenueContractResp;
import cn.mirevo.customer.center.enums.PayStatusEnum;
import cn.mirevo.customer.center.enums.RefundStatusEnum;
import cn.mirevo.customer.center.enums.RefundTypeEnum;
import cn.mirevo.customer.center.enums.electricity.OrderStatusEnum;
import cn.mirevo.customer.center.enums.electricity.PayOrderStatusEnum;
import cn.mirevo.customer.center.service.CcCustomerOrderService;
import cn.mirevo.customer.center.service.YongYouService;

import com.alibaba.dubbo.config.annotation.Service;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.google.common.base.Preconditions;
import com.syrizo.common.utils.JacksonUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Order and refund writes for one business; orders are always looked up by business id and order
 * number together.
 */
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
    private CustomerRefundOrderMapper customerRefundOrderMapper;
    @Autowired
    private RedisDistributedLock distributedLock;
    @Autowired
    private RefundTransferRecordMapper refundTransferRecordMapper;
    @Autowired
    private YongYouService yongYouService;

    /**
     * Rebuilds the paid total from PAID records only, overwriting the stored value; rows with no
     * amount add nothing, and no records gives 0.
     */
    private void updatePaidAmount(CustomerOrder customerOrder, OrderRecordReq params) {
        List<CustomerOrderPayRecord> payRecordList = customerOrderPayRecordMapper.selectList(
                Wrappers.<CustomerOrderPayRecord>query()
                        .eq("biz_id", params.getBizId())
                        .eq("order_no", params.getOrderNo())
                        .eq("pay_status", PayStatusEnum.PAID.getValue()));
        log.warn("payRecordList, bizId={}, payRecordList={}", params.getBizId(), payRecordList);
        Long payAmount = 0L;
        for (CustomerOrderPayRecord payRecord : payRecordList) {
            if (payRecord.getPayAmount() == null) {
                continue;
            }
            payAmount += payRecord.getPayAmount();
        }
        CustomerOrder update = new CustomerOrder();
        update.setId(customerOrder.getId());
        update.setPaidAmount(payAmount);
        customerOrderMapper.updateById(update);
        sendOrderMsg2Kafka(customerOrder, params.getOrderNo(), update, params.getNewLeads());
    }

    /**
     * Paid amount and pay status are always overwritten; carried amount, refund status, order
     * status and sale node change only when given.
     */
    public void setOrderPayStatus(SetOrderPayStatusReq params) {
        log.info("set order pay status, params={}", params);
        Preconditions.checkArgument(params != null, "params is null");
        Preconditions.checkArgument(params.getBizId() != null, "bizId is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(params.getOrderNo()), "orderNo is null");
        Preconditions.checkArgument(params.getPaidAmount() != null, "paidAmount is null");
        Preconditions.checkArgument(params.getPayStatus() != null, "payStatus is null");

        CustomerOrder customerOrder = customerOrderMapper.selectOne(Wrappers.<CustomerOrder>query()
                .eq("biz_id", params.getBizId())
                .eq("order_no", params.getOrderNo()));
        log.warn("order not found, bizId={}, orderNo={}", params.getBizId(), params.getOrderNo());
        Preconditions.checkArgument(customerOrder != null, "order not found:" + params.getOrderNo());

        CustomerOrder update = new CustomerOrder();
        update.setId(customerOrder.getId());
        update.setPaidAmount(params.getPaidAmount());
        update.setPayStatus(params.getPayStatus());
        update.setUpdateTime(new Date());
        if (params.getCarriedAmount() != null) {
            update.setCarriedAmount(params.getCarriedAmount());
        }
        if (params.getRefundStatus() != null) {
            update.setRefundStatus(params.getRefundStatus());
        }
        if (params.getOrderStatus() != null) {
            update.setStatus(params.getOrderStatus());
        }
        if (params.getSaleNodeId() != null) {
            // The sale node is stored as the order's achieving department.
            update.setAchieveDepartId(params.getSaleNodeId());
        }

        customerOrderMapper.updateById(update);
    }


    /**
     * Changes only the status column; no other order fields are touched.
     */
    public void setOrderStatus(Long bizId, String orderNo, OrderStatusEnum orderStatusEnum) {
        log.info("setOrderStatus,bizId:{},orderNo:{},orderStatusEnum:{}", bizId, orderNo, orderStatusEnum);
        Preconditions.checkArgument(bizId != null, "bizId is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(orderNo), "orderNo is null");
        Preconditions.checkArgument(orderStatusEnum != null, "orderStatusEnum is null");


        QueryWrapper<CustomerOrder> queryWrapper = new QueryWrapper<>();
        queryWrapper.lambda().eq(CustomerOrder::getBizId, bizId)
                .eq(CustomerOrder::getOrderNo, orderNo);
        CustomerOrder customerOrder = customerOrderMapper.selectOne(queryWrapper);
        Preconditions.checkArgument(customerOrder != null, "order not found:" + orderNo);

        CustomerOrder update = new CustomerOrder();
        update.setId(customerOrder.getId());
        update.setStatus(orderStatusEnum.getValue());

        customerOrderMapper.updateById(update);
    }

    /**
     * Only the owning user can be changed; when it is not given no update is issued.
     */
    public void setOrder(SetOrderReq params) {
        log.info("setOrder req:{}", params);
        Preconditions.checkArgument(params != null, "params is null");
        Preconditions.checkArgument(params.getBizId() != null, "bizId is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(params.getOrderNo()), "orderNo is null");

        CustomerOrder record = customerOrderMapper.selectOne(Wrappers.<CustomerOrder>query()
                .eq("biz_id", params.getBizId())
                .eq("order_no", params.getOrderNo()));
        Preconditions.checkArgument(record != null, "order not found:" + params.getOrderNo());
        log.info("setOrder old order info:{}", record);


        boolean flag = false;
        if (params.getBelongUserId() != null) {
            flag = true;
            record.setUserId(params.getBelongUserId());
        }

        if (flag) {
            // Writes back the whole record as read, with only the user id changed.
            customerOrderMapper.updateById(record);
        }


    }

    /**
     * Stores a single refund summary on the order itself, replacing any earlier refund number,
     * status and amount.
     */
    public void setOrderRefundInfo(SetOrderRefundInfoReq params) {
        log.info("set order refund info, params={}", params);
        Preconditions.checkArgument(params != null, "params is null");
        Preconditions.checkArgument(params.getBizId() != null, "bizId is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(params.getOrderNo()), "orderNo is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(params.getRefundNo()), "refundNo is null");
        Preconditions.checkArgument(params.getRefundAmount() != null, "refundAmount is null");
        Preconditions.checkArgument(params.getRefundStatus() != null, "refundStatus is null");

        CustomerOrder customerOrder = customerOrderMapper.selectOne(Wrappers.<CustomerOrder>query()
                .eq("biz_id", params.getBizId())
                .eq("order_no", params.getOrderNo()));
        log.warn("order not found, bizId={}, orderNo={}", params.getBizId(), params.getOrderNo());
        Preconditions.checkArgument(customerOrder != null, "order not found:" + params.getOrderNo());

        CustomerOrder update = new CustomerOrder();
        update.setId(customerOrder.getId());
        update.setRefundNo(params.getRefundNo());
        update.setRefundStatus(params.getRefundStatus());
        update.setRefundAmount(params.getRefundAmount());
        // Refund time is the time of this call, not a time from the request.
        update.setRefundTime(new Date());
        update.setUpdateTime(new Date());
        if (params.getCarriedAmount() != null) {
            update.setCarriedAmount(params.getCarriedAmount());
        }
        if (params.getPaidAmount() != null) {
            update.setPaidAmount(params.getPaidAmount());
        }
        customerOrderMapper.updateById(update);
    }

    @Override
    public void refundOrder(SetOrderRefundInfoReq params) {
        log.info("refund order, params={}", params);
        Preconditions.checkArgument(params != null, "params is null");
        Preconditions.checkArgument(params.getBizId() != null, "bizId is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(params.getOrderNo()), "orderNo is null");
        // One lock per business and order, so concurrent refund calls for the same order run one
        // at a time and the recomputed totals see every refund row; other orders are not blocked.
        String key = params.getBizId() + "_refund_" + params.getOrderNo();
        try {
            distributedLock.reentrantLock(key);
            addRefundDymaic(params);
        } catch (Exception e) {
            throw e;
        } finally {
            // Unlock runs on success and failure alike, so a thrown check never leaves the order's
            // key held.
            distributedLock.unlock(key);
        }
    }

    private void addRefundDymaic(SetOrderRefundInfoReq params) {
        CustomerOrder customerOrder = customerOrderMapper.selectOne(Wrappers.<CustomerOrder>query()
                .eq("biz_id", params.getBizId())
                .eq("order_no", params.getOrderNo())
                .eq("is_deleted", 0));
        log.warn("order not found, bizId={}, orderNo={}", params.getBizId(), params.getOrderNo());
        Preconditions.checkArgument(customerOrder != null, "order not found:" + params.getOrderNo());

        // A delete request removes the refund row by num and recomputes the order totals from the
        // rows that remain, without the field checks below.
        if (params.getIsDeleted().intValue() == 1 && StringUtils.isNotBlank(params.getNum())) {
            customerRefundOrderMapper.delete(Wrappers.<CustomerRefundOrder>query()
                    .eq("biz_id", params.getBizId())
                    .eq("num", params.getNum()));
            updateRefundAmount(customerOrder, params);
            return;
        }

        // A request with no refund fields at all is a no-op, not an error.
        if (StringUtils.isAllBlank(params.getRefundNo(), params.getRefundSerialNo(), params.getReason(),
                params.getRefundWay())
                && params.getRefundAmount() == null && params.getRefundTime() == null) {
            return;
        }

        Preconditions.checkArgument(StringUtils.isNotBlank(params.getRefundNo()), "refundNo is null");
        Preconditions.checkArgument(params.getRefundAmount() != null, "refundAmount is null");
        Preconditions.checkArgument(params.getRefundStatus() != null, "refundStatus is null");
        CustomerRefundOrder customerRefundOrder = null;
        // Entry 1 with a num finds the refund row by its own number; otherwise it is found by
        // order and refundNo.
        if (StringUtils.isNotBlank(params.getNum()) && params.getEntry() != null
                && params.getEntry().intValue() == 1) {
            customerRefundOrder = customerRefundOrderMapper.selectOne(Wrappers.<CustomerRefundOrder>query()
                    .eq("biz_id", params.getBizId())
                    .eq("num", params.getNum()));
        } else {
            customerRefundOrder = customerRefundOrderMapper.selectOne(Wrappers.<CustomerRefundOrder>query()
                    .eq("biz_id", params.getBizId())
                    .eq("order_no", params.getOrderNo())
                    .eq("refund_no", params.getRefundNo()));
        }
        // Reached on the num lookup with no match, or when order and refundNo match nothing; a
        // refundNo already used on this order is then rejected rather than inserted twice.
        if (customerRefundOrder == null) {
            CustomerRefundOrder exist = customerRefundOrderMapper.selectOne(Wrappers.<CustomerRefundOrder>query()
                    .eq("biz_id", params.getBizId())
                    .eq("order_no", params.getOrderNo())
                    .eq("refund_no", params.getRefundNo()));
            Preconditions.checkArgument(exist == null, "退款单已存在");
            customerRefundOrder = new CustomerRefundOrder();
            customerRefundOrder.setNum(idGen.getNum());
            customerRefundOrder.setBizId(params.getBizId());
            customerRefundOrder.setCorpId(customerOrder.getCorpId());
            customerRefundOrder.setOrderNo(customerOrder.getOrderNo());
            customerRefundOrder.setRefundNo(params.getRefundNo());
            customerRefundOrder.setRefundSerialNo(params.getRefundSerialNo());
            customerRefundOrder.setStatus(params.getRefundStatus());
            customerRefundOrder.setRefundAmount(params.getRefundAmount());
            customerRefundOrder.setRefundType(params.getRefundType());
            customerRefundOrder.setApprovalStatus(params.getAuditStatus());
            customerRefundOrder.setReason(params.getReason());
            customerRefundOrder.setRemark(params.getRemark());
            customerRefundOrder.setPlatformType(params.getPlatformType());
            customerRefundOrder.setOid(params.getOid());
            customerRefundOrder.setRefundTime(params.getRefundTime());
            customerRefundOrder.setUpdateTime(new Date());
            customerRefundOrder.setCreateTime(new Date());
            // A missing creator is stored as -1; the updater is always -1 on insert.
            customerRefundOrder.setCreateBy(params.getCreateBy() == null ? -1L : params.getCreateBy().longValue());
            customerRefundOrder.setUpdateBy(-1L);
            customerRefundOrder.setRefundWay(params.getRefundWay());
            customerRefundOrderMapper.insert(customerRefundOrder);
        } else {
            // Only refund-progress fields change on an existing row; refundNo, reason, remark,
            // approval status and platform type keep their stored values.
            customerRefundOrder.setRefundSerialNo(params.getRefundSerialNo());
            customerRefundOrder.setStatus(params.getRefundStatus());
            customerRefundOrder.setRefundFailReason(params.getRefundFailReason());
            customerRefundOrder.setRefundAmount(params.getRefundAmount());
            customerRefundOrder.setRefundType(params.getRefundType());
            customerRefundOrder.setRefundTime(params.getRefundTime());
            customerRefundOrder.setUpdateTime(new Date());
            customerRefundOrder.setRefundWay(params.getRefundWay());
            customerRefundOrderMapper.updateById(customerRefundOrder);
        }

        if (customerRefundOrder.getRefundType() != null
                && customerRefundOrder.getRefundType().intValue() == RefundTypeEnum.TRANSFER.getValue()) {
            RefundTransferRecord transferRecord = refundTransferRecordMapper.queryTransferRecord(
                    customerRefundOrder.getBizId(),
                    customerRefundOrder.getNum());
            if (transferRecord != null) {
                //更新
                transferRecord.setTransferNo(params.getRefundSerialNo());
            }
        }
        // Totals, report and external sync run only when this refund reaches REFUNDED; other
        // statuses just store the refund row.
        if (params.getRefundStatus() != null
                && params.getRefundStatus().intValue() == RefundStatusEnum.REFUNDED.getValue()) {
            updateRefundAmount(customerOrder, params);
            addSaveRefundTuitionReport(customerRefundOrder, customerOrder);

            try {
                int refundCount = customerRefundOrderMapper.queryRefundCountByOrderNo(customerOrder.getBizId(),
                        customerOrder.getOrderNo());
                RevenueContractReq revenueContractReq = JacksonUtil.str2Obj(customerOrder.getYyRevenueContractReq(),
                        RevenueContractReq.class);
                // The contract code is the order number plus "-T" and the refund count, e.g. order
                // A1 with a count of 2 gives A1-T2.
                revenueContractReq.getData().setCode(customerOrder.getOrderNo() + "-T" + refundCount);
                // Amounts are stored in ten-thousandths and sent negated with two decimals, e.g.
                // refundAmount 1234500 becomes -123.45.
                BigDecimal orimnyNotax =
                        new BigDecimal(-customerRefundOrder.getRefundAmount() / 10000F).setScale(2,
                                RoundingMode.HALF_UP);
                revenueContractReq.getData().setOrimnyNotax(orimnyNotax);
                RevenueContractResp revenueContractResp = yongYouService.revenueContractSave(revenueContractReq);
                // The sync flag is set only on a "200" reply; any other reply leaves the refund
                // row unflagged.
                if (revenueContractResp != null && revenueContractResp.getCode().equals("200")) {
                    customerRefundOrderMapper.updateSyncYyStatusById(customerRefundOrder.getId(),
                            NumberUtils.INTEGER_ONE);
                }


            } catch (IOException e) {
                // A parse failure of the stored contract request surfaces as an unchecked
                // exception, after the refund row and order totals have already been written.
                throw new RuntimeException(e);
            }

            Long refundAmount = customerRefundOrder.getRefundAmount();
            // 直接在这里处理用友
            String yyCollectionSaveReq = customerOrderPayRecordMapper
                    .selectCollectionSaveReqByOrderNo(customerOrder.getBizId(), customerOrder.getOrderNo());
            if (StringUtils.isNotBlank(yyCollectionSaveReq)) {
                try {
                    CollectionSaveReq collectionSaveReq = JacksonUtil.str2Obj(yyCollectionSaveReq,
                            CollectionSaveReq.class);
                    // Every body item of the stored collection request gets the same negated full
                    // refund amount, using the same ten-thousandths scaling as the contract.
                    collectionSaveReq.getData().getBodyItem().forEach(item -> {
                        item.setOriTaxIncludedAmount(new BigDecimal(-refundAmount / 10000F).setScale(2,
                                RoundingMode.HALF_UP));
                    });
                    yongYouService.collectionSave(collectionSaveReq);
                } catch (Exception ex) {
                    log.error("退款时同步收款信息到用友失败", ex);
                }
            } else {
                log.info("退款时同步收款信息 yyCollectionSaveReq为空，orderNo:{}", customerOrder.getOrderNo());
            }
        }
    }

    /**
     * Recomputes the order's refund total from all its refund rows instead of adding the new
     * amount, so repeated or deleted updates never drift the total.
     */
    private void updateRefundAmount(CustomerOrder customerOrder, SetOrderRefundInfoReq params) {
        List<CustomerRefundOrder> refundOrderList = customerRefundOrderMapper.getByOrderNo(params.getBizId(),
                params.getOrderNo());
        Long refundAmount = 0L;
        for (CustomerRefundOrder refundOrder : refundOrderList) {
            if (refundOrder.getRefundAmount() == null) {
                continue;
            }
            refundAmount += refundOrder.getRefundAmount();
        }
        CustomerOrder update = new CustomerOrder();
        update.setId(customerOrder.getId());
        update.setRefundAmount(refundAmount);
        // less refunded than paid means only part of the order was refunded
        if (refundAmount < customerOrder.getPaidAmount()) {
            update.setStatus(PayOrderStatusEnum.PARTIAL_REFUND.getValue());
        } else {
            update.setStatus(PayOrderStatusEnum.REFUNDED.getValue());
        }
        customerOrderMapper.updateById(update);
        // Leads flag is always 0 for refund changes.
        sendOrderMsg2Kafka(customerOrder, params.getOrderNo(), update, 0);
    }

}
