/*
 * Manages refund orders raised against customer orders: creating, editing and re-submitting them
 * for approval, recording each approver's decision, changing the transfer account of a failed
 * transfer refund, and building paged list views, totals and per-approver to-do lists. Each write
 * stores the refund row first, then the transfer account record for TRANSFER refunds, then one
 * approval row per approver. Only after that does it publish a JSON approval message to Kafka per
 * approver. That order matters because sendApprovalMsg throws when a TRANSFER refund has no
 * transfer record yet. The read paths gather orders, SKU names, transfer records, source names and
 * user names in bulk, then join them in memory per refund row. Several of them set the biz id in
 * BizTableContext before mapper calls and clear it afterwards.
 */
package cn.mirevo.customer.center.sal.biz.service.impl;

import cn.mirevo.customer.center.common.utils.IdGen;
import cn.mirevo.customer.center.dal.dto.QueryRefundOrderDto;
import cn.mirevo.customer.center.dal.entity.CustomerOrder;
import cn.mirevo.customer.center.dal.entity.CustomerRefundOrder;
import cn.mirevo.customer.center.dal.entity.OrderDictionary;
import cn.mirevo.customer.center.dal.entity.OrderSkuList;
import cn.mirevo.customer.center.dal.entity.RefundApprovalRecord;
import cn.mirevo.customer.center.dal.entity.RefundTransferRecord;
import cn.mirevo.customer.center.dal.mapper.CustomerDetailMapper;
import cn.mirevo.customer.center.dal.mapper.CustomerMapper;
import cn.mirevo.customer.center.dal.mapper.CustomerOrderMapper;
import cn.mirevo.customer.center.dal.mapper.CustomerOrderPayRecordMapper;
import cn.mirevo.customer.center.dal.mapper.CustomerRefundOrderMapper;
import cn.mirevo.customer.center.dal.mapper.OrderDictionaryMapper;
import cn.mirevo.customer.center.dal.mapper.OrderSkuListMapper;
import cn.mirevo.customer.center.dal.mapper.RefundApprovalRecordMapper;
import cn.mirevo.customer.center.dal.mapper.RefundTransferRecordMapper;
import cn.mirevo.customer.center.dal.util.BizTableContext;
import cn.mirevo.customer.center.dto.ApprovalMsgDto;
import cn.mirevo.customer.center.dto.req.ApprovalReq;
import cn.mirevo.customer.center.dto.req.PushRefund2YyReq;
import cn.mirevo.customer.center.dto.req.QueryRefundOrderListReq;
import cn.mirevo.customer.center.dto.req.order.PushOrder2YyReq;
import cn.mirevo.customer.center.dto.req.order.RefundOrderReq;
import cn.mirevo.customer.center.dto.resp.DynamicFieldDto;
import cn.mirevo.customer.center.dto.resp.PageRefundOrderListResp;
import cn.mirevo.customer.center.dto.resp.RefundOrderInfo;
import cn.mirevo.customer.center.dto.resp.RefundOrderListResp;
import cn.mirevo.customer.center.dto.resp.RefundOrderResp;
import cn.mirevo.customer.center.dto.resp.RefundOrderTotalResp;
import cn.mirevo.customer.center.enums.ApprovalStatus;
import cn.mirevo.customer.center.enums.OrderSource;
import cn.mirevo.customer.center.enums.RefundStatusEnum;
import cn.mirevo.customer.center.enums.RefundTypeEnum;
import cn.mirevo.customer.center.service.CcCustomerNumService;
import cn.mirevo.customer.center.service.CcCustomerOrderService;
import cn.mirevo.customer.center.service.CcCustomerRefundOrderService;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.syrizo.common.sqlbuilder.dto.PageDto;
import com.syrizo.common.utils.JacksonUtil;
import com.syrizo.common.utils.lang.BeanUtil;
import com.syrizo.scrm.common.service.ScrmBizService;
import com.syrizo.scrm.common.service.ScrmUserService;
import com.syrizo.scrm.common.service.dto.resp.UserSimpleInfo;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring singleton service whose fields are all injected collaborators plus one configured topic
 * name. No request data is kept in fields; per-call context goes through method arguments and
 * BizTableContext.
 */
@Service
public class CcCustomerRefundOrderServiceImpl implements CcCustomerRefundOrderService {
    private static final Logger log = LoggerFactory.getLogger(CcCustomerRefundOrderServiceImpl.class);
    @Autowired
    private CustomerRefundOrderMapper customerRefundOrderMapper;
    @Autowired
    private RefundTransferRecordMapper refundTransferRecordMapper;
    @Autowired
    private CustomerOrderMapper customerOrderMapper;
    @Autowired
    private ScrmBizService scrmBizService;
    @Autowired
    private CcCustomerNumService ccCustomerNumService;
    @Autowired
    private OrderSkuListMapper orderSkuListMapper;
    @Autowired
    private CustomerMapper customerMapper;
    @Autowired
    private IdGen idGen;
    @Autowired
    private CustomerDetailMapper customerDetailMapper;

    @Autowired
    private ScrmUserService scrmUserService;
    @Autowired
    private OrderDictionaryMapper orderDictionaryMapper;
    @Autowired
    private RefundApprovalRecordMapper refundApprovalRecordMapper;
    /**
     * String key and value template used only by sendApprovalMsg. Each message is keyed "inner:"
     * plus the refund num, so with Kafka's default key-hash partitioning all messages for one
     * refund land in the same partition, in send order.
     */
    @Autowired
    private KafkaTemplate<String, String> kafkaTemplate;
    @Autowired
    private CustomerOrderPayRecordMapper payRecordMapper;
    @Autowired
    private CcCustomerOrderService ccCustomerOrderService;

    /**
     * Topic for every approval message, read from the kafka.topic.approval_msg property.
     */
    @Value("${kafka.topic.approval_msg:}")
    private String approvalMsgTopic;

    /**
     * Creates a refund for an existing order inside one transaction and returns the new refund's
     * generated num. The order lookup is only an existence check; no order data is copied into the
     * refund. Approval rows are written only when approval type is 1, but the message loop below
     * runs for every listed approver whatever the type.
     */
    @Override
    @Transactional
    public String refundOrder(RefundOrderReq req) {
        if (req == null) {
            throw new IllegalArgumentException("参数不能为空");
        }
        req.validate();
        Long bizId = req.getBizId();
        Long userId = req.getUserId();
        // Lookup is scoped to the request's biz, so an order number from another biz is reported
        // as not found.
        CustomerOrder order = customerOrderMapper.getByOrderNo(bizId, req.getOrderNo());
        if (order == null) {
            throw new IllegalArgumentException("找不到退款的订单");
        }

        // The corp id is copied from the biz record onto the refund row.
        String corpId = scrmBizService.getById(bizId).getCorpId();
        CustomerRefundOrder refundOrder = saveRefundOrder(bizId, corpId, userId, req);
        // The transfer record must exist before the messages below are sent, because
        // sendApprovalMsg throws for a TRANSFER refund with no transfer record.
        if (req.getRefundType().intValue() == RefundTypeEnum.TRANSFER.getValue()) {
            saveRefundTransferRecord(bizId, refundOrder.getNum(), userId, req);
        }

        // save approval record
        saveApprovalRecord(bizId, req.getApprovalType(), req.getApprovalUsers(), refundOrder.getOrderNo(), refundOrder.getNum());

        // send msg
        for (Long approvalUserId : req.getApprovalUsers()) {
            // The last argument is false: this message does not announce a changed transfer
            // account; only transfer() sends true.
            sendApprovalMsg(refundOrder, approvalUserId, false);
        }

        return refundOrder.getNum();
    }

    @Override
    public void updateRefundOrder(RefundOrderReq req) {
        if (req == null) {
            throw new IllegalArgumentException("参数不能为空");
        }
        Long bizId = req.getBizId();
        Long userId = req.getUserId();
        log.info("update refund order bizId: {}, userId: {}, req: {}", bizId, userId, req);

        req.validate();
        if (StringUtils.isBlank(req.getRefundOrderNum())) {
            throw new IllegalArgumentException("退单唯一编号不能为空");
        }

        // The refund is found by its unique num alone, with no biz filter.
        CustomerRefundOrder refundOrder = customerRefundOrderMapper.selectOne(new QueryWrapper<CustomerRefundOrder>().eq("num", req.getRefundOrderNum()));
        if (refundOrder == null) {
            throw new IllegalArgumentException("找不到退款单");
        }
        Date curTime = new Date();
        refundOrder.setRefundAmount(req.getRefundAmount());
        refundOrder.setOrderAmount(req.getOrderAmount());
        refundOrder.setOtherAmount(req.getOtherAmount());
        // Any earlier status, for example a failed refund, is reset to WAIT_REFUND on every edit.
        refundOrder.setStatus(RefundStatusEnum.WAIT_REFUND.getValue());
        // Type 0 means approved at once; any other value means in progress. Approval rows and
        // messages are only produced for type 1, so a type of 2 marks the refund in progress
        // without writing approval rows or sending messages.
        if (req.getApprovalType().intValue() == 0) {
            // 审批成功
            refundOrder.setApprovalStatus(ApprovalStatus.APPROVAL_SUCCESS.getValue());
        } else {
            refundOrder.setApprovalStatus(ApprovalStatus.APPROVAL_DOING.getValue());
        }
        refundOrder.setRefundType(req.getRefundType());

        refundOrder.setRemark(req.getRemark());
        refundOrder.setReason(req.getReason());
        // Attachments and refund SKUs are stored as JSON text in single columns. refundOrderList
        // parses attachments back with str2List.
        refundOrder.setAttachments(JacksonUtil.obj2Str(req.getAttachments()));
        refundOrder.setRefundSkus(JacksonUtil.obj2Str(req.getRefundSkus()));

        refundOrder.setUpdateTime(curTime);
        refundOrder.setUpdateBy(userId);
        customerRefundOrderMapper.updateById(refundOrder);

        if (req.getRefundType().intValue() == RefundTypeEnum.TRANSFER.getValue()) {
            // Upserts into the newest transfer record, so repeated edits overwrite the same
            // account row instead of adding rows.
            saveRefundTransferRecord(bizId, refundOrder.getNum(), userId, req);
        }
        // New approval rows are appended, not replaced. updateRefundOrderSpStatus later picks the
        // newest row per approver by id.
        saveApprovalRecord(bizId, req.getApprovalType(), req.getApprovalUsers(), refundOrder.getOrderNo(), refundOrder.getNum());

        if (req.getApprovalType().intValue() == 1) {
            // 需要审批时
            for (Long approvalUserId : req.getApprovalUsers()) {
                sendApprovalMsg(refundOrder, approvalUserId, false);
            }
        }
    }

    /**
     * Re-submits a refund for approval, for example after a rejection, inside one transaction. It
     * refuses while approval is in progress or already passed. Unlike the other entry points it
     * neither null-checks nor validates the request.
     */
    @Override
    @Transactional
    public void approvalAgain(RefundOrderReq req) {
        Long bizId = req.getBizId();
        if (StringUtils.isBlank(req.getRefundOrderNum())) {
            throw new IllegalArgumentException("退款单编号不能为空");
        }

        // Scoped by biz and refund num, so a num from another biz is not found.
        QueryWrapper<CustomerRefundOrder> queryWrapper = new QueryWrapper<CustomerRefundOrder>().eq("biz_Id", bizId).eq("num", req.getRefundOrderNum());
        CustomerRefundOrder refundOrder = customerRefundOrderMapper.selectOne(queryWrapper);
        if (refundOrder == null) {
            throw new IllegalArgumentException("找不到退款单");
        }

        // Only refunds whose approval status is neither in progress nor successful get past these
        // two checks.
        if (refundOrder.getApprovalStatus() == ApprovalStatus.APPROVAL_DOING.getValue()) {
            throw new IllegalArgumentException("退款单正在审批中不能重新发起审批");
        }

        if (refundOrder.getApprovalStatus() == ApprovalStatus.APPROVAL_SUCCESS.getValue()) {
            throw new IllegalArgumentException("退款单审批已经通过不能重新发起审批");
        }
        // As on create and update: no approval needed means approved, else the approvers are asked.
        if (req.getApprovalType().intValue() == 0) {
            refundOrder.setApprovalStatus(ApprovalStatus.APPROVAL_SUCCESS.getValue());
        } else {
            refundOrder.setApprovalStatus(ApprovalStatus.APPROVAL_DOING.getValue());
        }
        // Clears the remark left by the previous decision, so an old rejection reason is not shown
        // for the new round.
        refundOrder.setApprovalRemark("");
        customerRefundOrderMapper.updateById(refundOrder);
        // Adds a fresh round of approval rows. Older rounds stay in the table with their old
        // statuses.
        saveApprovalRecord(bizId, req.getApprovalType(), req.getApprovalUsers(), refundOrder.getOrderNo(), refundOrder.getNum());
        if (req.getApprovalType().intValue() == 1) {
            for (Long approvalUserId : req.getApprovalUsers()) {
                sendApprovalMsg(refundOrder, approvalUserId, false);
            }
        }
    }

    /**
     * Writes one in-progress approval row per approver when approval type is 1. Type 0 and any
     * other value write nothing. Each approver costs one user-service call to resolve their wework
     * user number. Every row's creator and updater fields hold that approver's own id, and all
     * rows share one timestamp.
     */
    private void saveApprovalRecord(Long bizId, Integer approvalType, List<Long> approvalUsers, String orderNo, String refundOrderNum) {
        log.info("save approval record approvalType: {}, approvalUsers: {}, refundOrderNum: {}", approvalType, approvalUsers, refundOrderNum);
        if (approvalType.intValue() == 0) {
            return;
        }
        if (approvalType.intValue() == 1) {
            List<RefundApprovalRecord> insertRecords = Lists.newArrayList();
            Date curTime = new Date();
            for (Long userId : approvalUsers) {
                RefundApprovalRecord approvalRecord = new RefundApprovalRecord();
                approvalRecord.setBizId(bizId);
                approvalRecord.setOrderNo(orderNo);
                approvalRecord.setRefundNum(refundOrderNum);
                approvalRecord.setUserId(userId);
                String weworkUserNum = scrmUserService.getWeworkUserNumByUserId(userId);
                approvalRecord.setWeworkUserNum(weworkUserNum);
                approvalRecord.setApprovalStatus(ApprovalStatus.APPROVAL_DOING.getValue());
                approvalRecord.setCreateTime(curTime);
                approvalRecord.setUpdateTime(curTime);
                approvalRecord.setUpdateBy(userId);
                approvalRecord.setCreateBy(userId);
                insertRecords.add(approvalRecord);
            }
            // With an empty approver list nothing is inserted, so batchInsert is never called with
            // an empty list.
            if (CollectionUtils.isNotEmpty(insertRecords)) {
                refundApprovalRecordMapper.batchInsert(insertRecords);
            }
        }
    }

    /**
     * Returns what the mapper reports as the running refund for the order; bizId and a non-blank
     * orderNo are required.
     */
    @Override
    public String queryRefundByOrderNo(Long bizId, String orderNo) {
        log.info("bizId: {}, orderNo: {}", bizId, orderNo);
        if (bizId == null || StringUtils.isBlank(orderNo)) {
            throw new IllegalArgumentException("参数不能为空");
        }

        return customerRefundOrderMapper.queryRunningRefundByOrderNo(bizId, orderNo);
    }

    /**
     * Lists the refunds of one order, optionally narrowed to one refund. Only type, numbers,
     * status and approval status are copied into each response.
     */
    @Override
    public List<RefundOrderResp> queryRefundOrder(Long bizId, String orderNo, String refundOrderNum) {
        log.info("bizId: {}, orderNo: {}", bizId, orderNo);
        if (bizId == null || StringUtils.isBlank(orderNo)) {
            throw new IllegalArgumentException("参数不能为空");
        }

        // The num condition is only added when refundOrderNum is non-blank. For example, a blank
        // value returns every refund of the order, while "R1" returns at most the refund with that
        // num.
        List<CustomerRefundOrder> refundOrders = customerRefundOrderMapper.selectList(new QueryWrapper<CustomerRefundOrder>().eq("biz_id", bizId)
                .eq("order_no", orderNo).eq(StringUtils.isNotBlank(refundOrderNum), "num", refundOrderNum));

        List<RefundOrderResp> result = Lists.newArrayList();
        for (CustomerRefundOrder refundOrder : refundOrders) {
            RefundOrderResp orderResp = new RefundOrderResp();
            orderResp.setOrderNo(refundOrder.getOrderNo());
            orderResp.setRefundType(refundOrder.getRefundType());
            orderResp.setRefundNo(refundOrder.getRefundNo());
            orderResp.setStatus(refundOrder.getStatus());
            orderResp.setApprovalStatus(refundOrder.getApprovalStatus());
            result.add(orderResp);
        }
        return result;
    }


    /**
     * Records one approver's decision. It rolls back on any exception, checked ones included. The
     * decision is written both onto the refund row and onto that approver's newest approval row. A
     * single decision sets the refund's status, so once any approver's success is stored, every
     * later call for that refund is refused by the approved check below.
     */
    @Override
    @Transactional(rollbackFor = {Exception.class})
    public void updateRefundOrderSpStatus(Long bizId, Long approvalUser, String refundOrderNum, Integer spStatus, String remark) {
        log.info("approvalUser: {}, refundOrderNum: {}, spStatus: {}", approvalUser, refundOrderNum, spStatus);
        if (StringUtils.isBlank(refundOrderNum) || spStatus == null) {
            throw new IllegalArgumentException("参数不能为空");
        }

        // Rejects status codes that ApprovalStatus.get does not recognise, before any lookup.
        if (ApprovalStatus.get(spStatus) == null) {
            throw new IllegalArgumentException("审批状态参数不合法");
        }

        // The refund is found by num alone, with no biz filter.
        CustomerRefundOrder refundOrder = customerRefundOrderMapper.selectOne(new UpdateWrapper<CustomerRefundOrder>().eq("num", refundOrderNum));
        if (refundOrder == null) {
            throw new IllegalArgumentException("找不到退款单");
        }
        // A refund already paid out cannot be approved or rejected again.
        if (refundOrder.getStatus().intValue() == RefundStatusEnum.REFUNDED.getValue()) {
            throw new IllegalArgumentException("退款单已经退款，不需要再次审批");
        }
        // Once approved, the approval status is frozen, including against a later rejection.
        if (refundOrder.getApprovalStatus().intValue() == ApprovalStatus.APPROVAL_SUCCESS.getValue()) {
            throw new IllegalArgumentException("审批通过了，不能再更新审批状态");
        }
        refundOrder.setApprovalStatus(spStatus);
        refundOrder.setApprovalRemark(remark);
        customerRefundOrderMapper.updateById(refundOrder);

        // Newest first by id. After approvalAgain an approver can have one row per round, and only
        // the latest round's row is updated.
        QueryWrapper<RefundApprovalRecord> queryWrapper = new QueryWrapper<RefundApprovalRecord>().eq("refund_num", refundOrderNum).eq("user_id", approvalUser)
                .orderByDesc("id");
        List<RefundApprovalRecord> refundApprovalRecords = refundApprovalRecordMapper.selectList(queryWrapper);
        // If the approver has no approval row, the refund row is still updated and nothing else
        // changes.
        if (CollectionUtils.isNotEmpty(refundApprovalRecords)) {
            RefundApprovalRecord approvalRecord = refundApprovalRecords.get(0);
            approvalRecord.setApprovalStatus(spStatus);
            approvalRecord.setUpdateTime(new Date());
            refundApprovalRecordMapper.updateById(approvalRecord);
        }

        // Only approvals produce a message. Because refundOrder was already changed above, the
        // message carries the new approval status and the approving user.
        if (spStatus.intValue() == ApprovalStatus.APPROVAL_SUCCESS.getValue()) {
            sendApprovalMsg(refundOrder, approvalUser, false);
        }
    }


    /**
     * Returns the refund's newest transfer record by id, or null when none exists.
     */
    private RefundTransferRecord getTransferConfig(String refundOrderNum) {
        List<RefundTransferRecord> transferRecords = refundTransferRecordMapper.selectList(
                new QueryWrapper<RefundTransferRecord>().eq("refund_num", refundOrderNum).orderByDesc("id"));
        log.info("transferRecords: {}, refundOrderNum: {}", transferRecords, refundOrderNum);
        if (CollectionUtils.isNotEmpty(transferRecords)) {
            return transferRecords.get(0);
        }
        return null;
    }


    /**
     * Builds the approval message from the stored refund and publishes it. approvalUser may be
     * null, as transfer() passes it. For TRANSFER refunds it adds the newest transfer account and
     * throws if none exists, which rolls back the transactional callers. The operator id is always
     * the refund's creator, not the approver.
     */
    private void sendApprovalMsg(CustomerRefundOrder refundOrder, Long approvalUser, boolean updateTransferAccount) {
        ApprovalMsgDto msgDto = new ApprovalMsgDto();

        String refundOrderNum = refundOrder.getNum();
        msgDto.setBizId(refundOrder.getBizId());
        msgDto.setRefundNum(refundOrderNum);
        msgDto.setRefundOrderNo(refundOrder.getRefundNo());
        msgDto.setOrderNo(refundOrder.getOrderNo());
        msgDto.setRefundAmount(refundOrder.getRefundAmount());
        msgDto.setRefundType(refundOrder.getRefundType());
        // Unboxes the refund type, so the refund row is expected to carry one.
        if (msgDto.getRefundType().intValue() == RefundTypeEnum.TRANSFER.getValue()) {
            RefundTransferRecord transferConfig = getTransferConfig(refundOrderNum);
            if (transferConfig == null) {
                throw new IllegalArgumentException("找不到转账的信息");
            }
            // True only when the call comes from transfer(), marking the message as an account
            // change for a failed transfer.
            msgDto.setUpdateTransferAccount(updateTransferAccount);
            msgDto.setAccountName(transferConfig.getAccountName());
            msgDto.setAccount(transferConfig.getAccount());
        }
        msgDto.setApprovalUserId(approvalUser);
        msgDto.setRefundReason(refundOrder.getReason());
        msgDto.setApprovalStatus(refundOrder.getApprovalStatus());
        msgDto.setOpUserId(refundOrder.getCreateBy());
        msgDto.setMsgTimestamp(System.currentTimeMillis());
        log.info("approval pass msgDto: {}", msgDto);
        // The message is the DTO serialised to JSON. The send is not awaited, so a broker failure
        // does not raise an exception here.
        kafkaTemplate.send(approvalMsgTopic, "inner:" + msgDto.getRefundNum(), JacksonUtil.obj2Str(msgDto));
    }

    /**
     * Recomputes an order's total refunded amount from its refunds filtered by refundStatus. The
     * total is written onto the order matched by biz and order number. The update entity carries
     * only the refund total and update time besides the match keys.
     */
    private void updateOrderRefundAmount(Long bizId, String orderNo, Integer refundStatus) {
        QueryRefundOrderDto query = new QueryRefundOrderDto();
        query.setBizId(bizId);
        query.setOrderNo(orderNo);
        query.setRefundStatus(refundStatus);
        Long refundTotal = customerRefundOrderMapper.queryOrderRefundAmount(query);
        CustomerOrder order = new CustomerOrder();
        order.setBizId(bizId);
        order.setOrderNo(orderNo);
        order.setRefundAmount(refundTotal);
        order.setUpdateTime(new Date());
        customerOrderMapper.update(order, new UpdateWrapper<CustomerOrder>().eq("biz_id", bizId).eq("order_no", orderNo));
    }

    /**
     * Returns refund details with the order's customer name and owner plus the customer's mobile,
     * or null when no refund with that num exists in the biz.
     */
    @Override
    public RefundOrderInfo getRefundInfoByRefundNum(Long bizId, String refundNum) {
        log.info("get refund number by bizId: {}, refunNum: {}", bizId, refundNum);
        if (StringUtils.isBlank(refundNum)) {
            throw new IllegalArgumentException("参数不能为空");
        }
        CustomerRefundOrder refundOrder = customerRefundOrderMapper.selectOne(new QueryWrapper<CustomerRefundOrder>().eq("biz_id", bizId).eq("num", refundNum));
        if (refundOrder != null) {
            CustomerOrder order = customerOrderMapper.getByOrderNo(bizId, refundOrder.getOrderNo());
            RefundOrderInfo refundOrderInfo = new RefundOrderInfo();
            refundOrderInfo.setRefundNo(refundOrder.getRefundNo());
            refundOrderInfo.setRefundType(refundOrder.getRefundType());
            refundOrderInfo.setOrderNo(refundOrder.getOrderNo());
            refundOrderInfo.setRefundAmount(refundOrder.getRefundAmount());
            refundOrderInfo.setRefundTime(refundOrder.getRefundTime());
            refundOrderInfo.setName(order.getCustomerName());
            refundOrderInfo.setUserId(order.getUserId());
            // Mobiles are looked up by customer num. When the map comes back empty, the mobile is
            // left unset.
            Map<String, String> mobileMap = ccCustomerNumService.getMobileByCustomerNums(bizId, Lists.newArrayList(order.getCustomerNum()));
            if (MapUtils.isNotEmpty(mobileMap)) {
                refundOrderInfo.setMobile(mobileMap.get(order.getCustomerNum()));
            }
            return refundOrderInfo;
        }
        return null;
    }

    @Override
    public void transfer(RefundOrderReq req) {
        if (req == null) {
            throw new IllegalArgumentException("参数不能为空");
        }
        log.info("transfer bizId: {}, userId: {}, req: {}", req.getBizId(), req.getUserId(), req);
        if (StringUtils.isBlank(req.getRefundOrderNum())) {
            throw new IllegalArgumentException("退单唯一编号不能为空");
        }

        CustomerRefundOrder refundOrder = customerRefundOrderMapper.selectOne(new QueryWrapper<CustomerRefundOrder>().eq("num", req.getRefundOrderNum()));
        if (refundOrder == null) {
            throw new IllegalArgumentException("找不到退款单");
        }
        if (refundOrder.getRefundType().intValue() != RefundTypeEnum.TRANSFER.getValue()) {
            throw new IllegalArgumentException("退款单不是转账类型");
        }
        // Only the FAIL status allows an account change; waiting and refunded refunds are refused.
        if (refundOrder.getStatus().intValue() != RefundStatusEnum.FAIL.getValue()) {
            throw new IllegalArgumentException("退款单转账状态不是失败不需要修改转账账号");
        }

        saveRefundTransferRecord(req.getBizId(), refundOrder.getNum(), req.getUserId(), req);
        // The true flag marks this message as an account change rather than an approval step.
        sendApprovalMsg(refundOrder, null, true);
    }

    /**
     * Upserts the refund's transfer account. With no record, a full new one is inserted. Otherwise
     * only the newest record's account, bank, transfer number, attachments, transfer type and
     * updater fields are overwritten, keeping its creator, order number and biz. At most one row
     * is added per refund through this method.
     */
    private void saveRefundTransferRecord(Long bizId, String refundOrderNum, Long userId, RefundOrderReq req) {
        List<RefundTransferRecord> transferRecords = refundTransferRecordMapper.selectList(new QueryWrapper<RefundTransferRecord>().eq("refund_num", refundOrderNum)
                .orderByDesc("id"));
        Date curTime = new Date();
        RefundTransferRecord transferRecord = null;
        log.info("transferRecords: {}, refundOrderNum: {}", transferRecords, refundOrderNum);
        if (CollectionUtils.isEmpty(transferRecords)) {
            transferRecord = new RefundTransferRecord();
            transferRecord.setBizId(bizId);
            transferRecord.setOrderNo(req.getOrderNo());
            transferRecord.setRefundNum(refundOrderNum);
            transferRecord.setAccountName(req.getAccountName());
            transferRecord.setAccount(req.getAccount());
            transferRecord.setBank(req.getBank());
            transferRecord.setTransferNo(req.getTransferNo());
            transferRecord.setAttachments(JacksonUtil.obj2Str(req.getTransferAttachments()));
            transferRecord.setCreateBy(userId);
            transferRecord.setUpdateBy(userId);
            transferRecord.setCreateTime(curTime);
            transferRecord.setUpdateTime(curTime);
            transferRecord.setTransferType(req.getTransferType());
            refundTransferRecordMapper.insert(transferRecord);
        } else {
            transferRecord = transferRecords.get(0);
            transferRecord.setAccountName(req.getAccountName());
            transferRecord.setAccount(req.getAccount());
            transferRecord.setBank(req.getBank());
            transferRecord.setTransferNo(req.getTransferNo());
            transferRecord.setAttachments(JacksonUtil.obj2Str(req.getTransferAttachments()));
            transferRecord.setUpdateBy(userId);
            transferRecord.setUpdateTime(curTime);
            transferRecord.setTransferType(req.getTransferType());
            refundTransferRecordMapper.updateById(transferRecord);
        }
    }

    /**
     * Inserts a new refund row in WAIT_REFUND state and returns it with its generated num. Callers
     * use that num to link transfer and approval records.
     */
    private CustomerRefundOrder saveRefundOrder(Long bizId, String corpId, Long userId, RefundOrderReq req) {
        CustomerRefundOrder refundOrder = new CustomerRefundOrder();
        refundOrder.setBizId(bizId);
        refundOrder.setNum(idGen.getNum());
        refundOrder.setCorpId(corpId);
        refundOrder.setOrderNo(req.getOrderNo());
        refundOrder.setRefundNo(req.getRefundNo());
        // A blank external refund number falls back to the generated num. For example, a request
        // with refundNo "" and a generated num N stores N in both columns.
        if (StringUtils.isBlank(refundOrder.getRefundNo())) {
            refundOrder.setRefundNo(refundOrder.getNum());
        }
        refundOrder.setRefundAmount(req.getRefundAmount());
        refundOrder.setOrderAmount(req.getOrderAmount());
        refundOrder.setOtherAmount(req.getOtherAmount());
        refundOrder.setStatus(RefundStatusEnum.WAIT_REFUND.getValue());
        // Same rule as in updateRefundOrder: type 0 is approved at once, any other value is in
        // progress.
        if (req.getApprovalType().intValue() == 0) {
            // 审批成功
            refundOrder.setApprovalStatus(ApprovalStatus.APPROVAL_SUCCESS.getValue());
        } else {
            refundOrder.setApprovalStatus(ApprovalStatus.APPROVAL_DOING.getValue());
        }
        refundOrder.setRefundType(req.getRefundType());
        refundOrder.setRefundSerialNo(req.getRefundSerialNo());
        refundOrder.setRemark(req.getRemark());
        refundOrder.setReason(req.getReason());
        refundOrder.setAttachments(JacksonUtil.obj2Str(req.getAttachments()));
        refundOrder.setRefundSkus(JacksonUtil.obj2Str(req.getRefundSkus()));
        Date curTime = new Date();
        refundOrder.setCreateTime(curTime);
        refundOrder.setUpdateTime(curTime);
        refundOrder.setCreateBy(userId);
        refundOrder.setUpdateBy(userId);
        customerRefundOrderMapper.insert(refundOrder);
        return refundOrder;
    }

    /**
     * Returns one page of refunds matching the list filters, joined with their orders, SKU names,
     * transfer records, source names and user names. The biz id is put into BizTableContext before
     * any mapper call and cleared before the normal return. Lookups are done in bulk per page
     * rather than per row.
     */
    @Override
    public PageRefundOrderListResp refundOrderList(QueryRefundOrderListReq params) {
        log.info("refund order list params: {}", params);
        Preconditions.checkArgument(params.getBizId() != null, "bizId不能为空");
        Preconditions.checkArgument(params.getPageDto() != null, "分页参数不能为空");

        Long bizId = params.getBizId();
        BizTableContext.putBizId(bizId);
        QueryRefundOrderDto queryParams = toQueryParams(params);
        PageDto pageDto = params.getPageDto();
        // The count runs with the same filters as the list and is stored on the request's PageDto,
        // which is returned as the paging info.
        int total = customerRefundOrderMapper.queryOrderCount(queryParams);
        pageDto.setCount(total);

        List<CustomerRefundOrder> customerRefundOrders = customerRefundOrderMapper.queryOrderList(queryParams);

        // An empty page still returns the counted total with an empty list.
        if (CollectionUtils.isEmpty(customerRefundOrders)) {
            PageRefundOrderListResp resp = new PageRefundOrderListResp();
            resp.setList(Lists.newArrayList());
            resp.setPageDto(pageDto);
            return resp;
        }

        List<String> orderNoList = customerRefundOrders.stream().map(it -> it.getOrderNo()).collect(Collectors.toList());
        List<String> refundNumList = customerRefundOrders.stream().map(it -> it.getNum()).collect(Collectors.toList());
        log.info("refundNumList: {}", refundNumList);

        // These default to empty so the per-row lookups below simply miss when no order numbers
        // were collected.
        Map<String, List<String>> orderNoSkuNameMap = Maps.newHashMap();
        Map<String, CustomerOrder> orderNoOrderMap = Maps.newHashMap();
        Set<String> customerNums = Sets.newHashSet();
        List<CustomerOrder> orderList = Lists.newArrayList();
        if (CollectionUtils.isNotEmpty(orderNoList)) {
            QueryWrapper<OrderSkuList> queryWrapper = Wrappers.<OrderSkuList>query().eq("biz_id", bizId).in("order_no", orderNoList);
            List<OrderSkuList> skuList = orderSkuListMapper.selectList(queryWrapper);
            // Groups SKU names per order number, keeping the order in which the mapper returned
            // the rows.
            orderNoSkuNameMap = skuList.stream().collect(
                    Collectors.groupingBy(OrderSkuList::getOrderNo, Collectors.mapping(OrderSkuList::getSkuName, Collectors.toList())));

            QueryWrapper<CustomerOrder> orderQueryWrapper = Wrappers.<CustomerOrder>query().eq("biz_id", bizId).eq("is_deleted", 0).in("order_no", orderNoList);
            orderList = customerOrderMapper.selectList(orderQueryWrapper);
            customerNums = orderList.stream().map(customerOrder -> customerOrder.getCustomerNum()).collect(Collectors.toSet());
            // Deleted orders are excluded. If two orders share a number, the later one wins.
            orderNoOrderMap = orderList.stream().collect(Collectors.toMap(CustomerOrder::getOrderNo, Function.identity(), (first, second) -> second));
        }

        QueryWrapper<RefundTransferRecord> queryWrapper = Wrappers.<RefundTransferRecord>query().in("refund_num", refundNumList);
        List<RefundTransferRecord> refundTransferRecords = refundTransferRecordMapper.selectList(queryWrapper);
        // Transfer records are keyed by refund num, for the account fields and transfer
        // attachments on each row.
        Map<String, RefundTransferRecord> refundNoTransferRecordMap = refundTransferRecords.stream().collect(Collectors
                .toMap(RefundTransferRecord::getRefundNum, Function.identity()));

        Map<String, String> sourceMap = getSource(bizId);

        // Collects refund creators, order owners, order creators and each refund's chosen
        // approver, so all names come from one getNameByIds call.
        Set<Long> userIdSet = customerRefundOrders.stream().map(it -> it.getCreateBy()).collect(Collectors.toSet());

        for (CustomerOrder customerOrder : orderList) {
            if (customerOrder.getUserId() != null) {
                userIdSet.add(customerOrder.getUserId());
            }
            userIdSet.add(customerOrder.getCreateBy());
        }

        List<RefundApprovalRecord> approvalRecords = refundApprovalRecordMapper.queryApprovalList(refundNumList);
        Map<String, Long> approvalUserMap = Maps.newHashMap();
        // Keeps only the first approval row per refund num, in the mapper's result order; that
        // user is shown as the refund's approver.
        for (RefundApprovalRecord approvalRecord : approvalRecords) {
            if (!approvalUserMap.containsKey(approvalRecord.getRefundNum())) {
                approvalUserMap.put(approvalRecord.getRefundNum(), approvalRecord.getUserId());
            }
        }
        userIdSet.addAll(approvalUserMap.values());
        log.info("approvalUserMap: {}", approvalUserMap);
        Map<Long, String> userNameMap = Maps.newHashMap();
        // Skips the user-service call when no ids were collected.
        if (CollectionUtils.isNotEmpty(userIdSet)) {
            userNameMap = scrmUserService.getNameByIds(userIdSet);
        }

        List<RefundOrderListResp> list = Lists.newArrayList();
        for (CustomerRefundOrder customerRefundOrder : customerRefundOrders) {
            RefundOrderListResp order = new RefundOrderListResp();
            list.add(order);
            // A refund whose order is missing or deleted gets a blank order, so order-derived
            // fields stay unset instead of failing.
            CustomerOrder customerOrder = orderNoOrderMap.getOrDefault(customerRefundOrder.getOrderNo(), new CustomerOrder());
            order.setBizId(customerRefundOrder.getBizId());
            // Both id and num carry the refund's num.
            order.setId(customerRefundOrder.getNum());
            order.setNum(customerRefundOrder.getNum());
            order.setOrderNo(customerRefundOrder.getOrderNo());
            order.setRefundNo(customerRefundOrder.getRefundNo());
            order.setRefundSerialNo(customerRefundOrder.getRefundSerialNo());
            if (StringUtils.isNotBlank(customerRefundOrder.getRefundSerialNo())) {
                // Splits the stored serial numbers on commas without trimming. For example, "a,b"
                // gives ["a","b"] and "a, b" gives ["a"," b"].
                order.setRefundSerialNos(Splitter.on(",").splitToList(customerRefundOrder.getRefundSerialNo()));
            }
            order.setOrderTime(customerOrder.getOrderTime());
            order.setSource(customerOrder.getSource());
            order.setSourceDesc(sourceMap.get(customerOrder.getSource()));
            // Names come from the SKU table first. When the order has none there, this falls back
            // to a one-element list holding the order's own SKU name.
            order.setSkuNames(orderNoSkuNameMap.get(customerOrder.getOrderNo()));
            if (CollectionUtils.isEmpty(order.getSkuNames())) {
                order.setSkuNames(Lists.newArrayList(customerOrder.getSkuName()));
            }

            order.setRefundAmount(customerRefundOrder.getRefundAmount());
            // A missing paid amount is shown as 0.
            order.setPaidAmount(customerOrder.getPaidAmount() == null ? 0L : customerOrder.getPaidAmount());
            order.setOrderPrice(customerOrder.getOrderAmount());
            order.setRefundStatus(customerRefundOrder.getStatus());
            // A known stored status is replaced by the outward status that statusEnumMap gives for
            // it, along with its description. Unknown or unmapped statuses stay as the raw stored
            // value with no description. toQueryParams does the reverse mapping for filtering.
            if (customerRefundOrder.getStatus() != null && RefundStatusEnum.get(customerRefundOrder.getStatus()) != null) {
                RefundStatusEnum outStatus = RefundStatusEnum.statusEnumMap(customerRefundOrder.getStatus());
                if (outStatus != null) {
                    order.setRefundStatus(outStatus.getValue());
                    order.setRefundStatusDesc(outStatus.getDesc());
                }
            }
            order.setRefundType(customerRefundOrder.getRefundType());
            order.setAuditStatus(customerRefundOrder.getApprovalStatus());
            if (customerRefundOrder.getApprovalStatus() != null && ApprovalStatus.get(customerRefundOrder.getApprovalStatus()) != null) {
                order.setAuditStatusDesc(ApprovalStatus.get(customerRefundOrder.getApprovalStatus()).getDesc());
            }
            order.setAuditRemark(customerRefundOrder.getApprovalRemark());
            order.setRefundTime(customerRefundOrder.getRefundTime());
            order.setCustomerMobile(customerOrder.getCustomerMobile());
            order.setCustomerName(customerOrder.getCustomerName());
            order.setCreateUser(userNameMap.get(customerRefundOrder.getCreateBy()));
            order.setUserName(userNameMap.get(customerOrder.getUserId()));
            order.setCreateTime(customerRefundOrder.getCreateTime());
            order.setCreateBy(customerRefundOrder.getCreateBy());
            order.setRemark(customerRefundOrder.getRemark());
            // A known refund type shows its enum description; otherwise the free-text refund way
            // from the row is shown.
            if (customerRefundOrder.getRefundType() != null && RefundTypeEnum.get(customerRefundOrder.getRefundType()) != null) {
                order.setRefundTypeDesc(RefundTypeEnum.get(customerRefundOrder.getRefundType()).getDesc());
            } else {
                order.setRefundTypeDesc(customerRefundOrder.getRefundWay());
            }
            order.setReason(customerRefundOrder.getReason());
            // A parse failure is logged and leaves attachments unset; the row is still returned.
            if (StringUtils.isNotBlank(customerRefundOrder.getAttachments())) {
                try {
                    order.setAttachments(JacksonUtil.str2List(customerRefundOrder.getAttachments(), String.class));
                } catch (IOException e) {
                    log.error("setAttachments error", e);
                }
            }
            order.setOrderAmount(customerRefundOrder.getOrderAmount());
            order.setOtherAmount(customerRefundOrder.getOtherAmount());
            order.setRefundFailReason(customerRefundOrder.getRefundFailReason());

            RefundTransferRecord transferRecord = refundNoTransferRecordMap.get(customerRefundOrder.getNum());
            // Transfer account fields are copied only when the transfer record also has non-blank
            // attachments. A record without attachments contributes nothing to the row.
            if (transferRecord != null && StringUtils.isNotBlank(transferRecord.getAttachments())) {
                try {
                    order.setTransferAttachments(JacksonUtil.str2List(transferRecord.getAttachments(), String.class));
                } catch (IOException e) {
                    log.error("setTransferAttachments error", e);
                }
                order.setAccountName(transferRecord.getAccountName());
                order.setBank(transferRecord.getBank());
                order.setTransferNo(transferRecord.getTransferNo());
                order.setAccount(transferRecord.getAccount());
            }
            // The applicant is the refund's creator, shown by name.
            order.setApprovalApply(userNameMap.get(customerRefundOrder.getCreateBy()));
            order.setApplyTime(customerRefundOrder.getCreateTime());

            // Refunds without approval rows get no approver name.
            Long approvalUser = approvalUserMap.get(customerRefundOrder.getNum());
            if (approvalUser != null) {
                order.setApprovalUser(userNameMap.get(approvalUser));
            }

            order.setSyncYyStatus(customerRefundOrder.getSyncYyStatus());
        }

        PageRefundOrderListResp resp = new PageRefundOrderListResp();
        resp.setList(list);
        resp.setPageDto(pageDto);
        // Clears the biz id set at the start of this method.
        BizTableContext.clear();
        return resp;
    }


    /**
     * The filters of the refund list and its totals, with the shown refund status turned into the
     * stored statuses that show as it.
     */
    private static QueryRefundOrderDto toQueryParams(QueryRefundOrderListReq params) {
        // Copies the matching request properties, including the shown refund status, into the
        // mapper's query type.
        QueryRefundOrderDto queryParams = BeanUtil.convert(params, QueryRefundOrderDto.class);
        // Without a shown status no status list is set. With one, getQueryStatus expands it into
        // the list of stored statuses that display as it.
        if (queryParams.getRefundStatus() != null) {
            queryParams.setInnerStatusList(RefundStatusEnum.getQueryStatus(queryParams.getRefundStatus()));
        }
        return queryParams;
    }

    /**
     * Computes the filtered refund count and three amount totals with the same filters as
     * refundOrderList. Each sum that comes back null, for example when nothing matches, is
     * reported as 0. Unlike the list, no paging parameter is required.
     */
    @Override
    public RefundOrderTotalResp refundOrderTotal(QueryRefundOrderListReq params) {
        RefundOrderTotalResp resp = new RefundOrderTotalResp();
        log.info("refundOrderTotal params: {}", params);
        Preconditions.checkArgument(params.getBizId() != null, "bizId不能为空");
        Long bizId = params.getBizId();
        BizTableContext.putBizId(bizId);
        QueryRefundOrderDto queryParams = toQueryParams(params);
        int total = customerRefundOrderMapper.queryOrderCount(queryParams);
        Long refundTotal = customerRefundOrderMapper.queryOrderRefundAmount(queryParams);
        resp.setOrderTotal(total);
        resp.setRefundTotal(refundTotal == null ? 0L : refundTotal);
        Long approvalSuccessTotal = customerRefundOrderMapper.queryOrderApprovalSuccessAmount(queryParams);
        Long refundSuccessTotal = customerRefundOrderMapper.queryOrderRefundSuccessAmount(queryParams);
        resp.setApprovalSuccessTotal(approvalSuccessTotal == null ? 0L : approvalSuccessTotal);
        resp.setRefundSuccessTotal(refundSuccessTotal == null ? 0L : refundSuccessTotal);
        BizTableContext.clear();
        return resp;
    }


    /**
     * For an approver, identified by wework user number and one refund num, lists every refund in
     * that refund's biz still waiting on that approver, not just the given one. The given refund
     * only supplies the biz id. Rows carry fewer fields than refundOrderList, and customer mobile
     * and name come from the customer tables rather than the order.
     */
    @Override
    public List<RefundOrderListResp> getNeedApprovalRefundOrder(ApprovalReq req) {
        log.info("getNeedApprovalRefundOrder req: {}", req);
        if (StringUtils.isBlank(req.getWeworkUserNum()) || StringUtils.isBlank(req.getRefundOrderNum())) {
            throw new IllegalArgumentException("参数不能为空");
        }

        String refundOrderNum = req.getRefundOrderNum();
        QueryWrapper<CustomerRefundOrder> refundOrderQuery = new QueryWrapper<CustomerRefundOrder>().eq("num", refundOrderNum);
        CustomerRefundOrder refundOrder = customerRefundOrderMapper.selectOne(refundOrderQuery);
        if (refundOrder == null) {
            throw new IllegalArgumentException("找不到退款申请单");
        }
        Long bizId = refundOrder.getBizId();
        // The approver is resolved within the biz of the given refund; an unknown wework user
        // number is refused.
        UserSimpleInfo userInfo = scrmUserService.getUserInfoByWeworkUserNum(bizId, req.getWeworkUserNum());
        if (userInfo == null) {
            throw new IllegalArgumentException("参数错误，找不到审批人");
        }
        // Returns an empty list when nothing waits on this approver.
        List<String> refundNums = refundApprovalRecordMapper.queryWaitApprovalList(refundOrder.getBizId(), userInfo.getId());
        if (CollectionUtils.isEmpty(refundNums)) {
            return Lists.newArrayList();
        }

        // These nums come from approval rows of the resolved biz, so no extra biz filter is added
        // here.
        refundOrderQuery = new QueryWrapper<CustomerRefundOrder>().in("num", refundNums);
        List<CustomerRefundOrder> refundOrders = customerRefundOrderMapper.selectList(refundOrderQuery);
        if (CollectionUtils.isEmpty(refundOrders)) {
            return Lists.newArrayList();
        }

        List<String> orderNoList = refundOrders.stream().map(it -> it.getOrderNo()).collect(Collectors.toList());
        Map<String, List<String>> orderNoSkuNameMap = Maps.newHashMap();
        Map<String, CustomerOrder> orderNoOrderMap = Maps.newHashMap();
        Set<String> customerNums = Sets.newHashSet();
        List<CustomerOrder> orderList = null;
        if (CollectionUtils.isNotEmpty(orderNoList)) {
            QueryWrapper<OrderSkuList> queryWrapper = Wrappers.<OrderSkuList>query().eq("biz_id", bizId).in("order_no", orderNoList);
            List<OrderSkuList> skuList = orderSkuListMapper.selectList(queryWrapper);
            orderNoSkuNameMap = skuList.stream().collect(
                    Collectors.groupingBy(OrderSkuList::getOrderNo, Collectors.mapping(OrderSkuList::getSkuName, Collectors.toList())));

            // Deleted orders are excluded, and for duplicate order numbers the later order wins,
            // as in refundOrderList.
            QueryWrapper<CustomerOrder> orderQueryWrapper = Wrappers.<CustomerOrder>query().eq("biz_id", bizId).eq("is_deleted", 0).in("order_no", orderNoList);
            orderList = customerOrderMapper.selectList(orderQueryWrapper);
            customerNums = orderList.stream().map(customerOrder -> customerOrder.getCustomerNum()).collect(Collectors.toSet());
            orderNoOrderMap = orderList.stream().collect(Collectors.toMap(CustomerOrder::getOrderNo, Function.identity(), (first, second) -> second));
        }

        Map<String, String> sourceMap = getSource(bizId);

        // Here the biz id is only set around the two customer-table lookups, unlike
        // refundOrderList, which sets it before every query.
        BizTableContext.putBizId(bizId);
        Map<String, String> customerNumMobileMap = customerMapper.selectMobileByNums(bizId, customerNums);
        Map<String, String> customerNameMap = customerDetailMapper.queryCustomerNameMap(bizId, customerNums);
        BizTableContext.clear();

        Set<Long> createUserIds = refundOrders.stream().map(it -> it.getCreateBy()).collect(Collectors.toSet());

        // Only refund creators are looked up, since this view shows just the applicant's name.
        Map<Long, String> userNameMap = scrmUserService.getNameByIds(createUserIds);

        List<RefundOrderListResp> result = Lists.newArrayList();

        for (CustomerRefundOrder customerRefundOrder : refundOrders) {
            RefundOrderListResp order = new RefundOrderListResp();
            result.add(order);
            // A missing order yields a blank one, so order-based fields and the customer lookups
            // below come out unset.
            CustomerOrder customerOrder = orderNoOrderMap.getOrDefault(customerRefundOrder.getOrderNo(), new CustomerOrder());
            order.setId(customerRefundOrder.getNum());
            order.setNum(customerRefundOrder.getNum());
            order.setOrderNo(customerRefundOrder.getOrderNo());
            order.setOrderTime(customerOrder.getOrderTime());
            order.setSource(customerOrder.getSource());
            order.setSourceDesc(sourceMap.get(customerOrder.getSource()));
            order.setSkuNames(orderNoSkuNameMap.get(customerOrder.getOrderNo()));
            if (CollectionUtils.isEmpty(order.getSkuNames())) {
                order.setSkuNames(Lists.newArrayList(customerOrder.getSkuName()));
            }
            order.setRefundAmount(customerRefundOrder.getRefundAmount());
            order.setPaidAmount(customerOrder.getPaidAmount() == null ? 0L : customerOrder.getPaidAmount());
            order.setRemark(customerRefundOrder.getRemark());
            order.setReason(customerRefundOrder.getReason());
            if (StringUtils.isNotBlank(customerRefundOrder.getAttachments())) {
                try {
                    order.setAttachments(JacksonUtil.str2List(customerRefundOrder.getAttachments(), String.class));
                } catch (IOException e) {
                    log.error("setAttachments error", e);
                }
            }

            if (customerRefundOrder.getRefundType() != null && RefundTypeEnum.get(customerRefundOrder.getRefundType()) != null) {
                order.setRefundTypeDesc(RefundTypeEnum.get(customerRefundOrder.getRefundType()).getDesc());
            } else {
                order.setRefundTypeDesc(customerRefundOrder.getRefundWay());
            }

            order.setAuditStatus(customerRefundOrder.getApprovalStatus());
            if (customerRefundOrder.getApprovalStatus() != null && ApprovalStatus.get(customerRefundOrder.getApprovalStatus()) != null) {
                order.setAuditStatusDesc(ApprovalStatus.get(customerRefundOrder.getApprovalStatus()).getDesc());
            }
            // Mobile and name are keyed by the order's customer num, taken from the customer
            // tables collected above.
            order.setCustomerMobile(customerNumMobileMap.get(customerOrder.getCustomerNum()));
            order.setCustomerName(customerNameMap.get(customerOrder.getCustomerNum()));
            order.setApprovalApply(userNameMap.get(customerRefundOrder.getCreateBy()));
            order.setApplyTime(customerRefundOrder.getCreateTime());
        }
        return result;
    }

    /**
     * Builds a source-key to display-name map for a biz. It starts from the newest order
     * dictionary's JSON list of key and name pairs. It then adds every OrderSource value and the
     * "scrm" entry, and these overwrite dictionary entries with the same key. For example, a
     * dictionary entry whose key equals an OrderSource value ends up with the enum's description.
     */
    private Map<String, String> getSource(Long bizId) {
        OrderDictionary orderDictionary = orderDictionaryMapper.selectOne(Wrappers.<OrderDictionary>query().eq("biz_id", bizId)
                .orderByDesc("create_time"));

        Map<String, String> sourceMap = Maps.newHashMap();
        if (orderDictionary != null && StringUtils.isNotBlank(orderDictionary.getSources())) {
            try {
                List<DynamicFieldDto> fieldDtos = JacksonUtil.str2List(orderDictionary.getSources(), DynamicFieldDto.class);
                sourceMap = fieldDtos.stream().collect(Collectors.toMap(DynamicFieldDto::getKey, DynamicFieldDto::getName));
            } catch (IOException e) {
                log.error("error: ", e);
            }
        }
        for (OrderSource orderSource : OrderSource.values()) {
            sourceMap.put(orderSource.getValue(), orderSource.getDesc());
        }
        sourceMap.put("scrm", "小商店订单");
        return sourceMap;
    }

    /**
     * Stores a refund's failure reason, found by biz and external refund number. When the
     * request's reason is null, nothing is written.
     */
    @Override
    public void setRefundRecord(RefundOrderReq req) {
        Preconditions.checkArgument(req.getBizId() != null, "bizId不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(req.getRefundNo()), "退款单编号不能为空");

        CustomerRefundOrder refundOrder = customerRefundOrderMapper.queryByRefundNo(req.getBizId(), req.getRefundNo());

        if (req.getRefundFailReason() != null) {
            refundOrder.setRefundFailReason(req.getRefundFailReason());
            customerRefundOrderMapper.updateById(refundOrder);
        }
    }

    /**
     * Sends refunds on to the order-level syncOrder2Yy. Only the listed refund numbers whose
     * status is REFUNDED are kept, and their order numbers are handed on. An empty input or no
     * refunded match logs and returns without calling the order service.
     */
    @Override
    public void syncRefund2Yy(PushRefund2YyReq req) {
        log.info("syncRefund2Yy req: {}", req);
        if (CollectionUtils.isEmpty(req.getRefundNos())) {
            log.info("syncRefund2Yy refundNos is empty");
            return;
        }
        List<CustomerRefundOrder> refundOrders = customerRefundOrderMapper.
                selectByRefundNosAndStatus(req.getRefundNos(), RefundStatusEnum.REFUNDED.getValue());
        if (CollectionUtils.isEmpty(refundOrders)) {
            log.info("syncRefund2Yy refundOrders is empty");
            return;
        }
        // One order number per refund, in mapper order. An order with several refunded refunds
        // appears more than once.
        List<String> orderNos = refundOrders.stream().map(CustomerRefundOrder::getOrderNo).collect(Collectors.toList());
        PushOrder2YyReq pushOrder2YyReq = new PushOrder2YyReq();
        pushOrder2YyReq.setOrderNos(orderNos);
        ccCustomerOrderService.syncOrder2Yy(pushOrder2YyReq);
    }

}
