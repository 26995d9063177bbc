package cn.mirevo.customer.center.service;

import cn.mirevo.customer.center.dto.req.CustomerEventReq;
import cn.mirevo.customer.center.dto.req.event.EventQueryParams;
import cn.mirevo.customer.center.dto.resp.EventListResp;

import java.util.List;

/**
 * Records and queries customer events. The batch forms fix userId and customerNum once for the
 * whole list, so every event passed in one call belongs to a single customer.
 */
public interface CcCustomerEventService {
    /**
     * 添加客户事件
     *
     * @param param 客户事件对象
     */
    void add(CustomerEventReq param);

    /**
     * 记录事件，例如客户留电、客户进线、客户访问页面……
     *
     * @param param 客户事件对象
     */
    void addBindRelation(CustomerEventReq param);

    /**
     * 添加绑定关系.
     *
     * @param userId       corpId
     * @param customerNum  客户号
     * @param customEvents 添加事件对象
     */
    void addBindRelations(Long userId, String customerNum, List<CustomerEventReq> customEvents);

    /**
     * 批量添加.
     *
     * @param userId       corpId
     * @param customerNum  客户号
     * @param customEvents 添加事件对象
     */
    void addBatch(Long userId, String customerNum, List<CustomerEventReq> customEvents);

    /**
     * 获取事件队列
     */
    EventListResp list(EventQueryParams param);

    /**
     * 获取事件个数
     */
    int count(EventQueryParams param);

    /**
     * 更新或者添加访问页面事件
     */
    void updateVisitPage(CustomerEventReq param);
}
