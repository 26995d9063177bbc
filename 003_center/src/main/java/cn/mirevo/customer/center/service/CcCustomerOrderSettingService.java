package cn.mirevo.customer.center.service;

import cn.mirevo.customer.center.dto.req.EntryOrderConfigReq;
import cn.mirevo.customer.center.dto.resp.EntryOrderConfigresp;

/**
 * Saves and reads order entry settings, one per business.
 */
public interface CcCustomerOrderSettingService {
    /**
     * 订单录入设置
     *
     * @param entryOrderConfigReq 入参
     */
    String orderSetting(EntryOrderConfigReq entryOrderConfigReq);

    /**
     * 获取订单配置，没有时以 corpId 建一条默认配置
     */
    EntryOrderConfigresp getOrderSetting(Long bizId, String corpId);

}
