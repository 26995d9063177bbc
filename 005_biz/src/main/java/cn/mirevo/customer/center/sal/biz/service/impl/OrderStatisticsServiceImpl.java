package cn.mirevo.customer.center.sal.biz.service.impl;

import cn.mirevo.crm.common.service.CrmCustomerService;
import cn.mirevo.crm.common.service.dto.req.CustomerAreaReq;
import cn.mirevo.crm.common.service.dto.resp.CrmLeadsStatisticsResp;
import cn.mirevo.customer.center.dal.dto.OrderAmount;
import cn.mirevo.customer.center.dal.dto.QueryOrderDto;
import cn.mirevo.customer.center.dal.entity.CustomerOrder;
import cn.mirevo.customer.center.dal.entity.OrderSkuList;
import cn.mirevo.customer.center.dal.mapper.CustomerOrderMapper;
import cn.mirevo.customer.center.dal.mapper.OrderSkuListMapper;
import cn.mirevo.customer.center.dal.util.BizTableContext;
import cn.mirevo.customer.center.dal.util.DateUtil;
import cn.mirevo.customer.center.dto.req.CcCustomerAreaReq;
import cn.mirevo.customer.center.dto.req.QueryOrderListReq;
import cn.mirevo.customer.center.dto.req.order.AmountStatisticsResp;
import cn.mirevo.customer.center.dto.req.order.BigScreenOrderReq;
import cn.mirevo.customer.center.dto.req.order.OrderAmountResp;
import cn.mirevo.customer.center.dto.resp.CcCustomerStatisticsResp;
import cn.mirevo.customer.center.dto.resp.OrderSkuResp;
import cn.mirevo.customer.center.dto.resp.OrderTotalResp;
import cn.mirevo.customer.center.service.CcCustomerOrderService;
import cn.mirevo.customer.center.service.CcOrderStatisticsService;
import cn.mirevo.customer.utils.MathUtils;

import com.alibaba.dubbo.config.annotation.Service;
import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Dubbo service behind the big-screen order views. It provides the paid order list, the per-day
 * paid amount series, and the per-area lead distribution of paying customers.
 */
@Service
public class OrderStatisticsServiceImpl implements CcOrderStatisticsService {
    private static final Logger log = LoggerFactory.getLogger(OrderStatisticsServiceImpl.class);

    @Resource
    private CustomerOrderMapper customerOrderMapper;

    @Resource
    private OrderSkuListMapper orderSkuListMapper;

    @Autowired
    private CcCustomerOrderService customerOrderService;

    @Autowired
    private CrmCustomerService customerService;

    @Override
    public List<OrderSkuResp> orderList(BigScreenOrderReq bigScreenReq) {
        // Validation runs before the biz id is bound, so a rejected request leaves nothing in
        // BizTableContext.
        bigScreenReq.validate();

        // Binds the biz id for the mapper calls below. The binding is cleared just before
        // returning.
        BizTableContext.putBizId(bigScreenReq.getBizId());
        QueryOrderDto queryOrderDto = convertBigScreenReqToQueryOrderDto(bigScreenReq);
        // 只查询已支付的订单
        queryOrderDto.setPaidAmountStart(1L);
        List<CustomerOrder> customerOrders = customerOrderMapper.queryOrderList(queryOrderDto);
        List<OrderSkuResp> result;
        if (CollectionUtils.isNotEmpty(customerOrders)) {
            // Orders with a null order number are left out of the sku lookup but still appear in
            // the result, without sku fields.
            List<String> orderNums = customerOrders.stream().map(CustomerOrder::getOrderNo)
                    .filter(Objects::nonNull).collect(Collectors.toList());
            List<OrderSkuList> orderSkuLists = orderSkuListMapper.querySkuListByOrderNos(orderNums);
            // groupingBy rejects a null key, so every sku row returned is expected to carry an
            // order number.
            Map<String, List<OrderSkuList>> groupByOrderNos = orderSkuLists.stream().collect(Collectors.groupingBy(OrderSkuList::getOrderNo));
            result = customerOrders.stream().map(item -> {
                OrderSkuResp orderSkuResp = new OrderSkuResp();
                orderSkuResp.setOrderNo(item.getOrderNo());
                orderSkuResp.setSkuAmount(item.getPaidAmount());
                orderSkuResp.setBizId(item.getBizId());
                orderSkuResp.setPaidTime(item.getOrderTime());
                // An order with no sku rows keeps a null image url and sku name.
                List<OrderSkuList> orderSkus = groupByOrderNos.get(item.getOrderNo());
                if (CollectionUtils.isNotEmpty(orderSkus)) {
                    // Uses the first non-blank image among the order's skus, or an empty string if
                    // there is none.
                    String skuUrl = orderSkus.stream().map(OrderSkuList::getSkuImgUrl).filter(StringUtils::isNotBlank)
                            .findFirst().orElse("");
                    // Blank names are dropped before joining; names "A", "", "B" become "A/B".
                    String skuNames = orderSkus.stream().map(OrderSkuList::getSkuName)
                            .filter(StringUtils::isNotBlank).collect(Collectors.joining("/"));
                    orderSkuResp.setSkuImgUrl(skuUrl);
                    orderSkuResp.setSkuName(skuNames);
                }
                return orderSkuResp;
            }).collect(Collectors.toList());
        } else {
            result = Lists.newArrayList();
        }
        log.info("查询订单数量：{}", CollectionUtils.size(result));
        BizTableContext.clear();
        return result;
    }

    @Override
    public AmountStatisticsResp amountStatistics(BigScreenOrderReq bigScreenReq) {
        bigScreenReq.validate();
        AmountStatisticsResp amountStatisticsResp = new AmountStatisticsResp();
        // 只查询已支付的订单
        bigScreenReq.setPaidAmountStart(1L);
        log.info("统计订单数据：param:{}", JSON.toJSONString(bigScreenReq));
        QueryOrderListReq queryOrderListReq = bigScreenReq.convertToOrderListReq();
        QueryOrderDto queryOrderDto = convertBigScreenReqToQueryOrderDto(bigScreenReq);
        OrderTotalResp totalResp = customerOrderService.orderTotal(queryOrderListReq);
        // With no total, the response goes back empty and the daily series is not built.
        if (Objects.isNull(totalResp)) {
            return amountStatisticsResp;
        }
        amountStatisticsResp.setTotalOrderAmount(totalResp.getPaidTotal());
        amountStatisticsResp.setTotalOrderCount(totalResp.getOrderTotal().longValue());

        // One entry per day in the range. Days with no matching row are filled with amount 0, so
        // the chart has no gaps. Matching works only if DateUtil's day strings use the same format
        // as OrderAmount.getDateTime.
        List<String> betweenDays = DateUtil.betweenDays(queryOrderDto.getOrderTimeStart(), queryOrderDto.getOrderTimeEnd());
        List<OrderAmount> orderAmounts = customerOrderMapper.queryOrderAmountByOrderDate(queryOrderDto);
        // toMap throws IllegalStateException on a repeated key, so the query must return at most
        // one row per date.
        Map<String, OrderAmount> groupByDateTime = orderAmounts.stream().filter(Objects::nonNull)
                .collect(Collectors.toMap(OrderAmount::getDateTime, Function.identity()));
        List<OrderAmount> orderAmountsList = Lists.newArrayList();
        for (String betweenDay : betweenDays) {
            OrderAmount orderAmount = groupByDateTime.get(betweenDay);
            if (Objects.isNull(orderAmount)) {
                orderAmount = new OrderAmount();
                orderAmount.setDateTime(betweenDay);
                orderAmount.setOrderAmount(0L);
            }
            orderAmountsList.add(orderAmount);
        }
        List<OrderAmountResp> orderAmountResps = orderAmountsList.stream()
                .sorted(Comparator.comparing(OrderAmount::getDateTime))
                .map(this::entityConvertToResp)
                .collect(Collectors.toList());
        amountStatisticsResp.setOrderAmountList(orderAmountResps);
        log.info("统计订单数据：result:{}", JSON.toJSONString(amountStatisticsResp));
        return amountStatisticsResp;
    }

    @Override
    public List<CcCustomerStatisticsResp> orderMapStatistics(CcCustomerAreaReq req) {
        req.validateParam();
        QueryOrderDto queryOrderDto = convertByCcCustomerAreaReq(req);
        List<String> allCustomerNums = customerOrderMapper.queryPaidCustomerNum(queryOrderDto);
        if (CollectionUtils.isEmpty(allCustomerNums)) {
            return Lists.newArrayList();
        }
        // Customer numbers go to CRM in chunks of 500; for example, 1,234 numbers become three
        // calls of 500, 500 and 234.
        List<List<String>> partition = Lists.partition(allCustomerNums, 500);

        Map<String, Long> provinceLeadsCount = Maps.newHashMap();
        Map<String, Long> provinceWechatCount = Maps.newHashMap();
        Map<String, String> provinceNames = Maps.newHashMap();

        for (List<String> customerNums : partition) {
            CustomerAreaReq leadsAreaReq = new CustomerAreaReq();
            leadsAreaReq.setBizId(req.getBizId());
            // A copy: the chunk is a sublist view, which Dubbo's strict serialization refuses.
            leadsAreaReq.setCustomerNums(Lists.newArrayList(customerNums));
            leadsAreaReq.setStartTime(req.getStartTime());
            leadsAreaReq.setEndTime(req.getEndTime());

            // A failing CRM call is logged and its chunk is skipped. The result then covers only
            // the chunks that succeeded.
            List<CrmLeadsStatisticsResp> leadsAreaStatistics = null;
            try {
                log.info("调用crm 查询线索分布 param:{}", JSON.toJSONString(leadsAreaReq));
                leadsAreaStatistics = customerService.getLeadsAreaStatistics(leadsAreaReq);
            } catch (Exception e) {
                log.error("调用crm 查询线索分布报错:{}", e.getMessage());
            }
            if (CollectionUtils.isEmpty(leadsAreaStatistics)) {
                continue;
            }
            // Counts from all chunks are summed per area code. The first non-blank area name seen
            // for a code is kept.
            for (CrmLeadsStatisticsResp leadsAreaStatistic : leadsAreaStatistics) {
                Long beforeLeadsCount = provinceLeadsCount.getOrDefault(leadsAreaStatistic.getAreaCode(), 0L);
                provinceLeadsCount.put(leadsAreaStatistic.getAreaCode(), beforeLeadsCount + leadsAreaStatistic.getCustomerCount());
                Long beforeAddWechatCount = provinceWechatCount.getOrDefault(leadsAreaStatistic.getAreaCode(), 0L);
                provinceWechatCount.put(leadsAreaStatistic.getAreaCode(), beforeAddWechatCount + leadsAreaStatistic.getAddWechatCount());
                String provinceName = provinceNames.get(leadsAreaStatistic.getAreaCode());
                if (StringUtils.isBlank(provinceName)) {
                    provinceNames.put(leadsAreaStatistic.getAreaCode(), leadsAreaStatistic.getAreaName());
                }
            }
        }
        // The sum of lead counts over all areas is the denominator for every area's totalRate.
        Long totalCount = provinceLeadsCount.values().stream().mapToLong(Long::longValue).sum();
        return provinceLeadsCount.keySet().stream().map(provinceId -> {
            CcCustomerStatisticsResp resp = new CcCustomerStatisticsResp();
            resp.setAreaCode(provinceId);
            resp.setBizId(req.getBizId());
            resp.setAreaName(provinceNames.get(provinceId));
            Long provinceCounts = provinceLeadsCount.getOrDefault(provinceId, 0L);
            resp.setCustomerCount(provinceCounts);
            // totalRate is the area's share of all leads. addWechatRate is the share of the area's
            // own leads that added WeChat. Both get a "%" suffix.
            String totalRate = MathUtils.getPercentageP(resp.getCustomerCount(), totalCount) + "%";
            resp.setTotalRate(totalRate);
            resp.setAddWechatCount(provinceWechatCount.get(provinceId));
            String addWechatRate = MathUtils.getPercentageP(provinceWechatCount.getOrDefault(provinceId, 0L), provinceCounts) + "%";
            resp.setAddWechatRate(addWechatRate);
            return resp;
        }).collect(Collectors.toList());
    }

    /**
     * Only the fields listed here reach the mapper. The bigScreen flag marks the query as a
     * big-screen one.
     */
    private QueryOrderDto convertBigScreenReqToQueryOrderDto(BigScreenOrderReq bigScreenReq) {
        QueryOrderDto queryOrderDto = new QueryOrderDto();
        queryOrderDto.setBizId(bigScreenReq.getBizId());
        queryOrderDto.setUserIds(bigScreenReq.getUserIdLongs());
        queryOrderDto.setOrderTimeStart(bigScreenReq.getStartTime());
        queryOrderDto.setOrderTimeEnd(bigScreenReq.getEndTime());
        queryOrderDto.setPageDto(bigScreenReq.getPageDto());
        queryOrderDto.setPaidAmountStart(bigScreenReq.getPaidAmountStart());
        queryOrderDto.setIsSystemAdmin(bigScreenReq.getIsSystemAdmin());
        queryOrderDto.setExcludeBizIds(bigScreenReq.getExcludeBizIds());
        // 表示大屏查询
        queryOrderDto.setBigScreen(true);
        return queryOrderDto;
    }

    private OrderAmountResp entityConvertToResp(OrderAmount orderAmount) {
        OrderAmountResp resp = new OrderAmountResp();
        resp.setOrderAmount(orderAmount.getOrderAmount());
        resp.setDateTime(orderAmount.getDateTime());
        return resp;
    }

    /**
     * Only customer numbers, time range and biz id are copied; no paid-amount bound is set here.
     */
    private QueryOrderDto convertByCcCustomerAreaReq(CcCustomerAreaReq areaReq) {
        QueryOrderDto queryOrderDto = new QueryOrderDto();
        queryOrderDto.setCustomerNums(areaReq.getCustomerNums());
        queryOrderDto.setOrderTimeEnd(areaReq.getEndTime());
        queryOrderDto.setOrderTimeStart(areaReq.getStartTime());
        queryOrderDto.setBizId(areaReq.getBizId());
        return queryOrderDto;
    }
}
