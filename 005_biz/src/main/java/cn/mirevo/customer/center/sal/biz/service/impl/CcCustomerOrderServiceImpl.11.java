package cn.mirevo.customer.center.sal.biz.service.impl;
import cn.mirevo.crm.common.service.dto.req.SaleStateEvent;
import cn.mirevo.customer.center.dal.entity.CustomerOrderPayRecord;
import cn.mirevo.customer.center.dal.mapper.CustomerOrderPayRecordMapper;
import cn.mirevo.customer.center.enums.OrderEntryMethodEnum;
import cn.mirevo.customer.center.enums.OrderSource;
import cn.mirevo.customer.center.enums.PayStatusEnum;
import cn.mirevo.customer.center.enums.electricity.DouOrderStatusEnum;
import cn.mirevo.customer.center.enums.electricity.OrderStatusEnum;
import cn.mirevo.customer.center.enums.electricity.PayOrderStatusEnum;
import cn.mirevo.customer.center.enums.electricity.PlatformEnum;
import cn.mirevo.customer.center.enums.electricity.TaoBaoOrderStatusEnum;
import cn.mirevo.customer.center.enums.electricity.YzOrderStatusEnum;
import cn.mirevo.customer.center.service.CcCustomerOrderService;

import com.alibaba.dubbo.config.annotation.Service;
import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CcCustomerOrderServiceImpl implements CcCustomerOrderService {
    private static final Logger log = LoggerFactory.getLogger(CcCustomerOrderServiceImpl.class);

    @Value("${sale.state.calculate.topic}")
    private String recalculateStateTopic;
    @Autowired
    private KafkaTemplate<String, String> kafkaTemplate;
    @Autowired
    private CustomerOrderPayRecordMapper customerOrderPayRecordMapper;

    /**
     * Publishes a SaleStateEvent asking the topic's consumer to recount sale state for the given
     * users of bizId and corpId.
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
        // The send runs on the common ForkJoinPool, so this method returns before Kafka accepts
        // the message. Exceptions from send() never reach the caller, and the log line above does
        // not confirm delivery.
        CompletableFuture.runAsync(()->kafkaTemplate.send(recalculateStateTopic, saleStateEventStr));
    }

    /**
     * 根据平台不同，将不同平台的状态适配
     */
    private OrderStatusEnum deWrapperByPlatform(PlatformEnum platformEnum, Integer orderStatus) {
        // A null status yields null whatever the platform.
        if (Objects.isNull(orderStatus)) {
            return null;
        }
        //适配有赞等
        if (Objects.isNull(platformEnum)) {
            // With no platform, the status is taken to be a common OrderStatusEnum code already.
            return OrderStatusEnum.get(orderStatus);
        } else if (PlatformEnum.YOU_ZAN.equals(platformEnum)) {
            // Platform codes go through two lookups: the platform enum gives a common code, which
            // is then resolved in OrderStatusEnum. An unknown platform code, or one with no common
            // code, gives null.
            YzOrderStatusEnum yzOrderStatusEnum = YzOrderStatusEnum.get(orderStatus);
            if (Objects.isNull(yzOrderStatusEnum)) {
                log.info("订单状态未找到适配的通用状态：platform：{}; orderStatus:{}", platformEnum, orderStatus);
                return null;
            } else {
                Integer commponOrderStatus = yzOrderStatusEnum.getOrderStatus();
                if (Objects.isNull(commponOrderStatus)) {
                    return null;
                } else {
                    return OrderStatusEnum.get(commponOrderStatus);
                }
            }
        } else if (PlatformEnum.TAO_BAO.equals(platformEnum)) {
            TaoBaoOrderStatusEnum yzOrderStatusEnum = TaoBaoOrderStatusEnum.get(orderStatus);
            if (Objects.isNull(yzOrderStatusEnum)) {
                log.info("订单状态未找到适配的通用状态：platform：{}; orderStatus:{}", platformEnum, orderStatus);
                return null;
            } else {
                Integer commponOrderStatus = yzOrderStatusEnum.getOrderStatus();
                if (Objects.isNull(commponOrderStatus)) {
                    return null;
                } else {
                    return OrderStatusEnum.get(commponOrderStatus);
                }
            }
        }  else if (PlatformEnum.DOU_DIAN.equals(platformEnum)) {
            DouOrderStatusEnum yzOrderStatusEnum = DouOrderStatusEnum.get(orderStatus);
            if (Objects.isNull(yzOrderStatusEnum)) {
                log.info("订单状态未找到适配的通用状态：platform：{}; orderStatus:{}", platformEnum, orderStatus);
                return null;
            } else {
                Integer commponOrderStatus = yzOrderStatusEnum.getOrderStatus();
                if (Objects.isNull(commponOrderStatus)) {
                    return null;
                } else {
                    return OrderStatusEnum.get(commponOrderStatus);
                }
            }
        } else if (PlatformEnum.SCRM.equals(platformEnum)) {
            PayOrderStatusEnum statusEnum = PayOrderStatusEnum.get(orderStatus);
            if (Objects.isNull(statusEnum)) {
                log.info("订单状态未找到适配的通用状态：platform：{}; orderStatus:{}", platformEnum, orderStatus);
                return null;
            } else {
                Integer commponOrderStatus = statusEnum.getOrderStatus();
                if (Objects.isNull(commponOrderStatus)) {
                    return null;
                } else {
                    return OrderStatusEnum.get(commponOrderStatus);
                }
            }
        }
        // Any other platform falls back to reading the status as a common code, the same as the
        // null-platform case.
        OrderStatusEnum result = OrderStatusEnum.get(orderStatus);
        if (result == null) {
            log.info("未找到 订单状态适配");
        }
        return result;
    }

    private Boolean canBeDecode(String source, String customerNum) {
        // An order that already has a non-blank customerNum, or has no source, is never decodable.
        if (StringUtils.isNotBlank(customerNum) || StringUtils.isBlank(source)) {
            return Boolean.FALSE;
        }
        // An unrecognised source string is treated as not decodable rather than failing.
        OrderSource sourceType = OrderSource.getType(source);
        if (Objects.isNull(sourceType)) {
            return Boolean.FALSE;
        }
        return sourceType.getCanBeDecode();
    }

    private Boolean isDecode(Integer entryMethod) {
        if (Objects.isNull(entryMethod)) {
            return false;
        }
        if (OrderEntryMethodEnum.DECODE.getValue() == entryMethod) {
            return true;
        }
        return false;
    }

    @Transactional
    @Override
    public void setOrderPayTimeoutStatus(List<String> orderNos, List<String> payNos) {
        log.info("set order paystatus orderNos: {}, payNos: {}", orderNos, payNos);
        // Only payNos drive the update. orderNos are logged but never used, and an empty or null
        // payNos leaves the table untouched.
        if(CollectionUtils.isNotEmpty(payNos)) {
            // Only payStatus is set on the template entity, so under MyBatis-Plus's default
            // not-null field strategy the update writes just pay_status for every row whose pay_no
            // is in payNos.
            CustomerOrderPayRecord payRecord = new CustomerOrderPayRecord();
            payRecord.setPayStatus(PayStatusEnum.TIMEOUT.getValue());
            QueryWrapper<CustomerOrderPayRecord> queryWrapper = new QueryWrapper<CustomerOrderPayRecord>().in("pay_no", payNos);
            customerOrderPayRecordMapper.update(payRecord, queryWrapper);
        }
    }
}
