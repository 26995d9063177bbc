/*
 * Stores shipment details per order number, replacing whatever was stored for those orders.
 * addLogistic validates each request, maps the valid ones to entity rows through
 * buildOrderLogistic, removes prior rows by their ids and then writes the new ones one at a time.
 */
package cn.mirevo.customer.center.sal.biz.service.impl;

import cn.mirevo.customer.center.dal.entity.OrderLogistic;
import cn.mirevo.customer.center.dal.mapper.OrderLogisticMapper;
import cn.mirevo.customer.center.dto.req.order.LogisticsReq;
import cn.mirevo.customer.center.service.CcLogisticService;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 物流查询业务
 *
 */
@Slf4j
@Service
public class CcLogisticServiceImpl implements CcLogisticService {

    /**
     * Provides the select, batch delete and insertOrUpdate calls that addLogistic makes against
     * the order logistics table.
     */
    @Resource
    OrderLogisticMapper orderLogisticMapper;

    /**
     * Replaces the stored logistics of each submitted order. Invalid entries are logged and
     * dropped without failing the others. Existing rows for the remaining order numbers are
     * deleted, then each entry is written, in one transaction, so a failed write keeps the old rows.
     */
    @Transactional
    @Override
    public void addLogistic(List<LogisticsReq> req) {
        log.info("add logistic param:{}", JSON.toJSONString(req));
        if (CollectionUtils.isEmpty(req)) {
            return;
        }
        //参数校验
        List<OrderLogistic> orderLogistics = req.stream().filter(
            item -> {
                try {
                    item.checkParam();
                    return true;
                } catch (Exception e) {
                    log.error("物流信息 参数校验失败:{}", JSON.toJSONString(item), e);
                    return false;
                }
            }).map(this::buildOrderLogistic).collect(Collectors.toList());
        // If every entry fails validation, nothing is deleted.
        if (orderLogistics.isEmpty()) {
            return;
        }
        List<String> orderNos = orderLogistics.stream().map(item -> item.getOrderNo()).collect(Collectors.toList());
        // Fetches full rows only to collect their ids for deleteBatchIds; a request listing the
        // same order twice still deletes its old rows once, and both new entries are written
        // afterwards.
        List<OrderLogistic> logisticList = orderLogisticMapper.selectList(Wrappers.<OrderLogistic>query().in("order_no", orderNos));
        if (!CollectionUtils.isEmpty(logisticList)) {
            List<Long> logisticIds = logisticList.stream().map(item -> item.getId()).collect(Collectors.toList());
            //删除原先物流信息
            orderLogisticMapper.deleteBatchIds(logisticIds);
        }
        log.info("创建物流信息：:{}", JSON.toJSONString(orderLogistics));
        for (OrderLogistic logistic : orderLogistics) {
            orderLogisticMapper.insertOrUpdate(logistic);
        }
    }

    /**
     * Maps a request to an entity: copies order, carrier, delivery, tracking and skip-time fields,
     * sets creator and updater to -1 and stamps both times with the current date; the id is left
     * unset.
     */
    public OrderLogistic buildOrderLogistic(LogisticsReq req) {
        return OrderLogistic.builder()
                .orderNo(req.getOrderNo())
                .company(req.getCompany())
                .createBy(-1L)
                .updateBy(-1L)
                .companyName(req.getCompanyName())
                .createTime(new Date())
                .updateTime(new Date())
                .deliveryId(req.getDeliveryId())
                .skipTime(req.getSkipTime())
                .trackingNo(req.getTrackingNo())
                .build();
    }
}
