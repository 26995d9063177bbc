/*
 * Repairs bind relations for one business by loading its customers that have a non-blank main_num
 * and grouping them by that value. For each group of two or more, it sends BIND_RELATIONS events
 * to ccCustomerEventService.addBindRelations, with the main_num as the customer num. Each event
 * links one member to the next, so every group ends up as a single chain.
 */
package cn.mirevo.customer.center.sal.biz.service.impl;

import cn.mirevo.customer.center.dal.entity.Customer;
import cn.mirevo.customer.center.dal.mapper.CustomerMapper;
import cn.mirevo.customer.center.dto.req.CustomerEventReq;
import cn.mirevo.customer.center.dto.req.event.EventData;
import cn.mirevo.customer.center.enums.EventType;
import cn.mirevo.customer.center.service.CcCustomerEventService;
import cn.mirevo.customer.center.service.CcCustomerRepairService;

import com.alibaba.dubbo.config.annotation.Service;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@Service
public class CcCustomerRepairServiceImpl implements CcCustomerRepairService {

    private static final Logger log = LoggerFactory.getLogger(CcCustomerRepairServiceImpl.class);


    @Autowired
    private CustomerMapper customerMapper;

    @Autowired
    private CcCustomerEventService ccCustomerEventService;


    @Override
    public void bindRelation(Long bizId) {
        log.info("repair bindRelation by bizId={}", bizId);
        // A null bizId throws IllegalArgumentException before any query runs.
        Preconditions.checkArgument(bizId != null, "bizId is null");
        // Rows in no group (main_num NULL or '') are left out here; groupingBy would throw on a
        // null key, and '' would join unrelated customers under a blank customerNum.
        QueryWrapper<Customer> queryWrapper = Wrappers.<Customer>query()
                .eq("biz_id", bizId)
                .isNotNull("main_num")
                .ne("main_num", "");

        List<Customer> customers = customerMapper.selectList(queryWrapper);
        // groupingBy keeps each group's customers in selectList order, and the chain follows that
        // order. The order in which groups are visited is not fixed.
        Map<String, List<Customer>> listMap = customers.stream().collect(Collectors.groupingBy(Customer::getMainNum));
        for (Map.Entry<String, List<Customer>> entry : listMap.entrySet()) {
            List<Customer> customerList = entry.getValue();
            // A group of one has no pair to link, so nothing is sent for it.
            if (CollectionUtils.isEmpty(customerList) || customerList.size() == 1) {
                continue;
            }
            int size = customerList.size();
            // 客户绑定关系
            List<CustomerEventReq> list = Lists.newArrayList();
            // The loop builds size - 1 events. For a group [A, B, C], i = 0 gives A–B and i = 1
            // gives B–C, so two events are built.
            for (int i = 0 ; i < size - 1; i++) {
                CustomerEventReq req = new CustomerEventReq();
                req.setBizId(bizId);
                req.setCustomerNum(entry.getKey());
                req.setEventType(EventType.BIND_RELATIONS.getCode());
                EventData eventData = new EventData();
                eventData.setId1(customerList.get(i).getId1());
                eventData.setId1Type(customerList.get(i).getIdType());
                eventData.setId2(customerList.get(i+1).getId1());
                eventData.setId2Type(customerList.get(i+1).getIdType());
                req.setEventData(eventData);
                req.setEventTime(new Date());
                list.add(req);
            }
            // There is one call per group, and it carries all of that group's events.
            ccCustomerEventService.addBindRelations(bizId, "", list);
        }
    }
}
