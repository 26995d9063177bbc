/*
 * Writes customer orders with their SKU rows, pay records and refunds, and answers order list,
 * detail and statistic queries. addOrder, addOrderPayRecord and refundOrder each take a
 * distributed lock keyed by bizId and order number before writing. After each change of payments
 * or refunds the order's paid or refunded total is rebuilt from its rows. New orders, paid records
 * and refunds push revenue-contract and collection documents through yongYouService and add
 * tuition-report rows. Order and sale-state messages go to Kafka. Amounts are longs scaled by
 * 10000 and become two-decimal BigDecimals only when sent out or shown.
 */
package cn.mirevo.customer.center.sal.biz.service.impl;

import cn.mirevo.crm.common.enums.OrderTradeType;
import cn.mirevo.crm.common.service.dto.req.SaleStateEvent;
import cn.mirevo.customer.center.common.service.RedisDistributedLock;
import cn.mirevo.customer.center.common.utils.IdGen;
import cn.mirevo.customer.center.common.utils.NetSchoolGoodsId;
import cn.mirevo.customer.center.dal.dto.OrderStatisticResp;
import cn.mirevo.customer.center.dal.dto.QueryOrderDto;
import cn.mirevo.customer.center.dal.dto.TuitionReportQuery;
import cn.mirevo.customer.center.dal.entity.Customer;
import cn.mirevo.customer.center.dal.entity.CustomerOrder;
import cn.mirevo.customer.center.dal.entity.CustomerOrderPayRecord;
import cn.mirevo.customer.center.dal.entity.CustomerRefundOrder;
import cn.mirevo.customer.center.dal.entity.OrderDictionary;
import cn.mirevo.customer.center.dal.entity.OrderLogistic;
import cn.mirevo.customer.center.dal.entity.OrderPeriods;
import cn.mirevo.customer.center.dal.entity.OrderSkuList;
import cn.mirevo.customer.center.dal.entity.RefundTransferRecord;
import cn.mirevo.customer.center.dal.entity.TuitionReport;
import cn.mirevo.customer.center.dal.mapper.CustomerDetailMapper;
import cn.mirevo.customer.center.dal.mapper.CustomerMapper;
import cn.mirevo.customer.center.dal.mapper.CustomerOrderMapper;
import cn.mirevo.customer.center.dal.mapper.CustomerOrderPayRecordMapper;
import cn.mirevo.customer.center.dal.mapper.CustomerRefundOrderMapper;
import cn.mirevo.customer.center.dal.mapper.OrderDictionaryMapper;
import cn.mirevo.customer.center.dal.mapper.OrderLogisticMapper;
import cn.mirevo.customer.center.dal.mapper.OrderPeriodsMapper;
import cn.mirevo.customer.center.dal.mapper.OrderSkuListMapper;
import cn.mirevo.customer.center.dal.mapper.RefundTransferRecordMapper;
import cn.mirevo.customer.center.dal.mapper.TuitionReportMapper;
import cn.mirevo.customer.center.dal.util.BizTableContext;
import cn.mirevo.customer.center.dal.util.DateUtil;
import cn.mirevo.customer.center.dto.req.CollectionSaveReq;
import cn.mirevo.customer.center.dto.req.CustomerInfoPageReq;
import cn.mirevo.customer.center.dto.req.ModMobileReq;
import cn.mirevo.customer.center.dto.req.OrderStatisticsResp;
import cn.mirevo.customer.center.dto.req.QueryOrderListReq;
import cn.mirevo.customer.center.dto.req.RevenueContractReq;
import cn.mirevo.customer.center.dto.req.TuitionReportReq;
import cn.mirevo.customer.center.dto.req.order.OrderPeriodsReq;
import cn.mirevo.customer.center.dto.req.order.OrderQueryReq;
import cn.mirevo.customer.center.dto.req.order.OrderRecordReq;
import cn.mirevo.customer.center.dto.req.order.OrderReq;
import cn.mirevo.customer.center.dto.req.order.OrderSkuListReq;
import cn.mirevo.customer.center.dto.req.order.PayAmountReq;
import cn.mirevo.customer.center.dto.req.order.PushOrder2YyReq;
import cn.mirevo.customer.center.dto.req.order.RefundReq;
import cn.mirevo.customer.center.dto.req.order.SetOrderPayStatusReq;
import cn.mirevo.customer.center.dto.req.order.SetOrderRefundInfoReq;
import cn.mirevo.customer.center.dto.req.order.SetOrderReq;
import cn.mirevo.customer.center.dto.resp.CollectionSaveResponse;
import cn.mirevo.customer.center.dto.resp.CustomerAndOrderResp;
import cn.mirevo.customer.center.dto.resp.CustomerOrderAmountResq;
import cn.mirevo.customer.center.dto.resp.CustomerOrderInfoResp;
import cn.mirevo.customer.center.dto.resp.CustomerOrderResp;
import cn.mirevo.customer.center.dto.resp.CustomerOrderSimpleInfoResp;
import cn.mirevo.customer.center.dto.resp.CustomerOrderSkuList;
import cn.mirevo.customer.center.dto.resp.CustomerOrderWeworkInfoResp;
import cn.mirevo.customer.center.dto.resp.DynamicFieldDto;
import cn.mirevo.customer.center.dto.resp.ExtendFieldResp;
import cn.mirevo.customer.center.dto.resp.LogisticsResp;
import cn.mirevo.customer.center.dto.resp.OrderListResp;
import cn.mirevo.customer.center.dto.resp.OrderPayRecordResp;
import cn.mirevo.customer.center.dto.resp.OrderSkuResp;
import cn.mirevo.customer.center.dto.resp.OrderTotalResp;
import cn.mirevo.customer.center.dto.resp.PageCustomerOrderResp;
import cn.mirevo.customer.center.dto.resp.PageOrderListResp;
import cn.mirevo.customer.center.dto.resp.RefundOrderListResp;
import cn.mirevo.customer.center.dto.resp.RevenueContractResp;
import cn.mirevo.customer.center.dto.resp.TuitionReportDto;
import cn.mirevo.customer.center.dto.resp.TuitionReportRespDto;
import cn.mirevo.customer.center.dto.resp.YonbipNewInsertResp;
import cn.mirevo.customer.center.enums.OrderEntryMethodEnum;
import cn.mirevo.customer.center.enums.OrderSource;
import cn.mirevo.customer.center.enums.PayChannelType;
import cn.mirevo.customer.center.enums.PayStatusEnum;
import cn.mirevo.customer.center.enums.RefundStatusEnum;
import cn.mirevo.customer.center.enums.RefundTypeEnum;
import cn.mirevo.customer.center.enums.TuitionReportTypeEnum;
import cn.mirevo.customer.center.enums.electricity.DouOrderStatusEnum;
import cn.mirevo.customer.center.enums.electricity.OrderStatusEnum;
import cn.mirevo.customer.center.enums.electricity.PayOrderStatusEnum;
import cn.mirevo.customer.center.enums.electricity.PlatformEnum;
import cn.mirevo.customer.center.enums.electricity.TaoBaoOrderStatusEnum;
import cn.mirevo.customer.center.enums.electricity.YzOrderStatusEnum;
import cn.mirevo.customer.center.service.CcCustomerDetailService;
import cn.mirevo.customer.center.service.CcCustomerOrderService;
import cn.mirevo.customer.center.service.YongYouService;
import cn.mirevo.customer.common.OrderMsgDto;
import cn.mirevo.customer.utils.MobileUtils;
import cn.mirevo.pay.business.dto.request.PayConfigGroupQuery;
import cn.mirevo.pay.business.dto.response.PayConfigGroupDto;
import cn.mirevo.pay.business.dto.response.PayConfigGroupDtoResp;
import cn.mirevo.pay.business.service.ScrmPayConfigService;

import com.alibaba.dubbo.config.annotation.Service;
import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.syrizo.common.errorcode.CommonErrorCode;
import com.syrizo.common.exception.BusinessException;
import com.syrizo.common.sqlbuilder.dto.PageDto;
import com.syrizo.common.utils.JacksonUtil;
import com.syrizo.common.utils.lang.BeanUtil;
import com.syrizo.scrm.common.enums.YnEnum;
import com.syrizo.scrm.common.service.NodeService;
import com.syrizo.scrm.common.service.ScrmBizService;
import com.syrizo.scrm.common.service.ScrmChannelService;
import com.syrizo.scrm.common.service.ScrmSchoolService;
import com.syrizo.scrm.common.service.ScrmSkuService;
import com.syrizo.scrm.common.service.ScrmUserService;
import com.syrizo.scrm.common.service.dto.resp.BizSimpleDto;
import com.syrizo.scrm.common.service.dto.resp.ChannelDto;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import java.util.stream.Collectors;
import javax.annotation.Resource;
import joptsimple.internal.Strings;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.apache.commons.lang3.time.FastDateFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StopWatch;

/**
 * Dubbo service that answers order queries for the customer center. It reads orders together with
 * their SKU, payment, refund and logistics rows, and builds the list and detail responses.
 * <p>
 * It also writes orders, pay records and refunds, finding the order by business id and order
 * number together (delOrder by order number alone).
 */
@Service
public class CcCustomerOrderServiceImpl implements CcCustomerOrderService {

    private static final Logger log = LoggerFactory.getLogger(CcCustomerOrderServiceImpl.class);

    /**
     * Kafka topic for order messages built by buildOrderMsg. addOrderDymamic and
     * sendOrderMsg2Kafka both send to it keyed by the order number, so every message about one
     * order shares the same key.
     */
    @Value("${kafka.topic.trade_order}")
    private String topic;

    /**
     * Shared by both topics. Order messages are sent from the calling thread; sale-state events
     * are sent from a CompletableFuture task in sendSaleStateMessage.
     */
    @Autowired
    private KafkaTemplate<String, String> kafkaTemplate;

    /**
     * Gives the num of each new order, SKU row, pay record and refund row. Tuition rows and
     * finance status updates find pay records and refunds by these nums, not by database ids.
     */
    @Autowired
    private IdGen idGen;

    /**
     * Order table mapper. The write paths match an order by biz_id, order_no and is_deleted = 0,
     * while delOrder and checkOrderExist match by order_no alone, across all businesses.
     */
    @Autowired
    private CustomerOrderMapper customerOrderMapper;

    /**
     * Turns a bizId into its corpId when a new order or pay record is created; orderList also uses
     * it in batch for the pay-group name lookup.
     */
    @Autowired
    private ScrmBizService scrmBizService;

    /**
     * Injected as the concrete class. It returns the list of customer numbers tied to one customer
     * number and the mobile of each customer number; an order message is only sent when such a
     * mobile exists.
     */
    @Autowired
    private CcCustomerNumServiceImpl customerNumService;

    /**
     * SKU rows of an order, keyed by biz_id and order_no. addOrderDymamic deletes and re-inserts
     * them on every write of an order.
     */
    @Autowired
    private OrderSkuListMapper orderSkuListMapper;

    /**
     * Resolves a channel number to the channel id carried by order messages, and a set of channel
     * numbers to names for orderList.
     */
    @Autowired
    private ScrmChannelService scrmChannelService;

    /**
     * Client for the finance system: customer lookup and creation, revenue-contract save and
     * collection save. Every response here counts as success only when its code is the string
     * "200".
     */
    @Autowired
    private YongYouService yongYouService;

    /**
     * Maps a schoolId to the finance org code. Revenue contracts and collections carry it as their
     * accounting entity and org code.
     */
    @Autowired
    private ScrmSchoolService scrmSchoolService;

    /** Thread-safe, as concurrent calls format with it. */
    private static final FastDateFormat YYYY_MM_DD_FORMAT = FastDateFormat.getInstance("yyyy-MM-dd");

    /**
     * Pay records of an order. Besides the rows it stores, by num, the collection request and
     * response sent for each record and their sync status; refunds later reuse a stored request
     * with negated amounts.
     */
    @Autowired
    private CustomerOrderPayRecordMapper customerOrderPayRecordMapper;

    /**
     * Per-order lock. Orders, pay records and refunds use different key spaces ("_order_",
     * "_orderRecord_", "_refund_"), so addOrder can call addOrderPayRecord after releasing its own
     * key.
     */
    @Autowired
    private RedisDistributedLock distributedLock;

    /**
     * Tuition-report rows. Each row carries the TuitionReportTypeEnum description (PAYMENT or
     * REFUND) and the num of the pay record or refund it came from.
     */
    @Autowired
    private TuitionReportMapper tuitionReportMapper;

    /**
     * Refund rows of an order. updateRefundAmount sums their refundAmount into the order's
     * refundAmount and derives the order status from it.
     */
    @Autowired
    private CustomerRefundOrderMapper customerRefundOrderMapper;

    /**
     * Maps SKU numbers to the finance system's product ids. syncOrder2Yy pushes a SKU whose id is
     * missing.
     */
    @Autowired
    private ScrmSkuService scrmSkuService;

    /**
     * Transfer records of TRANSFER-type refunds, found by bizId and refund num. This class only
     * updates their transferNo.
     */
    @Autowired
    private RefundTransferRecordMapper refundTransferRecordMapper;

    /**
     * Customer rows: existence check by num, mobiles of main and child customers, and customer
     * numbers grouped by mobile.
     */
    @Autowired
    private CustomerMapper customerMapper;

    /**
     * Per-business dictionary. Its extendField JSON names the dynamic columns of manual orders,
     * and its sources JSON names order sources.
     */
    @Autowired
    private OrderDictionaryMapper orderDictionaryMapper;

    /**
     * Resolves owner, creator and consultant user ids to display names in one call per set.
     */
    @Autowired
    private ScrmUserService scrmUserService;

    /**
     * Resolves achieve-department ids to names, one call per bizId.
     */
    @Autowired
    private NodeService nodeService;

    /**
     * Logistics rows by order number. They feed the list and detail views and the tuition report's
     * tracking numbers and company names.
     */
    @Autowired
    private OrderLogisticMapper orderLogisticMapper;

    /**
     * Looks up pay-config group names by corpId and group keys for orderList.
     */
    @Resource
    private ScrmPayConfigService scrmPayConfigService;

    /**
     * Renames the customer after a manual order that carries a name.
     */
    @Autowired
    private CcCustomerDetailService customerDetailService;

    // userIds 中含有该值时，同时统计没有归属用户的订单
    private static final Long ADMIN_ID = -1L;

    /**
     * Customer name per customer number, used by the detail and simple-info responses.
     */
    @Autowired
    private CustomerDetailMapper customerDetailMapper;

    /**
     * Lists every mobile of a customer number; the detail responses join them with commas.
     */
    @Autowired
    private CcCustomerService customerService;

    /**
     * Period counts per order number, written by addSaveOrderPeriods and read into the tuition
     * report.
     */
    @Autowired
    private OrderPeriodsMapper orderPeriodsMapper;

    /**
     * Topic for SaleStateEvent messages. Each event lists the users whose sale state has to be
     * recounted after an order change.
     */
    @Value("${sale.state.calculate.topic}")
    private String recalculateStateTopic;

    /**
     * Writes the order under a per-order lock, then, when it comes with a paid amount, its pay
     * record (as buildOrdPayRecordReq maps it, with the order's stored pay status). The stored
     * order's num is handed back in params.customerOrderNum; before/afterOrderUser are set by
     * addOrderDymamic.
     */
    @Override
    public void addOrder(OrderReq params) {
        log.info("add customer order, params={}", params);
        Preconditions.checkArgument(params != null, "params is null");
        Preconditions.checkArgument(params.getBizId() != null, "bizId is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(params.getSource()), "source is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(params.getOrderNo()), "orderNo is null");

        // The key is scoped to one order of one business. Concurrent writes of the same order run
        // one after another; different orders do not wait for each other.
        String key = params.getBizId() + "_order_" + params.getOrderNo();
        distributedLock.reentrantLock(key);
        try {
            addOrderDymamic(params);
        } finally {
            distributedLock.unlock(key);
        }
        // Read back after the lock is released. Whether the order was inserted, updated or skipped
        // by the stale-update guard, this gives the stored row whose num and payStatus the steps
        // below use.
        CustomerOrder order = customerOrderMapper.getByOrderNo(params.getBizId(), params.getOrderNo());
        params.setCustomerOrderNum(order.getNum());

        // A pay record is only written for a positive paidAmount; null or 0 means no payment came
        // with the order. It goes through addOrderPayRecord, so it takes its own lock and rebuilds
        // the order's paidAmount from all PAID records.
        if (Objects.nonNull(params.getPaidAmount()) && params.getPaidAmount() > 0) {
            OrderRecordReq orderRecordReq = buildOrdPayRecordReq(params);
            // The pay record copies the status addOrderDymamic stored. That is PAID for a manual
            // entry or a payTime, otherwise the passed payStatus or 0. A paid order therefore
            // produces a PAID record with its tuition row and collection.
            orderRecordReq.setPayStatus(order.getPayStatus());
            addOrderPayRecord(orderRecordReq);
        }
    }

    /**
     * Inserts or updates the order for bizId and orderNo, replaces its SKU rows and, only for a
     * new order with a finance code and validity dates, sends a revenue contract before the
     * insert. It then sends an order message if the order has a customer number with a known
     * mobile. It runs under addOrder's lock. corpId (for new orders), beforeOrderUser and
     * afterOrderUser are written back into params for the caller.
     */
    private void addOrderDymamic(OrderReq params) {
        CustomerOrder record = customerOrderMapper.selectOne(Wrappers.<CustomerOrder>query()
                .eq("biz_id", params.getBizId())
                .eq("order_no", params.getOrderNo())
                .eq("is_deleted", 0));

        // Stale-update guard. An existing order whose stored updateTime is more than 2000 ms after
        // the incoming one is left untouched. Example: stored T+5000 and incoming T gives 5000 >
        // 2000, so it is skipped; incoming T+3500 gives T+5000 > T+5500, false, so it is applied.
        // DECODE entries and calls without updateTime always pass.
        if (Objects.nonNull(record) && Objects.nonNull(params.getUpdateTime()) && !isDecode(params.getEntryMethod()) &&
                record.getUpdateTime().getTime() > (params.getUpdateTime().getTime() + 2000L)) {
            log.info("order add 当前订单数据已执行，无需重复执行： param:{}; recordUpdateTime:{}", JSON.toJSONString(params), record.getUpdateTime().getTime());
            return;
        } else {
            // 同步用友到客户中心
            String yongyouCustomerCode = yongYouService.merchantNewList(params.getCustomerName(), params.getCustomerMobile());
            // The customer code is looked up by name and mobile first; only when none is found is
            // idempotentNewInsert asked to create one. If both give nothing the order is still
            // saved without a code, and syncOrder2Yy later re-creates codes for orders whose
            // yyCustomerCode is blank.
            if (StringUtils.isBlank(yongyouCustomerCode)) {
                log.info("addOrderDymamic customerName:{}, customerCode:{}还未同步到用友", params.getCustomerName(), params.getCustomerMobile());
                YonbipNewInsertResp yonbipNewInsertResp = yongYouService.idempotentNewInsert(params.getCustomerName(), params.getCustomerMobile());
                if (Objects.nonNull(yonbipNewInsertResp) && Objects.nonNull(yonbipNewInsertResp.getData())) {
                    yongyouCustomerCode = yonbipNewInsertResp.getData().getCode();
                }
            }
            // exist chooses between the update and insert at the end. It also decides whether
            // beforeOrderUser is set and whether a missing customerNum is stored as "".
            boolean exist = true;
            if (record == null) {
                // Creation-only fields: num, bizId, corpId, productLineId, createBy, createTime,
                // type, payType, platformType, promoterId and isNetSchoolOrder are set here and
                // nowhere below, so later calls for the same order keep them.
                record = new CustomerOrder();
                record.setNum(idGen.getNum());
                record.setStudentType(params.getStudentType());
                record.setChannelNum(params.getChannelNum());
                record.setPayGroupKey(params.getPayGroupKey());
                record.setBizId(params.getBizId());
                record.setSchoolId(params.getSchoolId());
                // Orders from "scrm-open-api" are flagged isNetSchoolOrder = 1. Their SKU numbers
                // are also rewritten through NetSchoolGoodsId in the SKU loop below.
                if ("scrm-open-api".equals(params.getOriginSys())) {
                    record.setIsNetSchoolOrder(NumberUtils.INTEGER_ONE);
                }
                // An unknown bizId fails here with IllegalArgumentException before anything is
                // written, because the corpId is needed on the order and on its SKU rows.
                BizSimpleDto biz = scrmBizService.getById(params.getBizId());
                Preconditions.checkArgument(biz != null, "invalid bizId");
                record.setCorpId(biz.getCorpId());
                record.setPayGroupKey(params.getPayGroupKey());
                params.setCorpId(biz.getCorpId());
                // For a new order, afterOrderUser is the incoming owner and beforeOrderUser stays
                // unset, so addOrderManuel only recounts the sale state of the new owner.
                record.setUserId(params.getUserId());
                params.setAfterOrderUser(params.getUserId());
                record.setWeworkUserNum(params.getWeworkUserNum());
                if (StringUtils.isNotBlank(params.getCustomerNum())) {
                    record.setCustomerNum(params.getCustomerNum());
                }
                record.setProductLineId(params.getProductLineId());
                record.setSource(params.getSource());
                record.setOrderNo(params.getOrderNo());
                record.setCreateTime(new Date());
                // A new order without createTime gets now as orderTime. An existing order only
                // gets a new orderTime when createTime is passed, a few lines below.
                if (params.getCreateTime() != null) {
                    record.setOrderTime(params.getCreateTime());
                } else {
                    record.setOrderTime(new Date());
                }
                record.setCreateBy(params.getCreateBy());
                if (Objects.nonNull(params.getStatus())) {
                    record.setStatus(params.getStatus());
                }
                if (Objects.nonNull(params.getType())) {
                    record.setType(params.getType());
                }
                if (Objects.nonNull(params.getPayType())) {
                    record.setPayType(params.getPayType());
                }
                if (Objects.nonNull(params.getDeliveryAddress())) {
                    record.setDeliveryAddress(params.getDeliveryAddress());
                }
                if (Objects.nonNull(params.getReceiveTel())) {
                    record.setReceiveTel(params.getReceiveTel());
                }
                if (Objects.nonNull(params.getReceiveName())) {
                    record.setReceiveName(params.getReceiveName());
                }
                if (Objects.nonNull(params.getPlatformType())) {
                    record.setPlatformType(params.getPlatformType());
                }
                if (Objects.nonNull(params.getPromoterId())) {
                    record.setPromoterId(params.getPromoterId());
                }
                record.setCustomerName(params.getCustomerName());
                record.setCustomerMobile(params.getCustomerMobile());
                exist = false;
            }

            // From here on, fields apply to new and existing orders alike. Most are copied only
            // when the incoming value is non-null or non-blank. Customer name and mobile,
            // orderAmount, discount, refund fields, fkType, fkId, remark, schoolId, service
            // periods, validity dates and consultantId are assigned from params unconditionally.
            if (Objects.nonNull(params.getStudentType())) {
                record.setStudentType(params.getStudentType());
            }
            if (StringUtils.isNotBlank(params.getChannelNum())) {
                record.setChannelNum(params.getChannelNum());
            }
            if (StringUtils.isNotBlank(params.getCustomerNum())) {
                record.setCustomerNum(params.getCustomerNum());
            }
            // A new order without a customer number is stored with "" instead of null. An existing
            // order keeps the number it had when none is passed.
            if (!exist && StringUtils.isEmpty(params.getCustomerNum())) {
                record.setCustomerNum("");
            }
            if (params.getCreateTime() != null) {
                record.setOrderTime(params.getCreateTime());
            }
            record.setCustomerName(params.getCustomerName());
            record.setCustomerMobile(params.getCustomerMobile());
            record.setOrderAmount(params.getOrderAmount());
            // 下单同步用友cc_customer_order
            record.setYyCustomerCode(yongyouCustomerCode);

            // SKU rows are replaced, not merged. All rows of this bizId and order number are
            // deleted, then the incoming list, or the single SKU in the order-level fields, is
            // inserted with fresh nums. A call that brings neither leaves the order with no SKU
            // rows.
            Long skuRowCount = orderSkuListMapper.selectCount(Wrappers.<OrderSkuList>query()
                    .eq("biz_id", params.getBizId())
                    .eq("order_no", params.getOrderNo()));
            if (skuRowCount > 0) {
                orderSkuListMapper.delete(Wrappers.<OrderSkuList>query().eq("biz_id", params.getBizId()).eq("order_no", params.getOrderNo()));
            }
            // Ends up as the SKU number of the last list item and becomes the contract's material
            // code. It stays "" when the order arrives without a SKU list, even if it has a single
            // skuNo.
            String yongyouMaterialCode = "";
            List<String> skuGoodsNames = Lists.newArrayList();
            if (CollectionUtils.isNotEmpty(params.getOrderSkuListReqs())) {
                for (OrderSkuListReq orderSkuListReq : params.getOrderSkuListReqs()) {
                    OrderSkuList orderSkuList = new OrderSkuList();
                    orderSkuList.setNum(idGen.getNum());
                    orderSkuList.setCorpId(record.getCorpId());
                    orderSkuList.setBizId(record.getBizId());
                    orderSkuList.setOrderNo(params.getOrderNo());
                    String scrmSkuNo = orderSkuListReq.getSkuNo();
                    // Open-API SKU numbers are mapped through NetSchoolGoodsId using bizId, SKU
                    // type, the caller's SKU number and schoolId. The mapped value is both stored
                    // and used as material code.
                    if ("scrm-open-api".equals(params.getOriginSys())) {
                        scrmSkuNo = NetSchoolGoodsId.getId(params.getBizId(), orderSkuListReq.getSkuType(), orderSkuListReq.getSkuNo(), params.getSchoolId());
                    }
                    yongyouMaterialCode = scrmSkuNo;
                    orderSkuList.setSkuNo(scrmSkuNo);
                    orderSkuList.setSkuName(orderSkuListReq.getSkuName());
                    orderSkuList.setSkuAmount(orderSkuListReq.getSkuAmount());
                    orderSkuList.setSkuImgUrl(orderSkuListReq.getSkuImgUrl());
                    orderSkuList.setRemark(orderSkuListReq.getRemark());
                    orderSkuList.setGoodsNum(orderSkuListReq.getGoodsNum());
                    orderSkuList.setOid(orderSkuListReq.getOid());
                    orderSkuList.setTotalPrice(orderSkuListReq.getTotalPrice());
                    orderSkuList.setAlias(orderSkuListReq.getAlias());
                    orderSkuList.setGoodsUrl(orderSkuListReq.getGoodsUrl());
                    orderSkuList.setSkuProperties(orderSkuListReq.getSkuProperties());
                    orderSkuList.setPlatformType(orderSkuListReq.getPlatformType());
                    orderSkuList.setCreateTime(new Date());
                    orderSkuList.setUpdateTime(new Date());
                    orderSkuList.setIsDeleted(0);
                    // A failing insert of one SKU row is logged and skipped so the rest of the
                    // order is still written. Its name still goes into the message's SKU names.
                    try {
                        orderSkuListMapper.insert(orderSkuList);
                    } catch (Exception e) {
                        log.error("插入订单商品失败", e);
                    }
                    //用于发送消息
                    skuGoodsNames.add(orderSkuList.getSkuName());
                }
            } else {
                // Without a SKU list the order row itself carries skuNo, skuName and skuImgUrl. A
                // SKU row is written only for a non-blank skuNo, with goodsNum defaulting to 1
                // when skuCount is absent.
                record.setSkuNo(params.getSkuNo());
                record.setSkuName(params.getSkuName());
                record.setSkuImgUrl(params.getSkuImgUrl());

                // 只有sku存在才插入到关联关系
                if (StringUtils.isNotBlank(params.getSkuNo())) {
                    OrderSkuList orderSkuList = new OrderSkuList();
                    orderSkuList.setNum(idGen.getNum());
                    orderSkuList.setBizId(record.getBizId());
                    orderSkuList.setCorpId(record.getCorpId());
                    orderSkuList.setOrderNo(params.getOrderNo());
                    orderSkuList.setSkuNo(params.getSkuNo());
                    orderSkuList.setSkuName(params.getSkuName());
                    orderSkuList.setSkuAmount(params.getSkuAmount());
                    orderSkuList.setSkuImgUrl(params.getSkuImgUrl());
                    Long skuCount = Long.valueOf(1);
                    if (params.getSkuCount() != null) {
                        skuCount = params.getSkuCount().longValue();
                    }
                    orderSkuList.setGoodsNum(skuCount);
                    orderSkuList.setCreateTime(new Date());
                    orderSkuList.setUpdateTime(new Date());
                    orderSkuList.setIsDeleted(0);
                    orderSkuListMapper.insert(orderSkuList);
                }
                skuGoodsNames.add(params.getSkuName());
            }
            // A payTime stores PAID and the pay time. An explicit payStatus then takes precedence,
            // and a MANUAL entry below sets PAID again whatever came before.
            if (Objects.nonNull(params.getPayTime())) {
                record.setPayStatus(Objects.nonNull(params.getPayTime()) ? PayStatusEnum.PAID.getValue() : PayStatusEnum.UNPAID.getValue());
                record.setPayTime(params.getPayTime());
            }
            if (Objects.nonNull(params.getPayStatus())) {
                record.setPayStatus(params.getPayStatus());
            }
            if (Objects.nonNull(params.getShouldPayAmount())) {
                record.setShouldPayAmount(params.getShouldPayAmount());
            }
            if (Objects.nonNull(params.getDeliveryAddress())) {
                record.setDeliveryAddress(params.getDeliveryAddress());
            }
            if (Objects.nonNull(params.getReceiveTel())) {
                record.setReceiveTel(params.getReceiveTel());
            }
            if (Objects.nonNull(params.getReceiveName())) {
                record.setReceiveName(params.getReceiveName());
            }
            if (Objects.nonNull(params.getShopName())) {
                record.setShopName(params.getShopName());
            }
            if (StringUtils.isNotBlank(params.getShopId())) {
                record.setShopId(params.getShopId());
            }
            if (params.getCarriedAmount() != null) {
                record.setCarriedAmount(params.getCarriedAmount());
            }
            if (params.getStayFee() != null) {
                record.setStayFee(params.getStayFee());
            }
            // Manual entries are stored as PAID whatever payStatus said. Only they carry the
            // dynamic-column values, serialized to JSON.
            if (Objects.nonNull(params.getEntryMethod())
                    && OrderEntryMethodEnum.MANUAL.getValue().equals(params.getEntryMethod())) {
                record.setEntryMethod(params.getEntryMethod());
                record.setPayStatus(PayStatusEnum.PAID.getValue());
                if (CollectionUtils.isNotEmpty(params.getDynamicColValue())) {
                    record.setDynamicCol(JacksonUtil.obj2Str(params.getDynamicColValue()));
                }
            }
            if (StringUtils.isNotBlank(params.getSource())) {
                record.setSource(params.getSource());
            }
            if (Objects.nonNull(params.getAchieveDepartId())) {
                record.setAchieveDepartId(params.getAchieveDepartId());
            }
            // The caller's updateTime is stored when given; it is what the stale-update guard
            // above compares against on the next call for this order.
            if (Objects.nonNull(params.getUpdateTime())) {
                record.setUpdateTime(params.getUpdateTime());
            } else {
                record.setUpdateTime(new Date());
            }

            // paidAmount takes the caller's value or 0 here. When addOrder then writes a pay
            // record, updatePaidAmount replaces it with the sum of the PAID pay records.
            if (Objects.nonNull(params.getPaidAmount())) {
                record.setPaidAmount(params.getPaidAmount());
            } else {
                record.setPaidAmount(0L);
            }
            record.setDiscountAmount(params.getDiscountAmount());
            record.setRefundNo(params.getRefundNo());
            record.setRefundAmount(params.getRefundAmount());
            record.setRefundStatus(params.getRefundStatus());
            record.setFkType(params.getFkType());
            record.setFkId(params.getFkId());
            record.setRemark(params.getRemark());
            // An order that got no status from payTime, payStatus or manual entry, and had none
            // stored, defaults to 0.
            if (Objects.isNull(record.getPayStatus())) {
                record.setPayStatus(0);
            }

            record.setSchoolId(params.getSchoolId());
            record.setRealServicePeriod(params.getRealServicePeriod());
            record.setRealServicePeriodTime(params.getRealServicePeriodTime());
            record.setFreeServicePeriod(params.getFreeServicePeriod());
            record.setFreeServicePeriodTime(params.getFreeServicePeriodTime());
            // Both null and false are stored as 0.
            record.setIsContainPhysical(Boolean.TRUE.equals(params.getIsContainPhysical()) ? 1 : 0);
            record.setQqWechat(params.getQqWechat());

            record.setValidateDateBegin(params.getValidateDateBegin());
            record.setValidateDateEnd(params.getValidateDateEnd());
            record.setConsultantId(params.getConsultantId());

            // Update path. The stored owner is captured as beforeOrderUser before userId is
            // overwritten, so addOrderManuel can recount both the old and the new owner. status is
            // replaced on every update, while a new order only gets it when non-null.
            if (exist) {
                params.setBeforeOrderUser(record.getUserId());
                params.setAfterOrderUser(params.getUserId());
                record.setUserId(params.getUserId());
                record.setStatus(params.getStatus());
                log.info("addOrderDymamic update customerOrder record:{}", record);
                customerOrderMapper.updateById(record);
            } else {
                log.info("addOrderDymamic insert customerOrder record:{}", record);

                //查询出订单的学校的归属财务中心
                String financeCode = scrmSchoolService.getOrgCodeBySchoolId(params.getSchoolId());
                // The contract needs the finance code of the order's school. Without one it is
                // skipped with a log, and the order has no stored contract response, so
                // addSavePaymentTuitionReport sends no collection for its payments.
                if (StringUtils.isBlank(financeCode)) {
                    log.info("根据schoolId:{}未查询到对应的财务编码", params.getSchoolId());
                } else if (params.getValidateDateBegin() == null || params.getValidateDateEnd() == null) {
                    // The contract's periods come from the validity dates; without them the order
                    // is stored with no contract, as for a school without a finance code.
                    log.info("订单没有有效期,不同步履约义务单,orderNo={}", params.getOrderNo());
                } else {


                    // 组织用友的请求数据
                    RevenueContractReq revenueContractReq = new RevenueContractReq();
                    // The request holds one contract line. The header carries finance code, order
                    // number as document code, customer code and net amount; the line carries
                    // material code, validity dates and the amortization start and length.
                    RevenueContractReq.PerformanceData performanceData = new RevenueContractReq.PerformanceData();
                    revenueContractReq.setData(performanceData);

                    // The line object is added to the list before its fields are set, so
                    // everything set on contractBaseInfo below ends up in the request.
                    RevenueContractReq.ContractBaseInfo contractBaseInfo = new RevenueContractReq.ContractBaseInfo();

                    List<RevenueContractReq.ContractBaseInfo> rclContractBaseInfoList = new ArrayList<>();
                    rclContractBaseInfoList.add(contractBaseInfo);
                    performanceData.setRclContractBaseInfoList(rclContractBaseInfoList);

                    // 财务编码
                    performanceData.setAccentityCode(financeCode);

                    // 订单编码
                    performanceData.setCode(record.getOrderNo());

                    // 客户编号
                    performanceData.setCustomerCode(yongyouCustomerCode);

                    // 金额
                    long discountAmount = record.getDiscountAmount() != null ? record.getDiscountAmount() : 0L;
                    long orderAmount = record.getOrderAmount() != null ? record.getOrderAmount() : 0L;
                    // The amount excluding tax is (orderAmount − discount) / 10000, rounded
                    // half-up to 2 places. Example: 1,250,000 − 50,000 = 1,200,000, giving 120.00.
                    // A null amount or discount counts as 0.
                    BigDecimal shouldPayAmount = BigDecimal.valueOf(orderAmount - discountAmount, 4).setScale(2, BigDecimal.ROUND_HALF_UP);
                    performanceData.setOrimnyNotax(shouldPayAmount);

                    // sku物料编码，取最后一个商品
                    contractBaseInfo.setMaterialCode(yongyouMaterialCode);
                    //  有效期开始时间
                    contractBaseInfo.setBeginDate(params.getValidateDateBegin());
                    //  有效期结束时间
                    contractBaseInfo.setEndDate(params.getValidateDateEnd());
                    // 摊销开始账期
                    String formattedDate = YYYY_MM_DD_FORMAT.format(params.getValidateDateBegin()).substring(0, 7);
                    // The amortization start period is the first seven characters of the
                    // yyyy-MM-dd begin date, that is its year and month part in yyyy-MM form.
                    contractBaseInfo.setBeginApportionPeriodCode(formattedDate);
                    // 摊销月数
                    Long apportionNum =  DateUtil.getMonthsBetween(params.getValidateDateBegin(), params.getValidateDateEnd()) + 1;
                    // The month count is one more than DateUtil.getMonthsBetween of the two
                    // validity dates and is sent as an int.
                    contractBaseInfo.setApportionNum(apportionNum.intValue());

                    // The serialized request is stored on the order even when the send fails.
                    // Refunds and delOrder later reuse it as a template with a new code and a
                    // negated amount.
                    record.setYyRevenueContractReq(JacksonUtil.obj2Str(revenueContractReq));
                    RevenueContractResp revenueContractResp = yongYouService.revenueContractSave(revenueContractReq);
                    // Only code "200" counts as success; the response is then stored and
                    // syncYyStatus becomes 1. Any other outcome stores 0, which makes syncOrder2Yy
                    // send the contract again.
                    if (revenueContractResp != null && revenueContractResp.getCode().equals("200")) {
                        record.setYyRevenueContractResp(JacksonUtil.obj2Str(revenueContractResp));
                        record.setSyncYyStatus(NumberUtils.INTEGER_ONE);
                    } else {
                        record.setSyncYyStatus(NumberUtils.INTEGER_ZERO);
                    }
                }

                customerOrderMapper.insert(record);
            }
            // Re-read so the message below carries what the database now holds, such as the stored
            // orderTime, paidAmount and owner of an updated order.
            record = customerOrderMapper.getByOrderNo(record.getBizId(), record.getOrderNo());
            // TRADE_ORDER 来源的订单不发送消息
            if(record.getSource().equals(OrderSource.TRADE_ORDER.getValue())) return;
            // No message without a customer number or without a mobile for it. The order is
            // already saved, so returning here only skips the Kafka send.
            if (StringUtils.isBlank(record.getCustomerNum())) {
                return;
            }

            Map<String, String> mobileByCustomerNums = customerNumService.getMobileByCustomerNums(
                    record.getBizId(),
                    Lists.newArrayList(record.getCustomerNum()));
            if (!mobileByCustomerNums.containsKey(record.getCustomerNum()) ||
                    StringUtils.isBlank(mobileByCustomerNums.get(record.getCustomerNum()))) {
                return;
            }

            // The caller's channelNum, not the stored one, picks the channel. name, skuNames and
            // newLeads then replace what buildOrderMsg set from the row.
            OrderMsgDto msgDto = buildOrderMsg(record, mobileByCustomerNums.get(record.getCustomerNum()), params.getChannelNum());
            msgDto.setName(params.getCustomerName());
            msgDto.setSkuNames(skuGoodsNames);
            msgDto.setNewLeads(params.getNewLeads());
            log.info("send order msg to kafka crm refresh leads msgDto: {}", msgDto);
            kafkaTemplate.send(topic, record.getOrderNo(), JacksonUtil.obj2Str(msgDto));
        }
    }

    /**
     * Builds an order message from a stored order. With a blank channelNum the channel is looked
     * up under bizId 0 by the order's source, then by "orderCenter"; otherwise under the order's
     * bizId by channelNum. With no channel found, channelId stays unset. tradeType is always PAID,
     * tradeAmount is the stored paidAmount, and orderTime is sent as epoch milliseconds.
     */
    private OrderMsgDto buildOrderMsg(CustomerOrder customerOrder, String mobile, String channelNum) {
        ChannelDto channelDto = null;
        if (StringUtils.isBlank(channelNum)) {
            if (StringUtils.isNotBlank(customerOrder.getSource())) {
                channelDto = scrmChannelService.getByNum(0L, customerOrder.getSource());
            }
            if (channelDto == null) {
                channelDto = scrmChannelService.getByNum(0L, "orderCenter");
            }
        } else {
            channelDto = scrmChannelService.getByNum(customerOrder.getBizId(), channelNum);
        }
        OrderMsgDto orderMsgDto = new OrderMsgDto();
        orderMsgDto.setBizId(customerOrder.getBizId());
        orderMsgDto.setCorpId(customerOrder.getCorpId());
        orderMsgDto.setName(customerOrder.getCustomerName());
        orderMsgDto.setUserId(customerOrder.getUserId());
        orderMsgDto.setSource(customerOrder.getSource());
        orderMsgDto.setProductLineNo(customerOrder.getProductLineId());
        orderMsgDto.setMobile(mobile);
        orderMsgDto.setOrderNo(customerOrder.getOrderNo());
        orderMsgDto.setOrderPrice(customerOrder.getOrderAmount());
        orderMsgDto.setOrderTime(customerOrder.getOrderTime() == null ? null : customerOrder.getOrderTime().getTime());
        orderMsgDto.setTradeAmount(customerOrder.getPaidAmount());
        orderMsgDto.setTradeType(OrderTradeType.PAID.getValue());
        orderMsgDto.setUserId(customerOrder.getUserId());
        if (channelDto != null) {
            orderMsgDto.setChannelId(channelDto.getId());
        }
        return orderMsgDto;
    }

    /**
     * Turns an order request into a pay-record request. Same-named properties are copied first,
     * then paidChannelType becomes channelType, the order's createTime becomes payTime and
     * paidAmount becomes payAmount. A null createTime leaves payTime null, which
     * adOrderRecordDynamic replaces with now.
     */
    private OrderRecordReq buildOrdPayRecordReq(OrderReq orderReq) {
        OrderRecordReq orderRecordReq = new OrderRecordReq();
        BeanUtils.copyProperties(orderReq, orderRecordReq);
        orderRecordReq.setChannelType(orderReq.getPaidChannelType());
        orderRecordReq.setPayTime(orderReq.getCreateTime());
        orderRecordReq.setPayAmount(orderReq.getPaidAmount());
        return orderRecordReq;
    }

    /**
     * Writes or deletes one pay record under a lock on bizId and order number, then rebuilds the
     * order's paid total. bizId, source and orderNo are required, and the order must exist and not
     * be deleted.
     */
    @Override
    public void addOrderPayRecord(OrderRecordReq params) {
        log.info("add order pay record, params={}", params);

        Preconditions.checkArgument(params != null, "params is null");
        Preconditions.checkArgument(params.getBizId() != null, "bizId is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(params.getSource()), "source is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(params.getOrderNo()), "orderNo is null");

        String key = params.getBizId() + "_orderRecord_" + params.getOrderNo();
        distributedLock.reentrantLock(key);
        try {
            adOrderRecordDynamic(params);
        } catch (Exception e) {
            throw e;
        } finally {
            distributedLock.unlock(key);
        }
    }

    /**
     * Does the work of addOrderPayRecord: delete by num, or find the record (by num for entry 1,
     * otherwise by order number and payNo), insert or update it, add a tuition row and collection
     * when it becomes PAID, give the order a customer code on payment, and rebuild paidAmount
     * unless the source is TRADE_ORDER.
     */
    private void adOrderRecordDynamic(OrderRecordReq params) {
        // A blank payNo becomes "", so records without a pay number match each other in the
        // order_no + pay_no lookup. A second such call for the same order updates the first record
        // instead of adding another.
        if (StringUtils.isBlank(params.getPayNo())) {
            params.setPayNo("");
        }
        // 查询订单
        CustomerOrder customerOrder = customerOrderMapper.selectOne(Wrappers.<CustomerOrder>query()
                .eq("biz_id", params.getBizId())
                .eq("order_no", params.getOrderNo())
                .eq("is_deleted", 0));
        // A record for an unknown or deleted order is rejected before anything is written.
        Preconditions.checkArgument(customerOrder != null, "order not found:" + params.getOrderNo());

        // 判断是否删除
        if (Objects.equals(params.getIsDeleted(), 1) && StringUtils.isNotBlank(params.getNum())) {
            // Deletion needs isDeleted = 1 and a num. The record is deleted, paidAmount is rebuilt
            // from the remaining PAID records, and the PAYMENT tuition row for that num is
            // removed. Collections already sent are left as they are.
            customerOrderPayRecordMapper.delete(Wrappers.<CustomerOrderPayRecord>query()
                    .eq("biz_id", params.getBizId())
                    .eq("num", params.getNum()));

            this.updatePaidAmount(customerOrder, params);
            tuitionReportMapper.deleteByNum(customerOrder.getBizId(), TuitionReportTypeEnum.PAYMENT.getDesc(), params.getNum());
            return;
        }

        CustomerOrderPayRecord record = null;
        // entry 1 looks the record up by num, and without a num it stays null, so a new record is
        // made. Any other entry matches by order number and payNo.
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
        // A missing payStatus is stored as 3. The PAID checks below compare against this value,
        // not the record's previous status.
        int payStatus = Objects.isNull(params.getPayStatus()) ? 3 : params.getPayStatus();
        if (record == null) {
            // Duplicate guard for new records: the payNo must not already exist on this order.
            // With entry other than 1 the lookup above would already have found it, so this only
            // rejects an entry-1 call that reuses an existing payNo.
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

            BizSimpleDto biz = null;
            // A failing business lookup is logged, then rejected by the check below as "invalid
            // bizId", so the caller gets IllegalArgumentException instead of the remote error.
            try {
                biz = scrmBizService.getById(params.getBizId());
            } catch (Exception e) {
                log.error("调用scrmBizService.getById 异常：:param{}", params.getBizId(), e);
            }
            Preconditions.checkArgument(biz != null, "invalid bizId");
            record.setCorpId(biz.getCorpId());
            exist = false;
            log.warn("not exist bizId={}, payNo={}", params.getBizId(), params.getPayNo());
        } else {
            log.warn("Exist bizId={}, payNo={}", params.getBizId(), params.getPayNo());
            // An existing record that turns PAID with this call gets its tuition row and
            // collection here. They use the payTime and amount the record held before this update.
            if (record.getPayStatus() != PayStatusEnum.PAID.getValue() && payStatus == PayStatusEnum.PAID.getValue()) {
                addSavePaymentTuitionReport(customerOrder,record.getPayTime(),record.getNum(),record.getPayAmount());
            }
        }

        // The voucher URL is replaced by the request's single URL. A non-empty URL list then takes
        // its place, joined with commas; the list views split it back on commas.
        record.setPaymentVoucherUrl(params.getPaymentVoucherUrl());

        if (CollectionUtils.isNotEmpty(params.getPaymentVoucherUrlList())) {
            record.setPaymentVoucherUrl(StringUtils.join(params.getPaymentVoucherUrlList(), ","));
        }

        // A missing channel type is stored as -1.
        record.setChannelType(Objects.isNull(params.getChannelType()) ? -1 : params.getChannelType());
        record.setPayNo(params.getPayNo());
        record.setPayStatus(payStatus);
        record.setPayAmount(params.getPayAmount());
        // payTime defaults to now when absent, so the tuition row of a new PAID record always has
        // a time.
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
        // postAmount, transaction and platformType are set only on insert; an update keeps the
        // stored values.
        if (exist) {
            customerOrderPayRecordMapper.updateById(record);
        } else {
            record.setCreateTime(new Date());
            record.setPostAmount(params.getPostAmount());
            record.setTransaction(params.getTransaction());
            record.setPlatformType(params.getPlatformType());
            customerOrderPayRecordMapper.insert(record);
            // A new record gets a tuition row only if it arrives already PAID, with the payTime
            // stored above. It runs after the insert, so the collection result that
            // addSavePaymentTuitionReport writes by num lands on the stored record.
            if (PayStatusEnum.PAID.getValue() == payStatus) {// 新添加的订单支付记录,生成学费记录
                addSavePaymentTuitionReport(customerOrder, record.getPayTime(), record.getNum(), params.getPayAmount());
            }
        }
        // 支付成功 且 customerCode为空 且 手机号不为空
        if (PayStatusEnum.PAID.getValue() == record.getPayStatus() && Objects.isNull(customerOrder.getCustomerCode())
                && StringUtils.isNotBlank(customerOrder.getCustomerMobile())) {
            // Gives the order a customer code on its first PAID record. A code already used for
            // the same business, school and mobile is reused; otherwise the next code is the
            // highest for that business and school plus 1, starting at 1. Example: highest 57
            // gives 58.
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

        // TRADE_ORDER records do not rebuild paidAmount or send a message here; the deletion path
        // above rebuilds it for every source.
        if (!params.getSource().equals(OrderSource.TRADE_ORDER.getValue())) {
            this.updatePaidAmount(customerOrder, params);
        }
    }

    /**
     * Inserts a PAYMENT tuition row for one pay record. If the order holds a stored contract
     * response, it also sends a collection tied to that contract and stores its request, response
     * and status on the pay record by num.
     */
    private void addSavePaymentTuitionReport(CustomerOrder customerOrder,Date payTime,String payRecordNum,Long paidAmount) {
        //根据订单号 查询订单商品skuNo
        String skuNo = orderSkuListMapper.querySkuNoByOrderNo(customerOrder.getBizId(), customerOrder.getOrderNo());
        //生成支付学费记录
        TuitionReport tuitionReport = new TuitionReport();
        tuitionReport.setBizId(customerOrder.getBizId());
        // Year and month come from the order's orderTime, not from payTime, converted in the JVM's
        // default zone.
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
        // The tuition row is inserted before the finance call, so it stays even if the collection
        // fails or throws.
        tuitionReportMapper.insert(tuitionReport);

        // Orders without a stored contract response get only the tuition row. That covers a
        // missing finance code, missing validity dates, or a failed contract send.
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
            // The collection is linked to the contract through ids from the stored response: the
            // bill id as source, the first receipt-plan row as source row, and the first contract
            // line as order row.
            dataDTO.setSrcBillId(revenueContractResp.getData().getBillDO().getId());
            dataDTO.setSourceId(revenueContractResp.getData().getBillDO().getId());
            dataDTO.setCustomerCode(customerOrder.getYyCustomerCode());
            String materialCode = orderSkuListMapper.querySkuNoByOrderNo(customerOrder.getBizId(), customerOrder.getOrderNo());
            // Sent as the tax-included amount, scaled down by 10000. Example: paidAmount 1,980,000
            // is sent as 198.00.
            bodyItemDTO.setOriTaxIncludedAmount(BigDecimal.valueOf(paidAmount, 4).setScale(2, BigDecimal.ROUND_HALF_UP));
            bodyItemDTO.setMaterialCode(materialCode);
            bodyItemDTO.setSrcBillId(revenueContractResp.getData().getBillDO().getId());
            bodyItemDTO.setSrcBillRowId(revenueContractResp.getData().getBillDO().getRclReceiptPlanList().get(0).getId());
            bodyItemDTO.setSourceId(revenueContractResp.getData().getBillDO().getId());
            bodyItemDTO.setSourceChildId(revenueContractResp.getData().getBillDO().getRclReceiptPlanList().get(0).getId());
            bodyItemDTO.setSrcBillNo(revenueContractResp.getData().getBillDO().getCode());
            bodyItemDTO.setSrcOrderRowId(revenueContractResp.getData().getBillDO().getRclContractBaseInfoList().get(0).getId());
            String yyCollectionSaveReq = JacksonUtil.obj2Str(collectionSaveReq);
            String yyCollectionSaveResp = "";
            // When the call fails, status 0 and an empty response are stored with the request, so
            // syncOrder2Yy sends this record again.
            int syncYyStatus = 0;

            CollectionSaveResponse collectionSaveResponse = yongYouService.collectionSave(collectionSaveReq);
            if (Objects.nonNull(collectionSaveResponse) && collectionSaveResponse.getCode().equals("200")) {
                yyCollectionSaveResp = JacksonUtil.obj2Str(collectionSaveResponse);
                syncYyStatus = 1;
            }
            customerOrderPayRecordMapper.updateYyInfoByNum(yyCollectionSaveReq, yyCollectionSaveResp, syncYyStatus, payRecordNum);

        } catch (IOException e) {
            // Only a broken stored response JSON is caught here. Exceptions from the finance call
            // itself reach the caller after the tuition row was inserted.
            log.error("解析用友履约义务响应结果失败", e);
        }
    }

    /**
     * Inserts a REFUND tuition row for one refund, tagged with the refund's num. refundTime must
     * be set, since year, month and the row's time come from it.
     */
    private void addSaveRefundTuitionReport(CustomerRefundOrder customerRefundOrder, CustomerOrder customerOrder) {
        // The SKU number that querySkuNoByOrderNo returns for the order is stored on the row.
        String skuNo = orderSkuListMapper.querySkuNoByOrderNo(customerOrder.getBizId(), customerOrder.getOrderNo());
        //生成退费学费记录
        TuitionReport tuitionReport = new TuitionReport();
        tuitionReport.setBizId(customerOrder.getBizId());
        // 转换为 LocalDate
        LocalDate localDate = customerRefundOrder.getRefundTime().toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        // 获取年份和月份
        int year = localDate.getYear();
        // Year and month of refundTime in the JVM's default zone.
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
     * Batch job that creates PAYMENT tuition rows for every PAID pay record whose payTime falls in
     * the current month. It pages 1000 records at a time, and orders with a stored contract also
     * get a collection sent. A failure of one record is logged and the rest continue; only a
     * failure of the page query is rethrown as RuntimeException.
     */
    public void tuitionReportSavePaymentOrder() {
        int year = LocalDate.now().getYear();
        int month = LocalDate.now().getMonthValue();
        try {
            // 1. 构建查询条件，获取当月的所有已支付流水记录
            QueryWrapper<CustomerOrderPayRecord> queryWrapper = new QueryWrapper<>();
            // Year and month are taken from the JVM clock and matched in SQL with YEAR() and
            // MONTH() of pay_time.
            queryWrapper.lambda().apply("YEAR(pay_time) = {0} AND MONTH(pay_time) = {1}", year, month)
                    .eq(CustomerOrderPayRecord::getPayStatus, PayStatusEnum.PAID.getValue());

            // 分批查询，避免全量加载
            int offset = 0;
            List<CustomerOrderPayRecord> payRecords;

            do {
                // last() replaces any earlier LIMIT clause, so the same wrapper serves each page
                // at offset 0, 1000, 2000 and so on. Example: 2,350 records are read as pages of
                // 1000, 1000 and 350, and the short page ends the loop.
                queryWrapper.last("LIMIT " + offset + "," + 1000);
                payRecords = customerOrderPayRecordMapper.selectList(queryWrapper);

                for (CustomerOrderPayRecord payRecord : payRecords) {
                    try {
                        // 查询关联的客户订单详情
                        CustomerOrder customerOrder = customerOrderMapper.getByOrderNo(
                                payRecord.getBizId(),
                                payRecord.getOrderNo()
                        );

                        // A pay record whose order is missing or deleted is only logged.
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

    /**
     * Refund counterpart of the payment job. Every refund whose refundTime falls in the current
     * month gets a REFUND tuition row, 1000 refunds per page. The query has no status filter, and
     * failures of single refunds are logged.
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
                // Paged exactly like the payment job: the same wrapper with a new LIMIT for each
                // page until a page returns fewer than pageSize rows.
                queryWrapper.last("LIMIT " + offset + "," + pageSize);
                refundOrders = customerRefundOrderMapper.selectList(queryWrapper);
                for (CustomerRefundOrder refundOrder : refundOrders) {
                    try {
                        CustomerOrder customerOrder = customerOrderMapper.getByOrderNo(refundOrder.getBizId(), refundOrder.getOrderNo());
                        if (customerOrder != null) {
                            addSaveRefundTuitionReport(refundOrder, customerOrder);
                            log.info("成功生成退款学费报表: refundOrderNum={}", refundOrder.getNum());
                            // continue skips the warning below, which is reached only when no
                            // order matched.
                            continue;
                        }
                        log.warn("未找到关联的客户订单: bizId={}, orderNo={}", refundOrder.getBizId(), refundOrder.getOrderNo());
                    } catch (Exception e) {
                        log.error("处理退款订单生成学费报表时出错: refundOrderNum={}", refundOrder.getNum(), e);
                    }
                }
                offset += pageSize;
            } while (refundOrders.size() == pageSize);
            log.info("退款学费报表生成完成: year={}, month={}", year, month);
        } catch (Exception e) {
            log.error("生成退款学费报表失败: year={}, month={}", year, month, e);
            throw new RuntimeException("生成退款学费报表失败", e);
        }
    }

    /**
     * Re-sends a batch of orders to the finance system. For each order it creates a missing
     * customer code, makes sure its first SKU has a product id, sends the revenue contract when
     * syncYyStatus is 0, and then sends collections for unsynced pay records and contracts for
     * unsynced refunds. Each order is handled on its own, and a failure moves on to the next step
     * or order.
     */
    @Override
    public void syncOrder2Yy(PushOrder2YyReq req) {
        log.info("同步订单到用友,req{}", req);
        //查询订单
        if (CollectionUtils.isEmpty(req.getOrderNos())) {
            log.info("orderNos is empty");
            return;
        }
        // Orders are selected by order number alone, across businesses.
        List<CustomerOrder> customerOrders = customerOrderMapper.selectByOrderNos(req.getOrderNos());
        if (CollectionUtils.isEmpty(customerOrders)) {
            log.info("customerOrders is empty");
            return;
        }

        //查询订单对应的商品编号
        List<String> orderNos = customerOrders.stream().map(CustomerOrder::getOrderNo).collect(Collectors.toList());
        // SKU numbers, product ids, pay records and refunds are fetched once for the whole batch
        // and grouped by order number, so the loop makes no per-order lookups for them.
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
            // An already synced order is only logged. Its pay records and refunds are still
            // checked further down.
            if(NumberUtils.INTEGER_ONE.equals(customerOrder.getSyncYyStatus())){
                log.info("订单已同步成功,bizId={},orderNo={}", customerOrder.getBizId(), customerOrder.getOrderNo());
            }
            //同步学员
            if(StringUtils.isBlank(customerOrder.getYyCustomerCode())){
                log.info("学员未同步成功需要重新同步,bizId={},orderNo={}", customerOrder.getBizId(), customerOrder.getOrderNo());
                // A new code is written to the row at once and also set on customerOrder, so the
                // contract built below carries it.
                YonbipNewInsertResp yonbipNewInsertResp = yongYouService.idempotentNewInsert(customerOrder.getCustomerName(), customerOrder.getCustomerMobile());

                if(Objects.nonNull(yonbipNewInsertResp) && Objects.nonNull(yonbipNewInsertResp.getData())){
                    String yongyouCustomerCode = yonbipNewInsertResp.getData().getCode();
                    customerOrder.setYyCustomerCode(yongyouCustomerCode);
                    customerOrderMapper.updateYyCustomerCodeById(customerOrder.getId(), yongyouCustomerCode);
                }else{
                    log.info("学员同步失败,bizId={},orderNo={}", customerOrder.getBizId(), customerOrder.getOrderNo());
                }
            }

            //同步物料
            List<String> orderSkuNos = orderNo2SkuNoMap.get(customerOrder.getOrderNo());
            // An order without SKU rows has no material for its contract; it is left for a later
            // call and the other orders go on.
            if (CollectionUtils.isEmpty(orderSkuNos)) {
                log.info("订单没有商品,bizId={},orderNo={}", customerOrder.getBizId(), customerOrder.getOrderNo());
                continue;
            }
            // Only the order's first SKU serves as material. A product id missing from the bulk
            // map is pushed with syncProduct2Yy; if that also gives null it is only logged, and
            // the contract is still sent.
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
            // syncYyStatus 0 means the contract failed or was never sent. Any other value takes
            // the else branch, which parses the stored request instead of sending a new one.
            if(NumberUtils.INTEGER_ZERO.equals(customerOrder.getSyncYyStatus())){
                revenueContractReq = buildRevenueContractReq(customerOrder, orderSkuNos.get(0));
                // buildRevenueContractReq returns null only when the finance-code lookup throws.
                // The order is then skipped and keeps status 0.
                if (revenueContractReq == null) {
                    log.info("构建履约义务单请求参数失败,bizId={},orderNo={}", customerOrder.getBizId(), customerOrder.getOrderNo());
                    continue;
                }

                customerOrder.setYyRevenueContractReq(JacksonUtil.obj2Str(revenueContractReq));
                RevenueContractResp revenueContractResp = yongYouService.revenueContractSave(revenueContractReq);
                // Request, response and status are saved together whether the send succeeded or
                // not; on failure the response keeps what customerOrder already held.
                if(revenueContractResp != null && revenueContractResp.getCode().equals("200")){
                    customerOrder.setYyRevenueContractResp(JacksonUtil.obj2Str(revenueContractResp));
                    customerOrder.setSyncYyStatus(NumberUtils.INTEGER_ONE);
                }else{
                    log.info("订单同步失败,bizId={},orderNo={}", customerOrder.getBizId(), customerOrder.getOrderNo());
                    customerOrder.setSyncYyStatus(NumberUtils.INTEGER_ZERO);
                }
                //同步信息保存到customerOrder
                customerOrderMapper.updateYyInfoById(customerOrder.getYyRevenueContractReq(), customerOrder.getYyRevenueContractResp(), customerOrder.getSyncYyStatus(), customerOrder.getId());

                //订单同步失败,本次结束,继续处理下一个订单
                if(customerOrder.getSyncYyStatus() == NumberUtils.INTEGER_ZERO){
                    // A failed contract ends this order's sync. Collections and refund contracts
                    // need contract ids from a stored response.
                    continue;
                }
            }else{
                //如果syncYyStatus已经是1表示之前已经同步成功了后面只需要继续判断收款单、退款单的同步状态
                try {
                    // For an order synced earlier, the stored request is parsed back as the
                    // template for refund contracts. If parsing fails it stays null, and the
                    // refund step below is skipped.
                    revenueContractReq = JacksonUtil.str2Obj(customerOrder.getYyRevenueContractReq(), RevenueContractReq.class);
                } catch (IOException e) {
                    log.error("parse from json with error", e);
                }
            }

            //同步收款单
            List<CustomerOrderPayRecord> payRecords = orderNo2PayRecordsMap.get(customerOrder.getOrderNo());
            // Each unsynced pay record is sent on its own. A failure is logged and the loop goes
            // on, leaving that record at status 0 for the next run.
            if(CollectionUtils.isNotEmpty(payRecords)){
                for (CustomerOrderPayRecord payRecord : payRecords) {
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

            // Without a contract request no refund contract can be built, so refunds are skipped.
            // The pay records above were still tried.
            if(revenueContractReq == null){
                log.info("订单不存在履约义务单,orderNo={}", customerOrder.getOrderNo());
                continue;
            }

            List<CustomerRefundOrder> refundOrders = orderNo2RefundOrdersMap.get(customerOrder.getOrderNo());
            if(CollectionUtils.isEmpty(refundOrders)){
                log.info("订单不存在退款单,orderNo={}", customerOrder.getOrderNo());
                continue;
            }
            // Refund documents are numbered by list position: the order number plus "-T" plus i +
            // 1. Example: the second refund of order A1 gets code "A1-T2".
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
                        BigDecimal orimnyNotax = BigDecimal.valueOf(-refundOrder.getRefundAmount(), 4).setScale(2, RoundingMode.HALF_UP);
                        revenueContractReq.getData().setOrimnyNotax(orimnyNotax);

                        RevenueContractResp revenueContractResp = yongYouService.revenueContractSave(revenueContractReq);
                        if(revenueContractResp != null && revenueContractResp.getCode().equals("200")){
                            // Status 1 is written only when the response code is "200". Any other
                            // outcome leaves the refund, and its collection reversal below, to be
                            // sent on the next call, so the reversal is not sent twice.
                            customerRefundOrderMapper.updateSyncYyStatusById(refundOrder.getId(), NumberUtils.INTEGER_ONE);
                        } else {
                            continue;
                        }

                        // The collection reversal reuses the first pay record's stored collection
                        // request, with every line set to the negative refund amount. A failure
                        // here is only logged, and the refund stays marked as synced.
                        if(CollectionUtils.isNotEmpty(payRecords) && StringUtils.isNotBlank(payRecords.get(0).getYyCollectionSaveReq())){
                            try {
                                CollectionSaveReq collectionSaveReq = JacksonUtil.str2Obj(payRecords.get(0).getYyCollectionSaveReq(), CollectionSaveReq.class);
                                collectionSaveReq.getData().getBodyItem().forEach(item -> {
                                    item.setOriTaxIncludedAmount(BigDecimal.valueOf(-refundOrder.getRefundAmount(), 4).setScale(2, RoundingMode.HALF_UP));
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
     * Builds the revenue-contract request for a stored order with one contract line and orderSkuNo
     * as material code. It returns null only when the finance-code lookup throws; a blank code is
     * sent as is. The validity begin and end dates must be set, since the period code and month
     * count come from them.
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
        long orderAmount = customerOrder.getOrderAmount() != null ? customerOrder.getOrderAmount() : 0;
        // A null amount or discount counts as 0. For example, orderAmount 5000000 with
        // discountAmount 1000000 gives (5000000 - 1000000) / 10000 = 400.00.
        BigDecimal shouldPayAmount = BigDecimal.valueOf(orderAmount - discountAmount, 4).setScale(2, BigDecimal.ROUND_HALF_UP);
        performanceData.setOrimnyNotax(shouldPayAmount);

        //商品
        contractBaseInfo.setMaterialCode(orderSkuNo);
        //有效期起
        contractBaseInfo.setBeginDate(customerOrder.getValidateDateBegin());
        //有效期止
        contractBaseInfo.setEndDate(customerOrder.getValidateDateEnd());
        //开始执行期间编号
        String formattedDate = YYYY_MM_DD_FORMAT.format(customerOrder.getValidateDateBegin()).substring(0, 7);
        // Same derivation as at order creation: the yyyy-MM part of the begin date.
        contractBaseInfo.setBeginApportionPeriodCode(formattedDate);
        //执行期数 = 结束月份-开始月份+1
        Long apportionNum = DateUtil.getMonthsBetween(customerOrder.getValidateDateBegin(), customerOrder.getValidateDateEnd()) + 1L;
        // One more than DateUtil.getMonthsBetween of the validity dates, sent as an int.
        contractBaseInfo.setApportionNum(apportionNum.intValue());

        return revenueContractReq;
    }

    /**
     * Builds and sends the collection for one pay record of an order whose contract response is
     * stored. The collection is tied to the contract's bill, its first receipt-plan row and its
     * first contract line. The material code is the SKU number from querySkuNoByOrderNo. The
     * request is stored on the record by num whatever the outcome; the response and status 1 only
     * on code "200".
     */
    private void syncPayRecord2Yy(CustomerOrderPayRecord payRecord, CustomerOrder customerOrder, Long yyProductId) throws IOException {
        String financialCode = scrmSchoolService.getOrgCodeBySchoolId(customerOrder.getSchoolId());
        //从保存的反查 收款单 需要
        RevenueContractResp revenueContractResp = JacksonUtil.str2Obj(customerOrder.getYyRevenueContractResp(), RevenueContractResp.class);
        //构建收款单
        CollectionSaveReq collectionSaveReq = new CollectionSaveReq();
        // The body list is attached before its item's fields are set, so the item filled below is
        // the one sent.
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
        bodyItemDTO.setOriTaxIncludedAmount(BigDecimal.valueOf(payRecord.getPayAmount(), 4).setScale(2, BigDecimal.ROUND_HALF_UP));
        // Example: payAmount 1,250,000 is sent as the tax-included amount 125.00.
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
        // Also set on the in-memory record. syncOrder2Yy's refund step, which reads the first pay
        // record's stored request, sees it within the same run.
        payRecord.setYyCollectionSaveReq(yyCollectionSaveReq);

        //保存收款单
        String yyCollectionSaveResp = "";
        CollectionSaveResponse collectionSaveResponse = yongYouService.collectionSave(collectionSaveReq);
        int syncYyStatus = 0;
        if(Objects.nonNull(collectionSaveResponse) && collectionSaveResponse.getCode().equals("200")){
            yyCollectionSaveResp = JacksonUtil.obj2Str(collectionSaveResponse);
            payRecord.setYyCollectionSaveResp(yyCollectionSaveResp);
            syncYyStatus = 1;
        } else {
            log.error("收款单保存失败,bizId={},orderNo={},payRecordId={}", payRecord.getBizId(), payRecord.getOrderNo(),
                      payRecord.getId());
        }
        // Written by num whether or not the call succeeded. Status 0 with an empty response marks
        // the record for another try.
        customerOrderPayRecordMapper.updateYyInfoByNum(yyCollectionSaveReq, yyCollectionSaveResp, syncYyStatus,
                                                       payRecord.getNum());
    }

    /**
     * Rebuilds the order's paidAmount as the sum of payAmount over its PAID records, skipping null
     * amounts. The update entity holds only id and paidAmount, and an order message with the new
     * total follows. Example: PAID records of 500,000 and 300,000 plus a CANCELED one of 100,000
     * give 800,000.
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
        // customerOrder is the row read before this update. sendOrderMsg2Kafka copies the new
        // total into it before building the message.
        sendOrderMsg2Kafka(customerOrder, params.getOrderNo(), update, params.getNewLeads());
    }

    /**
     * Sets paidAmount, payStatus and updateTime straight from the request, plus carriedAmount,
     * refundStatus, status and achieveDepartId when given. It takes no lock and does not look at
     * pay records, so a later addOrderPayRecord replaces this paidAmount with the PAID-record sum.
     * The lookup does not filter is_deleted.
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

        // Partial entity: only the fields set on it are meant to change, so the row's other
        // columns keep their values.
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
            update.setAchieveDepartId(params.getSaleNodeId());
        }

        customerOrderMapper.updateById(update);
    }

    /**
     * Sets only the status column of the order with this bizId and order number to the enum's
     * value. All three arguments are required, and deleted orders are found too.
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
     * Changes the owner of an order to belongUserId. Without belongUserId nothing is written. The
     * full row read here is written back, unlike the partial updates of the other setters.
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
            customerOrderMapper.updateById(record);
        }


    }

    /**
     * Writes refund number, status, amount and refundTime = now directly onto the order, plus
     * carriedAmount and paidAmount when given. It neither creates a refund row nor rebuilds
     * totals; refundOrder does both.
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
        // refundTime is always the time of this call, not a time sent by the caller.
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

    /**
     * Creates, updates or deletes one refund of an order under a lock on bizId and order number.
     * For a REFUNDED refund it then rebuilds the order's refund total and status, adds a tuition
     * row, and sends a refund contract and a collection reversal.
     */
    @Override
    public void refundOrder(SetOrderRefundInfoReq params) {
        log.info("refund order, params={}", params);
        Preconditions.checkArgument(params != null, "params is null");
        Preconditions.checkArgument(params.getBizId() != null, "bizId is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(params.getOrderNo()), "orderNo is null");
        String key = params.getBizId() + "_refund_" + params.getOrderNo();
        distributedLock.reentrantLock(key);
        try {
            addRefundDymaic(params);
        } catch (Exception e) {
            throw e;
        } finally {
            distributedLock.unlock(key);
        }
    }

    /**
     * Does refundOrder's work in this order: find the undeleted order, handle a delete request,
     * ignore a request without refund data, validate, insert or update the refund row, update a
     * transfer record, and only for REFUNDED status update totals and send finance documents.
     */
    private void addRefundDymaic(SetOrderRefundInfoReq params) {
        CustomerOrder customerOrder = customerOrderMapper.selectOne(Wrappers.<CustomerOrder>query()
                .eq("biz_id", params.getBizId())
                .eq("order_no", params.getOrderNo())
                .eq("is_deleted", 0));
        log.warn("order not found, bizId={}, orderNo={}", params.getBizId(), params.getOrderNo());
        Preconditions.checkArgument(customerOrder != null, "order not found:" + params.getOrderNo());

        // Deletion needs isDeleted = 1 and a num. The refund row is removed, and the order's
        // refundAmount and status are rebuilt from the rest; tuition rows and finance documents
        // are left alone.
        if (Objects.equals(params.getIsDeleted(), 1) && StringUtils.isNotBlank(params.getNum())) {
            customerRefundOrderMapper.delete(Wrappers.<CustomerRefundOrder>query()
                    .eq("biz_id", params.getBizId())
                    .eq("num", params.getNum()));
            updateRefundAmount(customerOrder, params);
            return;
        }

        // A request with none of refundNo, serial number, reason, way, amount or refund time does
        // nothing, so order updates without refund data pass through. A status alone does not
        // count as refund data.
        if (StringUtils.isAllBlank(params.getRefundNo(), params.getRefundSerialNo(), params.getReason(),
                params.getRefundWay())
                && params.getRefundAmount() == null && params.getRefundTime() == null) {
            return;
        }

        // Past that guard, refundNo, refundAmount and refundStatus are required.
        Preconditions.checkArgument(StringUtils.isNotBlank(params.getRefundNo()), "refundNo is null");
        Preconditions.checkArgument(params.getRefundAmount() != null, "refundAmount is null");
        Preconditions.checkArgument(params.getRefundStatus() != null, "refundStatus is null");
        CustomerRefundOrder customerRefundOrder = null;
        // entry 1 with a num finds the refund by num; any other call finds it by order number and
        // refundNo.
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
        if (customerRefundOrder == null) {
            // Same query as the else branch above. It only rejects an entry-1 call whose num
            // matched nothing but whose refundNo already exists on the order.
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
            // createBy defaults to -1 when absent, and updateBy is always -1.
            customerRefundOrder.setCreateBy(params.getCreateBy() == null ? -1L : params.getCreateBy().longValue());
            customerRefundOrder.setUpdateBy(-1L);
            customerRefundOrder.setRefundWay(params.getRefundWay());
            customerRefundOrderMapper.insert(customerRefundOrder);
        } else {
            // An update takes serial number, status, fail reason, amount, type, refund time and
            // way from the request. refundNo, reason, remark, approval status and oid keep their
            // stored values.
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

        // For TRANSFER refunds, an existing transfer record gets the refund serial number as
        // transferNo. None is created here.
        if (customerRefundOrder.getRefundType() != null
                && customerRefundOrder.getRefundType().intValue() == RefundTypeEnum.TRANSFER.getValue()) {
            RefundTransferRecord transferRecord = refundTransferRecordMapper.queryTransferRecord(
                    customerRefundOrder.getBizId(),
                    customerRefundOrder.getNum());
            if (transferRecord != null) {
                //更新
                transferRecord.setTransferNo(params.getRefundSerialNo());
                refundTransferRecordMapper.updateById(transferRecord);
            }
        }
        // Runs each time a call carries REFUNDED status, not only when the refund first reaches
        // it.
        if (params.getRefundStatus() != null
                && params.getRefundStatus().intValue() == RefundStatusEnum.REFUNDED.getValue()) {
            updateRefundAmount(customerOrder, params);
            // The tuition row is dated by the refund's refundTime, which this call has just
            // stored.
            addSaveRefundTuitionReport(customerRefundOrder, customerOrder);

            // Only an order that holds a stored contract request gets the refund contract.
            if (StringUtils.isNotBlank(customerOrder.getYyRevenueContractReq())) {
                try {
                    // The refund document is numbered by the order's refund count: the order
                    // number plus "-T" plus the count. Example: a count of 2 on order A1 gives
                    // "A1-T2".
                    int refundCount = customerRefundOrderMapper.queryRefundCountByOrderNo(customerOrder.getBizId(),
                            customerOrder.getOrderNo());
                    RevenueContractReq revenueContractReq = JacksonUtil.str2Obj(customerOrder.getYyRevenueContractReq(),
                            RevenueContractReq.class);
                    revenueContractReq.getData().setCode(customerOrder.getOrderNo() + "-T" + refundCount);
                    // Negative net amount. Example: refundAmount 450,000 is sent as -45.00.
                    BigDecimal orimnyNotax =
                            BigDecimal.valueOf(-customerRefundOrder.getRefundAmount(), 4).setScale(2,
                                    RoundingMode.HALF_UP);
                    revenueContractReq.getData().setOrimnyNotax(orimnyNotax);
                    RevenueContractResp revenueContractResp = yongYouService.revenueContractSave(revenueContractReq);
                    // Only success marks the refund synced. Otherwise syncOrder2Yy sends it again
                    // on its next run.
                    if (revenueContractResp != null && revenueContractResp.getCode().equals("200")) {
                        customerRefundOrderMapper.updateSyncYyStatusById(customerRefundOrder.getId(),
                                NumberUtils.INTEGER_ONE);
                    }


                } catch (IOException e) {
                    // A broken stored request fails the call after the refund row and its tuition
                    // row were already written.
                    throw new RuntimeException(e);
                }
            }

            // The reversal reuses the collection request stored on the order's pay records, the
            // one selectCollectionSaveReqByOrderNo returns, with every line set to the negative
            // refund amount. It is sent whether or not the refund contract succeeded, and its
            // outcome is not stored.
            Long refundAmount = customerRefundOrder.getRefundAmount();
            // 直接在这里处理用友
            String yyCollectionSaveReq = customerOrderPayRecordMapper
                    .selectCollectionSaveReqByOrderNo(customerOrder.getBizId(), customerOrder.getOrderNo());
            if (StringUtils.isNotBlank(yyCollectionSaveReq)) {
                try {
                    CollectionSaveReq collectionSaveReq = JacksonUtil.str2Obj(yyCollectionSaveReq,
                            CollectionSaveReq.class);
                    collectionSaveReq.getData().getBodyItem().forEach(item -> {
                        item.setOriTaxIncludedAmount(BigDecimal.valueOf(-refundAmount, 4).setScale(2,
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
     * Rebuilds the order's refundAmount as the sum of its refund rows, skipping null amounts, then
     * sets the status by comparing that sum with the stored paidAmount. Example: paid 1,000,000
     * and refunds of 200,000 and 300,000 give 500,000 and PARTIAL_REFUND; refunds totalling
     * 1,000,000 or more give REFUNDED.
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
        // nothing refunded (the last refund row was deleted) leaves the order paid; less refunded
        // than paid means only part of the order was refunded
        if (refundAmount == 0) {
            update.setStatus(PayOrderStatusEnum.PAID.getValue());
        } else if (refundAmount < customerOrder.getPaidAmount()) {
            update.setStatus(PayOrderStatusEnum.PARTIAL_REFUND.getValue());
        } else {
            update.setStatus(PayOrderStatusEnum.REFUNDED.getValue());
        }
        // Partial update of refundAmount and status only.
        customerOrderMapper.updateById(update);
        sendOrderMsg2Kafka(customerOrder, params.getOrderNo(), update, 0);
    }

    /**
     * Sends an order message after a paid or refunded total changed. Nothing is sent for
     * TRADE_ORDER orders, for orders without a customer number, or when the customer has no known
     * mobile. A null leadsIsNew is sent as 0.
     */
    private void sendOrderMsg2Kafka(CustomerOrder customerOrder,
                                    String orderNo,
                                    CustomerOrder updatedOrder,
                                    Integer leadsIsNew) {
        List<String> skuGoods = Lists.newArrayList();
        // The order-level skuName comes first, followed by the names of its undeleted SKU rows, so
        // one name can appear twice.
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
        if (!customerOrder.getSource().equals(OrderSource.TRADE_ORDER.getValue())
                && StringUtils.isNotBlank(customerOrder.getCustomerNum())) {
            // The mobile is looked up for the order's customer number only; the message is built
            // only when that lookup returns a non-blank mobile.
            Map<String, String> mobileByCustomerNums = customerNumService.getMobileByCustomerNums(
                    customerOrder.getBizId(),
                    Lists.newArrayList(customerOrder.getCustomerNum()));
            if (mobileByCustomerNums.containsKey(customerOrder.getCustomerNum()) && StringUtils.isNotBlank(mobileByCustomerNums.get(customerOrder.getCustomerNum()))) {
                // Mutates the caller's order: its paid amount is replaced by the one from
                // updatedOrder before the message is built.
                customerOrder.setPaidAmount(updatedOrder.getPaidAmount());
                OrderMsgDto msgDto = buildOrderMsg(customerOrder,
                        mobileByCustomerNums.get(customerOrder.getCustomerNum()), null);
                msgDto.setSkuNames(skuGoods);
                msgDto.setNewLeads(Objects.isNull(leadsIsNew) ? 0 : leadsIsNew);
                log.info("send order msg to kafka crm refresh leads msgDto: {}", msgDto);
                kafkaTemplate.send(topic, customerOrder.getOrderNo(), JacksonUtil.obj2Str(msgDto));
            }
        }
    }

    /**
     * Pages the orders of a customer together with all numbers tied to it. Each order comes back
     * with comma-joined SKU names and numbers, amounts, refund info and the channel descriptions
     * of its pay records. Returns null when the customer has no tied numbers or the page has no
     * orders. The request's PageDto is filled with the total and page size and returned.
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
        // isSystemAdmin and excludeBizIds go to the mapper unchanged. The count below uses the
        // same filters, so total and page agree.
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
        // Refunds and SKU rows for the whole page are fetched once and grouped by order number.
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
            // SKU rows replace the order's own SKU columns when present. Names and numbers are
            // joined with commas after blanks are dropped. Example: rows "Math", "" and "English"
            // give "Math,English".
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
            // The refund time shown is that of the first refund in the mapper's result order.
            if (CollectionUtils.isNotEmpty(customerRefundOrders)) {
                infoResp.setRefundTime(customerRefundOrders.get(0).getRefundTime());
            }
            infoResp.setRefundStatus(order.getRefundStatus());
            if (order.getRefundStatus() != null) {
                RefundStatusEnum refundStatusEnum = RefundStatusEnum.get(order.getRefundStatus());
                infoResp.setRefundStatusDesc(refundStatusEnum == null ? null : refundStatusEnum.getDesc());
            }
            infoResp.setCreateBy(order.getCreateBy());
            infoResp.setUserId(order.getUserId());
            // Each order scans the page's pay-record list for its own records.
            List<CustomerOrderPayRecord> recordList =
                    payRecordList.stream().filter(payRecord -> payRecord.getOrderNo().equals(order.getOrderNo()))
                            .collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(recordList)) {
                List<String> payTypeList = Lists.newArrayList();
                recordList.forEach(payRecord -> {
                    // A channel type with no PayChannelType entry is left out, so the list can be
                    // shorter than the order's record count.
                    String payType = Optional.ofNullable(payRecord.getChannelType())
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
     * Returns one entry per owner userId that queryCustomerOrderListByNum finds for the customer
     * and all its tied numbers. The customer must exist; null comes back when no tied numbers are
     * found.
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
        userIdList.forEach(userId -> {
            CustomerOrderWeworkInfoResp resp = new CustomerOrderWeworkInfoResp();
            resp.setUserId(userId);
            respList.add(resp);
        });
        return respList;
    }

    /**
     * Counts orders for the request's filters and copies each statistic row into an
     * OrderTotalResp; an empty result gives an empty list.
     */
    public List<OrderTotalResp> orderCountList(QueryOrderListReq params){
        log.info("order list params: {}", params);
        Preconditions.checkArgument(params.getBizId() != null, "bizId不能为空");
        Long bizId = params.getBizId();
        // The mapper's queries read bizId from BizTableContext; it is cleared on both return
        // paths.
        BizTableContext.putBizId(bizId);
        QueryOrderDto queryParams = BeanUtil.convert(params, QueryOrderDto.class);
        queryByNameOrMobile(queryParams);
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
     * Splits the free-text nameOrMobile filter. A trimmed value that MobileUtils accepts as a
     * phone becomes customerMobile; anything else becomes customerName. A blank value becomes null
     * so the mapper sees no filter.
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

    /**
     * Counts orders and distinct customers and sums paidAmount for the filters. A status filter is
     * also turned into each platform's status values; unlike orderList, no scrmStatus is set.
     */
    @Override
    public OrderTotalResp orderTotal(QueryOrderListReq params) {
        OrderTotalResp resp = new OrderTotalResp();
        log.info("order list params: {}", params);
        Preconditions.checkArgument(params.getBizId() != null, "bizId不能为空");
        Long bizId = params.getBizId();
        BizTableContext.putBizId(bizId);
        QueryOrderDto queryParams = BeanUtil.convert(params, QueryOrderDto.class);
        if (queryParams.getStatus() != null) {
            queryParams.setYzStatus(YzOrderStatusEnum.getYzOrderStatus(queryParams.getStatus()));
            queryParams.setTaoBaoStatus(TaoBaoOrderStatusEnum.getTaoBaoOrderStatus(queryParams.getStatus()));
            queryParams.setDouStatus(DouOrderStatusEnum.getDouOrderStatus(queryParams.getStatus()));
        }
        queryByNameOrMobile(queryParams);
        int total = customerOrderMapper.queryOrderCount(queryParams);
        int customerTotal = customerOrderMapper.queryCustomerCount(queryParams);
        Long paidTotal = customerOrderMapper.queryOrderPaidAmount(queryParams);
        resp.setOrderTotal(total);
        resp.setCustomerTotal(customerTotal);
        resp.setPaidTotal(paidTotal);
        BizTableContext.clear();
        return resp;
    }

    /**
     * Lists orders for the filters, orderNos required. Each is mapped to a short response with
     * numbers, people and amounts, without joins, paging count or BizTableContext.
     */
    public List<OrderListResp> pureQueryOrderList(QueryOrderListReq params) {
        Preconditions.checkArgument(params.getBizId() != null, "bizId不能为空");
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
     * Returns order counts keyed by owner userId for the filters; userIds must be non-empty.
     */
    public OrderTotalResp orderCountGroupByUser(QueryOrderListReq params) {
        Preconditions.checkArgument(params.getBizId() != null, "bizId不能为空");
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(params.getUserIds()), "user id 不能为空");
        QueryOrderDto queryParams = BeanUtil.convert(params, QueryOrderDto.class);
        Long bizId = params.getBizId();
        BizTableContext.putBizId(bizId);
        queryByNameOrMobile(queryParams);
        Map<Long, Integer> userOrderCounts = customerOrderMapper.queryOrderCountGroupByUserId(queryParams);
        OrderTotalResp resp = new OrderTotalResp();
        resp.setUserOrderCount(userOrderCounts);
        BizTableContext.clear();
        return resp;
    }

    /**
     * Main order list. The filters are translated and, only when a PageDto is given, counted. The
     * page of orders is read once; SKU, pay, refund and logistics rows for all its order numbers
     * are fetched with one query each and grouped. Department, user, channel and pay-group names
     * are resolved in batches, and then each order is mapped. StopWatch timings are logged at the
     * end.
     */
    @Override
    public PageOrderListResp orderList(QueryOrderListReq params) {
        log.info("order list params: {}", params);
        StopWatch timer = new StopWatch("orderList");
        QueryOrderDto queryParams = BeanUtil.convert(params, QueryOrderDto.class);

        queryByNameOrMobile(queryParams);

        PageDto pageDto = params.getPageDto();
        // 根据订单状态查询条件  查询不同平台的订单状态
        if (queryParams.getStatus() != null) {
            // The caller's common status is translated into each platform's own codes, so the
            // mapper can match orders stored under any platform's status values.
            queryParams.setScrmStatus(PayOrderStatusEnum.getScrmStatus(queryParams.getStatus()));
            queryParams.setYzStatus(YzOrderStatusEnum.getYzOrderStatus(queryParams.getStatus()));
            queryParams.setTaoBaoStatus(TaoBaoOrderStatusEnum.getTaoBaoOrderStatus(queryParams.getStatus()));
            queryParams.setDouStatus(DouOrderStatusEnum.getDouOrderStatus(queryParams.getStatus()));
        }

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
        // Skipped for an empty page, so no query with an empty IN list is issued.
        if (CollectionUtils.isNotEmpty(orderNoList)) {
            timer.start("orderSkuListMapperSelectList");
            QueryWrapper<OrderSkuList> queryWrapper = Wrappers.<OrderSkuList>query().in("order_no", orderNoList);
            List<OrderSkuList> skuList = orderSkuListMapper.selectList(queryWrapper);
            timer.stop();
            // groupingBy keeps the query's row order inside each order's list, which the choice
            // of each order's first pay record in the loop below depends on.
            orderNoSkuNameMap = skuList.stream().
                    collect(Collectors.groupingBy(OrderSkuList::getOrderNo, Collectors.mapping(OrderSkuList::getSkuName, Collectors.toList())));
            orderNoSkuMap = skuList.stream().
                    collect(Collectors.groupingBy(OrderSkuList::getOrderNo, Collectors.mapping(Function.identity(), Collectors.toList())));
            timer.start("customerOrderPayRecordMapperSelectList");
            QueryWrapper<CustomerOrderPayRecord> orderPayRecordQueryWrapper = Wrappers.<CustomerOrderPayRecord>query().in("order_no", orderNoList);
            List<CustomerOrderPayRecord> payRecords = customerOrderPayRecordMapper.selectList(orderPayRecordQueryWrapper);
            timer.stop();
            // The first pay record seen per order, in query order, is kept in orderNoPayTypeMap.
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
        // null id. groupingBy throws on a null bizId, and the response loop below also unboxes
        // it, so bizId must never be null.
        Map<Long, Set<Long>> bizId2OrgIds = customerOrders.stream().filter(it -> it.getAchieveDepartId() != null).collect(Collectors.groupingBy(CustomerOrder::getBizId, Collectors.mapping(CustomerOrder::getAchieveDepartId, Collectors.toSet())));
        Map<Long, String> orgNameMap = Maps.newHashMap();
        if (MapUtils.isNotEmpty(bizId2OrgIds)) {
            timer.start("getNameByIds");
            for (Map.Entry<Long, Set<Long>> entry : bizId2OrgIds.entrySet()) {
                // One name lookup per business; the results are merged into one map keyed by
                // department id.
                Map<Long, String> bizOrgNameMap = nodeService.getNameByIds(entry.getKey(), entry.getValue());
                if (MapUtils.isNotEmpty(bizOrgNameMap)) {
                    orgNameMap.putAll(bizOrgNameMap);
                }
            }
            timer.stop();
        }
        timer.start("orderDictionaryMapperSelectOne");
        // Reads dictionary rows of all businesses, not only those of the page's orders, newest
        // first.
        List<OrderDictionary> orderDictionarys = orderDictionaryMapper.selectList(Wrappers.<OrderDictionary>query().orderByDesc("create_time"));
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
                    // Only dynamic fields that are not deleted get names, and unnamed fields are
                    // dropped from extendFiled below, so values of deleted fields are not shown.
                    Map<String, String> keyNames = fieldDtos.stream().filter(it -> it.getIsDeleted() == 0).collect(Collectors.toMap(DynamicFieldDto::getKey, DynamicFieldDto::getName));
                    bizId2KeyNames.put(bizId, keyNames);
                } catch (IOException e) {
                    log.error("error: ", e);
                }
            }
            // Source names start with "scrm" and every OrderSource value, then the business's own
            // sources override them by key.
            Map<String, String> sourceMap = Maps.newHashMap();
            // 系统录入
            sourceMap.put("scrm", "scrm");
            for (OrderSource orderSource : OrderSource.values()) {
                sourceMap.put(orderSource.getValue(), orderSource.getDesc());
            }
            if (StringUtils.isNotBlank(orderDictionary.getSources())) {
                try {
                    List<DynamicFieldDto> fieldDtos = JacksonUtil.str2List(orderDictionary.getSources(), DynamicFieldDto.class);
                    sourceMap.putAll(fieldDtos.stream().collect(Collectors.toMap(DynamicFieldDto::getKey, DynamicFieldDto::getName)));
                } catch (IOException e) {
                    log.error("error: ", e);
                }
            }
            bizId2SourceMap.put(bizId, sourceMap);
        }
        Set<Long> userIdSet = Sets.newHashSet();
        Set<String> channelNums = Sets.newHashSet();
        // Pay-group keys are collected per business, because the pay-config service is queried per
        // corpId.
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
        // Owners, creators and consultants of the whole page are resolved in one name call.
        if (CollectionUtils.isNotEmpty(userIdSet)) {
            timer.start("getNameByIds");
            userNameMap = scrmUserService.getNameByIds(userIdSet);
            timer.stop();
        }
        // This stays null when no order has a channel number. The loop below checks it before
        // use.
        Map<String, String> channalNum2NameMap = null;
        if (CollectionUtils.isNotEmpty(channelNums)) {
            timer.start("getNameByNums");
            channalNum2NameMap = scrmChannelService.queryChannelNamesByNums(channelNums);
            timer.stop();
        }
        // 获取支付分组名称
        Map<String, String> payGroupKey2NameMap = null;
        // Left null when no order has a pay-group key; the loop checks it before use.
        if (MapUtils.isNotEmpty(bizId2PayGroupKeys)) {
            payGroupKey2NameMap = Maps.newHashMap();
            timer.start("scrmBizService.getById");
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
                // One pay-config query per business, with the business's corpId and its keys; the
                // names from all businesses are merged into one map.
                PayConfigGroupDtoResp payConfigGroupDtoResp = scrmPayConfigService.queryConfigGroup(payConfigGroupQuery);
                if (payConfigGroupDtoResp != null && CollectionUtils.isNotEmpty(payConfigGroupDtoResp.getList())) {
                    payGroupKey2NameMap.putAll(payConfigGroupDtoResp.getList().stream().collect(Collectors.toMap(PayConfigGroupDto::getGroupKey, PayConfigGroupDto::getGroupName)));
                }
            }
            timer.stop();
        }
        timer.start("loop");
        List<OrderListResp> list = Lists.newArrayList();
        // Maps each order of the page, in the mapper's order, using only the maps built above; no
        // further queries are made in this loop.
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
            // Only a positive schoolId is exposed as netSchoolId.
            if (Objects.nonNull(customerOrder.getSchoolId()) && customerOrder.getSchoolId() > 0) {
                order.setNetSchoolId(customerOrder.getSchoolId());
            }
            order.setIsNetSchoolOrder(customerOrder.getIsNetSchoolOrder());
            order.setId(customerOrder.getNum());
            order.setOrderNo(customerOrder.getOrderNo());
            order.setOrderTime(customerOrder.getOrderTime());
            order.setSource(customerOrder.getSource());
            // The source map is only built for bizIds found in the dictionary; a bizId without one
            // gets no description.
            order.setSourceDesc(bizId2SourceMap.getOrDefault(bizId, Collections.emptyMap()).get(customerOrder.getSource()));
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
            // columns. skuNames gets the same fallback further down.
            if (CollectionUtils.isEmpty(order.getSkuList()) && StringUtils.isNotBlank(customerOrder.getSkuName())) {
                OrderSkuResp orderSkuResp = new OrderSkuResp();
                orderSkuResp.setSkuName(customerOrder.getSkuName());
                orderSkuResp.setSkuNo(customerOrder.getSkuNo());
                orderSkuResp.setSkuImgUrl(customerOrder.getSkuImgUrl());
                order.setSkuList(Lists.newArrayList(orderSkuResp));
            }
            // Null amounts are shown as 0.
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
                        // The channel and status descriptions are set only when the enum lookups
                        // find the value.
                        orderPayRecordResp.setTypeDesc(PayChannelType.get(orderPayRecordResp.getChannelType()).getDesc());
                    }
                    if (orderPayRecordResp.getPayStatus() != null && PayStatusEnum.get(orderPayRecordResp.getPayStatus()) != null) {
                        orderPayRecordResp.setPayStatusDesc(PayStatusEnum.get(orderPayRecordResp.getPayStatus()).getDesc());
                    }
                    String paymentVoucherUrl = customerOrderPayRecord.getPaymentVoucherUrl();
                    if (StringUtils.isNotBlank(paymentVoucherUrl)) {
                        // Stored voucher URLs are split on commas back into a list.
                        List<String> vocherList = Arrays.asList(paymentVoucherUrl.split(","));
                        orderPayRecordResp.setPaymentVoucherUrlList(vocherList);
                    }
                    orderPayRecordResps.add(orderPayRecordResp);
                });
                order.setPayRecordList(orderPayRecordResps);
                // The first pay record in query order supplies the order's channel type, its
                // description and payNo.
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
                // Stored statuses are platform-specific. deWrapperByPlatform maps them to the
                // common OrderStatusEnum, and both value and description are replaced. An unmapped
                // status keeps its raw value and gets no description.
                PlatformEnum platformEnum = Optional.ofNullable(customerOrder.getPlatformType())
                        .map(item -> PlatformEnum.get(item)).orElse(null);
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
            // Name maps return null for unknown ids, which leaves the response field null.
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
            // Refunds are mapped one by one, and status and type get descriptions when their enums
            // know the value.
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
                        // A known refund type shows its enum description; otherwise the free-text
                        // refundWay stands in as the description.
                        refundOrderListResp.setRefundTypeDesc(RefundTypeEnum.get(refundOrderListResp.getRefundType()).getDesc());
                    } else {
                        refundOrderListResp.setRefundTypeDesc(refundOrder.getRefundWay());
                    }
                    refundOrderListResps.add(refundOrderListResp);
                }
                order.setRefundOrderList(refundOrderListResps);
            }
            // A null refundAmount is shown as 0.
            order.setRefundAmount(customerOrder.getRefundAmount() == null ? 0L : customerOrder.getRefundAmount().longValue());
            // 设置扩展字段
            try {
                // Dynamic column values are parsed from JSON; a parse error is logged, and the
                // order is shown without extension fields.
                if (StringUtils.isNotBlank(customerOrder.getDynamicCol())) {
                    List<ExtendFieldResp> extendFieldRespList = JacksonUtil.str2List(customerOrder.getDynamicCol(), ExtendFieldResp.class);
                    for (ExtendFieldResp extendField : extendFieldRespList) {
                        // Names come from the order's business dictionary. Fields whose key has no
                        // name are removed next, so only keys known to the dictionary reach the
                        // response.
                        extendField.setName(bizId2KeyNames.getOrDefault(bizId, Collections.emptyMap()).get(extendField.getKey()));
                    }
                    extendFieldRespList = extendFieldRespList.stream().filter(it -> it.getName() != null).collect(Collectors.toList());
                    order.setExtendFiled(extendFieldRespList);
                }
            } catch (IOException e) {
                log.error("json parse error: ", e);
            }
            // True only for orders without a customer number whose source type allows decoding.
            order.setCanBeDecode(canBeDecode(order.getSource(), customerOrder.getCustomerNum()));
            order.setCreateBy(customerOrder.getCreateBy());
            // studentType 1 and 2 get display names; any other value gets none.
            if (Objects.nonNull(customerOrder.getStudentType())) {
                if (NumberUtils.INTEGER_ONE.equals(customerOrder.getStudentType())) {
                    order.setStudentTypeName("合作单位");
                } else if (NumberUtils.INTEGER_TWO.equals(customerOrder.getStudentType())) {
                    order.setStudentTypeName("社会生");
                }
            }
            // The channel name is set only when names were fetched and the order has a channel
            // number.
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
        resp.setPageDto(pageDto);
        return resp;
    }

    /**
     * Maps an order's own columns onto CustomerOrderInfoResp, with num as id. There are no joins,
     * so SKU data is only the order-level skuNo and skuName.
     */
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

    /**
     * Pages orders of the given customer numbers and returns null for an empty list. pageDto, when
     * given, is filled with the total and the page size and returned with the list.
     */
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

    /**
     * Same shape as queryByCustomerNum with owner, SKU name and order-time filters passed to the
     * mapper; the count uses the same filters.
     */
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

    /**
     * Returns the number of matching orders and the customer numbers that have them, from two
     * queries with the same filters.
     */
    @Override
    public CustomerAndOrderResp countCustomerAndOrder(Long bizId, Long userId,
                                                  List<String> customerNums, Long orderTimeBegin, Long orderTimeEnd) {
        log.info("count customer order bizId: {}, userId: {}, customerNums: {}, orderTimeBegin: {}, orderTimeEnd: {}",
                bizId, userId, customerNums, orderTimeBegin, orderTimeEnd);
        int orderCount = customerOrderMapper.selectOrderCount(bizId, userId, customerNums, orderTimeBegin, orderTimeEnd);
        List<String> list = customerOrderMapper.selectOrderCustomerNums(bizId, userId, customerNums, orderTimeBegin, orderTimeEnd);
        CustomerAndOrderResp resp = new CustomerAndOrderResp();
        resp.setCustomerNums(list);
        resp.setOrderCount(orderCount);
        return resp;
    }

    /**
     * Returns the mapper's map unchanged. containNullUserId becomes YES only when userIds holds
     * ADMIN_ID.
     */
    @Override
    public Map<Long, List<String>> countCustomers(Long bizId, Date startTime, Date endTime, Set<Long> userIds, Long amount) {
        log.info("count customers bizId: {}, startTime: {}, endTime: {}, userIds: {}, amount: {}", bizId, startTime, endTime, userIds, amount);
        Integer containNullUserId = YnEnum.NO.getValue();
        if (CollectionUtils.isNotEmpty(userIds) && userIds.contains(ADMIN_ID)) {
            containNullUserId = YnEnum.YES.getValue();
        }
        return customerOrderMapper.countCustomers(bizId, userIds, startTime, endTime, amount, containNullUserId);
    }

    /**
     * Turns the mapper's row maps into responses. A null count or amount becomes 0, and
     * NumberUtils also turns a non-numeric value into 0. Example: orderCount "3" and a null
     * paidAmount give 3 and 0. Every row must carry customerNum.
     */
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

    /**
     * Same conversion as sumAmountByCustomerNum, with an owner filter.
     */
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

    /**
     * Orders of one owner among the given customers, each mapped with build.
     */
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

    /**
     * Delegates to the pay-record mapper unchanged.
     */
    @Override
    public Map<Long, Long> countPayAmount(Long bizId, Date startTime, Date endTime, Set<Long> userIds, Long amount) {
        log.info("countPayAmount bizId: {}, startTime: {}, endTime: {}, userIds: {}, amount: {}", bizId,
                startTime, endTime, userIds, amount);
        return customerOrderPayRecordMapper.countPayAmount(bizId, startTime, endTime, userIds, amount);
    }

    /**
     * Validates the request, sets the null-owner flag from ADMIN_ID as countCustomers does, and
     * returns the mapper's totals per key.
     */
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

    /**
     * Requires bizId and both times. The totals come from countDiscountAmount on the pay-record
     * mapper.
     */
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

    /**
     * Manual order entry. It resolves the customer number from the mobile, writes the order
     * through addOrder, renames the customer when a name and number are present, and asks for the
     * sale state of the old and new owner to be recounted. Returns the stored order's num.
     */
    @Override
    public String addOrderManuel(OrderReq params) {
        log.info("手动新增订单参数为:{}", JSON.toJSONString(params));
        if (StringUtils.isNotBlank(params.getCustomerMobile())) {
            // A customerNum sent by the caller is replaced by the one found for the mobile, even
            // when that lookup finds none.
            String customerNum = customerNumService.getCustomerNumByMobile(params.getBizId(), params.getCustomerMobile());
            params.setCustomerNum(customerNum);
        }
        addOrder(params);
        //传入了客户姓名时，更新客户姓名
        if (StringUtils.isNotBlank(params.getCustomerName()) && StringUtils.isNotBlank(params.getCustomerNum())) {
            // Rename happens after addOrder, using the corpId that addOrderDymamic wrote into
            // params for a new order.
            ModMobileReq modMobileReq = new ModMobileReq();
            modMobileReq.setCustomerNum(params.getCustomerNum());
            modMobileReq.setBizId(params.getBizId());
            modMobileReq.setName(params.getCustomerName());
            customerDetailService.updateCustomerDetail(modMobileReq, params.getCorpId());
        }
        //更新销售状态
        Set<Long> updateSaleStateUser = Sets.newHashSet();
        // Old and new owner come from addOrderDymamic; the set collapses them into one when they
        // are equal.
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

    /**
     * Undeleted orders per customer number; numbers without orders are left out.
     */
    @Override
    public Map<String, Integer> queryCustomerOrderSizeByCustomerNums(Long bizId, List<String> customerNums) {
        log.info("queryCustomerOrderSizeByCustomerNums bizId: {}, customerNums: {}", bizId, customerNums);
        // An empty list returns an empty map without a query.
        if (CollectionUtils.isEmpty(customerNums)) {
            return Maps.newHashMap();
        }
        return customerOrderMapper.queryCustomerOrderSizeByCustomerNums(bizId, customerNums);
    }

    /**
     * Validates every request before writing any, so one invalid item rejects the whole batch. The
     * writes then run one by one through addOrderManuel without a shared transaction, and the nums
     * come back in input order.
     */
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

    /**
     * Logically deletes a manual order and its pay records in one transaction, asks for the
     * owner's sale state to be recounted, removes the order's PAYMENT tuition rows and, if a
     * contract request is stored, sends a reversing contract. A missing or non-manual order is
     * rejected with BusinessException.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delOrder(OrderReq params) {
        Preconditions.checkArgument(params != null, "params is null");
        Preconditions.checkArgument(params.getOrderNo() != null, "orderNo is null");
        // Found by order number alone, across businesses.
        CustomerOrder record = customerOrderMapper.selectOne(
                Wrappers.<CustomerOrder>query().eq("order_no", params.getOrderNo()).eq("is_deleted", 0));
        if (Objects.isNull(record)) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "通过订单号：" + params.getOrderNo() + "没有找到订单信息");
        }
        // Only MANUAL entries may be deleted.
        if (!Objects.equals(record.getEntryMethod(), OrderEntryMethodEnum.MANUAL.getValue())) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "删除的订单不是手动录入不能删除");
        }
        //删除订单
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
            RevenueContractReq revenueContractReq = JacksonUtil.str2Obj(
                    record.getYyRevenueContractReq(), RevenueContractReq.class);
            // The reversal is coded as the order number plus "-S" and carries the negated net
            // amount. Example: order 1,000,000 with discount 100,000 sends -90.00.
            revenueContractReq.getData().setCode(record.getOrderNo() + "-S");
            long discountAmount = record.getDiscountAmount() != null ? record.getDiscountAmount() : 0L;
            long orderAmount = record.getOrderAmount() != null ? record.getOrderAmount() : 0L;
            BigDecimal orimnyNotax = BigDecimal.valueOf(
                    -(orderAmount - discountAmount), 4).setScale(2, RoundingMode.HALF_UP);
            revenueContractReq.getData().setOrimnyNotax(orimnyNotax);
            yongYouService.revenueContractSave(revenueContractReq);
        } catch (IOException e) {
            // Wrapped as RuntimeException, which rolls back the logical deletes under rollbackFor
            // = Exception.
            throw new RuntimeException(e);
        }
    }

    /**
     * True when an undeleted order with this number exists in any business.
     */
    @Override
    public Boolean checkOrderExist(String orderNo) {
        log.info("add customer order, biId={};orderNo:{}", orderNo);
        Preconditions.checkArgument(StringUtils.isNotBlank(orderNo), "orderNo is null");
        CustomerOrder record = customerOrderMapper.selectOne(
                Wrappers.<CustomerOrder>query().eq("order_no", orderNo).eq("is_deleted", 0));
        return Objects.nonNull(record) ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * Reassigns owner and department of the listed orders in one mapper call. With both null it
     * returns without writing.
     */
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

    /**
     * Sets the customer number of one order; all three arguments must be non-blank.
     */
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

    /**
     * Finds customer numbers of paid orders that match owners, SKU numbers and order numbers. SKU
     * numbers are first turned into order numbers and intersected with any given order numbers; an
     * empty result at any step returns an empty list.
     */
    @Override
    public List<String> queryCustomerNumsByOrder(OrderQueryReq req) {
        Long bizId = req.getBizId();
        Collection<Long> orderUserIds = req.getOrderUserIds() == null ? Lists.newArrayList() : req.getOrderUserIds();
        Collection<String> skuNos = req.getSkuNos() == null ? Lists.newArrayList() : req.getSkuNos();
        Collection<String> orderNos = req.getOrderNos() == null ? Lists.newArrayList() : req.getOrderNos();

        log.info("queryCustomerNumsByOrder: bizId:{}, userIds:{}, skuNos:{}, orderNos:{}",
                bizId, orderUserIds, skuNos, orderNos);
        Preconditions.checkArgument(bizId != null, "商户Id不能为空");
        if (CollectionUtils.isEmpty(orderUserIds) && CollectionUtils.isEmpty(skuNos) &&
                CollectionUtils.isEmpty(orderNos)) {
            return Lists.newArrayList();
        }

        // A SKU filter that matches no orders ends the search, even when owners were given.
        if (CollectionUtils.isNotEmpty(skuNos)) {
            List<String> orderNosByProduct = orderSkuListMapper.queryOrderNoBySkuNo(bizId, skuNos);
            if (CollectionUtils.isEmpty(orderNosByProduct)) {
                return Lists.newArrayList();
            } else {
                if (CollectionUtils.isNotEmpty(orderNos)) {
                    // intersection returns a new collection. Example: orders {A, B, C} and SKU
                    // orders {B, C, D} leave {B, C}.
                    orderNos = CollectionUtils.intersection(orderNos, orderNosByProduct);
                    if (CollectionUtils.isEmpty(orderNos)) {
                        return Lists.newArrayList();
                    }
                } else {
                    orderNos.addAll(orderNosByProduct);
                }
            }
        }
        log.info("queryCustomerNumsByOrder: bizId:{}, userIds:{}, orderNos:{}", bizId, orderUserIds, orderNos);
        // Owners alone are enough to query when no order numbers remain.
        if (CollectionUtils.isEmpty(orderNos) && CollectionUtils.isEmpty(orderUserIds)) {
            return Lists.newArrayList();
        }

        QueryOrderDto queryOrderDto = new QueryOrderDto();
        queryOrderDto.setBizId(bizId);
        queryOrderDto.setOrderNos(orderNos);
        if (CollectionUtils.isNotEmpty(orderUserIds)) {
            queryOrderDto.setUserIds(Lists.newArrayList(orderUserIds));
        }
        // HAD_PAY, WAIT_DELIVERY and SUCCESSED count as paid, and each platform's paid statuses
        // are added below.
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
     * Detail view of one order by num. It reads the order, its pay records, SKU rows, refunds and
     * logistics, the customer's mobiles and name, department and user names, and the business's
     * dictionary, and maps them much as orderList does. Returns null when no undeleted order has
     * that num.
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

        // Pay records are matched by order number only.
        List<CustomerOrderPayRecord> payRecords = customerOrderPayRecordMapper.selectList(Wrappers.<CustomerOrderPayRecord>query()
                .eq("order_no", customerOrder.getOrderNo()));


        Set<String> customerNums = Sets.newHashSet(customerOrder.getCustomerNum());

        // 获取客户手机号
        BizTableContext.putBizId(customerOrder.getBizId());
        // BizTableContext carries the order's bizId for the lookups below and is cleared before
        // returning. All mobiles of the customer are joined with commas.
        List<String> userMobileByNum = customerService.getUserMobileByNum(customerOrder.getBizId(), customerOrder.getCustomerNum());
        String multiMobile = String.join(",", userMobileByNum);

        // 查询所有头客户手机号
        Map<String, String> customerNumMobileMap = customerMapper.selectMobileByNums(customerOrder.getBizId(),
                customerNums);
        // 查询所有子客户手机号
        List<Customer> customerList = customerMapper.selectMobileByMainNums(customerOrder.getBizId(), customerNums);
        for (Customer customer : customerList) {
            customerNumMobileMap.put(customer.getMainNum(), customer.getId1());
        }

        // 查询客户姓名
        Map<String, String> customerNameMap =
                this.customerDetailMapper.queryCustomerNameMap(customerOrder.getBizId(), customerNums);

        // 查询所属部门
        Long achieveDepartId = customerOrder.getAchieveDepartId();
        Map<Long, String> orgNameMap = Maps.newHashMap();
        if (Objects.nonNull(achieveDepartId)) {
            orgNameMap.putAll(nodeService.getNameByIds(customerOrder.getBizId(), Sets.newHashSet(achieveDepartId)));
        }

        // 获取订单动态字段名称
        OrderDictionary orderDictionary =
                orderDictionaryMapper.selectOne(Wrappers.<OrderDictionary>query().eq("biz_id", customerOrder.getBizId()).orderByDesc("create_time"));
        // Unlike orderList, deleted dynamic fields keep their names, unnamed fields stay in the
        // response, and no built-in source names are added.
        Map<String, String> keyNames = Maps.newHashMap();
        Map<String, String> sourceMap = Maps.newHashMap();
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
        // The owner, the consultant and the creator are resolved in one name lookup. It is skipped
        // when none is set.
        Set<Long> userIds = Sets.newHashSet();
        // Owner, consultant and creator are resolved in one name call.
        if (Objects.nonNull(customerOrder.getUserId())) {
            userIds.add(customerOrder.getUserId());
        }
        if (Objects.nonNull(customerOrder.getConsultantId())) {
            userIds.add(customerOrder.getConsultantId());
        }
        if (Objects.nonNull(customerOrder.getCreateBy())) {
            userIds.add(customerOrder.getCreateBy());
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
                // Unlike orderList, an unknown channel type is cleared to null here.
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
                    List<String> vocherList = Arrays.asList(paymentVoucherUrl.split(","));
                    orderPayRecordResp.setPaymentVoucherUrlList(vocherList);
                }
                orderPayRecordResps.add(orderPayRecordResp);
            });

            order.setPayRecordList(orderPayRecordResps);
        }
        List<CustomerRefundOrder> refundOrderList = customerRefundOrderMapper.getByOrderNo(customerOrder.getBizId(),
                customerOrder.getOrderNo());
        if (CollectionUtils.isNotEmpty(refundOrderList)) {
            // 针对每项进行赋值
            List<RefundOrderListResp> refundOrderListResps = Lists.newArrayList();
            for (CustomerRefundOrder refundOrder : refundOrderList) {
                RefundOrderListResp refundOrderListResp = new RefundOrderListResp();
                BeanUtils.copyProperties(refundOrder, refundOrderListResp);
                Integer status = refundOrder.getStatus();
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

        order.setId(customerOrder.getNum());
        order.setOrderNo(customerOrder.getOrderNo());
        order.setOrderTime(customerOrder.getOrderTime());
        order.setSource(customerOrder.getSource());
        order.setSourceDesc(sourceMap.get(customerOrder.getSource()));
        // When there are no SKU rows, the order's own skuName is used, even when it is blank.
        order.setSkuNames(skuList.stream().map(OrderSkuList::getSkuName).collect(Collectors.toList()));
        if (CollectionUtils.isEmpty(order.getSkuNames())) {
            order.setSkuNames(Lists.newArrayList(customerOrder.getSkuName()));
        }
        order.setOrderAmount(customerOrder.getOrderAmount() == null ? 0L : customerOrder.getOrderAmount().longValue());
        order.setDiscountAmount(customerOrder.getDiscountAmount() == null ? 0L :
                customerOrder.getDiscountAmount().longValue());
        order.setPaidAmount(customerOrder.getPaidAmount() == null ? 0L : customerOrder.getPaidAmount().longValue());
        order.setDeliveryAddress(customerOrder.getDeliveryAddress());
        order.setReceiveName(customerOrder.getReceiveName());
        order.setReceiveTel(customerOrder.getReceiveTel());
        order.setPromoterId(customerOrder.getPromoterId());
        order.setStatus(customerOrder.getStatus());
        // Unlike orderList, status stays the stored platform value and orderStatus repeats it;
        // only statusDesc is translated.
        order.setOrderStatus(order.getStatus());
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
        // userId is only exposed when the owner's name resolved.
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
        BizTableContext.clear();
        return order;
    }

    /**
     * Per customer number, sums order count and paid and refunded amounts and finds the latest
     * order. Returns null for a null bizId or an empty list.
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

    /**
     * Builds one response per requested customer number that has statistic rows, in the order of
     * customerNums. Rows of the same number are summed, skipping null fields. The latest order is
     * the row with the greatest lastOrderTime. A number with statistics but no latest-order row
     * gets no response.
     */
    private List<OrderStatisticsResp> buildOrderStatisticsResp(List<OrderStatisticResp> statisticResps
            , List<OrderStatisticResp> customerLatestOrderInfo, Collection<String> customerNums) {
        Map<String, List<OrderStatisticResp>> orderStatistics = statisticResps.stream().filter(item -> StringUtils.isNotBlank(item.getCustomerNum())).collect(Collectors.groupingBy(OrderStatisticResp::getCustomerNum));
        Map<String, List<OrderStatisticResp>> customerLatestOrderStatistics = customerLatestOrderInfo.stream().filter(item -> StringUtils.isNotBlank(item.getCustomerNum())).collect(Collectors.groupingBy(OrderStatisticResp::getCustomerNum));
        List<OrderStatisticsResp> responses = new ArrayList<>();
        Map<String, Integer> customerNumsOrderTotal = Maps.newHashMap();
        Map<String, Long> customerNumsPaidAmount = Maps.newHashMap();
        Map<String, Long> customerNumsRefundAmount = Maps.newHashMap();
        Map<String, Date> customerNumsLatestOrderTime = Maps.newHashMap();
        Map<String, String> customerNumsLatestOrderNo = Maps.newHashMap();
        for (String customerNum : customerNums) {
            List<OrderStatisticResp> orderStatisticResps = orderStatistics.get(customerNum);
            if (CollectionUtils.isEmpty(orderStatisticResps)) {
                continue;
            }
            final Integer countOrDefault = customerNumsOrderTotal.getOrDefault(customerNum, 0);
            int orderTotal = orderStatisticResps.stream().filter(item -> Objects.nonNull(item.getOrderTotal())).mapToInt(item -> item.getOrderTotal()).sum();
            customerNumsOrderTotal.put(customerNum, countOrDefault + orderTotal);


            final Long paidAmountOrDefault = customerNumsPaidAmount.getOrDefault(customerNum, 0L);
            long paidAmount = orderStatisticResps.stream().filter(item -> Objects.nonNull(item.getTotalPaidAmount())).mapToLong((item) -> item.getTotalPaidAmount()).sum();
            customerNumsPaidAmount.put(customerNum, paidAmount + paidAmountOrDefault);


            final Long refundAmountOrDefault = customerNumsRefundAmount.getOrDefault(customerNum, 0L);
            long refundAmount = orderStatisticResps.stream().filter(item -> Objects.nonNull(item.getTotalRefundAmount())).mapToLong((item) -> item.getTotalRefundAmount()).sum();
            customerNumsRefundAmount.put(customerNum, refundAmount + refundAmountOrDefault);

            List<OrderStatisticResp> latestOrderInfo = customerLatestOrderStatistics.get(customerNum);
            if (CollectionUtils.isEmpty(latestOrderInfo)) {
                continue;
            }
            {
                final Date latestOrderTime = customerNumsLatestOrderTime.getOrDefault(customerNum, null);
                // Example: rows with lastOrderTime t1 and a later t2 pick the t2 row and its
                // lastOrderNo.
                OrderStatisticResp latestRespInfo = latestOrderInfo.stream().max(Comparator.comparing(OrderStatisticResp::getLastOrderTime)).orElse(null);
                if (Objects.nonNull(latestRespInfo)) {
                    if (Objects.nonNull(latestOrderTime) && latestRespInfo.getLastOrderTime().before(latestOrderTime)) {
                        continue;
                    }
                    customerNumsLatestOrderTime.put(customerNum, latestRespInfo.getLastOrderTime());
                    customerNumsLatestOrderNo.put(customerNum, latestRespInfo.getLastOrderNo());
                }
            }
            OrderStatisticsResp resp = new OrderStatisticsResp();
            resp.setCustomerNum(customerNum);
            resp.setOrderCount(customerNumsOrderTotal.getOrDefault(customerNum, 0));
            resp.setTotalRefundAmount(customerNumsRefundAmount.getOrDefault(customerNum, 0L));
            resp.setTotalPaidAmount(customerNumsPaidAmount.getOrDefault(customerNum, 0L));
            resp.setLastOrderNo(customerNumsLatestOrderNo.get(customerNum));
            resp.setLastOrderTime(customerNumsLatestOrderTime.get(customerNum));
            responses.add(resp);
        }
        log.info("获取手机号对应的订单信息:{}", JSON.toJSONString(responses));
        return responses;
    }

    /**
     * Same statistics per mobile. Each mobile's customer numbers are resolved first, and totals
     * and latest order are gathered over all of them. Every mobile that has customer numbers gets
     * a response, with zero totals when none of them has orders.
     */
    @Override
    public List<OrderStatisticsResp> queryByMobile(Long bizId, Collection<String> mobiles) {
        if (CollectionUtils.isEmpty(mobiles) || Objects.isNull(bizId)) {
            log.error("查询手机号对应的订单数据 参数异常:biz{}; mobiles:{}", bizId, mobiles);
            return null;
        }
        Map<String, List<String>> customerNumsByMobile = customerMapper.batchGetCustomerNumByMobile(bizId, mobiles);
        Set<String> allCustomerNums = customerNumsByMobile.values().stream().flatMap(item -> item.stream()).collect(Collectors.toSet());
        //统计订单信息
        List<OrderStatisticResp> statisticResps = customerOrderMapper.queryOrderInfoByCustomerNum(bizId, allCustomerNums);
        List<OrderStatisticResp> customerLatestOrderInfo = customerOrderMapper.queryLatestOrderInfo(bizId, allCustomerNums);
        {
            Map<String, List<OrderStatisticResp>> orderStatistics = statisticResps.stream().filter(item -> StringUtils.isNotBlank(item.getCustomerNum())).collect(Collectors.groupingBy(OrderStatisticResp::getCustomerNum));
            Map<String, List<OrderStatisticResp>> customerLatestOrderStatistics = customerLatestOrderInfo.stream().filter(item -> StringUtils.isNotBlank(item.getCustomerNum())).collect(Collectors.groupingBy(OrderStatisticResp::getCustomerNum));
            Set<String> hasCustomerMobiles = customerNumsByMobile.keySet();
            List<OrderStatisticsResp> responses = new ArrayList<>();
            Map<String, Integer> mobileOrderTotal = Maps.newHashMap();
            Map<String, Long> mobilePaidAmount = Maps.newHashMap();
            Map<String, Long> mobileRefundAmount = Maps.newHashMap();
            Map<String, Date> mobileLatestOrderTime = Maps.newHashMap();
            Map<String, String> mobileLatestOrderNo = Maps.newHashMap();
            for (String hasCustomerMobile : hasCustomerMobiles) {
                List<String> customerNums = customerNumsByMobile.get(hasCustomerMobile);
                for (String customerNum : customerNums) {
                    List<OrderStatisticResp> orderStatisticResps = orderStatistics.get(customerNum);
                    if (CollectionUtils.isEmpty(orderStatisticResps)) {
                        continue;
                    }
                    final Integer countOrDefault = mobileOrderTotal.getOrDefault(hasCustomerMobile, 0);
                    int orderTotal = orderStatisticResps.stream().filter(item -> Objects.nonNull(item.getOrderTotal())).mapToInt(item -> item.getOrderTotal()).sum();
                    mobileOrderTotal.put(hasCustomerMobile, countOrDefault + orderTotal);


                    final Long paidAmountOrDefault = mobilePaidAmount.getOrDefault(hasCustomerMobile, 0L);
                    long paidAmount = orderStatisticResps.stream().filter(item -> Objects.nonNull(item.getTotalPaidAmount())).mapToLong((item) -> item.getTotalPaidAmount()).sum();
                    mobilePaidAmount.put(hasCustomerMobile, paidAmount + paidAmountOrDefault);


                    final Long refundAmountOrDefault = mobileRefundAmount.getOrDefault(hasCustomerMobile, 0L);
                    long refundAmount = orderStatisticResps.stream().filter(item -> Objects.nonNull(item.getTotalRefundAmount())).mapToLong((item) -> item.getTotalRefundAmount()).sum();
                    mobileRefundAmount.put(hasCustomerMobile, refundAmount + refundAmountOrDefault);

                    List<OrderStatisticResp> latestOrderInfo = customerLatestOrderStatistics.get(customerNum);
                    if (CollectionUtils.isEmpty(latestOrderInfo)) {
                        continue;
                    }
                    {
                        final Date latestOrderTime = mobileLatestOrderTime.getOrDefault(hasCustomerMobile, null);
                        OrderStatisticResp latestRespInfo = latestOrderInfo.stream().max(Comparator.comparing(OrderStatisticResp::getLastOrderTime)).orElse(null);
                        if (Objects.nonNull(latestRespInfo)) {
                            if (Objects.nonNull(latestOrderTime)) {
                                // A later-visited customer's order wins a tie on time, since only
                                // a strictly earlier time is ignored.
                                if (!latestRespInfo.getLastOrderTime().before(latestOrderTime)) {
                                    mobileLatestOrderTime.put(hasCustomerMobile, latestRespInfo.getLastOrderTime());
                                    mobileLatestOrderNo.put(hasCustomerMobile, latestRespInfo.getLastOrderNo());
                                }
                            } else {
                                mobileLatestOrderTime.put(hasCustomerMobile, latestRespInfo.getLastOrderTime());
                                mobileLatestOrderNo.put(hasCustomerMobile, latestRespInfo.getLastOrderNo());
                            }
                        }
                    }
                }
                OrderStatisticsResp resp = new OrderStatisticsResp();
                resp.setMobile(hasCustomerMobile);
                resp.setOrderCount(mobileOrderTotal.getOrDefault(hasCustomerMobile, 0));
                resp.setTotalRefundAmount(mobileRefundAmount.getOrDefault(hasCustomerMobile, 0L));
                resp.setTotalPaidAmount(mobilePaidAmount.getOrDefault(hasCustomerMobile, 0L));
                resp.setLastOrderNo(mobileLatestOrderNo.get(hasCustomerMobile));
                resp.setLastOrderTime(mobileLatestOrderTime.get(hasCustomerMobile));
                responses.add(resp);
            }
            log.info("获取手机号对应的订单信息:{}", JSON.toJSONString(responses));
            return responses;
        }
    }

    /**
     * Customer numbers with orders in the time range or from the source. At least one of start,
     * end or source is required, and a mapper error is logged and gives an empty list.
     */
    @Override
    public List<String> queryAllOrderCustomers(OrderReq orderReq) {
        if (Objects.isNull(orderReq) || Objects.isNull(orderReq.getBizId())) {
            log.error("查询条件异常:{}", JSON.toJSONString(orderReq));
            return Lists.newArrayList();
        }
        if (Objects.isNull(orderReq.getOrderTimeStart()) && Objects.isNull(orderReq.getOrderTimeEnd()) && Objects.isNull(orderReq.getOrderSource())) {
            log.error("查询条件异常 必传参数未指定:{}", JSON.toJSONString(orderReq));
            return Lists.newArrayList();
        }
        QueryOrderDto queryOrderDto = new QueryOrderDto();
        queryOrderDto.setBizId(orderReq.getBizId());
        queryOrderDto.setOrderTimeStart(orderReq.getOrderTimeStart());
        queryOrderDto.setOrderTimeEnd(orderReq.getOrderTimeEnd());
        queryOrderDto.setSource(orderReq.getOrderSource());
        queryOrderDto.setCustomerNums(orderReq.getCustomerNums());
        List<String> customersNums = null;
        try {
            customersNums = customerOrderMapper.queryAllOrderCustomers(queryOrderDto);
        } catch (Exception e) {
            log.error("查询条件异常:{}", JSON.toJSONString(orderReq));
            customersNums = Lists.newArrayList();
        }
        return customersNums;
    }

    /**
     * Finds the first order, as queryFirstOrderByCustomerNums chooses it, among all numbers tied
     * to the customer. Returns its number, amount, time, SKU numbers and comma-joined SKU names,
     * or null when nothing is found.
     */
    @Override
    public CustomerOrderSimpleInfoResp queryCustomerFirstOrderSimpleInfoByCustomerNums(Long bizId, String customerNum) {
        log.info("queryCustomerFirstOrderSimpleInfoByCustomerNums,bizId:{},customerNum:{}", bizId, customerNum);
        if (bizId == null || bizId <= 0) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "bizId参数不能为空");
        }
        if (StringUtils.isBlank(customerNum)) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "customerNum参数不能为空");
        }
        List<String> customerNums = customerNumService.getCustomerNums(bizId, customerNum);
        if (CollectionUtils.isEmpty(customerNums)) {
            log.info("queryCustomerFirstOrderSimpleInfoByCustomerNums根据bizId:{},customerNum:{}未查询到customerNums", bizId, customerNum);
            return null;
        }
        final CustomerOrder customerOrder = customerOrderMapper.queryFirstOrderByCustomerNums(bizId, customerNums);
        if (customerOrder == null) {
            log.info("根据bizId:{},customerNums:{}未查询到订单", bizId, customerNums);
            return null;
        }
        List<OrderSkuList> orderSkuLists = orderSkuListMapper.selectByBizIdAndOrderNo(bizId, customerOrder.getOrderNo());
        CustomerOrderSimpleInfoResp resp = new CustomerOrderSimpleInfoResp();
        resp.setOrderNo(customerOrder.getOrderNo());
        resp.setOrderAmount(customerOrder.getOrderAmount());
        resp.setOrderTime(customerOrder.getOrderTime());
        List<String> skuNos = Lists.newArrayList();
        List<String> skuNames = Lists.newArrayList();
        for (OrderSkuList orderSkuList : orderSkuLists) {
            skuNos.add(orderSkuList.getSkuNo());
            skuNames.add(orderSkuList.getSkuName());
        }
        resp.setSkuNos(skuNos);
        resp.setSkuName(String.join(",", skuNames));
        return resp;
    }

    /**
     * Needs a bizId, customers and at least one time bound, otherwise returns an empty list; the
     * pay-status filter applies only when given. Only paidAmount, customerNum and userId are
     * filled in.
     */
    @Override
    public List<CustomerOrderInfoResp> queryOrderByTime(Long bizId, Collection<String> customerNums, Collection<PayStatusEnum> payStatusEnums, Date orderTimeBegin, Date orderTimeEnd) {
        log.info("queryOrderByTime,bizId:{},customerNums:{},payStatusEnums:{},orderTimeBegin:{},orderTimeEnd:{}", bizId, customerNums, payStatusEnums, orderTimeBegin, orderTimeEnd);
        if (bizId == null || CollectionUtils.isEmpty(customerNums) || (orderTimeBegin == null && orderTimeEnd == null)) {
            return Collections.emptyList();
        }
        final QueryOrderDto params = new QueryOrderDto();
        params.setBizId(bizId);
        params.setCustomerNums(customerNums);
        if (CollectionUtils.isNotEmpty(payStatusEnums)) {
            params.setPayStatus(payStatusEnums.stream().map(PayStatusEnum::getValue).collect(Collectors.toSet()));
        }
        params.setOrderTimeStart(orderTimeBegin);
        params.setOrderTimeEnd(orderTimeEnd);
        final List<CustomerOrder> customerOrders = customerOrderMapper.selectOrderByTime(params);
        if (CollectionUtils.isEmpty(customerOrders)) {
            return Collections.emptyList();
        }
        List<CustomerOrderInfoResp> list = new ArrayList<>();
        for (CustomerOrder customerOrder : customerOrders) {
            final CustomerOrderInfoResp dto = new CustomerOrderInfoResp();
            dto.setPaidAmount(customerOrder.getPaidAmount());
            dto.setCustomerNum(customerOrder.getCustomerNum());
            dto.setUserId(customerOrder.getUserId());
            list.add(dto);
        }
        return list;
    }

    /**
     * Summary of one order with comma-joined SKU names, the customer's name and all its mobiles.
     * Returns null when arguments are missing or no order matches.
     */
    @Override
    public CustomerOrderSimpleInfoResp queryOrderSimpleInfoByOrderNo(Long bizId, String orderNo) {
        log.info("queryOrderSimpleInfoByOrderNo,bizId:{},orderNo:{}", bizId, orderNo);
        if (bizId == null || StringUtils.isBlank(orderNo)) {
            return null;
        }
        CustomerOrder customerOrder = customerOrderMapper.selectByBizIdAndOrderNo(bizId, orderNo);
        if (customerOrder == null) {
            log.info("根据bizId:{},orderNo:{}未查询到订单", bizId, orderNo);
            return null;
        }
        List<OrderSkuList> orderSkuLists = orderSkuListMapper.selectByBizIdAndOrderNo(bizId, customerOrder.getOrderNo());
        String skuName = orderSkuLists.stream().map(OrderSkuList::getSkuName).collect(Collectors.joining(","));
        Set<String> customerNums = Sets.newHashSet(customerOrder.getCustomerNum());
        final List<String> userMobileByNum = customerService.getUserMobileByNum(bizId, customerOrder.getCustomerNum());
        String multiMobile = String.join(",", userMobileByNum);
        Map<String, String> customerNameMap = customerDetailMapper.queryCustomerNameMap(bizId, customerNums);
        CustomerOrderSimpleInfoResp simpleInfoResp = new CustomerOrderSimpleInfoResp();
        simpleInfoResp.setCustomerOrderId(customerOrder.getId());
        simpleInfoResp.setOrderNo(customerOrder.getOrderNo());
        simpleInfoResp.setOrderAmount(customerOrder.getOrderAmount());
        simpleInfoResp.setPaidAmount(customerOrder.getPaidAmount());
        simpleInfoResp.setDiscountAmount(customerOrder.getDiscountAmount());
        simpleInfoResp.setSkuName(skuName);
        simpleInfoResp.setCustomerNum(customerOrder.getCustomerNum());
        simpleInfoResp.setCustomerName(customerNameMap.get(customerOrder.getCustomerNum()));
        simpleInfoResp.setCustomerPhone(multiMobile);
        simpleInfoResp.setOrderStatus(customerOrder.getStatus());
        return simpleInfoResp;
    }

    /**
     * Ignores a blank order number or null status; otherwise passes both to the mapper.
     */
    @Override
    public void updateOrderContractSignStatus(String orderNo, Integer signStatus) {
        log.info("updateOrderContractSignStatus,orderNo:{},signStatus:{}", orderNo, signStatus);
        if (StringUtils.isBlank(orderNo) || signStatus == null) {
            log.info("请求参数不合法");
            return;
        }
        customerOrderMapper.updateOrderContractSignStatus(orderNo, signStatus);
    }

    /**
     * Marks every pay record with this payNo CANCELED. No order lookup, no paidAmount rebuild, and
     * no tuition or finance change; zero updated rows is only logged.
     */
    @Override
    public void cancelPay(String payNo) {
        log.info("cancelPay, payNo:{}", payNo);
        final CustomerOrderPayRecord payRecord = new CustomerOrderPayRecord();
        payRecord.setPayStatus(PayStatusEnum.CANCELED.getValue());
        payRecord.setUpdateTime(new Date());
        final QueryWrapper<CustomerOrderPayRecord> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("pay_no", payNo);
        int ret = customerOrderPayRecordMapper.update(payRecord, queryWrapper);
        if (ret <= 0) {
            log.info("更新支付记录失败");
        }
    }

    /**
     * SKU numbers and names of order SKU rows matching skuName for a positive bizId.
     */
    @Override
    public List<CustomerOrderSkuList> searchOrderSkuList(Long bizId, String skuName) {
        if (Objects.isNull(bizId) || bizId <= 0) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "bizId参数不能为空");
        }
        List<OrderSkuList> orderSkuListList = orderSkuListMapper.querySkuListBySkuName(bizId, skuName);
        if (CollectionUtils.isEmpty(orderSkuListList)) {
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

    /**
     * orderAmount minus discount minus paid, with nulls as 0, and never below 0. A missing or
     * deleted order gives 0. Example: 1,000,000 - 100,000 - 950,000 = -50,000, returned as 0.
     */
    @Override
    public Long getOrderRemainPayAmount(Long bizId, String orderNo) {
        CustomerOrder customerOrder = customerOrderMapper.selectByBizIdAndOrderNo(bizId, orderNo);
        if (Objects.isNull(customerOrder) || customerOrder.getIsDeleted() == 1) {
            return NumberUtils.LONG_ZERO;
        }
        Long orderAmount = customerOrder.getOrderAmount() != null ? customerOrder.getOrderAmount() : NumberUtils.LONG_ZERO;
        Long discountAmount = customerOrder.getDiscountAmount() != null ? customerOrder.getDiscountAmount() : NumberUtils.LONG_ZERO;
        Long paidAmount = customerOrder.getPaidAmount() != null ? customerOrder.getPaidAmount() : NumberUtils.LONG_ZERO;
        return Math.max(orderAmount - discountAmount - paidAmount, NumberUtils.LONG_ZERO);
    }

    /**
     * Delegates the lookup by order number to the mapper.
     */
    @Override
    public Long getOrderBizIdByOrderNo(String orderNo) {
        return customerOrderMapper.queryBizIdByOrderNo(orderNo);
    }

    /**
     * Inserts the request's period counts as a new row, with bizId put in BizTableContext for the
     * mapper.
     */
    @Override
    public void addSaveOrderPeriods(OrderPeriodsReq req) {
        log.info("addSaveOrderPeriods req:{}", req);
        BizTableContext.putBizId(req.getBizId());
        OrderPeriods orderPeriods = convert2OrderPeriods(req);
        orderPeriodsMapper.insert(orderPeriods);
    }

    /**
     * Pages tuition rows for the filters, then loads their orders, pay records, refunds, logistics
     * and period counts in bulk and maps each row. Returns null when the page is empty.
     */
    @Override
    public TuitionReportRespDto tuitionReportList(TuitionReportReq req) {
        log.info("tuitionReportList,req:{}", req);

        //保留请求的页码，校验后重新设回
        int pageNum = req.getPageDto() != null ? req.getPageDto().getPageNum() : 1;
        req.validate();
        req.getPageDto().setPageNum(pageNum);

        TuitionReportQuery query = convert2TuitionReportQuery(req);
        List<TuitionReport> tuitionReports = tuitionReportMapper.selectListByQuery(query);
        if (CollectionUtils.isEmpty(tuitionReports)) {
            return null;
        }

        // The count runs only after a non-empty page.
        int count = tuitionReportMapper.selectCountByQuery(query);
        req.getPageDto().setCount(count);

        Set<String> orderNos = Sets.newHashSet();
        Set<String> payRecordNums = Sets.newHashSet();
        Set<String> refundRecordNums = Sets.newHashSet();

        for (TuitionReport tuitionReport: tuitionReports){
            orderNos.add(tuitionReport.getOrderNo());
            // Any row not typed PAYMENT is treated as a refund.
            if (TuitionReportTypeEnum.PAYMENT.getDesc().equals(tuitionReport.getBusinessDataType())){
                payRecordNums.add(tuitionReport.getBusinessDataNum());
            }else {
                refundRecordNums.add(tuitionReport.getBusinessDataNum());
            }
        }

        List<CustomerOrder> customerOrders = customerOrderMapper.selectByOrderNos(orderNos);
        List<CustomerOrderPayRecord> payRecords = CollectionUtils.isEmpty(payRecordNums) ? Collections.emptyList() : customerOrderPayRecordMapper.selectByNums(payRecordNums);
        List<CustomerRefundOrder> refundRecords = CollectionUtils.isEmpty(refundRecordNums) ? Collections.emptyList() : customerRefundOrderMapper.selectByNums(refundRecordNums);

        //物流单
        List<OrderLogistic> orderLogistics = orderLogisticMapper.queryOrderNo2TrackingNosMap(orderNos);
        // Tracking numbers and logistics company names are grouped per order from one query.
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
     * Maps each tuition row together with its order, its pay record or refund, logistics and
     * period counts. Amounts stored scaled by 10000 become two-decimal strings; example: payAmount
     * 1,234,567 gives "123.46". Service end is orderTime plus the real period in months, and the
     * gift end also adds the free period.
     */
    private TuitionReportRespDto buildTuitionReportRespDto(List<TuitionReport> tuitionReports, List<CustomerOrder> customerOrders, List<CustomerOrderPayRecord> payRecords, List<CustomerRefundOrder> refundRecords, Map<String, List<String>> orderNo2TrackingNosMap, Map<String, List<String>> orderNo2LogisticsCompanyMap, List<OrderPeriods> orderPeriodsList) {

        Map<String, CustomerOrder> orderNo2OrderMap = customerOrders.stream().collect(Collectors.toMap(CustomerOrder::getOrderNo, item -> item));
        Map<String, CustomerOrderPayRecord> payRecordNums2PayRecordMap = payRecords.stream()
                .filter(Objects::nonNull).filter(e->e.getNum()!=null).collect(Collectors.toMap(CustomerOrderPayRecord::getNum, item -> item));
        Map<String, CustomerRefundOrder> refundRecordNums2RefundRecordMap = refundRecords.stream()
                .filter(Objects::nonNull).filter(item->item.getNum()!=null).collect(Collectors.toMap(CustomerRefundOrder::getNum,item->item,(v1,v2)->v1));
        Map<String, OrderPeriods> orderNo2OrderPeriodsMap =orderPeriodsList.stream()
                .filter(Objects::nonNull).filter(item->item.getOrderNo()!=null).collect(Collectors.toMap(OrderPeriods::getOrderNo,item->item));

        // Only positive owner and consultant ids are looked up, in one name call for the page.
        Set<Long> userIds = Sets.newHashSet();
        Set<Long> deptIds = Sets.newHashSet();
        for (CustomerOrder customerOrder : customerOrders) {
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

            CustomerOrder customerOrder = orderNo2OrderMap.get(tuitionReport.getOrderNo());

            if (Objects.nonNull(customerOrder.getCustomerCode())) {
                tuitionReportDto.setCustomerCode(String.valueOf(customerOrder.getCustomerCode()));
            }
            // A row without its own schoolId falls back to the order's.
            if(Objects.isNull(tuitionReport.getSchoolId())){
                tuitionReportDto.setSchoolId(customerOrder.getSchoolId());
            }

            tuitionReportDto.setCustomerName(customerOrder.getCustomerName());
            tuitionReportDto.setCustomerMobile(customerOrder.getCustomerMobile());
            tuitionReportDto.setQqWechat(customerOrder.getQqWechat());
            tuitionReportDto.setServiceBeginTime(customerOrder.getOrderTime());

            // Example: real period 12 and free period 2 give serviceEndTime = orderTime + 12
            // months and giftServiceEndTime = orderTime + 14 months. Without periods, the gift end
            // equals orderTime.
            int totalPeriods = 0;
            if (Objects.nonNull(customerOrder.getRealServicePeriod())){
                totalPeriods += customerOrder.getRealServicePeriod();
                tuitionReportDto.setServiceEndTime(DateUtils.addMonths(customerOrder.getOrderTime(),customerOrder.getRealServicePeriod()));
            }
            if (Objects.nonNull(customerOrder.getFreeServicePeriod())){
                totalPeriods += customerOrder.getFreeServicePeriod();
            }
            tuitionReportDto.setGiftServiceEndTime(DateUtils.addMonths(customerOrder.getOrderTime(),totalPeriods));

            tuitionReportDto.setValidateDateBegin(customerOrder.getValidateDateBegin());
            tuitionReportDto.setValidateDateEnd(customerOrder.getValidateDateEnd());

            if (Objects.nonNull(customerOrder.getValidateDateBegin()) && Objects.nonNull(customerOrder.getValidateDateEnd())) {
                String validateDateStr = YYYY_MM_DD_FORMAT.format(customerOrder.getValidateDateBegin()) + "至" + YYYY_MM_DD_FORMAT.format(customerOrder.getValidateDateEnd());
                tuitionReportDto.setValidateDateStr(validateDateStr);
            }
            // Contract sign status is set to the same fixed text for every row.
            tuitionReportDto.setSignContractStatus("未签");

            // Period counts are filled only when the order has a periods row.
            OrderPeriods orderPeriods = orderNo2OrderPeriodsMap.get(tuitionReport.getOrderNo());
            if (Objects.nonNull(orderPeriods)){
                tuitionReportDto.setConfirmPeriodsCount(orderPeriods.getConfirmPeriodsCount());
                tuitionReportDto.setDispatchPeriodsCount(orderPeriods.getDispatchPeriodsCount());
                tuitionReportDto.setRefundPeriodsCount(orderPeriods.getRefundPeriodsCount());
                tuitionReportDto.setSurplusPeriodsCount(orderPeriods.getSurplusPeriodsCount());
            }

            if (NumberUtils.INTEGER_ONE.equals(customerOrder.getIsContainPhysical())){
                tuitionReportDto.setIsContainPhysical(NumberUtils.INTEGER_ONE);
                tuitionReportDto.setIsContainPhysicalDesc("是");
            }else {
                tuitionReportDto.setIsContainPhysical(NumberUtils.INTEGER_ZERO);
                tuitionReportDto.setIsContainPhysicalDesc("否");
            }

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

                // This uses the pay module's PayChannelType, not the one imported at the top; an
                // unknown channel shows as "".
                if (Objects.nonNull(cn.mirevo.pay.business.enums.PayChannelType.get(payRecord.getChannelType()))){
                    tuitionReportDto.setChannelTypeName(cn.mirevo.pay.business.enums.PayChannelType.get(payRecord.getChannelType()).getDesc());
                }else {
                    tuitionReportDto.setChannelTypeName("");
                }
                tuitionReportDto.setTradeNo(payRecord.getPayNo());
                tuitionReportDto.setRealAmount(new BigDecimal(payRecord.getPayAmount()).divide(new BigDecimal(10000), 2, BigDecimal.ROUND_HALF_UP).toString());
                tuitionReportDto.setChannelType(payRecord.getChannelType());
                PlatformEnum platformEnum = Optional.ofNullable(customerOrder.getPlatformType())
                        .map(item -> PlatformEnum.get(item)).orElse(null);
                OrderStatusEnum orderStatusEnum = deWrapperByPlatform(platformEnum, customerOrder.getStatus());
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
                // Refund rows get fixed status text and their serial number as trade number.
                tuitionReportDto.setStatusDesc("已成功");
                tuitionReportDto.setRefundSerialNo(refundRecord.getRefundSerialNo());
            }

            tuitionReportDto.setOrderAmount(new BigDecimal(customerOrder.getOrderAmount()).divide(new BigDecimal(10000), 2, BigDecimal.ROUND_HALF_UP).toString());
            // A null discount is shown as 0.00.
            tuitionReportDto.setDiscountAmount(new BigDecimal(customerOrder.getDiscountAmount()==null ? 0L : customerOrder.getDiscountAmount()).divide(new BigDecimal(10000), 2, BigDecimal.ROUND_HALF_UP).toString());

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
            tuitionReportDto.setIsDeleted(tuitionReport.getIsDeleted());
            // isDeleted 1 shows one text, any other value the other.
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

    /**
     * Copies the filters and the PageDto from the request into the mapper query.
     */
    private TuitionReportQuery convert2TuitionReportQuery(TuitionReportReq req) {
        TuitionReportQuery query = new TuitionReportQuery();
        query.setBizId(req.getBizId());
        query.setIsMainBizId(req.getIsMainBizId());
        query.setExcludeBizIds(req.getExcludeBizIds());
        query.setBeginTime(req.getBeginTime());
        query.setEndTime(req.getEndTime());
        query.setSchoolId(req.getSchoolId());
        query.setSkuNos(req.getSkuNos());
        query.setPageDto(req.getPageDto());
        return query;
    }

    /**
     * Copies order number, counts and createTime from the request; bizId is not part of the row.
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

    /**
     * Publishes a SaleStateEvent for the business and users to recalculateStateTopic. The send
     * runs in a CompletableFuture on the common pool, so the caller neither waits for it nor sees
     * a failure.
     */
    @Override
    public void sendSaleStateMessage(Long bizId, String corpId, Set<Long> userId) {
        SaleStateEvent saleStateEvent = new SaleStateEvent();
        saleStateEvent.setEventUpStream("scrm-backend");
        saleStateEvent.setBiId(bizId);
        saleStateEvent.setCorpId(corpId);
        saleStateEvent.setNeedReCountUserId(userId);
        String saleStateEventStr = JSON.toJSONString(saleStateEvent);
        log.info("kafka topic:{} produce msg:{}", recalculateStateTopic, saleStateEventStr);
        CompletableFuture.runAsync(()->kafkaTemplate.send(recalculateStateTopic, saleStateEventStr));
    }

    /**
     * 根据平台不同，将不同平台的状态适配
     */
    private OrderStatusEnum deWrapperByPlatform(PlatformEnum platformEnum, Integer orderStatus) {
        // A null platform reads the status as a common OrderStatusEnum value. A known platform
        // looks it up in its own enum and maps it through getOrderStatus. Any missing step gives
        // null, which callers treat as no description. A platform not listed falls through to the
        // common lookup at the end.
        if (Objects.isNull(orderStatus)) {
            return null;
        }
        //适配有赞等
        if (Objects.isNull(platformEnum)) {
            return OrderStatusEnum.get(orderStatus);
        } else if (PlatformEnum.YOU_ZAN.equals(platformEnum)) {
            YzOrderStatusEnum yzOrderStatusEnum = YzOrderStatusEnum.get(orderStatus);
            if (Objects.isNull(yzOrderStatusEnum)) {
                log.info("订单状态未找到适配的通用状态：platform：{}; orderStatus:{}", platformEnum, orderStatus);
                return null;
            } else {
                Integer commonOrderStatus = yzOrderStatusEnum.getOrderStatus();
                if (Objects.isNull(commonOrderStatus)) {
                    return null;
                } else {
                    return OrderStatusEnum.get(commonOrderStatus);
                }
            }
        } else if (PlatformEnum.TAO_BAO.equals(platformEnum)) {
            TaoBaoOrderStatusEnum taoBaoOrderStatusEnum = TaoBaoOrderStatusEnum.get(orderStatus);
            if (Objects.isNull(taoBaoOrderStatusEnum)) {
                log.info("订单状态未找到适配的通用状态：platform：{}; orderStatus:{}", platformEnum, orderStatus);
                return null;
            } else {
                Integer commonOrderStatus = taoBaoOrderStatusEnum.getOrderStatus();
                if (Objects.isNull(commonOrderStatus)) {
                    return null;
                } else {
                    return OrderStatusEnum.get(commonOrderStatus);
                }
            }
        }  else if (PlatformEnum.DOU_DIAN.equals(platformEnum)) {
            DouOrderStatusEnum douOrderStatusEnum = DouOrderStatusEnum.get(orderStatus);
            if (Objects.isNull(douOrderStatusEnum)) {
                log.info("订单状态未找到适配的通用状态：platform：{}; orderStatus:{}", platformEnum, orderStatus);
                return null;
            } else {
                Integer commonOrderStatus = douOrderStatusEnum.getOrderStatus();
                if (Objects.isNull(commonOrderStatus)) {
                    return null;
                } else {
                    return OrderStatusEnum.get(commonOrderStatus);
                }
            }
        } else if (PlatformEnum.SCRM.equals(platformEnum)) {
            PayOrderStatusEnum statusEnum = PayOrderStatusEnum.get(orderStatus);
            if (Objects.isNull(statusEnum)) {
                log.info("订单状态未找到适配的通用状态：platform：{}; orderStatus:{}", platformEnum, orderStatus);
                return null;
            } else {
                Integer commonOrderStatus = statusEnum.getOrderStatus();
                if (Objects.isNull(commonOrderStatus)) {
                    return null;
                } else {
                    return OrderStatusEnum.get(commonOrderStatus);
                }
            }
        }
        OrderStatusEnum result = OrderStatusEnum.get(orderStatus);
        if (result == null) {
            log.info("未找到 订单状态适配");
        }
        return result;
    }

    /**
     * True only when the order has no customer number, a non-blank source, and an OrderSource
     * whose canBeDecode flag is set.
     */
    private Boolean canBeDecode(String source, String customerNum) {
        if (StringUtils.isNotBlank(customerNum) || StringUtils.isBlank(source)) {
            return Boolean.FALSE;
        }
        OrderSource sourceType = OrderSource.getType(source);
        if (Objects.isNull(sourceType)) {
            return Boolean.FALSE;
        }
        return sourceType.getCanBeDecode();
    }

    /**
     * True only for entryMethod equal to DECODE. addOrderDymamic lets such entries bypass its
     * stale-update guard.
     */
    private Boolean isDecode(Integer entryMethod) {
        if (Objects.isNull(entryMethod)) {
            return false;
        }
        if (OrderEntryMethodEnum.DECODE.getValue() == entryMethod) {
            return true;
        }
        return false;
    }

    /**
     * Marks pay records with the given payNos TIMEOUT in one update; an empty list writes nothing.
     * orderNos is only logged, and order totals stay as they are.
     */
    @Transactional
    @Override
    public void setOrderPayTimeoutStatus(List<String> orderNos, List<String> payNos) {
        log.info("set order paystatus orderNos: {}, payNos: {}", orderNos, payNos);
        if(CollectionUtils.isNotEmpty(payNos)) {
            CustomerOrderPayRecord payRecord = new CustomerOrderPayRecord();
            payRecord.setPayStatus(PayStatusEnum.TIMEOUT.getValue());
            QueryWrapper<CustomerOrderPayRecord> queryWrapper = new QueryWrapper<CustomerOrderPayRecord>().in("pay_no", payNos);
            customerOrderPayRecordMapper.update(payRecord, queryWrapper);
        }
    }
}
