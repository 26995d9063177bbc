/*
 * Receives order-sync submissions, splits each into per-event requests and runs a handler for each
 * kind of data: customer, leads, refund, payment, order and logistics. At startup dispatcherInit
 * calls initFunction for every OrderEventEnum in CACHE. For each event it registers a parameter
 * builder in paramFunctionMap and a handler in functionMap, both keyed by the event's value.
 * submit first fills the ElectricSyncContext with the business id, receiver details, buyer details
 * and a buyer customer number. It then builds one dispatch request per event and passes it to
 * dispatch, whose handler reads the source, receiver data and customer number back from that
 * context; submit clears the context when done.
 */
package cn.mirevo.customer.center.sal.biz.service.impl;

import cn.mirevo.customer.center.common.context.ElectricSyncContext;
import cn.mirevo.customer.center.common.context.ElectricSyncContextUtil;
import cn.mirevo.customer.center.dto.req.CustomerDetailReq;
import cn.mirevo.customer.center.dto.req.order.AddressReq;
import cn.mirevo.customer.center.dto.req.order.LogisticsReq;
import cn.mirevo.customer.center.dto.req.order.OrderDispatchReq;
import cn.mirevo.customer.center.dto.req.order.OrderRecordReq;
import cn.mirevo.customer.center.dto.req.order.OrderReq;
import cn.mirevo.customer.center.dto.req.order.OrderSubmitReq;
import cn.mirevo.customer.center.dto.req.order.SetOrderRefundInfoReq;
import cn.mirevo.customer.center.enums.CustomerIdType;
import cn.mirevo.customer.center.enums.OrderEventEnum;
import cn.mirevo.customer.center.sal.biz.utils.ToVoidFunction;
import cn.mirevo.customer.center.service.CcCustomerDetailService;
import cn.mirevo.customer.center.service.CcCustomerNumService;
import cn.mirevo.customer.center.service.CcCustomerOrderService;
import cn.mirevo.customer.center.service.CcLogisticService;
import cn.mirevo.customer.center.service.OrderCenterService;

import com.alibaba.dubbo.config.annotation.Service;
import com.alibaba.fastjson.JSON;
import com.syrizo.common.errorcode.CommonErrorCode;
import com.syrizo.common.exception.BusinessException;
import com.syrizo.common.utils.JacksonUtil;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import javax.annotation.PostConstruct;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

/**
 * Published through the Dubbo Service annotation as the OrderCenterService implementation; the
 * registered lambdas call the four injected services.
 */
@Service
public class OrderCenterDispatcher implements OrderCenterService {

    private static final Logger log = LoggerFactory.getLogger(OrderCenterDispatcher.class);
    @Autowired
    private CcCustomerOrderService ccCustomerOrderService;

    @Autowired
    private CcLogisticService ccLogisticService;

    @Autowired
    private CcCustomerDetailService customerDetailService;

    @Autowired
    private CcCustomerNumService customerNumService;

    @Value("${scrm.electricity.yz.aesKey}")
    private String aesKey;

    /**
     * Handlers keyed by OrderEventEnum value. The map is static, so every instance of the class
     * shares it, and each key holds the lambda from whichever instance last ran initFunction for
     * that event.
     */
    private static Map<Integer, ToVoidFunction<OrderDispatchReq>> functionMap = new ConcurrentHashMap<>();
    /**
     * Builders that turn a submission into one event's dispatch request, keyed the same way; a
     * null result means the submission carries nothing for that event.
     */
    private Map<Integer, Function<OrderSubmitReq, OrderDispatchReq>> paramFunctionMap = new ConcurrentHashMap<>();

    //系統初始化
    @PostConstruct
    public void dispatcherInit() {
        // Events that initFunction has no case for get no entries in either map, so submit and
        // dispatch later log a warning and skip them.
        Collection<OrderEventEnum> values = OrderEventEnum.CACHE.values();
        values.forEach(this::initFunction);
    }

    @Override
    public void dispatch(OrderDispatchReq orderDispatchReq) {
        // An event type that OrderEventEnum does not know, or missing data, ends the call silently
        // before anything is logged; a known type with no registered handler is logged as a
        // warning below.
        if (OrderEventEnum.get(orderDispatchReq.getEventType()) == null || orderDispatchReq.getData() == null) {
            return;
        }
        log.info("dispatch, orderDispatchReq={}", orderDispatchReq);
        ToVoidFunction<OrderDispatchReq> function = functionMap.get(orderDispatchReq.getEventType());
        if (function == null) {
            log.warn("unknown eventType={}", orderDispatchReq.getEventType());
            return;
        }
        try {
            // A checked IOException from a handler is rethrown as an unchecked BusinessException
            // carrying only its message; runtime exceptions from the services pass through
            // unchanged and stop the submit loop.
            function.applyAsVoid(orderDispatchReq);
        } catch (IOException e) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, e.getMessage());
        }
    }

    @Override
    public void submit(OrderSubmitReq orderSubmitReq) {
        log.info("submit, orderSubmitReq={}", JSON.toJSONString(orderSubmitReq));
        // A null request returns before the try block, so the context is neither filled nor
        // cleared for it.
        if (Objects.isNull(orderSubmitReq)) {
            return;
        }
        try {
            // The context must be filled before any event runs, since the ORDER handler copies
            // receiver data and the buyer customer number out of it.
            commonParamPrepare(orderSubmitReq);
            Collection<OrderEventEnum> values = OrderEventEnum.CACHE.values();
            // Events run in the iteration order of OrderEventEnum.CACHE. That order matters
            // because the CUSTOMER handler replaces the buyer customer number that the ORDER
            // handler reads. For example, a submission carrying only orderReqs gets null from
            // every other builder, so only the ORDER handler runs.
            for (OrderEventEnum item : values) {
                Function<OrderSubmitReq, OrderDispatchReq> function = paramFunctionMap.get(item.getValue());
                if (function == null) {
                    log.warn("not yet init paramMap, eventType={}", item.getValue());
                    continue;
                }
                OrderDispatchReq dispatchReq = function.apply(orderSubmitReq);
                if (Objects.isNull(dispatchReq)) {
                    continue;
                }
                log.info("实际执行数据同步业务场景：{}", item.getDesc());
                // dispatch checks the event type and data again, so a built request whose data is
                // null is also skipped.
                dispatch(dispatchReq);
            }
        } finally {
            //清空参数, also when a handler throws, so the pooled thread keeps no buyer of this call
            ElectricSyncContextUtil.remove();
        }

    }

    /**
     * Resolves the buyer customer number. A number already on the request wins. Otherwise one is
     * looked up or created, but only when the context holds a non-blank buyer mobile and a bizId.
     * With neither, the context's number is left as it was.
     */
    private void commonParamPrepare(OrderSubmitReq submitReq) {

        log.info("commonParamPrepare,submitReq:{}", submitReq);
        // A missing platform code and source is only logged; preparation still continues.
        if (Objects.isNull(submitReq.getPlatformCode()) && Objects.isNull(submitReq.getSource())) {
            log.warn("platform code 和source 为空");
        }
        //获取Context
        ElectricSyncContext electricSyncContext = ElectricSyncContextUtil.get();
        // The request's bizId is copied even when null, which then blocks the lookup branch below.
        electricSyncContext.setBizId(submitReq.getBizId());
        //判断是否需要将地址解码
        decodeCustomer(submitReq);

        // Read after decodeCustomer, because that is where the buyer mobile is copied into the
        // context from leadsReq.
        String buyerTel = electricSyncContext.getBuyerTel();
        Long bizId = electricSyncContext.getBizId();
        // 已生成统一会员码 ，交由下游使用
        if(StringUtils.isNotBlank(submitReq.getCustomerNum())){
            electricSyncContext.setBuyerCustomerNum(submitReq.getCustomerNum());
        }else if (StringUtils.isNotBlank(buyerTel) && Objects.nonNull(bizId)) {
            boolean exist = customerNumService.mobileIsExist(bizId, buyerTel);
            String customerNum;
            // For a known mobile, the existing number is looked up, passing the leads unionId when
            // one is present. Otherwise a new customer is created from leadsReq, with the
            // request's platform code, and its bizId when leadsReq has none, copied onto it first.
            if (exist) {
                if (submitReq.getLeadsReq() != null && StringUtils.isNotBlank(submitReq.getLeadsReq().getUnionId())) {
                    customerNum = customerNumService
                            .getCustomerNumByType(bizId, CustomerIdType.MOBILE.getValue(), buyerTel, "", submitReq.getLeadsReq().getUnionId());
                } else {
                    customerNum = customerNumService.getCustomerNumByType(bizId, CustomerIdType.MOBILE.getValue(), buyerTel, "", null);
                }
                log.info("commonParamPrepare,customerNum:{}", customerNum);
            } else {
                CustomerDetailReq leadsReq = submitReq.getLeadsReq();
                // leadsReq is the same object the LEADS builder later dispatches, so the platform
                // code and bizId set here also reach the LEADS handler.
                leadsReq.setPlatformCode(submitReq.getPlatformCode());
                if (leadsReq.getBizId() == null) {
                    leadsReq.setBizId(bizId);
                }
                // The returned number is what gets stored in the context below and later stamped
                // on every order.
                customerNum = customerDetailService.syncElectricPlatformCustomer(submitReq.getLeadsReq());
                log.info("commonParamPrepare,customerNum:{}", customerNum);
            }
            //设置CUSTOMER_NUM
            electricSyncContext.setBuyerCustomerNum(customerNum);
        }
        // Logged after all updates, so the line shows the final context that the handlers will
        // read.
        log.info("commonParamPrepare,electricContext:{}", JSON.toJSONString(electricSyncContext));

    }

    /**
     * Copies address and leads fields into the context as given, without transforming them; a null
     * part is skipped.
     */
    private void decodeCustomer(OrderSubmitReq req) {
        if (Objects.isNull(req)) {
            return;
        }
        decodeAddressInfo(req.getAddressReq());
        decodeLeadsInfo(req.getLeadsReq());

    }

    private void decodeLeadsInfo(CustomerDetailReq req) {
        if (Objects.isNull(req)) {
            return;
        }
        ElectricSyncContext electricSyncContext = ElectricSyncContextUtil.get();
        // A blank name or mobile leaves any earlier context value in place.
        if(StringUtils.isNotBlank(req.getName())){
            electricSyncContext.setBuyerName(req.getName());
        }
        if(StringUtils.isNotBlank(req.getMobile())){
            electricSyncContext.setBuyerTel(req.getMobile());
        }
    }


    private void decodeAddressInfo(AddressReq req) {
        if (Objects.isNull(req)) {
            return;
        }
        ElectricSyncContext electricSyncContext = ElectricSyncContextUtil.get();
        // Receiver fields are set unconditionally, so a null field here clears the context value.
        electricSyncContext.setReceiveName(req.getReceiveName());
        electricSyncContext.setReceiveTel(req.getReceiveTel());
        electricSyncContext.setReceiveAddress(req.getDeliveryAddress());

    }

    /**
     * Builders fill a missing bizId on each item from the submission's bizId, changing the
     * request's own objects, and return null when their part is absent so that submit skips the
     * event.
     */
    public void initFunction(OrderEventEnum eventEnum) {

        switch (eventEnum) {

            case CUSTOMER:
                functionMap.put(OrderEventEnum.CUSTOMER.getValue(), req -> {
                    Object data = req.getData();
                    CustomerDetailReq customerDetailReq = new CustomerDetailReq();
                    // copyProperties copies readable properties with matching names from data, so
                    // any bean with matching getters works as the payload; unmatched fields stay
                    // null.
                    BeanUtils.copyProperties(data, customerDetailReq);
                    ElectricSyncContext electricSyncContext = ElectricSyncContextUtil.get();
                    // The context's source replaces the payload's source only when it is
                    // non-blank.
                    if (StringUtils.isNotBlank(electricSyncContext.getSource())) {
                        customerDetailReq.setSource(electricSyncContext.getSource());
                    }
                    String customerNum = customerDetailService.syncElectricPlatformCustomer(customerDetailReq);
                    // The new number replaces the one commonParamPrepare stored, and any ORDER
                    // handler that runs afterwards uses it.
                    electricSyncContext.setBuyerCustomerNum(customerNum);
                });
                paramFunctionMap.put(OrderEventEnum.CUSTOMER.getValue(), req -> {
                    if (Objects.isNull(req) || Objects.isNull(req.getCustomerDetailReq())) {
                        return null;
                    }
                    if(req.getCustomerDetailReq().getBizId()==null){
                        req.getCustomerDetailReq().setBizId(req.getBizId());
                    }
                    return OrderDispatchReq.builder().eventType(OrderEventEnum.CUSTOMER.getValue())
                            .data(req.getCustomerDetailReq()).build();
                });
                break;
            case LEADS:
                functionMap.put(OrderEventEnum.LEADS.getValue(), req -> {
                    Object data = req.getData();
                    CustomerDetailReq customerDetailReq = new CustomerDetailReq();
                    BeanUtils.copyProperties(data, customerDetailReq);
                    ElectricSyncContext electricSyncContext = ElectricSyncContextUtil.get();
                    if (StringUtils.isNotBlank(electricSyncContext.getSource())) {
                        customerDetailReq.setSource(electricSyncContext.getSource());
                    }
                    // Unlike CUSTOMER, the leads result is not written back to the context.
                    customerDetailService.addOrderLeads(customerDetailReq);

                });
                paramFunctionMap.put(OrderEventEnum.LEADS.getValue(), req -> {
                    if (Objects.isNull(req) || Objects.isNull(req.getLeadsReq())) {
                        return null;
                    }
                    if(req.getLeadsReq().getBizId()==null){
                        req.getLeadsReq().setBizId(req.getBizId());
                    }
                    return OrderDispatchReq.builder().eventType(OrderEventEnum.LEADS.getValue())
                            .data(req.getLeadsReq()).build();
                });
                break;

            case REFUND:
                functionMap.put(OrderEventEnum.REFUND.getValue(), req -> {
                    Object data = req.getData();
                    // Round-trips the data through a JSON string to get a typed list, so the
                    // payload may be a list of SetOrderRefundInfoReq or of maps with the same
                    // keys.
                    List<SetOrderRefundInfoReq> orderRefundInfoReqs =
                            JacksonUtil.str2List(JacksonUtil.obj2Str(data), SetOrderRefundInfoReq.class);
                    // Each refund is sent in its own call, and an exception on one stops those
                    // after it.
                    orderRefundInfoReqs.stream().forEach(orderRefundInfoReq -> {
                        ElectricSyncContext electricSyncContext = ElectricSyncContextUtil.get();
                        if (StringUtils.isNotBlank(electricSyncContext.getSource())) {
                            orderRefundInfoReq.setSource(electricSyncContext.getSource());
                        }
                        ccCustomerOrderService.refundOrder(orderRefundInfoReq);
                    });
                });
                paramFunctionMap.put(OrderEventEnum.REFUND.getValue(), req -> {
                    if (Objects.isNull(req) || CollectionUtils.isEmpty(req.getOrderRefundInfoReqs())) {
                        return null;
                    }
                    // Only items with a null bizId take the submission's bizId; items that already
                    // carry one keep it.
                    req.getOrderRefundInfoReqs().stream().filter(orderRefundInfoReq -> orderRefundInfoReq.getBizId()==null).forEach(orderRefundInfoReq ->
                            orderRefundInfoReq.setBizId(req.getBizId()));
                    return OrderDispatchReq.builder().eventType(OrderEventEnum.REFUND.getValue())
                            .data(req.getOrderRefundInfoReqs()).build();
                });
                break;

            case PAY:
                functionMap.put(OrderEventEnum.PAY.getValue(), req -> {
                    Object data = req.getData();
                    List<OrderRecordReq> orderRecordReqs =
                            JacksonUtil.str2List(JacksonUtil.obj2Str(data), OrderRecordReq.class);
                    // Payment records follow the same per-item source override and
                    // one-record-per-call pattern as refunds.
                    orderRecordReqs.stream().forEach(orderRecordReq -> {
                        ElectricSyncContext electricSyncContext = ElectricSyncContextUtil.get();
                        if (StringUtils.isNotBlank(electricSyncContext.getSource())) {
                            orderRecordReq.setSource(electricSyncContext.getSource());
                        }
                        ccCustomerOrderService.addOrderPayRecord(orderRecordReq);
                    });
                });
                paramFunctionMap.put(OrderEventEnum.PAY.getValue(), req -> {
                    if (Objects.isNull(req) || CollectionUtils.isEmpty(req.getOrderRecordReqs())) {
                        return null;
                    }
                    req.getOrderRecordReqs().stream().filter(orderRecordReq -> orderRecordReq.getBizId()==null).forEach(orderRecordReq ->
                            orderRecordReq.setBizId(req.getBizId()));
                    return OrderDispatchReq.builder().eventType(OrderEventEnum.PAY.getValue())
                            .data(req.getOrderRecordReqs()).build();
                });
                break;

            case ORDER:
                functionMap.put(OrderEventEnum.ORDER.getValue(), value -> {
                    Object data = value.getData();
                    List<OrderReq> orderReqs =
                            JacksonUtil.str2List(JacksonUtil.obj2Str(data), OrderReq.class);
                    // An empty converted list makes no service call.
                    if (CollectionUtils.isNotEmpty(orderReqs)) {
                        orderReqs.forEach(orderReq -> {
                            ElectricSyncContext context = ElectricSyncContextUtil.get();
                            // Receiver phone and name from the context override the order's values
                            // only when non-blank. Customer number and delivery address are always
                            // overwritten, so a null context value clears the order's own.
                            if(StringUtils.isNotBlank(context.getReceiveTel())){
                                orderReq.setReceiveTel(context.getReceiveTel());
                            }
                            if(StringUtils.isNotBlank(context.getReceiveName())){
                                orderReq.setReceiveName(context.getReceiveName());
                            }
                            orderReq.setCustomerNum(context.getBuyerCustomerNum());
                            orderReq.setDeliveryAddress(context.getReceiveAddress());
                            if (StringUtils.isNotBlank(context.getSource())) {
                                orderReq.setSource(context.getSource());
                            }
                            ccCustomerOrderService.addOrder(orderReq);
                        });
                    }

                });
                paramFunctionMap.put(OrderEventEnum.ORDER.getValue(), req -> {
                    log.info("order req:{}", JSON.toJSONString(req));
                    if (Objects.isNull(req) || CollectionUtils.isEmpty(req.getOrderReqs())) {
                        return null;
                    }
                    req.getOrderReqs().stream().filter(orderReq -> orderReq.getBizId()==null).forEach(orderReq ->
                            orderReq.setBizId(req.getBizId()));
                    return OrderDispatchReq.builder().eventType(OrderEventEnum.ORDER.getValue())
                            .data(req.getOrderReqs()).build();
                });
                break;

            case LOGISTIC:
                functionMap.put(OrderEventEnum.LOGISTIC.getValue(), req -> {
                    Object data = req.getData();
                    List<LogisticsReq> logisticsReq =
                            JacksonUtil.str2List(JacksonUtil.obj2Str(data), LogisticsReq.class);
                    // The whole list goes to the service in a single call, and no source from the
                    // context is applied.
                    ccLogisticService.addLogistic(logisticsReq);
                });
                // Unlike the other list events, logistics items get no bizId from the submission.
                paramFunctionMap.put(OrderEventEnum.LOGISTIC.getValue(), req -> {
                    if (Objects.isNull(req) || CollectionUtils.isEmpty(req.getLogisticsReqs())) {
                        return null;
                    }
                    return OrderDispatchReq.builder().eventType(OrderEventEnum.LOGISTIC.getValue())
                            .data(req.getLogisticsReqs()).build();
                });
                break;
            // Events without a case register nothing here.
            default:
                break;
        }
    }
}
