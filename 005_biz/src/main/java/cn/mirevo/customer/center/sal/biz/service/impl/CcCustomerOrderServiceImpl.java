package cn.mirevo.customer.center.sal.biz.service.impl;

import cn.mirevo.crm.common.enums.OrderTradeType;
import cn.mirevo.customer.center.common.utils.IdGen;
import cn.mirevo.customer.center.common.utils.NetSchoolGoodsId;
import cn.mirevo.customer.center.dal.entity.CustomerOrder;
import cn.mirevo.customer.center.dal.entity.OrderSkuList;
import cn.mirevo.customer.center.dal.mapper.CustomerOrderMapper;
import cn.mirevo.customer.center.dal.mapper.OrderSkuListMapper;
import cn.mirevo.customer.center.dal.util.DateUtil;
import cn.mirevo.customer.center.dto.req.RevenueContractReq;
import cn.mirevo.customer.center.dto.req.order.OrderReq;
import cn.mirevo.customer.center.dto.req.order.OrderSkuListReq;
import cn.mirevo.customer.center.dto.resp.RevenueContractResp;
import cn.mirevo.customer.center.dto.resp.YonbipNewInsertResp;
import cn.mirevo.customer.center.enums.OrderEntryMethodEnum;
import cn.mirevo.customer.center.enums.OrderSource;
import cn.mirevo.customer.center.enums.PayStatusEnum;
import cn.mirevo.customer.center.service.CcCustomerOrderService;
import cn.mirevo.customer.center.service.YongYouService;
import cn.mirevo.customer.common.OrderMsgDto;

import com.alibaba.dubbo.config.annotation.Service;
import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.syrizo.common.utils.JacksonUtil;
import com.syrizo.scrm.common.service.ScrmBizService;
import com.syrizo.scrm.common.service.ScrmChannelService;
import com.syrizo.scrm.common.service.ScrmSchoolService;
import com.syrizo.scrm.common.service.dto.resp.BizSimpleDto;
import com.syrizo.scrm.common.service.dto.resp.ChannelDto;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.kafka.core.KafkaTemplate;

@Service
public class CcCustomerOrderServiceImpl implements CcCustomerOrderService {

    private static final Logger log = LoggerFactory.getLogger(CcCustomerOrderServiceImpl.class);

    @Value("${kafka.topic.trade_order}")
    private String topic;

    @Autowired
    private KafkaTemplate<String, String> kafkaTemplate;

    @Autowired
    private IdGen idGen;

    @Autowired
    private CustomerOrderMapper customerOrderMapper;

    @Autowired
    private ScrmBizService scrmBizService;

    @Autowired
    private CcCustomerNumServiceImpl customerNumService;

    @Autowired
    private OrderSkuListMapper orderSkuListMapper;

    @Autowired
    private ScrmChannelService scrmChannelService;

    @Autowired
    private YongYouService yongYouService;

    @Autowired
    private ScrmSchoolService scrmSchoolService;

    private static final DateFormat YYYY_MM_DD_FORMAT = new SimpleDateFormat("yyyy-MM-dd");


    private void addOrderDymamic(OrderReq params) {
        CustomerOrder record = customerOrderMapper.selectOne(Wrappers.<CustomerOrder>query()
                .eq("biz_id", params.getBizId())
                .eq("order_no", params.getOrderNo())
                .eq("is_deleted", 0));

        // Drops stale replays. If the stored row's updateTime is more than 2000 ms newer than the
        // incoming updateTime, the message is older than the stored row and nothing is written.
        // Requests without updateTime, or whose entry method passes isDecode, always overwrite.
        // Example: stored x+3000 ms and incoming x gives 3000 > 2000, so it is skipped. Incoming
        // x+1500 gives 1500, so it is processed.
        if (Objects.nonNull(record) && Objects.nonNull(params.getUpdateTime()) && !isDecode(params.getEntryMethod()) &&
                record.getUpdateTime().getTime() > (params.getUpdateTime().getTime() + 2000L)) {
            log.info("order add 当前订单数据已执行，无需重复执行： param:{}; recordUpdateTime:{}", JSON.toJSONString(params), record.getUpdateTime().getTime());
            return;
        } else {
            // 同步用友到客户中心
            String yongyouCustomerCode = yongYouService.merchantNewList(params.getCustomerName(), params.getCustomerMobile());
            if (StringUtils.isBlank(yongyouCustomerCode)) {
                log.info("addOrderDymamic customerName:{}, customerCode:{}还未同步到用友", params.getCustomerName(), params.getCustomerMobile());
                YonbipNewInsertResp yonbipNewInsertResp = yongYouService.idempotentNewInsert(params.getCustomerName(), params.getCustomerMobile());
                if (Objects.nonNull(yonbipNewInsertResp) && Objects.nonNull(yonbipNewInsertResp.getData())) {
                    yongyouCustomerCode = yonbipNewInsertResp.getData().getCode();
                }
            }
            // exist decides updateById versus insert. Only new orders try to create a revenue
            // contract.
            boolean exist = true;
            // Fields set only when the row is created. Later messages leave num, corpId,
            // createTime, createBy, productLineId and similar fields as first stored, unless they
            // are re-set further down.
            if (record == null) {
                record = new CustomerOrder();
                record.setNum(idGen.getNum());
                record.setStudentType(params.getStudentType());
                record.setChannelNum(params.getChannelNum());
                record.setPayGroupKey(params.getPayGroupKey());
                record.setBizId(params.getBizId());
                record.setSchoolId(params.getSchoolId());
                if ("scrm-open-api".equals(params.getOriginSys())) {
                    record.setIsNetSchoolOrder(NumberUtils.INTEGER_ONE);
                }
                BizSimpleDto biz = scrmBizService.getById(params.getBizId());
                // An unknown bizId aborts with IllegalArgumentException before anything is
                // written. The check runs only for new orders.
                Preconditions.checkArgument(biz != null, "invalid bizId");
                record.setCorpId(biz.getCorpId());
                record.setPayGroupKey(params.getPayGroupKey());
                // params is changed too: corpId is copied back from the biz lookup.
                params.setCorpId(biz.getCorpId());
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

            if (Objects.nonNull(params.getStudentType())) {
                record.setStudentType(params.getStudentType());
            }
            if (StringUtils.isNotBlank(params.getChannelNum())) {
                record.setChannelNum(params.getChannelNum());
            }
            if (StringUtils.isNotBlank(params.getCustomerNum())) {
                record.setCustomerNum(params.getCustomerNum());
            }
            // A new order without a customerNum stores an empty string, not null. An existing
            // order keeps its stored value when the request has none.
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

            // SKU rows are replaced wholesale. Every row for this biz and order number is deleted,
            // whatever its is_deleted value, and then rebuilt from the request, so repeated
            // messages do not pile up duplicates.
            Long i = orderSkuListMapper.selectCount(Wrappers.<OrderSkuList>query()
                    .eq("biz_id", params.getBizId())
                    .eq("order_no", params.getOrderNo()));
            if (i > 0) {
                orderSkuListMapper.delete(Wrappers.<OrderSkuList>query().eq("biz_id", params.getBizId()).eq("order_no", params.getOrderNo()));
            }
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
                    // scrm-open-api orders store a SKU number derived by NetSchoolGoodsId from
                    // biz, SKU type, SKU number and school, instead of the raw skuNo.
                    if ("scrm-open-api".equals(params.getOriginSys())) {
                        scrmSkuNo = NetSchoolGoodsId.getId(params.getBizId(), orderSkuListReq.getSkuType(), orderSkuListReq.getSkuNo(), params.getSchoolId());
                    }
                    // Only the last SKU's code survives the loop. With several SKUs, the revenue
                    // contract carries the last one.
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
                    // A failed SKU insert is only logged. The order is still saved and the SKU
                    // name still goes into the message.
                    try {
                        orderSkuListMapper.insert(orderSkuList);
                    } catch (Exception e) {
                        log.error("插入订单商品失败", e);
                    }
                    //用于发送消息
                    skuGoodsNames.add(orderSkuList.getSkuName());
                }
            } else {
                // Without a SKU list, the single SKU fields go onto the order row. A link row is
                // written only for a non-blank skuNo, with goodsNum defaulting to 1. The SKU name
                // is added to the message even when skuNo is blank.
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
            // Pay status precedence: a pay time marks the order paid, an explicit payStatus
            // overrides that, a MANUAL entry method forces paid over both, and a value still null
            // becomes 0.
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
            // Only manual entries record entryMethod and the dynamic columns, which are stored as
            // JSON.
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
            // The sender's updateTime is stored as-is, so the staleness check on the next message
            // compares against it. Server time is used only when the sender omits it.
            if (Objects.nonNull(params.getUpdateTime())) {
                record.setUpdateTime(params.getUpdateTime());
            } else {
                record.setUpdateTime(new Date());
            }

            // paidAmount, discount, refund, fk and remark are overwritten from the request on
            // every message, with null or 0 when absent.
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
            if (Objects.isNull(record.getPayStatus())) {
                record.setPayStatus(0);
            }

            record.setSchoolId(params.getSchoolId());
            record.setRealServicePeriod(params.getRealServicePeriod());
            record.setRealServicePeriodTime(params.getRealServicePeriodTime());
            record.setFreeServicePeriod(params.getFreeServicePeriod());
            record.setFreeServicePeriodTime(params.getFreeServicePeriodTime());
            record.setIsContainPhysical(params.getIsContainPhysical() ? 1 : 0);
            record.setQqWechat(params.getQqWechat());

            record.setValidateDateBegin(params.getValidateDateBegin());
            record.setValidateDateEnd(params.getValidateDateEnd());
            record.setConsultantId(params.getConsultantId());

            // The previous owner is saved into params.beforeOrderUser before userId is
            // overwritten. status is also overwritten, even with null.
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
                if (StringUtils.isBlank(financeCode)) {
                    log.info("根据schoolId:{}未查询到对应的财务编码", params.getSchoolId());
                } else {


                    // 组织用友的请求数据
                    RevenueContractReq revenueContractReq = new RevenueContractReq();
                    RevenueContractReq.PerformanceData performanceData = new RevenueContractReq.PerformanceData();
                    revenueContractReq.setData(performanceData);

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
                    // The amount excluding tax is (orderAmount − discount) / 10000, rounded
                    // half-up to 2 places. Example: 1,250,000 − 50,000 = 1,200,000, giving 120.00.
                    // A null discount counts as 0.
                    BigDecimal shouldPayAmount = new BigDecimal((record.getOrderAmount() - discountAmount) / 10000f).setScale(2, BigDecimal.ROUND_HALF_UP);
                    performanceData.setOrimnyNotax(shouldPayAmount);

                    // sku物料编码，取最后一个商品
                    contractBaseInfo.setMaterialCode(yongyouMaterialCode);
                    //  有效期开始时间
                    contractBaseInfo.setBeginDate(params.getValidateDateBegin());
                    //  有效期结束时间
                    contractBaseInfo.setEndDate(params.getValidateDateEnd());
                    // 摊销开始账期
                    String formattedDate = YYYY_MM_DD_FORMAT.format(params.getValidateDateBegin()).substring(0, 7);
                    contractBaseInfo.setBeginApportionPeriodCode(formattedDate);
                    // 摊销月数
                    Long apportionNum =  DateUtil.getMonthsBetween(params.getValidateDateBegin(), params.getValidateDateEnd()) + 1;
                    contractBaseInfo.setApportionNum(apportionNum.intValue());

                    // The request JSON goes onto the row before the call, so it is kept even when
                    // the call fails. The response is stored and the status set to 1 only when the
                    // code is "200". Any other outcome, including a null response, sets 0.
                    record.setYyRevenueContractReq(JacksonUtil.obj2Str(revenueContractReq));
                    RevenueContractResp revenueContractResp = yongYouService.revenueContractSave(revenueContractReq);
                    if (revenueContractResp != null && revenueContractResp.getCode().equals("200")) {
                        record.setYyRevenueContractResp(JacksonUtil.obj2Str(revenueContractResp));
                        record.setSyncYyStatus(NumberUtils.INTEGER_ONE);
                    } else {
                        record.setSyncYyStatus(NumberUtils.INTEGER_ZERO);
                    }
                }

                customerOrderMapper.insert(record);
            }
            // The row is reloaded by order number, so the message reflects what is stored, not the
            // in-memory record.
            record = customerOrderMapper.getByOrderNo(record.getBizId(), record.getOrderNo());
            // TRADE_ORDER 来源的订单不发送消息
            if(record.getSource().equals(OrderSource.TRADE_ORDER)) return;
            // No message is sent when the order has no customerNum or that customer has no mobile.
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

            // The name set by buildOrderMsg is replaced with the request's customerName. The Kafka
            // key is the order number, so messages for one order share a partition.
            OrderMsgDto msgDto = buildOrderMsg(record, mobileByCustomerNums.get(record.getCustomerNum()), params.getChannelNum());
            msgDto.setName(params.getCustomerName());
            msgDto.setSkuNames(skuGoodsNames);
            msgDto.setNewLeads(params.getNewLeads());
            log.info("send order msg to kafka crm refresh leads msgDto: {}", msgDto);
            kafkaTemplate.send(topic, record.getOrderNo(), JacksonUtil.obj2Str(msgDto));
        }
    }

    /**
     * The channel comes from the request's channelNum within the order's biz. Without one, the
     * order source is looked up under bizId 0, then "orderCenter" under bizId 0. channelId stays
     * unset if nothing matches. tradeType is always PAID.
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
}
